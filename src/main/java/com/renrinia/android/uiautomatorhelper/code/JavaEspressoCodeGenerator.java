/*
 * Produces a Java test class for Espresso by wrapping generated steps in a fixed header and
 * footer. initialize must come first: it runs the base setup, then appends a package line,
 * imports, a JUnit class whose setUp obtains a UiDevice, and the opening of one test method. Steps
 * written afterwards form that method's body. finish closes the method and the class before
 * handing over to the base finish. Placeholders such as the package name and the @@-marked comment
 * and tag text are left literal in the output.
 */
package com.renrinia.android.uiautomatorhelper.code;

import android.support.annotation.NonNull;

import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand.CodeGenerationLanguage;

public class JavaEspressoCodeGenerator extends CodeGenerator {
    public JavaEspressoCodeGenerator() {
        super();
        // Sets the language field inherited from CodeGenerator, overwriting any value the base
        // constructor chose.
        mCodeGenerationLanguage = CodeGenerationLanguage.LANGUAGE_JAVA_ESPRESSO;
    }

    @Override
    public void initialize(@NonNull String host) {
        // Base setup runs first, so anything it writes to mSb comes before this header.
        super.initialize(host);
        // The header ends right after the test method's opening brace with no trailing newline;
        // the footer in finish starts with one, so even an empty body closes on a new line.
        mSb.append("package my.package.here;\n" +
                "\n" +
                "/*************************************************************************\n" +
                " * CulebraTester (C) 2015-2016 Jane Doe\n" +
                " *\n" +
                " * <p/>\n" +
                " ************************************************************************/\n" +
                "\n" +
                "import org.junit.Before;\n" +
                "import org.junit.Rule;\n" +
                "import org.junit.Test;\n" +
                "import org.junit.runner.RunWith;\n" +
                "\n" +
                "import android.app.Activity;\n" +
                "import android.app.Instrumentation;\n" +
                "import android.support.test.InstrumentationRegistry;\n" +
                "import android.support.test.espresso.action.ViewActions;\n" +
                "import android.support.test.espresso.matcher.ViewMatchers;\n" +
                "import android.support.test.filters.SdkSuppress;\n" +
                "import android.support.test.rule.ActivityTestRule;\n" +
                "import android.support.test.runner.AndroidJUnit4;\n" +
                "import android.support.test.uiautomator.UiDevice;\n" +
                "import android.test.ActivityInstrumentationTestCase2;\n" +
                "import android.test.suitebuilder.annotation.LargeTest;\n" +
                "\n" +
                "import static android.support.test.espresso.Espresso.onView;\n" +
                "import static android.support.test.espresso.action.ViewActions.click;\n" +
                "import static android.support.test.espresso.action.ViewActions.closeSoftKeyboard;\n" +
                "import static android.support.test.espresso.action.ViewActions.typeText;\n" +
                "import static android.support.test.espresso.assertion.ViewAssertions.matches;\n" +
                "import static android.support.test.espresso.matcher.ViewMatchers.withId;\n" +
                "import static android.support.test.espresso.matcher.ViewMatchers.withText;\n" +
                "/**\n" +
                " * @@Test comment here@@\n" +
                " */\n" +
                "@RunWith(AndroidJUnit4.class)\n" +
                "@SdkSuppress(minSdkVersion = 18)\n" +
                "public class MyClassNameHere {\n" +
                "    private static final String TAG = \"@@MyClassNameHere@@\";\n" +
                "    private static final long DEFAULT_TIMEOUT = 1000;\n" +
                "    private UiDevice mDevice;\n" +
                "\n" +
                "    @Before\n" +
                "    public void setUp() {\n" +
                "        // Initialize UiDevice instance\n" +
                "        final Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();\n" +
                "        mDevice = UiDevice.getInstance(instrumentation);\n" +
                "    }\n" +
                "\n" +
                "    /**\n" +
                "     * @@Test comment here@@\n" +
                "     *\n" +
                "     * @throws Exception\n" +
                "     */\n" +
                "    @Test\n" +
                "    public void culebraGeneratedTest() throws Exception {");
        // Read only after the whole header is appended, so it equals the header's length in
        // characters; taking it earlier would mark a shorter prefix.
        mPrefixLength = mSb.length();
        // Body lines sit two levels deep, inside the class and then the method, at four spaces per
        // level.
        mScriptBuilderIndentation = 8;
    }

    @Override
    public void finish() {
        // Closes the method at four spaces and the class at column zero before the base finish
        // runs on the complete text.
        mSb.append("\n" +
                "    }\n" +
                "\n" +
                "}\n");
        super.finish();
    }
}
