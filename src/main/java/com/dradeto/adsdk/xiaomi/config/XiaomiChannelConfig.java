/*
 * Builds the Xiaomi channel settings from the host's zy_config data. The data is read through a
 * Context or parsed from a JSON string, and both paths end in fromHostConfig. That method rejects
 * a missing asset or a foreign channelType, trims every value, adds the "mi_" prefix to the app id
 * and key, and derives the media id when it is absent. appName and the banner slot are optional.
 * Any blank mandatory field throws IllegalArgumentException, so a returned instance always has its
 * mandatory fields filled.
 */
package com.dradeto.adsdk.xiaomi.config;

import android.content.Context;

import com.dradeto.adsdk.channel.api.ChannelConfig;
import com.dradeto.adsdk.internal.config.HostZyConfig;
import com.dradeto.adsdk.internal.util.ValueUtils;

public final class XiaomiChannelConfig implements ChannelConfig {
    public final String gameAppId;
    public final String gameAppKey;
    public final String mediaId;
    public final String appName;
    public final String rewardPosId;
    public final String splashPosId;
    public final String interstitialPosId;
    public final String bannerPosId;

    private XiaomiChannelConfig(
            String gameAppId,
            String gameAppKey,
            String mediaId,
            String appName,
            String rewardPosId,
            String splashPosId,
            String interstitialPosId,
            String bannerPosId) {
        this.gameAppId = gameAppId;
        this.gameAppKey = gameAppKey;
        this.mediaId = mediaId;
        this.appName = appName;
        this.rewardPosId = rewardPosId;
        this.splashPosId = splashPosId;
        this.interstitialPosId = interstitialPosId;
        this.bannerPosId = bannerPosId;
    }

    /**
     * Placeholder with every field empty; isResolved returns false for it.
     */
    public static XiaomiChannelConfig unresolved() {
        return new XiaomiChannelConfig("", "", "", "", "", "", "", "");
    }

    public static XiaomiChannelConfig fromHostAssets(Context context) {
        return fromHostConfig(HostZyConfig.load(context));
    }

    public static XiaomiChannelConfig fromJson(String json) {
        return fromHostConfig(HostZyConfig.fromJson(json));
    }

    /**
     * appName and bannerPosId are not checked, so a config without a banner slot or app name still
     * counts as resolved.
     */
    public boolean isResolved() {
        return !gameAppId.isEmpty()
                && !gameAppKey.isEmpty()
                && !mediaId.isEmpty()
                && !rewardPosId.isEmpty()
                && !splashPosId.isEmpty()
                && !interstitialPosId.isEmpty();
    }

    @Override
    public String channel() {
        return "xiaomi";
    }

    private static XiaomiChannelConfig fromHostConfig(HostZyConfig hostConfig) {
        if (hostConfig == null || !hostConfig.isAssetPresent()) {
            throw new IllegalArgumentException("Missing host assets/zy_config.json");
        }
        // An empty or missing channelType is accepted. Only a non-blank value other than XIAOMI,
        // compared without regard to case, is rejected, so "xiaomi" passes.
        String channelType = ValueUtils.trimToEmpty(hostConfig.channelValue("channelType", "channel_type"));
        if (!channelType.isEmpty() && !"XIAOMI".equalsIgnoreCase(channelType)) {
            throw new IllegalArgumentException("Expected XIAOMI channel config but was: " + channelType);
        }
        // The unprefixed, trimmed app id is kept in rawAppId because the media id fallback needs
        // it before credential adds the prefix.
        String rawAppId = required(hostConfig.channelValue(
                "app_id", "appId", "XIAOMI_GAME_APP_ID"), "channelArgs.app_id");
        String gameAppId = credential(rawAppId, "channelArgs.app_id");

        String mediaId = ValueUtils.trimToEmpty(hostConfig.channelValue(
                "media_id", "mediaId", "XIAOMI_AD_APP_ID"));
        // Example: app_id "12345" gives gameAppId "mi_12345" and mediaId "12345", and app_id
        // "mi_12345" gives the same two values.
        if (mediaId.isEmpty()) {
            // Fall back to the game app id without its "mi_" prefix.
            mediaId = rawAppId.startsWith("mi_") ? rawAppId.substring("mi_".length()) : rawAppId;
        }

        // Each field is looked up under the three key names passed to channelValue; the appName
        // comes from baseValue instead of the channel values.
        return new XiaomiChannelConfig(
                gameAppId,
                credential(hostConfig.channelValue(
                        "app_key", "appKey", "XIAOMI_GAME_APP_KEY"), "channelArgs.app_key"),
                mediaId,
                ValueUtils.trimToEmpty(hostConfig.baseValue("appName", "app_name")),
                required(hostConfig.channelValue(
                        "pos_reward", "reward_pos_id", "XIAOMI_REWARD_POS_ID"), "channelArgs.pos_reward"),
                required(hostConfig.channelValue(
                        "pos_splash", "splash_pos_id", "XIAOMI_SPLASH_POS_ID"), "channelArgs.pos_splash"),
                required(hostConfig.channelValue(
                        "pos_inter", "interstitial_pos_id", "XIAOMI_INTERSTITIAL_POS_ID"),
                        "channelArgs.pos_inter"),
                ValueUtils.trimToEmpty(hostConfig.channelValue(
                        "pos_banner", "banner_pos_id", "XIAOMI_BANNER_POS_ID")));
    }

    /**
     * The prefix is added only once, so "abc" becomes "mi_abc" while "mi_abc" is returned
     * unchanged; blank input throws through required.
     */
    private static String credential(String value, String fieldName) {
        String credential = required(value, fieldName);
        return credential.startsWith("mi_") ? credential : "mi_" + credential;
    }

    /**
     * Returns the trimmed value. Null, empty or whitespace-only input throws, and the message
     * names the field.
     */
    private static String required(String value, String fieldName) {
        String trimmed = ValueUtils.trimToEmpty(value);
        if (trimmed.isEmpty()) {
            throw new IllegalArgumentException("Missing required Xiaomi config: " + fieldName);
        }
        return trimmed;
    }
}
