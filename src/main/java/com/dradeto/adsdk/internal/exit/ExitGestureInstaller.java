package com.dradeto.adsdk.internal.exit;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Window;

import com.dradeto.adsdk.internal.util.ActivityChecks;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Consumer;

/**
 * Puts a back handler in front of the activity's window callback, so the back key asks the exit
 * action instead of running the activity's own back. It takes the back key of a game that has
 * not opted in to OnBackInvokedCallback; with the opt-in, Android hands back to the
 * OnBackInvokedDispatcher instead.
 */
public final class ExitGestureInstaller {
    private final Consumer<Activity> exitAction;

    public ExitGestureInstaller(Consumer<Activity> exitAction) {
        this.exitAction = exitAction;
    }

    /**
     * Does nothing when the handler is already the window's callback, so an activity gets one.
     */
    public void install(Activity activity) {
        if (!ActivityChecks.isUsable(activity) || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        Window.Callback current = window.getCallback();
        if (current == null || isBackHandler(current)) {
            return;
        }
        window.setCallback((Window.Callback) Proxy.newProxyInstance(
                Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class},
                new BackHandler(activity, current)));
    }

    /**
     * The engine may set its own window callback once it resumes; this puts the handler back in
     * front of it.
     */
    public void installAfterResume(Activity activity) {
        install(activity);
    }

    private static boolean isBackHandler(Window.Callback callback) {
        return Proxy.isProxyClass(callback.getClass())
                && Proxy.getInvocationHandler(callback) instanceof BackHandler;
    }

    private final class BackHandler implements InvocationHandler {
        private final Activity activity;
        private final Window.Callback delegate;

        BackHandler(Activity activity, Window.Callback delegate) {
            this.activity = activity;
            this.delegate = delegate;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("dispatchKeyEvent".equals(method.getName()) && args[0] instanceof KeyEvent
                    && ((KeyEvent) args[0]).getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Both halves of the key are consumed; the release asks the exit action once.
                KeyEvent event = (KeyEvent) args[0];
                if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    exitAction.accept(activity);
                }
                return true;
            }
            try {
                return method.invoke(delegate, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
