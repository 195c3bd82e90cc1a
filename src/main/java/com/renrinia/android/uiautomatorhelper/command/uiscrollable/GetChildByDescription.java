/*
 * Configures GetChildByProperty to look a child up by its content description. It supplies the
 * numeric id, the "getChildByDescription" name, and the request key under which the description
 * value is stored.
 */
package com.renrinia.android.uiautomatorhelper.command.uiscrollable;

public class GetChildByDescription extends GetChildByProperty {

    public static final String CMD_NAME = "getChildByDescription";

    public GetChildByDescription(int oid, String childPatternSelector, String contentDescription,
            boolean allowScrollSearch) {
        super(oid, childPatternSelector, contentDescription, allowScrollSearch);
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
        // This key decides where the base constructor puts the childPropertyValue argument.
        return ARG_CONTENT_DESCRIPTION;
    }

    private static final int CMD_ID = 41;
}
