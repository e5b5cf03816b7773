// Stand-in for the Xiaomi mediation SDK's splash loader (an ad service), not the real SDK: each
// load fills on the main looper unless a test set the next error.
package com.xiaomi.ad.mediation.splashad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdSplash {
    /** When a test sets it, the next load fails with this error. */
    public static MMAdError nextLoadError;

    public MMAdSplash(Activity activity, String tagId) {
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, SplashAdLoadListener listener) {
        MMAdError error = nextLoadError;
        nextLoadError = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                listener.onSplashAdLoadError(error);
            } else {
                listener.onSplashAdLoaded(Collections.singletonList(new MMSplashAd(config.container)));
            }
        });
    }

    public interface SplashAdLoadListener {
        void onSplashAdLoaded(List<MMSplashAd> ads);

        void onSplashAdLoadError(MMAdError error);
    }
}
