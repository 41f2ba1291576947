/*
 * Implemented by callers of ExitHelper.requestPermission or PnApi.requestPermission2, which passes
 * it on.
 */
package permission;

/**
 * Result of a permission request made through PnApi.requestPermission2.
 */
public interface PermissionListener {
    void onSuccess();

    void onFailure();
}
