/*
 * Sends MSG_OPEN_QUICK_SETTINGS to the helper service, pairs it with an OkFailResponse of the same
 * id, and renders the action as test-script text.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;
import com.renrinia.android.uiautomatorhelper.command.OkFailResponse;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

public class OpenQuickSettingsCommand extends UiAutomatorHelperCommand {
    public static final String CMD_NAME = "openQuickSettings";

    public OpenQuickSettingsCommand() {
        super();
        int id = getId();
        setCommandRequest(new SimpleCommandRequest(id, CMD_NAME, UiAutomatorHelperService.MSG_OPEN_QUICK_SETTINGS));
        setCommandResponse(new OkFailResponse(id));
    }


    @Override
    public String getScriptLines(int language) {
        // Each supported target emits the open call followed by a wait for the device to go idle.
        // The Python form passes the timeout as _s*1000, for example 2000 when _s is 2. JS, QUnit
        // and any unlisted language all return the same NOT IMPLEMENTED marker, which carries no
        // language number.
        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_JS:
            case CodeGenerationLanguage.LANGUAGE_QUNIT:
                return "NOT IMPLEMENTED";
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
                return "mDevice.openQuickSettings();\n" +
                       "mDevice.waitForIdle(DEFAULT_TIMEOUT);";
            case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                return "mDevice!!.openQuickSettings()\n" +
                       "mDevice!!.waitForIdle(DEFAULT_TIMEOUT)";
            case CodeGenerationLanguage.LANGUAGE_PYTHON:
                return "self.vc.uiAutomatorHelper.openQuickSettings()\n" +
                       "self.vc.uiAutomatorHelper.waitForIdle(timeout=_s*1000)";
            default:
                return "NOT IMPLEMENTED";
        }
    }
}
