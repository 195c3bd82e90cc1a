/*
 * Makes a new UiScrollable from a selector: the request, command id 39, carries the selector, and
 * the reply carries the new object's oid and class name.
 */
package com.renrinia.android.uiautomatorhelper.command.uiscrollable;

import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandResponse;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

public class UiScrollableNewObjectCommand extends UiAutomatorHelperCommand {

    public static final String CMD_NAME = "uiScrollableNew";

    public static final String ARG_UI_SELECTOR = "uiSelector";

    public UiScrollableNewObjectCommand(String uiSelector) {
        int commandId = getId();
        setCommandRequest(new CommandRequest(commandId, uiSelector));
        setCommandResponse(new SimpleCommandResponse(commandId, CMD_NAME));
    }

    public static class CommandRequest extends SimpleCommandRequest {

        public CommandRequest(int commandId, String uiSelector) {
            super(commandId, CMD_NAME, CMD_ID);
            setRequestString(ARG_UI_SELECTOR, uiSelector);
        }
    }

    private static final int CMD_ID = 39;
}
