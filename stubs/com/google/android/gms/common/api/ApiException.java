// Stand-in for the Google Play services API exception: carries the status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
    }
}
