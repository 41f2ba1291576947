/*
 * Single shared instance with a private constructor, so INSTANCE is the only EmptyObject.
 */
package app.kotlin.support;

import org.jetbrains.annotations.NotNull;

public final class EmptyObject {
  @NotNull
  public static final EmptyObject INSTANCE = new EmptyObject();

  private EmptyObject() {}
}
