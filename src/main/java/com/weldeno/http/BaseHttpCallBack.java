/*
 * Async callback whose result is the response's "data" field as text, or an empty string if
 * absent.
 */
package com.weldeno.http;

import org.json.JSONObject;

public class BaseHttpCallBack extends HttpCallBack<String> {

    public BaseHttpCallBack(Params params, IRequestListener<String> listener) {
        super(params, listener);
    }

    @Override
    String parse(JSONObject json) {
        return json.optString("data");
    }
}
