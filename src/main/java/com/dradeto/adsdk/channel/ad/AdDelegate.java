/*
 * Defines the ad operations a channel exposes: preloading and showing interstitial and reward ads,
 * showing a splash, and banners. Banner methods have defaults, so a channel without banner support
 * returns false and does nothing.
 */
package com.dradeto.adsdk.channel.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.dradeto.adsdk.BannerCallback;
import com.dradeto.adsdk.RewardCallback;

public interface AdDelegate {

    void preloadInterstitial(Activity activity);

    void preloadReward(Activity activity);

    boolean showInterstitial(Activity activity, String placement);

    boolean showReward(Activity activity, String placement, RewardCallback callback);

    boolean showSplash(Activity activity, ViewGroup splashContainer, SplashCallback callback);

    default boolean showBanner(Activity activity, ViewGroup bannerContainer, BannerCallback callback) {
        return false;
    }

    default void preloadBanner(Activity activity) {
    }

    default void hideBanner() {
    }

    /**
     * The positioned overload drops the position and forwards to the three-argument showBanner, so
     * a channel that overrides only that overload ignores TOP and BOTTOM.
     */
    default boolean showBanner(
            Activity activity, ViewGroup bannerContainer, BannerPosition position, BannerCallback callback) {
        return showBanner(activity, bannerContainer, callback);
    }
}
