/*
 * Exercises account management and the system settings screen against the test server. The first
 * tests change the avatar, nickname and password of a freshly registered user and check both the
 * server record and the cached account. The next ones check the version dialog and image-cache
 * clearing, open the about page, and finally cancel an account and log out through confirmation
 * dialogs. The upgrade entry changed in the version test is put back in a finally block, because
 * the server state carries over to later tests.
 */
package com.jalnolio.c.view.personal;

import android.content.Intent;

import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.personal.activity.AccountManagementActivity;
import com.jalnolio.c.view.personal.activity.ModifyNickNameActivity;
import com.jalnolio.c.view.personal.activity.ModifyPasswordActivity;
import com.jalnolio.c.view.personal.activity.SystemSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account management (avatar, nickname, password) and system settings. */
public class AccountSettingsTest extends PersonalTest {

    @Test
    public void avatarNicknameAndPassword() throws IOException {
        String tel = registerNewUser();
        AccountManagementActivity account = open(AccountManagementActivity.class);
        // The exit button is in the layout but must not be shown on this screen.
        assertFalse("no blank button", account.findViewById(R.id.btn_exit).isShown());
        // onMedia is called directly with a picked picture, skipping the picker; the upload then
        // saves the avatar.
        account.onMedia(picked());
        toastIs("修改成功");
        // The server stores an upload path, and the cached account must carry the same URL.
        String url = user(tel).get("picurl").getAsString();
        assertTrue(url.contains("/upload/"));
        assertEquals(url, AccountManager.getInstance().getAccount().picurl);

        click(account, R.id.rlModifyNickName);
        Intent next = shadowOf(account).getNextStartedActivity();
        // Built from the captured intent, since the click only records the start.
        ModifyNickNameActivity nick = Robolectric.buildActivity(ModifyNickNameActivity.class, next).setup().get();
        // An empty nickname is refused before saving.
        type(nick, R.id.etNickName, "");
        click(nick, R.id.btnSave);
        toastIs("请输入昵称");
        type(nick, R.id.etNickName, "新昵称");
        click(nick, R.id.btnSave);
        toastIs("修改成功");
        // Both the server record and the cached account must hold the new name.
        assertEquals("新昵称", user(tel).get("nickname").getAsString());
        assertEquals("新昵称", AccountManager.getInstance().getAccount().nickname);

        click(account, R.id.rlModifyPwd);
        next = shadowOf(account).getNextStartedActivity();
        ModifyPasswordActivity pwd = Robolectric.buildActivity(ModifyPasswordActivity.class, next).setup().get();
        // With nothing typed, the old password is asked for first.
        click(pwd, R.id.btn_save_password);
        toastIs("请输入旧密码");
        // A wrong old password with a valid new one, so only the old-password check can fail.
        type(pwd, R.id.first_password_edit, "nope99");
        type(pwd, R.id.second_password_edit, "xyz789");
        click(pwd, R.id.btn_save_password);
        toastIs("原密码错误");
        // abc123 is the password the new user logs in with elsewhere in this class; the new
        // password typed earlier stays in its field.
        type(pwd, R.id.first_password_edit, "abc123");
        click(pwd, R.id.btn_save_password);
        toastIs("密码保存成功");
        // The server record keeps the password as typed, so it is compared directly.
        assertEquals("xyz789", user(tel).get("password").getAsString());
    }

    @Test
    public void nicknameIsSetWhenTheAccountHasNone() {
        String tel = registerNewUser();
        // Blanks the server nickname, then logs in again so the cached account gets the empty name
        // too.
        user(tel).addProperty("nickname", "");
        Done<com.jalnolio.c.entity.UserInfo> login = new Done<>();
        AccountManager.getInstance().lejuLogin(tel, "abc123", "", login);
        assertTrue(login.await().nickname.isEmpty());
        // Opened straight away, the nickname screen must also save for an account whose name is
        // empty.
        ModifyNickNameActivity nick = open(ModifyNickNameActivity.class);
        type(nick, R.id.etNickName, "小王");
        click(nick, R.id.btnSave);
        toastIs("修改成功");
        assertEquals("小王", user(tel).get("nickname").getAsString());
    }

    @Test
    public void versionCheckAndCacheCleaning() throws Exception {
        SystemSettingActivity settings = open(SystemSettingActivity.class);
        click(settings, R.id.rl_check_version);
        // With the seeded upgrade entry the app counts as up to date.
        toastIs("已是最新版本");
        // Raising cver makes the server report a newer version, so the next check shows the update
        // dialog.
        server.state.getAsJsonObject("system").getAsJsonObject("upgrade").addProperty("cver", 99);
        try {
            click(settings, R.id.rl_check_version);
            // The wait passes only when the latest dialog is showing with the update title; a
            // missing dialog or title just keeps it polling.
            waitFor(() -> {
                android.app.Dialog d = ShadowDialog.getLatestDialog();
                android.widget.TextView title = d == null ? null : d.findViewById(R.id.nifty_title);
                return title != null && d.isShowing() && "版本更新".equals(title.getText().toString());
            });
        } finally {
            // Resets cver even when the wait fails, so later tests get the seeded answer.
            server.state.getAsJsonObject("system").getAsJsonObject("upgrade").addProperty("cver", 1);
        }

        // the image loader keeps its disk cache where it was first set up
        java.lang.reflect.Field dir = com.talmevan.cache.CacheWorker.class.getDeclaredField("diskCachePath");
        dir.setAccessible(true);
        File cached = new File((String) dir.get(null), "cached.img");
        // The directory may not exist yet, so it is created before the empty file.
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        // Clearing must delete the file; the second clear then finds nothing and says so.
        click(settings, R.id.rl_clear_image_cache);
        toastIs("图片缓存已清除");
        assertFalse(cached.exists());
        click(settings, R.id.rl_clear_image_cache);
        toastIs("没有可清除的图片缓存");
    }

    @Test
    public void aboutUsOpensItsPage() {
        SystemSettingActivity settings = open(SystemSettingActivity.class);
        click(settings, R.id.rl_contact_us);
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The about entry opens the web screen with its title and the server's static about page
        // as extras.
        assertEquals("关于我们", web.getStringExtra("title"));
        assertEquals(server.baseUrl() + "web/StaticPages/aboutUs", web.getStringExtra("url"));
    }

    @Test
    public void logOutThenCancelAnAccount() {
        String tel = registerNewUser();
        SystemSettingActivity settings = open(SystemSettingActivity.class);
        // Cancelling asks for confirmation; after OK the server deletes the user and a dialog
        // confirms it.
        click(settings, R.id.btn_cancel);
        okOnLatestDialog();
        waitFor(() -> user(tel) == null);
        waitFor(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            android.widget.TextView m = d.findViewById(R.id.nifty_message);
            return m != null && "账号已注销".equals(m.getText().toString());
        });

        // Exit also asks for confirmation, then logs out and starts the tabs; peek leaves the
        // intent in place between polls.
        click(settings, R.id.btn_exit);
        okOnLatestDialog();
        waitFor(() -> !AccountManager.hasLogin());
        waitFor(() -> {
            Intent i = shadowOf(settings).peekNextStartedActivity();
            return i != null && TabActivity.class.getName().equals(i.getComponent().getClassName());
        });
        // After logout no account is cached.
        assertNull(AccountManager.getInstance().getAccount());
    }
}
