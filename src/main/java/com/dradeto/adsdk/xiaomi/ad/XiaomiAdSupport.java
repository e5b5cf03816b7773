/*
 * Shared helpers for the Xiaomi adapters: checking that a placement id is present, logging a
 * warning that names the ad format when it is not, and rendering an MMAdError as "code=...
 * message=..." text.
 */
package com.dradeto.adsdk.xiaomi.ad;

import com.dradeto.adsdk.internal.util.AdLog;
import com.dradeto.adsdk.internal.util.ValueUtils;
import com.xiaomi.ad.mediation.MMAdError;

final class XiaomiAdSupport {

    private XiaomiAdSupport() {
    }

    static boolean hasId(String placementId, String format) {
        if (!ValueUtils.isBlank(placementId)) {
            return true;
        }
        AdLog.w("Xiaomi " + format + " placement id is missing");
        return false;
    }

    static String describe(MMAdError error) {
        if (error == null) {
            return "unknown error";
        }
        return "code=" + error.errorCode + " message=" + ValueUtils.trimToEmpty(error.errorMessage);
    }
}
