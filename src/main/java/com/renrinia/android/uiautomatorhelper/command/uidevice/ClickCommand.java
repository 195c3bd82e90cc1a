package com.renrinia.android.uiautomatorhelper.command.uidevice;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;

/**
 * Click the provided coordinates in display screen, or a stored object.
 */
public class ClickCommand extends AbstractClickCommand {
    public static final String CMD_NAME = "click";

    public ClickCommand(int x, int y) {
        super(CMD_NAME, UiAutomatorHelperService.MSG_CLICK, x, y);
    }

    /**
     * Click the object with the identifier {@code oid}.
     * @param oid The object identifier of the object to click.
     */
    public ClickCommand(int oid) {
        super(CMD_NAME, UiAutomatorHelperService.MSG_CLICK, oid);
    }
}
