/*
 * Turns raw touches on the logo into taps or drags of the ball. DOWN cancels auto-hide and records
 * the pointer and panel position; MOVE starts a drag only from FULL_VISIBLE, once the pointer
 * passes the touch slop, and then moves the panel directly. UP or CANCEL snaps a drag to the
 * nearer side, and UP without a drag replays the tap as performClick. The host's state machine and
 * applyStateLayout decide the final layout.
 */
package com.dradeto.adsdk.internal.floating;

import android.view.MotionEvent;
import android.view.View;

final class FloatingBallTouchController {
    private final AdSdkFloatingBallView host;
    private final int touchSlop;

    private float downRawX;
    private float downRawY;
    private int downLeft;
    private int downTop;
    /**
     * True from the move that passes the slop until the gesture ends; reset on DOWN.
     */
    private boolean dragging;

    FloatingBallTouchController(AdSdkFloatingBallView host, int touchSlop) {
        this.host = host;
        this.touchSlop = touchSlop;
    }

    boolean handle(View logoButton, MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                host.removeAutoHide();
                dragging = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downLeft = host.currentX();
                downTop = host.currentY();
                // Returning true on DOWN claims the rest of the gesture for this listener.
                return true;
            case MotionEvent.ACTION_MOVE:
                return handleMove(event);
            case MotionEvent.ACTION_UP:
                return handleUp(logoButton);
            case MotionEvent.ACTION_CANCEL:
                return handleCancel();
            default:
                return true;
        }
    }

    private boolean handleMove(MotionEvent event) {
        AdSdkFloatingBallStateMachine.State state = host.stateMachine().state();
        // Half-visible and expanded panels do not move, but the gesture can still end as a tap.
        if (state != AdSdkFloatingBallStateMachine.State.FULL_VISIBLE
                && state != AdSdkFloatingBallStateMachine.State.DRAGGING) {
            return true;
        }

        float dx = event.getRawX() - downRawX;
        float dy = event.getRawY() - downRawY;
        // The slop is checked on each axis separately: with slop 24, dx 30 starts a drag even with
        // no vertical movement.
        if (!dragging
                && state == AdSdkFloatingBallStateMachine.State.FULL_VISIBLE
                && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
            dragging = true;
            host.stateMachine().onDragStart();
        }

        if (dragging) {
            // Offsets are taken from the DOWN point in raw screen coordinates, so moving the panel
            // does not shift the reference; clamping uses the ball size because drags only start
            // on the ball.
            int nextX = AdSdkFloatingBallPositioner.clampX(
                    Math.round(downLeft + dx),
                    host.getWidth(),
                    host.ballSize()
            );
            int nextY = AdSdkFloatingBallPositioner.clampY(
                    Math.round(downTop + dy),
                    host.getHeight(),
                    host.ballSize()
            );
            host.setCurrentPosition(nextX, nextY);
            host.applyPanelPosition(nextX, nextY, host.ballSize(), host.ballSize());
        }
        return true;
    }

    private boolean handleUp(View logoButton) {
        if (dragging) {
            // The side is picked from the dragged X, and applyStateLayout then docks X to that
            // edge and schedules auto-hide.
            host.stateMachine().onDragEnd(
                    AdSdkFloatingBallPositioner.targetSide(host.getWidth(), host.currentX(), host.ballSize())
            );
            dragging = false;
            host.applyStateLayout();
            return true;
        }
        if (logoButton != null) {
            logoButton.performClick();
        }
        return true;
    }

    private boolean handleCancel() {
        // A cancel while the host is inside applyStateLayout is consumed with no change.
        if (host.isApplyingStateLayout()) {
            return true;
        }
        if (dragging) {
            host.stateMachine().onDragEnd(
                    AdSdkFloatingBallPositioner.targetSide(host.getWidth(), host.currentX(), host.ballSize())
            );
            dragging = false;
            host.applyStateLayout();
        } else if (host.stateMachine().shouldScheduleAutoHide()) {
            host.applyStateLayout();
        }
        return true;
    }
}
