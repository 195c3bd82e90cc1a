/*
 * Shared base for commands that mark a stored scrollable as a vertical or horizontal list. The
 * constructor builds a request that holds only the oid, with its name and id taken from the
 * subclass's abstract getters, and pairs it with an OkFailResponse. getScriptLines reads the oid
 * back and fetches the bundle. It then returns null for Python, Java and Kotlin, and placeholder
 * text for every other language.
 */
package com.renrinia.android.uiautomatorhelper.command.uiscrollable;

import com.renrinia.android.culebratester.ObjectStore;
import com.renrinia.android.uiautomatorhelper.UiScrollableBundle;
import com.renrinia.android.uiautomatorhelper.command.OkFailResponse;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

/**
 * This class is a base class for implementing {@link SetAsVerticalListCommand} and
 * {@link SetAsHorizontalListCommand}
 */
public abstract class SetAsOrientationListCommand extends UiAutomatorHelperCommand {

    public static final String ARG_OID = "oid";

    public SetAsOrientationListCommand(int oid) {
        // The id is fetched once so that the request and the response carry the same value and can
        // be matched to each other.
        final int commandId = getId();
        setCommandRequest(new SetAsOrientationListCommand.CommandRequest(commandId, oid));
        setCommandResponse(new OkFailResponse(commandId));
    }

    /**
     * This is an inner class, so the abstract getters run on the outer instance during
     * SetAsOrientationListCommand's constructor, before any subclass fields are set.
     */
    private class CommandRequest extends SimpleCommandRequest {

        public CommandRequest(int commandId, int oid) {
            super(commandId, getOrientationCommand(), getOrientationCommandId());
            setRequestInt(ARG_OID, oid);
        }
    }

    /**
     * SetAsOrientationListCommand subclasses must implement this method
     *
     * @return the orientation command name
     */
    public abstract String getOrientationCommand();

    /**
     * SetAsOrientationListCommand subclasses must implement this method
     *
     * @return the orientation command id
     */
    public abstract int getOrientationCommandId();

    @Override
    public String getScriptLines(int language) {
        final CommandRequest commandRequest = (CommandRequest)mCommandRequest;
        final int oid = commandRequest.getRequestInt(ARG_OID);

        final ObjectStore objectStore = ObjectStore.getInstance();
        // The lookup and the cast run before the language switch, so every language needs a
        // UiScrollableBundle under this oid or throws ClassCastException.
        final UiScrollableBundle uiScrollableBundle = (UiScrollableBundle)objectStore.get(oid);

        String scriptLine;
        final StringBuilder sb = new StringBuilder();
        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_JS:
            case CodeGenerationLanguage.LANGUAGE_QUNIT:
                scriptLine = "// NOT IMPLEMENTED";
                break;
            case CodeGenerationLanguage.LANGUAGE_PYTHON:
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
            case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                // These three languages get null rather than any text.
                scriptLine = null;
                break;
            default:
                // For any other language the text names the command, for example
                // "setAsVerticalList NOT IMPLEMENTED for language N".
                scriptLine = mCommandRequest.getCommandName() + " NOT IMPLEMENTED for language " + language;
        }
        return scriptLine;
    }
}
