package com.dradeto.adsdk.internal.util;

public final class ValueUtils {

    private ValueUtils() {
    }

    /**
     * Null becomes "", anything else is trimmed.
     */
    public static String trimToEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * A null or whitespace-only value gives the default.
     */
    public static String trimToDefault(String value, String defaultValue) {
        String trimmed = trimToEmpty(value);
        return trimmed.isEmpty() ? defaultValue : trimmed;
    }

    public static boolean isBlank(String value) {
        return trimToEmpty(value).isEmpty();
    }

    /**
     * The runtime class name, or "null", for logs that must not print the value itself.
     */
    public static String className(Object value) {
        return value == null ? "null" : value.getClass().getName();
    }
}
