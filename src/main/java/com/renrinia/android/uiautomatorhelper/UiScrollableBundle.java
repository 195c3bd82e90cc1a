/*
 * Pairs a UiScrollable with the UiSelectorBundle that located it and remembers which list
 * orientation was set through this bundle. It generates a constructor expression for Python, Java
 * or Kotlin, plus click strings. Set-text generation is refused because a scrollable is not a text
 * target. The orientation record stays in step with the scrollable only when setAsHorizontalList
 * or setAsVerticalList here are used.
 */
package com.renrinia.android.uiautomatorhelper;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.test.uiautomator.UiScrollable;
import android.util.Log;

import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand.CodeGenerationLanguage;
import com.renrinia.android.utils.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class to hold an {@link UiScrollable} associated with an {@link UiSelectorBundle}
 */
public class UiScrollableBundle implements GenericUiObjectBundle {

    private static final String TAG = "UiScrollableBundle";

    public final UiScrollable mUiScrollable;
    public final UiSelectorBundle mUiSelectorBundle;

    public static final int UNSET = -1;
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({UNSET, VERTICAL, HORIZONTAL})
    public @interface Orientation {}

    /**
     * Starts as UNSET and is changed by setAsHorizontalList and setAsVerticalList.
     */
    public int mOrientation = UNSET;

    public UiScrollableBundle(UiScrollable uis, UiSelectorBundle uiSelectorBundle) {
        mUiScrollable = uis;
        mUiSelectorBundle = uiSelectorBundle;
    }

    @Override
    public String toString() {
        String ret = "UiScrollableBundle{" +
                " \"uis\":\"" + mUiScrollable.toString() +
                "\",\"selector\":\"" + mUiSelectorBundle.mUiSelectorStr +
                "\" }";
        return ret;
    }

    @Override
    public Object getGenericUiObject() {
        return mUiScrollable;
    }

    @Override
    @NonNull
    public String getSelectorStr(int language) {
        // In the Python form the encoded selector is placed inside single quotes, so single quotes
        // within it are escaped first. The Java form wraps the new expression in parentheses,
        // while Kotlin has no "new" keyword. An unknown language yields a "//" not-implemented
        // comment.
        StringBuilder ret = new StringBuilder();
        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_PYTHON:
                ret.append("UiScrollable(self.vc.uiAutomatorHelper, uiSelector='")
                        .append(TextUtils.escapeSingleQuotes(mUiSelectorBundle.getEncodedSelectorStr())).append("')");
                break;
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
                ret.append("(new UiScrollable(");
                ret.append(mUiSelectorBundle.getSelectorStr(language));
                ret.append("))");
                break;
            case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                ret.append("UiScrollable(")
                        .append(mUiSelectorBundle.getSelectorStr(language))
                        .append(")");
                break;
            default:
                ret.append("// UiScrollableBundle.getSelectorStr(").append(language).append(") NOT IMPLEMENTED");
                break;
        }
        return ret.toString();
    }

    @Override
    @NonNull
    public String getClickStr(int language) {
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
        // Logs a warning and returns an empty string, so no set-text code is generated for a
        // scrollable.
        Log.w(TAG, "getSetTextStr: Trying to set text on a UiScrollableBundle");
        return "";
    }

    /**
     * Sets the scrollable's direction and records it in one step, keeping mOrientation consistent
     * with what was applied through this bundle.
     */
    public void setAsHorizontalList() {
        mUiScrollable.setAsHorizontalList();
        mOrientation = HORIZONTAL;
    }

    public void setAsVerticalList() {
        mUiScrollable.setAsVerticalList();
        mOrientation = VERTICAL;
    }

    public UiScrollable getUiScrollable() {
        return mUiScrollable;
    }
}
