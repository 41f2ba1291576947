/*
 * Only the activity's top-level fragments are checked, not nested child fragments. The first
 * DialogFragment whose dialog exists and is showing gives true. Dialogs that are dismissed or not
 * yet created count as not showing.
 */
package dialog;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Whether a dialog of the activity is on screen; back then belongs to the dialog.
 */
public abstract class DialogHelper {

    public static boolean isDialogShowing(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null && dialog.isShowing()) {
                    return true;
                }
            }
        }
        return false;
    }
}
