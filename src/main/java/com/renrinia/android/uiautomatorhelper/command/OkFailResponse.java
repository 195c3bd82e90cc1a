/*
 * Generic success/failure reply whose message code follows the status: 12 when OK and 13 on error.
 */
package com.renrinia.android.uiautomatorhelper.command;

import android.os.Message;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;

public class OkFailResponse extends CommandResponse {

    private static final String CMD_NAME = "ok_fail";

    public OkFailResponse(int id) {
        // The -1 passed here is never read, because getCommandId is overridden.
        super(id, CMD_NAME, -1);
    }

    @Override
    public int getCommandId() {
        // The base getMessage reads this value, so setStatus must be called before the message is
        // built.
        return mStatus == Status.OK ? UiAutomatorHelperService.MSG_OK : UiAutomatorHelperService.MSG_ERROR;
    }

    @Override
    public Message getMessage() {
        final Message message;

        switch (mStatus) {
            case OK:
                message = super.getMessage();
                break;
            case ERROR:
                message = super.getMessage();
                message.obj = mErrorMessage;
                break;
            default:
                message = null;
        }

        return message;
    }

}
