/*
 * A splash ad with only the shared callbacks; AdManager creates it for SPLASH.
 */
package com.valvivio.gsdk.ad;

public class SplashAd extends BaseAd<SplashAd, ISplashAdListener> {
    SplashAd(AdBackend backend) {
        super(backend);
    }
}
