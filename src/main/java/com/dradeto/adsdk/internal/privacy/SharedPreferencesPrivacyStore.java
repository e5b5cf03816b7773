/*
 * Keeps the privacy agreement as one boolean in a private preferences file, defaulting to not
 * agreed.
 */
package com.dradeto.adsdk.internal.privacy;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPreferencesPrivacyStore implements PrivacyStore {
    private static final String PREFS = "dradeto_adsdk";
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";

    @Override
    public boolean isAgreed(Context context) {
        return prefs(context).getBoolean(KEY_PRIVACY_AGREED, false);
    }

    @Override
    public void setAgreed(Context context, boolean agreed) {
        // apply() persists in the background, but a later read in the same process already sees
        // the new value.
        prefs(context).edit().putBoolean(KEY_PRIVACY_AGREED, agreed).apply();
    }

    private SharedPreferences prefs(Context context) {
        // Using the application context means any context, including an activity, reaches the same
        // file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
