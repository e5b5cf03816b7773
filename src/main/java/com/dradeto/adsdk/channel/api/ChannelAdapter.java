/*
 * Groups one channel's initialisation with its login, exit and ad delegates, and channel() reports
 * which channel it serves.
 */
package com.dradeto.adsdk.channel.api;

import com.dradeto.adsdk.channel.ad.AdDelegate;
import com.dradeto.adsdk.channel.ad.AdInitCallback;
import com.dradeto.adsdk.channel.exit.ExitDelegate;
import com.dradeto.adsdk.channel.login.LoginDelegate;
import com.dradeto.adsdk.channel.runtime.ChannelContext;

public interface ChannelAdapter {

  String channel();

  /**
   * Forwards with AdInitCallback.IGNORED, so a caller using this overload gets no success or
   * failure report.
   */
  default void init(ChannelContext channelContext, ChannelConfig channelConfig) {
    init(channelContext, channelConfig, AdInitCallback.IGNORED);
  }

  void init(ChannelContext channelContext, ChannelConfig channelConfig, AdInitCallback callback);

  LoginDelegate login();

  ExitDelegate exit();

  AdDelegate ads();
}
