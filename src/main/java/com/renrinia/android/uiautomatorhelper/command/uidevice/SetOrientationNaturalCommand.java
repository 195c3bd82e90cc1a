/*
 * Rotation command that hands setOrientationNatural and MSG_SET_ORIENTATION_NATURAL to
 * AbstractSetOrientationCommand and adds nothing beyond these two values.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;

public class SetOrientationNaturalCommand extends AbstractSetOrientationCommand {
    public final static String CMD_NAME = "setOrientationNatural";

    public SetOrientationNaturalCommand() {
        super(CMD_NAME, UiAutomatorHelperService.MSG_SET_ORIENTATION_NATURAL);
    }
}
