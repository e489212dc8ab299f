/*
 * Opens several screens under Robolectric the way their callers open them and checks what they
 * show against data held in the server's state. It covers registration by phone and SMS code, the
 * chat list and its links to the complaint and consulting screen, a guest's layout design page,
 * the quotation and design-paper lists with their file popups, and a foreman's detail page. Every
 * test waits with waitFor for asynchronous loads before asserting. The helpers read row texts past
 * the list header, read popup file names after tapping the first row, and look up SMS codes and
 * users in server.state.
 */
package com.jalnolio.c.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.AppTest;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.cases.view.ChiefDetailActivity;
import com.jalnolio.c.view.personal.activity.ComplainAndConsultingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens of the app's other versions, opened as their callers open them, on the stand-in's answers. */
public class OtherVersionScreensTest extends AppTest {

    @Test
    public void registerInTwoSteps() {
        // The last four digits are System.nanoTime() mod 10000, zero padded: 123456789 gives
        // "6789" and the number 13700006789. A different number on most runs keeps user(tel),
        // which returns the first match, from finding an account made earlier.
        String tel = "1370000" + String.format("%04d", (int) (System.nanoTime() % 10000));
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.et_account)).setText(tel);
        register.findViewById(R.id.btn_captcha).performClick();
        toastIs("验证码已发送");
        ((EditText) register.findViewById(R.id.et_captcha)).setText(sms(tel));
        register.findViewById(R.id.btn_next).performClick();
        // The finish button exists only once the second step is shown, so the password is entered
        // after that.
        waitFor(() -> register.findViewById(R.id.btn_finish) != null);
        ((EditText) register.findViewById(R.id.et_pwd)).setText("abc123");
        register.findViewById(R.id.btn_finish).performClick();
        toastIs("注册成功");
        assertEquals(TabActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // Confirms that the typed password reached the server's stored user record.
        assertEquals("abc123", user(tel).get("password").getAsString());
    }

    @Test
    public void chatListOffersRemindersServiceComplaintsAndTheForemen() {
        loginOwner();
        MessagesActivity messages = Robolectric.setupActivity(MessagesActivity.class);
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.lvChatList)).getRefreshableView();
        // Adapter counts include header rows; with one header the count must reach 3, meaning at
        // least two chat rows are loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        assertEquals(Arrays.asList("提醒服务", "客服咨询", "投诉建议", "王建国", "李志强"), texts(list, R.id.nameTv));
        // 客服咨询 opens the service chat (type 1), 投诉建议 the complaints (type 0)
        for (int type = 1; type >= 0; type--) {
            // Position is header count + 2 - type: type 1 taps the second row (客服咨询) and type 0
            // the third (投诉建议).
            list.performItemClick(null, list.getHeaderViewsCount() + 2 - type, 0);
            // getNextStartedActivity removes the intent it returns, so each pass sees only its own
            // click's intent.
            Intent next = shadowOf(messages).getNextStartedActivity();
            assertEquals(ComplainAndConsultingActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(type, next.getIntExtra("type", -1));
        }
    }

    @Test
    public void houseDesignShowsItsSketches() {
        // Logging out first makes the page show the guest form checked below.
        AccountManager.getInstance().logout(); // as a guest
        ApartmentLayoutDesignActivity design = Robolectric.setupActivity(ApartmentLayoutDesignActivity.class);
        ImageView first = design.findViewById(R.id.img1), second = design.findViewById(R.id.img2);
        waitFor(() -> first.getDrawable() != null && second.getDrawable() != null);
        // a guest types his number and its code; the logged-in user's number field stays hidden
        assertTrue(design.findViewById(R.id.etVerifyCode).isShown());
        assertFalse(design.findViewById(R.id.etPhone2).isShown());
    }

    @Test
    public void quotationsAndDesignPapersListTheOrdersFiles() {
        loginOwner();
        MyQuotationActivity quotations = open(MyQuotationActivity.class);
        ListView list = ((PullToRefreshListView) quotations.findViewById(R.id.listview)).getRefreshableView();
        // Count above the header count means at least one order row has loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        assertEquals(Arrays.asList("望京花园报价", "暂无报价"), texts(list, R.id.my_decoration_name));
        // popupFiles taps only the first row, so only that order's file appears.
        assertEquals(Arrays.asList("望京花园报价"), popupFiles(list));

        MyDesignPaperActivity papers = open(MyDesignPaperActivity.class);
        ListView paperList = ((PullToRefreshListView) papers.findViewById(R.id.listview)).getRefreshableView();
        waitFor(() -> paperList.getAdapter() != null && paperList.getAdapter().getCount() > paperList.getHeaderViewsCount());
        // The second order has an empty content text.
        assertEquals(Arrays.asList("李婷", ""), texts(paperList, R.id.my_decoration_conntent));
        List<String> files = popupFiles(paperList);
        // A null comparator sorts by natural String order, so the check does not depend on the
        // popup's order.
        files.sort(null);
        assertEquals(Arrays.asList("平面布置图", "水电布置图"), files);
    }

    @Test
    public void foremanDetailShowsHisRecord() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ChiefDetailActivity.class).putExtra("C_ID", "1");
        ChiefDetailActivity chief = Robolectric.buildActivity(ChiefDetailActivity.class, it).setup().get();
        TextView name = chief.findViewById(R.id.tv_case_title);
        // The wait on the title is this test's only check.
        waitFor(() -> "王建国".equals(name.getText().toString()));
    }

    // ---------------------------------------------------------------- helpers

    /** A screen of the owner's project (contract 1001), as its showActivity starts it. */
    private static <T extends Activity> T open(Class<T> type) {
        // Each screen receives project id 1001 as its extra.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("project_id", "1001")).setup().get();
    }

    /** The text of this view in each row of the list (past its header). */
    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Starting at the header count skips header rows. A null convertView makes the adapter
        // build a fresh row view for each position.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Taps the first row and reads the file names its popup lists. */
    private static List<String> popupFiles(ListView list) {
        // Position equal to the header count is the first data row. idle() runs before the latest
        // popup window is read.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        idle();
        ViewGroup rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_quotation);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View name = rows.getChildAt(i).findViewById(R.id.tv_dialog_quotation_item_name);
            // Children without the name view are skipped rather than failing the cast.
            if (name != null) {
                out.add(((TextView) name).getText().toString());
            }
        }
        return out;
    }

    private static void toastIs(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The SMS code the stand-in issued to this phone. */
    private static String sms(String tel) {
        // Waits for both the "sms" object and this number's key, since either may be missing at
        // first.
        waitFor(() -> server.state.has("sms") && server.state.getAsJsonObject("sms").has(tel));
        return server.state.getAsJsonObject("sms").get(tel).getAsString();
    }

    private static JsonObject user(String tel) {
        for (JsonElement e : server.state.getAsJsonArray("users")) {
            if (tel.equals(e.getAsJsonObject().get("tel").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // Reached only when no user in state has this number.
        throw new AssertionError("no user " + tel);
    }
}
