/*
 * Pinch-open gesture on the object given by oid, handing MSG_PINCH_OPEN and the pinchOpen name to
 * AbstractClickCommand.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;

public class PinchOpenCommand extends AbstractClickCommand {

    public final static String CMD_NAME = "pinchOpen";

    public PinchOpenCommand(int oid) {
        super(CMD_NAME, UiAutomatorHelperService.MSG_PINCH_OPEN, oid);
    }
}
