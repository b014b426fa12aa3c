/*
 * Holder for a request's outcome: status code, server message and parsed data.
 */
package com.weldeno.http;

public class RequestSyncResult<T> {
    public int code;
    public String msg;
    public T data;
}
