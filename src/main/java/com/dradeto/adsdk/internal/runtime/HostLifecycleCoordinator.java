/*
 * Routes host activity lifecycle events to the exit gesture, floating ball, login and ad
 * collaborators, running each step through the shared main-thread executor. On create it installs
 * the exit gesture and registers the floating ball lifecycle. Only when login has already
 * succeeded does it also ask the ad coordinator to prepare for the host, and the floating ball's
 * create hook runs once that preparation calls back. On resume it installs the exit gesture again
 * after a fixed delay. Every collaborator except the executor may be null and is then skipped.
 */
package com.dradeto.adsdk.internal.runtime;

import android.app.Activity;

import com.dradeto.adsdk.internal.ad.RuntimeAdCoordinator;
import com.dradeto.adsdk.internal.exit.ExitGestureInstaller;
import com.dradeto.adsdk.internal.floating.FloatingBallController;
import com.dradeto.adsdk.internal.login.RuntimeLoginCoordinator;

public final class HostLifecycleCoordinator {
    /**
     * Delay before the post-resume gesture install. Under the direct executor a positive delay
     * makes postDelayed run nothing, so with that executor the resume step does not happen.
     */
    private static final long ENGINE_CALLBACK_SETTLE_DELAY_MS = 500L;

    private final MainThreadExecutor mainThreadExecutor;
    private final RuntimeLoginCoordinator loginCoordinator;
    private final RuntimeAdCoordinator adCoordinator;
    private final FloatingBallController floatingBallController;
    private final ExitGestureInstaller exitGestureInstaller;

    public HostLifecycleCoordinator(
            MainThreadExecutor mainThreadExecutor,
            RuntimeLoginCoordinator loginCoordinator,
            RuntimeAdCoordinator adCoordinator,
            FloatingBallController floatingBallController,
            ExitGestureInstaller exitGestureInstaller
    ) {
        // A null executor falls back to the direct one, which runs work inline on the calling
        // thread.
        this.mainThreadExecutor = mainThreadExecutor == null ? MainThreadExecutor.direct() : mainThreadExecutor;
        this.loginCoordinator = loginCoordinator;
        this.adCoordinator = adCoordinator;
        this.floatingBallController = floatingBallController;
        this.exitGestureInstaller = exitGestureInstaller;
    }

    public void onActivityCreate(Activity activity) {
        mainThreadExecutor.execute(() -> {
            if (exitGestureInstaller != null) {
                exitGestureInstaller.install(activity);
            }
            if (floatingBallController != null) {
                floatingBallController.registerLifecycle(activity);
            }
            if (loginCoordinator != null && loginCoordinator.hasLoginSucceeded() && adCoordinator != null) {
                // The floating ball's create hook runs only from this completion callback, so it
                // always follows ad preparation and never runs before login.
                adCoordinator.prepareForHost(activity, () -> {
                    if (floatingBallController != null) {
                        floatingBallController.onActivityCreate(activity);
                    }
                });
            }
        });
    }

    public void onActivityResume(Activity activity) {
        mainThreadExecutor.postDelayed(() -> {
            if (exitGestureInstaller != null) {
                exitGestureInstaller.installAfterResume(activity);
            }
        }, ENGINE_CALLBACK_SETTLE_DELAY_MS);
    }

    /**
     * Only the floating ball is released here; the ad coordinator is disposed separately by
     * SdkRuntime.dispose.
     */
    public void dispose() {
        if (floatingBallController != null) {
            floatingBallController.dispose();
        }
    }
}
