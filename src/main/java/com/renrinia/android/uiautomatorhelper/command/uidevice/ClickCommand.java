package com.renrinia.android.uiautomatorhelper.command.uidevice;

/**
 * Click the provided coordinates in display screen, or a stored object.
 */
public class ClickCommand extends AbstractClickCommand {
    public static final String CMD_NAME = "click";

    public ClickCommand(int x, int y) {
        super(CMD_NAME, 7, x, y);
    }

    /**
     * Click the object with the identifier {@code oid}.
     * @param oid The object identifier of the object to click.
     */
    public ClickCommand(int oid) {
        super(CMD_NAME, 7, oid);
    }
}
