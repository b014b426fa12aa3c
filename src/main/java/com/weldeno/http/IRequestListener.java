/*
 * Receiver of a request's result: parsed data, or an error code and message.
 */
package com.weldeno.http;

public interface IRequestListener<T> {
    void success(T t);

    void failed(int code, String msg);
}
