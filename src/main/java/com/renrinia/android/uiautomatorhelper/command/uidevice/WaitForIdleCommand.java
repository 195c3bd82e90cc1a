/*
 * Builds a wait-for-idle request that carries a timeout in milliseconds and pairs it with an
 * OK/fail response sharing its id. The request keeps the timeout as a long, and getMessage narrows
 * it to int under the timeout key.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import android.os.Bundle;
import android.os.Message;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;
import com.renrinia.android.uiautomatorhelper.command.OkFailResponse;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

/**
 * Waits until no user interaction has been detected for the specified time.
 *
 *  timeout specified in milliseconds to wait
 */
public class WaitForIdleCommand extends UiAutomatorHelperCommand {
    public static final String CMD_NAME = "waitForIdle";
    public static final String ARG_TIMEOUT = "timeout";
    public static final int DEFAULT_TIMEOUT = 5000;

    public WaitForIdleCommand(String packageName, int timeout) {
        // The id is read once so the request and the response carry the same value.
        final int id = getId();
        setCommandRequest(new CommandRequest(id, packageName, timeout));
        setCommandResponse(new OkFailResponse(id));
    }

    public static class CommandRequest extends com.renrinia.android.uiautomatorhelper.command.CommandRequest {
        private final long mTimeout;

        public CommandRequest(int id, String packageName, long timeout) {
            super(id, WaitForIdleCommand.CMD_NAME, UiAutomatorHelperService.MSG_WAIT_FOR_IDLE);
            this.mTimeout = timeout;
        }

        @Override
        public Message getMessage() {
            final Message request = super.getMessage();
            final Bundle b = request.getData();
            // The narrowing cast keeps the value for timeouts within int range, such as
            // DEFAULT_TIMEOUT of 5000.
            b.putInt(ARG_TIMEOUT, (int) mTimeout);
            return request;
        }
    }
}
