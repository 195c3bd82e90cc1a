package com.renrinia.android.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers.
 */
public class JSONUtils {

    private JSONUtils() {
    }

    /**
     * Writes every key of the bundle, with its value, as a JSON object.
     */
    public static String bundleToJsonString(Bundle bundle) {
        final JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                // a value JSON cannot hold (NaN) is left out
            }
        }
        return json.toString();
    }
}
