/*
 * Exercises the runtime's public calls on a fresh runtime built as the bridge builds it, against a
 * plain Robolectric activity and the mediation SDK classes on the test classpath. A Recorder turns
 * each callback into an event string, and the tests compare the whole list, so both outcomes and
 * their order count. Helpers encode the order the runtime expects: consent, then login, then ad
 * init. Most answers are posted to the main looper, so every step is followed by idling it.
 */
package com.dradeto.adsdk.internal.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dradeto.adsdk.BuildConfig;
import com.dradeto.adsdk.GameRoleInfo;
import com.dradeto.adsdk.Recorder;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The game's calls, each on a runtime of its own built as ChannelSdkBridge builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRuntimeTest {
    /**
     * JUnit builds a new test object for each method, so each test starts with its own runtime,
     * activity and recorder, and no consent or login carries over.
     */
    private final SdkRuntime runtime = SdkRuntime.createDefault(BuildConfig.ADSDK_CHANNEL);
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Recorder recorder = new Recorder();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Consent comes before login; without it, login fails with privacy not agreed.
     */
    private void agreeAndLogin() {
        runtime.prepareBeforePrivacy(activity);
        runtime.setPrivacyAgreed(activity, true);
        runtime.login(activity, null);
        idle();
    }

    /**
     * Ad init runs after a completed login; before login it fails with login not completed.
     */
    private void loginAndInitAds() {
        agreeAndLogin();
        runtime.initAdsAfterPrivacy(activity, null);
        idle();
    }

    /**
     * The key pair goes through the window callback, which is where the exit gesture is installed.
     */
    private void pressBack() {
        activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void loginAndAdInitWaitForConsent() {
        // Before consent both calls fail; after consent the same calls succeed, in order.
        runtime.prepareBeforePrivacy(activity);
        assertFalse(runtime.isPrivacyAgreed(activity));
        runtime.login(activity, recorder.login());
        runtime.initAdsAfterPrivacy(activity, recorder.init());
        idle();

        runtime.setPrivacyAgreed(activity, true);
        assertTrue(runtime.isPrivacyAgreed(activity));
        runtime.login(activity, recorder.login());
        idle();
        runtime.initAdsAfterPrivacy(activity, recorder.init());
        idle();

        assertEquals(Arrays.asList(
                "login failed: privacy is not agreed",
                "init failed: login is not completed",
                "login ok",
                "init ok"), recorder.events);
    }

    @Test
    public void initAfterPrivacyInitialisesAdsForTheGame() {
        runtime.setPrivacyAgreed(activity, true);
        // This call alone, with no login, leaves ads ready enough for the splash to run to
        // dismissal.
        runtime.initAfterPrivacy(activity);
        idle();

        runtime.showSplash(activity, new FrameLayout(activity), recorder.splash());
        idle();

        assertEquals(Collections.singletonList("splash: Xiaomi splash dismissed"), recorder.events);
    }

    @Test
    public void rewardFailsUntilInitialisedAndReady() {
        // Before init the show fails at once; right after init the first show finds the reward not
        // ready, and the next one plays.
        runtime.showReward(activity, "revive", recorder.reward());
        idle();
        loginAndInitAds();

        runtime.showReward(activity, "revive", recorder.reward());
        idle();
        runtime.showReward(activity, "revive", recorder.reward());
        idle();

        assertEquals(Arrays.asList(
                "reward failed: revive: ad sdk is not initialized",
                "reward failed: revive: Xiaomi reward is not ready",
                "reward: revive"), recorder.events);
    }

    @Test
    public void hostCreateInstallsTheExitGestureAndKeepsAdsPreloaded() {
        loginAndInitAds();

        // Host creation swaps the window callback for the exit gesture and keeps rewards
        // preloaded: unlike the test above, the first show after init plays, and another plays
        // after 20 seconds of looper time.
        runtime.onActivityCreate(activity);
        idle();
        assertNotSame(activity, activity.getWindow().getCallback());
        runtime.showReward(activity, "revive", recorder.reward());
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        runtime.showReward(activity, "double", recorder.reward());
        idle();

        assertEquals(Arrays.asList("reward: revive", "reward: double"), recorder.events);
    }

    @Test
    public void splashEndsWhenDismissedOrWhenAdsAreNotReady() {
        // Before init the splash ends at once with an error; after init it runs to dismissal, and
        // both times the container ends up empty.
        FrameLayout container = new FrameLayout(activity);
        runtime.showSplash(activity, container, recorder.splash());
        idle();
        loginAndInitAds();

        runtime.showSplash(activity, container, recorder.splash());
        idle();

        assertEquals(Arrays.asList(
                "splash: ad sdk is not initialized",
                "splash: Xiaomi splash dismissed"), recorder.events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void bannerShowsAtTheBottomOfTheContentUntilHidden() {
        loginAndInitAds();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is added as the next child of the content view, so the count taken here both
        // locates it and shows that hide removes it.
        int before = content.getChildCount();

        runtime.showBanner(activity, recorder.banner());
        idle();

        assertEquals(Arrays.asList("banner loaded", "banner shown"), recorder.events);
        ViewGroup overlay = (ViewGroup) content.getChildAt(before);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getChildAt(0).getLayoutParams();
        // The ad sits at the bottom, centred across, and its frame holds exactly one ad view.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(1, ((ViewGroup) overlay.getChildAt(0)).getChildCount());

        runtime.hideBanner();
        idle();
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void bannerHiddenBeforeItsLoadEndsIsLoadedAfreshForTheNextShow() {
        loginAndInitAds();
        FrameLayout container = new FrameLayout(activity);

        runtime.showBanner(activity, container, recorder.banner());
        // Hiding before the posted load finishes leaves no stray ad: the next show records a
        // single loaded-and-shown pair, and its frame holds one view.
        runtime.hideBanner();
        idle();
        runtime.showBanner(activity, container, recorder.banner());
        idle();

        assertEquals(Arrays.asList("banner loaded", "banner shown"), recorder.events);
        ViewGroup overlay = (ViewGroup) container.getChildAt(0);
        assertEquals(1, ((ViewGroup) overlay.getChildAt(0)).getChildCount());
    }

    @Test
    public void shownBannerStaysInItsContainerThroughThePreloadLoopAndIsDestroyedOnHide() {
        loginAndInitAds();
        runtime.onActivityCreate(activity);
        idle();
        FrameLayout container = new FrameLayout(activity);
        // live counts shown ads not yet destroyed; returning to this count after hide shows that
        // the shown ad was destroyed.
        int live = MMBannerAd.live;

        runtime.showBanner(activity, container, recorder.banner());
        idle();
        // Twenty seconds of the preload loop must neither reload nor move the shown banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        assertEquals(Arrays.asList("banner loaded", "banner shown"), recorder.events);
        assertEquals(1, container.getChildCount());
        runtime.hideBanner();
        idle();
        assertEquals(live, MMBannerAd.live);
    }

    @Test
    public void bannerLoadErrorReachesTheCallback() {
        loginAndInitAds();
        FrameLayout container = new FrameLayout(activity);
        // The next load fails with code 204, which the callback receives in its formatted message;
        // nothing is added to the container.
        MMAdBanner.nextLoadError = new MMAdError(204, "no fill");

        runtime.showBanner(activity, container, recorder.banner());
        idle();

        assertEquals(Collections.singletonList("banner failed: Xiaomi banner load failed: code=204 message=no fill"),
                recorder.events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void exitAsksTheChannelOnlyAfterLoginAndConsent() {
        runtime.installExitGesture(activity);
        // Before consent and login, exit refuses and the back key leaves the activity running;
        // after both, the back key finishes it.
        assertFalse(runtime.exit(activity, activity::finish));
        pressBack();
        assertFalse(activity.isFinishing());

        agreeAndLogin();
        pressBack();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitCallFinishesAfterTheChannelConfirms() {
        agreeAndLogin();

        assertTrue(runtime.exit(activity, activity::finish));
        // Exit returns true at once, but finishing waits for the channel's answer posted to the
        // looper.
        assertFalse(activity.isFinishing());
        idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumePutsTheExitGestureBackInFrontOfTheEngine() {
        runtime.onActivityCreate(activity);
        idle();
        assertNotSame(activity, activity.getWindow().getCallback());
        // Putting the activity back as the callback mimics the engine taking over; on resume, the
        // runtime restores its wrapper within 500 ms of looper time.
        activity.getWindow().setCallback(activity);

        runtime.onActivityResume(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertNotSame(activity, activity.getWindow().getCallback());
    }

    @Test
    public void gameRoleReportNeedsLoginThenGetsTheChannelAnswer() {
        GameRoleInfo role = new GameRoleInfo("1001", "星海旅人", 12, "s1", "一区", "第三章", null);
        // Role reporting fails before login; after login the channel itself declines it as
        // unsupported.
        runtime.reportGameRole(role, recorder.role());
        idle();
        agreeAndLogin();

        runtime.reportGameRole(role, recorder.role());
        idle();

        assertEquals(Arrays.asList(
                "role failed: login is not completed",
                "role failed: game role reporting is unsupported by this channel"), recorder.events);
    }
}
