/*
 * Describes a lookup of a UI object by selector. The request copies a UiSelector-form string and a
 * BySelector-form string into the outgoing message's data bundle. The response sends back the
 * found object's id and class name, but only when its status is OK. Script generation gives an
 * empty string for Python, Java UI Automator and Kotlin, so a find step adds no line to those
 * scripts, and other languages get not-implemented text.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import android.os.Bundle;
import android.os.Message;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

public class FindObjectCommand extends UiAutomatorHelperCommand {

    public static final String CMD_NAME = "findObject";
    public static final String ARG_UI_SELECTOR = "uiSelector";
    public static final String ARG_BY_SELECTOR = "bySelector";
    public static final String ARG_OID = "oid";
    public static final String ARG_CLASS_NAME = "className";

    /**
     * The request and the response share newId, which pairs the reply with this command.
     */
    public FindObjectCommand(String uiSelector, String bySelector) {
        int newId = getId();
        setCommandRequest(new CommandRequest(newId, uiSelector, bySelector));
        setCommandResponse(new CommandResponse(newId));
    }

    @Override
    public String getScriptLines(int language) {
        CommandRequest commandRequest = (CommandRequest) mCommandRequest;
        String script = FindObjectCommand.class.getSimpleName() + " NOT IMPLEMENTED";
        switch (language) {
            case CodeGenerationLanguage.LANGUAGE_PYTHON:
            case CodeGenerationLanguage.LANGUAGE_JAVA_UI_AUTOMATOR:
            case CodeGenerationLanguage.LANGUAGE_KOTLIN:
                script = "";
                break;
        }
        return script;
    }

    public static class CommandRequest extends com.renrinia.android.uiautomatorhelper.command.CommandRequest {

        private final String mUiSelector;
        private final String mBySelector;

        public CommandRequest(int id, String uiSelector, String bySelector) {
            super(id, CMD_NAME, UiAutomatorHelperService.MSG_FIND_OBJECT);
            mUiSelector = uiSelector;
            mBySelector = bySelector;
        }

        @Override
        public Message getMessage() {
            // The base class builds the message, and getData returns the message's bundle (created
            // if absent), so the puts below land in the message itself.
            Message msg = super.getMessage();
            Bundle data = msg.getData();
            data.putString(ARG_UI_SELECTOR, mUiSelector);
            data.putString(ARG_BY_SELECTOR, mBySelector);
            return msg;
        }
    }

    public static class CommandResponse extends com.renrinia.android.uiautomatorhelper.command.CommandResponse {
        private static final String TAG = "CommandResponse";
        private static final boolean DEBUG = false;

        /**
         * This stays -1 until setOid is called.
         */
        private int mOid = -1;
        private String mClassName = null;

        public CommandResponse(int newId) {
            super(newId, CMD_NAME, UiAutomatorHelperService.MSG_OBJECT_FOUND);
        }

        @Override
        public Message getMessage() {
            Message msg = super.getMessage();
            Bundle data = msg.getData();
            // On any status other than OK the oid and class-name keys are left out, so a receiver
            // must check status before reading them.
            if (mStatus == Status.OK) {
                data.putInt(ARG_OID, mOid);
                data.putString(ARG_CLASS_NAME, mClassName);
            }
            return msg;
        }

        /**
         * Call this and setClassName before getMessage, or the message carries -1 and null.
         */
        public void setOid(int oid) {
            mOid = oid;
        }

        public void setClassName(String className) {
            mClassName = className;
        }
    }
}
