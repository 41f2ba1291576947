/*
 * String map kept sorted by key, as a TreeMap; set returns the map so calls can chain.
 */
package alralor.util;

import java.util.TreeMap;

public class ParamMap extends TreeMap<String, String> {

  public ParamMap set(String key, String value) {
    put(key, value);
    return this;
  }

}
