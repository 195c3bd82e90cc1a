package com.renrinia.android.uiautomatorhelper.command.uidevice;

public class PinchOpenCommand extends AbstractClickCommand {

    public final static String CMD_NAME = "pinchOpen";

    public PinchOpenCommand(int oid) {
        super(CMD_NAME, 54, oid);
    }
}
