/*
 * Builds a "clickAndWait" request for a stored object, carrying an event condition string and a
 * timeout, and pairs it with an OkFailResponse. The nested request keeps its three arguments in
 * fields. It writes them into the message's data Bundle only when getMessage is called, so every
 * message it produces carries the same values.
 */
package com.renrinia.android.uiautomatorhelper.command.uiobject2;

import android.os.Bundle;
import android.os.Message;

import com.renrinia.android.uiautomatorhelper.command.OkFailResponse;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

public class ClickAndWaitCommand extends UiAutomatorHelperCommand {

    public static final int DEFAULT_TIMEOUT = 5000;

    public static final String CMD_NAME = "clickAndWait";

    public static final String ARG_OID = "oid";
    public static final String ARG_EVENT_CONDITION = "eventCondition";
    public static final String ARG_TIMEOUT = "timeout";

    /**
     * The id is fetched once so that the request and the response carry the same value and can be
     * matched to each other.
     */
    public ClickAndWaitCommand(int oid, String eventConditionStr, int timeout) {
        int commandId = getId();
        setCommandRequest(new CommandRequest(commandId, oid, eventConditionStr, timeout));
        setCommandResponse(new OkFailResponse(commandId));
    }

    /**
     * The name is fully qualified because this nested class has the same simple name as its
     * superclass.
     */
    public static class CommandRequest extends com.renrinia.android.uiautomatorhelper.command.CommandRequest {

        private final int mOid;
        private final String mEventCondition;
        private final int mTimeout;

        public CommandRequest(int commandId, int oid, String eventCondition, int timeout) {
            super(commandId, CMD_NAME, CMD_ID);
            mOid = oid;
            mEventCondition = eventCondition;
            mTimeout = timeout;
        }

        @Override
        public Message getMessage() {
            // The message starts from the superclass, so the fields it sets stay in place.
            // Message.getData creates the Bundle if it is absent, so the puts below land in the
            // message that is returned.
            final Message request = super.getMessage();
            final Bundle data = request.getData();
            data.putInt(ARG_OID, mOid);
            data.putString(ARG_EVENT_CONDITION, mEventCondition);
            data.putInt(ARG_TIMEOUT, mTimeout);
            return request;
        }
    }

    /**
     * This numeric id is passed to the request superclass together with CMD_NAME.
     */
    private static final int CMD_ID = 35;
}
