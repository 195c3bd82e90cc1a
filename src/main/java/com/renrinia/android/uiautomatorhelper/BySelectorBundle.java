/*
 * Holds a UI Automator BySelector together with the encoded selector text it was built from and
 * the Java text that builds it. It picks which of these to emit when code is written in a given
 * language. SelectorUtils.bySelectorBundleFromString creates these bundles.
 */
package com.renrinia.android.uiautomatorhelper;

import android.support.annotation.NonNull;
import android.support.test.uiautomator.BySelector;

import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand.CodeGenerationLanguage;
import com.renrinia.android.utils.TextUtils;

/**
 * A convenience class to return BySelectors and the possible debugging messages required to create
 * exported scripts.
 */
public class BySelectorBundle implements GenericSelectorBundle {
    private final String mEncodedSelector;
    public final BySelector mBySelector;
    public final String mBySelectorStr;

    public BySelectorBundle(@NonNull String encodedSelector, BySelector bySelector, String bySelectorStr) {
        this.mEncodedSelector = encodedSelector;
        this.mBySelector = bySelector;
        this.mBySelectorStr = bySelectorStr;
    }

    @Override
    @NonNull
    public String getSelectorStr(int language) {
        String s;
        // Java and Kotlin share the same By chain text. Python gets the encoded form as a
        // single-quoted argument, so desc@Apps becomes bySelector='desc@Apps'. Any other language
        // gets a comment line naming it, so the result is still text rather than null.
        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
            case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                s = this.mBySelectorStr;
                break;
            case CodeGenerationLanguage.LANGUAGE_PYTHON:
                s = "bySelector='" + TextUtils.escapeSingleQuotes(this.mEncodedSelector) + "'";
                break;
            default:
                s = "# BySelectorBundle.getSelectorStr(" + language + ") NOT IMPLEMENTED " +
                        " mBySelectorStr = [" + this.mBySelectorStr + "] ";
                break;
        }
        return s;
    }

    @Override
    public Object getSelector() {
        return this.mBySelector;
    }

    @Override
    @NonNull
    public String getEncodedSelectorStr() {
        return this.mEncodedSelector;
    }
}
