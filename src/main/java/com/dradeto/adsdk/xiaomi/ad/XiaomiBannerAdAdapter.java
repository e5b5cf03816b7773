/*
 * Drives one Xiaomi banner slot through load, cache, display and teardown. preload fills an
 * invisible overlay on the activity's content root; show records the request and then displays a
 * cached ad, starts a load, or waits for the load already running. Listener results, timeouts and
 * ad events are funnelled through mainHandler and change the same flags, which destroyAd resets
 * while bumping loadGeneration. XiaomiBannerViewHost owns the overlay views, and every failure or
 * close path clears the request before notifying.
 */
package com.dradeto.adsdk.xiaomi.ad;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dradeto.adsdk.BannerCallback;
import com.dradeto.adsdk.channel.ad.BannerPosition;
import com.dradeto.adsdk.internal.util.ActivityChecks;
import com.dradeto.adsdk.internal.util.AdLog;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.lang.ref.WeakReference;
import java.util.List;

final class XiaomiBannerAdAdapter {

    /**
     * A load with no result after 10 seconds is failed by the posted timeout task.
     */
    private static final long LOAD_TIMEOUT_MS = 10_000L;

    private final XiaomiBannerViewHost viewHost = new XiaomiBannerViewHost();
    private final Handler mainHandler;

    /**
     * Held weakly, so the adapter does not keep the activity or view tree reachable; display fails
     * if either was collected.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private WeakReference<ViewGroup> parentRef = new WeakReference<>(null);
    /**
     * cachedAd is loaded but not yet shown (ready is true); shownAd is the one display handed to
     * the SDK.
     */
    private MMBannerAd cachedAd;
    private MMBannerAd shownAd;
    /**
     * Read when each event fires, not captured, so after hide or a finished request later ad
     * events go to IGNORED.
     */
    private BannerCallback callback = BannerCallback.IGNORED;
    private BannerPosition position = BannerPosition.BOTTOM;
    private Runnable timeoutTask;
    /**
     * loading: a load is outstanding; ready: cachedAd is set; showRequested: a show caller is
     * waiting; displayed: the SDK reported onAdShow.
     */
    private boolean loading;
    private boolean ready;
    private boolean showRequested;
    private boolean displayed;
    /**
     * Bumped by destroyAd, so the result of a load that was dropped, timed out or hidden is ignored.
     */
    private int loadGeneration;

    XiaomiBannerAdAdapter(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    /**
     * 以 Activity 的 content 根视图为宿主提前加载 banner（不可见），供后续 show 直接展示。
     */
    void preload(Activity activity, String placementId) {
        // Skipped while loading, ready or shown, so a preload never replaces a pending, cached or
        // requested ad.
        if (!ActivityChecks.isUsable(activity)
                || !XiaomiAdSupport.hasId(placementId, "banner")
                || loading
                || ready
                || showRequested) {
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        parentRef = new WeakReference<>((ViewGroup) content);
        load(activity, (ViewGroup) content, placementId);
    }

    void show(Activity activity, ViewGroup bannerContainer, String placementId, BannerPosition pos,
              BannerCallback cb) {
        if (!ActivityChecks.isUsable(activity)
                || bannerContainer == null
                || !XiaomiAdSupport.hasId(placementId, "banner")) {
            if (cb != null) {
                cb.onFailed("Xiaomi banner host is unavailable");
            }
            return;
        }
        activityRef = new WeakReference<>(activity);
        parentRef = new WeakReference<>(bannerContainer);
        position = pos == null ? BannerPosition.BOTTOM : pos;
        callback = cb == null ? BannerCallback.IGNORED : cb;
        showRequested = true;

        if (ready) {
            display();
            return;
        }
        if (!loading) {
            load(activity, bannerContainer, placementId);
        }
        // 加载中不新增 timer；复用已在进行中的加载超时。
    }

    /**
     * The callback is replaced before destroyAd, so nobody is notified; the overlay is hidden,
     * then removed by the view-host clear inside destroyAd.
     */
    void hide() {
        showRequested = false;
        displayed = false;
        callback = BannerCallback.IGNORED;
        viewHost.hide();
        destroyAd();
    }

    /**
     * destroyAd drops any old ad and timeout and bumps loadGeneration, which is captured only
     * afterwards so this load's own callbacks still match; the show request and callback survive.
     */
    private void load(Activity activity, ViewGroup parent, String placementId) {
        destroyAd();
        // The ad renders into this hidden container; display later reuses the same overlay, moving
        // it to the show parent if that differs.
        FrameLayout container = viewHost.prepare(activity, parent, position, false);
        if (container == null) {
            failLoad("Xiaomi banner host is unavailable");
            return;
        }
        loading = true;
        int generation = loadGeneration;
        try {
            MMAdConfig config = new MMAdConfig();
            config.supportDeeplink = true;
            config.viewWidth = XiaomiBannerViewHost.BANNER_WIDTH_DP;
            config.viewHeight = XiaomiBannerViewHost.BANNER_HEIGHT_DP;
            config.setBannerActivity(activity);
            config.setBannerContainer(container);

            MMAdBanner banner = new MMAdBanner(activity.getApplicationContext(), placementId);
            banner.onCreate();
            scheduleTimeout();
            banner.load(config, new MMAdBanner.BannerAdListener() {
                @Override
                public void onBannerAdLoaded(List<MMBannerAd> ads) {
                    runOnMain(() -> {
                        // A mismatch means destroyAd ran since this load began (hide, timeout,
                        // failure or a newer load), so the result is dropped.
                        if (generation == loadGeneration) {
                            handleLoaded(ads);
                        }
                    });
                }

                @Override
                public void onBannerAdLoadError(MMAdError error) {
                    runOnMain(() -> {
                        if (generation == loadGeneration) {
                            failLoad("Xiaomi banner load failed: " + XiaomiAdSupport.describe(error));
                        }
                    });
                }
            });
        } catch (RuntimeException | LinkageError e) {
            // A missing or incompatible SDK surfaces as a LinkageError and is reported like a load
            // failure.
            AdLog.w("Xiaomi banner load unavailable", e);
            failLoad("Xiaomi banner load unavailable");
        }
    }

    private void handleLoaded(List<MMBannerAd> ads) {
        cancelTimeout();
        loading = false;
        // Only the first banner is used; a null list, an empty list or a null first entry counts
        // as no fill.
        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
            failLoad("Xiaomi banner returned no fill");
            return;
        }
        cachedAd = ads.get(0);
        ready = true;
        // A plain preload stops here with the ad cached and ready for a later show.
        if (showRequested) {
            display();
        }
    }

    private void display() {
        Activity activity = activityRef.get();
        ViewGroup parent = parentRef.get();
        if (!showRequested || cachedAd == null || activity == null || parent == null) {
            failShow("Xiaomi banner host is unavailable");
            return;
        }
        // Reuses the overlay built during load, moving it to the current parent, applying the
        // current position and making it visible.
        FrameLayout target = viewHost.prepare(activity, parent, position, true);
        if (target == null) {
            failShow("Xiaomi banner host is unavailable");
            return;
        }
        // The ad moves from the cache to shownAd, which close, hide and any later destroyAd destroy.
        MMBannerAd ad = cachedAd;
        cachedAd = null;
        shownAd = ad;
        ready = false;
        // onLoaded fires before the SDK is asked to show; onShown follows only when the SDK
        // reports onAdShow.
        callback.onLoaded();
        ad.show(new MMBannerAd.AdBannerActionListener() {
            @Override
            public void onAdShow() {
                runOnMain(() -> {
                    displayed = true;
                    callback.onShown();
                });
            }

            @Override
            public void onAdDismissed() {
                runOnMain(() -> close(ad));
            }

            @Override
            public void onAdClicked() {
                runOnMain(() -> callback.onClicked());
            }

            @Override
            public void onAdRenderFail(int code, String message) {
                runOnMain(() -> failShow("Xiaomi banner render failed: " + code + " " + message));
            }
        });
    }

    private void failLoad(String message) {
        // Failures during a plain preload, with no show requested, are not reported to any caller.
        // A failed show request ends here, so a later preload is not shown to this caller.
        BannerCallback target = showRequested ? callback : BannerCallback.IGNORED;
        clearShowRequest();
        destroyAd();
        // Notified last, after state is reset, so a callback that immediately calls show or
        // preload is not undone by the cleanup.
        target.onFailed(message);
    }

    private void failShow(String message) {
        BannerCallback target = callback;
        clearShowRequest();
        destroyAd();
        target.onFailed(message);
    }

    private void close(MMBannerAd ad) {
        // A dismissal before onAdShow closes silently; only a banner that was actually shown
        // reports onClosed.
        BannerCallback target = displayed ? callback : BannerCallback.IGNORED;
        clearShowRequest();
        destroy(ad);
        if (shownAd == ad) {
            shownAd = null;
        }
        viewHost.clear();
        target.onClosed();
    }

    private void clearShowRequest() {
        showRequested = false;
        displayed = false;
        callback = BannerCallback.IGNORED;
        parentRef.clear();
    }

    /**
     * Leaves showRequested and callback alone, so load can call it without cancelling a pending
     * show.
     */
    private void destroyAd() {
        cancelTimeout();
        destroy(cachedAd);
        destroy(shownAd);
        viewHost.clear();
        cachedAd = null;
        shownAd = null;
        loadGeneration++;
        loading = false;
        ready = false;
        displayed = false;
    }

    private void destroy(MMBannerAd ad) {
        if (ad == null) {
            return;
        }
        try {
            ad.destroy();
        } catch (RuntimeException | LinkageError e) {
            AdLog.w("Xiaomi banner destroy failed", e);
        }
    }

    private void scheduleTimeout() {
        // At most one timeout is pending; the task calls failLoad directly and relies on destroyAd
        // cancelling it rather than on loadGeneration.
        cancelTimeout();
        timeoutTask = () -> failLoad("Xiaomi banner load timeout");
        mainHandler.postDelayed(timeoutTask, LOAD_TIMEOUT_MS);
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    private void runOnMain(Runnable action) {
        XiaomiMainThread.execute(mainHandler, action);
    }
}
