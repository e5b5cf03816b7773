/*
 * Static entry point for the host game that forwards every call to one SdkRuntime. The runtime is
 * created when the class is first initialized, for the channel fixed in BuildConfig. No state
 * lives here. Overloads only fill in defaults: IGNORED splash and banner callbacks, or a null
 * login callback. The launch activity calls it in this order: prepareBeforePrivacy, then after
 * consent setPrivacyAgreed, login, initAdsAfterPrivacy and showSplash.
 */
package com.dradeto.adsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.dradeto.adsdk.channel.ad.AdInitCallback;
import com.dradeto.adsdk.channel.ad.SplashCallback;
import com.dradeto.adsdk.internal.runtime.SdkRuntime;

public final class ChannelSdkBridge {
    /**
     * Built once per process from a compile-time channel, so every caller shares the same runtime
     * and whatever state it keeps.
     */
    private static final SdkRuntime RUNTIME = SdkRuntime.createDefault(BuildConfig.ADSDK_CHANNEL);

    private ChannelSdkBridge() {
    }

    /**
     * Runs the same runtime preparation as prepareBeforePrivacy, so it may run from
     * Application.onCreate and again from the launch activity.
     */
    public static void onApplicationCreate(Application app) {
        RUNTIME.prepareBeforePrivacy(app);
    }

    public static void prepareBeforePrivacy(Context context) {
        RUNTIME.prepareBeforePrivacy(context);
    }

    public static void initAfterPrivacy(Context context) {
        RUNTIME.initAfterPrivacy(context);
    }

    public static void initAdsAfterPrivacy(Activity activity, AdInitCallback callback) {
        RUNTIME.initAdsAfterPrivacy(activity, callback);
    }

    public static void onActivityCreate(Activity activity) {
        RUNTIME.onActivityCreate(activity);
    }

    public static void onActivityResume(Activity activity) {
        RUNTIME.onActivityResume(activity);
    }

    public static void showReward(Activity activity, String adCodeId, RewardCallback callback) {
        RUNTIME.showReward(activity, adCodeId, callback);
    }

    public static void showInterstitial(Activity activity, String adCodeId) {
        RUNTIME.showInterstitial(activity, adCodeId);
    }

    public static void showSplash(Activity activity, ViewGroup container) {
        RUNTIME.showSplash(activity, container, SplashCallback.IGNORED);
    }

    public static void showSplash(Activity activity, ViewGroup container, SplashCallback callback) {
        RUNTIME.showSplash(activity, container, callback);
    }

    public static void showBanner(Activity activity) {
        showBanner(activity, BannerCallback.IGNORED);
    }

    public static void showBanner(Activity activity, BannerCallback callback) {
        RUNTIME.showBanner(activity, callback);
    }

    public static void showBanner(Activity activity, ViewGroup container, BannerCallback callback) {
        RUNTIME.showBanner(activity, container, callback);
    }

    public static void hideBanner() {
        RUNTIME.hideBanner();
    }

    public static void login(Activity activity) {
        // Passes null as the callback.
        login(activity, null);
    }

    public static void login(Activity activity, LoginCallback callback) {
        RUNTIME.login(activity, callback);
    }

    public static void reportGameRole(GameRoleInfo roleInfo, RoleReportCallback callback) {
        RUNTIME.reportGameRole(roleInfo, callback);
    }

    /**
     * The boolean result, and whether defaultExitAction runs, are decided by the runtime.
     */
    public static boolean exit(Activity activity, Runnable defaultExitAction) {
        return RUNTIME.exit(activity, defaultExitAction);
    }

    public static void installExitGesture(Activity activity) {
        RUNTIME.installExitGesture(activity);
    }

    /**
     * The launch activity reads this to skip the privacy panel on later launches.
     */
    public static boolean isPrivacyAgreed(Context context) {
        return RUNTIME.isPrivacyAgreed(context);
    }

    public static void setPrivacyAgreed(Context context, boolean agreed) {
        RUNTIME.setPrivacyAgreed(context, agreed);
    }

}
