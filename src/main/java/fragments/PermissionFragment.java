/*
 * Works from PnApi's list of unauthorized permissions, which is null once nothing is pending.
 * onViewCreated asks the system for the pending ones, and onResume closes the host once the list
 * is empty. onDestroy reports failure if the list is still not empty.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import alralor.app.PnApplication;
import alralor.util.AppUtils;
import pn.sdk.PnApi;

/**
 * The permission page that PnApi.requestPermission2 opens. It asks for the pending permissions
 * (the answers reach PnMainActivity.onRequestPermissionsResult), closes the page host once all are
 * granted, and when the user leaves it with some still denied it sends "requestPermissions" with
 * responseCode 1, so the request's listener hears onFailure.
 */
public class PermissionFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String[] pending = PnApi.getInstance().getUnauthorizedPermissions();
        // Asking only on a first creation keeps a re-created page from raising the system dialog
        // again; with nothing pending, no request is made.
        if (savedInstanceState == null && pending != null) {
            ActivityCompat.requestPermissions(requireActivity(), pending, 50001);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity resumes when the system permission dialog closes, so granting the last
        // permission closes the page then.
        if (PnApi.getInstance().getUnauthorizedPermissions() == null) {
            AppUtils.closeActivity(requireActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A configuration change destroys the fragment without the user leaving, so no failure is
        // broadcast then.
        if (!requireActivity().isChangingConfigurations() && PnApi.getInstance().getUnauthorizedPermissions() != null) {
            Intent intent = new Intent("requestPermissions");
            intent.putExtra("responseCode", 1);
            intent.setPackage(PnApplication.application.getPackageName());
            PnApplication.application.sendBroadcast(intent);
        }
    }
}
