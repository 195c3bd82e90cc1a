package com.renrinia.android.uiautomatorhelper.command.uidevice;

public class PinchCloseCommand extends AbstractClickCommand {

    public final static String CMD_NAME = "pinchClose";

    public PinchCloseCommand(int oid) {
        super(CMD_NAME, 55, oid);
    }
}
