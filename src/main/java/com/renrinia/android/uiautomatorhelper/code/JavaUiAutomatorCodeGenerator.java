/*
 * Wraps generated steps in a Java UI Automator JUnit test class. The constructor sets the language
 * to Java UI Automator. initialize runs the base setup, then appends a package line, imports, a
 * class whose setUp fetches a UiDevice, and the opening of one test method. Steps appended next
 * make up the method body, and finish adds the closing braces before calling the base finish.
 * Placeholders such as the package name and the @@-marked text stay literal in the output.
 */
package com.renrinia.android.uiautomatorhelper.code;

import android.support.annotation.NonNull;

import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand.CodeGenerationLanguage;

public class JavaUiAutomatorCodeGenerator extends CodeGenerator {
    public JavaUiAutomatorCodeGenerator() {
        super();
        mCodeGenerationLanguage = CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR;
    }

    @Override
    public void initialize(@NonNull String host) {
        super.initialize();
        // The imports include UiSelector and UiScrollable, the types named in selector text such
        // as the new UiSelector form built by UiSelectorBundle and the getChildBy calls built by
        // UiScrollableChildBundle.
        mSb.append("package my.package.here;\n" +
                "\n" +
                "/*************************************************************************\n" +
                " * CulebraTester (C) 2015-2016 Jane Doe\n" +
                " *\n" +
                " * <p/>\n" +
                " ************************************************************************/\n" +
                "\n" +
                "import android.app.Instrumentation;\n" +
                "import android.support.test.InstrumentationRegistry;\n" +
                "import android.support.test.filters.SdkSuppress;\n" +
                "import android.support.test.runner.AndroidJUnit4;\n" +
                "import android.support.test.uiautomator.By;\n" +
                "import android.support.test.uiautomator.UiDevice;\n" +
                "import android.support.test.uiautomator.UiObject;\n" +
                "import android.support.test.uiautomator.UiObjectNotFoundException;\n" +
                "import android.support.test.uiautomator.UiScrollable;\n" +
                "import android.support.test.uiautomator.UiSelector;\n" +
                "import android.support.test.uiautomator.Until;\n" +
                "import android.util.Log;\n" +
                "import android.view.KeyEvent;\n" +
                "\n" +
                "import org.junit.Before;\n" +
                "import org.junit.Test;\n" +
                "import org.junit.runner.RunWith;\n" +
                "\n" +
                "import java.util.Calendar;\n" +
                "import java.util.regex.Pattern;\n" +
                "\n" +
                "import static junit.framework.Assert.assertTrue;\n" +
                "import static org.hamcrest.MatcherAssert.assertThat;\n" +
                "import static org.hamcrest.core.Is.is;\n" +
                "import static org.hamcrest.core.IsNull.notNullValue;\n" +
                "\n" +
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
        // Taken after the full header is appended, so it equals the header's length; the body
        // starts at this offset.
        mPrefixLength = mSb.length();
        // Steps sit inside the class and the test method, two levels of four spaces.
        mScriptBuilderIndentation = 8;
    }

    @Override
    public void finish() {
        // The leading newline ends the last step's line, then the method brace at four spaces and
        // the class brace at column zero follow.
        mSb.append("\n" +
                "    }\n" +
                "\n" +
                "}\n");
        super.finish();
    }
}
