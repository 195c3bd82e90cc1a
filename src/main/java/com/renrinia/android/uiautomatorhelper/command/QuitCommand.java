/*
 * Asks the other side to quit: the request, command id 5, carries no payload, and the reply is a
 * plain OK/fail response that shares the command's id.
 */
package com.renrinia.android.uiautomatorhelper.command;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;

public class QuitCommand extends UiAutomatorHelperCommand {

    public static final String CMD_NAME = "quit";

    public QuitCommand() {
        final int id = getId();
        setCommandRequest(new CommandRequest(id));
        setCommandResponse(new OkFailResponse(id));
    }

    static class CommandRequest extends com.renrinia.android.uiautomatorhelper.command.CommandRequest {

        public CommandRequest(int id) {
            super(id, CMD_NAME, UiAutomatorHelperService.MSG_QUIT_CLIENT);
        }

    }

}
