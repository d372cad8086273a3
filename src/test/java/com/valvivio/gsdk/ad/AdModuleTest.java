/*
 * Tests the ad module with two platform names bound to StubAdBackend and a JSON ad config set
 * through LWSDK.setConfigObj. Each listener callback is recorded as a string, and the whole
 * sequence is compared. setUp runs initAds so every test starts from a freshly configured module.
 * Callbacks arrive asynchronously, so tests wait for the log to reach a size before asserting. The
 * config's locs cover weighted picking, empty ad_ids that fail, per-loc ad types, and ad_ids
 * shared between locs for the cache.
 */
package com.valvivio.gsdk.ad;

import static com.valvivio.gsdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valvivio.gsdk.AdInitParam;
import com.valvivio.gsdk.ClassifyConfManager;
import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.stub.StubAdBackend;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdModuleTest {
    /** alpha and beta are the stand-in network under two names; gamma is configured, not set up. */
    static final String CONFIG = "{'ad_config': {"
            + "'hall': {'alpha': {'ad_id': 'h1', 'weight': 1}, 'beta': {'ad_id': 'h2', 'weight': 0}},"
            + "'fail': {'alpha': {'ad_id': '', 'weight': 1}, 'beta': {'ad_id': 'b1', 'weight': 1}},"
            + "'dead': {'alpha': {'ad_id': '', 'weight': 1}, 'beta': {'ad_id': '', 'weight': 1}},"
            + "'coin': {'ad_types': 'reward_video', 'alpha': {'ad_id': 'r1', 'weight': 1}},"
            + "'pass': {'ad_types': 'fullscreen_video', 'alpha': {'ad_id': 'f1', 'weight': 1}},"
            + "'bonus': {'alpha': {'ad_id': 'r1', 'weight': 1}},"
            + "'pop': {'alpha': {'ad_id': 'p1', 'weight': 1}},"
            + "'w': {'alpha': {'weight': 3}, 'beta': {'weight': 1}, 'gamma': {'weight': 50}}}}";

    /**
     * Shared with the recorder proxies; entries are appended in callback order, and tests compare
     * the log as a whole.
     */
    final List<String> log = new ArrayList<>();
    final AdModule ads = AdModule.getInstance();

    static void initAds() throws Exception {
        // The config is set first, then init gets the map from platform name to class; both names
        // map to the same backend class.
        LWSDK.setConfigObj(new JSONObject(CONFIG));
        AdInitParam param = new AdInitParam();
        // The first test expects alpha before beta, matching the order in which they are put here.
        param.platforms.put("alpha", StubAdBackend.class.getName());
        param.platforms.put("beta", StubAdBackend.class.getName());
        AdModule.init(param, Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** A listener of any ad type that logs each callback as "name adId" (plus onAdVerify's value). */
    static <L> L recorder(Class<L> type, List<String> log) {
        // The dynamic proxy implements any listener interface. It assumes every callback's first
        // argument is a BaseAd, and a two-argument callback has a value to append: onAdVerify on
        // ad h1 with true logs "onAdVerify h1 true". Returning null suits only void methods.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    log.add(method.getName() + " " + ((BaseAd<?, ?>) args[0]).adId
                            + (args.length == 2 ? " " + args[1] : ""));
                    return null;
                }));
    }

    static List<String> reward(String id) {
        // Expected order for a rewarded ad; video gives the full-screen sequence, and shown gives
        // the sequence for interaction, splash, banner and feed ads.
        return List.of("onAdShow " + id, "onAdVerify " + id + " true", "onAdComplete " + id, "onAdClose " + id);
    }

    static List<String> video(String id) {
        return List.of("onAdShow " + id, "onAdComplete " + id, "onAdClose " + id);
    }

    static List<String> shown(String id) {
        return List.of("onAdShow " + id, "onAdClose " + id);
    }

    @SafeVarargs
    static List<String> concat(List<String>... parts) {
        List<String> all = new ArrayList<>();
        for (List<String> part : parts) {
            all.addAll(part);
        }
        return all;
    }

    void waitForSize(int size) {
        // Uses >= so extra callbacks do not hang the wait; the later assertEquals on the whole log
        // catches them.
        waitFor(() -> log.size() >= size);
    }

    @Before
    public void setUp() throws Exception {
        initAds();
    }

    @Test
    public void initCreatesEachNamedBackendInOrder() {
        assertEquals(Arrays.asList("alpha", "beta"), Arrays.asList(AdManager.getSupportAdPlatforms()));
        assertTrue(AdManager.getInstance().getAdBackend("alpha") instanceof StubAdBackend);
        assertTrue(AdManager.getInstance().getAdBackend("beta") instanceof StubAdBackend);
    }

    @Test
    public void rewardVideoLoadsAndShowsByLocAndByPlatform() {
        IRewardVideoAdListener l = recorder(IRewardVideoAdListener.class, log);
        // Without a platform the loc's weights decide: hall gives beta weight 0, so alpha and h1
        // are used; naming beta forces h2.
        ads.showRewardVideo("hall", l);
        waitForSize(4);
        ads.showRewardVideo("beta", "hall", l);
        waitForSize(8);
        assertEquals(concat(reward("h1"), reward("h2")), log);
    }

    @Test
    public void fullscreenVideoLoadsAndShowsByLocAndByPlatform() {
        IFullScreenVideoAdListener l = recorder(IFullScreenVideoAdListener.class, log);
        ads.showFullscreenVideo("hall", l);
        waitForSize(3);
        ads.showFullscreenVideo("beta", "hall", l);
        waitForSize(6);
        assertEquals(concat(video("h1"), video("h2")), log);
    }

    /** A platform without fill reports onError, then the next platform is tried, each only once. */
    @Test
    public void failingPlatformIsRetriedOnceOnTheNext() throws Exception {
        // Under fail, alpha's ad_id is empty, which gives onError with an empty id, and then
        // beta's b1 plays: 1+4 entries for reward and 1+3 for full-screen, totalling 9. Under dead
        // both ids are empty, so there are two errors and no show; the sleep and the extra idle
        // let any late callback in before the final compare.
        ads.showRewardVideo("alpha", "fail", recorder(IRewardVideoAdListener.class, log));
        waitForSize(5);
        ads.showFullscreenVideo("alpha", "fail", recorder(IFullScreenVideoAdListener.class, log));
        waitForSize(9);
        ads.showRewardVideo("alpha", "dead", recorder(IRewardVideoAdListener.class, log));
        waitForSize(11);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> error = List.of("onError ");
        assertEquals(concat(error, reward("b1"), error, video("b1"), error, error), log);
    }

    /** A platform that has no such ad (gamma is not set up) ends a show on a cache miss quietly. */
    @Test
    public void videoOnPlatformWithoutTheAdShowsNothing() {
        // gamma has weight 50 in w, but no backend was registered for it, so neither show calls
        // the listener.
        ads.showRewardVideo("gamma", "w", recorder(IRewardVideoAdListener.class, log));
        ads.showFullscreenVideo("gamma", "w", recorder(IFullScreenVideoAdListener.class, log));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), log);
    }

    /**
     * prepareAllVideoAd loads the reward and full-screen locs; a cached ad shows at once, also for
     * another loc with the same ad_id, and a new one is loaded after it closes.
     */
    @Test
    public void preloadedVideosShowFromCacheAndAreRefilled() {
        // A successful preload clears the whole error list, which tells the test it is done.
        ads.rewardAdErrorList.put("marker", true);
        ads.fullScreenAdErrorList.put("marker", true);
        // Loads the locs that declare ad_types: coin for reward ad r1 and pass for full-screen ad
        // f1.
        ads.prepareAllVideoAd();
        waitFor(() -> ads.rewardAdErrorList.isEmpty() && ads.fullScreenAdErrorList.isEmpty());

        IRewardVideoAdListener reward = recorder(IRewardVideoAdListener.class, log);
        for (int i = 0; i < 2; i++) {
            ads.rewardAdErrorList.put("marker", true);
            log.clear();
            // bonus declares no ad_types but shares ad_id r1, so it is served from the preloaded
            // cache, and the full reward sequence is logged before showRewardVideo returns. The
            // second round shows that the ad was loaded again after close.
            ads.showRewardVideo("bonus", reward);
            assertEquals(reward("r1"), log);
            // The marker is put back before each show, so an empty list here means the reload
            // after close has finished.
            waitFor(() -> ads.rewardAdErrorList.isEmpty());
        }
        log.clear();
        ads.showFullscreenVideo("pass", recorder(IFullScreenVideoAdListener.class, log));
        // The preloaded f1 also shows synchronously for pass.
        assertEquals(video("f1"), log);
    }

    @Test
    public void interactionLoadsAndShows() {
        ads.showInteraction("pop", recorder(IInteractionAdListener.class, log));
        waitForSize(2);
        assertEquals(shown("p1"), log);
    }

    @Test
    public void splashLoadsAndShows() {
        ads.showSplashAd("pop", recorder(ISplashAdListener.class, log));
        waitForSize(2);
        assertEquals(shown("p1"), log);
    }

    @Test
    public void bannerAndFeedLoadAndShow() {
        // Banners and feeds are created, then loaded and shown by the caller; onAdLoaded arrives
        // asynchronously, so showAd is called only after the log shows the load (size 1 for the
        // banner, size 4 for the feed).
        BannerAd banner = ads.createBanner("pop", recorder(IBannerAdListener.class, log));
        banner.loadAd();
        waitForSize(1);
        banner.showAd();
        FeedAd feed = ads.createFeed("pop", recorder(IFeedAdListener.class, log));
        feed.loadAd();
        waitForSize(4);
        feed.showAd();
        List<String> loaded = List.of("onAdLoaded p1");
        assertEquals(concat(loaded, shown("p1"), loaded, shown("p1")), log);
    }

    /** Only supported platforms configured for the loc are picked, in proportion to their weight. */
    @Test
    public void randomLocPlatformPicksByWeight() {
        int alpha = 0;
        // 4000 draws with alpha weight 3 and beta weight 1 expect alpha about 3000 times, and 2800
        // to 3200 allows for random spread. If gamma's weight of 50 were counted it would
        // dominate, so the checks also show that platforms without a backend are skipped.
        for (int i = 0; i < 4000; i++) {
            String picked = ClassifyConfManager.getInstance().randomLocPlatform("w");
            assertTrue(picked, picked.equals("alpha") || picked.equals("beta"));
            alpha += picked.equals("alpha") ? 1 : 0;
        }
        assertTrue("alpha picked " + alpha, alpha > 2800 && alpha < 3200);
        // A loc absent from the config gives null.
        assertNull(ClassifyConfManager.getInstance().randomLocPlatform("nowhere"));
    }
}
