/*
 * Async callback that hands the listener the "data" object, as JsonUtil.getJsonData extracts it
 * from the response.
 */
package com.weldeno.http;

import com.weldeno.utils.JsonUtil;

import org.json.JSONObject;

public class JsonHttpCallBack extends HttpCallBack<JSONObject> {

    public JsonHttpCallBack(Params params, IRequestListener<JSONObject> listener) {
        super(params, listener);
    }

    @Override
    JSONObject parse(JSONObject json) {
        return JsonUtil.getJsonData(json);
    }
}
