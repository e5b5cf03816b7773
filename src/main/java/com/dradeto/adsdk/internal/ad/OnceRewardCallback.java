/*
 * Wraps a RewardCallback so that only the first onReward or onFailed reaches the host, after which
 * an optional completionHook runs. Both steps run inside one mainThreadExecutor task, and the
 * completed flag is read and written only there.
 */
package com.dradeto.adsdk.internal.ad;

import com.dradeto.adsdk.RewardCallback;
import com.dradeto.adsdk.internal.runtime.MainThreadExecutor;
import com.dradeto.adsdk.internal.util.CallbackUtils;

public final class OnceRewardCallback implements RewardCallback {
    private final RewardCallback callback;
    private final Runnable completionHook;
    private final MainThreadExecutor mainThreadExecutor;
    private boolean completed;

    public OnceRewardCallback(RewardCallback callback, Runnable completionHook, MainThreadExecutor mainThreadExecutor) {
        this.callback = callback;
        this.completionHook = completionHook;
        this.mainThreadExecutor = mainThreadExecutor == null ? MainThreadExecutor.direct() : mainThreadExecutor;
    }

    @Override
    public void onReward(String position) {
        finish(() -> CallbackUtils.ifPresent(callback, item -> item.onReward(position)));
    }

    @Override
    public void onFailed(String position, String errorMsg) {
        finish(() -> CallbackUtils.ifPresent(callback, item -> item.onFailed(position, errorMsg)));
    }

    private void finish(Runnable callbackAction) {
        mainThreadExecutor.execute(() -> {
            if (completed) {
                return;
            }
            // Set before the host callback runs, so a reward or failure reported from inside that
            // callback is dropped.
            completed = true;
            callbackAction.run();
            // The hook runs after the host callback, so in RuntimeAdCoordinator the next reward
            // preload starts only after the host was told.
            if (completionHook != null) {
                completionHook.run();
            }
        });
    }
}
