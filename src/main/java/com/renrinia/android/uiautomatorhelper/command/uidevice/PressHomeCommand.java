package com.renrinia.android.uiautomatorhelper.command.uidevice;

import com.renrinia.android.uiautomatorhelper.command.CommandRequest;
import com.renrinia.android.uiautomatorhelper.command.OkFailResponse;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

public class PressHomeCommand extends UiAutomatorHelperCommand {
    public static final String CMD_NAME = "pressHome";

    public PressHomeCommand() {
        super();
        int id = getId();
        setCommandRequest(new SimpleCommandRequest(id, CMD_NAME, 21));
        setCommandResponse(new OkFailResponse(id));
    }

    @Override
    public String getScriptLines(int language) {
        CommandRequest mCommandRequest = this.mCommandRequest;
        switch (language) {
            case 1:
            case 6:
                return "console.log('pressing HOME');\n" +
                       "UiAutomatorHelper.pressHome();\n" +
                       "UiAutomatorHelper.sleep(500);";
            case 4:
                return "mDevice.pressHome();\n" +
                       "// should add sleep here";
            case 7:
                return "mDevice!!.pressHome()\n" +
                       "// should add sleep here";
            case 2:
                return "self.vc.uiAutomatorHelper.pressHome()\n" +
                       "self.vc.sleep(_s)";
            default:
                return "NOT IMPLEMENTED";
        }
    }

}
