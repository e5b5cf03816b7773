/*
 * Exercises RuntimeAdCoordinator against a ChannelAdapter defined here. Its AdDelegate logs
 * interstitial shows and preloads into calls, and its init parks each callback in pendingInits, so
 * a test decides when and how the channel's init ends. The tests cover per-placement interstitial
 * rate limiting, the limiter window, one in-flight init shared by several callers, the consent
 * requirement and banner position parsing. Idling the main looper runs the work the coordinator
 * posts.
 */
package com.dradeto.adsdk.internal.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.dradeto.adsdk.Recorder;
import com.dradeto.adsdk.RewardCallback;
import com.dradeto.adsdk.channel.ad.AdDelegate;
import com.dradeto.adsdk.channel.ad.AdInitCallback;
import com.dradeto.adsdk.channel.ad.BannerPosition;
import com.dradeto.adsdk.channel.ad.SplashCallback;
import com.dradeto.adsdk.channel.api.ChannelAdapter;
import com.dradeto.adsdk.channel.api.ChannelConfig;
import com.dradeto.adsdk.channel.exit.ExitDelegate;
import com.dradeto.adsdk.channel.login.LoginDelegate;
import com.dradeto.adsdk.channel.runtime.ChannelContext;
import com.dradeto.adsdk.internal.privacy.PrivacyGate;
import com.dradeto.adsdk.internal.privacy.SharedPreferencesPrivacyStore;
import com.dradeto.adsdk.internal.runtime.MainThreadExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ad rules that sit between the game's calls and the channel, against a channel that records
 * what it is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimeAdCoordinatorTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Callbacks of channel inits not yet finished; a test completes one with remove(0) and then
     * onSuccess or onFailed.
     */
    private final List<AdInitCallback> pendingInits = new ArrayList<>();
    /**
     * The answer showInterstitial gives; false means the channel had no interstitial ready.
     */
    private boolean interstitialReady;

    private final AdDelegate ads = new AdDelegate() {
        @Override
        public void preloadInterstitial(Activity activity) {
            calls.add("preload interstitial");
        }

        @Override
        public void preloadReward(Activity activity) {
        }

        @Override
        public boolean showInterstitial(Activity activity, String placement) {
            calls.add("show interstitial " + placement);
            return interstitialReady;
        }

        @Override
        public boolean showReward(Activity activity, String placement, RewardCallback callback) {
            return false;
        }

        @Override
        public boolean showSplash(Activity activity, ViewGroup splashContainer, SplashCallback callback) {
            return false;
        }
    };

    private final ChannelAdapter adapter = new ChannelAdapter() {
        @Override
        public String channel() {
            return "test";
        }

        @Override
        public void init(ChannelContext channelContext, ChannelConfig channelConfig, AdInitCallback callback) {
            calls.add("init");
            pendingInits.add(callback);
        }

        @Override
        public LoginDelegate login() {
            return null;
        }

        @Override
        public ExitDelegate exit() {
            return null;
        }

        @Override
        public AdDelegate ads() {
            return ads;
        }
    };

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PrivacyGate privacyGate = new PrivacyGate(MainThreadExecutor.androidMainThread(), new SharedPreferencesPrivacyStore());
    private final RuntimeAdCoordinator coordinator = new RuntimeAdCoordinator(
            MainThreadExecutor.androidMainThread(), privacyGate, adapter, () -> "test", new AdRateLimiter(30_000L));
    private final Recorder recorder = new Recorder();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Brings the coordinator to ready: consent, init after login, the parked channel init
     * completed successfully, then prepareForHost. calls is cleared so a test sees only its own
     * channel calls.
     */
    private void initialise() {
        privacyGate.setAgreed(activity, true);
        coordinator.initAfterLogin(activity, null);
        idle();
        pendingInits.remove(0).onSuccess();
        coordinator.prepareForHost(activity, null);
        idle();
        calls.clear();
    }

    @Test
    public void interstitialShowsOncePerSceneIn30SecondsAndPreloadsWhenNotReady() {
        initialise();

        // The first level_end takes the limiter slot, the channel answers not ready, and a preload
        // follows. The second level_end is refused by the limiter even though an ad is now ready,
        // so the channel never sees it. shop has its own slot and is shown.
        coordinator.showInterstitial(activity, "level_end");
        interstitialReady = true;
        coordinator.showInterstitial(activity, "level_end");
        coordinator.showInterstitial(activity, "shop");
        idle();

        assertEquals(Arrays.asList(
                "show interstitial level_end",
                "preload interstitial",
                "show interstitial shop"), calls);
    }

    @Test
    public void rateLimitWindowCountsFromTheLastSuccess() {
        // Window of 30 000 ms. Acquiring at 1 000 succeeds. At 30 999 (29 999 later) it is
        // refused. A null placement succeeds at that time. At 31 000 (exactly 30 000 after the
        // last success) it succeeds again, so the refused try did not move the window.
        AdRateLimiter limiter = new AdRateLimiter(30_000L);

        assertTrue(limiter.tryAcquire("level_end", 1_000L));
        assertFalse(limiter.tryAcquire("level_end", 30_999L));
        assertTrue(limiter.tryAcquire(null, 30_999L));
        assertTrue(limiter.tryAcquire("level_end", 31_000L));
    }

    @Test
    public void initCallsWhileOneRunsShareItsOutcomeAndAFailureCanBeRetried() {
        privacyGate.setAgreed(activity, true);
        coordinator.initAfterLogin(activity, recorder.init());
        // This second call comes while the first init is pending, so one channel init serves both
        // callbacks and both get its failure. After the failure, a new call starts a second init.
        // Once that succeeds, a later call is answered without a third.
        coordinator.initAfterLogin(activity, recorder.init());
        idle();
        pendingInits.remove(0).onFailed("no network");
        idle();

        coordinator.initAfterLogin(activity, recorder.init());
        idle();
        pendingInits.remove(0).onSuccess();
        idle();
        coordinator.initAfterLogin(activity, recorder.init());
        idle();

        assertEquals(Arrays.asList("init", "init"), calls);
        assertEquals(Arrays.asList(
                "init failed: no network", "init failed: no network", "init ok", "init ok"), recorder.events);
        assertTrue(coordinator.isInitialized());
    }

    @Test
    public void adsNeedConsentBeforeInit() {
        coordinator.initAfterLogin(activity, recorder.init());
        idle();

        // Without consent the callback fails with the privacy message, and the channel is never
        // asked to init.
        assertEquals(Arrays.asList("init failed: privacy is not agreed"), recorder.events);
        assertEquals(0, calls.size());
    }

    @Test
    public void bannerPositionIsTopOnlyForOne() {
        // Only "1", after trimming, gives TOP; "0", "2" and null fall back to BOTTOM.
        assertEquals(BannerPosition.TOP, BannerPositionResolver.fromValue(" 1 "));
        assertEquals(BannerPosition.BOTTOM, BannerPositionResolver.fromValue("0"));
        assertEquals(BannerPosition.BOTTOM, BannerPositionResolver.fromValue("2"));
        assertEquals(BannerPosition.BOTTOM, BannerPositionResolver.fromValue(null));
    }
}
