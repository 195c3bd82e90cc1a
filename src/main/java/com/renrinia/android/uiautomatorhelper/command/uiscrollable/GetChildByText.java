/*
 * Configures GetChildByProperty to look a child up by its text. It supplies the numeric id, the
 * "getChildByText" name, and ARG_TEXT as the request key for the text value.
 */
package com.renrinia.android.uiautomatorhelper.command.uiscrollable;

public class GetChildByText extends GetChildByProperty {

    public static final String CMD_NAME = "getChildByText";

    public GetChildByText(int oid, String uiSelector, String text, boolean allowScrollSearch) {
        super(oid, uiSelector, text, allowScrollSearch);
    }

    @Override
    protected int getCommandIdForGetChildByProperty() {
        return CMD_ID;
    }

    @Override
    protected String getCommandNameForGetChildByProperty() {
        return CMD_NAME;
    }

    @Override
    protected String getArgumentNameForGetChildByProperty() {
        return ARG_TEXT;
    }

    private static final int CMD_ID = 42;
}
