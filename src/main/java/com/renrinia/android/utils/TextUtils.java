/*
 * Backslash-escapes text for double- or single-quoted literals, doubling backslashes first so the
 * escapes added next are not escaped again. Null passes through unchanged.
 */
package com.renrinia.android.utils;

/**
 * Escapes text for the code the recorder writes.
 */
public class TextUtils {

    private TextUtils() {
    }

    public static String escapeDoubleQuotes(String text) {
        return text == null ? null : text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static String escapeSingleQuotes(String text) {
        return text == null ? null : text.replace("\\", "\\\\").replace("'", "\\'");
    }
}
