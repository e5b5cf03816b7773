/*
 * Wires one channel adapter into the SDK's privacy, login, ad and host lifecycle coordinators and
 * exposes them as a single facade. The constructor builds a privacy gate from the store, then a
 * floating ball controller that the login coordinator marks on login success, then the ad
 * coordinator, and finally a lifecycle coordinator that shares all of these plus the exit gesture
 * installer. Most calls hop onto the shared main-thread executor. A completed login gates ad init,
 * role reporting and exit.
 */
package com.dradeto.adsdk.internal.runtime;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.dradeto.adsdk.BannerCallback;
import com.dradeto.adsdk.GameRoleInfo;
import com.dradeto.adsdk.LoginCallback;
import com.dradeto.adsdk.RewardCallback;
import com.dradeto.adsdk.RoleReportCallback;
import com.dradeto.adsdk.channel.ad.AdInitCallback;
import com.dradeto.adsdk.channel.ad.SplashCallback;
import com.dradeto.adsdk.channel.api.ChannelAdapter;
import com.dradeto.adsdk.channel.api.ChannelConfig;
import com.dradeto.adsdk.channel.runtime.ChannelAdapterFactory;
import com.dradeto.adsdk.internal.ad.AdRateLimiter;
import com.dradeto.adsdk.internal.ad.RuntimeAdCoordinator;
import com.dradeto.adsdk.internal.exit.ExitGestureInstaller;
import com.dradeto.adsdk.internal.floating.FloatingBallController;
import com.dradeto.adsdk.internal.login.RuntimeLoginCoordinator;
import com.dradeto.adsdk.internal.privacy.PrivacyGate;
import com.dradeto.adsdk.internal.privacy.PrivacyStore;
import com.dradeto.adsdk.internal.privacy.SharedPreferencesPrivacyStore;
import com.dradeto.adsdk.internal.util.AdLog;
import com.dradeto.adsdk.internal.util.CallbackUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SdkRuntime {
    /**
     * Window in milliseconds given to the default AdRateLimiter: 30_000 ms is 30 seconds.
     */
    private static final long INTERSTITIAL_WINDOW_MS = 30_000L;

    private final MainThreadExecutor mainThreadExecutor;
    private final ChannelAdapter adapter;
    private final PrivacyGate privacyGate;
    private final ExitGestureInstaller exitGestureInstaller;

    private final RuntimeLoginCoordinator loginCoordinator;
    private final RuntimeAdCoordinator adCoordinator;
    private final HostLifecycleCoordinator hostLifecycleCoordinator;

    /**
     * Builds the adapter and its config from the same channel string and uses a Handler-backed
     * executor; the null installer makes the constructor create the default exit gesture.
     */
    public static SdkRuntime createDefault(String channel) {
        return new SdkRuntime(
                MainThreadExecutor.androidMainThread(),
                ChannelAdapterFactory.create(channel),
                ChannelAdapterFactory.createConfig(channel),
                new SharedPreferencesPrivacyStore(),
                new AdRateLimiter(INTERSTITIAL_WINDOW_MS),
                null
        );
    }

    SdkRuntime(
            MainThreadExecutor mainThreadExecutor,
            ChannelAdapter adapter,
            ChannelConfig config,
            PrivacyStore privacyStore,
            AdRateLimiter adRateLimiter,
            ExitGestureInstaller exitGestureInstaller
    ) {
        // Null falls back to direct execution, and the gate and every coordinator below receive
        // this resolved executor rather than the raw argument.
        this.mainThreadExecutor = mainThreadExecutor == null ? MainThreadExecutor.direct() : mainThreadExecutor;
        this.adapter = adapter;
        this.privacyGate = new PrivacyGate(this.mainThreadExecutor, privacyStore);
        // The default gesture calls exit with activity::finish as the after-exit step. The
        // activity finishes only if exit's checks pass and the channel's completion callback
        // fires.
        this.exitGestureInstaller = exitGestureInstaller == null
                ? new ExitGestureInstaller(activity -> exit(activity, activity::finish))
                : exitGestureInstaller;

        FloatingBallController floatingBallController = new FloatingBallController(this.mainThreadExecutor);
        // Login success reaches the floating ball through markLoginSuccess on the same controller
        // instance that is handed to the lifecycle coordinator below.
        this.loginCoordinator = new RuntimeLoginCoordinator(
                this.mainThreadExecutor,
                privacyGate,
                adapter.login(),
                floatingBallController::markLoginSuccess
        );
        this.adCoordinator = new RuntimeAdCoordinator(
                this.mainThreadExecutor,
                privacyGate,
                adapter,
                config,
                adRateLimiter
        );
        this.hostLifecycleCoordinator = new HostLifecycleCoordinator(
                this.mainThreadExecutor,
                loginCoordinator,
                adCoordinator,
                floatingBallController,
                this.exitGestureInstaller
        );
        // Dereferences both adapter and config, so neither may be null; adapter is already
        // dereferenced above through adapter.login().
        AdLog.diag("runtime.created adapter=" + adapter.getClass().getName()
                + " channel=" + adapter.channel()
                + " config=" + config.getClass().getName());
    }

    public void initAfterPrivacy(Context context) {
        // Both steps share one executor task, so login preparation always precedes the legacy ad
        // init, which gets no callback.
        mainThreadExecutor.execute(() -> {
            loginCoordinator.prepareAfterPrivacy(context);
            adCoordinator.initLegacy(context, null);
        });
    }

    public void prepareLoginAfterPrivacy(Context context) {
        loginCoordinator.prepareAfterPrivacy(context);
    }

    public void prepareBeforePrivacy(Context context) {
        loginCoordinator.prepareBeforePrivacy(context);
    }

    public void initAdsAfterPrivacy(Activity activity, AdInitCallback callback) {
        mainThreadExecutor.execute(() -> {
            // The login check runs when the task runs, not at call time. A failure is reported
            // through the callback, and the ad coordinator is then never reached.
            if (!loginCoordinator.hasLoginSucceeded()) {
                notifyAdInitFailed(callback, "login is not completed");
                return;
            }
            adCoordinator.initAfterLogin(activity, callback);
        });
    }

    public void onActivityCreate(Activity activity) {
        hostLifecycleCoordinator.onActivityCreate(activity);
    }

    public void onActivityResume(Activity activity) {
        hostLifecycleCoordinator.onActivityResume(activity);
    }

    public void showReward(Activity activity, String adUnitId, RewardCallback callback) {
        adCoordinator.showReward(activity, adUnitId, callback);
    }

    public void showInterstitial(Activity activity, String adUnitId) {
        adCoordinator.showInterstitial(activity, adUnitId);
    }

    public void showSplash(Activity activity, ViewGroup container) {
        showSplash(activity, container, SplashCallback.IGNORED);
    }

    public void showSplash(Activity activity, ViewGroup container, SplashCallback callback) {
        adCoordinator.showSplash(activity, container, callback);
    }

    public void showBanner(Activity activity, BannerCallback callback) {
        adCoordinator.showBanner(activity, callback);
    }

    public void showBanner(Activity activity, ViewGroup container, BannerCallback callback) {
        adCoordinator.showBanner(activity, container, callback);
    }

    public void hideBanner() {
        adCoordinator.hideBanner();
    }

    public void login(Activity activity, LoginCallback callback) {
        loginCoordinator.login(activity, callback);
    }

    public void reportGameRole(GameRoleInfo roleInfo, RoleReportCallback callback) {
        mainThreadExecutor.execute(() -> {
            if (!loginCoordinator.hasLoginSucceeded()) {
                // A failed login check is answered here. Otherwise the callback is handed
                // unchanged to the channel's login API.
                CallbackUtils.ifPresent(callback, it -> it.onFailed("login is not completed"));
                return;
            }
            adapter.login().reportGameRole(roleInfo, callback);
        });
    }

    public boolean exit(Activity activity, Runnable afterExit) {
        // The checks run in the order thread, login, privacy. The first one that fails logs a
        // warning and returns false without touching the adapter, so afterExit never runs.
        if (!mainThreadExecutor.isMainThread()) {
            AdLog.w("exit skipped: must be requested from the main thread");
            return false;
        }
        if (!loginCoordinator.hasLoginSucceeded()) {
            AdLog.w("exit skipped: login is not completed");
            return false;
        }
        if (!privacyGate.isAgreed(activity)) {
            AdLog.w("exit skipped: privacy is not agreed");
            return false;
        }

        // The flag lets afterExit run at most once even if the channel invokes the completion
        // repeatedly; a second call finds true and returns.
        AtomicBoolean completed = new AtomicBoolean(false);
        // The boolean result is whatever the channel's exit reports, independent of whether the
        // completion has fired yet.
        return adapter.exit().exit(activity, () -> {
            if (!completed.compareAndSet(false, true)) {
                return;
            }
            // Going back through the executor puts afterExit on the main thread even when the
            // channel calls completion from another thread.
            mainThreadExecutor.execute(() -> CallbackUtils.ifPresent(afterExit, Runnable::run));
        });
    }

    public void installExitGesture(Activity activity) {
        mainThreadExecutor.execute(() -> exitGestureInstaller.install(activity));
    }

    public boolean isPrivacyAgreed(Context context) {
        return privacyGate.isAgreed(context);
    }

    public void setPrivacyAgreed(Context context, boolean agreed) {
        // The write is queued when called off the main thread, while isPrivacyAgreed reads
        // synchronously, so a read made right after such a call may still see the old value.
        mainThreadExecutor.execute(() -> privacyGate.setAgreed(context, agreed));
    }

    /**
     * Package-private teardown: releases the floating ball through the lifecycle coordinator
     * first, then the ad coordinator.
     */
    void dispose() {
        hostLifecycleCoordinator.dispose();
        adCoordinator.dispose();
    }

    private void notifyAdInitFailed(AdInitCallback callback, String message) {
        // The executor hop happens only for a non-null callback, and onFailed then receives the
        // message through the executor.
        CallbackUtils.ifPresent(callback, it -> mainThreadExecutor.execute(() -> it.onFailed(message)));
    }
}
