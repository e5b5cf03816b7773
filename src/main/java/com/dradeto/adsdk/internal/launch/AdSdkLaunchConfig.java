package com.dradeto.adsdk.internal.launch;

import android.content.Context;

import com.dradeto.adsdk.internal.util.ValueUtils;

public final class AdSdkLaunchConfig {
  public static final String META_UNITY_ACTIVITY = "com.dradeto.adsdk.UNITY_ACTIVITY";
  public static final String META_COMPANY_NAME = "com.dradeto.adsdk.COMPANY_NAME";
  public static final String META_SOFTWARE_COPYRIGHT = "com.dradeto.adsdk.SOFTWARE_COPYRIGHT";
  public static final String META_ICP_RECORD = "com.dradeto.adsdk.ICP_RECORD";
  public static final String META_PRIVACY_POLICY_URL = "com.dradeto.adsdk.PRIVACY_POLICY_URL";
  public static final String META_USER_AGREEMENT_URL = "com.dradeto.adsdk.USER_AGREEMENT_URL";
  public static final String META_AGE_ICON_RES = "com.dradeto.adsdk.AGE_ICON_RES";

  /**
   * Trimmed, possibly empty. When it is empty, UnityEntryNavigator refuses to navigate and the
   * validator reports "unityActivity".
   */
  public final String unityActivityClassName;
  public final String appName;
  /**
   * Clamped to zero or more by fromRawValues, where 0 means no icon resource.
   */
  public final int appIconResId;
  public final String companyName;
  public final String softwareCopyright;
  public final String icpRecord;
  public final String privacyPolicyUrl;
  public final String userAgreementUrl;
  public final String ageInfo;
  public final int ageIconResId;
  /**
   * True only when the caller asked for the icon and ageIconResId is non-zero.
   */
  public final boolean showAgeIcon;

  public static final String DEFAULT_APP_NAME = "游戏名称";
  public static final String DEFAULT_COMPANY_NAME = "公司名称待补充";
  public static final String DEFAULT_SOFTWARE_COPYRIGHT = "软著登记号待补充";
  public static final String DEFAULT_ICP_RECORD = "ICP备案号待补充";
  /**
   * The validator otherwise requires https, but it also accepts this exact string.
   */
  public static final String DEFAULT_PRIVACY_POLICY_URL = "http://privacy.example/yszc.html";
  /**
   * Identical to the privacy default, so the exact-match exception in the validator accepts this
   * default as well.
   */
  public static final String DEFAULT_USER_AGREEMENT_URL = "http://privacy.example/yszc.html";

  private AdSdkLaunchConfig(String unityActivityClassName,
                            String appName,
                            int appIconResId,
                            String companyName,
                            String softwareCopyright,
                            String icpRecord,
                            String privacyPolicyUrl,
                            String userAgreementUrl,
                            int ageIconResId,
                            boolean showAgeIcon,
                            String ageInfo) {
    this.unityActivityClassName = unityActivityClassName;
    this.appName = appName;
    this.appIconResId = appIconResId;
    this.companyName = companyName;
    this.softwareCopyright = softwareCopyright;
    this.icpRecord = icpRecord;
    this.privacyPolicyUrl = privacyPolicyUrl;
    this.userAgreementUrl = userAgreementUrl;
    this.ageIconResId = ageIconResId;
    // Repeats the factory's non-zero check, so the invariant holds for every construction path.
    this.showAgeIcon = showAgeIcon && ageIconResId != 0;
    // ageInfo is the only field normalised here rather than in fromRawValues, so it is trimmed
    // even when the factory passes it through unchanged.
    this.ageInfo = ValueUtils.trimToEmpty(ageInfo);
  }

  /**
   * A fresh reader is created on each call, and nothing is cached between calls.
   */
  public static AdSdkLaunchConfig fromContext(Context context) {
    return new ManifestLaunchConfigReader().read(context);
  }

  /**
   * Public overloads derive showAgeIcon from ageIconResId > 0. This one also passes an empty
   * ageInfo.
   */
  public static AdSdkLaunchConfig fromRawValues(String unityActivityClassName,
                                                String appName,
                                                int appIconResId,
                                                String companyName,
                                                String softwareCopyright,
                                                String icpRecord,
                                                String privacyPolicyUrl,
                                                String userAgreementUrl,
                                                int ageIconResId) {
    return fromRawValues(unityActivityClassName, appName, appIconResId, companyName, softwareCopyright, icpRecord, privacyPolicyUrl, userAgreementUrl, ageIconResId, "", ageIconResId > 0);
  }

  public static AdSdkLaunchConfig fromRawValues(String unityActivityClassName,
                                                String appName,
                                                int appIconResId,
                                                String companyName,
                                                String softwareCopyright,
                                                String icpRecord,
                                                String privacyPolicyUrl,
                                                String userAgreementUrl,
                                                int ageIconResId,
                                                String ageInfo) {
    return fromRawValues(unityActivityClassName, appName, appIconResId, companyName, softwareCopyright, icpRecord, privacyPolicyUrl, userAgreementUrl, ageIconResId, ageInfo, ageIconResId > 0);
  }

  /**
   * Package-private variant where the caller chooses showAgeIcon explicitly. ageInfo becomes empty
   * here as well.
   */
  static AdSdkLaunchConfig fromRawValues(String unityActivityClassName,
                                         String appName,
                                         int appIconResId,
                                         String companyName,
                                         String softwareCopyright,
                                         String icpRecord,
                                         String privacyPolicyUrl,
                                         String userAgreementUrl,
                                         int ageIconResId,
                                         boolean showAgeIcon) {
    return fromRawValues(unityActivityClassName, appName, appIconResId, companyName, softwareCopyright, icpRecord, privacyPolicyUrl, userAgreementUrl, ageIconResId, "", showAgeIcon);
  }

  static AdSdkLaunchConfig fromRawValues(String unityActivityClassName,
                                         String appName,
                                         int appIconResId,
                                         String companyName,
                                         String softwareCopyright,
                                         String icpRecord,
                                         String privacyPolicyUrl,
                                         String userAgreementUrl,
                                         int ageIconResId,
                                         String ageInfo,
                                         boolean showAgeIcon) {
    // Negative ids collapse to 0. For example, ageIconResId = -3 with showAgeIcon = true gives
    // safeAgeIconResId 0, so the icon is hidden.
    int safeAgeIconResId = Math.max(ageIconResId, 0);
    return new AdSdkLaunchConfig(
        ValueUtils.trimToEmpty(unityActivityClassName),
        ValueUtils.trimToDefault(appName, DEFAULT_APP_NAME),
        Math.max(appIconResId, 0),
        ValueUtils.trimToDefault(companyName, DEFAULT_COMPANY_NAME),
        ValueUtils.trimToDefault(softwareCopyright, DEFAULT_SOFTWARE_COPYRIGHT),
        ValueUtils.trimToDefault(icpRecord, DEFAULT_ICP_RECORD),
        ValueUtils.trimToDefault(privacyPolicyUrl, DEFAULT_PRIVACY_POLICY_URL),
        ValueUtils.trimToDefault(userAgreementUrl, DEFAULT_USER_AGREEMENT_URL),
        safeAgeIconResId,
        showAgeIcon && safeAgeIconResId != 0,
        ageInfo
    );
  }
}
