/*
 * Generic reply that carries a map of named values. Under command id 26 it builds on the base
 * status encoding and adds the status name, plus every stored string, int, boolean or float, to
 * the data bundle.
 */
package com.renrinia.android.uiautomatorhelper.command;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;

import java.util.HashMap;
import java.util.Map;

public class SimpleCommandResponse extends CommandResponse {

    private static final String CMD_NAME = "simpleCommandResponse";
    private static final String TAG = "SimpleCommandResponse";
    private Map<String, Object> responseData;


    public SimpleCommandResponse(int id) {
        // Uses the default name simpleCommandResponse when no command name is given.
        this(id, CMD_NAME);
    }

    public SimpleCommandResponse(int id, String commandName) {
        super(id, commandName, UiAutomatorHelperService.MSG_SIMPLE_COMMAND_RESPONSE);
        responseData = new HashMap<>();
    }

    @Override
    public Message getMessage() {
        final Message message = super.getMessage();
        final Bundle dataBundle = message.getData();
        // The status is sent twice: the base class puts 0 or -1 in arg2, and this line adds the
        // enum name OK or ERROR.
        dataBundle.putString(ARG_STATUS, mStatus.toString());

        for (String key : responseData.keySet()) {
            Object value = responseData.get(key);
            if (value instanceof String) {
                dataBundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                dataBundle.putInt(key, (int) value);
            } else if (value instanceof Boolean) {
                dataBundle.putBoolean(key, (boolean) value);
            } else if (value instanceof Float) {
                dataBundle.putFloat(key, (float) value);
            } else {
                Log.e(TAG, "Unsupported type for value=" + value);
            }
        }
        return message;
    }

    public void putResponseString(String key, String value) {
        this.responseData.put(key, value);
    }

    public void putResponseInt(String key, Integer value) {
        this.responseData.put(key, value);
    }

    public void putResponseFloat(String key, Float value) {
        this.responseData.put(key, value);
    }

    /**
     * Takes a primitive that is boxed into the map, so this value can never be null.
     */
    public void putResponseBoolean(String key, boolean value) {
        this.responseData.put(key, value);
    }

}
