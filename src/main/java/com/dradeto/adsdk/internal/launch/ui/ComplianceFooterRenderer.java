package com.dradeto.adsdk.internal.launch.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradeto.adsdk.aggregate.R;
import com.dradeto.adsdk.internal.launch.AdSdkLaunchConfig;
import com.dradeto.adsdk.internal.launch.AdSdkLaunchLayoutSpec;
import com.dradeto.adsdk.internal.util.ValueUtils;

/**
 * 合规页底部渲染器（包层级），把年龄图标 + 著作权信息绑定到底部信息区。
 *
 * <p>底部文案由 {@link AdSdkLaunchLayoutSpec#footerInfoLines(String, String, String)} 生成。</p>
 */
final class ComplianceFooterRenderer {

    private final AdSdkLaunchConfig config;
    /**
     * Attached to the icon only when ageInfo is not blank; every other branch clears the listener.
     */
    private final View.OnClickListener ageInfoClickListener;

    ComplianceFooterRenderer(AdSdkLaunchConfig config, View.OnClickListener ageInfoClickListener) {
        this.config = config;
        this.ageInfoClickListener = ageInfoClickListener;
    }

    void bind(View root) {
        bindAgeIcon(root);
        bindPublishingInfo(root);
    }

    private void bindAgeIcon(View root) {
        ImageView ageIcon = root.requireViewById(R.id.dradeto_adsdk_launch_age_icon);
        View ageSpacer = root.requireViewById(R.id.dradeto_adsdk_launch_age_spacer);
        // A resource id of 0 means there is no icon to show, so it is handled like the icon being
        // switched off. The listener and focus are cleared along with hiding, so binding again on
        // a reused view leaves no stale click target. The spacer is hidden too, so no gap is left
        // behind.
        if (!config.showAgeIcon || config.ageIconResId == 0) {
            ageIcon.setOnClickListener(null);
            ageIcon.setFocusable(false);
            ageIcon.setVisibility(View.GONE);
            ageSpacer.setVisibility(View.GONE);
            return;
        }
        ageIcon.setImageResource(config.ageIconResId);
        // With blank ageInfo the icon is still shown, but it is inert: it has no click, no focus
        // and no content description, and it is excluded from accessibility, so it is not
        // announced as something that can be tapped.
        if (ValueUtils.isBlank(config.ageInfo)) {
            ageIcon.setOnClickListener(null);
            ageIcon.setFocusable(false);
            ageIcon.setContentDescription(null);
            ageIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            ageIcon.setOnClickListener(ageInfoClickListener);
            ageIcon.setFocusable(true);
            ageIcon.setContentDescription(ageIcon.getContext().getString(R.string.dradeto_adsdk_age_icon_description));
            ageIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        ageIcon.setVisibility(View.VISIBLE);
        ageSpacer.setVisibility(View.VISIBLE);
    }

    private void bindPublishingInfo(View root) {
        // Only indexes 0 and 1 are read, so the returned array must have at least two entries.
        String[] infoLines = AdSdkLaunchLayoutSpec.footerInfoLines(
                config.appName,
                config.companyName,
                config.softwareCopyright
        );
        TextView softwareInfo = root.requireViewById(R.id.dradeto_adsdk_launch_software_info);
        TextView copyrightInfo = root.requireViewById(R.id.dradeto_adsdk_launch_copyright_info);
        softwareInfo.setText(infoLines[0]);
        copyrightInfo.setText(infoLines[1]);
    }
}
