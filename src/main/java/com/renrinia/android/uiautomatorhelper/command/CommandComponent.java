/*
 * Base for both halves of a command exchange, holding an id, a name and a numeric command id and
 * packing them into an Android Message.
 */
package com.renrinia.android.uiautomatorhelper.command;

import android.os.Message;

public abstract class CommandComponent {

    protected final int mId;
    protected final String mCommandName;
    private final int mCommandId;
    private UiAutomatorHelperCommand mCommand;

    public CommandComponent(int id, String commandName, int commandId) {
        mId = id;
        mCommandName = commandName;
        mCommandId = commandId;
    }

    public int getId() {
        return mId;
    }

    public String getCommandName() {
        return mCommandName;
    }

    public int getCommandId() {
        return mCommandId;
    }

    /**
     * The what field comes from getCommandId(), so subclasses that override it change the message
     * code; arg1 is the id, arg2 starts at -1 and obj is the owning command.
     */
    public Message getMessage() {
        return Message.obtain(null, getCommandId(), mId, -1, getCommand());
    }

    public void setCommand(UiAutomatorHelperCommand command) {
        mCommand = command;
    }

    public UiAutomatorHelperCommand getCommand() {
        return mCommand;
    }

}
