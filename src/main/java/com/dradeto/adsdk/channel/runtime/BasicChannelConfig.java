/*
 * Holds only a channel name, and the factory returns it when no registrar loads or the registrar's
 * createConfig throws.
 */
package com.dradeto.adsdk.channel.runtime;

import com.dradeto.adsdk.channel.api.ChannelConfig;

final class BasicChannelConfig implements ChannelConfig {

    private final String channel;

    BasicChannelConfig(String channel) {
        this.channel = channel;
    }

    @Override
    public String channel() {
        return channel;
    }
}
