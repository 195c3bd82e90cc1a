/*
 * Pairs a UiObject with the UiSelectorBundle that located it and generates code fragments for it.
 * Only Java UI Automator gets a real selector expression, while the click, long-click and set-text
 * strings are the same for every language. A null selector bundle is tolerated by toString and
 * getSelectorStr.
 */
package com.renrinia.android.uiautomatorhelper;

import android.support.annotation.NonNull;
import android.support.test.uiautomator.UiObject;

import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand.CodeGenerationLanguage;
import com.renrinia.android.utils.TextUtils;

/**
 * Class to hold an {@link UiObject} associated with an {@link UiSelectorBundle}
 */
public class UiObjectBundle implements GenericUiObjectBundle {
    public final UiObject mUiObject;
    public final UiSelectorBundle mUiSelectorBundle;

    public UiObjectBundle(UiObject uio, UiSelectorBundle uiSelector) {
        mUiObject = uio;
        mUiSelectorBundle = uiSelector;
    }

    @Override
    public String toString() {
        // Builds a JSON-like string; a null selector bundle appears as the text null rather than
        // causing an exception.
        String ret = "{" +
                " \"uio\":\"" + mUiObject.toString() +
                "\",\"selector\":\"" + (mUiSelectorBundle != null ? mUiSelectorBundle.mUiSelectorStr : null) +
                "\" }";
        return ret;
    }

    @Override
    public Object getGenericUiObject() {
        return mUiObject;
    }

    @Override
    @NonNull
    public String getSelectorStr(int language) {
        String ret;

        // A missing selector bundle yields a warning string instead of an exception, and any
        // language other than Java yields a not-implemented string.
        if (mUiSelectorBundle != null) {
            switch (language) {
                case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
                    ret = "mDevice.findObject(" + mUiSelectorBundle.getSelectorStr(language) + ")";
                    break;
                default:
                    ret = "UiObjectBundle.getSelectorStr(language) NOT IMPLEMENTED";
                    break;
            }
        } else {
            ret = "WARNING: mUiSelectorBundle is null";
        }

        return ret;
    }

    @Override
    @NonNull
    public String getClickStr(int language) {
        // The language argument is ignored, so every language gets the same bare call.
        return "click()";
    }

    @Override
    @NonNull
    public String getLongClickStr(int language) {
        return "longClick()";
    }

    @Override
    @NonNull
    public String getClickStrByType(@NonNull String clickType, int language) {
        String ret;

        switch (clickType) {
            case "click":
                ret = getClickStr(language);
                break;
            case "longClick":
                ret = getLongClickStr(language);
                break;
            default:
                ret = "unknown click type: " + clickType;
        }

        return ret;
    }

    @Override
    @NonNull
    public String getSetTextStr(int language, @NonNull String text) {
        return "setText(\"" + TextUtils.escapeDoubleQuotes(text) + "\")";
    }
}
