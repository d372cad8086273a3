/*
 * Holds the server settings that init copies from InitParam, and the session token that BasicAPI
 * sends with every call. The token lives in the private preferences file gsdk_session, so init
 * reads back whatever saveLoginSession last wrote. Between the two, BasicAPI replaces the token
 * after each successful login.
 */
package com.valvivio.gsdk.api;

import android.app.Activity;
import android.content.Context;

import com.valvivio.gsdk.InitParam;

/**
 * The game's server settings from InitParam, and the login token, which saveLoginSession stores
 * and init restores.
 */
public class APIInfo {
    private static final String PREFS = "gsdk_session";
    private static final String TOKEN_KEY = "token";

    private static String host = "";
    private static String debugHost = "";
    private static String resourceHost = "";
    private static boolean debug = false;
    private static String chn = "";
    /**
     * Volatile because BasicAPI writes it on the main looper and reads it on its background
     * thread.
     */
    private static volatile String token = "";

    public static void init(InitParam param, Activity activity) {
        host = param.host;
        debugHost = param.debugHost;
        resourceHost = param.resourceHost;
        debug = param.debug;
        chn = param.chn;
        // An empty string when nothing has been saved yet.
        token = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(TOKEN_KEY, "");
    }

    /**
     * Stores the token of the last login, so that the next init restores it.
     */
    public static void saveLoginSession(Activity activity) {
        // apply() writes in the background; if no login has succeeded, the empty token is stored
        // as it is.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(TOKEN_KEY, token).apply();
    }

    static void setToken(String newToken) {
        token = newToken;
    }

    /**
     * The host that calls go to: debugHost when debug is set, else host.
     */
    static String apiHost() {
        return debug ? debugHost : host;
    }

    public static String getHost() {
        return host;
    }

    public static String getDebugHost() {
        return debugHost;
    }

    public static String getResourceHost() {
        return resourceHost;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static String getChn() {
        return chn;
    }

    public static String getToken() {
        return token;
    }
}
