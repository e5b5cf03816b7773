package com.dradeto.adsdk.internal.launch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dradeto.adsdk.internal.config.HostZyConfig;
import com.dradeto.adsdk.internal.privacy.AgeIconResolver;
import com.dradeto.adsdk.internal.util.AdLog;
import com.dradeto.adsdk.internal.util.ValueUtils;

public final class ManifestLaunchConfigReader {
  public AdSdkLaunchConfig read(Context context) {
    if (context == null) {
      // With no context, every field gets its default: empty activity, placeholder texts, zero
      // icon ids and no age icon.
      return AdSdkLaunchConfig.fromRawValues("", "", 0, "", "", "", "", "", 0);
    }
    PackageManager packageManager = context.getPackageManager();
    ApplicationInfo applicationInfo = context.getApplicationInfo();
    Bundle metaData = null;
    try {
      // If this throws, applicationInfo stays as context.getApplicationInfo() and metaData stays
      // null, so every meta lookup returns "" or 0.
      applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      metaData = applicationInfo.metaData;
    } catch (PackageManager.NameNotFoundException | RuntimeException error) {
      AdLog.w("failed to read adsdk launch meta-data", error);
    }
    String appLabel = "";
    try {
      CharSequence label = packageManager.getApplicationLabel(applicationInfo);
      // A failed or null label leaves appLabel empty. Unless the host config names the app, the
      // app name then falls back to DEFAULT_APP_NAME.
      appLabel = label == null ? "" : label.toString();
    } catch (RuntimeException error) {
      AdLog.w("failed to read application label", error);
    }
    HostZyConfig zyConfig = HostZyConfig.load(context);
    // The host config value is tried first, and only a blank one lets the manifest meta-data value
    // through.
    String unityActivity = normalizeActivityClassName(
        context.getPackageName(),
        firstNonBlank(
            zyConfig.baseValue("unityActivity", "unity_activity"),
            metaString(metaData, AdSdkLaunchConfig.META_UNITY_ACTIVITY)
        )
    );
    AgeIconResolver.Selection ageIcon = AgeIconResolver.resolve(
        zyConfig,
        metaInt(metaData, AdSdkLaunchConfig.META_AGE_ICON_RES)
    );
    // The three-state overload is used, so the age icon's visibility comes from AgeIconResolver
    // rather than from resId > 0.
    return AdSdkLaunchConfig.fromRawValues(
        unityActivity,
        firstNonBlank(
            zyConfig.baseValue("appName", "app_name"),
            appLabel
        ),
        applicationInfo == null ? 0 : applicationInfo.icon,
        firstNonBlank(
            zyConfig.baseValue("companyInfo", "companyName", "company_name"),
            metaString(metaData, AdSdkLaunchConfig.META_COMPANY_NAME)
        ),
        firstNonBlank(
            zyConfig.baseValue("softInformation", "softwareCopyright", "software_copyright"),
            metaString(metaData, AdSdkLaunchConfig.META_SOFTWARE_COPYRIGHT)
        ),
        firstNonBlank(
            zyConfig.baseValue("icpInfo", "icpRecord", "icp_record"),
            metaString(metaData, AdSdkLaunchConfig.META_ICP_RECORD)
        ),
        metaString(metaData, AdSdkLaunchConfig.META_PRIVACY_POLICY_URL),
        metaString(metaData, AdSdkLaunchConfig.META_USER_AGREEMENT_URL),
        ageIcon.resId,
        ageIcon.ageInfo,
        ageIcon.showAgeIcon
    );
  }

  private String normalizeActivityClassName(String packageName, String activityClassName) {
    String trimmed = ValueUtils.trimToEmpty(activityClassName);
    // A leading dot is relative to the package. With package "a.b", ".Main" becomes "a.b.Main",
    // while "x.Main" is returned as is.
    if (trimmed.startsWith(".")) {
      return packageName + trimmed;
    }
    return trimmed;
  }

  private String firstNonBlank(String first, String second) {
    String firstValue = ValueUtils.trimToEmpty(first);
    return firstValue.isEmpty() ? ValueUtils.trimToEmpty(second) : firstValue;
  }

  private String metaString(Bundle metaData, String key) {
    if (metaData == null || !metaData.containsKey(key)) {
      return "";
    }
    Object value = metaData.get(key);
    // Non-string meta-data, such as an Integer 5, is turned into text ("5") rather than discarded.
    return value == null ? "" : String.valueOf(value);
  }

  private int metaInt(Bundle metaData, String key) {
    if (metaData == null || !metaData.containsKey(key)) {
      return 0;
    }
    Object value = metaData.get(key);
    if (value instanceof Number) {
      return ((Number) value).intValue();
    }
    try {
      // Non-numeric values are parsed as text. "12" gives 12, while "abc" or a null value gives 0,
      // meaning no icon.
      return Integer.parseInt(String.valueOf(value));
    } catch (NumberFormatException ignored) {
      return 0;
    }
  }
}
