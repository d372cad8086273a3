/*
 * Checks that after a login whose server sets skip_ad, a reward request grants the reward without
 * showing an ad. login starts its own server with the given flag, waits for init and login, and
 * always stops the server. The @After logs in again with 0, so the skip flag kept in SDK state
 * does not carry into other tests.
 */
package com.valvivio.gsdk.ad;

import static com.valvivio.gsdk.TestSupport.await;
import static com.valvivio.gsdk.TestSupport.initSdk;
import static com.valvivio.gsdk.TestSupport.startServer;
import static org.junit.Assert.assertEquals;

import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.stub.GameServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSkipTest {
    static void login(int skipAd) {
        GameServer server = startServer(skipAd);
        try {
            initSdk(server);
            await(LWSDK::login);
        } finally {
            server.stop();
        }
    }

    @After
    public void loginWithoutSkip() {
        login(0);
    }

    /** With skip_ad 1 from login, a reward request grants the reward at once and shows nothing. */
    @Test
    public void skipAdGrantsRewardWithoutShow() throws Exception {
        login(1);
        AdModuleTest.initAds();
        List<String> log = new ArrayList<>();
        AdModule.getInstance().showRewardVideo("hall", AdModuleTest.recorder(IRewardVideoAdListener.class, log));
        // Only onAdVerify is logged, synchronously, for h1, the ad that the hall loc's weights
        // pick.
        assertEquals(List.of("onAdVerify h1 true"), log);
    }
}
