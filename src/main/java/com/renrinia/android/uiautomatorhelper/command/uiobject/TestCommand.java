/*
 * Turns a recorded check on a stored UI object into assertion source code for Python, Java UI
 * Automator or Kotlin. The constructor sends only a bare "test" request and keeps the oid, the
 * condition, the expected property expression and the actual value in fields. getScriptLines looks
 * the object up in ObjectStore and reads the condition. For "exists" it emits a single not-null
 * assertion. For "equals" or "sameValue" it first assigns the object's selector to a numbered
 * variable and then asserts that a property of that variable equals the actual value.
 */
package com.renrinia.android.uiautomatorhelper.command.uiobject;

import com.renrinia.android.culebratester.ObjectStore;
import com.renrinia.android.uiautomatorhelper.GenericUiObjectBundle;
import com.renrinia.android.uiautomatorhelper.UiObject2Bundle;
import com.renrinia.android.uiautomatorhelper.command.OkFailResponse;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

public class TestCommand extends UiAutomatorHelperCommand {

    public static final String CMD_NAME = "test";

    /**
     * This counter is shared by all instances. Each getScriptLines call increments it, so the
     * generated variable names stay distinct within one script. The increment also happens for
     * "exists" and for unhandled languages, so the numbers in the output can skip.
     */
    private static int sCounter = 0;
    private final int mOid;
    private final String mCondition;
    private final String mExpected;
    private final String mActual;

    public TestCommand(int oid, String condition, String expected, String actual) {
        int commandId = getId();
        // The request carries only the name and -1 as its numeric id. The oid and the strings stay
        // in the fields below and are used only for script generation.
        setCommandRequest(new SimpleCommandRequest(commandId, CMD_NAME, -1));
        setCommandResponse(new OkFailResponse(commandId));
        mOid = oid;
        mCondition = condition;
        mExpected = expected;
        mActual = actual;
    }

    @Override
    public String getScriptLines(int language) {
        final ObjectStore objectStore = ObjectStore.getInstance();
        // The cast requires the stored value to be a GenericUiObjectBundle; any other type throws
        // ClassCastException.
        final GenericUiObjectBundle object = (GenericUiObjectBundle) objectStore.get(mOid);
        // This is a pre-increment, so the first call yields 1. If the first call is for a
        // UiObject2Bundle, the variable is named uio21.
        final int count = ++sCounter;
        final StringBuilder sb = new StringBuilder();
        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_PYTHON:
                switch (mCondition) {
                    case "exists":
                        // The "exists" case needs no variable and returns one line that ends with
                        // a newline.
                        return String.format("self.assertIsNotNone(%s)\n", object.getSelectorStr(language));
                    case "equals":
                    case "sameValue":
                        final String childName;
                        // A UiObject2Bundle gets the prefix uio2 and any other bundle gets child.
                        // In Python both branches write the same assignment and differ only in the
                        // name.
                        if (object instanceof UiObject2Bundle) {
                            childName = "uio2" + count;
                            sb.append(childName).append(" = ")
                                    .append(object.getSelectorStr(language)).append("\n");
                        } else {
                            childName = "child" + count;
                            sb.append(childName).append(" = ")
                                    .append(object.getSelectorStr(language)).append("\n");
                        }
                        String actual;
                        // Python needs capitalised boolean literals, so "true" becomes True and
                        // "false" becomes False. Any other value is copied as written, so a quoted
                        // string such as 'Hello' passes through unchanged.
                        switch (mActual) {
                            case "true":
                                actual = "True";
                                break;
                            case "false":
                                actual = "False";
                                break;
                            default:
                                actual = mActual;
                        }

                        // For example, with count 3, a non-UiObject2 bundle, mExpected "text" and
                        // actual 'Hello', the result is "child3 = <selector>" followed by
                        // "self.assertEquals(child3.text, 'Hello')". Unlike the "exists" line,
                        // this one has no trailing newline.
                        sb.append("self.assertEquals(").append(childName).append(".").append(mExpected).append(", ").
                                append(actual).append(")");
                        return sb.toString();
                }
                // This break is reached only when the condition is none of the handled ones.
                // Execution then falls to the final return, which names that condition.
                break;

            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
                switch (mCondition) {
                    case "exists":
                        return String.format("assertThat(%s, is(notNullValue()));\n", object.getSelectorStr(language));
                    case "equals":
                    case "sameValue":
                        final String childName;
                        if (object instanceof UiObject2Bundle) {
                            childName = "uio2" + count;
                            // The Java declaration's static type, UiObject2 or UiObject, matches
                            // the kind of bundle.
                            sb.append("final UiObject2 ").append(childName).append(" = ")
                                    .append(object.getSelectorStr(language)).append(";\n");
                        } else {
                            childName = "child" + count;
                            sb.append("final UiObject ").append(childName).append(" = ")
                                    .append(object.getSelectorStr(language)).append(";\n");
                        }
                        // mActual is inserted as written, because Java and Kotlin already use
                        // lowercase true and false. For example: "assertThat(uio22.isChecked(),
                        // is(true));".
                        sb.append("assertThat(").append(childName).append('.').append(mExpected).append(", ").
                                append("is(").append(mActual).append("));\n");
                        return sb.toString();
                }
                break;

            case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                switch (mCondition) {
                    case "exists":
                        // In Kotlin, is is a keyword, so the Hamcrest matcher has to be written in
                        // backticks.
                        return String.format("assertThat(%s, `is`(notNullValue()))\n", object.getSelectorStr(language));
                    case "equals":
                    case "sameValue":
                        final String childName;
                        if (object instanceof UiObject2Bundle) {
                            childName = "uio2" + count;
                            sb.append("val ").append(childName).append(" = ")
                                    .append(object.getSelectorStr(language)).append("\n");
                        } else {
                            childName = "child" + count;
                            sb.append("val ").append(childName).append(" = ")
                                    .append(object.getSelectorStr(language)).append("\n");
                        }
                        sb.append("assertThat(").append(childName).append('.').append(mExpected).append(", ").
                                append("`is`(").append(mActual).append("))\n");
                        return sb.toString();
                }
                break;

            // JS and QUnit return the same placeholder whatever the condition is.
            case CodeGenerationLanguage.LANGUAGE_JS:
            case CodeGenerationLanguage.LANGUAGE_QUNIT:
                return "// TestCommand: NOT IMPLEMENTED";
        }
        // This line is reached for any unhandled language, and for a condition that a handled
        // language does not cover.
        return "// TestCommand: NOT IMPLEMENTED: " + mCondition;
    }

}
