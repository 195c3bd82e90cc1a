/*
 * Static readers that turn a request's string parameter map into ints, floats, strings and
 * booleans. They fall back to a caller-given default instead of throwing.
 */
package com.renrinia.android.utils;

import java.util.Map;

/**
 * Reads the query parameters of a request; a missing or unreadable value gives the default.
 */
public class ParamsUtils {

    private ParamsUtils() {
    }

    public static int getIntParam(Map<String, String> parms, String key, int defaultValue) {
        try {
            // A missing key makes get() return null and trim() throw the NullPointerException
            // caught below, so absent and malformed values both give the default. Surrounding
            // spaces are allowed, so " 42 " gives 42.
            return Integer.parseInt(parms.get(key).trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    public static float getFloatParam(Map<String, String> parms, String key, float defaultValue) {
        try {
            // Works like the int case, and Float.parseFloat also accepts forms such as "1e3" and
            // "NaN".
            return Float.parseFloat(parms.get(key).trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    public static String getStringParam(Map<String, String> parms, String key) {
        return getStringParam(parms, key, null);
    }

    public static String getStringParam(Map<String, String> parms, String key, String defaultValue) {
        // Unlike the numeric readers, the value comes back untrimmed, and an empty string is
        // returned as is.
        final String value = parms.get(key);
        return value != null ? value : defaultValue;
    }

    public static boolean getBooleanParam(Map<String, String> parms, String key) {
        return getBooleanParam(parms, key, false);
    }

    /**
     * true, yes and 1 are true; false, no and 0 are false, in any case.
     */
    public static boolean getBooleanParam(Map<String, String> parms, String key, boolean defaultValue) {
        final String value = parms.get(key);
        if (value == null) {
            return defaultValue;
        }
        // Matching is on trimmed, lowercased text. Anything else, such as "on", gives the default
        // rather than false.
        switch (value.trim().toLowerCase()) {
            case "true":
            case "yes":
            case "1":
                return true;
            case "false":
            case "no":
            case "0":
                return false;
            default:
                return defaultValue;
        }
    }
}
