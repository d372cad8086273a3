/*
 * Robolectric tests that init LWSDK against a local GameServer, change shadowed Android state and
 * read the SDK's static getters back. setUp starts a fresh server for each test and tearDown stops
 * it, so every init points at a live port. Each test covers one area on its own: network type,
 * channel class from manifest meta-data, debug host routing, the market intent, the Umeng init log
 * line, and the CHANNEL event count on the server.
 */
package com.valvivio.gsdk;

import static com.valvivio.gsdk.TestSupport.await;
import static com.valvivio.gsdk.TestSupport.initSdk;
import static com.valvivio.gsdk.TestSupport.startServer;
import static com.valvivio.gsdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.valvivio.gsdk.stub.GameServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Device info, settings, the store page, Umeng's set-up and the channel reports, through LWSDK.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndChannelTest {
    private GameServer server;

    @Before
    public void setUp() {
        server = startServer(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void networkAndChannelClassAfterInit() {
        Activity activity = initSdk(server);
        assertEquals("android", LWSDK.getPlatform());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetwork reads the active network on each call, so swapping the shadow's NetworkInfo
        // between asserts changes the answer without a new init; a null network maps to "none".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", LWSDK.getNetwork());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("mobile", LWSDK.getNetwork());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", LWSDK.getNetwork());

        // Before any meta-data is set the channel class is the empty string; setting CHANNEL_CLASS
        // on the live package info afterwards is picked up, so the value is not fixed at init.
        assertEquals("", LWSDK.getChannelClass());
        Bundle metaData = new Bundle();
        metaData.putString("CHANNEL_CLASS", "com.game.channel.Huawei");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("com.game.channel.Huawei", LWSDK.getChannelClass());
    }

    /** With debug set, calls go to debugHost; the other settings read back as the game gave them. */
    @Test
    public void settingsAndDebugHost() {
        InitParam param = new InitParam();
        param.host = "http://127.0.0.1:1";
        // host points at port 1, where nothing listens, so the getServeTime call at the end can
        // only succeed if debug routes calls to debugHost.
        param.debugHost = "http://127.0.0.1:" + server.getPort();
        param.resourceHost = "http://127.0.0.1:1/res";
        param.debug = true;
        param.chn = "huawei";
        initSdk(param);
        assertEquals(List.of(param.host, param.debugHost, param.resourceHost, "huawei"),
                List.of(LWSDK.getHost(), LWSDK.getDebugHost(), LWSDK.getResourceHost(), LWSDK.getChn()));
        assertTrue(LWSDK.isDebug());
        await(LWSDK::getServeTime);
    }

    @Test
    public void openMarketShowsTheStorePage() {
        Activity activity = initSdk(server);
        LWSDK.openMarketWithPkgName("com.game.app");
        // The intent is recorded on the activity that was given to init, so that activity's shadow
        // is the one to ask.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.game.app", intent.getDataString());
    }

    @Test
    public void initSetsUpUmengWithTheGamesIdAndChannel() {
        // The Umeng key and channel are set before initSdk, and the test expects init to log them
        // under the UMConfigure tag; the last log line is the one checked.
        LWSDK.setumengAppID("umeng-key");
        LWSDK.setumengChannel("huawei");
        initSdk(server);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UMConfigure");
        assertEquals("init appkey=umeng-key channel=huawei", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void channelConversionsReachTheServer() {
        initSdk(server);
        LWSDK.onResume();
        LWSDK.onPause();
        LWSDK.reportLevelUp();
        LWSDK.reportPurchase();
        // Each of the four calls sends one CHANNEL event; the sends finish asynchronously, so the
        // test polls the server's count rather than asserting it at once.
        waitFor(() -> server.eventCount("CHANNEL") == 4);
    }
}
