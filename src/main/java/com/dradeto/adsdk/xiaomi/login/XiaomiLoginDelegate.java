/*
 * Connects the generic login interface to XiaomiUnionFacade. initialize loads the host config and
 * prepares the facade once. onPrivacyAgreed prepares first and then sends the privacy signal, and
 * login relays the facade's three outcomes to the caller's LoginCallback. Setup failures surface
 * as exceptions rather than callbacks.
 */
package com.dradeto.adsdk.xiaomi.login;

import android.app.Activity;
import android.content.Context;

import com.dradeto.adsdk.LoginCallback;
import com.dradeto.adsdk.channel.login.LoginDelegate;
import com.dradeto.adsdk.internal.util.CallbackUtils;
import com.dradeto.adsdk.xiaomi.config.XiaomiChannelConfig;

public final class XiaomiLoginDelegate implements LoginDelegate {
    private final XiaomiUnionFacade unionFacade;
    /**
     * Set only after a successful prepare, so a failed initialize runs again in full on the next
     * call.
     */
    private boolean prepared;

    public XiaomiLoginDelegate(XiaomiUnionFacade unionFacade) {
        this.unionFacade = unionFacade;
    }

    @Override
    public synchronized void initialize(Context context) {
        if (prepared) {
            return;
        }
        // Throws IllegalArgumentException when the host asset is missing or invalid. The facade
        // then compares the prefixed app id and key with the manifest values.
        XiaomiChannelConfig config = XiaomiChannelConfig.fromHostAssets(context);
        if (!unionFacade.prepare(context, config.gameAppId, config.gameAppKey)) {
            throw new IllegalStateException("Xiaomi union manifest config is invalid");
        }
        prepared = true;
    }

    @Override
    public void onPrivacyAgreed(Context context) {
        // Running initialize first makes sure the facade is prepared, since its privacy signal
        // returns false otherwise.
        initialize(context);
        if (!unionFacade.onPrivacyAgreed(context)) {
            throw new IllegalStateException("Xiaomi union privacy signal failed");
        }
    }

    @Override
    public void login(Activity activity, LoginCallback callback) {
        // login does not call initialize, so if the facade is not yet prepared the caller gets
        // onFailed straight away.
        unionFacade.login(activity, new XiaomiUnionFacade.LoginCallback() {
            @Override
            public void onSuccess() {
                CallbackUtils.ifPresent(callback, LoginCallback::onSuccess);
            }

            @Override
            public void onCancel() {
                CallbackUtils.ifPresent(callback, LoginCallback::onCancel);
            }

            @Override
            public void onFailed(String message) {
                CallbackUtils.ifPresent(callback, listener -> listener.onFailed(message));
            }
        });
    }
}
