/*
 * Adds completion forwarding to BaseAd, so the listener hears when a full-screen video ends.
 */
package com.valvivio.gsdk.ad;

public class FullScreenVideoAd extends BaseAd<FullScreenVideoAd, IFullScreenVideoAdListener> {
    FullScreenVideoAd(AdBackend backend) {
        super(backend);
    }

    @Override
    public void onAdComplete() {
        listener.onAdComplete(this);
    }
}
