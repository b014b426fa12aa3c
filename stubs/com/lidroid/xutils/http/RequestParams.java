// Stand-in for xUtils request parameters: body fields sent as a form POST.
package com.lidroid.xutils.http;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class RequestParams {

    private final FormBody.Builder form = new FormBody.Builder();

    public void addBodyParameter(String name, String value) {
        form.add(name, value);
    }

    public RequestBody getBody() {
        return form.build();
    }
}
