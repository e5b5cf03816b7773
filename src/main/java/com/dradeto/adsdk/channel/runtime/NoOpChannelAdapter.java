/*
 * Returned by ChannelAdapterFactory.create when no registrar is available, so every operation
 * either does nothing or reports failure. Failures reported through callbacks (init, login, reward
 * and splash) are wrapped in tasks handed to a MainThreadExecutor with zero delay instead of being
 * called directly. The three delegates are inner classes created once per adapter, and they share
 * its channel name and executor.
 */
package com.dradeto.adsdk.channel.runtime;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.dradeto.adsdk.LoginCallback;
import com.dradeto.adsdk.RewardCallback;
import com.dradeto.adsdk.channel.ad.AdDelegate;
import com.dradeto.adsdk.channel.ad.AdInitCallback;
import com.dradeto.adsdk.channel.ad.SplashCallback;
import com.dradeto.adsdk.channel.api.ChannelAdapter;
import com.dradeto.adsdk.channel.api.ChannelConfig;
import com.dradeto.adsdk.channel.exit.ExitDelegate;
import com.dradeto.adsdk.channel.login.LoginDelegate;
import com.dradeto.adsdk.internal.runtime.MainThreadExecutor;
import com.dradeto.adsdk.internal.util.AdLog;
import com.dradeto.adsdk.internal.util.CallbackUtils;

final class NoOpChannelAdapter implements ChannelAdapter {

    private final String channel;
    private final LoginDelegate loginDelegate = new NoOpLoginDelegate();
    private final ExitDelegate exitDelegate = new NoOpExitDelegate();
    private final AdDelegate adDelegate = new NoOpAdDelegate();
    /**
     * Created on the first post, and read and written only inside the synchronized executor().
     */
    private MainThreadExecutor mainThreadExecutor;

    NoOpChannelAdapter(String channel) {
        this.channel = channel;
    }

    @Override
    public String channel() {
        return channel;
    }

    @Override
    public void init(ChannelContext channelContext, ChannelConfig channelConfig, AdInitCallback callback) {
        AdLog.w("ADSDK channel adapter is unavailable: " + channel);
        // The warning is logged immediately, but onFailed runs inside the posted task, through
        // CallbackUtils.ifPresent.
        postToMain(() -> CallbackUtils.ifPresent(
                callback,
                nonNullCallback -> nonNullCallback.onFailed("ADSDK channel adapter is unavailable: " + channel)
        ));
    }

    @Override
    public LoginDelegate login() {
        return loginDelegate;
    }

    @Override
    public ExitDelegate exit() {
        return exitDelegate;
    }

    @Override
    public AdDelegate ads() {
        return adDelegate;
    }

    private void postToMain(Runnable action) {
        executor().postDelayed(action, 0L);
    }

    /**
     * Synchronized so that two threads posting at the same moment create a single executor.
     */
    private synchronized MainThreadExecutor executor() {
        if (mainThreadExecutor == null) {
            mainThreadExecutor = MainThreadExecutor.androidMainThread();
        }
        return mainThreadExecutor;
    }

    private final class NoOpLoginDelegate implements LoginDelegate {

        @Override
        public void onPrivacyAgreed(Context context) {
            // Only logs. initialize and reportGameRole keep the interface defaults, so role
            // reports fail through their callback.
            AdLog.w("ADSDK login delegate is unavailable: " + channel);
        }

        @Override
        public void login(Activity activity, LoginCallback callback) {
            // Login always fails, and the message names the channel.
            postToMain(() -> CallbackUtils.ifPresent(
                    callback,
                    nonNullCallback -> nonNullCallback.onFailed("ADSDK channel is unavailable: " + channel)
            ));
        }
    }

    private final class NoOpExitDelegate implements ExitDelegate {

        @Override
        public boolean exit(Activity activity, Runnable finishActivity) {
            AdLog.w("ADSDK exit delegate is unavailable: " + channel);
            return false;
        }
    }

    private final class NoOpAdDelegate implements AdDelegate {

        /**
         * Preloads do nothing, showInterstitial only returns false, and the banner methods keep
         * the AdDelegate defaults, so showBanner returns false.
         */
        @Override
        public void preloadInterstitial(Activity activity) {
        }

        @Override
        public void preloadReward(Activity activity) {
        }

        @Override
        public boolean showInterstitial(Activity activity, String placement) {
            return false;
        }

        @Override
        public boolean showReward(Activity activity, String placement, RewardCallback callback) {
            // Passes the caller's placement unchanged to onFailed inside the posted task, and also
            // returns false.
            postToMain(() -> CallbackUtils.ifPresent(
                    callback,
                    nonNullCallback -> nonNullCallback.onFailed(
                            placement,
                            "ADSDK channel is unavailable: " + channel
                    )
            ));
            return false;
        }

        @Override
        public boolean showSplash(Activity activity, ViewGroup splashContainer, SplashCallback callback) {
            // Reports the unavailable channel through onFinished, since SplashCallback has no
            // failure method, and returns false.
            postToMain(() -> CallbackUtils.ifPresent(
                    callback,
                    nonNullCallback -> nonNullCallback.onFinished("ADSDK channel is unavailable: " + channel)
            ));
            return false;
        }
    }
}
