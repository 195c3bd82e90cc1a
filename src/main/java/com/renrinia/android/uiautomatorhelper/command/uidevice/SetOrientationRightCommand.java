package com.renrinia.android.uiautomatorhelper.command.uidevice;

public class SetOrientationRightCommand extends AbstractSetOrientationCommand {
    public final static String CMD_NAME = "setOrientationRight";

    public SetOrientationRightCommand() {
        super(CMD_NAME, 50);
    }
}
