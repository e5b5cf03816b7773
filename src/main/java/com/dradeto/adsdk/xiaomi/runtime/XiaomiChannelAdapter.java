/*
 * Assembles the Xiaomi channel. One XiaomiUnionFacade is shared by the login and exit delegates,
 * so preparation done through login is seen by exit. init resolves the config, creates an
 * XiaomiOfficialAdDelegate and forwards its result to the caller on the main thread. When no
 * config resolves, it installs an UnavailableXiaomiAdDelegate and reports failure. ads() returns
 * whichever delegate init left, or a placeholder if init never ran.
 */
package com.dradeto.adsdk.xiaomi.runtime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dradeto.adsdk.channel.ad.AdDelegate;
import com.dradeto.adsdk.channel.ad.AdInitCallback;
import com.dradeto.adsdk.channel.api.ChannelAdapter;
import com.dradeto.adsdk.channel.api.ChannelConfig;
import com.dradeto.adsdk.channel.exit.ExitDelegate;
import com.dradeto.adsdk.channel.login.LoginDelegate;
import com.dradeto.adsdk.channel.runtime.ChannelContext;
import com.dradeto.adsdk.internal.util.AdLog;
import com.dradeto.adsdk.internal.util.CallbackUtils;
import com.dradeto.adsdk.xiaomi.ad.UnavailableXiaomiAdDelegate;
import com.dradeto.adsdk.xiaomi.ad.XiaomiOfficialAdDelegate;
import com.dradeto.adsdk.xiaomi.config.XiaomiChannelConfig;
import com.dradeto.adsdk.xiaomi.exit.XiaomiExitDelegate;
import com.dradeto.adsdk.xiaomi.login.XiaomiLoginDelegate;
import com.dradeto.adsdk.xiaomi.login.XiaomiUnionFacade;

public final class XiaomiChannelAdapter implements ChannelAdapter {
    private final XiaomiLoginDelegate loginDelegate;
    private final XiaomiExitDelegate exitDelegate;
    /**
     * Every init result, success or failure, is posted through this handler. The caller therefore
     * receives it on the main thread and never inside the init call itself.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdDelegate adDelegate;

    public XiaomiChannelAdapter() {
        XiaomiUnionFacade unionFacade = new XiaomiUnionFacade();
        loginDelegate = new XiaomiLoginDelegate(unionFacade);
        exitDelegate = new XiaomiExitDelegate(unionFacade);
    }

    @Override
    public String channel() {
        return "xiaomi";
    }

    @Override
    public synchronized void init(ChannelContext channelContext, ChannelConfig config, AdInitCallback callback) {
        Context applicationContext = channelContext == null ? null : channelContext.applicationContext();
        XiaomiChannelConfig xiaomiConfig = requireConfig(applicationContext, config);
        if (xiaomiConfig == null) {
            // Each failed init replaces any delegate left by an earlier init, so ads() then
            // returns this placeholder.
            adDelegate = new UnavailableXiaomiAdDelegate("invalid host zy_config.json");
            notifyFailure(callback, "invalid host zy_config.json");
            return;
        }
        XiaomiOfficialAdDelegate delegate = new XiaomiOfficialAdDelegate();
        // Assigned before delegate.init, so ads() returns this delegate as soon as init returns,
        // even if the init callback has not fired yet.
        adDelegate = delegate;
        delegate.init(applicationContext, xiaomiConfig, new AdInitCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(() -> CallbackUtils.ifPresent(callback, AdInitCallback::onSuccess));
            }

            @Override
            public void onFailed(String reason) {
                notifyFailure(callback, reason);
            }
        });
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
    public synchronized AdDelegate ads() {
        if (adDelegate == null) {
            adDelegate = new UnavailableXiaomiAdDelegate("Xiaomi ad runtime is not initialized");
        }
        return adDelegate;
    }

    /**
     * When a context is available, the host assets are used and the passed config is ignored, even
     * if it is resolved. The passed config is used only when the context is null and it is a
     * resolved XiaomiChannelConfig. A parse error becomes null, which init turns into the failure
     * path.
     */
    private XiaomiChannelConfig requireConfig(Context context, ChannelConfig config) {
        if (context != null) {
            try {
                return XiaomiChannelConfig.fromHostAssets(context);
            } catch (IllegalArgumentException exception) {
                AdLog.w("failed to read Xiaomi config from host zy_config.json", exception);
                return null;
            }
        }
        if (config instanceof XiaomiChannelConfig) {
            XiaomiChannelConfig xiaomi = (XiaomiChannelConfig) config;
            if (xiaomi.isResolved()) {
                return xiaomi;
            }
        }
        return null;
    }

    private void notifyFailure(AdInitCallback callback, String reason) {
        mainHandler.post(() -> CallbackUtils.ifPresent(callback, listener ->
                listener.onFailed(reason)));
    }
}
