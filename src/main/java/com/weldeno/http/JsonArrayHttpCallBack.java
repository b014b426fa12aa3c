/*
 * Async callback that hands the listener the response's "data" array, or null when it is missing
 * or not an array.
 */
package com.weldeno.http;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArrayHttpCallBack extends HttpCallBack<JSONArray> {

    public JsonArrayHttpCallBack(Params params, IRequestListener<JSONArray> listener) {
        super(params, listener);
    }

    @Override
    JSONArray parse(JSONObject json) {
        return json.optJSONArray("data");
    }
}
