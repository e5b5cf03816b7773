/*
 * Forwards only the first onFinished to the wrapped SplashCallback; later calls, whether from the
 * channel or from the coordinator's own fallback, are dropped.
 */
package com.dradeto.adsdk.internal.ad;

import com.dradeto.adsdk.channel.ad.SplashCallback;
import com.dradeto.adsdk.internal.runtime.MainThreadExecutor;
import com.dradeto.adsdk.internal.util.CallbackUtils;

public final class OnceSplashCallback implements SplashCallback {
    private final SplashCallback callback;
    private final MainThreadExecutor mainThreadExecutor;
    private boolean finished;

    public OnceSplashCallback(SplashCallback callback) {
        // Without an executor, MainThreadExecutor.direct() is used.
        this(callback, MainThreadExecutor.direct());
    }

    public OnceSplashCallback(SplashCallback callback, MainThreadExecutor mainThreadExecutor) {
        this.callback = callback;
        this.mainThreadExecutor = mainThreadExecutor == null ? MainThreadExecutor.direct() : mainThreadExecutor;
    }

    @Override
    public void onFinished(String errorMsg) {
        mainThreadExecutor.execute(() -> {
            if (finished) {
                return;
            }
            // Checked and set inside the executor task, so the flag and the forwarding happen in
            // the same step.
            finished = true;
            CallbackUtils.ifPresent(callback, item -> item.onFinished(errorMsg));
        });
    }
}
