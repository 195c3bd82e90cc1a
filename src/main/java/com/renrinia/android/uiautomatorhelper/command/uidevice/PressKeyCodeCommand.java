/*
 * Sends a key press, made of a key code and a meta state, to the helper service under
 * MSG_PRESS_KEY_CODE, and writes the same press as test-script text. The nested CommandRequest
 * stores both numbers and adds them to the outgoing Message's Bundle. getScriptLines casts the
 * stored request back to that type to read them, so it relies on the constructor having installed
 * it.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;
import com.renrinia.android.uiautomatorhelper.command.OkFailResponse;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

import java.util.Locale;

/**
 * presses a key code
 */
public class PressKeyCodeCommand extends UiAutomatorHelperCommand {
    public static final String CMD_NAME = "pressKeyCode";

    public static final String ARG_KEY_CODE = "keyCode";
    public static final String ARG_META_STATE = "metaState";

    public PressKeyCodeCommand(int keyCode, int metaState) {
        super();
        int id = getId();
        setCommandRequest(new CommandRequest(id, keyCode, metaState));
        setCommandResponse(new OkFailResponse(id));
    }

    @Override
    public String getScriptLines(int language) {
        // The constructor installs this nested type, which is what lets the cast succeed.
        CommandRequest commandRequest = (CommandRequest) this.mCommandRequest;
        // KeyEvent.keyCodeToString gives the constant's name; for example, 4 becomes
        // "KEYCODE_BACK". So for meta state 0 the Java output reads
        // mDevice.pressKeyCode(KeyEvent.KEYCODE_BACK, 0), while the JS and Python output keep the
        // raw 4.
        String keyCode = KeyEvent.keyCodeToString(commandRequest.mKeyCode);

        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_JS:
            case CodeGenerationLanguage.LANGUAGE_QUNIT:
                return "console.log('pressing KeyCode');\n" +
                        "UiAutomatorHelper.pressKeyCode(" + commandRequest.mKeyCode + ", " + commandRequest.mMetaState + ");\n" +
                        "UiAutomatorHelper.sleep(500);";
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
                // Locale.ENGLISH keeps %d formatted with ASCII digits whatever the device locale
                // is.
                return String.format(Locale.ENGLISH, "mDevice.pressKeyCode(KeyEvent.%s, %d);\n", keyCode, commandRequest.mMetaState) +
                        "// should add sleep here";
            case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                return String.format(Locale.ENGLISH, "mDevice!!.pressKeyCode(KeyEvent.%s, %d)\n", keyCode, commandRequest.mMetaState) +
                        "// should add sleep here";
            case CodeGenerationLanguage.LANGUAGE_PYTHON:
                return "self.vc.uiAutomatorHelper.pressKeyCode(" + commandRequest.mKeyCode + ", " + commandRequest.mMetaState + ")\n" +
                        "self.vc.sleep(_s)";

            default:
                return commandRequest.getCommandName() + " NOT IMPLEMENTED for language = " + language;
        }
    }

    static class CommandRequest extends com.renrinia.android.uiautomatorhelper.command.CommandRequest {
        private final int mKeyCode;
        private final int mMetaState;

        public CommandRequest(int id, int keyCode, int metaState) {
            super(id, CMD_NAME, UiAutomatorHelperService.MSG_PRESS_KEY_CODE);
            this.mKeyCode = keyCode;
            this.mMetaState = metaState;
        }

        @Override
        public Message getMessage() {
            // Message.getData creates an empty Bundle if the message has none and returns the
            // message's own Bundle. The values put here therefore travel with the message without
            // a setData call.
            Message message = super.getMessage();
            Bundle data = message.getData();

            data.putInt(ARG_KEY_CODE, mKeyCode);
            data.putInt(ARG_META_STATE, mMetaState);

            return message;
        }
    }
}
