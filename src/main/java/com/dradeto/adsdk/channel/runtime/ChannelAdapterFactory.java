/*
 * Turns a channel name into a ChannelAdapter and a ChannelConfig. Both create and createConfig
 * normalise the name and then call loadRegistrar, which reflectively instantiates the one
 * registrar class named in REGISTRAR_CLASS on every call and checks its channel. A null registrar
 * yields NoOpChannelAdapter or BasicChannelConfig. A mismatched channel, or a missing class for
 * any channel other than the default, throws IllegalArgumentException to the caller.
 */
package com.dradeto.adsdk.channel.runtime;

import com.dradeto.adsdk.channel.api.ChannelAdapter;
import com.dradeto.adsdk.channel.api.ChannelConfig;
import com.dradeto.adsdk.channel.api.ChannelRegistrar;
import com.dradeto.adsdk.internal.util.AdLog;
import com.dradeto.adsdk.internal.util.ValueUtils;

import java.util.Locale;

public final class ChannelAdapterFactory {

    public static final String DEFAULT_CHANNEL = "vivo";

    private static final String REGISTRAR_CLASS = "com.dradeto.adsdk.channel.impl.ADChannelRegistrar";

    private ChannelAdapterFactory() {
    }

    /**
     * An empty result from ValueUtils.trimToEmpty maps to the default "vivo". Any other name is
     * lowercased with Locale.ROOT so the result does not vary with the device locale, and "XiaoMi"
     * becomes "xiaomi".
     */
    public static String normalizeChannel(String channel) {
        String normalized = ValueUtils.trimToEmpty(channel);
        if (normalized.isEmpty()) {
            return DEFAULT_CHANNEL;
        }
        return normalized.toLowerCase(Locale.ROOT);
    }

    /**
     * An IllegalArgumentException from loadRegistrar propagates, and only a null registrar leads
     * to the no-op adapter, whose init reports failure. Exceptions from createAdapter also reach
     * the caller, unlike those from createConfig below.
     */
    public static ChannelAdapter create(String channel) {
        String normalized = normalizeChannel(channel);
        ChannelRegistrar registrar = loadRegistrar(normalized);
        if (registrar == null) {
            return new NoOpChannelAdapter(normalized);
        }

        return registrar.createAdapter();
    }

    /**
     * Follows create, except that a RuntimeException or LinkageError from the registrar's
     * createConfig is logged and replaced with a BasicChannelConfig holding the normalised name.
     */
    public static ChannelConfig createConfig(String channel) {
        String normalized = normalizeChannel(channel);
        ChannelRegistrar registrar = loadRegistrar(normalized);
        if (registrar == null) {
            return new BasicChannelConfig(normalized);
        }
        try {
            return registrar.createConfig();
        } catch (RuntimeException | LinkageError e) {
            AdLog.w("failed to create channel config for: " + normalized, e);
            return new BasicChannelConfig(normalized);
        }
    }

    // 通过反射加载打包进来的渠道 registrar，并校验其渠道与请求的渠道一致。
    private static ChannelRegistrar loadRegistrar(String channel) {
        try {
            // Instantiation needs an accessible no-argument constructor, which ADChannelRegistrar
            // has implicitly.
            Class<?> registrarClass = Class.forName(REGISTRAR_CLASS);
            Object instance = registrarClass.getDeclaredConstructor().newInstance();
            if (!(instance instanceof ChannelRegistrar)) {
                AdLog.w(REGISTRAR_CLASS + " does not implement ChannelRegistrar");
                return null;
            }
            ChannelRegistrar registrar = (ChannelRegistrar) instance;
            // The registrar's own name is normalised too, so "XIAOMI" would still match "xiaomi".
            // With the xiaomi registrar built in, a request for the default "vivo" fails this
            // check and throws.
            String availableChannel = normalizeChannel(registrar.channel());
            if (!channel.equals(availableChannel)) {
                throw new IllegalArgumentException(
                        "Unsupported ADSDK channel: " + channel + ", available: " + availableChannel
                );
            }
            return registrar;
        } catch (ClassNotFoundException e) {
            // With no registrar class, "vivo" gets null and the no-op fallback, while a name such
            // as "huawei" throws.
            if (!DEFAULT_CHANNEL.equals(channel)) {
                throw new IllegalArgumentException("Unsupported ADSDK channel: " + channel);
            }
            // 缺少默认 vivo registrar 只降级为进程内空实现，不影响初始化调用，也避免把显式非默认渠道的拼写错误伪装成成功。
            AdLog.w("ADSDK channel registrar is unavailable: " + REGISTRAR_CLASS);
            return null;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException | ReflectiveOperationException | LinkageError e) {
            AdLog.w("failed to create channel registrar: " + REGISTRAR_CLASS, e);
            return null;
        }
    }
}
