/*
 * Overrides the two hooks that BaseAd drops, so a reward video's listener hears both verification,
 * with its result, and completion.
 */
package com.valvivio.gsdk.ad;

public class RewardVideoAd extends BaseAd<RewardVideoAd, IRewardVideoAdListener> {
    RewardVideoAd(AdBackend backend) {
        super(backend);
    }

    @Override
    public void onAdVerify(boolean ret) {
        listener.onAdVerify(this, ret);
    }

    @Override
    public void onAdComplete() {
        listener.onAdComplete(this);
    }
}
