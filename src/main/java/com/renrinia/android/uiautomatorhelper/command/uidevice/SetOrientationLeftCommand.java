package com.renrinia.android.uiautomatorhelper.command.uidevice;

public class SetOrientationLeftCommand extends AbstractSetOrientationCommand {
    public final static String CMD_NAME = "setOrientationLeft";

    public SetOrientationLeftCommand() {
        super(CMD_NAME, 48);
    }
}
