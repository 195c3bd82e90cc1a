/*
 * Request whose payload is a map of named strings, ints, floats and booleans. Subclasses fill the
 * map in their constructors, and getMessage copies every entry into the Message's data bundle
 * under the same key.
 */
package com.renrinia.android.uiautomatorhelper.command;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SimpleCommandRequest extends CommandRequest {
    private static final String TAG = "SimpleCommandRequest";
    /**
     * Keys are unique: setting a key again replaces its value, even with a value of a different
     * type.
     */
    private Map<String, Object> requestData;

    public SimpleCommandRequest(int id, String command, int commandId) {
        super(id, command, commandId);
        requestData = new HashMap<>();
    }

    @Override
    public Message getMessage() {
        Message message = super.getMessage();
        // getData() creates the bundle if the message has none, so the entries put here travel
        // with the message.
        final Bundle dataBundle = message.getData();
        for (String key : requestData.keySet()) {
            Object value = requestData.get(key);
            if (value instanceof String) {
                dataBundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                dataBundle.putInt(key, (int) value);
            } else if (value instanceof Float) {
                dataBundle.putFloat(key, (float) value);
            } else if (value instanceof Boolean) {
                dataBundle.putBoolean(key, (boolean) value);
            } else if (value != null) {
                Log.e(TAG, "Unsupported type for value=" + value + " " + value.getClass().getCanonicalName());
            } else {
                // A null value, e.g. from setRequestString(key, null), is logged with a stack
                // trace that shows the caller, and is then skipped.
                Log.e(TAG, "value is null", new Exception());
            }
        }
        return message;
    }

    public void setRequestString(String key, String value) {
        this.requestData.put(key, value);
    }

    public String getRequestString(String key) {
        return (String) this.requestData.get(key);
    }

    public void setRequestInt(String key, Integer value) {
        this.requestData.put(key, value);
    }

    public int getRequestInt(String key) {
        // A missing key throws NullPointerException on unboxing, and a key stored with another
        // type throws ClassCastException; getRequestString returns null for a missing key instead.
        return (int) this.requestData.get(key);
    }

    public void setRequestFloat(String key, Float value) {
        this.requestData.put(key, value);
    }

    public float getRequestFloat(String key) {
        return (float) this.requestData.get(key);
    }

    public void setRequestBoolean(String key, Boolean value) {
        this.requestData.put(key, value);
    }

    public boolean getRequestBoolean(String key) {
        return (boolean) this.requestData.get(key);
    }
}
