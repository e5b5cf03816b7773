/*
 * Routes ad requests for each format to its adapter for the Xiaomi SDK, with all adapters sharing
 * one main-looper Handler so that adapter state and the init bookkeeping are changed through the
 * main thread. Initialization runs through initOnMain: callbacks that arrive while an SDK init is
 * in flight are queued in pendingCallbacks and are all answered together by succeedInit or
 * failInit, and after a success any later init call is answered at once. Show methods check init
 * success, activity usability and the slot id on the caller's thread, then post the adapter call,
 * so a true return means the request was accepted and the real outcome comes through the callback.
 * Preload methods pass a null slot id while no config is set and leave the rejection to the
 * adapter.
 */
package com.dradeto.adsdk.xiaomi.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.dradeto.adsdk.BannerCallback;
import com.dradeto.adsdk.RewardCallback;
import com.dradeto.adsdk.channel.ad.AdDelegate;
import com.dradeto.adsdk.channel.ad.AdInitCallback;
import com.dradeto.adsdk.channel.ad.BannerPosition;
import com.dradeto.adsdk.channel.ad.SplashCallback;
import com.dradeto.adsdk.internal.util.ActivityChecks;
import com.dradeto.adsdk.internal.util.AdLog;
import com.dradeto.adsdk.internal.util.CallbackUtils;
import com.dradeto.adsdk.xiaomi.config.XiaomiChannelConfig;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import java.util.ArrayList;
import java.util.List;

public final class XiaomiOfficialAdDelegate implements AdDelegate {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final XiaomiRewardAdAdapter rewardAdapter = new XiaomiRewardAdAdapter(mainHandler);
    private final XiaomiInterstitialAdAdapter interstitialAdapter = new XiaomiInterstitialAdAdapter(mainHandler);
    private final XiaomiBannerAdAdapter bannerAdapter = new XiaomiBannerAdAdapter(mainHandler);
    private final XiaomiSplashAdAdapter splashAdapter = new XiaomiSplashAdAdapter(mainHandler);
    /**
     * Callbacks waiting for the SDK init in flight; it is non-empty only while initStarted is
     * true, because both outcomes drain it.
     */
    private final List<AdInitCallback> pendingCallbacks = new ArrayList<>();

    private XiaomiChannelConfig config;
    /**
     * True only while the SDK init is in flight; both outcomes clear it, so after a failure a
     * later init call can start a new attempt.
     */
    private boolean initStarted;
    /**
     * Once set it is never cleared, so every later init call succeeds at once and its config
     * argument is ignored.
     */
    private boolean initSucceeded;

    public void init(Context context, XiaomiChannelConfig config, AdInitCallback callback) {
        runOnMain(() -> initOnMain(context, config, callback));
    }

    @Override
    public void preloadReward(Activity activity) {
        runOnMain(() -> rewardAdapter.preload(activity, config == null ? null : config.rewardPosId));
    }

    @Override
    public boolean showReward(Activity activity, String event, RewardCallback callback) {
        // Before a successful init config may be null, but canUse then returns false, so
        // config.rewardPosId in the posted task is only read after the check passes.
        if (!canUse(activity, config == null ? null : config.rewardPosId, "reward")) {
            return false;
        }
        runOnMain(() -> rewardAdapter.show(activity, config.rewardPosId, event, callback));
        return true;
    }

    @Override
    public void preloadInterstitial(Activity activity) {
        runOnMain(() -> interstitialAdapter.preload(activity, config == null ? null : config.interstitialPosId));
    }

    @Override
    public boolean showInterstitial(Activity activity, String event) {
        if (!canUse(activity, config == null ? null : config.interstitialPosId, "interstitial")) {
            return false;
        }
        // Off the main thread the show is posted there like every other path, and counts as taken.
        if (Looper.myLooper() != mainHandler.getLooper()) {
            runOnMain(() -> interstitialAdapter.show(activity));
            return true;
        }
        // On the main thread the adapter runs now and its own result is returned instead of the
        // posted-request true.
        return interstitialAdapter.show(activity);
    }

    @Override
    public void preloadBanner(Activity activity) {
        runOnMain(() -> bannerAdapter.preload(activity, config == null ? null : config.bannerPosId));
    }

    @Override
    public boolean showBanner(Activity activity, ViewGroup container, BannerPosition position, BannerCallback callback) {
        if (!canUse(activity, config == null ? null : config.bannerPosId, "banner") || container == null) {
            return false;
        }
        runOnMain(() -> bannerAdapter.show(activity, container, config.bannerPosId, position, callback));
        return true;
    }

    @Override
    public boolean showSplash(Activity activity, ViewGroup container, SplashCallback callback) {
        if (!canUse(activity, config == null ? null : config.splashPosId, "splash") || container == null) {
            // A rejected splash still ends the caller's splash flow through onFinished, in
            // addition to returning false.
            CallbackUtils.ifPresent(callback, listener -> listener.onFinished("Xiaomi splash not shown"));
            return false;
        }
        runOnMain(() -> splashAdapter.show(activity, container, config.splashPosId, callback));
        return true;
    }

    @Override
    public void hideBanner() {
        runOnMain(bannerAdapter::hide);
    }

    private void initOnMain(Context context, XiaomiChannelConfig newConfig, AdInitCallback callback) {
        if (initSucceeded) {
            CallbackUtils.ifPresent(callback, AdInitCallback::onSuccess);
            return;
        }
        // The callback is queued before the in-flight check, so a second init call during an
        // attempt gets that attempt's outcome.
        CallbackUtils.ifPresent(callback, pendingCallbacks::add);
        if (initStarted) {
            return;
        }
        // No attempt is running here, so the queue holds only this call's callback; config stays
        // unchanged and initStarted stays false, which allows a retry.
        if (context == null || newConfig == null || !newConfig.isResolved()) {
            failInit("Xiaomi ad init skipped: invalid config or context");
            return;
        }

        // Config is kept even if the SDK init later fails; canUse still blocks shows until
        // initSucceeded is true.
        config = newConfig;
        initStarted = true;
        // An empty configured app name falls back to the label from the package manager.
        String appName = config.appName.isEmpty() ? applicationName(context) : config.appName;
        try {
            MIMOAdSdkConfig sdkConfig = new MIMOAdSdkConfig.Builder()
                    .setDebug(false)
                    .build();
            MiMoNewSdk.init(context.getApplicationContext(), config.mediaId, appName, sdkConfig,
                    new IMediationConfigInitListener() {
                        @Override
                        public void onSuccess() {
                            // The listener's calling thread is not assumed; posting keeps
                            // initSucceeded and the queue changed only through runOnMain.
                            runOnMain(XiaomiOfficialAdDelegate.this::succeedInit);
                        }

                        @Override
                        public void onFailed(final int code) {
                            runOnMain(() -> failInit("Xiaomi ad sdk init failed code=" + code));
                        }
                    });
        } catch (RuntimeException | LinkageError e) {
            AdLog.w("Xiaomi ad sdk init unavailable", e);
            failInit("Xiaomi ad sdk init unavailable");
        }
    }

    private boolean canUse(Activity activity, String slotId, String adType) {
        return initSucceeded && ActivityChecks.isUsable(activity) && XiaomiAdSupport.hasId(slotId, adType);
    }

    private String applicationName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), 0);
            // If the label lookup throws, the package name is used as the app name.
            return String.valueOf(packageManager.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
            return context.getPackageName();
        }
    }

    private void succeedInit() {
        initSucceeded = true;
        initStarted = false;
        for (AdInitCallback callback : drainCallbacks()) {
            callback.onSuccess();
        }
    }

    private void failInit(String message) {
        initStarted = false;
        AdLog.w(message);
        for (AdInitCallback callback : drainCallbacks()) {
            callback.onFailed(message);
        }
    }

    private List<AdInitCallback> drainCallbacks() {
        // The queue is copied and cleared before dispatch, so a callback that calls init again and
        // adds to pendingCallbacks does not disturb the loop.
        List<AdInitCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        return callbacks;
    }

    private void runOnMain(Runnable runnable) {
        XiaomiMainThread.execute(mainHandler, runnable);
    }
}
