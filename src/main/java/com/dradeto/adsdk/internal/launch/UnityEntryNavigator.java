/*
 * Starts the configured Unity activity from the launch activity, marks the shared session as
 * entered and finishes the launch activity. Each failure reports a user-facing message through
 * FailureHandler and returns false.
 */
package com.dradeto.adsdk.internal.launch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.dradeto.adsdk.internal.util.AdLog;

public final class UnityEntryNavigator {
  public interface FailureHandler {
    void onFailure(String message);
  }

  public boolean enter(Activity activity, AdSdkLaunchConfig launchConfig, FailureHandler failureHandler) {
    // An empty class name is reported before any Intent is built.
    if (TextUtils.isEmpty(launchConfig.unityActivityClassName)) {
      failureHandler.onFailure("未配置 Unity Activity");
      return false;
    }
    try {
      Intent unityIntent = new Intent();
      unityIntent.setClassName(activity.getPackageName(), launchConfig.unityActivityClassName);
      unityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(unityIntent);
      // Marked only after startActivity returns, so a launch that throws leaves the session
      // unmarked and the flow can run again.
      AdSdkLaunchSession.shared().markUnityEntered();
      activity.finish();
      return true;
    } catch (ActivityNotFoundException error) {
      AdLog.w("unity activity not found: " + launchConfig.unityActivityClassName, error);
      failureHandler.onFailure("未找到游戏页面，请检查 Unity Activity 配置");
      return false;
    } catch (Throwable error) {
      AdLog.w("failed to enter unity activity", error);
      failureHandler.onFailure("进入游戏失败，请重新登录");
      return false;
    }
  }
}
