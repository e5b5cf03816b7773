/*
 * Single-threaded state machine for the launch sequence: login, then ad init, then the splash,
 * then entering the game. Stage records the current step. Every callback checks Stage before
 * acting, so late, duplicate or stale callbacks are dropped. Each login attempt carries a numeric
 * id, and a timeout posted through DelayedExecutor sends the flow back to IDLE with a retry
 * message. Failures in ad init or the splash still lead into the game, while any login failure
 * goes back to IDLE for the host to call start again.
 */
package com.dradeto.adsdk.internal.launch;

import com.dradeto.adsdk.LoginCallback;
import com.dradeto.adsdk.channel.ad.AdInitCallback;
import com.dradeto.adsdk.channel.ad.SplashCallback;
import com.dradeto.adsdk.internal.util.AdLog;

public final class AdSdkLaunchFlowController {
  /**
   * 2 * 60 * 1000 = 120000 ms, the time a login attempt may take before the timeout runnable shows
   * the retry message.
   */
  static final long LOGIN_TIMEOUT_MS = 2L * 60L * 1000L;

  private static final String LOGIN_FAILED_MESSAGE = "登录失败，请重新登录";
  private static final String LOGIN_CANCELED_MESSAGE = "登录已取消，请重新登录";
  private static final String LOGIN_TIMEOUT_MESSAGE = "登录超时，请重新登录";

  public interface Actions {
    void login(LoginCallback callback);

    void initAds(AdInitCallback callback);

    void showSplash(SplashCallback callback);

    void enterGame();

    void showLoginRetry(String message);
  }

  /**
   * Scheduler for the login timeout. With NO_OP, which the one-argument constructor uses, the
   * timeout never fires, and a login that never calls back leaves the flow in LOGIN.
   */
  public interface DelayedExecutor {
    void postDelayed(Runnable runnable, long delayMs);

    void removeCallbacks(Runnable runnable);

    DelayedExecutor NO_OP = new DelayedExecutor() {
      @Override
      public void postDelayed(Runnable runnable, long delayMs) {
        // Intentionally does nothing.
      }

      @Override
      public void removeCallbacks(Runnable runnable) {
        // Intentionally does nothing.
      }
    };
  }

  /**
   * The normal order is IDLE, LOGIN, AD_INIT, SPLASH, ENTERED. DESTROYED is set by destroy() and
   * is never left in the code shown.
   */
  private enum Stage {
    IDLE,
    LOGIN,
    AD_INIT,
    SPLASH,
    ENTERED,
    DESTROYED
  }

  private final Actions actions;
  private final DelayedExecutor delayedExecutor;
  private Stage stage = Stage.IDLE;
  /**
   * Incremented on every start(). Callbacks and the timeout capture the value current when they
   * were created.
   */
  private long loginAttemptId;
  /**
   * The pending timeout, or null when none is posted. It is kept so the same instance can be
   * removed from the executor.
   */
  private Runnable loginTimeoutRunnable;

  public AdSdkLaunchFlowController(Actions actions) {
    this(actions, DelayedExecutor.NO_OP);
  }

  public AdSdkLaunchFlowController(Actions actions, DelayedExecutor delayedExecutor) {
    this.actions = actions;
    // A null executor falls back to NO_OP, so the timeout code never needs a null check.
    this.delayedExecutor = delayedExecutor == null ? DelayedExecutor.NO_OP : delayedExecutor;
  }

  /**
   * Runs only from IDLE. Login cancel, failure and timeout, and a failed entry into the game,
   * return to IDLE so a retry can call start again. After ENTERED or DESTROYED it does nothing.
   */
  public void start() {
    if (stage != Stage.IDLE) {
      AdLog.diag("launchFlow.start skipped stage=" + stage);
      return;
    }
    AdLog.diag("launchFlow.start login");
    stage = Stage.LOGIN;
    // The pre-increment means the first attempt has id 1, and every retry gets a larger id than
    // any earlier callback could hold.
    final long attemptId = ++loginAttemptId;
    scheduleLoginTimeout(attemptId);
    actions.login(new LoginCallback() {
      @Override
      public void onSuccess() {
        handleLoginSuccess(attemptId);
      }

      @Override
      public void onCancel() {
        handleLoginCancel(attemptId);
      }

      @Override
      public void onFailed(String message) {
        handleLoginFailed(attemptId, message);
      }
    });
  }

  /**
   * Called when entering the game failed. Only ENTERED goes back to IDLE, so a late splash finish
   * stays a no-op and a destroyed flow stays destroyed.
   */
  public void enterGameFailed() {
    if (stage == Stage.ENTERED) {
      stage = Stage.IDLE;
    }
  }

  public void destroy() {
    // After this, every pending login, ad and splash callback fails its stage check and is
    // ignored.
    stage = Stage.DESTROYED;
    clearLoginTimeout();
  }

  private void handleLoginSuccess(long attemptId) {
    if (!isCurrentLoginAttempt(attemptId)) {
      AdLog.diag("launchFlow.loginSuccess ignored");
      return;
    }
    // Cancels the timeout before leaving LOGIN, so it cannot later show a retry over a flow that
    // has moved on.
    clearLoginTimeout();
    stage = Stage.AD_INIT;
    AdLog.diag("launchFlow.loginSuccess initAds");
    // Both outcomes lead into the game: success goes through the splash, and failure enters
    // directly.
    actions.initAds(new AdInitCallback() {
      @Override
      public void onSuccess() {
        AdLog.diag("launchFlow.adInitSuccess showSplash");
        handleAdInitSuccess();
      }

      @Override
      public void onFailed(String error) {
        AdLog.diag("launchFlow.adInitFailed enterGame reason=" + error);
        handleAdInitFailure();
      }
    });
  }

  private void handleAdInitSuccess() {
    if (!isInStage(Stage.AD_INIT)) {
      AdLog.diag("launchFlow.adInitSuccess ignored");
      return;
    }
    stage = Stage.SPLASH;
    actions.showSplash(new SplashCallback() {
      @Override
      public void onFinished(String reason) {
        AdLog.diag("launchFlow.splashFinished enterGame reason=" + reason);
        // A splash that reports finish more than once enters the game only once, because
        // enterGameOnce sets ENTERED on the first call.
        enterGameOnce();
      }
    });
  }

  private void handleAdInitFailure() {
    if (!isInStage(Stage.AD_INIT)) {
      AdLog.diag("launchFlow.adInitFailure ignored");
      return;
    }
    // The splash is skipped, and the game is entered straight from AD_INIT.
    enterGameOnce();
  }

  private void handleLoginCancel(long attemptId) {
    if (!isCurrentLoginAttempt(attemptId)) {
      AdLog.diag("launchFlow.loginCancel ignored");
      return;
    }
    clearLoginTimeout();
    AdLog.diag("launchFlow.loginCancel retry");
    stage = Stage.IDLE;
    actions.showLoginRetry(LOGIN_CANCELED_MESSAGE);
  }

  private void handleLoginFailed(long attemptId, String message) {
    if (!isCurrentLoginAttempt(attemptId)) {
      AdLog.diag("launchFlow.loginFailed ignored reason=" + message);
      return;
    }
    clearLoginTimeout();
    AdLog.diag("launchFlow.loginFailed retry reason=" + message);
    stage = Stage.IDLE;
    // A null or empty message from the login provider is replaced by the generic failure text.
    actions.showLoginRetry(isEmpty(message) ? LOGIN_FAILED_MESSAGE : message);
  }

  private boolean isEmpty(String value) {
    return value == null || value.length() == 0;
  }

  private boolean isInStage(Stage expectedStage) {
    return stage == expectedStage;
  }

  private boolean isCurrentLoginAttempt(long attemptId) {
    // Example: attempt 1 times out and start() begins attempt 2. A late onSuccess from attempt 1
    // carries id 1, not 2, so it is ignored even though stage is LOGIN again.
    return isInStage(Stage.LOGIN) && loginAttemptId == attemptId;
  }

  private void scheduleLoginTimeout(final long attemptId) {
    // Removes any earlier runnable first, so at most one timeout is pending at a time.
    clearLoginTimeout();
    loginTimeoutRunnable = new Runnable() {
      @Override
      public void run() {
        if (!isCurrentLoginAttempt(attemptId)) {
          return;
        }
        AdLog.diag("launchFlow.loginTimeout retry");
        stage = Stage.IDLE;
        // The runnable has already run, so clearing the field stops later clearLoginTimeout calls
        // from removing it again.
        loginTimeoutRunnable = null;
        actions.showLoginRetry(LOGIN_TIMEOUT_MESSAGE);
      }
    };
    delayedExecutor.postDelayed(loginTimeoutRunnable, LOGIN_TIMEOUT_MS);
  }

  private void clearLoginTimeout() {
    if (loginTimeoutRunnable != null) {
      delayedExecutor.removeCallbacks(loginTimeoutRunnable);
      loginTimeoutRunnable = null;
    }
  }

  private void enterGameOnce() {
    // Only AD_INIT and SPLASH may enter the game. IDLE, LOGIN, ENTERED and DESTROYED all skip,
    // which also guards against a second enter.
    if (stage != Stage.AD_INIT && stage != Stage.SPLASH) {
      AdLog.diag("launchFlow.enterGame skipped stage=" + stage);
      return;
    }
    AdLog.diag("launchFlow.enterGame");
    stage = Stage.ENTERED;
    actions.enterGame();
  }
}
