package com.renrinia.android.uiautomatorhelper.command.uidevice;

public class LongClickCommand extends AbstractClickCommand {

    public final static String CMD_NAME = "longClick";

    public LongClickCommand(int oid) {
        super(CMD_NAME, 33, oid);
    }

    public LongClickCommand(int x, int y) {
        super(CMD_NAME, 33, x, y);
    }
}
