/*
 * Maps each public call to one server path and a Body that adds that call's fields, then hands
 * both to post. post runs on a single daemon thread, so calls go out one at a time in the order
 * made and never keep the process alive. It adds the common fields, sends with send, and turns the
 * answer or any exception into an APIResponse. The result always comes back through a Handler on
 * the main looper, so listeners may touch the UI. keepLogin wraps the login calls and stores the
 * token and skip_ad that later calls and getSkipAd depend on.
 */
package com.valvivio.gsdk.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.valvivio.gsdk.LWSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the game's server. Each call is one POST of a JSON body, sent in order on a background
 * thread; the listener is called on the main looper: onSuccess for code 0, else onFail with the
 * server's code, or with NETWORK_ERROR or PARSE_ERROR.
 */
public class BasicAPI {
    public static final int NETWORK_ERROR = -1;
    public static final int PARSE_ERROR = -2;

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "gsdk-api");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Volatile because keepLogin writes it on the main looper and the game may read it from any
     * thread; 0 until a login succeeds.
     */
    private static volatile int skipAd = 0;

    /**
     * Adds a call's own fields to its body, on the background thread.
     */
    private interface Body {
        /**
         * Runs on the background thread, so it may block. A JSONException it throws becomes
         * PARSE_ERROR, and any other exception becomes NETWORK_ERROR.
         */
        void fill(JSONObject body) throws Exception;
    }

    public static void login(IAPICallListener listener) {
        post("/user/login", b -> {
        }, keepLogin(listener));
    }

    public static void loginWithRedeemCode(String redeemCode, IAPICallListener listener) {
        post("/user/login_redeem_code", b -> b.put("redeem_code", redeemCode), keepLogin(listener));
    }

    /**
     * Keeps the token and skip_ad of a login before the game hears of it.
     */
    private static IAPICallListener keepLogin(IAPICallListener listener) {
        return new IAPICallListener() {
            @Override
            public void onFail(int code, String msg) {
                listener.onFail(code, msg);
            }

            @Override
            public void onSuccess(APIResponse d) {
                // Set before the game's onSuccess runs, so any call the game makes from there
                // already carries the new token. A missing token becomes an empty string. data is
                // never null here, since post fills in an empty object when the answer has none.
                APIInfo.setToken(d.data.optString("token"));
                // A missing skip_ad counts as 0, so ads are not skipped.
                skipAd = d.data.optInt("skip_ad", 0);
                listener.onSuccess(d);
            }
        };
    }

    /**
     * skip_ad of the last login: 1 means ads are skipped.
     */
    public static int getSkipAd() {
        return skipAd;
    }

    public static void antiAddictionCheckOnlineTime(String uuid, String action, IAPICallListener listener) {
        post("/anti_addiction/heartbeat", b -> b.put("uuid", uuid).put("action", action), listener);
    }

    public static void antiAddictionRealNameVerify(String name, String idCard, IAPICallListener listener) {
        post("/anti_addiction/real_name_verify", b -> b.put("name", name).put("id_card", idCard), listener);
    }

    /**
     * Sends one event of type CUSTOM.
     */
    public static void reportEvent(StatEventParam param, IAPICallListener listener) {
        reportEvent(new StatEventParam[] {param}, "CUSTOM", listener);
    }

    /**
     * Sends several events of type CUSTOM in one call.
     */
    public static void reportEvent(StatEventParam[] params, IAPICallListener listener) {
        reportEvent(params, "CUSTOM", listener);
    }

    public static void reportEvent(StatEventParam param, String type, IAPICallListener listener) {
        reportEvent(new StatEventParam[] {param}, type, listener);
    }

    private static void reportEvent(StatEventParam[] params, String type, IAPICallListener listener) {
        post("/stat/event", b -> putEvents(b, type, params), listener);
    }

    /**
     * The stage and guide reports all go through reportAction with a fixed type and action name;
     * only the ext differs.
     */
    public static void reportEnterStage(int stageId, IAPICallListener listener) {
        reportAction("STAGE", "enter_stage", ext -> ext.put("stage_id", stageId), listener);
    }

    public static void reportEndStage(int stageId, int star, int score, int remainTime, int totalTime,
            IAPICallListener listener) {
        reportAction("STAGE", "end_stage", ext -> ext.put("stage_id", stageId).put("star", star).put("score", score)
                .put("remain_time", remainTime).put("total_time", totalTime), listener);
    }

    public static void reportUserGuide(int step, IAPICallListener listener) {
        reportAction("GUIDE", "user_guide", ext -> ext.put("step", step), listener);
    }

    public static void reportSkipGuide(int step, IAPICallListener listener) {
        reportAction("GUIDE", "skip_guide", ext -> ext.put("step", step), listener);
    }

    /**
     * Sends one event stamped now, with the ext that fillExt makes.
     */
    private static void reportAction(String type, String action, Body fillExt, IAPICallListener listener) {
        post("/stat/event", b -> {
            StatEventParam param = new StatEventParam();
            param.action = action;
            // Taken on the background thread, so the stamp is the time of sending, not of the
            // request; a call queued behind slow ones gets a later stamp.
            param.timestamp = System.currentTimeMillis() / 1000L;
            param.ext = new JSONObject();
            fillExt.fill(param.ext);
            putEvents(b, type, param);
        }, listener);
    }

    private static void putEvents(JSONObject body, String type, StatEventParam... params) throws JSONException {
        JSONArray events = new JSONArray();
        for (StatEventParam param : params) {
            // A null ext drops the "ext" key, since org.json's put removes a name whose value is
            // null.
            events.put(new JSONObject().put("action", param.action).put("timestamp", param.timestamp)
                    .put("ext", param.ext));
        }
        // "type" applies to every event in the batch; each call has only one type.
        body.put("type", type).put("events", events);
    }

    public static void getDailyCount(String code, IAPICallListener listener) {
        post("/daily_count/get", b -> b.put("code", code), listener);
    }

    public static void incrDailyCount(String code, IAPICallListener listener) {
        post("/daily_count/incr", b -> b.put("code", code), listener);
    }

    public static void getUserLabels(IAPICallListener listener) {
        post("/user_labels/get", b -> {
        }, listener);
    }

    /**
     * Adds labels to the user's; the answer holds them all.
     */
    public static void setUserLabels(ArrayList<String> addLabels, IAPICallListener listener) {
        post("/user_labels/set", b -> b.put("labels", new JSONArray(addLabels)), listener);
    }

    public static void getServeTime(IAPICallListener listener) {
        post("/server/time", b -> {
        }, listener);
    }

    public static void getClientIp(IAPICallListener listener) {
        post("/server/client_ip", b -> {
        }, listener);
    }

    public static void getClientIPAndRegion(IAPICallListener listener) {
        post("/server/client_ip_region", b -> {
        }, listener);
    }

    /**
     * Sends the archive of a slot; with sync the server stores it. The answer holds the slot's
     * stored archive.
     */
    public static void updateArchiveInfo(JSONObject arc, int slot, boolean sync, IAPICallListener listener) {
        post("/archive/update", b -> b.put("archive", arc).put("slot", slot).put("sync", sync), listener);
    }

    /**
     * Sends the package name and the SHA-1 (lower-case hex) of its signing certificate.
     */
    @SuppressWarnings("deprecation")
    public static void verifyApkSign(IAPICallListener listener) {
        post("/app/verify_sign", b -> {
            PackageInfo info = packageInfo(PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; its 20-byte SHA-1 digest becomes 40 hex
            // characters.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte x : digest) {
                // %02x on a byte prints it unsigned and padded: -1 gives "ff", 10 gives "0a".
                hex.append(String.format("%02x", x));
            }
            b.put("package_name", info.packageName).put("sign_sha1", hex.toString());
        }, listener);
    }

    /**
     * Sends the app's versionCode; the answer says whether a newer one exists.
     */
    @SuppressWarnings("deprecation")
    public static void checkAndroidUpdate(IAPICallListener listener) {
        post("/app/check_update", b -> {
            PackageInfo info = packageInfo(0);
            b.put("package_name", info.packageName).put("version_code", info.versionCode);
        }, listener);
    }

    /**
     * Looks up this app's own package through the activity LWSDK returns. A failed lookup throws
     * NameNotFoundException, which post turns into NETWORK_ERROR.
     */
    private static PackageInfo packageInfo(int flags) throws PackageManager.NameNotFoundException {
        Context context = LWSDK.getGameActivity();
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    /**
     * Posts the body, with the token, uuid, chn and version, to the host in use and answers the
     * listener on the main looper.
     */
    private static void post(String path, Body body, IAPICallListener listener) {
        worker.execute(() -> {
            APIResponse response = new APIResponse();
            try {
                // Common fields go in first, so a Body that puts the same name replaces them.
                JSONObject json = new JSONObject().put("token", APIInfo.getToken()).put("uuid", LWSDK.getUUid())
                        .put("chn", APIInfo.getChn()).put("version", LWSDK.getVersion());
                body.fill(json);
                // An answer that is not JSON, or one without an integer code, throws JSONException
                // and ends as PARSE_ERROR. data then stays null, but only onFail gets that
                // response.
                JSONObject answer = new JSONObject(send(APIInfo.apiHost() + path, json.toString()));
                response.code = answer.getInt("code");
                response.msg = answer.optString("msg");
                response.data = answer.optJSONObject("data");
                if (response.data == null) {
                    response.data = new JSONObject();
                }
            } catch (JSONException e) {
                response.code = PARSE_ERROR;
                response.msg = e.toString();
            } catch (Exception e) {
                response.code = NETWORK_ERROR;
                response.msg = e.toString();
            }
            // Each call gets a new Handler on the main looper. Results arrive in the order the
            // calls finished, which is the order they were made.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (response.code == 0) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response.code, response.msg);
                }
            });
        });
    }

    private static String send(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // The connect and each read wait up to 10 seconds before failing as NETWORK_ERROR.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder text = new StringBuilder();
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                // readLine drops line breaks, which leaves the JSON's meaning unchanged, since raw
                // line breaks in JSON appear only as whitespace between tokens.
                for (String line; (line = in.readLine()) != null; ) {
                    text.append(line);
                }
            }
            return text.toString();
        } finally {
            // Runs on failure too, so no connection is left open after an exception.
            connection.disconnect();
        }
    }
}
