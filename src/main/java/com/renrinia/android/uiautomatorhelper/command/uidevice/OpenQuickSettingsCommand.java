package com.renrinia.android.uiautomatorhelper.command.uidevice;

import com.renrinia.android.uiautomatorhelper.command.OkFailResponse;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

public class OpenQuickSettingsCommand extends UiAutomatorHelperCommand {
    public static final String CMD_NAME = "openQuickSettings";

    public OpenQuickSettingsCommand() {
        super();
        int id = getId();
        setCommandRequest(new SimpleCommandRequest(id, CMD_NAME, 38));
        setCommandResponse(new OkFailResponse(id));
    }


    @Override
    public String getScriptLines(int language) {
        switch (language) {
            case 1:
            case 6:
                return "NOT IMPLEMENTED";
            case 4:
                return "mDevice.openQuickSettings();\n" +
                       "mDevice.waitForIdle(DEFAULT_TIMEOUT);";
            case 7:
                return "mDevice!!.openQuickSettings()\n" +
                       "mDevice!!.waitForIdle(DEFAULT_TIMEOUT)";
            case 2:
                return "self.vc.uiAutomatorHelper.openQuickSettings()\n" +
                       "self.vc.uiAutomatorHelper.waitForIdle(timeout=_s*1000)";
            default:
                return "NOT IMPLEMENTED";
        }
    }
}
