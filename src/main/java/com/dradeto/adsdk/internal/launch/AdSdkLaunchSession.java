/*
 * Process-wide flag recording that the Unity activity has been started, so that later launches can
 * skip the login and ad flow unless the caller forces it.
 */
package com.dradeto.adsdk.internal.launch;

public final class AdSdkLaunchSession {
  private static final AdSdkLaunchSession SHARED = new AdSdkLaunchSession();

  private boolean unityEntered;

  public static AdSdkLaunchSession shared() {
    return SHARED;
  }

  public boolean shouldSkipLaunchFlow(boolean forceFlow) {
    return unityEntered && !forceFlow;
  }

  public void markUnityEntered() {
    unityEntered = true;
  }
}
