package com.dradeto.adsdk.xiaomi.ad;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import com.dradeto.adsdk.channel.ad.SplashCallback;
import com.dradeto.adsdk.internal.util.ActivityChecks;
import com.dradeto.adsdk.internal.util.AdLog;
import com.dradeto.adsdk.internal.util.CallbackUtils;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;
import com.xiaomi.ad.mediation.splashad.MMSplashAd;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows one splash ad per call, with no ad state in fields: each call gets its own AtomicBoolean
 * and timeout runnable. A timeout is posted before loading begins. No fill, a load error, a show
 * error, dismissal or an SDK exception go through finish, which cancels the timeout and then calls
 * finishOnce. onFinished therefore reaches the caller at most once per call, and every outcome
 * uses it, including a normal dismissal.
 */
final class XiaomiSplashAdAdapter {
    // Ends the splash flow if the SDK never reports back.
    private static final long COMPLETION_TIMEOUT_MS = 12_000L;

    private final Handler mainHandler;

    XiaomiSplashAdAdapter(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    void show(Activity activity, ViewGroup container, String slotId, SplashCallback callback) {
        if (!ActivityChecks.isUsable(activity) || container == null || !XiaomiAdSupport.hasId(slotId, "splash")) {
            CallbackUtils.ifPresent(callback, listener -> listener.onFinished("Xiaomi splash host is unavailable"));
            return;
        }

        AtomicBoolean finished = new AtomicBoolean(false);
        Runnable timeout = () -> finishOnce(finished, callback, "Xiaomi splash timeout");
        // The timer starts before the SDK is touched, so a load or show that never calls back
        // still ends the flow after 12 seconds.
        mainHandler.postDelayed(timeout, COMPLETION_TIMEOUT_MS);
        try {
            MMAdConfig config = new MMAdConfig();
            config.supportDeeplink = true;
            config.splashAdTimeOut = 5_000;
            config.setSplashActivity(activity);
            config.setSplashContainer(container);
            MMAdSplash splashAd = new MMAdSplash(activity, slotId);
            splashAd.onCreate();
            splashAd.load(config, new MMAdSplash.SplashAdLoadListener() {
                @Override
                public void onSplashAdLoaded(List<MMSplashAd> response) {
                    runOnMain(() -> {
                        // Only the first ad in the response is shown; a null or empty list, or a
                        // null first entry, ends the flow as no fill.
                        if (response == null || response.isEmpty() || response.get(0) == null) {
                            finish(finished, timeout, callback, "Xiaomi splash returned no fill");
                            return;
                        }
                        showLoaded(response.get(0), finished, timeout, callback);
                    });
                }

                @Override
                public void onSplashAdLoadError(MMAdError error) {
                    runOnMain(() -> finish(finished, timeout, callback,
                            "Xiaomi splash load failed: " + XiaomiAdSupport.describe(error)));
                }
            });
        } catch (RuntimeException | LinkageError e) {
            AdLog.w("Xiaomi splash unavailable", e);
            // The exception path runs on the calling thread and ends the flow at once, cancelling
            // the timer.
            finish(finished, timeout, callback, "Xiaomi splash unavailable");
        }
    }

    private void showLoaded(MMSplashAd splashAd, AtomicBoolean finished, Runnable timeout, SplashCallback callback) {
        splashAd.showAd(new MMSplashAd.SplashAdInteractionListener() {
            @Override
            public void onAdDismissed() {
                runOnMain(() -> finish(finished, timeout, callback, "Xiaomi splash dismissed"));
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onError(MMAdError error) {
                runOnMain(() -> finish(finished, timeout, callback,
                        "Xiaomi splash show failed: " + XiaomiAdSupport.describe(error)));
            }
        });
    }

    private void finish(AtomicBoolean finished, Runnable timeout, SplashCallback callback, String message) {
        // Removing the timer stops it from running later; finishOnce would block a second report
        // anyway.
        mainHandler.removeCallbacks(timeout);
        finishOnce(finished, callback, message);
    }

    private void finishOnce(AtomicBoolean finished, SplashCallback callback, String message) {
        // compareAndSet lets only the first of the timeout and the SDK outcomes report, even if
        // both run.
        if (finished.compareAndSet(false, true)) {
            CallbackUtils.ifPresent(callback, listener -> listener.onFinished(message));
        }
    }

    private void runOnMain(Runnable runnable) {
        XiaomiMainThread.execute(mainHandler, runnable);
    }
}
