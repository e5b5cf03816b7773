/*
 * Pure pixel arithmetic for placing the floating ball inside its full-size container: a default
 * vertical spot, edge-docked X for the collapsed ball and the expanded panel, the side to snap to
 * after a drag, and clamps that keep a box inside the container. The view calls these on each
 * layout pass, and the touch controller uses the clamps and targetSide while dragging.
 */
package com.dradeto.adsdk.internal.floating;

public final class AdSdkFloatingBallPositioner {
    public static final int BALL_SIZE_DP = 50;
    public static final int EXPANDED_LOGO_SIZE_DP = 40;

    private AdSdkFloatingBallPositioner() {
    }

    /**
     * Starts a quarter of the way down, then clamps; for example, height 2000 and ball 150 give
     * 500.
     */
    public static int defaultY(int containerHeight, int ballSize) {
        return clampY(containerHeight / 4, containerHeight, ballSize);
    }

    public static int ballX(
            AdSdkFloatingBallStateMachine.Side side,
            AdSdkFloatingBallStateMachine.State state,
            int containerWidth,
            int ballSize
    ) {
        // A half-visible ball is pushed half past its docked edge: width 1080 and ball 150 give
        // 1005 on the right and -75 on the left.
        int halfHidden = state == AdSdkFloatingBallStateMachine.State.HALF_VISIBLE ? ballSize / 2 : 0;
        if (side == AdSdkFloatingBallStateMachine.Side.RIGHT) {
            return Math.max(0, containerWidth - ballSize) + halfHidden;
        }
        return -halfHidden;
    }

    public static int expandedX(
            AdSdkFloatingBallStateMachine.Side side,
            int containerWidth,
            int panelWidth
    ) {
        if (side == AdSdkFloatingBallStateMachine.Side.RIGHT) {
            return Math.max(0, containerWidth - panelWidth);
        }
        return 0;
    }

    public static AdSdkFloatingBallStateMachine.Side targetSide(
            int containerWidth,
            int currentX,
            int ballSize
    ) {
        // Compares the ball's centre with the container's midpoint, and a tie goes left; for
        // example, X 400, ball 150 and width 1080 give 475 <= 540, so LEFT.
        return currentX + ballSize / 2 <= containerWidth / 2
                ? AdSdkFloatingBallStateMachine.Side.LEFT
                : AdSdkFloatingBallStateMachine.Side.RIGHT;
    }

    public static int clampX(int requestedX, int containerWidth, int ballSize) {
        // If the container is smaller than the ball, the limit is 0, so the box pins to the
        // top-left rather than going negative.
        int max = Math.max(0, containerWidth - ballSize);
        if (requestedX < 0) {
            return 0;
        }
        return Math.min(requestedX, max);
    }

    public static int clampY(int requestedY, int containerHeight, int ballSize) {
        int max = Math.max(0, containerHeight - ballSize);
        if (requestedY < 0) {
            return 0;
        }
        return Math.min(requestedY, max);
    }
}
