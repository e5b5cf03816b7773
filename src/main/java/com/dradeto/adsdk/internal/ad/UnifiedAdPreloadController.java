/*
 * Keeps reward, interstitial and banner ads preloaded on the channel and retries each type every
 * RETRY_INTERVAL_MS. start stores a weak activity reference and the AdDelegate, then fires all
 * three types. requestNow cancels that type's pending task, attempts a preload and reschedules. A
 * scheduled task repeats the attempt and reschedules, so the loop stops only when attempt returns
 * false: the stored activity is no longer usable, or dispose cleared the delegate.
 */
package com.dradeto.adsdk.internal.ad;

import android.app.Activity;

import com.dradeto.adsdk.channel.ad.AdDelegate;
import com.dradeto.adsdk.internal.runtime.MainThreadExecutor;
import com.dradeto.adsdk.internal.util.ActivityChecks;
import com.dradeto.adsdk.internal.util.AdLog;

import java.lang.ref.WeakReference;

final class UnifiedAdPreloadController {
    static final long RETRY_INTERVAL_MS = 20_000L;

    private final MainThreadExecutor mainThreadExecutor;
    /**
     * One stable Runnable per type, so postDelayed and removeCallbacks always refer to the same
     * object.
     */
    private final Runnable rewardTask = () -> runScheduled(AdType.REWARD);
    private final Runnable interstitialTask = () -> runScheduled(AdType.INTERSTITIAL);
    private final Runnable bannerTask = () -> runScheduled(AdType.BANNER);

    /**
     * Weak, so pending retries do not hold a strong reference to the activity.
     */
    private WeakReference<Activity> activityReference = new WeakReference<>(null);
    private AdDelegate ads;

    UnifiedAdPreloadController(MainThreadExecutor mainThreadExecutor) {
        this.mainThreadExecutor = mainThreadExecutor == null ? MainThreadExecutor.direct() : mainThreadExecutor;
    }

    void start(Activity activity, AdDelegate ads) {
        // An unusable activity or a null delegate leaves the earlier state and any scheduled tasks
        // as they were.
        if (!ActivityChecks.isUsable(activity) || ads == null) {
            return;
        }
        activityReference = new WeakReference<>(activity);
        this.ads = ads;
        requestReward(activity);
        requestInterstitial(activity);
        requestBanner(activity);
    }

    void requestReward(Activity activity) {
        requestNow(AdType.REWARD, activity);
    }

    void requestInterstitial(Activity activity) {
        requestNow(AdType.INTERSTITIAL, activity);
    }

    void requestBanner(Activity activity) {
        requestNow(AdType.BANNER, activity);
    }

    void dispose() {
        mainThreadExecutor.removeCallbacks(rewardTask);
        mainThreadExecutor.removeCallbacks(interstitialTask);
        mainThreadExecutor.removeCallbacks(bannerTask);
        activityReference.clear();
        ads = null;
    }

    private void requestNow(AdType type, Activity activity) {
        // An unusable activity does not replace the stored one; the attempt then uses the last
        // usable activity, if there is one.
        if (ActivityChecks.isUsable(activity)) {
            activityReference = new WeakReference<>(activity);
        }
        // Cancelling first keeps one pending task per type; for example, a banner close 5 s into a
        // cycle restarts that type's 20 s wait from the new attempt.
        mainThreadExecutor.removeCallbacks(task(type));
        if (attempt(type)) {
            schedule(type);
        }
    }

    private void runScheduled(AdType type) {
        if (attempt(type)) {
            schedule(type);
        }
    }

    private boolean attempt(AdType type) {
        Activity activity = activityReference.get();
        AdDelegate delegate = ads;
        if (!ActivityChecks.isUsable(activity) || delegate == null) {
            return false;
        }

        try {
            switch (type) {
                case REWARD:
                    delegate.preloadReward(activity);
                    break;
                case INTERSTITIAL:
                    delegate.preloadInterstitial(activity);
                    break;
                case BANNER:
                    delegate.preloadBanner(activity);
                    break;
                default:
                    return false;
            }
            // Success also reschedules, so while the activity stays usable each type gets a
            // preload call every 20 seconds.
            return true;
        } catch (RuntimeException | LinkageError e) {
            // A failing channel still gets retried on the next interval.
            AdLog.w("channel preload failed type=" + type, e);
            return true;
        }
    }

    private void schedule(AdType type) {
        mainThreadExecutor.postDelayed(task(type), RETRY_INTERVAL_MS);
    }

    private Runnable task(AdType type) {
        switch (type) {
            case REWARD:
                return rewardTask;
            case INTERSTITIAL:
                return interstitialTask;
            case BANNER:
                return bannerTask;
            default:
                throw new IllegalArgumentException("Unsupported preload type: " + type);
        }
    }

    private enum AdType {
        REWARD,
        INTERSTITIAL,
        BANNER
    }
}
