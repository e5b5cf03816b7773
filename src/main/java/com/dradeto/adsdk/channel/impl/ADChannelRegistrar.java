/*
 * Registers the xiaomi channel as the class ChannelAdapterFactory loads by name; its channel()
 * must equal the normalised requested channel, or loading throws.
 */
package com.dradeto.adsdk.channel.impl;

import com.dradeto.adsdk.channel.api.ChannelAdapter;
import com.dradeto.adsdk.channel.api.ChannelConfig;
import com.dradeto.adsdk.channel.api.ChannelRegistrar;
import com.dradeto.adsdk.xiaomi.config.XiaomiChannelConfig;
import com.dradeto.adsdk.xiaomi.runtime.XiaomiChannelAdapter;

public final class ADChannelRegistrar implements ChannelRegistrar {

    @Override
    public String channel() {
        return "xiaomi";
    }

    @Override
    public ChannelAdapter createAdapter() {
        return new XiaomiChannelAdapter();
    }

    @Override
    public ChannelConfig createConfig() {
        // Any RuntimeException or LinkageError thrown here is caught by the factory, which then
        // substitutes a BasicChannelConfig.
        return XiaomiChannelConfig.unresolved();
    }
}
