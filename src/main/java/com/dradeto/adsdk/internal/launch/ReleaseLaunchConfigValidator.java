package com.dradeto.adsdk.internal.launch;

import com.dradeto.adsdk.internal.privacy.PrivacyUrlPolicy;
import com.dradeto.adsdk.internal.util.ValueUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reports fields that still hold placeholders. The ICP record and the age fields are not checked.
 */
public final class ReleaseLaunchConfigValidator {
  private ReleaseLaunchConfigValidator() {
  }

  public static boolean hasInvalidFields(AdSdkLaunchConfig config) {
    return !invalidFields(config).isEmpty();
  }

  public static List<String> invalidFields(AdSdkLaunchConfig config) {
    if (config == null) {
      // A null config is reported as a single entry.
      return Collections.singletonList("launchConfig");
    }
    List<String> invalid = new ArrayList<String>();
    if (ValueUtils.isBlank(config.unityActivityClassName)) {
      invalid.add("unityActivity");
    }
    if (isPlaceholder(config.appName, "游戏名称")) {
      invalid.add("appName");
    }
    if (isPlaceholder(config.companyName, "公司名称待补充")) {
      invalid.add("companyName");
    }
    if (isPlaceholder(config.softwareCopyright, "软著登记号待补充")) {
      invalid.add("softwareCopyright");
    }
    if (!isReleasePrivacyUrl(config.privacyPolicyUrl)) {
      invalid.add("privacyPolicyUrl");
    }
    if (!isReleasePrivacyUrl(config.userAgreementUrl)) {
      invalid.add("userAgreementUrl");
    }
    return Collections.unmodifiableList(invalid);
  }

  /**
   * Blank text, the exact default, or text containing either placeholder marker counts as a
   * placeholder.
   */
  private static boolean isPlaceholder(String value, String placeholder) {
    String trimmed = ValueUtils.trimToEmpty(value);
    return trimmed.isEmpty()
        || placeholder.equals(trimmed)
        || trimmed.contains("待补充")
        || trimmed.contains("占位");
  }

  private static boolean isReleasePrivacyUrl(String value) {
    String trimmed = ValueUtils.trimToEmpty(value);
    return PrivacyUrlPolicy.isAllowed(trimmed)
        && (trimmed.regionMatches(true, 0, "https://", 0, "https://".length())
            || "http://privacy.example/yszc.html".equals(trimmed));
  }
}
