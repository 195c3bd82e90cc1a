/*
 * Base for outgoing requests; it adds nothing beyond CommandComponent's id, name and command id.
 */
package com.renrinia.android.uiautomatorhelper.command;

public abstract class CommandRequest extends CommandComponent {

    public CommandRequest(int id, String command, int commandId) {
        super(id, command, commandId);
    }

}
