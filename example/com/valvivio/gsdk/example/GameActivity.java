/*
 * Plays the part of a game that uses the SDK: onCreate points the SDK at the server from the
 * intent, sets the ad config and calls init. A successful init leads to login, and a successful
 * login leads to a reward video at loc level_end. Each step starts only from the previous step's
 * onSuccess, so the callbacks keep the order init, login, ad. The verified reward lands in the
 * static rewarded, which the launcher polls.
 */
package com.valvivio.gsdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.valvivio.gsdk.AdInitParam;
import com.valvivio.gsdk.InitParam;
import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.ad.AdModule;
import com.valvivio.gsdk.ad.IRewardVideoAdListener;
import com.valvivio.gsdk.ad.RewardVideoAd;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.IAPICallListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game's main Activity: sets the SDK up, logs in, shows a reward video, and forwards its
 * lifecycle to LWSDK. The game server's port comes in the intent's "port" extra.
 */
public class GameActivity extends Activity {
    /**
     * Static so the launcher can read it without the activity instance; onAdVerify writes it, so a
     * later false verify sets it back.
     */
    static boolean rewarded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitParam param = new InitParam();
        // Without a port extra the host falls back to port 8080 on the loopback address.
        param.host = "http://127.0.0.1:" + getIntent().getIntExtra("port", 8080);
        param.chn = "official";
        LWSDK.setumengAppID("example-umeng-id");
        LWSDK.setumengChannel("official");
        try {
            // The ad config must be set before any ad is made, since ad ids and weights are read
            // from it. With weights 60 and 40, alpha is picked for about 60 of every 100 shows.
            // org.json's lenient parser accepts the single-quoted JSON.
            LWSDK.setConfigObj(new JSONObject("{'ad_config': {'level_end': {'ad_types': 'reward_video',"
                    + " 'alpha': {'ad_id': 'alpha-reward', 'weight': 60},"
                    + " 'beta': {'ad_id': 'beta-reward', 'weight': 40}}}}"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        LWSDK.init(param, this, new IAPICallListener() {
            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onSuccess(APIResponse d) {
                System.out.println("init: done, platform " + LWSDK.getPlatform() + ", network " + LWSDK.getNetwork());
                login();
            }
        });
    }

    private void login() {
        LWSDK.setUUid("example-device");
        LWSDK.login(new IAPICallListener() {
            @Override
            public void onFail(int code, String msg) {
                System.out.println("login: failed " + code + " " + msg);
            }

            @Override
            public void onSuccess(APIResponse d) {
                // optString gives an empty uid when the answer has none.
                LWSDK.setUid(d.data.optString("uid"));
                System.out.println("login: uid " + LWSDK.getUid() + ", skip_ad " + LWSDK.getSkipAd());
                showAd();
            }
        });
    }

    private void showAd() {
        AdInitParam adParam = new AdInitParam();
        // Both platform names map to the same stub backend class, so either result of the weighted
        // choice gives a working ad.
        adParam.platforms.put("alpha", "com.valvivio.gsdk.stub.StubAdBackend");
        adParam.platforms.put("beta", "com.valvivio.gsdk.stub.StubAdBackend");
        AdModule.init(adParam, this);
        AdModule.getInstance().showRewardVideo("level_end", new IRewardVideoAdListener() {
            @Override
            public void onAdLoaded(RewardVideoAd ad) {
            }

            @Override
            public void onAdShow(RewardVideoAd ad) {
                System.out.println("reward: onAdShow " + ad.adId);
            }

            @Override
            public void onError(RewardVideoAd ad, int errorCode, String errorMessage) {
                System.out.println("reward: onError " + errorCode + " " + errorMessage);
            }

            @Override
            public void onAdClick(RewardVideoAd ad) {
            }

            @Override
            public void onAdVerify(RewardVideoAd ad, boolean ret) {
                System.out.println("reward: onAdVerify " + ret);
                // The launcher's wait ends only when this sets it to true.
                rewarded = ret;
            }

            @Override
            public void onAdComplete(RewardVideoAd ad) {
                System.out.println("reward: onAdComplete");
            }

            @Override
            public void onAdClose(RewardVideoAd ad) {
                System.out.println("reward: onAdClose");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LWSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LWSDK.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LWSDK.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LWSDK.onDestroy();
    }
}
