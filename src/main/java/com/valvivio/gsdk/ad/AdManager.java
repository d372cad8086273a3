/*
 * Turns AdInitParam into live backends and makes typed ads on them. init builds every backend by
 * reflection, and only then publishes both the backend map and the platform list, which
 * ClassifyConfManager reads for its weighted choice. Each create method checks that the platform's
 * backend serves the type, then fills the ad's id from the config for its loc. The caller still
 * has to set a listener before loading.
 */
package com.valvivio.gsdk.ad;

import android.app.Activity;

import com.valvivio.gsdk.AdInitParam;
import com.valvivio.gsdk.ClassifyConfManager;
import com.valvivio.gsdk.utils.ArrayHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONObject;

/** Holds the backends named in AdInitParam and makes their ads. */
public class AdManager {
    private static final AdManager instance = new AdManager();

    /**
     * Volatile, like backends, so a thread that reads it also sees the array and map written in
     * init.
     */
    private static volatile String[] supportAdPlatforms;

    private volatile Map<String, AdBackend> backends = new HashMap<>();

    public static AdManager getInstance() {
        return instance;
    }

    /** The platform names in the order AdInitParam gave them; null before init. */
    public static String[] getSupportAdPlatforms() {
        return supportAdPlatforms;
    }

    /** "reward_video" gives REWARD_VIDEO, and so on for each type; anything else UNKNOWN. */
    public static AdType transformAdType(String adType) {
        // The match is case-sensitive against the lower-case name, so "REWARD_VIDEO" and null both
        // give UNKNOWN.
        for (AdType type : AdType.values()) {
            if (type.name().toLowerCase(Locale.ROOT).equals(adType)) {
                return type;
            }
        }
        return AdType.UNKNOWN;
    }

    /** Creates each named backend from its class name and initialises it. */
    public void init(AdInitParam param, Activity activity) {
        Map<String, AdBackend> created = new HashMap<>();
        for (Map.Entry<String, String> e : param.platforms.entrySet()) {
            try {
                // A class that is not an AdBackend throws ClassCastException here, which passes
                // through the catch below.
                AdBackend backend = (AdBackend) Class.forName(e.getValue()).getDeclaredConstructor().newInstance();
                backend.init(activity);
                created.put(e.getKey(), backend);
            } catch (ReflectiveOperationException ex) {
                // Nothing is published on failure, so the backends in use and the old platform
                // list stay in place. Backends created earlier in this call have still had init
                // run.
                throw new IllegalArgumentException("cannot create ad backend " + e.getValue(), ex);
            }
        }
        // Backends go in before the platform list, so any thread that sees a platform name also
        // finds its backend.
        backends = created;
        supportAdPlatforms = param.platforms.keySet().toArray(new String[0]);
    }

    /** The backend of platform, or null when it is not one of the supported platforms. */
    public AdBackend getAdBackend(String platform) {
        return backends.get(platform);
    }

    public RewardVideoAd createRewardVideoAd(String platform, String loc) {
        return create(platform, loc, AdType.REWARD_VIDEO, RewardVideoAd::new);
    }

    public FullScreenVideoAd createFullScreenVideoAd(String platform, String loc) {
        return create(platform, loc, AdType.FULLSCREEN_VIDEO, FullScreenVideoAd::new);
    }

    public InteractionAd createInteractionAd(String platform, String loc) {
        return create(platform, loc, AdType.INTERACTION, InteractionAd::new);
    }

    public SplashAd createSplashAd(String platform, String loc) {
        return create(platform, loc, AdType.SPLASH, SplashAd::new);
    }

    public BannerAd createBannerAd(String platform, String loc) {
        return create(platform, loc, AdType.BANNER, BannerAd::new);
    }

    public FeedAd createFeedAd(String platform, String loc) {
        return create(platform, loc, AdType.FEED, FeedAd::new);
    }

    /**
     * An ad of type from platform's backend, with adId from the config for (loc, platform) (empty
     * when there is none) and loc set; null when the platform is unknown or lacks the type.
     */
    private <T extends BaseAd<?, ?>> T create(String platform, String loc, AdType type,
                                           Function<AdBackend, T> factory) {
        AdBackend backend = getAdBackend(platform);
        if (backend == null || !ArrayHelper.ArrayContain(backend.getBackendAbility(), type)) {
            return null;
        }
        T ad = factory.apply(backend);
        JSONObject conf = ClassifyConfManager.getInstance().getADConfig(loc, platform);
        ad.adId = conf == null ? "" : conf.optString("ad_id");
        ad.setLoc(loc);
        return ad;
    }
}
