/*
 * Singleton whose getVersion builds a new Version from three fixed numbers on each call.
 */
package app.kotlin.support;

import org.jetbrains.annotations.NotNull;

final class VersionInfo {
  @NotNull
  public static final VersionInfo INSTANCE = new VersionInfo();

  private VersionInfo() {}

  public static final Version getVersion() {
    return new Version(1, 8, 21);
  }
}
