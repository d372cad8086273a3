/*
 * Adds a sized load overload to BaseAd that ends in the same backend call as loadAd().
 */
package com.valvivio.gsdk.ad;

public class InteractionAd extends BaseAd<InteractionAd, IInteractionAdListener> {
    InteractionAd(AdBackend backend) {
        super(backend);
    }

    /** Loads an ad for a view of width x height; no backend here uses the size. */
    public void loadAd(int width, int height) {
        loadAd();
    }
}
