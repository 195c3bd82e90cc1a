/*
 * Long-click command that passes its name and MSG_LONG_CLICK to AbstractClickCommand, aimed either
 * at an oid or at a point x, y.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;

public class LongClickCommand extends AbstractClickCommand {

    public final static String CMD_NAME = "longClick";

    public LongClickCommand(int oid) {
        super(CMD_NAME, UiAutomatorHelperService.MSG_LONG_CLICK, oid);
    }

    public LongClickCommand(int x, int y) {
        super(CMD_NAME, UiAutomatorHelperService.MSG_LONG_CLICK, x, y);
    }
}
