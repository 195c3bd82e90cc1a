/*
 * Gives SetAsOrientationListCommand the "setAsVerticalList" name and its numeric id. The base
 * class builds the request and the script output.
 */
package com.renrinia.android.uiautomatorhelper.command.uiscrollable;

public class SetAsVerticalListCommand extends SetAsOrientationListCommand {

    public static final String CMD_NAME = "setAsVerticalList";

    public SetAsVerticalListCommand(int oid) {
        super(oid);
    }

    @Override
    public String getOrientationCommand() {
        return CMD_NAME;
    }

    @Override
    public int getOrientationCommandId() {
        return CMD_ID;
    }

    private static final int CMD_ID = 46;
}
