// Stands in for the ad networks' SDKs: one ad backend that AdInitParam registers under several
// platform names. It fills every placement at once, except an empty ad_id (no placement, no fill).
package com.valvivio.gsdk.stub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.foundation.controller.LooperWorker;
import com.valvivio.gsdk.ad.AdBackend;
import com.valvivio.gsdk.ad.AdType;
import com.valvivio.gsdk.ad.BaseAd;

public class StubAdBackend implements AdBackend {
    /** The error code for an ad request that gets no ad. */
    private static final int NO_FILL = 20001;

    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Empty, whereas ad networks' SDKs need initialising before they load ads.
     */
    @Override
    public void init(Activity activity) {
    }

    @Override
    public AdType[] getBackendAbility() {
        return AdType.values();
    }

    /** Requests the ad on a LooperWorker thread and reports the result on the main looper. */
    @Override
    public void loadAd(BaseAd<?, ?> ad) {
        new LooperWorker(() -> {
            boolean fill = !ad.adId.isEmpty();
            main.post(() -> {
                if (fill) {
                    ad.onAdLoaded();
                } else {
                    ad.onError(NO_FILL, "no fill: empty ad_id");
                }
            });
            Looper.myLooper().quit();
        }).start();
    }

    /** Plays the ad through at once: shown, rewarded (reward ads), completed (videos), closed. */
    @Override
    public void showAd(BaseAd<?, ?> ad) {
        // Nothing is displayed and the reward always verifies, unlike a network's SDK.
        ad.onAdShow();
        ad.onAdVerify(true);
        ad.onAdComplete();
        ad.onAdClose();
    }
}
