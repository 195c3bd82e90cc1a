/*
 * Response side of a command: it extends the base Message by putting an OK/ERROR status into arg2,
 * the error text into obj on failure, and an optional numeric status code into the data bundle.
 */
package com.renrinia.android.uiautomatorhelper.command;

import android.os.Bundle;
import android.os.Message;

import com.renrinia.android.uiautomatorhelper.StatusCodes;

public abstract class CommandResponse extends CommandComponent {

    public static final String ARG_ERROR_MESSAGE = "errorMessage";
    public static final String ARG_STATUS = "status";
    public static final String ARG_STATUS_CODE = "statusCode";

    /**
     * Defaults to ERROR with a placeholder message, so a response whose status is never set is
     * sent as a failure.
     */
    protected Status mStatus = Status.ERROR;
    private StatusCodes mStatusCode;
    protected String mErrorMessage = "Error message not set";

    public CommandResponse(int id, String command, int commandId) {
        super(id, command, commandId);
    }

    public CommandResponse setStatus(Status status) {
        this.mStatus = status;
        return this;
    }

    @Override
    public Message getMessage() {
        final Message message = super.getMessage();
        // Overwrites the base class's -1 default: OK becomes 0 and ERROR becomes -1.
        message.arg2 = Status.valueOf(mStatus);
        if (mStatus == Status.ERROR) {
            message.obj = mErrorMessage;
        }
        // getData() creates the bundle if needed, so the code written into it stays with the
        // message; this step is skipped when no status code was set.
        if (mStatusCode != null) {
            final Bundle dataBundle = message.getData();
            dataBundle.putInt(ARG_STATUS_CODE, mStatusCode.mCode);
        }
        return message;
    }

    public StatusCodes getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(StatusCodes statusCode) {
        this.mStatusCode = statusCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        // Double quotes become single quotes, e.g. say "hi" becomes say 'hi'; a null argument
        // throws NullPointerException.
        this.mErrorMessage = errorMessage.replaceAll("\"", "'");
    }

    public enum Status {
        OK,
        ERROR;

        /**
         * Any nonzero int maps to ERROR, not just -1.
         */
        public static Status valueOf(int status) {
            return status == 0 ? OK : ERROR;
        }

        public static int valueOf(Status status) {
            return status == OK ? 0 : -1;
        }

    }

}
