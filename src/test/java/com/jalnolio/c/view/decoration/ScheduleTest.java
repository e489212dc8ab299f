package com.jalnolio.c.view.decoration;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.PayManager;
import com.jalnolio.c.view.PayWebActivityV2;
import com.jalnolio.c.view.activity.ChatActivity;
import com.jalnolio.c.view.decoration.activity.ForemanScheduleActivity;
import com.jalnolio.c.view.decoration.activity.MeasureHouseEvaluateActivity;
import com.jalnolio.c.view.decoration.activity.QuotePreviewActivity;
import com.jalnolio.c.view.decoration.activity.SignActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A foreman's schedule in the owner's order, and its actions. */
public class ScheduleTest extends DecorationTest {

    private static void pickAction(String label) {
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.dailog_list_lv_sc);
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            if (label.equals(actions.getAdapter().getItem(i))) {
                actions.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    /** The schedule of this foreman in order 1001, once its outside button offers this action. */
    private static ForemanScheduleActivity schedule(String chiefId, String action) {
        ForemanScheduleActivity schedule = launch(c -> ForemanScheduleActivity.showActivity(c, "1001", chiefId, "1001", "test"));
        TextView outside = schedule.findViewById(R.id.work_order_detail_top_outside_tx);
        waitFor(() -> action.equals(outside.getText().toString()));
        return schedule;
    }

    private static JsonObject order() {
        return server.state.getAsJsonArray("orders").get(0).getAsJsonObject();
    }

    /** Picking, urging and signing change order and contract 1001; other tests see them as seeded again. */
    private JsonObject order, contract;

    @Before
    public void keep() {
        order = order().deepCopy();
        contract = contract().deepCopy();
    }

    @After
    public void putBack() {
        restore(order(), order);
        restore(contract(), contract);
    }

    @Test
    public void pickUrgeSignAndPayFromTheSchedule() {
        ownerIn();
        // foreman 2 has measured: picking locks him for the contract, and then he can be urged
        click(schedule("2", "选他签约"), R.id.work_order_detail_top_outside_ll);
        okOnLatestDialog();
        toastIs("恭喜您,李志强已收到您的请求,请等待工长完善合同");
        click(schedule("2", "催他"), R.id.work_order_detail_top_outside_ll);
        toastIs("李志强已收到您的通知,正在赶工准备您的合同。");
        assertTrue(order().getAsJsonArray("urged").contains(new JsonPrimitive("2")));

        // foreman 1's contract waits to be signed
        ForemanScheduleActivity one = schedule("1", "去签约");
        click(one, R.id.work_order_detail_top_outside_ll);
        Intent sign = started(one);
        assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("1001", sign.getStringExtra("contract_id"));

        // once signed, the first payment is paid from the schedule; the Alipay answer is unpaid
        contract().addProperty("signed", "1");
        one = schedule("1", "在线支付");
        click(one, R.id.work_order_detail_top_outside_ll);
        PayWebActivityV2 page = payPage(one);
        assertEquals("1001", lastPayOrder().getAsJsonObject("params").get("contract_id").getAsString());
        alipayInstalled();
        follow(page, "支付宝支付");
        assertTrue(PayManager.getInstance().getPayInfo().resultUrl.startsWith(PayManager.PAY_RESULT_URL));
        sleepIdle();
        assertFalse(page.isFinishing());
        assertEquals("0", lastPayOrder().get("paid").getAsString());
    }

    @Test
    public void foremanWithAContractCopyOffersMoreActions() {
        ownerIn();
        ForemanScheduleActivity schedule = schedule("1", "去签约");
        // 联系工长's 在线沟通 row opens the chat with him
        click(schedule, R.id.tvRight);
        android.app.Dialog contact = ShadowDialog.getLatestDialog();
        click(contact.findViewById(R.id.linMessage));
        assertEquals(ChatActivity.class.getName(), started(schedule).getComponent().getClassName());

        click(schedule, R.id.work_order_detail_top_more_ll);
        // the owner has rated his measuring (evaluation 1): he views it rather than rating again
        pickAction("查看评价");
        Intent evaluate = started(schedule);
        assertEquals(MeasureHouseEvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals("2", evaluate.getStringExtra("statue"));
        assertEquals("1", evaluate.getStringExtra("comment"));
        // the evaluation is shown, without the form that would post another
        MeasureHouseEvaluateActivity view = open(MeasureHouseEvaluateActivity.class, evaluate);
        TextView content = view.findViewById(R.id.comment_preview_content);
        waitFor(() -> "量房很专业".equals(content.getText().toString()));
        assertTrue(content.isShown());
        assertFalse(view.findViewById(R.id.amount_house_evaluate_btn).isShown());
        assertFalse(view.findViewById(R.id.amount_house_evaluate_ratingbar).isShown());

        click(schedule, R.id.work_order_detail_top_more_ll);
        pickAction("查看报价单");
        assertEquals(QuotePreviewActivity.class.getName(), started(schedule).getComponent().getClassName());
    }
}
