/*
 * Event carrying a login flag; the field is public and can change.
 */
package com.jalnolio.common.util;

public class LoginEvent {
    public boolean isLogin;

    public LoginEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
