package com.weldeno.http;

public class HttpConsts {
    /**
     * The server's code for an expired or unknown token.
     */
    public static final int TOKEN_INVALID = 1001;

    public static boolean isTokenInvalid(int code, String msg) {
        return code == TOKEN_INVALID;
    }
}
