/*
 * Reads the code, msg and data fields of a reply object; missing fields give 0, an empty string or
 * null.
 */
package com.weldeno.utils;

import org.json.JSONObject;

public class JsonUtil {

    public static int getStatusCode(JSONObject json) {
        return json.optInt("code");
    }

    public static String getServerMsg(JSONObject json) {
        return json.optString("msg");
    }

    public static JSONObject getJsonData(JSONObject json) {
        return json.optJSONObject("data");
    }
}
