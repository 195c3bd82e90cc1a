/*
 * Sets up the query for the display size in dp as one request tagged MSG_GET_DISPLAY_SIZE_DP, with
 * a response under the same id and name, and declares key constants for the X and Y sizes.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandResponse;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

public class GetDisplaySizeDpCommand extends UiAutomatorHelperCommand {
    public static final String CMD_NAME = "getDisplaySizeDp";
    /**
     * Two keys are declared because the size has an X part and a Y part rather than a single
     * value.
     */
    public static final String ARG_DISPLAY_SIZE_DP_X = "displaySizeDpX";
    public static final String ARG_DISPLAY_SIZE_DP_Y = "displaySizeDpY";

    public GetDisplaySizeDpCommand() {
        super();

        // The shared id ties the response to this request.
        int id = getId();
        setCommandRequest(new SimpleCommandRequest(id, CMD_NAME, UiAutomatorHelperService.MSG_GET_DISPLAY_SIZE_DP));
        setCommandResponse(new SimpleCommandResponse(id, CMD_NAME));
    }

}
