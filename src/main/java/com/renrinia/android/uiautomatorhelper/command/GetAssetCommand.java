/*
 * Requests an asset by name: the request sends the asset name in the data bundle under command id
 * 18, and the response, under 19, returns the asset name and its bytes. Both halves share the
 * command's id, which is fixed before either half is built.
 */
package com.renrinia.android.uiautomatorhelper.command;

import android.os.Bundle;
import android.os.Message;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;

public class GetAssetCommand extends UiAutomatorHelperCommand {

    public static final String ARG_CONTENT = "content";
    public static final String ARG_ASSET = "asset";
    private static final String CMD_NAME = "getAsset";

    public GetAssetCommand(String asset) {
        // getId() is already valid here because UiAutomatorHelperCommand's constructor assigned
        // the id before this body runs.
        final int id = getId();
        setCommandRequest(new CommandRequest(id, asset));
        setCommandResponse(new CommandResponse(id));
    }

    public static class CommandRequest extends com.renrinia.android.uiautomatorhelper.command.CommandRequest {

        private final String mAsset;

        public CommandRequest(int id, String asset) {
            super(id, CMD_NAME, UiAutomatorHelperService.MSG_GET_ASSET);
            this.mAsset = asset;
        }

        @Override
        public Message getMessage() {
            final Message message = super.getMessage();
            final Bundle dataBundle = new Bundle();
            dataBundle.putString(ARG_ASSET, mAsset);
            // Replaces the bundle rather than adding to it; the base request puts nothing in it,
            // so nothing is lost.
            message.setData(dataBundle);
            return message;
        }

    }

    public static class CommandResponse extends com.renrinia.android.uiautomatorhelper.command.CommandResponse {

        private String mAsset;
        private byte[] mContent;

        public CommandResponse(int id) {
            super(id, CMD_NAME, UiAutomatorHelperService.MSG_ASSET_GOTTEN);
        }

        @Override
        public Message getMessage() {
            final Message message = super.getMessage();
            // getData() keeps the status code that the base response may have put in the bundle
            final Bundle dataBundle = message.getData();
            // mContent and mAsset are still null if the setters were never called, and Bundle
            // stores null values as given.
            dataBundle.putByteArray(ARG_CONTENT, mContent);
            dataBundle.putString(ARG_ASSET, mAsset);
            return message;
        }

        public void setContent(byte[] content) {
            this.mContent = content;
        }

        public void setAsset(String asset) {
            this.mAsset = asset;
        }

    }

}
