/*
 * Builds an "isChecked" request for the UI object stored under an object id. The request and its
 * SimpleCommandResponse share one command id, and the id is carried under the "oid" key. The
 * constructor sets up both the request and the response, so the command is ready to send once it
 * is built.
 */
package com.renrinia.android.uiautomatorhelper.command.uiobject;

import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandResponse;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

public class IsCheckedCommand extends UiAutomatorHelperCommand {

    public static final String CMD_NAME = "isChecked";

    public static final String ARG_OID = "oid";
    public static final String ARG_CHECKED = "checked";

    public IsCheckedCommand(int oid) {
        // The id is fetched once so that the request and the response carry the same value and can
        // be matched to each other.
        int commandId = getId();
        setCommandRequest(new CommandRequest(commandId, oid));
        setCommandResponse(new SimpleCommandResponse(commandId));
    }

    public static class CommandRequest extends SimpleCommandRequest {

        public CommandRequest(int commandId, int oid) {
            super(commandId, CMD_NAME, CMD_ID);
            setRequestInt(ARG_OID, oid);
        }
    }

    /**
     * This numeric id is passed to the request superclass together with CMD_NAME.
     */
    private static final int CMD_ID = 53;
}
