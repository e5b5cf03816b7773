/*
 * Defines a channel's login steps: a privacy-agreement hook and login with a callback, plus
 * optional initialise and game-role reporting.
 */
package com.dradeto.adsdk.channel.login;

import android.app.Activity;
import android.content.Context;

import com.dradeto.adsdk.GameRoleInfo;
import com.dradeto.adsdk.LoginCallback;
import com.dradeto.adsdk.RoleReportCallback;

public interface LoginDelegate {

  void onPrivacyAgreed(Context context);

  void login(Activity activity, LoginCallback callback);

  default void initialize(Context context) {
  }

  /**
   * By default a report fails at once through the callback, and a null callback makes the call a
   * no-op.
   */
  default void reportGameRole(GameRoleInfo roleInfo, RoleReportCallback callback) {
    if (callback != null) {
      callback.onFailed("game role reporting is unsupported by this channel");
    }
  }
}
