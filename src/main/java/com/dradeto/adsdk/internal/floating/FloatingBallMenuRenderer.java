/*
 * Inflates the floating panel layout and switches it between two looks: the bare ball, with only
 * the logo at ball size, and the expanded menu, where the privacy button appears beside a smaller
 * logo with padding. Logo touches, logo clicks and privacy clicks are routed to callbacks from the
 * host view. The expanded size is computed from the dp constants instead of measured, so the host
 * can place the panel in the same pass.
 */
package com.dradeto.adsdk.internal.floating;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradeto.adsdk.aggregate.R;

final class FloatingBallMenuRenderer {
    private static final int PANEL_PADDING_HORIZONTAL_DP = 10;
    private static final int PANEL_PADDING_VERTICAL_DP = 4;
    private static final int MENU_ITEM_WIDTH_DP = 48;
    private static final int MENU_ITEM_HEIGHT_DP = 40;

    private final Context context;
    private final LinearLayout panel;
    private final LinearLayout privacyButton;
    private final FloatingBallLogoView logoButton;

    FloatingBallMenuRenderer(
            Context context,
            ViewGroup container,
            View.OnTouchListener logoTouchListener,
            View.OnClickListener logoClickListener,
            Runnable onPrivacyClick
    ) {
        this.context = context;
        panel = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.dradeto_adsdk_floating_panel, container, false);
        // requireViewById throws if the inflated layout lacks either id.
        logoButton = panel.requireViewById(R.id.dradeto_adsdk_floating_logo);
        privacyButton = panel.requireViewById(R.id.dradeto_adsdk_floating_privacy);

        // The touch listener takes every logo gesture; the click listener runs only when the touch
        // controller calls performClick on a tap.
        logoButton.setOnTouchListener(logoTouchListener);
        logoButton.setOnClickListener(logoClickListener);
        privacyButton.setOnClickListener(view -> {
            if (onPrivacyClick != null) {
                onPrivacyClick.run();
            }
        });
    }

    LinearLayout panel() {
        return panel;
    }

    void renderBallPanel(int ballSize, AdSdkFloatingBallStateMachine.State state) {
        privacyButton.setVisibility(View.GONE);
        // Resets the direction, alpha and padding that the expanded look sets; a half-visible ball
        // is faded to 0.88 alpha.
        panel.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        panel.setAlpha(state == AdSdkFloatingBallStateMachine.State.HALF_VISIBLE ? 0.88f : 1f);
        panel.setPadding(0, 0, 0, 0);
        updateLogoSize(ballSize, ballSize);
    }

    PanelSize renderExpandedPanel(AdSdkFloatingBallStateMachine.Side side, int expandedLogoSize) {
        privacyButton.setVisibility(View.VISIBLE);
        // When docked right, RTL reverses the row's child order so the panel mirrors its
        // left-docked layout.
        panel.setLayoutDirection(side == AdSdkFloatingBallStateMachine.Side.RIGHT
                ? View.LAYOUT_DIRECTION_RTL
                : View.LAYOUT_DIRECTION_LTR);
        panel.setAlpha(1f);
        panel.setPadding(
                dp(PANEL_PADDING_HORIZONTAL_DP),
                dp(PANEL_PADDING_VERTICAL_DP),
                dp(PANEL_PADDING_HORIZONTAL_DP),
                dp(PANEL_PADDING_VERTICAL_DP)
        );
        updateLogoSize(expandedLogoSize, expandedLogoSize);
        // Example at density 3 with a 120 px logo: width is 60 + 120 + 144 = 324 and height is 24
        // + max(120, 120) = 144.
        return new PanelSize(
                expandedPanelWidth(expandedLogoSize),
                expandedPanelHeight(expandedLogoSize)
        );
    }

    private void updateLogoSize(int width, int height) {
        LinearLayout.LayoutParams params;
        ViewGroup.LayoutParams existing = logoButton.getLayoutParams();
        // Reuses the existing params so other LinearLayout fields set by the layout survive;
        // width, height and gravity are always overwritten.
        if (existing instanceof LinearLayout.LayoutParams) {
            params = (LinearLayout.LayoutParams) existing;
        } else {
            params = new LinearLayout.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER_VERTICAL;
        logoButton.setLayoutParams(params);
    }

    private int expandedPanelWidth(int expandedLogoSize) {
        return dp(PANEL_PADDING_HORIZONTAL_DP * 2)
                + expandedLogoSize
                + dp(MENU_ITEM_WIDTH_DP);
    }

    private int expandedPanelHeight(int expandedLogoSize) {
        return dp(PANEL_PADDING_VERTICAL_DP * 2)
                + Math.max(expandedLogoSize, dp(MENU_ITEM_HEIGHT_DP));
    }

    private int dp(float value) {
        // Rounds to pixels with a floor of 1, the same conversion the host view uses.
        return Math.max(1, Math.round(value * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Width and height, in pixels, of the expanded panel.
     */
    static final class PanelSize {
        final int width;
        final int height;

        PanelSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
