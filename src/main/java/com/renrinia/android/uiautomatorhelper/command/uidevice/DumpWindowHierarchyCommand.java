/*
 * Asks for the window hierarchy in a format, XML or JSON. The request, command id 14, carries the
 * format and the absolute path of a temporary file created when the request is built; the
 * response, under 15, names the file the dump was written to and its format.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.renrinia.android.uiautomatorhelper.NetworkServer;
import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

import java.io.File;
import java.io.IOException;

public class DumpWindowHierarchyCommand extends UiAutomatorHelperCommand {
    /**
     * Name prefix for the temporary dump file. File.createTempFile needs a prefix of at least
     * three characters.
     */
    public final static String PREFIX = "uiautomatorhelper-dump";
    /**
     * The format the response reports until setFormat is called.
     */
    public static final String DEFAULT_FORMAT = "XML";

    public static final String CMD_NAME = "dumpWindowHierarchy";
    public static final String ARG_FORMAT = "format";
    public static final String ARG_FILE_NAME = "file";

    public enum DumpFormat {
        XML,
        JSON;

        /**
         * JSON maps to the JSON MIME type, and every other value, null included, maps to XML.
         */
        public static String getMimeType(DumpFormat format) {
            return format == JSON ? NetworkServer.MIME_JSON : NetworkServer.MIME_XML;
        }
    }

    /**
     * Both halves get the id from getId(). The format string goes to the request unchanged and
     * also sets the temp file's suffix.
     */
    public DumpWindowHierarchyCommand(String format) {
        setCommandRequest(new CommandRequest(getId(), format));
        setCommandResponse(new CommandResponse(getId()));
    }

    /** Request */
    public static class CommandRequest extends com.renrinia.android.uiautomatorhelper.command.CommandRequest {
        private static final String TAG = "CommandRequest";

        private final String mFormat;
        private File mFile = null;

        @SuppressLint("LongLogTag")
        public CommandRequest(int id, String format) {
            super(id, DumpWindowHierarchyCommand.CMD_NAME, UiAutomatorHelperService.MSG_DUMP_WINDOW_HIERARCHY);
            mFormat = format;
            try {
                // Each request creates one empty file in the default temporary directory as soon
                // as it is built. Its suffix is the lowercased format, so JSON gives a generated
                // name ending in .json.
                mFile = File.createTempFile(PREFIX, "." + format.toLowerCase());
            } catch (IOException e) {
                // If creation fails, mFile stays null and the error is only logged.
                Log.e(TAG, "ERROR creating temporary file");
            }
        }

        @Override
        public Message getMessage() {
            // The base class builds the message. Its data bundle is filled here, so the receiver
            // finds the format under ARG_FORMAT and the absolute path under ARG_FILE_NAME.
            final Message message = super.getMessage();
            final Bundle b = message.getData();
            b.putString(ARG_FORMAT, mFormat);
            b.putString(ARG_FILE_NAME, mFile.getAbsolutePath());
            return message;
        }
    }

    /** Response: the file the dump was written to and its format */
    public static class CommandResponse extends com.renrinia.android.uiautomatorhelper.command.CommandResponse {
        private static final String CMD_NAME = "windowHierarchyDumped";
        private String mFileName;
        /**
         * Starts as XML so that a response sent before setFormat still names a format.
         */
        private String mFormat = DEFAULT_FORMAT;

        public CommandResponse(int id) {
            super(id, CMD_NAME, UiAutomatorHelperService.MSG_WINDOW_HIERARCHY_DUMPED);
        }

        @Override
        public Message getMessage() {
            final Message response = super.getMessage();
            final Bundle b = response.getData();
            b.putString(ARG_FILE_NAME, mFileName);
            b.putString(ARG_FORMAT, mFormat);
            // The error text is added only for an ERROR status. mStatus and mErrorMessage come
            // from the base response.
            if (mStatus == Status.ERROR) {
                b.putString(ARG_ERROR_MESSAGE, mErrorMessage);
            }
            return response;
        }

        public void setFileName(String fileName) {
            mFileName = fileName;
        }

        public void setFormat(String format) {
            mFormat = format;
        }
    }
}
