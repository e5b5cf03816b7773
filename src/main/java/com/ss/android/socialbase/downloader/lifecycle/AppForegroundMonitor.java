/*
 * Process-wide singleton that tracks whether the app is in the foreground by watching Activity
 * lifecycle callbacks, once attach has received an Application. It keeps the hash code of the
 * active activity. A start or resume while that hash is 0 marks the app foreground and notifies
 * listeners. A stop of the activity whose hash matches resets it to 0 and notifies background.
 * isForeground reads a three-state value and fills an unknown state from whether this is the main
 * process; isVisible also requires that no pause is pending.
 */
package com.ss.android.socialbase.downloader.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 进程级前后台状态监听。
 * <p>
 * 通过 {@link Application.ActivityLifecycleCallbacks} 感知前后台，并通知已注册的监听者。
 */
public class AppForegroundMonitor {

    /**
     * 业务层可选注入的状态钩子（空接口）。
     */
    public interface StateHook {
    }

    /**
     * Called synchronously from the lifecycle callbacks, once per foreground or background
     * transition rather than once per activity.
     */
    public interface StateListener {
        void onForeground();

        void onBackground();
    }

    /**
     * 静态内部类单例持有器。
     */
    public static class InstanceHolder {
        /**
         * The holder class is only initialized on the first getInstance call, and Java class
         * initialization makes creating it thread-safe.
         */
        private static final AppForegroundMonitor INSTANCE = new AppForegroundMonitor();
    }

    /**
     * Every access synchronizes on the list itself.
     */
    private final List<StateListener> listeners = new ArrayList<>();
    private StateHook hook;
    private Application application;
    /**
     * Weak so the singleton does not keep the last started activity alive.
     */
    private WeakReference<Activity> activityRef;
    /**
     * 当前活跃 Activity 的 hashCode，0 表示没有。
     */
    private int activeActivityHash;
    /**
     * -1 means not yet known, 1 foreground, 0 background; volatile so reads on other threads see
     * the latest write.
     */
    private volatile int foregroundState = -1;
    /**
     * Set on pause, and cleared on start, resume and stop.
     */
    private volatile boolean paused = false;

    private AppForegroundMonitor() {
    }

    public static AppForegroundMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 附加 Application ：第一次有效调用会注册 ActivityLifecycleCallbacks ，
     * 之后再次调用直接忽略，监听器不会被注册两次。
     */
    public void attach(Context context) {
        // Unlocked fast path, then a second check under the lock, so two concurrent first calls
        // register the callbacks only once.
        if (application != null) {
            return;
        }
        // Contexts that are not the Application itself, such as an Activity, are ignored, and
        // attach can be called again later.
        if (!(context instanceof Application)) {
            return;
        }
        synchronized (this) {
            if (application != null) {
                return;
            }
            application = (Application) context;
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public void setHook(StateHook hook) {
        this.hook = hook;
    }

    /**
     * 当前进程是否处于前台：内部通过 ActivityLifecycleCallbacks 维护。
     * 尚未确定时，按当前进程是否为主进程初始化。
     */
    public boolean isForeground() {
        // The volatile field is read once into a local so the check and the return use the same
        // value.
        int state = foregroundState;
        if (state == -1) {
            // Before any lifecycle event, the main process counts as foreground. A process named
            // after the package with a ":push" suffix gets 0, and the result stays cached until a
            // lifecycle event changes it.
            state = isMainProcess() ? 1 : 0;
            foregroundState = state;
        }
        return state == 1;
    }

    public boolean isVisible() {
        return isForeground() && !paused;
    }

    public void addListener(StateListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            // Adding the same listener twice has no effect.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(StateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns null instead of an empty array; callers skip notification on null. The copy lets
     * listeners add or remove listeners while being notified.
     */
    private StateListener[] snapshotListeners() {
        synchronized (listeners) {
            if (listeners.size() > 0) {
                return listeners.toArray(new StateListener[0]);
            }
            return null;
        }
    }

    private void notifyForeground() {
        // The state is updated before listeners run, so a listener that calls isForeground sees
        // the new value.
        foregroundState = 1;
        StateListener[] array = snapshotListeners();
        if (array == null) {
            return;
        }
        for (StateListener listener : array) {
            listener.onForeground();
        }
    }

    private void notifyBackground() {
        foregroundState = 0;
        StateListener[] array = snapshotListeners();
        if (array == null) {
            return;
        }
        for (StateListener listener : array) {
            listener.onBackground();
        }
    }

    private boolean isMainProcess() {
        try {
            Context ctx = application;
            // Without an attached Application there is no package name to compare, so it reports
            // not main.
            if (ctx == null) {
                return false;
            }
            String pkg = ctx.getPackageName();
            // Main process means the process name equals the package name. Any exception counts
            // as not main.
            String processName = Application.getProcessName();
            return TextUtils.equals(pkg, processName);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Trace: A starts with hash 0, becomes active and foreground is sent. B
                    // starts, becomes active with no event. A stops, no match. B stops, match,
                    // background is sent.
                    activityRef = new WeakReference<>(activity);
                    int oldActivityHash = activeActivityHash;
                    activeActivityHash = null != activity ? activity.hashCode() : oldActivityHash;
                    paused = false;
                    // Only the move from no active activity notifies, so switching between
                    // activities sends no extra foreground event.
                    if (oldActivityHash == 0) {
                        notifyForeground();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    int oldActivityHash = activeActivityHash;
                    paused = false;
                    // Resume repeats the start bookkeeping, so an activity first seen at resume
                    // still marks the app foreground.
                    activeActivityHash = null != activity ? activity.hashCode() : oldActivityHash;
                    if (oldActivityHash == 0) {
                        notifyForeground();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    paused = true;
                    // If nothing is active yet, the pausing activity is recorded so that its later
                    // stop can still send background.
                    if (activeActivityHash == 0 && null != activity) {
                        activeActivityHash = activity.hashCode();
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Only the stop of the active activity counts; stops of activities left behind
                    // earlier are ignored.
                    if (null != activity && activity.hashCode() == activeActivityHash) {
                        activeActivityHash = 0;
                        notifyBackground();
                    }
                    // Cleared on every stop, whether or not it matched.
                    paused = false;
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
}
