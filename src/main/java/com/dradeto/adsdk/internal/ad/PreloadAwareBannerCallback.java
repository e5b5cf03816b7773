/*
 * Passes every banner event through unchanged; on onClosed it also asks the preload controller for
 * a new banner, using the activity it was built with.
 */
package com.dradeto.adsdk.internal.ad;

import android.app.Activity;

import com.dradeto.adsdk.BannerCallback;

final class PreloadAwareBannerCallback implements BannerCallback {
    private final Activity activity;
    /**
     * Must be non-null; RuntimeAdCoordinator passes BannerCallback.IGNORED when the host gave
     * none.
     */
    private final BannerCallback callback;
    private final UnifiedAdPreloadController preloadController;

    PreloadAwareBannerCallback(Activity activity, BannerCallback callback, UnifiedAdPreloadController preloadController) {
        this.activity = activity;
        this.callback = callback;
        this.preloadController = preloadController;
    }

    @Override
    public void onLoaded() {
        callback.onLoaded();
    }

    @Override
    public void onShown() {
        callback.onShown();
    }

    @Override
    public void onClicked() {
        callback.onClicked();
    }

    @Override
    public void onClosed() {
        callback.onClosed();
        // Called after the host hears of the close, so the refill follows the host's handling.
        preloadController.requestBanner(activity);
    }

    @Override
    public void onFailed(String errorMsg) {
        callback.onFailed(errorMsg);
    }
}
