/*
 * Wraps a LoginCallback so that only the first result, whether success, cancel or failure, reaches
 * the outer callback, and later results are dropped. Each result becomes a task sent through the
 * optional dispatcher. The completed check runs inside that task, not at call time. On success the
 * hook runs before the outer callback's onSuccess.
 */
package com.dradeto.adsdk.internal.login;

import com.dradeto.adsdk.LoginCallback;
import com.dradeto.adsdk.internal.util.CallbackUtils;

/**
 * 包层级登录 callback。
 * 它只负责 callback 的单次完成保证和派发：无论收到哪种结果，外部 callback 最多被通知一次。
 */
public final class RuntimeLoginCallback implements LoginCallback {

    /** 用于把外部 callback 派发到指定执行上下文。 */
    public interface Dispatcher {
        void dispatch(Runnable task);
    }

    private final LoginCallback callback;

    private final Runnable successHook;

    private final Dispatcher dispatcher;

    /**
     * Checked and set only inside the dispatched task, and it is not volatile. Single completion
     * therefore holds when every dispatched task runs on the same thread.
     */
    private boolean completed;

    public RuntimeLoginCallback(LoginCallback callback, Runnable successHook, Dispatcher dispatcher) {
        this.callback = callback;
        this.successHook = successHook;
        this.dispatcher = dispatcher;
    }

    @Override
    public void onSuccess() {
        complete(() -> {
            // The hook runs first, so any state it sets is already in place when the outer
            // callback sees success.
            if (successHook != null) {
                successHook.run();
            }
            CallbackUtils.ifPresent(callback, LoginCallback::onSuccess);
        });
    }

    @Override
    public void onCancel() {
        complete(() -> CallbackUtils.ifPresent(callback, LoginCallback::onCancel));
    }

    @Override
    public void onFailed(String message) {
        complete(() -> CallbackUtils.ifPresent(callback, cb -> cb.onFailed(message)));
    }

    private void complete(Runnable task) {
        Runnable dispatchedTask = () -> {
            if (completed) {
                return;
            }
            completed = true;
            task.run();
        };
        // With no dispatcher, the task runs synchronously on the calling thread.
        if (dispatcher == null) {
            dispatchedTask.run();
            return;
        }
        dispatcher.dispatch(dispatchedTask);
    }
}
