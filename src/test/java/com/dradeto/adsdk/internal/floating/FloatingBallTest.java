/*
 * Checks the floating ball that the bridge puts on the game activity after consent and login.
 * Setup logs in on a throwaway activity, starts the game activity and finds the ball among the
 * content view's children. The tests then click the logo or dispatch raw touches, and read the
 * ball's state, side and position. Idling the main looper lets posted and delayed work run.
 */
package com.dradeto.adsdk.internal.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dradeto.adsdk.ChannelSdkBridge;
import com.dradeto.adsdk.aggregate.R;
import com.dradeto.adsdk.example.UnityPlayerActivity;
import com.dradeto.adsdk.internal.floating.AdSdkFloatingBallStateMachine.Side;
import com.dradeto.adsdk.internal.floating.AdSdkFloatingBallStateMachine.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The floating ball on the game's Unity activity after login, as the bridge sets it up.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {
    private UnityPlayerActivity game;
    private AdSdkFloatingBallView ball;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void enterGameAfterLogin() {
        ChannelSdkBridge.setPrivacyAgreed(RuntimeEnvironment.getApplication(), true);
        ChannelSdkBridge.login(Robolectric.buildActivity(Activity.class).setup().get());
        idle();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        idle();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The last matching child wins; if none matches, ball stays null and the assertion below
        // fails with its message.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdSdkFloatingBallView) {
                ball = (AdSdkFloatingBallView) content.getChildAt(i);
            }
        }
        assertNotNull("no floating ball on the Unity activity", ball);
        // The ball gets a 400 by 800 frame by hand before its state layout is applied; the drag
        // test's expected x of 400 minus the ball size depends on this width.
        ball.layout(0, 0, 400, 800);
        ball.applyStateLayout();
    }

    /**
     * Down time and event time are both set to now, and the event goes to the view directly, with
     * no hit testing.
     */
    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void tapsCycleHalfFullExpandedAndFullHidesAfterOneSecond() {
        View logo = game.findViewById(R.id.dradeto_adsdk_floating_logo);
        View privacy = game.findViewById(R.id.dradeto_adsdk_floating_privacy);
        assertEquals(State.HALF_VISIBLE, ball.stateMachine().state());

        // Clicks move the ball from half visible to full, from full to expanded with the privacy
        // item shown, then back to full with that item gone.
        logo.performClick();
        assertEquals(State.FULL_VISIBLE, ball.stateMachine().state());
        logo.performClick();
        assertEquals(State.EXPANDED, ball.stateMachine().state());
        assertEquals(View.VISIBLE, privacy.getVisibility());
        logo.performClick();
        assertEquals(State.FULL_VISIBLE, ball.stateMachine().state());
        assertEquals(View.GONE, privacy.getVisibility());

        // One second of looper time runs the delayed hide back to half visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(State.HALF_VISIBLE, ball.stateMachine().state());
    }

    @Test
    public void dragSnapsToTheNearerSide() {
        View logo = game.findViewById(R.id.dradeto_adsdk_floating_logo);
        logo.performClick();

        // Dragging to x 300 ends past the middle of the 400-pixel frame, so the ball snaps right,
        // flush with the edge, and stays fully visible.
        touch(logo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(logo, MotionEvent.ACTION_MOVE, 300, 80);
        touch(logo, MotionEvent.ACTION_UP, 300, 80);

        assertEquals(Side.RIGHT, ball.currentSide());
        assertEquals(State.FULL_VISIBLE, ball.stateMachine().state());
        assertEquals(400 - ball.ballSize(), ball.currentX());
    }

    @Test
    public void privacyItemOpensThePolicyInTheWebViewDialog() {
        View logo = game.findViewById(R.id.dradeto_adsdk_floating_logo);
        logo.performClick();
        // Two clicks expand the ball so the privacy item can be clicked.
        logo.performClick();

        game.findViewById(R.id.dradeto_adsdk_floating_privacy).performClick();
        // Idling commits the dialog fragment, so the lookup by tag below finds it.
        idle();

        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("ADSDKPrivacyWebView");
        WebView webView = dialog.getView().findViewById(R.id.dradeto_adsdk_privacy_webview);
        assertEquals("https://privacy.example/privacy-policy.html", shadowOf(webView).getLastLoadedUrl());
        // Opening the policy takes the ball out of the expanded state.
        assertEquals(State.FULL_VISIBLE, ball.stateMachine().state());
    }
}
