/*
 * Null-tolerant checks on whether an Activity can still host UI; if the framework check itself
 * throws a RuntimeException, the activity counts as usable rather than rejected.
 */
package com.dradeto.adsdk.internal.util;

import android.app.Activity;

public final class ActivityChecks {

    private ActivityChecks() {
    }

    public static boolean isNotFinishing(Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            return !activity.isFinishing();
        } catch (RuntimeException e) {
            return true;
        }
    }

    public static boolean isUsable(Activity activity) {
        // Destroyed state is checked only after finishing, so a null or finishing activity
        // short-circuits to false.
        if (!isNotFinishing(activity)) {
            return false;
        }
        try {
            return !activity.isDestroyed();
        } catch (RuntimeException e) {
            return true;
        }
    }
}
