/*
 * Listener for banner ad events whose methods all default to doing nothing; IGNORED overrides none
 * of them.
 */
package com.dradeto.adsdk;

public interface BannerCallback {
    default void onLoaded() {
    }

    default void onShown() {
    }

    default void onClicked() {
    }

    default void onClosed() {
    }

    default void onFailed(String message) {
    }

    BannerCallback IGNORED = new BannerCallback() {
    };
}
