/*
 * Entry point for host-facing ad calls: initialization behind the privacy gate, showing reward,
 * interstitial, splash and banner ads, and background preloading. Each public call runs its work
 * through mainThreadExecutor. Show calls then check canUseAds, which needs a usable activity, an
 * agreed privacy gate and a finished init, before calling adapter.ads(). AdInitCoordinator owns
 * init state and UnifiedAdPreloadController keeps ads loaded; prepareForHost links them by
 * starting preloads once init succeeds. Show calls wrap host callbacks so each gets one outcome,
 * and a false return from the channel is turned into a failure through that same wrapper.
 */
package com.dradeto.adsdk.internal.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dradeto.adsdk.BannerCallback;
import com.dradeto.adsdk.RewardCallback;
import com.dradeto.adsdk.channel.ad.AdInitCallback;
import com.dradeto.adsdk.channel.ad.BannerPosition;
import com.dradeto.adsdk.channel.ad.SplashCallback;
import com.dradeto.adsdk.channel.api.ChannelAdapter;
import com.dradeto.adsdk.channel.api.ChannelConfig;
import com.dradeto.adsdk.internal.privacy.PrivacyGate;
import com.dradeto.adsdk.internal.runtime.MainThreadExecutor;
import com.dradeto.adsdk.internal.util.ActivityChecks;
import com.dradeto.adsdk.internal.util.AdLog;
import com.dradeto.adsdk.internal.util.CallbackUtils;
import com.dradeto.adsdk.internal.util.ValueUtils;

public final class RuntimeAdCoordinator {
    private static final String NOT_INITIALIZED = "ad sdk is not initialized";

    private final ChannelAdapter adapter;
    private final MainThreadExecutor mainThreadExecutor;
    private final PrivacyGate privacyGate;
    /**
     * Per-scene limiter consulted only by showInterstitial.
     */
    private final AdRateLimiter interstitialLimiter;
    private final AdInitCoordinator initCoordinator;
    private final UnifiedAdPreloadController preloadController;

    public RuntimeAdCoordinator(
            MainThreadExecutor mainThreadExecutor,
            PrivacyGate privacyGate,
            ChannelAdapter adapter,
            ChannelConfig channelConfig,
            AdRateLimiter interstitialLimiter
    ) {
        this.mainThreadExecutor = mainThreadExecutor == null ? MainThreadExecutor.direct() : mainThreadExecutor;
        this.privacyGate = privacyGate;
        this.adapter = adapter;
        this.interstitialLimiter = interstitialLimiter;
        // Both helpers get this coordinator's executor after the null fallback, so init results
        // and preload retries run on the same executor as the public calls.
        this.initCoordinator = new AdInitCoordinator(adapter, channelConfig, this.mainThreadExecutor);
        this.preloadController = new UnifiedAdPreloadController(this.mainThreadExecutor);
    }

    public void initLegacy(Context context, AdInitCallback callback) {
        mainThreadExecutor.execute(() -> {
            // A null context, a missing gate or unagreed privacy all fail the caller without
            // touching init state.
            if (context == null || privacyGate == null || !privacyGate.isAgreed(context)) {
                notifyInitFailure(callback, "privacy is not agreed");
                return;
            }
            initCoordinator.init(applicationContext(context), callback);
        });
    }

    public void initAfterLogin(Activity activity, AdInitCallback callback) {
        mainThreadExecutor.execute(() -> {
            if (privacyGate == null) {
                notifyInitFailure(callback, "privacy gate is unavailable");
                return;
            }
            // A false return from privacyGate.run is treated as privacy not agreed and fails the
            // caller.
            boolean started = privacyGate.run(activity, () -> initCoordinator.init(applicationContext(activity), callback));
            if (!started) {
                notifyInitFailure(callback, "privacy is not agreed");
            }
        });
    }

    public void prepareForHost(final Activity activity, final Runnable onReady) {
        initAfterLogin(activity, new AdInitCallback() {
            @Override
            public void onSuccess() {
                // The activity can be gone by the time init finishes; in that case neither
                // preloading nor onReady runs.
                if (ActivityChecks.isUsable(activity)) {
                    preloadController.start(activity, adapter.ads());
                    if (onReady != null) {
                        onReady.run();
                    }
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                // Failure only logs, so onReady is not called when init fails.
                AdLog.w("ad init skipped on activity create: " + errorMsg);
            }
        });
    }

    public void showReward(Activity activity, String position, RewardCallback callback) {
        mainThreadExecutor.execute(() -> {
            if (!canUseAds(activity)) {
                CallbackUtils.ifPresent(callback, item -> item.onFailed(position, NOT_INITIALIZED));
                return;
            }

            // Preload the next reward ad once this one has finished either way.
            RewardCallback finalCallback = new OnceRewardCallback(callback, () -> {
                if (ActivityChecks.isUsable(activity)) {
                    preloadController.requestReward(activity);
                }
            }, mainThreadExecutor);
            // If the channel returns false, the failure goes through finalCallback, so the preload
            // hook still runs and any later report from the channel for this show is dropped.
            boolean shown = adapter.ads().showReward(activity, position, finalCallback);
            if (!shown) {
                finalCallback.onFailed(position, "reward ad is not ready");
            }
        });
    }

    public void showInterstitial(Activity activity, String position) {
        mainThreadExecutor.execute(() -> {
            if (!canUseAds(activity)) {
                return;
            }
            // Limiting is per position and the slot is taken before showing, so a show the channel
            // could not serve still blocks that position for the whole window.
            if (!interstitialLimiter.tryAcquire(position, System.currentTimeMillis())) {
                AdLog.d("interstitial skipped by rate limit scene=" + position);
                return;
            }
            boolean shown = adapter.ads().showInterstitial(activity, position);
            if (!shown) {
                // A false return is taken as no ad ready, so a fresh interstitial preload is
                // requested now instead of waiting for the next retry.
                preloadController.requestInterstitial(activity);
            }
        });
    }

    public void showSplash(Activity activity, ViewGroup contentView, SplashCallback callback) {
        mainThreadExecutor.execute(() -> {
            // Wrapped before the checks, so the not-initialized path, the not-shown path and the
            // channel all share one finish-once guard.
            SplashCallback finalCallback = new OnceSplashCallback(callback, mainThreadExecutor);
            if (!canUseAds(activity)) {
                finalCallback.onFinished(NOT_INITIALIZED);
                return;
            }
            boolean shown = adapter.ads().showSplash(activity, contentView, finalCallback);
            AdLog.diag("runtimeAd.showSplash adapterReturned=" + shown
                    + " adDelegate=" + ValueUtils.className(adapter.ads()));
            if (!shown) {
                // If the channel already called onFinished before returning false, this second
                // call is dropped by the wrapper.
                finalCallback.onFinished("splash not shown");
            }
        });
    }

    public void showBanner(Activity activity, BannerCallback callback) {
        mainThreadExecutor.execute(() -> {
            if (!ActivityChecks.isUsable(activity)) {
                notifyBannerFailure(callback, "invalid activity");
                return;
            }
            // The window's android.R.id.content view is the default host container when the host
            // passes none.
            View contentView = activity.findViewById(android.R.id.content);
            if (!(contentView instanceof ViewGroup)) {
                notifyBannerFailure(callback, "banner host container is unavailable");
                return;
            }
            showBannerOnMain(activity, (ViewGroup) contentView, callback);
        });
    }

    public void showBanner(Activity activity, ViewGroup bannerContainer, BannerCallback callback) {
        // The activity and null-container checks happen in showBannerOnMain.
        mainThreadExecutor.execute(() -> showBannerOnMain(activity, bannerContainer, callback));
    }

    public void hideBanner() {
        mainThreadExecutor.execute(() -> adapter.ads().hideBanner());
    }

    public void dispose() {
        // Cancels pending preload retries and drops the activity and delegate references.
        mainThreadExecutor.execute(preloadController::dispose);
    }

    public boolean isInitialized() {
        return initCoordinator.isInitialized();
    }

    private boolean canUseAds(Activity activity) {
        return ActivityChecks.isUsable(activity)
                && privacyGate != null
                && privacyGate.isAgreed(activity)
                && initCoordinator.isInitialized();
    }

    private Context applicationContext(Context context) {
        // Falls back to the given context when it has no application context, so a null context
        // stays null.
        Context appContext = context == null ? null : context.getApplicationContext();
        return appContext == null ? context : appContext;
    }

    private void notifyInitFailure(AdInitCallback callback, String errorMsg) {
        CallbackUtils.ifPresent(callback, item -> mainThreadExecutor.execute(() -> item.onFailed(errorMsg)));
    }

    private void showBannerOnMain(Activity activity, ViewGroup bannerContainer, BannerCallback callback) {
        // canUseAds also covers the activity check for the overload that takes a container.
        if (!canUseAds(activity)) {
            notifyBannerFailure(callback, NOT_INITIALIZED);
            return;
        }
        if (bannerContainer == null) {
            notifyBannerFailure(callback, "banner host container is unavailable");
            return;
        }

        BannerCallback wrappedCallback = new PreloadAwareBannerCallback(
                activity,
                callback == null ? BannerCallback.IGNORED : callback,
                preloadController
        );
        // Resolved from host config on each show; unreadable or unknown values give BOTTOM.
        BannerPosition position = BannerPositionResolver.resolve(activity);
        AdLog.diag("runtimeAd.showBanner position=" + position);
        boolean shown = adapter.ads().showBanner(activity, bannerContainer, position, wrappedCallback);
        if (!shown) {
            // Routed through the wrapper, which only forwards onFailed; no preload is requested on
            // this path.
            wrappedCallback.onFailed("banner not shown");
        }
    }

    private void notifyBannerFailure(BannerCallback callback, String errorMsg) {
        CallbackUtils.ifPresent(callback, item -> mainThreadExecutor.execute(() -> item.onFailed(errorMsg)));
    }
}
