/*
 * Keeps at most one loaded Xiaomi full-screen interstitial and shows it on demand. preload starts
 * a load only when none is running, cached or on screen, and the load listener caches the result
 * via the handler. show takes the cached ad out and marks showing; finish clears that flag and
 * destroys the ad when it closes, fails to render or throws on show. There is no load timeout and
 * no caller callback, so outcomes are only logged.
 */
package com.dradeto.adsdk.xiaomi.ad;

import android.app.Activity;
import android.os.Handler;

import com.dradeto.adsdk.internal.util.ActivityChecks;
import com.dradeto.adsdk.internal.util.AdLog;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

final class XiaomiInterstitialAdAdapter {

    private final Handler mainHandler;

    private MMFullScreenInterstitialAd cachedAd;
    private boolean loading;
    /**
     * showing blocks both preload and show until finish runs, so nothing is reloaded while an ad
     * is up; the next preload must come after it closes.
     */
    private boolean showing;

    XiaomiInterstitialAdAdapter(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    void preload(Activity activity, String placementId) {
        if (!ActivityChecks.isUsable(activity)
                || !XiaomiAdSupport.hasId(placementId, "interstitial")
                || loading
                || cachedAd != null
                || showing) {
            return;
        }
        loading = true;
        try {
            MMAdConfig config = new MMAdConfig();
            config.supportDeeplink = true;
            config.setInsertActivity(activity);

            MMAdFullScreenInterstitial ad = new MMAdFullScreenInterstitial(
                    activity.getApplicationContext(),
                    placementId);
            ad.onCreate();
            ad.load(config, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
                @Override
                public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd loadedAd) {
                    runOnMain(() -> {
                        // The result is stored as delivered; a null loadedAd leaves the cache
                        // empty, so show keeps returning false.
                        loading = false;
                        cachedAd = loadedAd;
                        AdLog.d("Xiaomi interstitial ready");
                    });
                }

                @Override
                public void onFullScreenInterstitialAdLoadError(MMAdError error) {
                    runOnMain(() -> {
                        loading = false;
                        AdLog.w("Xiaomi interstitial load failed: " + XiaomiAdSupport.describe(error));
                    });
                }
            });
        } catch (RuntimeException | LinkageError e) {
            loading = false;
            AdLog.w("Xiaomi interstitial load unavailable", e);
        }
    }

    boolean show(Activity activity) {
        MMFullScreenInterstitialAd ad = cachedAd;
        if (!ActivityChecks.isUsable(activity) || ad == null || showing) {
            return false;
        }
        // Taken out of the cache before showing, so a second show call cannot reuse the same ad
        // even if this one fails.
        cachedAd = null;
        showing = true;
        // Only close and render failure act; both end the show through finish via the handler.
        ad.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            public void onAdShown(MMFullScreenInterstitialAd ignored) {
            }

            public void onAdClicked(MMFullScreenInterstitialAd ignored) {
            }

            public void onAdClosed(MMFullScreenInterstitialAd closedAd) {
                runOnMain(() -> finish(closedAd));
            }

            public void onAdVideoSkipped(MMFullScreenInterstitialAd ignored) {
            }

            public void onAdVideoComplete(MMFullScreenInterstitialAd ignored) {
            }

            public void onAdRenderFail(MMFullScreenInterstitialAd closedAd, int code, String message) {
                runOnMain(() -> finish(closedAd));
            }
        });
        try {
            ad.showAd(activity);
            // true only means showAd returned without throwing.
            return true;
        } catch (RuntimeException | LinkageError e) {
            AdLog.w("Xiaomi interstitial show unavailable", e);
            // finish resets showing, so later preloads are allowed again.
            finish(ad);
            return false;
        }
    }

    private void finish(MMFullScreenInterstitialAd ad) {
        showing = false;
        // showing is cleared even when no ad is passed in.
        if (ad == null) {
            return;
        }
        try {
            ad.onDestroy();
        } catch (RuntimeException | LinkageError e) {
            AdLog.w("Xiaomi interstitial destroy failed", e);
        }
    }

    private void runOnMain(Runnable action) {
        XiaomiMainThread.execute(mainHandler, action);
    }
}
