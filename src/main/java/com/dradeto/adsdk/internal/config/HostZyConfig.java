/*
 * Reads the game's zy_config.json asset into a JSON object and answers string lookups from its top
 * level or from its channelArgs object. load reads the asset bytes, decodes them as UTF-8 and
 * passes them to fromJson. A null context, a missing asset, an IO or runtime error, blank text or
 * invalid JSON each give an instance with no root. Every lookup on such an instance returns an
 * empty string. Lookups trim values and treat blank ones as absent.
 */
package com.dradeto.adsdk.internal.config;

import android.content.Context;

import com.dradeto.adsdk.internal.util.AdLog;
import com.dradeto.adsdk.internal.util.ValueUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The game's assets/zy_config.json: base values at the top level and the channel's values in the
 * channelArgs object. A missing or broken file gives a config whose values are all empty.
 */
public final class HostZyConfig {
    private static final String ASSET_NAME = "zy_config.json";
    private static final String CHANNEL_ARGS = "channelArgs";

    private final JSONObject root;
    private final JSONObject channelArgs;

    private HostZyConfig(JSONObject root) {
        this.root = root;
        // A missing or non-object channelArgs becomes an empty object, so channelValue never meets
        // null and simply returns an empty string.
        JSONObject args = root == null ? null : root.optJSONObject(CHANNEL_ARGS);
        this.channelArgs = args == null ? new JSONObject() : args;
    }

    public static HostZyConfig load(Context context) {
        if (context == null) {
            return new HostZyConfig(null);
        }
        // try-with-resources closes the asset stream on every path. RuntimeException is caught as
        // well as IOException, so a failing asset manager also ends in the empty config rather
        // than an exception.
        try (InputStream input = context.getAssets().open(ASSET_NAME)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
                output.write(buffer, 0, read);
            }
            return fromJson(new String(output.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            AdLog.w("host " + ASSET_NAME + " is unavailable", e);
            return new HostZyConfig(null);
        }
    }

    public static HostZyConfig fromJson(String content) {
        // Blank or null text skips parsing, so no warning is logged for an empty asset; the result
        // is the same empty config.
        if (ValueUtils.isBlank(content)) {
            return new HostZyConfig(null);
        }
        try {
            return new HostZyConfig(new JSONObject(content));
        } catch (JSONException e) {
            AdLog.w("host " + ASSET_NAME + " is not valid JSON", e);
            return new HostZyConfig(null);
        }
    }

    public boolean isAssetPresent() {
        return root != null;
    }

    public String rootValue(String key) {
        return firstValue(root, key);
    }

    /**
     * The first non-blank top-level value among the given keys, which are aliases of one setting.
     */
    public String baseValue(String... keys) {
        return firstValue(root, keys);
    }

    public String channelValue(String... keys) {
        return firstValue(channelArgs, keys);
    }

    /**
     * Keys are tried in order and the first non-blank trimmed value wins. For example, with keys
     * ("a", "b"), a = " " and b = " 42 ", the result is "42". If no key has a value, or the source
     * is null, the result is "".
     */
    private static String firstValue(JSONObject source, String... keys) {
        if (source == null) {
            return "";
        }
        for (String key : keys) {
            String value = ValueUtils.trimToEmpty(source.optString(key, ""));
            if (!value.isEmpty()) {
                return value;
            }
        }
        return "";
    }
}
