// Stand-in for Umeng's analytics SDK (com.umeng.commonsdk.UMConfigure), which no registry here
// serves: it keeps and logs the app key and channel it is given, and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static String channel;

    /**
     * Ignores context, deviceType and pushSecret, which Umeng's own init uses to set up its SDK.
     */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appkey;
        UMConfigure.channel = channel;
        Log.i("UMConfigure", "init appkey=" + appKey + " channel=" + UMConfigure.channel);
    }
}
