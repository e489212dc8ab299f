package com.jalnolio.c;

import com.jalnolio.c.entity.Homepage;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.talmevan.engine.Callback;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The stand-in server's job: a new user registers with the SMS code the server issues, logs in
 * by password and reads the home data, through the app's own AccountManager and API.
 */
public class ServerJobTest extends AppTest {

    /** A callback that keeps the one answer it gets. */
    static class Answer<T> implements Callback<T> {
        T value;
        String error;
        volatile boolean done;

        @Override
        public void onFinish(T t) {
            value = t;
            done = true;
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            error = errorMessage;
            done = true;
        }

        @Override
        public void onNetworkError(boolean isTimeout) {
            error = "network";
            done = true;
        }

        Answer<T> await() {
            waitFor(() -> done);
            return this;
        }
    }

    @Test
    public void registerLogInAndReadHome() {
        String mobile = String.format("137%08d", System.nanoTime() % 100000000L);
        AccountManager accounts = AccountManager.getInstance();
        Answer<String> sms = new Answer<>();
        accounts.sendSMS(mobile, 0, sms);
        assertNull(sms.await().error);
        String code;
        synchronized (server.state) {
            code = server.state.getAsJsonObject("sms").get(mobile).getAsString();
        }

        Answer<UserInfo> registered = new Answer<>();
        accounts.lejuRegister(mobile, "secret1", code, registered);
        assertNull(registered.await().error);
        assertEquals(mobile, registered.value.tel);

        Answer<UserInfo> loggedIn = new Answer<>();
        accounts.lejuLogin(mobile, "secret1", "1", loggedIn);
        assertNull(loggedIn.await().error);
        assertEquals(registered.value.ucode, accounts.getUcode());

        Answer<Homepage> home = new Answer<>();
        API.me().getHome(accounts.getUcode(), "010", "116.40", "39.90").go(home);
        assertNull(home.await().error);
        assertEquals(0, home.value.index_state);
        assertFalse(home.value.star_chief.isEmpty());
        assertFalse(home.value.case_list.isEmpty());
        assertNotNull(home.value.hot_topic);
    }
}
