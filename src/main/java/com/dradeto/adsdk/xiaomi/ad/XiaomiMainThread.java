package com.dradeto.adsdk.xiaomi.ad;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs Xiaomi SDK results on the handler's thread: inline when already there, else posted.
 */
final class XiaomiMainThread {

    private XiaomiMainThread() {
    }

    static void execute(Handler handler, Runnable action) {
        if (Looper.myLooper() == handler.getLooper()) {
            action.run();
        } else {
            handler.post(action);
        }
    }
}
