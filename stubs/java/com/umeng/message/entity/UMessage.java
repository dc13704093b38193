// Stand-in for the UMeng push SDK: a push message, built from the service's message body JSON.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

    public String custom;

    /**
     * Reads body.custom from a message body like {"display_type":..,"body":{"after_open":..,"custom":..},"extra":{..}}.
     */
    public UMessage(String json) throws JSONException {
        JSONObject body = new JSONObject(json).optJSONObject("body");
        custom = body == null ? "" : body.optString("custom");
    }
}
