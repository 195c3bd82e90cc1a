/*
 * Base for orientation commands, each of which has no arguments. The constructor pairs a request
 * that holds only the command name and message id with an OK/fail response under the same id.
 * getScriptLines turns that name into a no-argument device call for Python, Java UI Automator or
 * Kotlin.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import com.renrinia.android.uiautomatorhelper.command.OkFailResponse;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

/**
 * This is the abstract class for the orientation commands.
 */
public abstract class AbstractSetOrientationCommand extends UiAutomatorHelperCommand {
    public AbstractSetOrientationCommand(String cmd, int cmdId) {
        int id = getId();
        // set command requests
        setCommandRequest(new CommandRequest(id, cmd, cmdId));
        // set commands responses
        setCommandResponse(new OkFailResponse(id));
    }

    @Override
    public String getScriptLines(int language) {
        CommandRequest commandRequest = (CommandRequest) mCommandRequest;
        // The switch has no default, so any other language keeps this text, which includes the
        // numeric language code.
        String script = AbstractSetOrientationCommand.class.getSimpleName() +
                ": NOT IMPLEMENTED for language " + language;
        String commandName = commandRequest.getCommandName();

        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_PYTHON:
                // The command name becomes the method name, called through the helper in Python.
                script = String.format("self.vc.uiAutomatorHelper.%s()", commandName);
                break;
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
                script = String.format("mDevice.%s();", commandName);
                break;
            case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                // The Kotlin form keeps the "!!" assertion and a trailing semicolon.
                script = String.format("mDevice!!.%s();", commandName);
        }
        return script;
    }

    public static class CommandRequest extends SimpleCommandRequest {
        public CommandRequest(int id, String cmd, int cmdId) {
            super(id, cmd, cmdId);
        }
    }
}
