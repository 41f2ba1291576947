/*
 * Callback that receives a result as a JSON string.
 */
package alralor.util;

public interface ResultCallback {
  void onResult(String jsonStr);
}
