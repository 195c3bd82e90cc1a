/*
 * Describes a screenshot request made of a scale, a quality, a record flag and a temporary PNG
 * file created when the request is built. The file's absolute path is sent in the message. The
 * matching response carries back a file name, a default screenshot name and a record flag, which
 * its setters fill before getMessage packs them. getScriptLines returns a Python writeImageToFile
 * line only when record is set and the language code is 2.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

import java.io.File;
import java.io.IOException;

public class TakeScreenshotCommand extends UiAutomatorHelperCommand {
    public final static String PREFIX = "uiautomatorhelper";
    public final static String SUFFIX = ".png";
    public final static float DEFAULT_SCALE = 1.0f;
    public final static int DEFAULT_QUALITY = 90;
    public static final long DEFAULT_TIMEOUT = 10000L;

    public static final String CMD_NAME = "takeScreenshot";
    public static final String ARG_SCALE = "scale";
    public static final String ARG_QUALITY = "quality";
    public static final String ARG_FILE_NAME = "file";
    public static final String ARG_RECORD = "record";
    public static final String ARG_DEFAULT_SCREENSHOT_NAME = "defaultScheenshotName";

    public final static boolean DEFAULT_RECORD = false;

    public TakeScreenshotCommand(float scale, int quality, boolean record) {
        setCommandRequest(new CommandRequest(getId(), scale, quality, record));
        setCommandResponse(new CommandResponse(getId()));
    }

    @Override
    public String getScriptLines(int language) {
        CommandRequest cr = (CommandRequest) mCommandRequest;

        // Stays null for a request without record or for any language other than 2, so callers get
        // null rather than placeholder text.
        String cmds = null;

        if (cr.mRecord) {
            switch (language) {
                case CodeGenerationLanguage.LANGUAGE_PYTHON:
                    cmds = "self.vc.writeImageToFile('/tmp/${serialno}-${focusedwindowname}-${timestamp}.png')";
                    break;
                default:
                    break;
            }
        }

        return cmds;
    }

    /** Request */
    public static class CommandRequest extends com.renrinia.android.uiautomatorhelper.command.CommandRequest {
        private static final String TAG = "CommandRequest";
        private static final boolean DEBUG = false;

        /**
         * These field defaults are always overwritten, since every constructor ends in the
         * four-argument one.
         */
        private boolean mRecord = DEFAULT_RECORD;
        private float mScale = DEFAULT_SCALE;
        private int mQuality = DEFAULT_QUALITY;
        private File mFile = null;

        public CommandRequest(int id) {
           this(id, DEFAULT_SCALE, DEFAULT_QUALITY, DEFAULT_RECORD);
        }

        @SuppressLint("LongLogTag")
        public CommandRequest(int id, float scale, int quality, boolean record) {
            super(id, TakeScreenshotCommand.CMD_NAME, UiAutomatorHelperService.MSG_TAKE_SCREENSHOT);
            mScale = scale;
            mQuality = quality;
            mRecord = record;

            try {
                // createTempFile puts a generated part between PREFIX and SUFFIX in the default
                // temp directory, e.g. uiautomatorhelper123.png; on IOException only an error is
                // logged and mFile stays null.
                mFile = File.createTempFile(PREFIX, SUFFIX);
            } catch (IOException e) {
                Log.e(TAG, "IncomingHandler.handleMessage: ERROR creating temporary file");
            }
        }

        @Override
        public Message getMessage() {
            // Writes scale, quality, record and the temp file's absolute path into the base
            // message's Bundle.
            final Message message = super.getMessage();
            final Bundle b = message.getData();
            b.putFloat(ARG_SCALE, mScale);
            b.putInt(ARG_QUALITY, mQuality);
            b.putBoolean(ARG_RECORD, mRecord);
            b.putString(ARG_FILE_NAME, mFile.getAbsolutePath());
            return message;
        }

        public File getFile() {
            return mFile;
        }
    }

    /**
     * Fields stay null or false until the setters run; getMessage writes whatever they hold, nulls
     * included.
     */
    public static class CommandResponse extends com.renrinia.android.uiautomatorhelper.command.CommandResponse {
        private static final String CMD_NAME = "screenshotTaken";
        private String mFileName;
        private String mDefaultScreenshotName;
        private boolean mRecordScriptOnly;

        public CommandResponse(int id) {
            super(id, CMD_NAME, UiAutomatorHelperService.MSG_SCREENSHOT_TAKEN);
        }

        @Override
        public Message getMessage() {
            final Message response = super.getMessage();
            final Bundle b = response.getData();
            // mRecordScriptOnly is sent under the same record key the request uses.
            b.putBoolean(ARG_RECORD, mRecordScriptOnly);
            b.putString(ARG_FILE_NAME, mFileName);
            b.putString(ARG_DEFAULT_SCREENSHOT_NAME, mDefaultScreenshotName);
            return response;
        }

        public String getFileName() {
            return mFileName;
        }

        public void setFileName(String fileName) {
            mFileName = fileName;
        }

        public void setDefaultScreenshotName(String defaultScreenshotName) {
            mDefaultScreenshotName = defaultScreenshotName;
        }

        public void setRecordScriptOnly(boolean recordScriptOnly) {
            mRecordScriptOnly = recordScriptOnly;
        }
    }
}
