/*
 * Wraps the MiCommplatform singleton in prepare, privacy, login and exit calls that report
 * problems through return values and callbacks instead of exceptions. prepare must succeed first:
 * it checks the app id and key against the miGameAppId and miGameAppKey manifest meta-data. Each
 * other call returns false while the prepared flag is unset. RuntimeException and LinkageError
 * from the SDK are logged and turned into false, so an SDK class missing at runtime does not
 * propagate to the caller.
 */
package com.dradeto.adsdk.xiaomi.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dradeto.adsdk.internal.util.AdLog;
import com.dradeto.adsdk.internal.util.CallbackUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

/**
 * Narrow boundary for the Xiaomi union SDK.
 */
public final class XiaomiUnionFacade {
    /**
     * Outcomes of miLogin reduced to three cases; for an unrecognised code, onFailed carries a
     * message that includes the SDK code.
     */
    public interface LoginCallback {
        void onSuccess();
        void onCancel();
        void onFailed(String message);
    }

    /**
     * Written only inside the synchronized block in prepare and never reset, so once true it stays
     * true for this instance.
     */
    private boolean prepared;

    public boolean prepare(Context context, String appId, String appKey) {
        synchronized (this) {
            if (prepared) {
                return true;
            }
            // A null context or a mismatch returns false without setting prepared, so a later call
            // can repeat the check.
            if (context == null || !matchesManifest(context, appId, appKey)) {
                return false;
            }
            prepared = true;
            return true;
        }
    }

    public boolean onPrivacyAgreed(Context context) {
        if (!prepared || context == null) {
            return false;
        }
        try {
            MiCommplatform.getInstance().onUserAgreed(context);
            return true;
        } catch (RuntimeException | LinkageError exception) {
            AdLog.w("Xiaomi union privacy signal unavailable", exception);
            return false;
        }
    }

    /**
     * Returns true only when the request was handed to the SDK; the outcome then arrives later
     * through the listener. On false, the callback's onFailed has already been called
     * synchronously.
     */
    public boolean login(Activity activity, LoginCallback callback) {
        if (!prepared || activity == null) {
            CallbackUtils.ifPresent(callback, listener ->
                    listener.onFailed("Xiaomi union is not initialized"));
            return false;
        }
        try {
            MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int code, MiAccountInfo info) {
                    // 0: login succeeded, -12: user cancelled login.
                    if (code == 0 && info != null) {
                        CallbackUtils.ifPresent(callback, LoginCallback::onSuccess);
                    } else if (code == -12) {
                        CallbackUtils.ifPresent(callback, LoginCallback::onCancel);
                    } else {
                        CallbackUtils.ifPresent(callback, listener ->
                                listener.onFailed("Xiaomi login failed code=" + code));
                    }
                }
            });
            return true;
        } catch (RuntimeException | LinkageError exception) {
            AdLog.w("Xiaomi union login unavailable", exception);
            CallbackUtils.ifPresent(callback, listener ->
                    listener.onFailed("Xiaomi union login unavailable"));
            return false;
        }
    }

    /**
     * The onExit runnable runs only for the confirmed code. Any other code leaves it unrun, and
     * nothing else is reported.
     */
    public boolean exit(Activity activity, Runnable onExit) {
        if (!prepared || activity == null) {
            return false;
        }
        try {
            MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
                @Override
                public void onExit(int code) {
                    // 10001: user confirmed exit.
                    if (code == 10001) {
                        CallbackUtils.ifPresent(onExit, Runnable::run);
                    }
                }
            });
            return true;
        } catch (RuntimeException | LinkageError exception) {
            AdLog.w("Xiaomi union exit unavailable", exception);
            return false;
        }
    }

    private boolean matchesManifest(Context context, String expectedAppId, String expectedAppKey) {
        try {
            ApplicationInfo application = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = application.metaData;
            // Values are read as Object and converted with String.valueOf, so numeric meta-data is
            // compared by its text form. The expected values come from XiaomiChannelConfig with
            // the "mi_" prefix, so the manifest entries must carry it too, e.g. "mi_12345".
            String manifestAppId = metaData == null ? "" : String.valueOf(metaData.get("miGameAppId"));
            String manifestAppKey = metaData == null ? "" : String.valueOf(metaData.get("miGameAppKey"));
            if (expectedAppId.equals(manifestAppId) && expectedAppKey.equals(manifestAppKey)) {
                return true;
            }
            AdLog.w("Xiaomi manifest app credentials do not match host zy_config.json");
        } catch (PackageManager.NameNotFoundException | RuntimeException exception) {
            AdLog.w("Xiaomi manifest app credentials are unavailable", exception);
        }
        return false;
    }
}
