/*
 * Adds reward verification and completion; RewardVideoAd forwards both.
 */
package com.valvivio.gsdk.ad;

public interface IRewardVideoAdListener extends IAdListener<RewardVideoAd> {
    void onAdVerify(RewardVideoAd ad, boolean ret);

    void onAdComplete(RewardVideoAd ad);
}
