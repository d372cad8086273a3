/*
 * Is the plug-in point that AdManager and BaseAd call: init once at setup, then loadAd and showAd
 * for each ad, whose adId and loc are already filled in.
 */
package com.valvivio.gsdk.ad;

import android.app.Activity;

/**
 * One ad network. AdManager creates it by its class name from AdInitParam, so it needs a
 * no-argument constructor. It reports load and show events through the ad's on* methods, on the
 * main looper.
 */
public interface AdBackend {
    void init(Activity activity);

    /** The ad types this network serves. */
    AdType[] getBackendAbility();

    void loadAd(BaseAd<?, ?> ad);

    void showAd(BaseAd<?, ?> ad);
}
