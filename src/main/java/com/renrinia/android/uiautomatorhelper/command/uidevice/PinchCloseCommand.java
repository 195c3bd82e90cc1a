/*
 * Pinch-close gesture on the object given by oid, reusing AbstractClickCommand's setup with
 * MSG_PINCH_CLOSE and the pinchClose name.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;

public class PinchCloseCommand extends AbstractClickCommand {

    public final static String CMD_NAME = "pinchClose";

    public PinchCloseCommand(int oid) {
        super(CMD_NAME, UiAutomatorHelperService.MSG_PINCH_CLOSE, oid);
    }
}
