/*
 * Binds the privacy consent page. It sets the app name, builds the privacy message with tappable
 * policy and agreement labels, wires the agree, disagree and retry controls to Callbacks, and
 * hands the footer to ComplianceFooterRenderer. The renderer makes no decisions of its own: each
 * user action, including opening a URL or the age info, goes to the callbacks. bind returns a Page
 * holding only the views the caller changes later.
 */
package com.dradeto.adsdk.internal.launch.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.adsdk.aggregate.R;
import com.dradeto.adsdk.internal.launch.AdSdkLaunchConfig;

/**
 * 合规页 View 绑定器。
 *
 * <p>它只负责把 {@link AdSdkLaunchConfig} 中的文本 / 链接绑定到 {@link View}，
 * 并把用户动作通过 {@link Callbacks} 反馈给外部协调器。</p>
 */
public final class CompliancePageRenderer {

    /**
     * 合规页需要从外部接收的回调集合。
     */
    public interface Callbacks {
        /** 用户同意合规声明。 */
        void onAgree();

        /** 用户拒绝合规声明。 */
        void onDisagree();

        /** 用户请求重试。 */
        void onRetry();

        /** 用户点击某条链接，由调用方决定如何打开 URL。 */
        void onOpenUrl(String url);

        /** 用户点击年龄图标，由调用方负责展示信息弹窗。 */
        void onOpenAgeInfo(String ageInfo);
    }

    /**
     * 一次绑定后返回的视图句柄，供外部切换面板 / 按钮可见性并写入状态文案。
     */
    public static final class Page {
        /**
         * Exposed so the coordinating code can switch visibility and write status text after bind;
         * the renderer itself never changes the panel, the status text or the retry button's
         * visibility.
         */
        public final LinearLayout privacyPanel;
        public final TextView statusText;
        public final Button retryButton;

        /**
         * Private, so a Page can only come from bind.
         */
        private Page(LinearLayout privacyPanel, TextView statusText, Button retryButton) {
            this.privacyPanel = privacyPanel;
            this.statusText = statusText;
            this.retryButton = retryButton;
        }
    }

    /**
     * Used here only to read string resources for the privacy message.
     */
    private final Activity activity;
    private final AdSdkLaunchConfig config;
    private final Callbacks callbacks;

    public CompliancePageRenderer(Activity activity, AdSdkLaunchConfig config, Callbacks callbacks) {
        this.activity = activity;
        this.config = config;
        this.callbacks = callbacks;
    }

    /**
     * 把合规文本、隐私链接、按钮等绑定到给定 root 上。
     *
     * @param root 包含合规页各控件的 root view
     * @return 后续更新界面所需的视图句柄
     */
    public Page bind(View root) {
        // requireViewById throws if an id is absent, so the root must contain every one of these
        // views before any of them is bound.
        TextView appName = root.requireViewById(R.id.dradeto_adsdk_launch_app_name);
        LinearLayout privacyPanel = root.requireViewById(R.id.dradeto_adsdk_launch_privacy_panel);
        TextView privacyMessage = root.requireViewById(R.id.dradeto_adsdk_launch_privacy_message);
        Button agree = root.requireViewById(R.id.dradeto_adsdk_launch_agree);
        TextView disagree = root.requireViewById(R.id.dradeto_adsdk_launch_disagree);
        TextView status = root.requireViewById(R.id.dradeto_adsdk_launch_status);
        Button retry = root.requireViewById(R.id.dradeto_adsdk_launch_retry);

        appName.setText(config.appName);
        bindPrivacyMessage(privacyMessage);
        agree.setOnClickListener(v -> callbacks.onAgree());
        disagree.setOnClickListener(v -> callbacks.onDisagree());
        retry.setOnClickListener(v -> callbacks.onRetry());
        // The lambda reads config.ageInfo when the icon is tapped, not when bind runs. The footer
        // renderer is created per bind and is not kept.
        new ComplianceFooterRenderer(config, v -> callbacks.onOpenAgeInfo(config.ageInfo)).bind(root);
        return new Page(privacyPanel, status, retry);
    }

    private void bindPrivacyMessage(TextView privacyMessage) {
        // Links work only if each label appears verbatim in this message string. If a localized
        // message lacks a label, that label silently gets no link.
        String fullMessage = activity.getString(R.string.dradeto_adsdk_privacy_message);
        SpannableString message = new SpannableString(fullMessage);
        applyLinkSpan(
                message,
                fullMessage,
                activity.getString(R.string.dradeto_adsdk_privacy_policy_label),
                config.privacyPolicyUrl
        );
        applyLinkSpan(
                message,
                fullMessage,
                activity.getString(R.string.dradeto_adsdk_user_agreement_label),
                config.userAgreementUrl
        );
        privacyMessage.setText(message);
        // LinkMovementMethod is what routes taps to the ClickableSpans. The transparent highlight
        // stops a coloured block from flashing over a link when it is pressed.
        privacyMessage.setMovementMethod(LinkMovementMethod.getInstance());
        privacyMessage.setHighlightColor(Color.TRANSPARENT);
    }

    private void applyLinkSpan(SpannableString message, String fullMessage, String label, String url) {
        // Only the first occurrence of the label is linked. For example, with the message "Read
        // Privacy Policy and User Agreement" and the label "Privacy Policy", start is 5 and end is
        // 19. An empty label matches at 0 and gives a zero-length span.
        int start = fullMessage.indexOf(label);
        if (start < 0) {
            return;
        }
        int end = start + label.length();
        message.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // url is passed as given, even when null; the callback decides how to open it or
                // whether to refuse.
                callbacks.onOpenUrl(url);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                // Sets the link colour and removes the default underline that ClickableSpan would
                // otherwise draw. The ForegroundColorSpan and the bold StyleSpan below cover the
                // same range.
                textPaint.setColor(Color.rgb(84, 170, 223));
                textPaint.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setSpan(new ForegroundColorSpan(Color.rgb(84, 170, 223)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
