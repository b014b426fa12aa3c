// Stand-in for a Facebook access token: user id and token text.
package com.facebook;

public class AccessToken {

    private final String userId;
    private final String token;

    public AccessToken(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
