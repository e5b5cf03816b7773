/*
 * Names a channel and builds its adapter and config, and ChannelAdapterFactory checks channel()
 * against the requested name.
 */
package com.dradeto.adsdk.channel.api;

public interface ChannelRegistrar {

    String channel();

    ChannelAdapter createAdapter();

    ChannelConfig createConfig();
}
