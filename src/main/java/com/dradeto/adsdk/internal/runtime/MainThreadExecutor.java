/*
 * Abstracts running work on the Android main thread, with one implementation backed by a Handler
 * on the main Looper and one that runs everything inline. In the Handler variant, execute runs
 * immediately when already on the main thread and posts otherwise, while postDelayed always
 * queues. The direct variant treats every caller as the main thread and runs delayed work only
 * when its delay is zero or negative.
 */
package com.dradeto.adsdk.internal.runtime;

import android.os.Handler;
import android.os.Looper;

public interface MainThreadExecutor {
    void execute(Runnable runnable);

    void postDelayed(Runnable runnable, long delayMillis);

    void removeCallbacks(Runnable runnable);

    boolean isMainThread();

    static MainThreadExecutor androidMainThread() {
        return new AndroidMainThreadExecutor(new Handler(Looper.getMainLooper()));
    }

    static MainThreadExecutor direct() {
        return DirectMainThreadExecutor.INSTANCE;
    }

    final class AndroidMainThreadExecutor implements MainThreadExecutor {
        private final Handler handler;

        AndroidMainThreadExecutor(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void execute(Runnable runnable) {
            if (runnable == null) {
                return;
            }
            // Running inline when already on the main thread avoids a queue round trip; from any
            // other thread the runnable is posted to the main looper.
            if (isMainThread()) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }

        @Override
        public void postDelayed(Runnable runnable, long delayMillis) {
            if (runnable != null) {
                // Negative delays are clamped to zero; for example, -50 becomes 0 and the runnable
                // is queued for the next loop pass.
                handler.postDelayed(runnable, Math.max(0L, delayMillis));
            }
        }

        @Override
        public void removeCallbacks(Runnable runnable) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
        }

        @Override
        public boolean isMainThread() {
            return Looper.myLooper() == Looper.getMainLooper();
        }
    }

    final class DirectMainThreadExecutor implements MainThreadExecutor {
        private static final DirectMainThreadExecutor INSTANCE = new DirectMainThreadExecutor();

        @Override
        public void execute(Runnable runnable) {
            if (runnable != null) {
                runnable.run();
            }
        }

        @Override
        public void postDelayed(Runnable runnable, long delayMillis) {
            // There is no queue, so a positive delay drops the runnable entirely; for example, a
            // 500 ms delay runs nothing.
            if (runnable != null && delayMillis <= 0L) {
                runnable.run();
            }
        }

        @Override
        public void removeCallbacks(Runnable runnable) {
            // Direct execution queues nothing, so there is nothing to remove.
        }

        @Override
        public boolean isMainThread() {
            // Returns true for every caller, so main-thread checks such as the one in
            // SdkRuntime.exit always pass under this executor.
            return true;
        }
    }
}
