// Stand-in for the xUtils synchronous response: reads the okhttp3 response body.
package com.lidroid.xutils.http;

import java.io.IOException;

import okhttp3.Response;

public class ResponseStream {

    private final Response response;

    public ResponseStream(Response response) {
        this.response = response;
    }

    public String readString() throws IOException {
        return response.body().string();
    }

    public void close() throws IOException {
        response.close();
    }
}
