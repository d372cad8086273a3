/*
 * Turns lifecycle and conversion moments into one-event CHANNEL reports through BasicAPI, each
 * carrying the channel from APIInfo in its ext. Failures are only logged and successes are
 * ignored, so callers never hear the outcome.
 */
package com.valvivio.gsdk;

import android.app.Activity;
import android.util.Log;

import com.valvivio.gsdk.api.APIInfo;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;
import com.valvivio.gsdk.api.StatEventParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the channel's conversions (resume, pause, level up, payment) to the game's server as
 * events of type CHANNEL.
 */
public class ChannelReporter {

    public static void onResume(Activity activity) {
        report("resume");
    }

    public static void onPause(Activity activity) {
        report("pause");
    }

    public static void reportLevelUp() {
        report("level_up");
    }

    public static void reportPayment() {
        report("payment");
    }

    private static void report(final String action) {
        StatEventParam param = new StatEventParam();
        param.action = action;
        // Seconds since the epoch, taken when the report is made, not when the background thread
        // sends it.
        param.timestamp = System.currentTimeMillis() / 1000L;
        param.ext = new JSONObject();
        try {
            // APIInfo.init must have run first, else chn is the empty default.
            param.ext.put("chn", APIInfo.getChn());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Goes out as event type CHANNEL rather than the CUSTOM type of the public single-event
        // overload.
        BasicAPI.reportEvent(param, "CHANNEL", new IAPICallListener() {
            @Override
            public void onFail(int code, String msg) {
                Log.e("LWSDK", "channel " + action + " report err: " + msg);
            }

            @Override
            public void onSuccess(APIResponse d) {
            }
        });
    }
}
