/*
 * Drives, as a player would, the consent dialog that LWSDK.init shows when privacy URLs are set,
 * the policy pages its links open, and the real-name verification dialog. The tests check toasts,
 * the shown-dialog list, the stored consent flag and process kills. The URLs and uuid are static
 * SDK state, so tearDown resets them to empty for later tests. Only the real-name tests start a
 * server. A server's answer is awaited by polling until a new dialog appears.
 */
package com.valvivio.gsdk;

import static com.valvivio.gsdk.TestSupport.initSdk;
import static com.valvivio.gsdk.TestSupport.startServer;
import static com.valvivio.gsdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvivio.gsdk.Privacy.PrivacyDialog;
import com.valvivio.gsdk.Privacy.PrivacyPolicyDialog;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.IAPICallListener;
import com.valvivio.gsdk.stub.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The privacy consent, policy and real-name dialogs, used as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogsTest {
    static final String PRIVACY_URL = "https://game.test/privacy";
    static final String AGREEMENT_URL = "https://game.test/agreement";

    /**
     * Built when the test object is created, so each test gets its own started Activity; init
     * receives it, and the consent flag is read from its SharedPreferences.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * An array so that the anonymous listener can set it; it becomes true once init's onSuccess
     * has run.
     */
    private final boolean[] initDone = {false};
    private GameServer server;

    @After
    public void tearDown() {
        LWSDK.setPrivacyUrl("");
        LWSDK.setUserAgreementUrl("");
        LWSDK.setUUid("");
        if (server != null) {
            server.stop();
        }
    }

    /** Calls LWSDK.init with both privacy URLs set and returns the dialog it shows. */
    private Dialog initWithPrivacy() {
        LWSDK.setPrivacyUrl(PRIVACY_URL);
        LWSDK.setUserAgreementUrl(AGREEMENT_URL);
        LWSDK.init(new InitParam(), activity, new IAPICallListener() {
            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onSuccess(APIResponse d) {
                initDone[0] = true;
            }
        });
        // Returns whichever dialog was shown last; callers check that it is a PrivacyDialog, or,
        // once consent is stored, that no dialog was added.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void initWaitsForTickedConsentAndStoresIt() {
        Dialog privacy = initWithPrivacy();
        assertTrue(privacy instanceof PrivacyDialog && privacy.isShowing());

        // Pressing enter without ticking the checkbox only shows a toast: the dialog stays up and
        // init's listener is not called.
        privacy.findViewById(R.id.btn_enter).performClick();
        assertEquals("请查看并同意隐私政策才能进入游戏哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(privacy.isShowing());
        assertFalse(initDone[0]);

        privacy.findViewById(R.id.agree_checkbox).performClick();
        privacy.findViewById(R.id.btn_enter).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(initDone[0]);
        assertEquals("android", LWSDK.getPlatform());
        // Consent is stored as isShowPrivacy in the data_cache preferences, which is what lets the
        // second init below skip the dialog.
        assertTrue(activity.getSharedPreferences("data_cache", Context.MODE_PRIVATE).getBoolean("isShowPrivacy", false));

        // A second init with the same URLs must call onSuccess again without adding to the count
        // of shown dialogs.
        initDone[0] = false;
        int shown = ShadowDialog.getShownDialogs().size();
        initWithPrivacy();
        assertTrue(initDone[0]);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void privacyLinksOpenTheirPagesAndExitEndsTheGame() {
        Dialog privacy = initWithPrivacy();
        TextView text = privacy.findViewById(R.id.tv_privacy_btn);
        Spanned spanned = (Spanned) text.getText();
        // The tips text holds exactly two clickable spans; each span's text tells which page it
        // should open, since the one matching sdk_privacy_tips_key is the privacy page and the
        // other is the agreement.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String privacyKey = activity.getString(R.string.sdk_privacy_tips_key);
        for (ClickableSpan link : links) {
            String key = spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString();
            link.onClick(text);
            Dialog page = ShadowDialog.getLatestDialog();
            assertTrue(page instanceof PrivacyPolicyDialog && page.isShowing());
            FrameLayout container = page.findViewById(R.id.web_view_container);
            // The policy dialog puts its WebView as the first child of web_view_container, and the
            // shadow records the URL it loaded.
            WebView webView = (WebView) container.getChildAt(0);
            assertEquals(key.equals(privacyKey) ? PRIVACY_URL : AGREEMENT_URL, shadowOf(webView).getLastLoadedUrl());
            page.findViewById(R.id.btn_close).performClick();
            assertFalse(page.isShowing());
        }
        // Closing each policy page leaves the consent dialog showing underneath it.
        assertTrue(privacy.isShowing());

        privacy.findViewById(R.id.btn_exit).performClick();
        // Exit kills the app's own process, which ShadowProcess records instead of ending the test
        // JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static void fillIn(Dialog verify, String name, String id) {
        ((EditText) verify.findViewById(R.id.name)).setText(name);
        ((EditText) verify.findViewById(R.id.personId)).setText(id);
        verify.findViewById(R.id.agree_submit).performClick();
    }

    /** Fills in the real-name dialog, submits it and waits for the dialog that answers. */
    private AlertDialog submit(Dialog verify, String name, String id) {
        // The count is taken before submitting, so the wait ends on the first dialog shown after
        // this submit, which is its answer.
        int shown = ShadowDialog.getShownDialogs().size();
        fillIn(verify, name, id);
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
        // The answer is expected to be an AlertDialog; any other dialog type fails the cast.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void realNameErrorsShowTheirDialogs() {
        server = startServer(0);
        initSdk(server);
        // setUUid selects the user the verification is recorded for; the adult and minor test uses
        // a different uuid for each.
        LWSDK.setUUid("uuid-errors");
        LWSDK.showPrivacyBeginNameVerify();
        Dialog verify = ShadowDialog.getLatestDialog();

        // A 31-character id and an 18-character id that the server refuses each draw their own
        // message, and the verify dialog is reused for every submit.
        assertEquals("身份证输入长度过长!", message(submit(verify, "张三", "1101011990010100231101011990010")));
        assertEquals("姓名未输入，身份证输入不符合规范或名字与身份证不符!",
                message(submit(verify, "张三", "110101199001010024")));
        // With the server stopped, the third submit fails on the network and shows the
        // network-error message, and the verify dialog stays open for another try.
        server.stop();
        server = null;
        assertEquals("网络错误，请重新提交!", message(submit(verify, "张三", "110101199001010023")));
        assertTrue(verify.isShowing());
    }

    @Test
    public void verifiedAdultPlaysOnAndVerifiedMinorIsStopped() {
        server = startServer(0);
        initSdk(server);
        LWSDK.setUUid("uuid-adult");
        LWSDK.showPrivacyBeginNameVerify();
        Dialog adult = ShadowDialog.getLatestDialog();
        fillIn(adult, "张三", "110101199001010023");
        // An accepted adult id closes the verify dialog with no further dialog.
        waitFor(() -> !adult.isShowing());

        LWSDK.setUUid("uuid-minor");
        LWSDK.showPrivacyBeginNameVerify();
        Dialog minor = ShadowDialog.getLatestDialog();
        // The minor's id gets the anti-addiction alert while the verify dialog stays up; the
        // alert's positive button ends the process asynchronously, hence the waitFor on the kill.
        AlertDialog stop = submit(minor, "李四", "110101201501010011");
        assertEquals("防沉迷提醒", shadowOf(stop).getTitle().toString());
        assertTrue(minor.isShowing());
        stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
    }
}
