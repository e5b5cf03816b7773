/*
 * Maps the host's bannerPos config value to a BannerPosition, with BOTTOM as the fallback for
 * every value other than "1".
 */
package com.dradeto.adsdk.internal.ad;

import android.content.Context;

import com.dradeto.adsdk.channel.ad.BannerPosition;
import com.dradeto.adsdk.internal.config.HostZyConfig;
import com.dradeto.adsdk.internal.util.AdLog;
import com.dradeto.adsdk.internal.util.ValueUtils;

public final class BannerPositionResolver {
    private BannerPositionResolver() {
    }

    public static BannerPosition resolve(Context context) {
        try {
            return fromValue(HostZyConfig.load(context).rootValue("bannerPos"));
        } catch (RuntimeException | LinkageError e) {
            AdLog.w("failed to resolve host bannerPos, defaulting to bottom", e);
            return BannerPosition.BOTTOM;
        }
    }

    static BannerPosition fromValue(String value) {
        String safeValue = ValueUtils.trimToEmpty(value);
        if ("1".equals(safeValue)) {
            return BannerPosition.TOP;
        }
        // Empty and "0" are the expected BOTTOM values and are not logged; anything else, such as
        // "2", logs a warning before falling back.
        if (!safeValue.isEmpty() && !"0".equals(safeValue)) {
            AdLog.w("invalid zy_config bannerPos=" + safeValue + ", defaulting to bottom");
        }
        return BannerPosition.BOTTOM;
    }
}
