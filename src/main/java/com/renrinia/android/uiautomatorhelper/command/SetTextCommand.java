/*
 * Sets the text of a stored UI object identified by oid. The request carries the oid and the text
 * as bundle entries under command id 6, and the reply is an OK/fail response. The same command can
 * also render the action as a single script line for Python or Java UiAutomator.
 */
package com.renrinia.android.uiautomatorhelper.command;

import com.renrinia.android.culebratester.ObjectStore;
import com.renrinia.android.uiautomatorhelper.GenericUiObjectBundle;
import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;

public class SetTextCommand extends UiAutomatorHelperCommand {
    public static final String CMD_NAME = "setText";

    public static final String ARG_OID = "oid";
    public static final String ARG_TEXT = "text";

    public SetTextCommand(int oid, String text) {
        final int id = getId();
        setCommandRequest(new CommandRequest(id, CMD_NAME, UiAutomatorHelperService.MSG_SET_TEXT, oid, text));
        setCommandResponse(new OkFailResponse(id));
    }

    @Override
    public String getScriptLines(@UiAutomatorHelperCommand.CodeGenerationLanguage int language) {
        // The cast always holds, because the constructor always installs this nested
        // CommandRequest.
        final CommandRequest commandRequest = (CommandRequest) mCommandRequest;
        final int oid = commandRequest.getRequestInt(ARG_OID);
        final String text = commandRequest.getRequestString(ARG_TEXT);
        final String line;
        final ObjectStore objectStore = ObjectStore.getInstance();
        // The oid must name a GenericUiObjectBundle in the ObjectStore singleton; a stored object
        // of another type throws ClassCastException here.
        final GenericUiObjectBundle genericUiObjectBundle = (GenericUiObjectBundle) objectStore.get(oid);
        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_PYTHON:
                line = genericUiObjectBundle.getSelectorStr(language) + "." + genericUiObjectBundle.getSetTextStr(language,
                        text);
                break;
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
                // Same as the Python form, with a trailing semicolon to end the Java statement.
                line = genericUiObjectBundle.getSelectorStr(language) + "." + genericUiObjectBundle.getSetTextStr(language,
                        text) + ";";
                break;
            default:
                // Other languages get a placeholder comment line instead of an exception.
                line = "// SetTextCommand: NOT IMPLEMENTED";
        }
        return line;
    }

    public static class CommandRequest extends SimpleCommandRequest {

        public CommandRequest(int id, String cmdName, int commandId, int oid, String text) {
            super(id, cmdName, commandId);
            setRequestInt(ARG_OID, oid);
            setRequestString(ARG_TEXT, text);
        }

    }
}
