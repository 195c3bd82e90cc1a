/*
 * Sends MSG_PRESS_HOME to the helper service, paired with an OkFailResponse that shares its id,
 * and can render the home press as generated test code.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;
import com.renrinia.android.uiautomatorhelper.command.OkFailResponse;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

public class PressHomeCommand extends UiAutomatorHelperCommand {
    public static final String CMD_NAME = "pressHome";

    public PressHomeCommand() {
        super();
        int id = getId();
        setCommandRequest(new SimpleCommandRequest(id, CMD_NAME, UiAutomatorHelperService.MSG_PRESS_HOME));
        setCommandResponse(new OkFailResponse(id));
    }

    @Override
    public String getScriptLines(int language) {
        // JS and QUnit output logs a message, presses home and calls sleep(500), while Python
        // follows the press with a sleep of the script's _s value. The Kotlin text is the Java
        // text with !! after mDevice and no semicolons.
        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_JS:
            case CodeGenerationLanguage.LANGUAGE_QUNIT:
                return "console.log('pressing HOME');\n" +
                       "UiAutomatorHelper.pressHome();\n" +
                       "UiAutomatorHelper.sleep(500);";
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
                return "mDevice.pressHome();\n" +
                       "// should add sleep here";
            case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                return "mDevice!!.pressHome()\n" +
                       "// should add sleep here";
            case CodeGenerationLanguage.LANGUAGE_PYTHON:
                return "self.vc.uiAutomatorHelper.pressHome()\n" +
                       "self.vc.sleep(_s)";
            // Languages without a branch get a bare NOT IMPLEMENTED marker.
            default:
                return "NOT IMPLEMENTED";
        }
    }

}
