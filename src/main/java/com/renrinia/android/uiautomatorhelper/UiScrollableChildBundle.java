/*
 * Wraps a UiObject that was found as a child of a scrollable container, together with the
 * selectors that located it, and renders that lookup as source text for the export languages.
 * getSelectorStr starts with the scrollable bundle's own selector text. It then appends a
 * getChildByText or getChildByDescription call, built from the child-selector type, the child
 * selector bundle and the quoted child text. The click, long-click and setText helpers return only
 * the method-call suffix, with no receiver. All fields are final and are set once in the
 * constructor.
 */
package com.renrinia.android.uiautomatorhelper;

import android.support.annotation.NonNull;
import android.support.test.uiautomator.UiObject;

import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand.CodeGenerationLanguage;
import com.renrinia.android.utils.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UiScrollableChildBundle implements GenericUiObjectBundle {
    private final UiObject mUiObject;
    private final UiScrollableBundle mUiScrollableBundle;
    /**
     * Holds a ChildSelectorType value, 0 for text or 1 for content description, and is used as an
     * index into the name table in childSelectorTypeToString.
     */
    private final int mChildSelectorType;
    private final UiSelectorBundle mChildUiSelectorBundle;
    /**
     * Text or description that the wanted child must match; it is double-quote escaped and wrapped
     * in double quotes when rendered.
     */
    private final String mChildSelector;
    private final boolean mAllowScrollSearch;

    /**
     * With source retention the annotation is dropped after compilation; only its two int
     * constants are used at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChildSelectorType {
        int CHILD_SELECTOR_TEXT = 0;
        int CHILD_SELECTOR_CONTENT_DESCRIPTION = 1;
    }

    public UiScrollableChildBundle(UiObject uio, UiScrollableBundle uisb, int childSelectorType,
                                   UiSelectorBundle childUiSelectorBundle, String childSelector, boolean allowScrollSearch) {
        this.mUiObject = uio;
        this.mUiScrollableBundle = uisb;
        this.mChildSelectorType = childSelectorType;
        this.mChildUiSelectorBundle = childUiSelectorBundle;
        this.mChildSelector = childSelector;
        this.mAllowScrollSearch = allowScrollSearch;
    }

    @NonNull
    public static String childSelectorTypeToString(@ChildSelectorType int childSelectorType, boolean capitalize) {
        // The table order must match the constants, index 0 for text and 1 for description, and
        // any other value throws ArrayIndexOutOfBoundsException. With capitalize true, type 1
        // gives "Description", because only the first letter is upper-cased.
        final String[] CHILD_SELECTOR_TYPE_NAME = new String[] {"text", "description"};
        return capitalize ? CHILD_SELECTOR_TYPE_NAME[childSelectorType].substring(0, 1).toUpperCase() +
                CHILD_SELECTOR_TYPE_NAME[childSelectorType].substring(1) : CHILD_SELECTOR_TYPE_NAME[childSelectorType];
    }

    @Override
    public Object getGenericUiObject() {
        return mUiObject;
    }

    @NonNull
    @Override
    public String getSelectorStr(int language) {
        StringBuilder sb = new StringBuilder();
        // Without the scrollable parent there is no receiver for getChildBy, so a comment line is
        // returned instead of code.
        if (this.mUiScrollableBundle != null) {
            switch (language) {
                // The Python form names the matching argument and spells the boolean Python-style,
                // e.g. type 0, child "OK" and scroll search on give
                // <parent>.getChildByText(uiSelector='<encoded>', text="OK",
                // allowScrollSearch=True).
                case CodeGenerationLanguage.LANGUAGE_PYTHON:
                    sb.append(this.mUiScrollableBundle.getSelectorStr(language));
                    sb.append('.');
                    sb.append("getChildBy"). append(childSelectorTypeToString(this.mChildSelectorType, true)).append("(");
                    // mChildUiSelectorBundle must be non-null here; only the parent bundle is
                    // checked above.
                    sb.append(this.mChildUiSelectorBundle.getSelectorStr(language));
                    sb.append(", ");
                    sb.append(childSelectorTypeToString(this.mChildSelectorType, false)).append('=').append('"').append(TextUtils.escapeDoubleQuotes(this.mChildSelector)).append('"');
                    sb.append(", ");
                    sb.append("allowScrollSearch=").append(this.mAllowScrollSearch ? "True": "False");
                    sb.append(")");
                    break;
                // Java and Kotlin share one positional form, and StringBuilder prints the boolean
                // as lower-case true or false, which both languages accept, e.g.
                // getChildByText(<selector>, "OK", true).
                case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
                case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                    sb.append(this.mUiScrollableBundle.getSelectorStr(language));
                    sb.append('.');
                    sb.append("getChildBy"). append(childSelectorTypeToString(this.mChildSelectorType, true)).append("(");
                    sb.append(this.mChildUiSelectorBundle.getSelectorStr(language));
                    sb.append(", ");
                    sb.append('"').append(TextUtils.escapeDoubleQuotes(this.mChildSelector)).append('"');
                    sb.append(", ");
                    sb.append(this.mAllowScrollSearch);
                    sb.append(")");
                    break;
                // Other languages get a placeholder comment that names the unsupported language
                // number.
                default:
                    sb.append("// UiScrollableChildBundle.getSelectorStr(").append(language).append(") NOT IMPLEMENTED");
                    break;
            }
        }
        else {
            sb.append("// UiScrollableChildBundle: WARNING: mUiScrollableBundle is null");
        }
        return sb.toString();
    }

    @Override
    @NonNull
    public String getClickStr(int language) {
        // The same suffix serves every language, so the language argument is ignored.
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
        // Only the exact strings "click" and "longClick" map to calls; anything else yields a
        // message string rather than an exception.
        String clickStr;
        switch (clickType) {
            case "click":
                clickStr = getClickStr(language);
                break;
            case "longClick":
                clickStr = getLongClickStr(language);
                break;
            default:
                clickStr = "unknown click type: " + clickType;
        }
        return clickStr;
    }

    @Override
    @NonNull
    public String getSetTextStr(int language, @NonNull String text) {
        // The text is escaped before it is quoted, so embedded double quotes do not end the
        // generated literal early.
        return "setText(\"" + TextUtils.escapeDoubleQuotes(text) + "\")";
    }

    public UiScrollableBundle getUiScrollableBundle() {
        return this.mUiScrollableBundle;
    }

    @Override
    public String toString() {
        // Only the parent bundle is printed; the child selector and flags are left out.
        return " UiScrollableChildBundle{ uiScrollableBundle = " + this.mUiScrollableBundle + "}";
    }
}
