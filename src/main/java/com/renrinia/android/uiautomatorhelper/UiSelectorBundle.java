/*
 * Holds one UiSelector with two text forms: an encoded selector string used for Python output, and
 * a constructor-style source string used for Java and Kotlin. getSelectorStr picks between them by
 * language, while getSelector and getEncodedSelectorStr return the stored values as they are.
 */
package com.renrinia.android.uiautomatorhelper;

import android.support.annotation.NonNull;
import android.support.test.uiautomator.UiSelector;

import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand.CodeGenerationLanguage;
import com.renrinia.android.utils.TextUtils;

/**
 * A convenience class to return UiSelectors and the possible debugging messages required to create
 * exported scripts.
 */
public class UiSelectorBundle implements GenericSelectorBundle {
    /**
     * Encoded form, required non-null; Python output escapes its single quotes and wraps it in
     * single quotes.
     */
    private final String mEncodedSelector;
    public final UiSelector mUiSelector;
    public final String mUiSelectorStr;

    public UiSelectorBundle(@NonNull String encodedSelector, UiSelector uiSelector, String uiSelectorStr) {
        this.mEncodedSelector = encodedSelector;
        this.mUiSelector = uiSelector;
        this.mUiSelectorStr = uiSelectorStr;
    }

    @Override
    @NonNull
    public String getSelectorStr(int language) {
        String s = "";
        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
                // Java needs a leading new before the stored constructor text, which the Kotlin
                // branch omits.
                s = "new " + this.mUiSelectorStr;
                break;
            case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                s = this.mUiSelectorStr;
                break;
            case CodeGenerationLanguage.LANGUAGE_PYTHON:
                s = "uiSelector='" + TextUtils.escapeSingleQuotes(this.mEncodedSelector) + "'";
                break;
            default:
                // Any other language gets a placeholder line that still carries the constructor
                // text for inspection.
                s = "# UiSelectorBundle.getSelectorStr(" + language + ") NOT IMPLEMENTED " +
                    " mUiSelectorStr = [" + this.mUiSelectorStr + "] ";
                break;
        }
        return s;
    }

    @Override
    public Object getSelector() {
        return this.mUiSelector;
    }

    @Override
    @NonNull
    public String getEncodedSelectorStr() {
        return this.mEncodedSelector;
    }
}
