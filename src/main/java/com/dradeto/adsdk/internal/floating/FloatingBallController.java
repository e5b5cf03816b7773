/*
 * Decides when the floating ball exists: only after markLoginSuccess, and only on an activity
 * whose class name equals the configured Unity activity class. Registration, login, disposal and
 * the resume, pause and destroy callbacks run their work through the executor. Resume or
 * onActivityCreate remembers the activity and calls showIfEligible, and pause or destroy of the
 * owning activity detaches the view. The side and Y of a removed view are kept in retainedSide and
 * retainedY so the next view, made for each activity, reappears in the same place; a retainedY of
 * -1 makes the new view use its default Y.
 */
package com.dradeto.adsdk.internal.floating;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dradeto.adsdk.internal.launch.AdSdkLaunchConfig;
import com.dradeto.adsdk.internal.runtime.MainThreadExecutor;
import com.dradeto.adsdk.internal.util.ActivityChecks;
import com.dradeto.adsdk.internal.util.AdLog;

import java.lang.ref.WeakReference;

public final class FloatingBallController implements Application.ActivityLifecycleCallbacks {
    private final MainThreadExecutor mainThreadExecutor;
    private Application application;
    private String unityActivityClassName;
    private boolean loginSucceeded;
    /**
     * Weak references, so this controller does not keep the activity or the view reachable.
     */
    private WeakReference<Activity> resumedUnityActivity = new WeakReference<>(null);
    private WeakReference<AdSdkFloatingBallView> floatingView = new WeakReference<>(null);
    private AdSdkFloatingBallStateMachine.Side retainedSide = AdSdkFloatingBallStateMachine.Side.LEFT;
    private int retainedY = -1;

    public FloatingBallController(MainThreadExecutor mainThreadExecutor) {
        this.mainThreadExecutor = mainThreadExecutor == null
                ? MainThreadExecutor.direct()
                : mainThreadExecutor;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    public void registerLifecycle(Context context) {
        mainThreadExecutor.execute(() -> registerLifecycleOnMain(context));
    }

    /**
     * Does the same as onActivityResumed, for callers that see activity creation directly; the
     * onActivityCreated callback itself does nothing.
     */
    public void onActivityCreate(Activity activity) {
        mainThreadExecutor.execute(() -> {
            if (!isUnityActivity(activity)) {
                return;
            }
            resumedUnityActivity = new WeakReference<>(activity);
            showIfEligible(activity);
        });
    }

    public void markLoginSuccess() {
        mainThreadExecutor.execute(() -> {
            loginSucceeded = true;
            Activity activity = resumedUnityActivity.get();
            if (activity != null) {
                // Login may arrive after the Unity activity has resumed, so the ball is shown then
                // on the remembered activity.
                showIfEligible(activity);
            }
        });
    }

    public boolean hasLoginSucceeded() {
        return loginSucceeded;
    }

    /**
     * loginSucceeded stays set; because application is cleared, a later registerLifecycle can
     * register again.
     */
    public void dispose() {
        mainThreadExecutor.execute(() -> {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
                application = null;
            }
            detachCurrentView();
            resumedUnityActivity = new WeakReference<>(null);
        });
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mainThreadExecutor.execute(() -> {
            if (!isUnityActivity(activity)) {
                return;
            }
            resumedUnityActivity = new WeakReference<>(activity);
            showIfEligible(activity);
        });
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mainThreadExecutor.execute(() -> hideForActivity(activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mainThreadExecutor.execute(() -> hideForActivity(activity));
    }

    private void registerLifecycleOnMain(Context context) {
        // A repeat call is ignored while registered, and only an Application context can register
        // the callbacks.
        if (context == null || application != null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        if (!(appContext instanceof Application)) {
            return;
        }
        application = (Application) appContext;
        unityActivityClassName = AdSdkLaunchConfig.fromContext(appContext).unityActivityClassName;
        application.registerActivityLifecycleCallbacks(this);
    }

    private void hideForActivity(Activity activity) {
        AdSdkFloatingBallView view = floatingView.get();
        // Pauses of other activities are ignored; for the owner, its position is saved before its
        // view is removed.
        if (view == null || activity == null || view.ownerActivity() != activity) {
            return;
        }
        retainedSide = view.currentSide();
        retainedY = view.currentY();
        view.detach();
        floatingView = new WeakReference<>(null);
    }

    private void showIfEligible(Activity activity) {
        if (!loginSucceeded || !ActivityChecks.isNotFinishing(activity) || !isUnityActivity(activity)) {
            return;
        }

        AdSdkFloatingBallView currentView = floatingView.get();
        // Already showing on this activity, so it is just raised above views added since.
        if (currentView != null && currentView.ownerActivity() == activity && currentView.isAttachedToParent()) {
            currentView.bringToFront();
            return;
        }

        // A view from another activity, or one no longer attached, is replaced, and its position
        // is carried over first.
        if (currentView != null) {
            retainedSide = currentView.currentSide();
            retainedY = currentView.currentY();
            currentView.detach();
        }

        AdSdkFloatingBallView created = new AdSdkFloatingBallView(activity, retainedSide, retainedY, mainThreadExecutor);
        // On failure, floatingView keeps its previous value and only a warning is logged.
        if (created.attach()) {
            floatingView = new WeakReference<>(created);
        } else {
            AdLog.w("floating ball attach skipped");
        }
    }

    private void detachCurrentView() {
        AdSdkFloatingBallView view = floatingView.get();
        if (view != null) {
            view.detach();
        }
        floatingView = new WeakReference<>(null);
    }

    private boolean isUnityActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        // The class name is loaded lazily when registration has not set it yet, for example if
        // onActivityCreate runs first; the match uses the exact runtime class name, so subclasses
        // do not match.
        if (TextUtils.isEmpty(unityActivityClassName)) {
            unityActivityClassName = AdSdkLaunchConfig.fromContext(activity).unityActivityClassName;
        }
        return !TextUtils.isEmpty(unityActivityClassName)
                && unityActivityClassName.equals(activity.getClass().getName());
    }
}
