/*
 * Produces a Python unittest script that drives a device through a helper library. initialize runs
 * the base setup, then appends a shebang, a docstring with the creation time, imports and a
 * minimum-version requirement on the helper package. It also appends a test class whose setUpClass
 * fills option dictionaries and a sleep value. The header stops inside testSomething after the _s
 * and _v locals are defined, so generated steps become that method's body. finish appends a main
 * guard that runs the tests.
 */
package com.renrinia.android.uiautomatorhelper.code;

import android.support.annotation.NonNull;

import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand.CodeGenerationLanguage;

import java.util.Date;

public class PythonCodeGenerator extends CodeGenerator {
    /**
     * Used as the minimum in a pkg_resources requirement, so the generated script stops at import
     * time if the installed package is older.
     */
    public static final String ANDROID_VIEW_CLIENT_COMPATIBLE_VERSION = "12.4.0";

    public PythonCodeGenerator() {
        super();
        // Sets the inherited language field, replacing any value the base constructor chose.
        this.mCodeGenerationLanguage = CodeGenerationLanguage.LANGUAGE_PYTHON;
    }

    @Override
    public void finish() {
        // The blank lines separate the last step from the guard, and the guard at column zero ends
        // the method and class indentation.
        this.mSb.append( "\n" +
                "\n" +
                "\n" +
                "if __name__ == '__main__':\n" +
                "    CulebraTests.main()\n");
        super.finish();
    }

    @Override
    public void initialize(@NonNull String host) {
        super.initialize(host);
        // The timestamp comes from the inherited mDateFormat and is taken when initialize runs,
        // not when finish runs. In the generated script, an unset ANDROID_VIEW_CLIENT_HOME raises
        // a KeyError that the bare except swallows, so imports fall back to the normal module
        // path.
        this.mSb.append("#! /usr/bin/env python\n" +
                "# -*- coding: utf-8 -*-\n" +
                "'''\n" +
                "Copyright (C) 2013-2018  Jane Doe\n" +
                "Created on ").append(mDateFormat.format(new Date())).append(" by CulebraTester \n" +
                        "                      __    __    __    __\n" +
                        "                     /  \\  /  \\  /  \\  /  \\ \n" +
                        "____________________/  __\\/  __\\/  __\\/  __\\_____________________________\n" +
                        "___________________/  /__/  /__/  /__/  /________________________________\n" +
                        "                   | / \\   / \\   / \\   / \\   \\___\n" +
                        "                   |/   \\_/   \\_/   \\_/   \\    o \\ \n" +
                        "                                           \\_____/--<\n" +
                "@author: Jane Doe\n" +
                "@author: John Roe (ascii art snake)\n" +
                "'''\n" +
                "\n" +
                "\n" +
                "import re\n" +
                "import sys\n" +
                "import os\n" +
                "\n" +
                "\n" +
                "import unittest\n" +
                "try:\n" +
                "    sys.path.insert(0, os.path.join(os.environ['ANDROID_VIEW_CLIENT_HOME'], 'src'))\n" +
                "except:\n" +
                "    pass\n" +
                "\n" +
                "import pkg_resources\n" +
                "pkg_resources.require('androidviewclient>=").append(ANDROID_VIEW_CLIENT_COMPATIBLE_VERSION).append("')\n" +
                "from com.renrinia.android.viewclient import ViewClient, CulebraTestCase\n" +
                "from com.renrinia.android.uiautomator.uiautomatorhelper import UiAutomatorHelper, UiScrollable, UiObject, UiObject2\n" +
                "\n" +
                "TAG = 'CULEBRA'\n" +
                "\n" +
                "\n" +
                "class CulebraTests(CulebraTestCase):\n" +
                "\n" +
                "    @classmethod\n" +
                "    def setUpClass(cls):\n" +
                "        cls.kwargs1 = {'ignoreversioncheck': False, 'verbose': False, 'ignoresecuredevice': False}\n" +
                "        cls.kwargs2 = {'forceviewserveruse': False, 'useuiautomatorhelper': True, 'ignoreuiautomatorkilled': True, 'autodump': False, 'startviewserver': True, 'compresseddump': True}\n" +
                "        cls.options = {'start-activity': None, 'concertina': False, 'device-art': None, 'use-jar': False, 'multi-device': False, 'unit-test-class': True, 'save-screenshot': None, 'use-dictionary': False, 'glare': False, 'dictionary-keys-from': 'id', 'scale': 1, 'find-views-with-content-description': True, 'window': -1, 'orientation-locked': None, 'save-view-screenshots': None, 'find-views-by-id': True, 'log-actions': False, 'use-regexps': False, 'null-back-end': False, 'auto-regexps': None, 'do-not-verify-screen-dump': True, 'verbose-comments': False, 'gui': False, 'find-views-with-text': True, 'prepend-to-sys-path': False, 'install-apk': None, 'drop-shadow': False, 'output': None, 'unit-test-method': None, 'interactive': False}\n" +
                "        cls.sleep = 5\n" +
                "\n" +
                "    def setUp(self):\n" +
                "        super(CulebraTests, self).setUp()\n" +
                "\n" +
                "    def tearDown(self):\n" +
                "        super(CulebraTests, self).tearDown()\n" +
                "\n" +
                "    def preconditions(self):\n" +
                "        if not super(CulebraTests, self).preconditions():\n" +
                "            return False\n" +
                "        return True\n" +
                "\n" +
                "    def testSomething(self):\n" +
                "        if not self.preconditions():\n" +
                "            self.fail('Preconditions failed')\n" +
                "\n" +
                "        _s = CulebraTests.sleep\n" +
                "        _v = CulebraTests.verbose\n");
        // The header ends with a newline after the _v line, so the first step starts on a fresh
        // line at this offset.
        this.mPrefixLength = mSb.length();
        // Steps belong in the testSomething body, inside the class and the method, at eight
        // spaces.
        mScriptBuilderIndentation = 8;
    }
}
