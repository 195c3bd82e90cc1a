/*
 * Pairs a UiObject2 with the BySelectorBundle that describes it, and turns them into source-code
 * fragments in Python, Java UI Automator or Kotlin. The selector string is an expression that
 * finds the object. The click, long-click and set-text strings are bare method calls with no
 * receiver. For a language none of these cases handles, each method returns a "//" comment line
 * naming the object and the encoded selector instead of throwing.
 */
package com.renrinia.android.uiautomatorhelper;

import android.support.annotation.NonNull;
import android.support.test.uiautomator.UiObject2;

import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand.CodeGenerationLanguage;
import com.renrinia.android.utils.TextUtils;

public class UiObject2Bundle implements GenericUiObjectBundle {
    public final UiObject2 mUiObject2;
    public final BySelectorBundle mBySelectorBundle;

    public UiObject2Bundle(UiObject2 uio2, BySelectorBundle bySelector) {
        mUiObject2 = uio2;
        mBySelectorBundle = bySelector;
    }

    @Override
    public Object getGenericUiObject() {
        return mUiObject2;
    }

    @Override
    @NonNull
    public String getSelectorStr(int language) {
        String ret;

        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_PYTHON:
                // Python passes the encoded selector as a quoted string argument, while Java and
                // Kotlin embed the selector bundle's own expression; the Kotlin form asserts that
                // mDevice is non-null with !!.
                ret = "self.vc.uiAutomatorHelper.findObject(bySelector='" + mBySelectorBundle.getEncodedSelectorStr() + "')";
                break;
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
                ret = "mDevice.findObject(" + mBySelectorBundle.getSelectorStr(language) + ")";
                break;
            case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                ret = "mDevice!!.findObject(" + mBySelectorBundle.getSelectorStr(language) + ")";
                break;
            default:
                ret = "// UiObject2Bundle.getSelectorStr(" + language + ") NOT IMPLEMENTED " + " mUiObject2=" + mUiObject2 + " mBySelectorBundle=" + mBySelectorBundle.getEncodedSelectorStr();
                break;
        }

        return ret;
    }

    @Override
    @NonNull
    public String getClickStr(int language) {
        String ret;

        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_PYTHON:
                // The Python form converts the timeout from _s seconds to milliseconds by
                // multiplying by 1000; Java and Kotlin share one string that waits for a new
                // window using DEFAULT_TIMEOUT.
                ret = "clickAndWait(eventCondition='until:newWindow', timeout=_s*1000)";
                break;
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
            case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                ret = "clickAndWait(Until.newWindow(), DEFAULT_TIMEOUT)";
                break;
            default:
                ret = "// UiObject2Bundle.getClickStr(" + language + ") NOT IMPLEMENTED " + " mUiObject2=" + mUiObject2 + " mBySelectorBundle=" + mBySelectorBundle.getEncodedSelectorStr();
                break;
        }

        return ret;
    }

    @Override
    @NonNull
    public String getLongClickStr(int language) {
        String ret;

        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_PYTHON:
                // Each form adds a second line after the long click that sleeps, for _s in Python
                // and for DEFAULT_TIMEOUT in Java and Kotlin.
                ret = "longClick()" + "\nself.vc.sleep(_s)";
                break;
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
                ret = "longClick();" + "\nThread.sleep(DEFAULT_TIMEOUT)";
                break;
            case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                ret = "longClick()" + "\nThread.sleep(DEFAULT_TIMEOUT)";
                break;
            default:
                ret = "// UiObject2Bundle.getLongClickStr(" + language + ") NOT IMPLEMENTED " + " mUiObject2=" + mUiObject2 + " mBySelectorBundle=" + mBySelectorBundle.getEncodedSelectorStr();
                break;
        }

        return ret;
    }

    @Override
    @NonNull
    public String getClickStrByType(@NonNull String clickType, int language) {
        String ret;

        // The match is exact and case-sensitive, so "LongClick" falls to the default text; a null
        // clickType would throw in the string switch, which @NonNull rules out.
        switch (clickType) {
            case "click":
                ret = getClickStr(language);
                break;
            case "longClick":
                ret = getLongClickStr(language);
                break;
            default:
                ret="unknown click type: " + clickType;
        }

        return ret;
    }

    @Override
    @NonNull
    public String getSetTextStr(int language, @NonNull String text) {
        // The language is ignored; double quotes in the text are escaped so it can sit inside the
        // generated double-quoted literal.
        return "setText(\"" + TextUtils.escapeDoubleQuotes(text) + "\")";
    }
}
