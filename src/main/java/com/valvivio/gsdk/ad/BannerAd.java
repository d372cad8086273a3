/*
 * Adds nothing to BaseAd but its listener type; only AdManager's package can build it.
 */
package com.valvivio.gsdk.ad;

public class BannerAd extends BaseAd<BannerAd, IBannerAdListener> {
    BannerAd(AdBackend backend) {
        super(backend);
    }
}
