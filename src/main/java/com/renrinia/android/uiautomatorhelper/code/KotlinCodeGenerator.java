/*
 * Produces a Kotlin JUnit test class around generated steps. The constructor sets the language to
 * Kotlin. initialize runs the base setup, then appends a package line, a banner that includes
 * getGeneratedByMessage, imports, a class whose setUp stores a UiDevice in a nullable property,
 * and the opening of one test function. finish closes that function and the class, then calls the
 * base finish. The class is package-private, so only code in its package can create it.
 */
package com.renrinia.android.uiautomatorhelper.code;

import android.support.annotation.NonNull;

import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand.CodeGenerationLanguage;

class KotlinCodeGenerator extends CodeGenerator {
    public KotlinCodeGenerator() {
        super();
        mCodeGenerationLanguage = CodeGenerationLanguage.LANGUAGE_KOTLIN;
    }

    @Override
    public void initialize(@NonNull String host) {
        super.initialize();
        // getGeneratedByMessage is called while this string is built, so overriding it changes the
        // banner line in every header.
        mSb.append("package my.package.here;\n" +
                "\n" +
                "/*************************************************************************\n" +
                " * CulebraTester (C) 2015-2017 Jane Doe\n" +
                " *\n" +
                " * " + getGeneratedByMessage() + "\n" +
                " * <p/>\n" +
                " ************************************************************************/\n" +
                "\n" +
                "import android.support.test.InstrumentationRegistry\n" +
                "import android.support.test.runner.AndroidJUnit4\n" +
                "import android.support.test.uiautomator.*\n" +
                "import org.hamcrest.CoreMatchers.`is`\n" +
                "import org.hamcrest.MatcherAssert.assertThat\n" +
                "import org.junit.Before\n" +
                "import org.junit.Test\n" +
                "import org.junit.runner.RunWith\n" +
                "import java.util.regex.Pattern\n" +
                "\n" +
                "\n" +
                "/**\n" +
                " * @@Test comment here@@\n" +
                " * Instrumentation test, which will execute on an Android device.\n" +
                " *\n" +
                " * @see [Testing documentation](http://d.android.com/tools/testing)\n" +
                " */\n" +
                "@RunWith(AndroidJUnit4::class)\n" +
                "class MyClassNameHere {\n" +
                "    private val TAG = \"@@MyClassNameHere@@\"\n" +
                "    private val DEFAULT_TIMEOUT: Long = 1000\n" +
                "    private var mDevice: UiDevice? = null\n" +
                "\n" +
                "    @Before\n" +
                "    fun setUp() {\n" +
                "        // Initialize UiDevice instance\n" +
                "        val instrumentation = InstrumentationRegistry.getInstrumentation()\n" +
                "        mDevice = UiDevice.getInstance(instrumentation)\n" +
                "    }\n" +
                "\n" +
                "    /**\n" +
                "     * @@Test comment here@@\n" +
                "     * \n" +
                "     * @throws Exception\n" +
                "     */\n" +
                "    @Test\n" +
                "    @Throws(Exception::class)\n" +
                "    fun culebraGeneratedTest() {");
        // Set after the header is complete, so it equals the header's length in characters.
        mPrefixLength = mSb.length();
        // Steps sit inside the class and the test function, two levels of four spaces.
        mScriptBuilderIndentation = 8;
    }

    /**
     * Returns the base message unchanged, so the banner text comes entirely from CodeGenerator.
     */
    @Override
    protected String getGeneratedByMessage() {
        return super.getGeneratedByMessage();
    }

    @Override
    public void finish() {
        // Closes the test function and the class, at four spaces and then at column zero, before
        // the base finish runs.
        mSb.append("\n" +
                "    }\n" +
                "\n" +
                "}\n");
        super.finish();
    }
}
