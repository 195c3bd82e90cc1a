/*
 * Splits an encoded selector into key/value pairs, then builds either a UiSelector or a BySelector
 * chain from them while writing the matching Java source text, and wraps the result in its bundle.
 * parse checks every pair before either builder calls a selector method. keyIndex turns each key
 * into the position shared by the three parallel arrays below.
 */
package com.renrinia.android.utils;

import android.support.test.uiautomator.By;
import android.support.test.uiautomator.BySelector;
import android.support.test.uiautomator.UiSelector;

import com.renrinia.android.uiautomatorhelper.BySelectorBundle;
import com.renrinia.android.uiautomatorhelper.UiSelectorBundle;

/**
 * Turns an encoded selector, comma-separated {@code key@value} pairs with the keys text, desc,
 * res, clazz and package (e.g. {@code desc@Apps,package@x}), into a selector and its Java text.
 */
public class SelectorUtils {

    /**
     * The three arrays are parallel: index i in KEYS names the method at index i in the other two.
     * The switch cases 0 to 3 rely on this order, with package last.
     */
    private static final String[] KEYS = {"text", "desc", "res", "clazz", "package"};
    private static final String[] UI_SELECTOR_METHODS = {"text", "description", "resourceId", "className", "packageName"};
    private static final String[] BY_SELECTOR_METHODS = {"text", "desc", "res", "clazz", "pkg"};

    private SelectorUtils() {
    }

    public static UiSelectorBundle uiSelectorBundleFromString(String encodedSelector) {
        // Each method's result is reassigned, so every call builds on the selector returned by the
        // previous one.
        UiSelector uiSelector = new UiSelector();
        // For desc@Apps,package@x the text becomes
        // UiSelector().description("Apps").packageName("x").
        final StringBuilder sb = new StringBuilder("UiSelector()");
        for (String[] pair : parse(encodedSelector)) {
            final String value = pair[1];
            final int key = keyIndex(pair[0]);
            // keyIndex returns 0 to 4 or throws, so the default branch handles only package.
            switch (key) {
                case 0:
                    uiSelector = uiSelector.text(value);
                    break;
                case 1:
                    uiSelector = uiSelector.description(value);
                    break;
                case 2:
                    uiSelector = uiSelector.resourceId(value);
                    break;
                case 3:
                    uiSelector = uiSelector.className(value);
                    break;
                default:
                    uiSelector = uiSelector.packageName(value);
                    break;
            }
            appendCall(sb, UI_SELECTOR_METHODS[key], value);
        }
        return new UiSelectorBundle(encodedSelector, uiSelector, sb.toString());
    }

    public static BySelectorBundle bySelectorBundleFromString(String encodedSelector) {
        // The first pair has to start from a static By factory, and later pairs chain on its
        // result, so null marks that no pair has been handled yet.
        BySelector bySelector = null;
        // For text@OK,res@id/b the text becomes By.text("OK").res("id/b").
        final StringBuilder sb = new StringBuilder("By");
        for (String[] pair : parse(encodedSelector)) {
            final String value = pair[1];
            final boolean first = bySelector == null;
            final int key = keyIndex(pair[0]);
            switch (key) {
                case 0:
                    bySelector = first ? By.text(value) : bySelector.text(value);
                    break;
                case 1:
                    bySelector = first ? By.desc(value) : bySelector.desc(value);
                    break;
                case 2:
                    bySelector = first ? By.res(value) : bySelector.res(value);
                    break;
                case 3:
                    bySelector = first ? By.clazz(value) : bySelector.clazz(value);
                    break;
                default:
                    bySelector = first ? By.pkg(value) : bySelector.pkg(value);
                    break;
            }
            appendCall(sb, BY_SELECTOR_METHODS[key], value);
        }
        return new BySelectorBundle(encodedSelector, bySelector, sb.toString());
    }

    private static void appendCall(StringBuilder sb, String method, String value) {
        // Values pass through escapeDoubleQuotes so that quotes and backslashes stay inside the
        // generated Java string literal.
        sb.append('.').append(method).append("(\"").append(TextUtils.escapeDoubleQuotes(value)).append("\")");
    }

    /**
     * The match is exact and case-sensitive, so Desc is an unknown key.
     */
    private static int keyIndex(String key) {
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i].equals(key)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown selector key: " + key);
    }

    /**
     * @throws IllegalArgumentException for an empty selector, a pair without {@code @} or an
     *                                  unknown key
     */
    private static String[][] parse(String encodedSelector) {
        if (encodedSelector == null || encodedSelector.isEmpty()) {
            throw new IllegalArgumentException("Empty selector");
        }
        // A value cannot contain a comma, because the split happens before any @ is looked for.
        // Only the first @ separates key from value, so text@a@b gives the value a@b.
        final String[] parts = encodedSelector.split(",");
        final String[][] pairs = new String[parts.length][];
        for (int i = 0; i < parts.length; i++) {
            final int at = parts[i].indexOf('@');
            // at <= 0 rejects both a part with no @ and an empty key such as @Apps.
            if (at <= 0) {
                throw new IllegalArgumentException("Invalid selector part: " + parts[i]);
            }
            pairs[i] = new String[]{parts[i].substring(0, at), parts[i].substring(at + 1)};
            // Called only for its exception, so an unknown key fails here before either builder
            // starts making calls.
            keyIndex(pairs[i][0]);
        }
        return pairs;
    }
}
