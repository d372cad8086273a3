/*
 * Answers questions about the ad config held by LWSDK, reading it again on every call, so a config
 * set later is seen at once. AdManager uses getADConfig for an ad's ad_id. randomLocPlatform
 * combines the supported platforms from AdManager with each platform's weight under a loc.
 */
package com.valvivio.gsdk;

import com.valvivio.gsdk.ad.AdManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Reads the ad config, LWSDK.getConfigObj()'s "ad_config" object:
 * {loc: {"ad_types": "reward_video", platform: {"ad_id": "...", "weight": 60}, ...}, ...}.
 */
public class ClassifyConfManager {
    private static final ClassifyConfManager instance = new ClassifyConfManager();

    private final Random random = new Random();

    public static ClassifyConfManager getInstance() {
        return instance;
    }

    /** Each loc with its object; empty when there is no ad config. */
    public Map<String, JSONObject> getTotalLocConfig() {
        Map<String, JSONObject> locs = new LinkedHashMap<>();
        JSONObject adConfig = adConfig();
        if (adConfig != null) {
            for (Iterator<String> it = adConfig.keys(); it.hasNext(); ) {
                String loc = it.next();
                JSONObject locConfig = adConfig.optJSONObject(loc);
                // Keys whose values are not objects are skipped.
                if (locConfig != null) {
                    locs.put(loc, locConfig);
                }
            }
        }
        return locs;
    }

    /** The object of platform under loc, or null. */
    public JSONObject getADConfig(String loc, String platform) {
        JSONObject adConfig = adConfig();
        JSONObject locConfig = adConfig == null ? null : adConfig.optJSONObject(loc);
        return locConfig == null ? null : locConfig.optJSONObject(platform);
    }

    /** LWSDK.getConfigObj()'s "ad_config" object, or null. */
    private static JSONObject adConfig() {
        JSONObject config = LWSDK.getConfigObj();
        return config == null ? null : config.optJSONObject("ad_config");
    }

    /**
     * Picks one of the supported platforms configured for loc, each with a chance proportional to
     * its weight; null when none has a positive weight.
     */
    public String randomLocPlatform(String loc) {
        String[] platforms = AdManager.getSupportAdPlatforms();
        // Null until AdManager.init has run.
        if (platforms == null) {
            return null;
        }
        Map<String, Integer> weights = new LinkedHashMap<>();
        int total = 0;
        for (String platform : platforms) {
            JSONObject conf = getADConfig(loc, platform);
            // A platform with no entry under loc, no weight, or a weight of zero or less is left
            // out of the draw.
            if (conf != null && conf.optInt("weight") > 0) {
                weights.put(platform, conf.optInt("weight"));
                total += conf.optInt("weight");
            }
        }
        if (total == 0) {
            return null;
        }
        // r falls in [0, total). With alpha 60 and beta 40, r = 59 leaves -1 after alpha, so alpha
        // wins. r = 75 leaves 15 after alpha and -25 after beta, so beta wins. Alpha thus gets 60
        // of the 100 values.
        int r = random.nextInt(total);
        for (Map.Entry<String, Integer> e : weights.entrySet()) {
            r -= e.getValue();
            if (r < 0) {
                return e.getKey();
            }
        }
        return null;
    }
}
