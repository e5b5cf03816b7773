/*
 * Picks which age-rating drawable, if any, to show, and what age info text goes with it. A host
 * config is loaded or passed in. When it is absent or has no asset, the caller's fallback resource
 * id decides. Otherwise the root "age" and "ageInfo" values are matched against three fixed
 * ratings. Every path ends in a Selection, whose constructor clamps the id and forces showAgeIcon
 * false when the id is zero.
 */
package com.dradeto.adsdk.internal.privacy;

import android.content.Context;

import com.dradeto.adsdk.aggregate.R;
import com.dradeto.adsdk.internal.config.HostZyConfig;
import com.dradeto.adsdk.internal.util.AdLog;
import com.dradeto.adsdk.internal.util.ValueUtils;

public final class AgeIconResolver {
    private AgeIconResolver() {
    }

    public static Selection resolve(Context context, int fallbackResId) {
        HostZyConfig config = HostZyConfig.load(context);
        return resolve(config, fallbackResId);
    }

    /**
     * A null config, or one without the asset, falls back to the legacy id and logs nothing. Only
     * the config path warns when no icon results; for example, age "18" gives no icon and a
     * warning.
     */
    public static Selection resolve(HostZyConfig config, int fallbackResId) {
        if (config == null || !config.isAssetPresent()) {
            return fromLegacyResId(fallbackResId);
        }
        Selection selection = fromAgeValue(config.rootValue("age"), config.rootValue("ageInfo"));
        if (!selection.showAgeIcon) {
            AdLog.w("zy_config.json age is missing or invalid; age icon hidden");
        }
        return selection;
    }

    /**
     * Passes 0 as the fallback, so if the legacy path is taken the result is always a hidden icon.
     */
    static Selection fromJson(String content) {
        return resolve(HostZyConfig.fromJson(content), 0);
    }

    static Selection fromAgeValue(String age) {
        return fromAgeValue(age, "");
    }

    private static Selection fromAgeValue(String age, String ageInfo) {
        String normalizedInfo = ValueUtils.trimToEmpty(ageInfo);
        if (age == null) {
            return Selection.none(normalizedInfo);
        }
        // Trimming lets " 12 " match. The comparison is on exact text, so "012" or "12+" give no
        // icon.
        String normalized = ValueUtils.trimToEmpty(age);
        if ("8".equals(normalized)) {
            return Selection.show(R.drawable.dradeto_age_8, normalizedInfo);
        }
        if ("12".equals(normalized)) {
            return Selection.show(R.drawable.dradeto_age_12, normalizedInfo);
        }
        if ("16".equals(normalized)) {
            return Selection.show(R.drawable.dradeto_age_16, normalizedInfo);
        }
        return Selection.none(normalizedInfo);
    }

    private static Selection fromLegacyResId(int fallbackResId) {
        // A zero or negative id means no fallback was given.
        if (fallbackResId > 0) {
            return Selection.show(fallbackResId, "");
        }
        return Selection.none("");
    }

    public static final class Selection {
        public final int resId;
        public final boolean showAgeIcon;
        public final String ageInfo;

        private Selection(int resId, boolean showAgeIcon, String ageInfo) {
            // Negative ids become 0, and a zero id always hides the icon even when show() was
            // called, so show(0, info) behaves like none(info).
            this.resId = Math.max(resId, 0);
            this.showAgeIcon = showAgeIcon && this.resId != 0;
            this.ageInfo = ValueUtils.trimToEmpty(ageInfo);
        }

        static Selection show(int resId, String ageInfo) {
            return new Selection(resId, true, ageInfo);
        }

        static Selection none(String ageInfo) {
            return new Selection(0, false, ageInfo);
        }
    }
}
