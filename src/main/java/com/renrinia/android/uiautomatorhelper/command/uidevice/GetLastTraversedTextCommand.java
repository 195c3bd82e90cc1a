/*
 * Prepares the getLastTraversedText query, which sends MSG_GET_LAST_TRAVERSED_TEXT and pairs it
 * with a response that reuses this command's id and name.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandResponse;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

public class GetLastTraversedTextCommand extends UiAutomatorHelperCommand {
    public static final String CMD_NAME = "getLastTraversedText";
    public static final String ARG_LAST_TRAVERSED_TEXT = "lastTraversedText";

    public GetLastTraversedTextCommand() {
        super();

        // The id is read once so the request and the response carry identical ids.
        int id = getId();
        setCommandRequest(new SimpleCommandRequest(id, CMD_NAME, UiAutomatorHelperService.MSG_GET_LAST_TRAVERSED_TEXT));
        setCommandResponse(new SimpleCommandResponse(id, CMD_NAME));
    }
}
