package com.belrazo.binder.model.vo;

/**
 * An access token that the service issued for the user.
 */
public class AccessToken {
    private final String token;

    /**
     * The token is stored as given and has no setter.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
