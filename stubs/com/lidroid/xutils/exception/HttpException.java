// Stand-in for the xUtils HTTP exception: wraps the transport error or bad status as its cause.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(Throwable cause) {
        super(cause);
    }
}
