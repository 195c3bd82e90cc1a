/*
 * Builds an HTML page that loads QUnit's stylesheet and script and runs the generated steps as one
 * QUnit test. initialize writes the page head with styling, a Preconditions test that asserts
 * UiAutomatorHelper is defined, and the opening of the Culebra Test callback. Steps go inside that
 * callback. finish closes it with a passing placeholder assertion, adds another test, and ends the
 * script and page.
 */
package com.renrinia.android.uiautomatorhelper.code;

import android.support.annotation.NonNull;

import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand.CodeGenerationLanguage;

public class QunitCodeGenerator extends CodeGenerator {
    public QunitCodeGenerator() {
        super();
        mCodeGenerationLanguage = CodeGenerationLanguage.LANGUAGE_QUNIT;
    }

    @Override
    public void initialize(@NonNull String host) {
        super.initialize(host);
        mSb.append("<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "    <meta charset=\"utf-8\">\n" +
                "    <title>Culebra Tester: QUnit Example</title>\n" +
                "    <link rel=\"stylesheet\" href=\"http://code.jquery.com/qunit/qunit-1.20.0.css\">\n" +
                "    <style>\n" +
                "        #qunit-header { background-color: #455A64; border-radius: 0px 0px 0 0; }\n" +
                "        #qunit-header a { color: #FFFFFF; }\n" +
                "        #qunit-userAgent { background-color: #607D8B; }\n" +
                "        #qunit-testresult { background-color: #CFD8DC; }\n" +
                "        #qunit-tests .pass { background-color: #CFD8DC; }\n" +
                "    </style>\n" +
                "</head>\n" +
                "<body>\n" +
                "<div id=\"qunit\"></div>\n" +
                "<div id=\"qunit-fixture\"></div>\n" +
                "<script src=\"http://code.jquery.com/qunit/qunit-1.20.0.js\"></script>\n" +
                "<script>\n" +
                "QUnit.test( \"Preconditions\", function( assert ) {\n" +
                "  assert.ok( typeof UiAutomatorHelper !== 'undefined', \"UiAutomatorHelper found!\" );\n" +
                "});\n" +
                "\n" +
                "QUnit.test( \"Culebra Test\", function( assert ) {" +
                "");
        // Taken after the callback opens, so the body offset falls inside the Culebra Test
        // function.
        mPrefixLength = mSb.length();
        // Steps are nested one level, inside the test callback, so four spaces suffice here.
        mScriptBuilderIndentation = 4;
    }

    @Override
    public void finish() {
        // The "Always fails" test asserts 1 === 0, so every run of the page reports at least one
        // failed test next to the passing placeholder.
        mSb.append("\n" +
                "    assert.ok( true, \"We are not generating test conditions yet\" );\n" +
                "});\n" +
                "\n" +
                "QUnit.test( \"Always fails\", function( assert ) {\n" +
                "  assert.ok( 1 === 0, \"Always fails\" );\n" +
                "});\n" +
        "</script>\n" +
        "</body>\n" +
        "</html>");
        super.finish();
    }
}
