/*
 * Owns a parent-filling overlay that holds a fixed 320x50 dp banner container. prepare detaches
 * the overlay from wherever it is, builds it on first use or updates its layout, sets its
 * visibility and attaches it to the given parent, so the same container and the ad views inside it
 * can move between parents. clear detaches it, empties the container and forgets both views so the
 * next prepare starts fresh; hide only makes it invisible.
 */
package com.dradeto.adsdk.xiaomi.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dradeto.adsdk.channel.ad.BannerPosition;

final class XiaomiBannerViewHost {

    static final int BANNER_WIDTH_DP = 320;
    static final int BANNER_HEIGHT_DP = 50;

    private FrameLayout overlay;
    private FrameLayout adContainer;

    /**
     * 把全屏 overlay 挂到 parent 上，并返回其中放置 banner 的容器；activity 或 parent 为空时返回 null。
     */
    FrameLayout prepare(Activity activity, ViewGroup parent, BannerPosition position, boolean visible) {
        if (activity == null || parent == null) {
            return null;
        }
        // Detaching first avoids adding a view that already has a parent, which addView rejects.
        clearParent();
        if (overlay == null) {
            overlay = new FrameLayout(activity);
            adContainer = new FrameLayout(activity);
            overlay.addView(adContainer, bannerParams(activity, position));
        } else {
            adContainer.setLayoutParams(bannerParams(activity, position));
        }
        overlay.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        parent.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return adContainer;
    }

    void hide() {
        if (overlay != null) {
            overlay.setVisibility(View.INVISIBLE);
        }
    }

    void clear() {
        clearParent();
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        overlay = null;
        adContainer = null;
    }

    private void clearParent() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    private FrameLayout.LayoutParams bannerParams(Activity activity, BannerPosition position) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Example: at density 2.75, 320 dp gives 880 px and 50 dp gives 137.5, rounded to 138 px.
        int width = Math.round(BANNER_WIDTH_DP * density);
        int height = Math.round(BANNER_HEIGHT_DP * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // Anything other than TOP, including null, docks the banner at the bottom; it is always
        // centred horizontally.
        params.gravity = (position == BannerPosition.TOP ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
        return params;
    }
}
