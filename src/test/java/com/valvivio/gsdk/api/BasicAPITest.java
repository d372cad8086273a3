/*
 * Exercises each server call exposed by LWSDK against a GameServer started with skip_ad 1, with
 * the SDK inited to it and uuid-a set. Calls block through await and awaitFail, and results are
 * checked in the response data and in the server's event counts by type. The token and skip_ad
 * persist in SDK statics, so some tests start a second server or re-init to see what carries over.
 * tearDown clears the uuid.
 */
package com.valvivio.gsdk.api;

import static com.valvivio.gsdk.TestSupport.await;
import static com.valvivio.gsdk.TestSupport.awaitFail;
import static com.valvivio.gsdk.TestSupport.initSdk;
import static com.valvivio.gsdk.TestSupport.startServer;
import static com.valvivio.gsdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.TestSupport;
import com.valvivio.gsdk.stub.GameServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The calls to the game's server, made through LWSDK against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BasicAPITest {
    private GameServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = startServer(1);
        activity = initSdk(server);
        LWSDK.setUUid("uuid-a");
    }

    @After
    public void tearDown() {
        server.stop();
        LWSDK.setUUid("");
    }

    @Test
    public void loginKeepsTokenAndSkipAdAndRedeemCodesWorkOnce() throws Exception {
        APIResponse first = await(LWSDK::login);
        String token = first.data.getString("token");
        assertEquals(token, APIInfo.getToken());
        // skip_ad is taken from the login response of the server started with 1.
        assertEquals(1, LWSDK.getSkipAd());
        // A redeem-code login keeps the same uid but issues a new token; reusing the code, or
        // giving an unknown one, fails with a positive code, unlike the negative code of a network
        // failure.
        APIResponse second = await(l -> LWSDK.loginWithRedeemCode("REDEEM-1", l));
        assertEquals(first.data.getString("uid"), second.data.getString("uid"));
        assertNotEquals(token, APIInfo.getToken());
        assertTrue(awaitFail(l -> LWSDK.loginWithRedeemCode("REDEEM-1", l)) > 0);
        assertTrue(awaitFail(l -> LWSDK.loginWithRedeemCode("NO-SUCH-CODE", l)) > 0);

        // A second server with skip_ad 0: logging in there overwrites the stored value with 0.
        GameServer noSkip = startServer(0);
        initSdk(noSkip);
        await(LWSDK::login);
        noSkip.stop();
        assertEquals(0, LWSDK.getSkipAd());
    }

    @Test
    public void eventsAreCountedByType() {
        StatEventParam param = new StatEventParam();
        param.action = "open_shop";
        await(l -> LWSDK.reportEvent(param, l));
        await(l -> LWSDK.reportEvent(new StatEventParam[] {param, param}, l));
        await(l -> LWSDK.reportEnterStage(3, l));
        await(l -> LWSDK.reportEndStage(3, 2, 900, 10, 60, l));
        await(l -> LWSDK.reportUserGuide(1, l));
        await(l -> LWSDK.reportSkipGuide(2, l));
        // CUSTOM is 3: one single event plus the array of two; STAGE counts the enter and the end,
        // and GUIDE counts the user guide and the skipped guide.
        assertEquals(3, server.eventCount("CUSTOM"));
        assertEquals(2, server.eventCount("STAGE"));
        assertEquals(2, server.eventCount("GUIDE"));
    }

    @Test
    public void lifecycleReportsActiveTimeAndSavesSession() {
        LWSDK.onStop();
        LWSDK.onDestroy();
        // getServeTime is awaited first so that anything onStop or onDestroy sent has had time to
        // arrive before the count is taken.
        await(LWSDK::getServeTime);
        assertEquals("onStop without a token reports nothing", 1, server.eventCount("ACTIVE_TIME"));

        String token = await(LWSDK::login).data.optString("token");
        LWSDK.onPause();
        LWSDK.onStop();
        // After login, onPause and onStop add one ACTIVE_TIME report; re-initialising must then
        // restore the saved token.
        waitFor(() -> server.eventCount("ACTIVE_TIME") == 2);
        initSdk(server);
        assertEquals(token, APIInfo.getToken());
    }

    @Test
    public void heartbeatStopsAVerifiedMinorOnly() {
        // Before any verification the heartbeat does not stop play; after a minor's id is verified
        // it does, and an adult verified under another uuid still plays.
        assertEquals(0, await(l -> LWSDK.heartBeat("OPEN", l)).data.optInt("should_stop_playing"));
        APIResponse ok = await(l -> BasicAPI.antiAddictionRealNameVerify("Kid", "110101201501010011", l));
        assertEquals("VERIFIED", ok.data.optString("real_name_status"));
        assertEquals(1, await(l -> LWSDK.heartBeat("HEARTBEAT", l)).data.optInt("should_stop_playing"));

        LWSDK.setUUid("uuid-adult");
        await(l -> BasicAPI.antiAddictionRealNameVerify("Grown", "110101199001010023", l));
        assertEquals(0, await(l -> LWSDK.heartBeat("HEARTBEAT", l)).data.optInt("should_stop_playing"));
    }

    @Test
    public void dailyCountsNeedALoginAndCountPerCode() {
        // Without a login the call fails with 401; counts are kept per code, so chest stays 0
        // while spin reaches 2.
        assertEquals(401, awaitFail(l -> LWSDK.getDailyCount("spin", l)));
        await(LWSDK::login);
        assertEquals(1, await(l -> LWSDK.incrDailyCount("spin", l)).data.optInt("count"));
        assertEquals(2, await(l -> LWSDK.incrDailyCount("spin", l)).data.optInt("count"));
        assertEquals(2, await(l -> LWSDK.getDailyCount("spin", l)).data.optInt("count"));
        assertEquals(0, await(l -> LWSDK.getDailyCount("chest", l)).data.optInt("count"));
    }

    @Test
    public void setUserLabelsAddsToTheUsersLabels() {
        await(LWSDK::login);
        // Labels accumulate across calls in the order sent rather than being replaced.
        await(l -> LWSDK.setUserLabels(new ArrayList<>(List.of("payer")), l));
        await(l -> LWSDK.setUserLabels(new ArrayList<>(List.of("whale")), l));
        assertEquals("[\"payer\",\"whale\"]", await(LWSDK::getUserLabels).data.optJSONArray("labels").toString());
    }

    @Test
    public void serverInfo() {
        long now = System.currentTimeMillis() / 1000L;
        // Server time is in seconds; the 5-second window allows for call delay and clock
        // differences.
        assertTrue(Math.abs(await(LWSDK::getServeTime).data.optLong("time") - now) < 5);
        assertEquals("127.0.0.1", await(LWSDK::getClientIp).data.optString("ip"));
        assertEquals("local", await(LWSDK::getClientIPAndRegion).data.optString("region"));
    }

    @Test
    public void archiveIsStoredOnlyWithSync() throws Exception {
        await(LWSDK::login);
        JSONObject saved = new JSONObject().put("level", 7);
        // With the flag true the archive is stored; with false and the same second argument 1 the
        // stored level 7 is read back and 8 is not saved, while argument 2 has an empty archive.
        await(l -> LWSDK.updateArchiveInfo(saved, 1, true, l));
        JSONObject newer = new JSONObject().put("level", 8);
        APIResponse read = await(l -> LWSDK.updateArchiveInfo(newer, 1, false, l));
        assertEquals(7, read.data.getJSONObject("archive").getInt("level"));
        APIResponse other = await(l -> LWSDK.updateArchiveInfo(new JSONObject(), 2, false, l));
        assertEquals(0, other.data.getJSONObject("archive").length());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void signAndUpdateAreCheckedAgainstThePackage() {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // The certificate whose SHA-1 the server holds is valid, and versionCode 19, one below 20,
        // needs an update; a different signature with versionCode 20 reverses both answers.
        info.signatures = new Signature[] {new Signature(TestSupport.SIGN_CERT_HEX)};
        info.versionCode = TestSupport.LATEST_VERSION_CODE - 1;
        assertTrue(await(LWSDK::verifyApkSign).data.optBoolean("valid"));
        assertTrue(await(LWSDK::checkAndroidUpdate).data.optBoolean("need_update"));

        info.signatures = new Signature[] {new Signature("00")};
        info.versionCode = TestSupport.LATEST_VERSION_CODE;
        assertFalse(await(LWSDK::verifyApkSign).data.optBoolean("valid"));
        assertFalse(await(LWSDK::checkAndroidUpdate).data.optBoolean("need_update"));
    }

    @Test
    public void aServerThatIsDownGivesANegativeCode() {
        // With the server stopped, login fails with a negative code; a new server is then started
        // so tearDown has one to stop.
        server.stop();
        assertTrue(awaitFail(LWSDK::login) < 0);
        server = startServer(0);
    }
}
