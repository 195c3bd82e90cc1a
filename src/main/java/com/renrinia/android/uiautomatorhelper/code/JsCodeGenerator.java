/*
 * Wraps generated steps in a JavaScript function that runs only when a UiAutomatorHelper object is
 * defined, and calls that function at the end. initialize writes a comment banner, adding a curl
 * command for posting the script when a host is given, then opens the function and its if block.
 * finish closes both and adds an alert branch for when the helper is absent.
 */
package com.renrinia.android.uiautomatorhelper.code;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand.CodeGenerationLanguage;

public class JsCodeGenerator extends CodeGenerator {
    public JsCodeGenerator() {
        super();
        mCodeGenerationLanguage = CodeGenerationLanguage.LANGUAGE_JS;
    }

    @Override
    public void initialize(@NonNull String host) {
        super.initialize(host);
        mSb.append("/*************************************************************************\n");
        mSb.append(" * CulebraTester (C) 2015-2016 Jane Doe\n");
        mSb.append(" *\n");
        // Android's TextUtils.isEmpty treats null and "" alike, so either value skips the run
        // instructions.
        if (!TextUtils.isEmpty(host)) {
            mSb.append(" * To run this code on CulebraTester use:\n");
            // The host is written verbatim after the scheme, so it should carry any port the
            // caller wants shown.
            mSb.append(" *     $ curl -o - -v -X POST --data-urlencode @/path/to/test.js http://");
            mSb.append(host);
            mSb.append("/Javascript\n");
        }
        mSb.append(" *************************************************************************/\n");
        mSb.append("var culebraTester = function() {\n" +
                "    if (typeof UiAutomatorHelper !== \"undefined\") {");
        // Recorded after the if block opens, so the body offset starts inside it.
        mPrefixLength = mSb.length();
        // Body lines sit inside the function and the if block, four spaces each.
        mScriptBuilderIndentation = 8;
    }

    @Override
    public void finish() {
        mSb.append("\n" +
                "    }\n" +
                "    else {\n" +
                "        alert(\"This script only runs in UiAutomatorHelper WebView\");\n" +
                "    }\n" +
                "};\n" +
                "\n" +
                "// This method helps re-invoke the script if some debugging is needed\n" +
                "culebraTester();");
        super.finish();
    }
}
