/*
 * Holds the floating ball's visibility state and docked side, starting half visible on the left.
 * Clicks cycle from half visible to full, from full to expanded and from expanded back to full; a
 * timeout halves a fully visible ball, and a drag passes through DRAGGING back to full. Callers
 * send these events and then read state() and side() to lay out the view.
 */
package com.dradeto.adsdk.internal.floating;

public final class AdSdkFloatingBallStateMachine {
    public static final long AUTO_HIDE_DELAY_MS = 1_000L;

    private State state = State.HALF_VISIBLE;
    private Side side = Side.LEFT;

    public State state() {
        return state;
    }

    public Side side() {
        return side;
    }

    public void restoreSide(Side restoredSide) {
        if (restoredSide != null) {
            side = restoredSide;
        }
    }

    public void onBallClick() {
        if (state == State.HALF_VISIBLE) {
            state = State.FULL_VISIBLE;
            return;
        }
        if (state == State.FULL_VISIBLE) {
            state = State.EXPANDED;
            return;
        }
        if (state == State.EXPANDED) {
            state = State.FULL_VISIBLE;
        }
    }

    public void onAutoHideTimeout() {
        if (state == State.FULL_VISIBLE) {
            state = State.HALF_VISIBLE;
        }
    }

    public void onDragStart() {
        if (state == State.FULL_VISIBLE) {
            state = State.DRAGGING;
        }
    }

    /**
     * Always ends in FULL_VISIBLE, whatever the prior state; a null side keeps the current one.
     */
    public void onDragEnd(Side resolvedSide) {
        if (resolvedSide != null) {
            side = resolvedSide;
        }
        state = State.FULL_VISIBLE;
    }

    public void onMenuItemClick() {
        if (state == State.EXPANDED) {
            state = State.FULL_VISIBLE;
        }
    }

    public boolean shouldScheduleAutoHide() {
        return state == State.FULL_VISIBLE;
    }

    public enum Side {
        LEFT,
        RIGHT
    }

    public enum State {
        HALF_VISIBLE,
        FULL_VISIBLE,
        EXPANDED,
        DRAGGING
    }
}
