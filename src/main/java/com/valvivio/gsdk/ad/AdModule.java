/*
 * Routes requests to show reward, fullscreen, interaction and splash ads, and to create banner and
 * feed ads, through ad objects built by AdManager. It also keeps a preload cache for the two video
 * types. prepareVideoAd walks the location config and preloads one ad per ad id, and each loaded
 * ad is queued under its platform and ad id. The show paths take a queued ad first; otherwise they
 * create a fresh ad that shows itself once loaded, and a failed fresh load moves on to the next
 * platform that supports the type. Closing a shown video schedules a Timer preload to refill the
 * queue. The four show paths return early when LWSDK.getSkipAd() returns 1.
 */
package com.valvivio.gsdk.ad;

import android.app.Activity;
import android.util.Log;

import com.valvivio.gsdk.AdInitParam;
import com.valvivio.gsdk.ClassifyConfManager;
import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.utils.ArrayHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * State lives on the instance: the two cache maps, the flags, the error maps and the tmp fields.
 * getInstance hands out the one shared instance, and the preload callbacks reach the error maps
 * through getInstance() rather than this.
 */
public class AdModule {

    /**
     * Created eagerly when the class is initialised, so getInstance never returns null.
     */
    private static final AdModule ourInstance = new AdModule();

    public static AdModule getInstance() {
        return ourInstance;
    }

    /**
     * Static entry point that passes the parameters straight to AdManager; nothing from them is
     * stored on AdModule.
     */
    public static void init(AdInitParam param, Activity activity) {
        AdManager.getInstance().init(param, activity);
    }

    /**
     * Each tmp field holds only the ad most recently created for its kind and is overwritten by
     * the next create call.
     */
    private FullScreenVideoAd tmpFullScreenVideoAd;
    private RewardVideoAd tmpRewardVideoAd;
    private InteractionAd tmpInteractionAd;
    private FeedAd tmpFeedAd;

    /**
     * Delay in milliseconds before the refill preload after a shown video closes; preload failures
     * wait 5000 ms instead.
     */
    private final int RELOAD_DELAY = 100;

    /**
     * This timestamp and fullAdLastTime are only stored and returned through the setters and
     * getters below; no logic in this class reads or updates them.
     */
    private long rewardAdLastTime = 0;

    private long fullAdLastTime = 0;

    /**
     * Public map that prepareRewardVideo empties whenever a reward preload finishes loading;
     * fullScreenAdErrorList is emptied the same way by fullscreen preloads.
     */
    public HashMap<String, Boolean> rewardAdErrorList = new HashMap<>();

    public HashMap<String, Boolean> fullScreenAdErrorList = new HashMap<>();

    /**
     * Set true when a preload loads and false on a preload error or when a shown ad of that type
     * errors or closes, so it reflects the latest event and not the queue length; isVideoCache
     * follows the same rule for fullscreen.
     */
    private boolean isRewardCache = false;

    private boolean isVideoCache = false;

    /**
     * Two-level cache, platform name to ad id to a FIFO queue of ads that have already loaded. The
     * prepare methods fill it and innerShow methods drain it; inner maps and queues are created
     * lazily and never removed.
     */
    private final HashMap<String, HashMap<String, Queue<RewardVideoAd>>> rewardAdCache = new HashMap<>();
    private final HashMap<String, HashMap<String, Queue<FullScreenVideoAd>>> fullscreenAdCache = new HashMap<>();

    public HashMap<String, Long> rewardAdLastTimeWithAdIDList = new HashMap<>();
    public HashMap<String, Long> fullAdLastTimeWithAdIDList = new HashMap<>();

    public AdModule() {

    }

    /**
     * Resolves ad_id from the location config for loc and platform, then shows a queued ad if one
     * exists, else creates and loads a new one. It returns without calling the listener when the
     * config is missing or AdManager creates no ad. retryPlatformList is shared across the whole
     * retry chain of one show request.
     */
    private void innerShowFullscreenVideo(final String platform,
                                          final String loc,
                                          final IFullScreenVideoAdListener listener,
                                          final List<String> retryPlatformList) {
        JSONObject fullWeight = ClassifyConfManager.getInstance().getADConfig(loc, platform);
        if (fullWeight == null) {
            return;
        }
        final String adId = fullWeight.optString("ad_id");
        if (adId == null) {
            return;
        }

        // Both map levels are checked first, so a platform or ad id that was never preloaded
        // leaves tmpQueue null and falls through to the fresh-load branch.
        Queue<FullScreenVideoAd> tmpQueue = null;
        if (fullscreenAdCache.containsKey(platform) && Objects.requireNonNull(fullscreenAdCache.get(platform)).containsKey(adId)) {
            tmpQueue = Objects.requireNonNull(Objects.requireNonNull(fullscreenAdCache.get(platform)).get(adId));
        }
        if (tmpQueue != null && !tmpQueue.isEmpty()) {
            // A cached ad is already loaded, show it directly
            final FullScreenVideoAd cachedAd = tmpQueue.remove();
            // The listener replaces the one set during preload, so callbacks from here on go to
            // the caller. onAdLoaded stays empty because the ad has already loaded and showAd is
            // called directly below.
            cachedAd.setListener(new IFullScreenVideoAdListener() {
                @Override
                public void onAdLoaded(FullScreenVideoAd ad) {
                }

                @Override
                public void onAdClick(FullScreenVideoAd ad) {
                    if (listener != null) {
                        listener.onAdClick(ad);
                    }
                }

                @Override
                public void onAdSkip(FullScreenVideoAd ad) {
                    if (listener != null) {
                        listener.onAdSkip(ad);
                    }
                }

                @Override
                public void onAdShow(FullScreenVideoAd ad) {
                    if (listener != null) {
                        listener.onAdShow(ad);
                    }
                }

                @Override
                public void onError(FullScreenVideoAd ad, int errorCode, String errorMessage) {
                    // An error on a cached ad is only forwarded; unlike the fresh-load path, no
                    // other platform is tried.
                    isVideoCache = false;
                    if (listener != null) {
                        listener.onError(ad, errorCode, errorMessage);
                    }
                }

                @Override
                public void onAdClose(FullScreenVideoAd ad) {
                    isVideoCache = false;
                    if (listener != null) {
                        listener.onAdClose(ad);
                    }

                    // Every consumed cached ad schedules exactly one new preload for the same
                    // platform and loc, whatever the queue length, so the queue keeps its size.
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            prepareFullscreenVideo(platform, loc);
                        }
                    };
                    new Timer().schedule(timerTask, RELOAD_DELAY);
                }

                @Override
                public void onAdComplete(FullScreenVideoAd ad) {
                    if (listener != null) {
                        listener.onAdComplete(ad);
                    }
                }
            });
            cachedAd.setLoc(loc);
            cachedAd.showAd();
        } else {
            // Fresh path: the ad calls showAd on itself in onAdLoaded, so the caller gets onAdShow
            // only after the load completes.
            FullScreenVideoAd fullScreenVideoAd = AdManager.getInstance().createFullScreenVideoAd(platform, loc);
            if (fullScreenVideoAd == null) {
                return;
            }

            fullScreenVideoAd.setListener(new IFullScreenVideoAdListener() {
                @Override
                public void onAdLoaded(FullScreenVideoAd ad) {
                    ad.showAd();
                }

                @Override
                public void onAdClick(FullScreenVideoAd ad) {
                    if (listener != null) {
                        listener.onAdClick(ad);
                    }
                }

                @Override
                public void onAdSkip(FullScreenVideoAd ad) {
                    if (listener != null) {
                        listener.onAdSkip(ad);
                    }
                }

                @Override
                public void onAdShow(FullScreenVideoAd ad) {
                    if (listener != null) {
                        listener.onAdShow(ad);
                    }
                }

                @Override
                public void onError(FullScreenVideoAd ad, int errorCode, String errorMessage) {
                    // The caller's listener gets onError for every failed platform, before any
                    // retry, so a later onAdShow from another platform can still follow.
                    isVideoCache = false;
                    if (listener != null) {
                        listener.onError(ad, errorCode, errorMessage);
                    }
                    // Example: supported platforms are [A, B, C] and only A and C can do
                    // fullscreen. A fails, so the retry list becomes [A] and the candidates [A, C]
                    // minus [A] leave C. C fails, the list becomes [A, C], no candidates remain
                    // and the chain stops.
                    retryPlatformList.add(platform);

                    // Retry on the first supporting platform not yet tried
                    List<String> canUsePlatform = new ArrayList<>();

                    // The candidate list is rebuilt in getSupportAdPlatforms order on every error,
                    // so the first untried supporting platform always wins and the weighted random
                    // choice is not used for retries.
                    String[] allPlatform = AdManager.getSupportAdPlatforms();
                    for (int i = 0; i < allPlatform.length; ++i) {
                        String candidatePlatform = allPlatform[i];
                        if (ArrayHelper.ArrayContain(AdManager.getInstance().getAdBackend(candidatePlatform).getBackendAbility(), AdType.FULLSCREEN_VIDEO)) {
                            canUsePlatform.add(candidatePlatform);
                        }
                    }

                    for (String usePlatform : retryPlatformList) {
                        canUsePlatform.remove(usePlatform);
                    }

                    if (!canUsePlatform.isEmpty()) {
                        String usePlatform = canUsePlatform.get(0);
                        // The recursion ends because each failure adds one platform to the shared
                        // list, so the chain makes at most one attempt per supporting platform.
                        innerShowFullscreenVideo(usePlatform, loc, listener, retryPlatformList);
                    }
                }

                @Override
                public void onAdClose(FullScreenVideoAd ad) {
                    isVideoCache = false;
                    if (listener != null) {
                        listener.onAdClose(ad);
                    }

                    // The refill runs only when the queue for this adId is empty. If no queue
                    // exists yet, requireNonNull throws, the catch prints the stack trace and no
                    // preload is scheduled.
                    try {
                        if (Objects.requireNonNull(Objects.requireNonNull(fullscreenAdCache.get(platform)).get(adId)).isEmpty()) {
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    prepareFullscreenVideo(platform, loc);
                                }
                            };
                            new Timer().schedule(timerTask, RELOAD_DELAY);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAdComplete(FullScreenVideoAd ad) {
                    if (listener != null) {
                        listener.onAdComplete(ad);
                    }
                }
            });
            fullScreenVideoAd.loadAd();
        }


    }

    /**
     * Reward counterpart of innerShowFullscreenVideo with the same cache lookup and retry chain.
     * It also forwards onAdVerify, and on the cached path it sets loc before attaching the
     * listener.
     */
    private void innerShowRewardVideo(final String platform,
                                      final String loc,
                                      final IRewardVideoAdListener listener,
                                      final List<String> retryPlatformList) {
        JSONObject rewardWeight = ClassifyConfManager.getInstance().getADConfig(loc, platform);
        if (rewardWeight == null) {
            return;
        }
        final String adId = rewardWeight.optString("ad_id");
        if (adId == null) {
            return;
        }

        Queue<RewardVideoAd> tmpQueue = null;
        if (rewardAdCache.containsKey(platform) && Objects.requireNonNull(rewardAdCache.get(platform)).containsKey(adId)) {
            tmpQueue = Objects.requireNonNull(Objects.requireNonNull(rewardAdCache.get(platform)).get(adId));
        }
        if (tmpQueue != null && !tmpQueue.isEmpty()) {
            // A cached ad is already loaded, show it directly
            final RewardVideoAd cachedAd = tmpQueue.remove();
            cachedAd.setLoc(loc);
            // onAdLoaded is left empty because the cached ad has already loaded; it is shown right
            // after the listener is swapped in.
            cachedAd.setListener(new IRewardVideoAdListener() {
                @Override
                public void onAdLoaded(RewardVideoAd ad) {
                }

                @Override
                public void onAdClick(RewardVideoAd ad) {
                    if (listener != null) {
                        listener.onAdClick(ad);
                    }
                }

                @Override
                public void onError(RewardVideoAd ad, int errorCode, String errorMessage) {
                    // As with fullscreen, an error on a cached reward ad is forwarded only and
                    // does not start a platform retry.
                    isRewardCache = false;
                    if (listener != null) {
                        listener.onError(ad, errorCode, errorMessage);
                    }
                }

                @Override
                public void onAdShow(RewardVideoAd ad) {
                    if (listener != null) {
                        listener.onAdShow(ad);
                    }
                }

                @Override
                public void onAdVerify(RewardVideoAd ad, boolean ret) {
                    if (listener != null) {
                        listener.onAdVerify(ad, ret);
                    }
                }

                @Override
                public void onAdComplete(RewardVideoAd ad) {
                    if (listener != null) {
                        listener.onAdComplete(ad);
                    }
                }

                @Override
                public void onAdClose(RewardVideoAd ad) {
                    isRewardCache = false;
                    if (listener != null) {
                        listener.onAdClose(ad);
                    }

                    // Each consumed cached reward ad schedules one refill preload for the same
                    // platform and loc.
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            prepareRewardVideo(platform, loc);
                        }
                    };
                    new Timer().schedule(timerTask, RELOAD_DELAY);
                }
            });
            cachedAd.showAd();
        } else {
            final RewardVideoAd rewardVideoAd = AdManager.getInstance().createRewardVideoAd(platform, loc);
            if (rewardVideoAd == null) {
                return;
            }

            rewardVideoAd.setListener(new IRewardVideoAdListener() {
                @Override
                public void onAdLoaded(RewardVideoAd ad) {
                    ad.showAd();
                }

                @Override
                public void onAdClick(RewardVideoAd ad) {
                    if (listener != null) {
                        listener.onAdClick(ad);
                    }
                }

                @Override
                public void onError(RewardVideoAd ad, int errorCode, String errorMessage) {

                    // Same retry rule as the fullscreen path, with candidates filtered by
                    // AdType.REWARD_VIDEO ability.
                    isRewardCache = false;
                    if (listener != null) {
                        listener.onError(ad, errorCode, errorMessage);
                    }
                    retryPlatformList.add(platform);

                    // Retry on the first supporting platform not yet tried
                    List<String> canUsePlatform = new ArrayList<>();

                    String[] allPlatform = AdManager.getSupportAdPlatforms();
                    for (int i = 0; i < allPlatform.length; ++i) {
                        String candidatePlatform = allPlatform[i];
                        if (ArrayHelper.ArrayContain(AdManager.getInstance().getAdBackend(candidatePlatform).getBackendAbility(), AdType.REWARD_VIDEO)) {
                            canUsePlatform.add(candidatePlatform);
                        }
                    }

                    for (String usePlatform : retryPlatformList) {
                        canUsePlatform.remove(usePlatform);
                    }

                    if (!canUsePlatform.isEmpty()) {
                        String usePlatform = canUsePlatform.get(0);
                        innerShowRewardVideo(usePlatform, loc, listener, retryPlatformList);
                    }
                }

                @Override
                public void onAdShow(RewardVideoAd ad) {
                    if (listener != null) {
                        listener.onAdShow(ad);
                    }
                }

                @Override
                public void onAdVerify(RewardVideoAd ad, boolean ret) {
                    if (listener != null) {
                        listener.onAdVerify(ad, ret);
                    }
                }

                @Override
                public void onAdComplete(RewardVideoAd ad) {
                    if (listener != null) {
                        listener.onAdComplete(ad);
                    }
                }

                @Override
                public void onAdClose(RewardVideoAd ad) {
                    isRewardCache = false;
                    if (listener != null) {
                        listener.onAdClose(ad);
                    }

                    try {
                        // Refill only when the queue is empty; an absent queue throws inside the
                        // try and is printed, leaving no preload scheduled.
                        if (Objects.requireNonNull(Objects.requireNonNull(rewardAdCache.get(platform)).get(adId)).isEmpty()) {
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    prepareRewardVideo(platform, loc);
                                }
                            };
                            new Timer().schedule(timerTask, RELOAD_DELAY);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            rewardVideoAd.loadAd();
        }

    }

    /**
     * 全屏广告缓存
     */
    private synchronized void prepareFullscreenVideo(final String platformName, final String loc) {
        // The log message is Chinese text; the loc value is appended to it.
        Log.i("LWSDK:", "全屏视频缓冲开始" + loc);
        tmpFullScreenVideoAd = AdManager.getInstance().createFullScreenVideoAd(platformName, loc);
        if (tmpFullScreenVideoAd != null) {
            tmpFullScreenVideoAd.setListener(new IFullScreenVideoAdListener() {
                @Override
                public void onAdLoaded(FullScreenVideoAd ad) {
                    // The ad is queued under its own adId field, while innerShowFullscreenVideo
                    // looks up the ad_id from config, so a queued ad is found only when the two
                    // strings are equal.
                    isVideoCache = true;

                    if (AdModule.getInstance().fullScreenAdErrorList != null) {
                        AdModule.getInstance().fullScreenAdErrorList.clear();
                    }

                    // Outer and inner maps are created on first use, so the first load for a
                    // platform or ad id starts an empty queue before adding.
                    if (!fullscreenAdCache.containsKey(platformName)) {
                        fullscreenAdCache.put(platformName, new HashMap<>());
                    }

                    if (!Objects.requireNonNull(fullscreenAdCache.get(platformName)).containsKey(ad.adId)) {
                        Objects.requireNonNull(fullscreenAdCache.get(platformName)).put(ad.adId, new ArrayDeque<>());
                    }

                    Objects.requireNonNull(Objects.requireNonNull(fullscreenAdCache.get(platformName)).get(ad.adId)).add(ad);

                    Log.d("LWSDK", "全屏视频缓冲完成: " + platformName + " adId: " + ad.adId);

                }

                // The click, skip, show, close and complete callbacks do nothing during preload;
                // innerShowFullscreenVideo installs the caller-facing listener before the ad is
                // shown.
                @Override
                public void onAdClick(FullScreenVideoAd ad) {

                }

                @Override
                public void onAdSkip(FullScreenVideoAd ad) {

                }

                @Override
                public void onAdShow(FullScreenVideoAd ad) {

                }

                @Override
                public void onError(FullScreenVideoAd ad, int errorCode, String errorMessage) {
                    // A failed preload retries the same platform and loc after 5000 ms on a new
                    // Timer. Each failure schedules another attempt, with no limit on the count.
                    isVideoCache = false;
                    Log.e("LWSDK", errorMessage);

                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            prepareFullscreenVideo(platformName, loc);
                        }
                    };
                    new Timer().schedule(timerTask, 5000);
                }

                @Override
                public void onAdClose(FullScreenVideoAd ad) {

                }

                @Override
                public void onAdComplete(FullScreenVideoAd ad) {

                }
            });
            tmpFullScreenVideoAd.loadAd();
        }
    }

    /**
     * 激励广告缓存
     */
    private synchronized void prepareRewardVideo(final String platformName, final String loc) {

        // Same shape as prepareFullscreenVideo: the lock covers only creation and the start of the
        // load, and success queues the ad under platform and its own adId.
        tmpRewardVideoAd = AdManager.getInstance().createRewardVideoAd(platformName, loc);
        if (tmpRewardVideoAd != null) {
            tmpRewardVideoAd.setListener(new IRewardVideoAdListener() {
                @Override
                public void onAdLoaded(RewardVideoAd ad) {

                    // Marks the reward cache as filled and empties the public reward error map
                    // before queueing the ad.
                    isRewardCache = true;

                    if (AdModule.getInstance().rewardAdErrorList != null) {
                        AdModule.getInstance().rewardAdErrorList.clear();
                    }

                    if (!rewardAdCache.containsKey(platformName)) {
                        rewardAdCache.put(platformName, new HashMap<>());
                    }

                    if (!Objects.requireNonNull(rewardAdCache.get(platformName)).containsKey(ad.adId)) {
                        Objects.requireNonNull(rewardAdCache.get(platformName)).put(ad.adId, new ArrayDeque<>());
                    }

                    Objects.requireNonNull(Objects.requireNonNull(rewardAdCache.get(platformName)).get(ad.adId)).add(ad);

                    Log.d("LWSDK", "激励视频缓冲完成: " + platformName + " adId: " + ad.adId);

                }

                @Override
                public void onAdClick(RewardVideoAd ad) {

                }

                @Override
                public void onError(RewardVideoAd ad, int errorCode, String errorMessage) {
                    // Each reward preload failure schedules another attempt for the same platform
                    // and loc after 5000 ms.
                    isRewardCache = false;
                    Log.e("LWSDK", errorMessage);

                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            prepareRewardVideo(platformName, loc);
                        }
                    };
                    new Timer().schedule(timerTask, 5000);
                }

                @Override
                public void onAdShow(RewardVideoAd ad) {

                }

                @Override
                public void onAdVerify(RewardVideoAd ad, boolean ret) {

                }

                @Override
                public void onAdComplete(RewardVideoAd ad) {

                }

                @Override
                public void onAdClose(RewardVideoAd ad) {
                }
            });
            tmpRewardVideoAd.loadAd();
        }

    }

    /**
     * Returns an unloaded banner with the caller's listener attached directly, with no wrapping.
     * The supported-platform array is only null-checked; the platform itself comes from
     * randomLocPlatform. It returns null when the array is null or no ad is created.
     */
    public BannerAd createBanner(String loc, IBannerAdListener listener) {
        String[] allPlatform = AdManager.getSupportAdPlatforms();
        if (allPlatform != null) {
            String platform = ClassifyConfManager.getInstance().randomLocPlatform(loc);
            BannerAd tmp = AdManager.getInstance().createBannerAd(platform, loc);
            if (tmp == null) {
                return null;
            }
            tmp.setListener(listener);
            return tmp;
        } else {
            return null;
        }
    }

    /**
     * Same as createBanner, but the created feed ad is also stored in tmpFeedAd.
     */
    public FeedAd createFeed(String loc, IFeedAdListener listener) {
        String[] allPlatform = AdManager.getSupportAdPlatforms();
        if (allPlatform != null) {
            String platform = ClassifyConfManager.getInstance().randomLocPlatform(loc);
            tmpFeedAd = AdManager.getInstance().createFeedAd(platform, loc);
            if (tmpFeedAd == null) {
                return null;
            }
            tmpFeedAd.setListener(listener);
            return tmpFeedAd;
        } else {
            return null;
        }
    }

    /**
     * 获取全屏广告最后执行时间
     */
    public long getFullAdLastTime() {
        return fullAdLastTime;
    }

    /**
     * 获取激励广告最后执行时间
     */
    public long getRewardAdLastTime() {
        return rewardAdLastTime;
    }

    /**
     * Preloads over every supported platform in the order getSupportAdPlatforms returns them.
     */
    public void prepareAllVideoAd() {
        String[] weightPlatform = AdManager.getSupportAdPlatforms();
        prepareVideoAd(weightPlatform);
    }

    /**
     * Two passes: first every location with a known ad type is collected, then each platform and
     * location pair with an ad_id gets at most one preload per distinct ad_id.
     */
    public void prepareVideoAd(final String[] weightPlatform) {
        HashMap<String, Boolean> preparedAdIds = new HashMap<>();
        HashMap<String, AdType> totalLocAndAdType = new HashMap<>();

        Map<String, JSONObject> totalLocConf = ClassifyConfManager.getInstance().getTotalLocConfig();
        for (Map.Entry<String, JSONObject> me : totalLocConf.entrySet()) {
            // Locations whose ad_types is empty or maps to AdType.UNKNOWN are left out and never
            // preloaded.
            String adType = me.getValue().optString("ad_types");
            if (adType != null && !adType.isEmpty()) {
                AdType transType = AdManager.transformAdType(adType);
                if (transType != AdType.UNKNOWN) {
                    totalLocAndAdType.put(me.getKey(), transType);
                }
            }
        }

        // Platforms are walked in array order, and preparedAdIds is shared across all of them.
        // When two entries resolve to the same ad_id, only the first platform and key reached
        // preload it.
        for (String platform : weightPlatform) {
            for (Map.Entry<String, AdType> locAndAdType : totalLocAndAdType.entrySet()) {
                String loc = locAndAdType.getKey();
                AdType adType = locAndAdType.getValue();
                // A null config means this platform has no ad for the location, so the pair is
                // skipped without marking any ad id.
                JSONObject adConf = ClassifyConfManager.getInstance().getADConfig(loc, platform);
                if (adConf != null) {
                    String adId = adConf.optString("ad_id");
                    if (adId == null) {
                        continue;
                    }
                    // Each ad id is prepared only once
                    if (preparedAdIds.containsKey(adId)) {
                        continue;
                    } else {
                        preparedAdIds.put(adId, true);
                    }
                    // Only the two video types are preloaded; any other type matches no case and
                    // its ad id is still recorded in preparedAdIds.
                    switch (adType) {
                        case REWARD_VIDEO: {
                            prepareRewardVideo(platform, loc);
                        }
                        break;
                        case FULLSCREEN_VIDEO: {
                            prepareFullscreenVideo(platform, loc);
                        }
                    }
                }

            }
        }
    }

    /**
     * 更新全屏广告最后执行时间
     */
    public void setFullAdLastTime(long value) {
        fullAdLastTime = value;
    }

    /**
     * 更新激励广告最后执行时间
     */
    public void setRewardAdLastTime(long value) {
        rewardAdLastTime = value;
    }

    /**
     * 展示全屏广告，所有后台在当前位置有广告就有机会参与
     *
     * @param loc              广告位置id或者场景名
     * @param fullScreenAdListener
     */
    public void showFullscreenVideo(final String loc,
                                    final IFullScreenVideoAdListener fullScreenAdListener) {
        // The array is only null-checked; randomLocPlatform picks the platform for loc.
        String[] weightPlatform = AdManager.getSupportAdPlatforms();
        if (weightPlatform != null) {
            String sp = ClassifyConfManager.getInstance().randomLocPlatform(loc);
            showFullscreenVideo(sp, loc, fullScreenAdListener);
        }
    }

    /**
     * 展示全屏广告，指定广告后台
     *
     * @param platformName     广告后台标识id
     * @param loc              广告位置id或者场景名
     * @param fullScreenAdListener
     */
    public void showFullscreenVideo(final String platformName,
                                    final String loc, final IFullScreenVideoAdListener fullScreenAdListener) {
        // When skip mode is on, an ad is created but never loaded. The listener receives only
        // onAdShow with it, and that ad is null if creation failed.
        if (LWSDK.getSkipAd() == 1) {
            FullScreenVideoAd fullScreenVideoAd = AdManager.getInstance().createFullScreenVideoAd(platformName, loc);
            if (fullScreenAdListener != null){
                fullScreenAdListener.onAdShow(fullScreenVideoAd);
            }
            return;
        }
    
        // Each public show call starts its retry chain with an empty list of tried platforms.
        innerShowFullscreenVideo(platformName, loc, fullScreenAdListener, new ArrayList<>());
    }

    /**
     * 展示插屏广告，所有后台在当前位置有广告就有机会参与
     *
     * @param loc             广告位置id或者场景名
     * @param interactionAdListener
     */
    public void showInteraction(final String loc,
                                final IInteractionAdListener interactionAdListener) {
        String[] weightPlatform = AdManager.getSupportAdPlatforms();
        if (weightPlatform != null) {
            String sp = ClassifyConfManager.getInstance().randomLocPlatform(loc);
            showInteraction(sp, loc, interactionAdListener);
        }
    }

    /**
     * 展示插屏广告，指定广告后台
     *
     * @param platformName    广告后台标识id
     * @param loc             广告位置id或者场景名
     * @param interactionAdListener
     */
    public void showInteraction(final String platformName,
                                final String loc,
                                final IInteractionAdListener interactionAdListener) {

        // The ad is created before the skip check, so skip mode passes this possibly null ad to
        // onAdShow.
        tmpInteractionAd = AdManager.getInstance().createInteractionAd(platformName, loc);

        if (LWSDK.getSkipAd() == 1) {
            if (interactionAdListener != null) {
                interactionAdListener.onAdShow(tmpInteractionAd);
            }
            return;
        }

        // Interaction ads bypass the cache and the retry chain: a load error is only forwarded to
        // the caller.
        if (tmpInteractionAd != null) {
            tmpInteractionAd.setListener(new IInteractionAdListener() {
                @Override
                public void onAdLoaded(InteractionAd ad) {
                    ad.showAd();
                }

                @Override
                public void onAdShow(InteractionAd ad) {
                    if (interactionAdListener != null) {
                        interactionAdListener.onAdShow(ad);
                    }
                }

                @Override
                public void onError(InteractionAd ad, int errorCode, String errorMessage) {
                    if (interactionAdListener != null) {
                        interactionAdListener.onError(ad, errorCode, errorMessage);
                    }
                }

                @Override
                public void onAdClick(InteractionAd ad) {
                    if (interactionAdListener != null) {
                        interactionAdListener.onAdClick(ad);
                    }
                }

                @Override
                public void onAdClose(InteractionAd ad) {

                    if (interactionAdListener != null) {
                        interactionAdListener.onAdClose(ad);
                    }
                }
            });
            // The two numbers are passed as fixed arguments to loadAd; once the load succeeds,
            // onAdLoaded shows the ad.
            tmpInteractionAd.loadAd(200, 100);
        }

    }

    /**
     * 展示激励广告，所有后台在当前位置有广告就有机会参与
     *
     * @param loc              广告位置id或者场景名
     * @param rewardAdListener
     */
    public void showRewardVideo(final String loc,
                                final IRewardVideoAdListener rewardAdListener) {
        String[] weightPlatform = AdManager.getSupportAdPlatforms();
        // Platform choice is the same as in the fullscreen overload: randomLocPlatform for loc,
        // after a null check of the supported array.
        if (weightPlatform != null) {
            String sp = ClassifyConfManager.getInstance().randomLocPlatform(loc);
            showRewardVideo(sp, loc, rewardAdListener);
        }
    }

    /**
     * 展示激励广告，指定广告后台
     *
     * @param platformName     广告后台标识id
     * @param loc              广告位置id或者场景名
     * @param rewardAdListener
     */
    public void showRewardVideo(final String platformName,
                                final String loc,
                                final IRewardVideoAdListener rewardAdListener) {

        // In skip mode the reward listener gets onAdVerify with true and no onAdShow or onAdClose,
        // so the caller can grant the reward without an ad playing.
        if (LWSDK.getSkipAd() == 1) {
            RewardVideoAd rewardVideoAd = AdManager.getInstance().createRewardVideoAd(platformName, loc);
            if (rewardAdListener != null) {
                rewardAdListener.onAdVerify(rewardVideoAd, true);
            }
            return;
        }

        innerShowRewardVideo(platformName, loc, rewardAdListener, new ArrayList<>());

    }

    /**
     * 展示开屏，所有后台在当前位置有广告就有机会参与
     *
     * @param loc            广告位置id或者场景名
     * @param splashAdListener
     */
    public void showSplashAd(final String loc, final ISplashAdListener splashAdListener) {
        String[] weightPlatform = AdManager.getSupportAdPlatforms();
        // Splash follows the same pattern: a null check of the supported array, then a random
        // platform for loc.
        if (weightPlatform != null) {
            String sp = ClassifyConfManager.getInstance().randomLocPlatform(loc);
            showSplashAd(sp, loc, splashAdListener);
        }
    }


    /**
     * 展示开屏，指定广告后台
     *
     * @param platformName   广告后台标识id
     * @param loc            广告位置id或者场景名
     * @param splashAdListener
     */
    public void showSplashAd(final String platformName, final String loc, final ISplashAdListener splashAdListener) {
        // The splash ad is created before the skip check; like interaction, it has no cache and no
        // retry, and it shows itself as soon as it loads.
        SplashAd splashAd = AdManager.getInstance().createSplashAd(platformName, loc);

        if (LWSDK.getSkipAd() == 1) {
            if (splashAdListener != null) {
                splashAdListener.onAdShow(splashAd);
            }
            return;
        }
        if (splashAd != null) {
            splashAd.setListener(new ISplashAdListener() {
                @Override
                public void onAdLoaded(SplashAd ad) {
                    ad.showAd();
                }

                @Override
                public void onAdShow(SplashAd ad) {
                    if (splashAdListener != null) {
                        splashAdListener.onAdShow(ad);
                    }
                }

                @Override
                public void onError(SplashAd ad, int errorCode, String errorMessage) {
                    if (splashAdListener != null) {
                        splashAdListener.onError(ad, errorCode, errorMessage);
                    }
                }

                @Override
                public void onAdClick(SplashAd ad) {
                    if (splashAdListener != null) {
                        splashAdListener.onAdClick(ad);
                    }
                }

                @Override
                public void onAdClose(SplashAd ad) {

                    if (splashAdListener != null) {
                        splashAdListener.onAdClose(ad);
                    }
                }
            });
            splashAd.loadAd();
        }
    }
}
