/*
 * Passes the app id and channel stored in LWSDK to UMConfigure.init as a phone, so both must be
 * set before init runs.
 */
package com.valvivio.gsdk;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/**
 * Sets up Umeng analytics with the app id and channel the game gave LWSDK.
 */
public class UmengManager {

    public static void init(Context context) {
        UMConfigure.init(context, LWSDK.getumengAppID(), LWSDK.getumengChannel(),
                UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
