/*
 * AdDelegate that never shows anything: preloads do nothing, every show method returns false, and
 * any supplied callback is told at once, with the reason given at construction, that the ad failed
 * or the splash finished.
 */
package com.dradeto.adsdk.xiaomi.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.dradeto.adsdk.BannerCallback;
import com.dradeto.adsdk.RewardCallback;
import com.dradeto.adsdk.channel.ad.AdDelegate;
import com.dradeto.adsdk.channel.ad.SplashCallback;
import com.dradeto.adsdk.internal.util.CallbackUtils;

public final class UnavailableXiaomiAdDelegate implements AdDelegate {

    private final String reason;

    public UnavailableXiaomiAdDelegate(String reason) {
        this.reason = reason;
    }

    @Override
    public void preloadInterstitial(Activity activity) {
    }

    @Override
    public boolean showInterstitial(Activity activity, String placementId) {
        // Interstitials take no callback, so false is the only signal.
        return false;
    }

    @Override
    public void preloadReward(Activity activity) {
    }

    @Override
    public boolean showReward(Activity activity, String placementId, RewardCallback callback) {
        // Null callbacks are skipped by ifPresent; the placement id is passed back unchanged.
        CallbackUtils.ifPresent(callback, cb -> cb.onFailed(placementId, reason));
        return false;
    }

    @Override
    public boolean showSplash(Activity activity, ViewGroup splashContainer, SplashCallback callback) {
        // The splash outcome is reported through onFinished carrying the reason, not through a
        // failure method.
        CallbackUtils.ifPresent(callback, cb -> cb.onFinished(reason));
        return false;
    }

    @Override
    public boolean showBanner(Activity activity, ViewGroup bannerContainer, BannerCallback callback) {
        CallbackUtils.ifPresent(callback, cb -> cb.onFailed(reason));
        return false;
    }
}
