/*
 * Runs channel ad initialization with at most one attempt in flight and remembers success. Each
 * init call runs through mainThreadExecutor. The first call starts adapter.init, and calls that
 * arrive during that attempt only add their callback to pendingCallbacks. The channel's first
 * reported result releases every queued callback. Success sets initialized, so later calls succeed
 * at once; failure clears initializing, so the next init starts a new attempt.
 */
package com.dradeto.adsdk.internal.ad;

import android.content.Context;

import com.dradeto.adsdk.channel.ad.AdInitCallback;
import com.dradeto.adsdk.channel.api.ChannelAdapter;
import com.dradeto.adsdk.channel.api.ChannelConfig;
import com.dradeto.adsdk.channel.runtime.ChannelContext;
import com.dradeto.adsdk.internal.runtime.MainThreadExecutor;
import com.dradeto.adsdk.internal.util.AdLog;
import com.dradeto.adsdk.internal.util.CallbackUtils;
import com.dradeto.adsdk.internal.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;

public final class AdInitCoordinator {
    private final ChannelAdapter adapter;
    private final ChannelConfig config;
    private final MainThreadExecutor mainThreadExecutor;
    /**
     * Callbacks waiting on the current attempt; emptied each time a result is delivered.
     */
    private final List<AdInitCallback> pendingCallbacks = new ArrayList<>();

    /**
     * True from the call to adapter.init until its first result or a synchronous throw.
     */
    private boolean initializing;
    private boolean initialized;

    public AdInitCoordinator(ChannelAdapter adapter, ChannelConfig config, MainThreadExecutor mainThreadExecutor) {
        this.adapter = adapter;
        this.config = config;
        this.mainThreadExecutor = mainThreadExecutor == null ? MainThreadExecutor.direct() : mainThreadExecutor;
    }

    public void init(final Context context, AdInitCallback callback) {
        mainThreadExecutor.execute(() -> initOnMain(context, callback));
    }

    public boolean isInitialized() {
        return initialized;
    }

    private void initOnMain(Context context, AdInitCallback callback) {
        AdLog.diag("adInitCoordinator.init appContext=" + ValueUtils.className(context)
            + " initialized=" + initialized
            + " initializing=" + initializing
            + " config=" + config.getClass().getName());

        // A null context fails only this caller and is never queued, so an attempt in flight is
        // unaffected.
        if (context == null) {
            notifyFailed(callback, "invalid context");
            return;
        }
        if (initialized) {
            AdLog.diag("adInitCoordinator.alreadyInitialized");
            notifySuccess(callback);
            return;
        }

        // Queued before the initializing check, so the caller that starts the attempt and any
        // caller joining it are released together.
        CallbackUtils.ifPresent(callback, pendingCallbacks::add);

        // An init is already in flight; the queued callback is notified when it completes.
        if (initializing) {
            return;
        }

        // Set before calling the adapter, so a nested or later init during this attempt joins the
        // queue instead of starting a second one.
        initializing = true;
        try {
            AdInitCallback adapterCallback = new AdInitCallback() {
                // Per attempt, so a late second report from the channel, or one from an earlier
                // attempt's callback, cannot resolve the current queue.
                private boolean completed;

                @Override
                public void onSuccess() {
                    complete(true, "");
                }

                @Override
                public void onFailed(String errorMsg) {
                    complete(false, errorMsg);
                }

                // Only the first result reported by the channel is honoured.
                private void complete(boolean success, String errorMsg) {
                    // The result is applied through mainThreadExecutor, the same path init calls
                    // take.
                    mainThreadExecutor.execute(() -> {
                        if (completed) {
                            AdLog.w("ad init callback ignored: already completed");
                            return;
                        }
                        completed = true;
                        initializing = false;
                        if (success) {
                            AdLog.diag("adInitCoordinator.success");
                            initialized = true;
                            notifyPendingSuccess();
                            return;
                        }
                        AdLog.diag("adInitCoordinator.failed reason=" + errorMsg);
                        notifyPendingFailed(errorMsg);
                    });
                }
            };
            adapter.init(new ChannelContext(context), config, adapterCallback);
        } catch (RuntimeException | LinkageError e) {
            initializing = false;
            AdLog.w("ad init failed", e);
            notifyPendingFailed("ad init failed");
        }
    }

    private void notifySuccess(AdInitCallback callback) {
        CallbackUtils.ifPresent(callback, item -> mainThreadExecutor.execute(item::onSuccess));
    }

    private void notifyFailed(AdInitCallback callback, String errorMsg) {
        CallbackUtils.ifPresent(callback, item -> mainThreadExecutor.execute(() -> item.onFailed(errorMsg)));
    }

    private void notifyPendingSuccess() {
        // Copy then clear, so each queued callback is notified exactly once and the list is empty
        // for the next attempt.
        List<AdInitCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (AdInitCallback callback : callbacks) {
            notifySuccess(callback);
        }
    }

    private void notifyPendingFailed(String errorMsg) {
        List<AdInitCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (AdInitCallback callback : callbacks) {
            notifyFailed(callback, errorMsg);
        }
    }
}
