/*
 * Describes the display-rotation query as a request tagged MSG_GET_DISPLAY_ROTATION and a
 * response, both built in the constructor from one id and the getDisplayRotation name.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandResponse;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

public class GetDisplayRotationCommand extends UiAutomatorHelperCommand {
    public static final String CMD_NAME = "getDisplayRotation";
    public static final String ARG_DISPLAY_ROTATION = "displayRotation";

    public GetDisplayRotationCommand() {
        super();

        // The request and the response must share this id, so it is read before either one is
        // built.
        int id = getId();
        setCommandRequest(new SimpleCommandRequest(id, CMD_NAME, UiAutomatorHelperService.MSG_GET_DISPLAY_ROTATION));
        setCommandResponse(new SimpleCommandResponse(id, CMD_NAME));
    }
}
