/*
 * Builds the query for the current package name: a request tagged MSG_GET_CURRENT_PACKAGE_NAME,
 * paired with a response that carries the same id and the getCurrentPackageName name.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandResponse;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

public class GetCurrentPackageNameCommand extends UiAutomatorHelperCommand {
    public static final String CMD_NAME = "getCurrentPackageName";
    public static final String ARG_CURRENT_PACKAGE_NAME = "currentPackageName";

    public GetCurrentPackageNameCommand() {
        super();

        // The id is read once and passed to both objects, so the request and the response always
        // carry the same identifier.
        int id = getId();
        setCommandRequest(new SimpleCommandRequest(id, CMD_NAME, UiAutomatorHelperService.MSG_GET_CURRENT_PACKAGE_NAME));
        setCommandResponse(new SimpleCommandResponse(id, CMD_NAME));
    }
}
