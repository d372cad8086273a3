/*
 * Builds a titleless dialog from the privacy_policy_dialog layout. Unlike PrivacyDialog it stays
 * cancelable, so the back key dismisses it too.
 */
package com.valvivio.gsdk.Privacy;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.valvivio.gsdk.R;

/**
 * Shows a policy page: LWSDK adds a WebView to web_view_container, and btn_close dismisses it.
 */
public class PrivacyPolicyDialog extends Dialog {

    public PrivacyPolicyDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.privacy_policy_dialog);
    }
}
