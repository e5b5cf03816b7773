/*
 * Shows a centered, dimmed dialog with a block of age info text and a close button. The static
 * show() checks the activity and the text, stores the text in the fragment arguments, and shows
 * the dialog under a fixed tag. onCreateView reads the text back from the arguments. onStart sizes
 * the window from resource fractions, each capped by a resource dimension.
 */
package com.dradeto.adsdk.internal.privacy;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dradeto.adsdk.aggregate.R;
import com.dradeto.adsdk.internal.util.ActivityChecks;
import com.dradeto.adsdk.internal.util.AdLog;
import com.dradeto.adsdk.internal.util.ValueUtils;

public final class AgeInfoDialogFragment extends DialogFragment {
    static final String TAG = "ADSDKAgeInfo";
    private static final String ARG_CONTENT = "content";

    /**
     * Returns true only when the dialog was handed to the fragment manager. It returns false for
     * any of these: empty or whitespace-only text, an unusable activity, a destroyed or
     * state-saved manager, or a dialog already attached under the same tag.
     */
    public static boolean show(Activity activity, String content) {
        String normalizedContent = ValueUtils.trimToEmpty(content);
        if (!ActivityChecks.isUsable(activity) || normalizedContent.isEmpty()) {
            return false;
        }
        FragmentManager fm = activity.getFragmentManager();
        // The tag lookup keeps a second call from stacking another dialog while one is still
        // attached. The state-saved check avoids the IllegalStateException that show() throws
        // after state is saved.
        if (fm.isDestroyed() || fm.isStateSaved() || fm.findFragmentByTag(TAG) != null) {
            return false;
        }
        AgeInfoDialogFragment dialog = new AgeInfoDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the text survives the fragment being recreated.
        args.putString(ARG_CONTENT, normalizeLineBreaks(normalizedContent));
        dialog.setArguments(args);
        try {
            dialog.show(fm, TAG);
            return true;
        } catch (IllegalStateException e) {
            AdLog.w("failed to show age info dialog", e);
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dradeto_adsdk_dialog_age_info, container, false);
        TextView content = root.requireViewById(R.id.dradeto_adsdk_age_info_content);
        Button close = root.requireViewById(R.id.dradeto_adsdk_age_info_close);
        content.setText(getContent());
        // Dismissing with state loss allowed lets the button work even after state was saved.
        close.setOnClickListener(v -> dismissAllowingStateLoss());
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing runs in onStart, once the dialog and its window have been created.
        applyWindowStyle();
    }

    private String getContent() {
        Bundle args = getArguments();
        if (args == null) {
            return "";
        }
        return ValueUtils.trimToEmpty(args.getString(ARG_CONTENT));
    }

    private void applyWindowStyle() {
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.45f;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The screen size is passed as both base and parent base, so either fraction form scales
        // by it. For example, 80% of a 1080-pixel-wide screen gives 864, and the min with the
        // max-width dimension then caps it on large screens.
        int preferredWidth = Math.round(getResources().getFraction(R.fraction.dradeto_adsdk_age_dialog_width, screenWidth, screenWidth));
        int preferredHeight = Math.round(getResources().getFraction(R.fraction.dradeto_adsdk_age_dialog_height, screenHeight, screenHeight));
        params.width = Math.min(preferredWidth, getResources().getDimensionPixelSize(R.dimen.dradeto_adsdk_age_dialog_max_width));
        params.height = Math.min(preferredHeight, getResources().getDimensionPixelSize(R.dimen.dradeto_adsdk_age_dialog_max_height));
        window.setAttributes(params);
    }

    private static String normalizeLineBreaks(String content) {
        // Turns literal backslash-n sequences from the config text into real line breaks. The
        // backslash-r-backslash-n pair is replaced first; if it were not, it would leave a stray
        // backslash-r before the break.
        return content.replace("\\r\\n", "\n").replace("\\n", "\n");
    }
}
