// Part of the small working replacement for the vorlonsoft android-async-http client (not
// served): the request's params, sent as one JSON object.
package com.vorlonsoft.android.http;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<>();

    /**
     * The body is always JSON here, which is what the only caller asks for.
     */
    public void setUseJsonStreamer(boolean useJsonStreamer) {
    }

    /**
     * No elapsed-time field is added; the only caller turns it off with "".
     */
    public void setElapsedFieldInJsonStreamer(String field) {
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        // Gives a JSON object, while the library's toString() gives key=value pairs joined with &.
        return new JSONObject(params).toString();
    }
}
