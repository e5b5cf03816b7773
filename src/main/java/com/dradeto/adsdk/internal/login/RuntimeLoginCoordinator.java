/*
 * Orchestrates login on the main thread. Every public entry point posts its work to
 * mainThreadExecutor. Vendor initialization must succeed before the privacy-agreed signal is sent,
 * and the signal before login, because prepareOnMain calls initializeOnMain first and login runs
 * prepareOnMain inside the privacy gate. A missing dependency, a vendor exception or a refusal
 * from the gate each becomes an onFailed result delivered through RuntimeLoginCallback. A
 * successful login sets loginSucceeded and runs the listener before the caller's onSuccess.
 */
package com.dradeto.adsdk.internal.login;

import android.app.Activity;
import android.content.Context;

import com.dradeto.adsdk.LoginCallback;
import com.dradeto.adsdk.channel.login.LoginDelegate;
import com.dradeto.adsdk.internal.privacy.PrivacyGate;
import com.dradeto.adsdk.internal.runtime.MainThreadExecutor;
import com.dradeto.adsdk.internal.util.AdLog;

/**
 * 运行期登录编排器。
 * 在主线程上依次完成登录 vendor 初始化、隐私授权信号和登录调用，
 * 所有 vendor 异常只记录日志并转为失败结果。
 */
public final class RuntimeLoginCoordinator {

    private final MainThreadExecutor mainThreadExecutor;

    private final PrivacyGate privacyGate;

    private final LoginDelegate loginDelegate;

    /**
     * May be null. It runs on each successful login result, after loginSucceeded is set.
     */
    private final Runnable loginSuccessListener;

    /**
     * These flags are written only inside tasks run by mainThreadExecutor, and they are never reset
     * once set. loginSucceeded is volatile because hasLoginSucceeded may read it from any thread.
     */
    private boolean vendorInitialized;

    /**
     * Set only once both initialization and onPrivacyAgreed have succeeded. A failed attempt
     * leaves it false, so the next call tries again.
     */
    private boolean privacyPrepared;

    private volatile boolean loginSucceeded;

    /**
     * 在隐私授权之前初始化登录 vendor。
     * 该入口不持有 Activity；初始化失败只记录日志。
     */
    public void prepareBeforePrivacy(Context context) {
        mainThreadExecutor.execute(() -> initializeOnMain(context));
    }

    public RuntimeLoginCoordinator(
            MainThreadExecutor mainThreadExecutor,
            PrivacyGate privacyGate,
            LoginDelegate loginDelegate,
            Runnable loginSuccessListener
    ) {
        // Never null after construction.
        this.mainThreadExecutor = mainThreadExecutor == null ? MainThreadExecutor.direct() : mainThreadExecutor;
        this.privacyGate = privacyGate;
        this.loginDelegate = loginDelegate;
        this.loginSuccessListener = loginSuccessListener;
    }

    /**
     * 隐私授权成功后向登录 vendor 输出生命周期信号。
     * 优先传 application Context，内部吞掉 vendor 异常。
     */
    public void prepareAfterPrivacy(Context context) {
        mainThreadExecutor.execute(() -> prepareOnMain(context));
    }

    /** 登录入口：delegate 与隐私守门器可用时，经隐私守门器放行后再发起登录。 */
    public void login(Activity activity, LoginCallback callback) {
        mainThreadExecutor.execute(() -> loginOnMain(activity, callback));
    }

    /** 返回登录是否已成功。 */
    public boolean hasLoginSucceeded() {
        return loginSucceeded;
    }

    private void loginOnMain(Activity activity, LoginCallback callback) {
        // Both are checked on the main thread, so a missing dependency is reported through the
        // callback rather than by throwing.
        if (privacyGate == null || loginDelegate == null) {
            notifyFailure(callback, "login is unavailable");
            return;
        }
        boolean accepted;
        try {
            // run returns false when privacy is not accepted, and the failure is reported below.
            // It hands the runnable to this same executor, so on the main thread it runs inline,
            // inside this try.
            accepted = privacyGate.run(activity, () -> {
                // The activity passed here serves only as the source of the application context.
                // If preparation fails, the vendor login is never started.
                if (!prepareOnMain(activity)) {
                    notifyFailure(callback, "login is unavailable");
                    return;
                }
                // The wrapper sets loginSucceeded through the hook and dispatches vendor results
                // through the executor, so only the first one reaches the caller.
                loginDelegate.login(activity, new RuntimeLoginCallback(
                        callback,
                        this::markLoginSucceeded,
                        mainThreadExecutor::execute
                ));
            });
        } catch (RuntimeException | LinkageError e) {
            // 隐私守门器或 delegate 同步抛错时转为失败回调，不向调用方传播。
            AdLog.w("runtime login failed", e);
            notifyFailure(callback, "login is unavailable");
            return;
        }
        // If the gate accepted but preparation failed, the failure was already reported inside the
        // runnable, so nothing more is sent here.
        if (!accepted) {
            notifyFailure(callback, "privacy is not agreed");
        }
    }

    private boolean prepareOnMain(Context context) {
        // After the first success this returns at once, without calling the vendor again.
        if (privacyPrepared) {
            return true;
        }
        if (context == null || loginDelegate == null) {
            return false;
        }
        if (!initializeOnMain(context)) {
            return false;
        }
        // Falls back to the given context when getApplicationContext returns null.
        Context appContext = context.getApplicationContext();
        try {
            loginDelegate.onPrivacyAgreed(appContext != null ? appContext : context);
            privacyPrepared = true;
            AdLog.diag("runtimeLogin.privacyPrepared");
            return true;
        } catch (RuntimeException | LinkageError e) {
            // vendor 回调异常只记录日志，不向外传播。
            AdLog.w("runtime login privacy signal failed", e);
            return false;
        }
    }

    private boolean initializeOnMain(Context context) {
        if (vendorInitialized) {
            return true;
        }
        if (context == null || loginDelegate == null) {
            return false;
        }
        Context appContext = context.getApplicationContext();
        try {
            // A vendor exception leaves vendorInitialized false and is turned into a false return,
            // which callers report as "login is unavailable".
            loginDelegate.initialize(appContext != null ? appContext : context);
            vendorInitialized = true;
            AdLog.diag("runtimeLogin.vendorInitialized");
            return true;
        } catch (RuntimeException | LinkageError e) {
            // 登录初始化隔离 vendor 异常，后续登录请求会拿到明确失败回调。
            AdLog.w("runtime login vendor initialization failed", e);
            return false;
        }
    }

    private void markLoginSucceeded() {
        loginSucceeded = true;
        if (loginSuccessListener != null) {
            loginSuccessListener.run();
        }
    }

    /**
     * The empty hook ensures a failure can never mark login as succeeded. The result is dispatched
     * through the executor in the same way as vendor results.
     */
    private void notifyFailure(LoginCallback callback, String message) {
        new RuntimeLoginCallback(callback, () -> {
        }, mainThreadExecutor::execute).onFailed(message);
    }
}
