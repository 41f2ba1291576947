/*
 * Looks up a resource id by name and type in the application's own package through
 * Resources.getIdentifier, which returns 0 when nothing matches.
 */
package alralor.util;

import alralor.app.PnApplication;

public abstract class ResourceUtil {
  // 根据资源名称得到id
  public static int getResourceId(String name, String type) {
    return PnApplication.application.getResources().getIdentifier(name, type, PnApplication.application.getPackageName());
  }

}
