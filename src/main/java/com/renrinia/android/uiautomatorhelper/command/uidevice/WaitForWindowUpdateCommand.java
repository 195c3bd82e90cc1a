/*
 * Builds a request to wait, within a timeout in milliseconds, for a window update of a package,
 * and pairs it with an OK/fail response under the same id. The int timeout from the constructor is
 * widened to long in the request. getMessage writes the package name and the timeout, cast back to
 * int, into the base message's Bundle.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import android.os.Bundle;
import android.os.Message;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;
import com.renrinia.android.uiautomatorhelper.command.OkFailResponse;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

/**
 * Waits for a window update of the given package.
 *
 *  packageName: the name of the package to wait for
 *  timeout: the timeout in milliseconds
 */
public class WaitForWindowUpdateCommand extends UiAutomatorHelperCommand {
    public static final String CMD_NAME = "waitForWindowUpdate";
    public static final String ARG_PACKAGE_NAME = "packageName";
    public static final String ARG_TIMEOUT = "timeout";
    public static final int DEFAULT_TIMEOUT = 5000;

    public WaitForWindowUpdateCommand(String packageName, int timeout) {
        // The id is read once so the request and the response carry the same value.
        final int id = getId();
        setCommandRequest(new CommandRequest(id, packageName, timeout));
        setCommandResponse(new OkFailResponse(id));
    }

    public static class CommandRequest extends com.renrinia.android.uiautomatorhelper.command.CommandRequest {
        private final String mPackageName;
        private final long mTimeout;

        public CommandRequest(int id, String packageName, long timeout) {
            super(id, WaitForWindowUpdateCommand.CMD_NAME, UiAutomatorHelperService.MSG_WAIT_FOR_WINDOW_UPDATE);
            this.mPackageName = packageName;
            this.mTimeout = timeout;
        }

        @Override
        public Message getMessage() {
            final Message request = super.getMessage();
            final Bundle b = request.getData();
            // The package name is written as given; Bundle accepts a null string value.
            b.putString(ARG_PACKAGE_NAME, mPackageName);
            b.putInt(ARG_TIMEOUT, (int) mTimeout);
            return request;
        }
    }
}
