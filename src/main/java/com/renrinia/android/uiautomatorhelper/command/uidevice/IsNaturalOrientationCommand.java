/*
 * Asks the helper service, through MSG_IS_NATURAL_ORIENTATION, whether the device is in its
 * natural orientation. It can also render the same check as one line of Java or Kotlin test code.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandResponse;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

public class IsNaturalOrientationCommand extends UiAutomatorHelperCommand {
    public static final String CMD_NAME = "isNaturalOrientation";
    public static final String ARG_IS_NATURAL_ORIENTATION = "isNaturalOrientation";

    public IsNaturalOrientationCommand() {
        super();
        int id = getId();
        setCommandRequest(new SimpleCommandRequest(id, CMD_NAME, UiAutomatorHelperService.MSG_IS_NATURAL_ORIENTATION));
        setCommandResponse(new SimpleCommandResponse(id));
    }

    @Override
    public String getScriptLines(int language) {
        // Both constants are reused as names in the output. For Java it yields "final boolean
        // isNaturalOrientation = mDevice.isNaturalOrientation();", and for Kotlin "val
        // isNaturalOrientation = mDevice!!.isNaturalOrientation()". Any other language gets a NOT
        // IMPLEMENTED text that includes the language number.
        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
                return String.format("final boolean %s = mDevice.%s();", ARG_IS_NATURAL_ORIENTATION, CMD_NAME);
            case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                return String.format("val %s = mDevice!!.%s()", ARG_IS_NATURAL_ORIENTATION, CMD_NAME);

            default:
                return "IsNaturalOrientationCommand: NOT IMPLEMENTED for language " + language;
        }
    }
}
