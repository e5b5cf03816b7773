/*
 * Runs an action only once the user has agreed to the privacy terms, reading and writing that flag
 * through the given store. A null executor is replaced by MainThreadExecutor.direct().
 */
package com.dradeto.adsdk.internal.privacy;

import android.app.Activity;
import android.content.Context;

import com.dradeto.adsdk.internal.runtime.MainThreadExecutor;
import com.dradeto.adsdk.internal.util.ActivityChecks;
import com.dradeto.adsdk.internal.util.AdLog;

public final class PrivacyGate {
    private final MainThreadExecutor mainThreadExecutor;
    private final PrivacyStore privacyStore;

    public PrivacyGate(MainThreadExecutor mainThreadExecutor, PrivacyStore privacyStore) {
        this.mainThreadExecutor = mainThreadExecutor == null ? MainThreadExecutor.direct() : mainThreadExecutor;
        // The store is not null-checked, so isAgreed and setAgreed need a non-null store.
        this.privacyStore = privacyStore;
    }

    /**
     * Returns true when the action was handed to the executor, not when it finished. A finishing
     * activity or a missing agreement returns false, and the runnable is dropped rather than
     * queued.
     */
    public boolean run(Activity activity, Runnable runnable) {
        if (!ActivityChecks.isNotFinishing(activity)) {
            AdLog.w("privacy gate skipped: invalid activity");
            return false;
        }
        if (isAgreed(activity)) {
            AdLog.d("privacy already agreed");
            mainThreadExecutor.execute(runnable);
            return true;
        }
        AdLog.w("privacy not agreed, action skipped");
        return false;
    }

    public boolean isAgreed(Context context) {
        return privacyStore.isAgreed(context);
    }

    public void setAgreed(Context context, boolean agreed) {
        privacyStore.setAgreed(context, agreed);
    }
}
