/*
 * Shared helpers that start a GameServer with fixed signature, version and redeem-code settings,
 * init LWSDK against it, and turn callback-style calls into blocking ones. Every wait goes through
 * waitFor, which polls a condition while idling the Robolectric main looper; without the idling,
 * posted listeners would never run. await and awaitFail share call, which captures whichever
 * callback fires into a two-slot array.
 */
package com.valvivio.gsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.IAPICallListener;
import com.valvivio.gsdk.stub.GameServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;

/**
 * Helpers shared by the tests: callbacks arrive on the main looper from other threads, so waiting
 * means running the main looper until the condition holds.
 */
public final class TestSupport {
    /** Hex of the signing certificate (for android.content.pm.Signature) that SIGN_SHA1 matches. */
    public static final String SIGN_CERT_HEX = "76616c766976696f2d746573742d6365727469666963617465";
    /** SHA-1 of SIGN_CERT_HEX's bytes, given to startServer's server. */
    public static final String SIGN_SHA1 = "f4139cdad15e04655cac571cc41714d63cac37e5";
    /**
     * Given to the server as the newest version; BasicAPITest sets the package versionCode one
     * below it to get need_update.
     */
    public static final int LATEST_VERSION_CODE = 20;
    /**
     * Codes the server accepts; BasicAPITest expects a code to fail when it is used a second time.
     */
    public static final List<String> REDEEM_CODES = List.of("REDEEM-1", "REDEEM-2");

    private TestSupport() {
    }

    public static void waitFor(BooleanSupplier condition) {
        // Ten-second limit; the condition is checked before any idling, so a condition that is
        // already true returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Runs the main-looper tasks that deliver listeners, then sleeps 5 ms so worker
            // threads can make progress before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts a stand-in game server on a free port with the constants above; stop it after the test. */
    public static GameServer startServer(int skipAd) {
        // start's IOException is wrapped in UncheckedIOException so callers need no throws clause.
        GameServer server = new GameServer(0, skipAd, SIGN_SHA1, LATEST_VERSION_CODE, REDEEM_CODES);
        try {
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return server;
    }

    /** Builds an Activity and runs LWSDK.init with host and debugHost pointing at the server. */
    public static Activity initSdk(GameServer server) {
        InitParam param = new InitParam();
        param.host = "http://127.0.0.1:" + server.getPort();
        // debugHost equals host, so the debug flag cannot change where calls go.
        param.debugHost = param.host;
        return initSdk(param);
    }

    /** Builds an Activity and runs LWSDK.init with param, waiting for its listener. */
    public static Activity initSdk(InitParam param) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] done = {false};
        LWSDK.init(param, activity, new IAPICallListener() {
            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onSuccess(APIResponse d) {
                done[0] = true;
            }
        });
        // Blocks until onSuccess; onFail is ignored, so a failed init ends only by waitFor's
        // timeout.
        waitFor(() -> done[0]);
        return activity;
    }

    /** Makes the call and returns its response; fails the test on onFail. */
    public static APIResponse await(Consumer<IAPICallListener> call) {
        // A non-null code in slot 0 means onFail ran, and its message is in slot 1.
        Object[] result = call(call);
        if (result[0] != null) {
            fail("onFail " + result[0] + ": " + result[1]);
        }
        return (APIResponse) result[1];
    }

    /** Makes a call expected to fail and returns its code; fails the test on onSuccess. */
    public static int awaitFail(Consumer<IAPICallListener> call) {
        Object[] result = call(call);
        if (result[0] == null) {
            fail("expected onFail, got onSuccess");
        }
        // Unboxes the int code that onFail stored.
        return (Integer) result[0];
    }

    /** {code, msg} after onFail, or {null, response} after onSuccess. */
    private static Object[] call(Consumer<IAPICallListener> call) {
        boolean[] done = {false};
        // Slot 0 stays null on success, which is how await and awaitFail tell the outcomes apart;
        // an onFail code is an autoboxed int and so is never null.
        Object[] result = new Object[2];
        call.accept(new IAPICallListener() {
            @Override
            public void onFail(int code, String msg) {
                result[0] = code;
                result[1] = msg;
                done[0] = true;
            }

            @Override
            public void onSuccess(APIResponse d) {
                result[1] = d;
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return result;
    }
}
