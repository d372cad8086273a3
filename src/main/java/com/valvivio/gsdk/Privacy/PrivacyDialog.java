/*
 * Builds a titleless dialog over the given activity from the privacy_dialog layout.
 */
package com.valvivio.gsdk.Privacy;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.valvivio.gsdk.R;

/**
 * The privacy consent dialog. Its views exist from construction on, so LWSDK can look them up
 * before show(). Only Exit or a ticked Enter closes it.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Activity activity) {
        super(activity);
        // Must come before setContentView, since window features can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.privacy_dialog);
        setCancelable(false);
    }
}
