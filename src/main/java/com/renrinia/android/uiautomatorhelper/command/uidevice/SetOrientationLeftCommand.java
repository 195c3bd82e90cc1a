/*
 * Rotation command that passes setOrientationLeft and MSG_SET_ORIENTATION_LEFT to
 * AbstractSetOrientationCommand and adds nothing beyond these two values.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;

public class SetOrientationLeftCommand extends AbstractSetOrientationCommand {
    public final static String CMD_NAME = "setOrientationLeft";

    public SetOrientationLeftCommand() {
        super(CMD_NAME, UiAutomatorHelperService.MSG_SET_ORIENTATION_LEFT);
    }
}
