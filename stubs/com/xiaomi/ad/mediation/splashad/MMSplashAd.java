// Stand-in for a Xiaomi mediation splash ad, not the real SDK: a show puts a plain view in the
// splash container, reports shown, then dismissed and removes the view, on the main looper.
package com.xiaomi.ad.mediation.splashad;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdError;

public class MMSplashAd {
    private final ViewGroup container;

    MMSplashAd(ViewGroup container) {
        this.container = container;
    }

    public void showAd(SplashAdInteractionListener listener) {
        TextView view = new TextView(container.getContext());
        view.setText("开屏广告");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(40, 96, 160));
        container.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(listener::onAdShow);
        handler.post(() -> {
            container.removeView(view);
            listener.onAdDismissed();
        });
    }

    public interface SplashAdInteractionListener {
        void onAdDismissed();

        void onAdShow();

        void onAdClicked();

        void onError(MMAdError error);
    }
}
