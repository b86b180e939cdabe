/*
 * Holds an access token, its lifetime and its token type as received.
 */
package com.welsania.pglive.api.response;

public class XToken {
    private String accessToken;
    /**
     * expiresIn has no getter and is visible only through toString.
     */
    private int expiresIn;
    private String tokenType;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    @Override
    public String toString() {
        // Prints the full access token.
        return "XToken{" +
                "accessToken='" + accessToken + '\'' +
                ", expiresIn=" + expiresIn +
                ", tokenType='" + tokenType + '\'' +
                '}';
    }
}
