/*
 * Gives FlingCommand the "flingBackward" name and its numeric id. It passes -1 as maxSwipes,
 * because appendFlingType writes no argument for this fling type.
 */
package com.renrinia.android.uiautomatorhelper.command.uiscrollable;

public class FlingBackwardCommand extends FlingCommand {

    public static final String CMD_NAME = "flingBackward";

    public FlingBackwardCommand(int oid) {
        // maxSwipes is not used
        super(oid, -1);
    }

    @Override
    public String getFlingTypeCommand() {
        return CMD_NAME;
    }

    @Override
    public int getFlingCommandId() {
        return CMD_ID;
    }

    private static final int CMD_ID = 45;

}
