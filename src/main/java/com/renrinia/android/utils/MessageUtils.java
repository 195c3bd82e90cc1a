/*
 * Static readers for a message's data bundle. A null bundle is treated like a missing key and
 * gives false, null, the given default or a null array.
 */
package com.renrinia.android.utils;

import android.os.Bundle;

/**
 * Reads the data of a message; a missing bundle or key gives the default.
 */
public class MessageUtils {

    private MessageUtils() {
    }

    public static boolean getBooleanDatum(Bundle data, String key) {
        return data != null && data.getBoolean(key, false);
    }

    public static String getStringDatum(Bundle data, String key) {
        return getStringDatum(data, key, null);
    }

    public static String getStringDatum(Bundle data, String key, String defaultValue) {
        return data != null ? data.getString(key, defaultValue) : defaultValue;
    }

    public static int getIntDatum(Bundle data, String key, int defaultValue) {
        return data != null ? data.getInt(key, defaultValue) : defaultValue;
    }

    /**
     * There is no default argument here, so a missing bundle and a missing key both give null.
     */
    public static byte[] getByteArray(Bundle data, String key) {
        return data != null ? data.getByteArray(key) : null;
    }
}
