// Stand-in for the zxing scanner's CaptureActivity; a camera scanner is not rebuilt here. Not the
// real library; see README "Stand-ins". It only shows that the scanner is open.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText("QR scanner");
        // Never scans or sets a result, while the real scanner returns the decoded code.
        setContentView(view);
    }
}
