/*
 * Exposes the channel name for configuration handed to ChannelAdapter.init.
 */
package com.dradeto.adsdk.channel.api;

public interface ChannelConfig {

  String channel();
}
