/*
 * Abstracts where the per-context privacy agreement flag is kept.
 */
package com.dradeto.adsdk.internal.privacy;

import android.content.Context;

public interface PrivacyStore {
    boolean isAgreed(Context context);

    void setAgreed(Context context, boolean agreed);
}
