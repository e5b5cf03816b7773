/*
 * Decides whether a string may be opened as a privacy page. Only absolute http or https URLs with
 * a parsed host pass.
 */
package com.dradeto.adsdk.internal.privacy;

import com.dradeto.adsdk.internal.util.ValueUtils;

import java.net.URI;
import java.net.URISyntaxException;

public final class PrivacyUrlPolicy {
    private PrivacyUrlPolicy() {
    }

    public static boolean isAllowed(String url) {
        String value = ValueUtils.trimToEmpty(url);
        if (value.isEmpty()) {
            return false;
        }
        try {
            URI uri = new URI(value);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            return host != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
        } catch (URISyntaxException | IllegalArgumentException e) {
            return false;
        }
    }
}
