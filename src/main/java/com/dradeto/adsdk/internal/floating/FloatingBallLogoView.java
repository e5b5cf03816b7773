/*
 * A frame layout used as the logo button; performClick always reports the click as handled, and
 * the touch controller calls it on a tap so the click listener runs.
 */
package com.dradeto.adsdk.internal.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class FloatingBallLogoView extends FrameLayout {
    public FloatingBallLogoView(Context context) {
        super(context);
    }

    public FloatingBallLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingBallLogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }
}
