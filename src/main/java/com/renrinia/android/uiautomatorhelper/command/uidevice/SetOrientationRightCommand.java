/*
 * Rotation command that hands setOrientationRight and MSG_SET_ORIENTATION_RIGHT to
 * AbstractSetOrientationCommand and adds nothing beyond these two values.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;

public class SetOrientationRightCommand extends AbstractSetOrientationCommand {
    public final static String CMD_NAME = "setOrientationRight";

    public SetOrientationRightCommand() {
        super(CMD_NAME, UiAutomatorHelperService.MSG_SET_ORIENTATION_RIGHT);
    }
}
