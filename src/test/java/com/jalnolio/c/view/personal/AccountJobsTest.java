/*
 * Drives the account screens against the test server, one job per test: registration with an SMS
 * code followed by the profile form, password login, SMS-code login, the third-party login button,
 * password recovery and phone binding. Each test types into fields and clicks through the
 * PersonalTest helpers, checks the toast that each incomplete or wrong input raises, and then
 * checks the resulting login or stored data. Screens that a click only starts are built from the
 * captured intent, so each step runs in order on its own activity.
 */
package com.jalnolio.c.view.personal;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.personal.activity.BindPhoneActivity;
import com.jalnolio.c.view.personal.activity.LoginActivity;
import com.jalnolio.c.view.personal.activity.LoginForRandomActivity;
import com.jalnolio.c.view.personal.activity.PerfectInformationActivity;
import com.jalnolio.c.view.personal.activity.RecoverPasswordActivity;
import com.jalnolio.c.view.personal.activity.RegisterV2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in (password, SMS code, Weibo), recover the password, bind a phone. */
public class AccountJobsTest extends PersonalTest {

    @Test
    public void registerWithSmsCodeThenFillProfile() {
        // With no field filled, register is refused with the phone-number prompt.
        RegisterV2Activity reg = open(RegisterV2Activity.class);
        click(reg, R.id.btnRegister);
        toastIs("请输入手机号");
        String tel = newPhone();
        type(reg, R.id.etAccount, tel);
        click(reg, R.id.btnCaptcha);
        // The code requested by the captcha button is read back for this number, to be typed
        // later.
        String code = sms(tel);
        type(reg, R.id.etPassword, "abc123");
        // Phone and password are filled but the captcha is not, so the captcha prompt appears.
        click(reg, R.id.btnRegister);
        toastIs("请输入验证码");
        // Types a code that surely differs from the sent one: if the sent code is 999999 it types
        // 999998, otherwise 999999, so the server must reject it.
        type(reg, R.id.etCaptcha, code.equals("999999") ? "999998" : "999999");
        click(reg, R.id.btnRegister);
        toastIs("验证码错误");
        type(reg, R.id.etCaptcha, code);
        click(reg, R.id.btnRegister);
        // Success finishes the screen and starts the profile form; the started intent is taken
        // from the shadow rather than launched.
        waitFor(reg::isFinishing);
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals(PerfectInformationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AccountManager.hasLogin());
        assertEquals(tel, AccountManager.getInstance().getAccount().tel);

        // The profile screen is built from the captured intent so it gets whatever extras
        // registration put there.
        PerfectInformationActivity info = Robolectric.buildActivity(PerfectInformationActivity.class, next).setup().get();
        GridView stages = info.findViewById(R.id.gvFitment);
        // The stage grid fills asynchronously; waiting for exactly two entries also pins the
        // seeded stage count.
        waitFor(() -> stages.getAdapter().getCount() == 2);
        // Picks the second stage and the first style; the asserts below expect the server to store
        // positions 1 and 0 as 2 and 1.
        stages.performItemClick(stages.getAdapter().getView(1, null, stages), 1, 1);
        GridView styles = info.findViewById(R.id.gvStyle);
        styles.performItemClick(styles.getAdapter().getView(0, null, styles), 0, 0);
        click(info, R.id.btnSubmit);
        toastIs("提交成功");
        assertEquals("2", user(tel).get("decoration_stage").getAsString());
        assertEquals("1", user(tel).get("hobby_style").getAsString());
        assertTrue(info.isFinishing());
    }

    @Test
    public void passwordLoginChecksFieldsAndServerAnswer() {
        LoginActivity login = open(LoginActivity.class);
        assertEquals("手机号", ((EditText) login.findViewById(R.id.tv_account_name)).getHint().toString());
        assertEquals("密码", ((EditText) login.findViewById(R.id.et_account_pwd)).getHint().toString());
        // The captcha field is in the layout but must stay hidden on password login.
        assertFalse("no field the screen ignores", login.findViewById(R.id.edit_captcha).isShown());
        type(login, R.id.tv_account_name, OWNER_TEL);
        // A phone without a password gets the password prompt.
        click(login, R.id.btn_login);
        toastIs("请输入密码");
        type(login, R.id.et_account_pwd, "wrong1");
        click(login, R.id.btn_login);
        // The server rejects the wrong password and no login is stored.
        toastIs("手机号或密码错误");
        assertFalse(AccountManager.hasLogin());
        type(login, R.id.et_account_pwd, OWNER_PWD);
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        // The ucode must be the seeded owner's, showing the login took his account.
        assertEquals("U5eed0wner1001", AccountManager.getInstance().getUcode());
    }

    @Test
    public void smsCodeLogin() {
        LoginActivity login = open(LoginActivity.class);
        // The link to SMS login only records the start of the other screen, which is built here
        // from that intent.
        click(login, R.id.tvRandomLogin);
        Intent next = shadowOf(login).getNextStartedActivity();
        LoginForRandomActivity sms = Robolectric.buildActivity(LoginForRandomActivity.class, next).setup().get();
        type(sms, R.id.etAccount, OWNER_TEL);
        click(sms, R.id.btnLogin);
        // Logging in before requesting a code asks for the dynamic password.
        toastIs("请输入动态密码");
        click(sms, R.id.btnRandomPassword);
        // The code fetched for the owner's number serves as the one-time password.
        type(sms, R.id.etPassword, sms(OWNER_TEL));
        click(sms, R.id.btnLogin);
        waitFor(sms::isFinishing);
        assertEquals("U5eed0wner1001", AccountManager.getInstance().getUcode());
    }

    @Test
    public void weiboButtonReportsTheSdkError() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.ivSinaWeiblogLogo);
        // The button must surface the SDK's failure as a toast and leave nobody logged in.
        toastIs("登陆异常");
        assertFalse(AccountManager.hasLogin());
    }

    @Test
    public void recoverPasswordThenLogInWithIt() {
        String tel = registerNewUser();
        // Logged out so that recovery and the later login run for a signed-out user.
        AccountManager.getInstance().logout();
        RecoverPasswordActivity rec = open(RecoverPasswordActivity.class);
        type(rec, R.id.edit_account_name, "13999999999");
        click(rec, R.id.btn_send_captcha);
        // An unregistered number is refused when sending the code.
        toastIs("该手机号未注册");
        type(rec, R.id.edit_account_name, tel);
        click(rec, R.id.btn_send_captcha);
        String code = sms(tel);
        type(rec, R.id.edit_captcha, code);
        click(rec, R.id.btn_recover_password);
        // The code alone is not enough; a new password is required.
        toastIs("请输入新密码");
        type(rec, R.id.etPassword, "new456");
        click(rec, R.id.btn_recover_password);
        toastIs("保存成功");
        // Done acts as the login callback; await returns what it received, so non-null means the
        // new password works.
        Done<com.jalnolio.c.entity.UserInfo> d = new Done<>();
        AccountManager.getInstance().lejuLogin(tel, "new456", "", d);
        assertTrue(d.await() != null);
    }

    @Test
    public void bindPhone() {
        // Binding needs a logged-in account, which the new registration provides.
        registerNewUser();
        BindPhoneActivity bind = open(BindPhoneActivity.class);
        click(bind, R.id.btnBindPhoneBind);
        toastIs("请输入手机号");
        String tel = newPhone();
        type(bind, R.id.etBindPhoneAccount, tel);
        click(bind, R.id.btnBindPhoneCaptcha);
        type(bind, R.id.etBindPhoneCaptcha, sms(tel));
        // after 60 s the code button is the screen's own again: 重新发送
        Button code = bind.findViewById(R.id.btnBindPhoneCaptcha);
        // Once the code is sent the button counts down while disabled; advancing the main looper's
        // clock by 60 s ends the countdown and restores the label.
        waitFor(() -> !code.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", code.getText().toString());
        // The captcha typed before the countdown still binds; the account then carries the new
        // number.
        click(bind, R.id.btnBindPhoneBind);
        waitFor(bind::isFinishing);
        assertEquals(tel, AccountManager.getInstance().getAccount().tel);
        // A server user record now exists under the bound number.
        assertTrue(user(tel) != null);
    }
}
