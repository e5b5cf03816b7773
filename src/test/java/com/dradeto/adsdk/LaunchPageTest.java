/*
 * Runs ADSDKLaunchActivity under Robolectric with the example manifest and assets, and checks the
 * branches of the launch flow. These are the compliance texts, agree leading into
 * UnityPlayerActivity, disagree closing the page, login cancel and login failure showing retry, a
 * missing game activity, a splash load error, the privacy and age dialogs, stored consent, and
 * relaunch into an existing task. Tests steer the channel through static fields set before the
 * tap, and idling the main looper completes the asynchronous steps before the asserts.
 */
package com.dradeto.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dradeto.adsdk.aggregate.R;
import com.dradeto.adsdk.example.UnityPlayerActivity;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The launch page as a game runs it: example/AndroidManifest.xml and example/assets/zy_config.json.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchPageTest {

    private static ADSDKLaunchActivity launch() {
        return Robolectric.buildActivity(ADSDKLaunchActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Entering the game means the next started Intent targets UnityPlayerActivity and the launch
     * page is finishing. Reading the next started activity takes it off Robolectric's queue.
     */
    private static void assertEnteredGame(ADSDKLaunchActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the game was not started", started);
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsCompliancePage() {
        ADSDKLaunchActivity activity = launch();

        assertEquals("星海远征", text(activity, R.id.dradeto_adsdk_launch_app_name));
        Spanned message = (Spanned) ((TextView) activity.findViewById(R.id.dradeto_adsdk_launch_privacy_message)).getText();
        // The privacy message must carry exactly two ClickableSpans across its full length;
        // privacyLinkOpensTheWebViewDialog clicks the one on the agreement title.
        assertEquals(2, message.getSpans(0, message.length(), ClickableSpan.class).length);
        assertEquals("软件名称：《星海远征》\n著作权人：星海互娱（上海）有限公司", text(activity, R.id.dradeto_adsdk_launch_software_info));
        assertEquals("著作权登记号：2024SR0123456", text(activity, R.id.dradeto_adsdk_launch_copyright_info));
        assertEquals(View.VISIBLE, visibility(activity, R.id.dradeto_adsdk_launch_age_icon));
        assertEquals(View.VISIBLE, visibility(activity, R.id.dradeto_adsdk_launch_privacy_panel));
        assertEquals(View.GONE, visibility(activity, R.id.dradeto_adsdk_launch_retry));
    }

    @Test
    public void agreeStoresConsentAndRunsLoginAdsSplashIntoTheGame() {
        ADSDKLaunchActivity activity = launch();

        activity.findViewById(R.id.dradeto_adsdk_launch_agree).performClick();
        // Consent is stored and the panel hidden right in the click, before idle(). The rest of
        // the flow waits for the looper.
        assertTrue(ChannelSdkBridge.isPrivacyAgreed(activity));
        assertEquals(View.GONE, visibility(activity, R.id.dradeto_adsdk_launch_privacy_panel));
        idle();

        assertEnteredGame(activity);
    }

    @Test
    public void disagreeClosesTheApp() {
        ADSDKLaunchActivity activity = launch();

        activity.findViewById(R.id.dradeto_adsdk_launch_disagree).performClick();

        assertTrue(activity.isFinishing());
        // With consent false and nothing started, disagree only finishes the page.
        assertFalse(ChannelSdkBridge.isPrivacyAgreed(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginCancelShowsRetryAndRetryRunsTheFlowAgain() {
        ADSDKLaunchActivity activity = launch();
        // The code is set before the tap, so the login that agree starts ends with it. With -12
        // the page shows the cancel status and retry. The retry below then enters the game, so the
        // code affects that one login only.
        MiCommplatform.nextLoginCode = -12;

        activity.findViewById(R.id.dradeto_adsdk_launch_agree).performClick();
        idle();

        assertEquals("登录已取消，请重新登录", text(activity, R.id.dradeto_adsdk_launch_status));
        assertEquals(View.VISIBLE, visibility(activity, R.id.dradeto_adsdk_launch_retry));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.dradeto_adsdk_launch_retry).performClick();
        // Retry hides itself at once on click, before the looper runs the new attempt.
        assertEquals(View.GONE, visibility(activity, R.id.dradeto_adsdk_launch_retry));
        idle();
        assertEnteredGame(activity);
    }

    @Test
    public void loginFailureShowsTheChannelMessage() {
        ADSDKLaunchActivity activity = launch();
        // With -102 the status shows the channel's own failure text, code included, rather than a
        // fixed page message.
        MiCommplatform.nextLoginCode = -102;

        activity.findViewById(R.id.dradeto_adsdk_launch_agree).performClick();
        idle();

        assertEquals("Xiaomi login failed code=-102", text(activity, R.id.dradeto_adsdk_launch_status));
        assertEquals(View.VISIBLE, visibility(activity, R.id.dradeto_adsdk_launch_retry));
    }

    @Test
    public void unknownUnityActivityShowsRetry() {
        // checkActivities(true) makes starting an activity the package manager cannot resolve
        // fail. removeActivity drops UnityPlayerActivity before setup, so the flow's start of the
        // game fails.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .checkActivities(true);
        ActivityController<ADSDKLaunchActivity> controller = Robolectric.buildActivity(ADSDKLaunchActivity.class);
        shadowOf(controller.get().getPackageManager()).removeActivity(
                new android.content.ComponentName(controller.get().getPackageName(), UnityPlayerActivity.class.getName()));
        ADSDKLaunchActivity activity = controller.setup().get();

        activity.findViewById(R.id.dradeto_adsdk_launch_agree).performClick();
        idle();

        assertEquals("未找到游戏页面，请检查 Unity Activity 配置", text(activity, R.id.dradeto_adsdk_launch_status));
        assertEquals(View.VISIBLE, visibility(activity, R.id.dradeto_adsdk_launch_retry));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.dradeto_adsdk_launch_retry).performClick();
        // Retry resets the status to the login message synchronously. After idle the same failure
        // returns and the page stays open, so retry cannot get past a missing activity.
        assertEquals("正在登录...", text(activity, R.id.dradeto_adsdk_launch_status));
        idle();

        assertEquals("未找到游戏页面，请检查 Unity Activity 配置", text(activity, R.id.dradeto_adsdk_launch_status));
        assertEquals(View.VISIBLE, visibility(activity, R.id.dradeto_adsdk_launch_retry));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void splashLoadErrorStillEntersTheGame() {
        ADSDKLaunchActivity activity = launch();
        // A splash load error set before the tap must not block the way into the game.
        MMAdSplash.nextLoadError = new MMAdError(-300, "no ad");

        activity.findViewById(R.id.dradeto_adsdk_launch_agree).performClick();
        idle();

        assertEnteredGame(activity);
    }

    @Test
    public void privacyLinkOpensTheWebViewDialog() {
        ADSDKLaunchActivity activity = launch();
        Spanned message = (Spanned) ((TextView) activity.findViewById(R.id.dradeto_adsdk_launch_privacy_message)).getText();
        // The span is found by the agreement title's position in the text. Clicking it with a null
        // view must still open the dialog tagged ADSDKPrivacyWebView, whose WebView loads the
        // configured page.
        int start = message.toString().indexOf("《用户协议》");

        message.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(null);
        idle();

        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ADSDKPrivacyWebView");
        assertNotNull(dialog);
        WebView webView = dialog.getView().findViewById(R.id.dradeto_adsdk_privacy_webview);
        assertEquals("https://privacy.example/user-agreement.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void ageIconOpensTheAgeInfoDialog() {
        ADSDKLaunchActivity activity = launch();

        activity.findViewById(R.id.dradeto_adsdk_launch_age_icon).performClick();
        idle();

        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ADSDKAgeInfo");
        assertNotNull(dialog);
        String content = ((TextView) dialog.getView().findViewById(R.id.dradeto_adsdk_age_info_content)).getText().toString();
        // Checking the first item and the start of "2." shows the content is a numbered list with
        // at least two items.
        assertTrue(content.startsWith("1. 本游戏是一款角色扮演游戏，适用于年满12周岁及以上的用户。\n2."));
    }

    @Test
    public void storedConsentStartsTheFlowWithoutThePanel() {
        // Consent stored on the application before the page is built makes the page skip the panel
        // and start the flow with no tap.
        ChannelSdkBridge.setPrivacyAgreed(org.robolectric.RuntimeEnvironment.getApplication(), true);
        ADSDKLaunchActivity activity = launch();

        assertEquals(View.GONE, visibility(activity, R.id.dradeto_adsdk_launch_privacy_panel));
        idle();

        assertEnteredGame(activity);
    }

    @Test
    public void relaunchIntoTheGameTaskFinishesAtOnce() {
        ADSDKLaunchActivity first = launch();
        first.findViewById(R.id.dradeto_adsdk_launch_agree).performClick();
        idle();
        assertEnteredGame(first);

        ActivityController<ADSDKLaunchActivity> controller = Robolectric.buildActivity(ADSDKLaunchActivity.class);
        // setIsTaskRoot(false) makes this launch look opened on top of the game's task. Only
        // create() runs, and the page must finish there without setting its layout, so the root
        // view is absent.
        shadowOf(controller.get()).setIsTaskRoot(false);
        ADSDKLaunchActivity again = controller.create().get();

        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.dradeto_adsdk_launch_root));
    }
}
