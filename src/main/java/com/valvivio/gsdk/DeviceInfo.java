/*
 * Answers device questions from the application context saved by init, which must run before
 * getNetwork or getChannelClass, since both use that context. The static field keeps the
 * application context, not the activity itself.
 */
package com.valvivio.gsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * What LWSDK tells the game about the device and the app's own settings.
 */
public class DeviceInfo {
    private static Context context;

    public static void init(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static String getPlatform() {
        return "android";
    }

    /**
     * The active network's kind: "wifi", "mobile", or "none" without a connection.
     */
    public static String getNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected network that is not TYPE_WIFI, such as ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * The manifest meta-data CHANNEL_CLASS of the application, or "" where there is none.
     */
    public static String getChannelClass() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString("CHANNEL_CLASS", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
