/*
 * Lists the launch-config fields that are not fit for release, as stable field names.
 * hasInvalidFields is just a check that the list is non-empty.
 */
package com.dradeto.adsdk.internal.launch;

import com.dradeto.adsdk.internal.privacy.PrivacyUrlPolicy;
import com.dradeto.adsdk.internal.util.ValueUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReleaseLaunchConfigValidator {
  private ReleaseLaunchConfigValidator() {
  }

  public static boolean hasInvalidFields(AdSdkLaunchConfig config) {
    return !invalidFields(config).isEmpty();
  }

  public static List<String> invalidFields(AdSdkLaunchConfig config) {
    if (config == null) {
      // A missing config is reported as one "launchConfig" entry rather than as every field.
      return Collections.singletonList("launchConfig");
    }
    List<String> invalid = new ArrayList<>();
    if (ValueUtils.isBlank(config.unityActivityClassName)) {
      invalid.add("unityActivity");
    }
    if (isPlaceholder(config.appName, AdSdkLaunchConfig.DEFAULT_APP_NAME)) {
      invalid.add("appName");
    }
    if (isPlaceholder(config.companyName, AdSdkLaunchConfig.DEFAULT_COMPANY_NAME)) {
      invalid.add("companyName");
    }
    if (isPlaceholder(config.softwareCopyright, AdSdkLaunchConfig.DEFAULT_SOFTWARE_COPYRIGHT)) {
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

  private static boolean isPlaceholder(String value, String placeholder) {
    String trimmed = ValueUtils.trimToEmpty(value);
    // A value is rejected if it is blank, equals its default, or contains either marker anywhere.
    // For example, any company name containing "占位" is flagged even though it is not the default.
    return trimmed.isEmpty()
        || placeholder.equals(trimmed)
        || trimmed.contains("待补充")
        || trimmed.contains("占位");
  }

  private static boolean isReleasePrivacyUrl(String value) {
    String trimmed = ValueUtils.trimToEmpty(value);
    return PrivacyUrlPolicy.isAllowed(trimmed)
        && (trimmed.regionMatches(true, 0, "https://", 0, "https://".length())
            || AdSdkLaunchConfig.DEFAULT_PRIVACY_POLICY_URL.equals(trimmed));
  }
}
