package com.renrinia.android.uiautomatorhelper.command.uidevice;

public class SetOrientationNaturalCommand extends AbstractSetOrientationCommand {
    public final static String CMD_NAME = "setOrientationNatural";

    public SetOrientationNaturalCommand() {
        super(CMD_NAME, 49);
    }
}
