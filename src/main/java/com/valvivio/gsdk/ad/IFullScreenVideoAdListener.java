/*
 * Adds skip and completion to the shared callbacks for full-screen video.
 */
package com.valvivio.gsdk.ad;

public interface IFullScreenVideoAdListener extends IAdListener<FullScreenVideoAd> {
    void onAdSkip(FullScreenVideoAd ad);

    void onAdComplete(FullScreenVideoAd ad);
}
