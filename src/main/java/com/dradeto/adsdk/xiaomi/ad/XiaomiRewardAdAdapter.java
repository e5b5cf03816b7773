/*
 * Keeps at most one loaded reward video in cachedAd and plays it once. preload does nothing while
 * a load is running, an ad is cached or a show is active; show takes the cached ad, and if none is
 * ready it reports onFailed and tries a preload for next time. During a show the caller's callback
 * and event wait in fields until grantReward delivers onReward at most once, or finish resets
 * everything, destroys the ad and reports onFailed unless the reward was already given. SDK
 * listener calls are posted through runOnMain before they touch this state.
 */
package com.dradeto.adsdk.xiaomi.ad;

import android.app.Activity;
import android.os.Handler;

import com.dradeto.adsdk.RewardCallback;
import com.dradeto.adsdk.internal.util.ActivityChecks;
import com.dradeto.adsdk.internal.util.AdLog;
import com.dradeto.adsdk.internal.util.CallbackUtils;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

final class XiaomiRewardAdAdapter {
    private final Handler mainHandler;

    private MMRewardVideoAd cachedAd;
    private RewardCallback callback;
    private String event;
    private boolean loading;
    private boolean showing;
    private boolean rewardDelivered;

    XiaomiRewardAdAdapter(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    void preload(Activity activity, String slotId) {
        // The loading, cachedAd and showing checks keep at most one ad loaded or playing at a
        // time.
        if (!ActivityChecks.isUsable(activity) || !XiaomiAdSupport.hasId(slotId, "reward") || loading || cachedAd != null || showing) {
            return;
        }
        loading = true;
        try {
            MMAdConfig config = new MMAdConfig();
            config.supportDeeplink = true;
            config.setRewardVideoActivity(activity);
            MMAdRewardVideo rewardAd = new MMAdRewardVideo(activity.getApplicationContext(), slotId);
            rewardAd.onCreate();
            rewardAd.load(config, new MMAdRewardVideo.RewardVideoAdListener() {
                @Override
                public void onRewardVideoAdLoaded(final MMRewardVideoAd ad) {
                    runOnMain(() -> {
                        loading = false;
                        cachedAd = ad;
                        AdLog.d("Xiaomi reward ready");
                    });
                }

                @Override
                public void onRewardVideoAdLoadError(final MMAdError error) {
                    runOnMain(() -> {
                        loading = false;
                        AdLog.w("Xiaomi reward load failed: " + XiaomiAdSupport.describe(error));
                    });
                }
            });
        } catch (RuntimeException | LinkageError e) {
            // Clearing loading here lets a later preload retry after the SDK throws.
            loading = false;
            AdLog.w("Xiaomi reward load unavailable", e);
        }
    }

    void show(Activity activity, String slotId, String adEvent, RewardCallback rewardCallback) {
        // While an ad is showing, a second show fails at once instead of replacing the pending
        // callback and event.
        if (!ActivityChecks.isUsable(activity) || cachedAd == null || showing) {
            CallbackUtils.ifPresent(rewardCallback, listener -> listener.onFailed(adEvent, "Xiaomi reward is not ready"));
            // The retry happens after failure is reported; preload itself returns early for an
            // unusable activity or a missing id.
            preload(activity, slotId);
            return;
        }

        MMRewardVideoAd ad = cachedAd;
        // The cache is emptied before playback, so the same ad is never shown twice, and preload
        // stays blocked by showing until finish runs.
        cachedAd = null;
        callback = rewardCallback;
        event = adEvent;
        // Reward state is reset for each show so a reward from an earlier ad cannot suppress this
        // show's failure report.
        rewardDelivered = false;
        showing = true;
        ad.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            @Override
            public void onAdShown(MMRewardVideoAd rewardVideoAd) {
            }

            @Override
            public void onAdClicked(MMRewardVideoAd rewardVideoAd) {
            }

            @Override
            public void onAdVideoSkipped(MMRewardVideoAd rewardVideoAd) {
            }

            @Override
            public void onAdVideoComplete(MMRewardVideoAd rewardVideoAd) {
            }

            @Override
            public void onAdClosed(final MMRewardVideoAd rewardVideoAd) {
                // rewardDelivered is read when the posted task runs, not when the close arrives.
                // Example: a reward then a close posted in that order gives finish(true, ...), so
                // no onFailed; a close alone gives onFailed with the message about closing before
                // the reward.
                runOnMain(() -> finish(rewardDelivered, "Xiaomi reward closed before reward", rewardVideoAd));
            }

            @Override
            public void onAdReward(MMRewardVideoAd rewardVideoAd, MMAdReward rewardInfo) {
                runOnMain(XiaomiRewardAdAdapter.this::grantReward);
            }

            @Override
            public void onAdError(final MMRewardVideoAd rewardVideoAd, final MMAdError error) {
                runOnMain(() -> finish(false, "Xiaomi reward show failed: " + XiaomiAdSupport.describe(error), rewardVideoAd));
            }
        });
        try {
            ad.showAd(activity);
        } catch (RuntimeException | LinkageError e) {
            AdLog.w("Xiaomi reward show unavailable", e);
            // When showAd throws, the interaction listener may never fire, so state is reset and
            // the ad destroyed here directly.
            finish(false, "Xiaomi reward show unavailable", ad);
        }
    }

    private void grantReward() {
        // A repeated onAdReward is ignored, so onReward reaches the caller at most once per show.
        if (rewardDelivered) {
            return;
        }
        rewardDelivered = true;
        RewardCallback finishedCallback = callback;
        // The callback is cleared on reward, so the later finish finds no callback left to report
        // to.
        callback = null;
        CallbackUtils.ifPresent(finishedCallback, listener -> listener.onReward(event));
    }

    private void finish(boolean nextRewardDelivered, String failureMessage, MMRewardVideoAd ad) {
        // Callback and event are copied before the fields are cleared, so the failure report still
        // has them after the reset.
        RewardCallback finishedCallback = callback;
        String finishedEvent = event;
        callback = null;
        event = null;
        showing = false;
        rewardDelivered = false;
        if (ad != null) {
            try {
                ad.destroy();
            } catch (RuntimeException | LinkageError e) {
                AdLog.w("Xiaomi reward destroy failed", e);
            }
        }
        if (!nextRewardDelivered) {
            CallbackUtils.ifPresent(finishedCallback, listener -> listener.onFailed(finishedEvent, failureMessage));
        }
    }

    private void runOnMain(Runnable runnable) {
        XiaomiMainThread.execute(mainHandler, runnable);
    }
}
