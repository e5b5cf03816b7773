/*
 * Drives the launch flow controller through fake actions and a fake delayed executor. Each action
 * records a step name and keeps its callback, so a test can answer login, ad init or splash late,
 * twice or not at all. The executor holds the single pending timeout instead of scheduling it. The
 * steps list then shows which actions the controller took, in order.
 */
package com.dradeto.adsdk.internal.launch;

import static org.junit.Assert.assertEquals;

import com.dradeto.adsdk.LoginCallback;
import com.dradeto.adsdk.channel.ad.AdInitCallback;
import com.dradeto.adsdk.channel.ad.SplashCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launch flow's stages: late, repeated and timed-out results.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkLaunchFlowControllerTest {
    private final List<String> steps = new ArrayList<>();
    private final List<LoginCallback> logins = new ArrayList<>();
    private final List<AdInitCallback> inits = new ArrayList<>();
    private final List<SplashCallback> splashes = new ArrayList<>();
    /**
     * Holds the pending login timeout, or null once the controller has removed it; a test runs it
     * by hand to make the delay elapse.
     */
    private Runnable timeout;

    private final AdSdkLaunchFlowController flow = new AdSdkLaunchFlowController(
            new AdSdkLaunchFlowController.Actions() {
                @Override
                public void login(LoginCallback callback) {
                    steps.add("login");
                    logins.add(callback);
                }

                @Override
                public void initAds(AdInitCallback callback) {
                    steps.add("init");
                    inits.add(callback);
                }

                @Override
                public void showSplash(SplashCallback callback) {
                    steps.add("splash");
                    splashes.add(callback);
                }

                @Override
                public void enterGame() {
                    steps.add("enter");
                }

                @Override
                public void showLoginRetry(String message) {
                    steps.add("retry: " + message);
                }
            },
            new AdSdkLaunchFlowController.DelayedExecutor() {
                @Override
                public void postDelayed(Runnable runnable, long delayMs) {
                    // Any timeout other than 120 seconds fails the test here.
                    assertEquals(120_000L, delayMs);
                    timeout = runnable;
                }

                @Override
                public void removeCallbacks(Runnable runnable) {
                    if (timeout == runnable) {
                        timeout = null;
                    }
                }
            });

    @Test
    public void loginTimeoutOffersRetryAndDropsTheLateAnswer() {
        flow.start();
        // Once the timeout fires, the first login's late success is ignored; a second start issues
        // a new login, and its failure, even with an empty message, shows the generic failure
        // text.
        timeout.run();
        logins.get(0).onSuccess();
        flow.start();
        logins.get(1).onFailed("");

        assertEquals(Arrays.asList("login", "retry: 登录超时，请重新登录", "login", "retry: 登录失败，请重新登录"), steps);
    }

    @Test
    public void adInitFailureEntersTheGameWithoutSplash() {
        flow.start();
        logins.get(0).onSuccess();
        // A failed ad init enters the game without a splash, and a later success from the same
        // callback adds nothing.
        inits.get(0).onFailed("no network");
        inits.get(0).onSuccess();

        assertEquals(Arrays.asList("login", "init", "enter"), steps);
        // Login success has already removed the login timeout.
        assertEquals(null, timeout);
    }

    @Test
    public void gameIsEnteredOnceAndTheFlowDoesNotRestart() {
        flow.start();
        logins.get(0).onSuccess();
        inits.get(0).onSuccess();
        splashes.get(0).onFinished("dismissed");
        // A second splash answer and another start both leave the steps unchanged.
        splashes.get(0).onFinished("timeout");
        flow.start();

        assertEquals(Arrays.asList("login", "init", "splash", "enter"), steps);
    }

    @Test
    public void destroyDropsTheLoginAnswerAndItsTimeout() {
        flow.start();
        // Destroying right after start removes the timeout and turns the login answer into a
        // no-op.
        flow.destroy();
        logins.get(0).onSuccess();

        assertEquals(Arrays.asList("login"), steps);
        assertEquals(null, timeout);
    }
}
