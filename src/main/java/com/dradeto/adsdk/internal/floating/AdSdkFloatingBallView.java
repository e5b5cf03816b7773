/*
 * Full-screen overlay added to an activity's content frame that hosts one panel, either the ball
 * or the expanded menu, placed by its margins. applyStateLayout turns the state machine's state
 * and side into panel size and position and schedules auto-hide on the main-thread executor; the
 * renderer's click and privacy callbacks and the touch controller feed events in and then call it.
 * During a drag, the touch controller moves the panel directly through applyPanelPosition. Layout
 * only happens once the view has a non-zero size, so attach posts a pass after adding the view.
 * currentX and currentY keep the panel's position, which the controller reads back when it
 * replaces the view.
 */
package com.dradeto.adsdk.internal.floating;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dradeto.adsdk.internal.launch.AdSdkLaunchConfig;
import com.dradeto.adsdk.internal.privacy.PrivacyWebViewLauncher;
import com.dradeto.adsdk.internal.runtime.MainThreadExecutor;
import com.dradeto.adsdk.internal.util.ActivityChecks;

import java.lang.ref.WeakReference;

final class AdSdkFloatingBallView extends FrameLayout {
    private final WeakReference<Activity> ownerActivityReference;
    private final MainThreadExecutor mainThreadExecutor;
    private final AdSdkFloatingBallStateMachine stateMachine = new AdSdkFloatingBallStateMachine();
    private final PrivacyWebViewLauncher privacyWebViewLauncher = new PrivacyWebViewLauncher();
    private final int ballSize;
    private final int expandedLogoSize;
    private final FloatingBallMenuRenderer menuRenderer;
    private final LinearLayout panel;
    private final FloatingBallTouchController touchController;
    /**
     * Runs AUTO_HIDE_DELAY_MS after a pass that left the ball fully visible; the state machine
     * acts only if it is still FULL_VISIBLE, and the layout is then redone for the half-visible
     * ball.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            stateMachine.onAutoHideTimeout();
            applyStateLayout();
        }
    };

    /**
     * Top-left offset of the panel in container pixels; a negative currentY means no position yet
     * and is replaced by the default once attached.
     */
    private int currentX;
    private int currentY;
    /**
     * Blocks re-entry into applyStateLayout and lets the touch controller ignore cancels that
     * arrive during a pass.
     */
    private boolean applyingStateLayout;

    AdSdkFloatingBallView(
            Activity activity,
            AdSdkFloatingBallStateMachine.Side restoredSide,
            int restoredY,
            MainThreadExecutor mainThreadExecutor
    ) {
        super(activity);
        ownerActivityReference = new WeakReference<>(activity);
        this.mainThreadExecutor = mainThreadExecutor == null
                ? MainThreadExecutor.androidMainThread()
                : mainThreadExecutor;
        ballSize = dp(AdSdkFloatingBallPositioner.BALL_SIZE_DP);
        expandedLogoSize = dp(AdSdkFloatingBallPositioner.EXPANDED_LOGO_SIZE_DP);
        touchController = new FloatingBallTouchController(
                this,
                ViewConfiguration.get(activity).getScaledTouchSlop()
        );
        currentY = restoredY;

        stateMachine.restoreSide(restoredSide);
        // Clipping cuts off the part of a half-visible ball that lies beyond the container edge.
        setClipChildren(true);
        setClipToPadding(true);
        // Not clickable, so this full-screen overlay does not consume touches outside the panel.
        setClickable(false);

        menuRenderer = new FloatingBallMenuRenderer(
                activity,
                this,
                this::handleLogoTouch,
                view -> {
                    stateMachine.onBallClick();
                    applyStateLayout();
                },
                this::openPrivacyPolicy
        );
        panel = menuRenderer.panel();
        panel.setElevation(dp(6));

        // The panel starts at ball size; the following applyStateLayout returns early because a
        // new view has no size yet.
        addView(panel, new FrameLayout.LayoutParams(ballSize, ballSize));
        applyStateLayout();
    }

    Activity ownerActivity() {
        return ownerActivityReference.get();
    }

    AdSdkFloatingBallStateMachine.Side currentSide() {
        return stateMachine.side();
    }

    int currentY() {
        return currentY;
    }

    int currentX() {
        return currentX;
    }

    boolean isAttachedToParent() {
        return getParent() != null;
    }

    boolean attach() {
        Activity activity = ownerActivity();
        if (!ActivityChecks.isUsable(activity)) {
            return false;
        }
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        if (getParent() == null) {
            content.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }
        bringToFront();
        post(() -> {
            // Runs after the parent lays this view out, so getHeight() is real; a restored Y of
            // zero or more is kept and only clamped.
            if (currentY < 0) {
                currentY = AdSdkFloatingBallPositioner.defaultY(getHeight(), ballSize);
            }
            applyStateLayout();
        });
        return true;
    }

    void detach() {
        removeAutoHide();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    private boolean handleLogoTouch(View view, MotionEvent event) {
        return touchController.handle(view, event);
    }

    private void openPrivacyPolicy() {
        Activity activity = ownerActivity();
        if (!ActivityChecks.isUsable(activity)) {
            return;
        }
        AdSdkLaunchConfig config = AdSdkLaunchConfig.fromContext(activity);
        privacyWebViewLauncher.open(activity, config.privacyPolicyUrl);
        // Opening the policy collapses an expanded menu back to the fully visible ball.
        stateMachine.onMenuItemClick();
        applyStateLayout();
    }

    void applyStateLayout() {
        if (applyingStateLayout) {
            return;
        }
        // Each pass starts with no hide pending, and only a pass that ends fully visible schedules
        // one again.
        removeAutoHide();
        // With zero size, every clamp would pin to 0, so the work waits for the pass that attach
        // posts.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        applyingStateLayout = true;
        try {
            if (stateMachine.state() == AdSdkFloatingBallStateMachine.State.EXPANDED) {
                configureExpandedPanel();
            } else {
                configureBallPanel();
            }
            if (stateMachine.shouldScheduleAutoHide()) {
                mainThreadExecutor.postDelayed(autoHideRunnable, AdSdkFloatingBallStateMachine.AUTO_HIDE_DELAY_MS);
            }
        } finally {
            applyingStateLayout = false;
        }
    }

    private void configureBallPanel() {
        // Y is clamped, but X is recomputed from the side alone, so a dragged X is dropped and the
        // ball snaps to its edge.
        menuRenderer.renderBallPanel(ballSize, stateMachine.state());

        currentY = AdSdkFloatingBallPositioner.clampY(currentY, getHeight(), ballSize);
        currentX = AdSdkFloatingBallPositioner.ballX(stateMachine.side(), stateMachine.state(), getWidth(), ballSize);
        applyPanelPosition(currentX, currentY, ballSize, ballSize);
    }

    private void configureExpandedPanel() {
        FloatingBallMenuRenderer.PanelSize panelSize = menuRenderer.renderExpandedPanel(stateMachine.side(), expandedLogoSize);
        // Clamps with the taller panel's own height, and docks the panel's outer edge; for
        // example, width 1080 and panel 324 on the right give X 756.
        currentY = AdSdkFloatingBallPositioner.clampY(currentY, getHeight(), panelSize.height);
        currentX = AdSdkFloatingBallPositioner.expandedX(stateMachine.side(), getWidth(), panelSize.width);

        applyPanelPosition(currentX, currentY, panelSize.width, panelSize.height);
    }

    void applyPanelPosition(int x, int y, int width, int height) {
        FrameLayout.LayoutParams params = panelParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        panel.setLayoutParams(params);
    }

    private FrameLayout.LayoutParams panelParams(int width, int height) {
        FrameLayout.LayoutParams params;
        // Reuses the panel's existing params object and updates it in place.
        ViewGroup.LayoutParams existing = panel.getLayoutParams();
        if (existing instanceof FrameLayout.LayoutParams) {
            params = (FrameLayout.LayoutParams) existing;
            params.width = width;
            params.height = height;
        } else {
            params = new FrameLayout.LayoutParams(width, height);
        }
        // START|TOP makes leftMargin and topMargin act as offsets from the container's top-left
        // corner.
        params.gravity = Gravity.START | Gravity.TOP;
        return params;
    }

    void removeAutoHide() {
        mainThreadExecutor.removeCallbacks(autoHideRunnable);
    }

    AdSdkFloatingBallStateMachine stateMachine() {
        return stateMachine;
    }

    int ballSize() {
        return ballSize;
    }

    /**
     * Written by the touch controller during a drag so that targetSide and the next pass see the
     * dragged spot.
     */
    void setCurrentPosition(int x, int y) {
        currentX = x;
        currentY = y;
    }

    boolean isApplyingStateLayout() {
        return applyingStateLayout;
    }

    private int dp(float value) {
        // Rounds dp to pixels with a floor of 1; at density 3, 50 dp is 150 px.
        return Math.max(1, Math.round(value * getResources().getDisplayMetrics().density));
    }
}
