// Stand-in for the Xiaomi game-centre SDK (sign-in service), not the real SDK: it answers through
// the listeners on the main looper as the service would, so the library's code can run.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public class MiCommplatform {
    /** Code of the next login answer when a test sets it (-12 is a cancel); null: the usual answer. */
    public static Integer nextLoginCode;

    private static final MiCommplatform INSTANCE = new MiCommplatform();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean userAgreed;

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void onUserAgreed(Context context) {
        userAgreed = true;
    }

    /** Succeeds with an account once the user agreed; before that the login fails with -1. */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        int code = nextLoginCode != null ? nextLoginCode : userAgreed ? 0 : -1;
        nextLoginCode = null;
        MiAccountInfo account = code == 0 ? new MiAccountInfo() : null;
        mainHandler.post(() -> listener.finishLoginProcess(code, account));
    }

    /** The player confirms the exit dialog. */
    public void miAppExit(Activity activity, OnExitListner listener) {
        mainHandler.post(() -> listener.onExit(10001));
    }
}
