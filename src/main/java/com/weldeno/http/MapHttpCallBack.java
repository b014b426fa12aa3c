/*
 * Async callback that flattens the response's "data" object into a map of strings, one entry per
 * key, with each value turned to text by optString. A missing data object gives an empty map,
 * never null.
 */
package com.weldeno.http;

import com.weldeno.utils.JsonUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapHttpCallBack extends HttpCallBack<Map<String, String>> {

    public MapHttpCallBack(Params params, IRequestListener<Map<String, String>> listener) {
        super(params, listener);
    }

    @Override
    Map<String, String> parse(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject data = JsonUtil.getJsonData(json);
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested objects or arrays become their JSON text; for example {"a":{"b":1}} maps
                // a to {"b":1}.
                map.put(key, data.optString(key));
            }
        }
        return map;
    }
}
