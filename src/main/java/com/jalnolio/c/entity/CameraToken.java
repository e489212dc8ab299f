/*
 * Wraps a token and a user token in a nested TokenData object.
 */
package com.jalnolio.c.entity;

public class CameraToken {
    public TokenData token_data;

    public static class TokenData {
        public String token;
        public String userToken;
    }
}
