/*
 * Gives FlingCommand the "flingToEnd" name and its numeric id. The caller's maxSwipes value is
 * passed through, and appendFlingType writes it as the method argument.
 */
package com.renrinia.android.uiautomatorhelper.command.uiscrollable;

public class FlingToEndCommand extends FlingCommand {

    public static final String CMD_NAME = "flingToEnd";

    public FlingToEndCommand(int oid, int maxSwipes) {
        super(oid, maxSwipes);
    }

    @Override
    public String getFlingTypeCommand() {
        return CMD_NAME;
    }

    @Override
    public int getFlingCommandId() {
        return CMD_ID;
    }

    private static final int CMD_ID = 40;

}
