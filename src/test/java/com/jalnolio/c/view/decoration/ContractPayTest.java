package com.jalnolio.c.view.decoration;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.PayManager;
import com.jalnolio.c.model.PayInfo;
import com.jalnolio.c.view.PayWebActivityV2;
import com.jalnolio.c.view.decoration.activity.DecorationContractActivity;
import com.jalnolio.c.view.decoration.activity.PaymentHistoryActivity;
import com.jalnolio.c.view.decoration.activity.SignRecordActivity;
import com.jalnolio.c.view.decoration.activity.SignActivity;
import com.jalnolio.common.util.RefreshEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sign the contract, pay a stage (the pay stand-ins answer unpaid), a schedule's pay action. */
public class ContractPayTest extends DecorationTest {

    private JsonObject saved;

    /** Signing and paying change contract 1001; other parts' tests see it as seeded again. */
    @Before
    public void keepContract() {
        saved = contract().deepCopy();
    }

    @After
    public void restoreContract() {
        restore(contract(), saved);
    }

    @Test
    public void signTheContractThenAlipayAnswersUnpaid() {
        ownerIn();
        SignActivity sign = launch(c -> SignActivity.showActivity(c, "1001"));
        waitFor(() -> ((TextView) sign.findViewById(R.id.decoration_sign_content_name_tx)).getText().toString().equals("王建国"));
        // the stages read as amounts; the first payment is the whole work money, and ticking the optional service adds it
        ListView stages = sign.findViewById(R.id.decoration_sign_content_contract_hire_purchase_lv);
        assertEquals("￥45000", ((TextView) stages.getAdapter().getView(0, null, stages).findViewById(R.id.contract_stage_money_tx)).getText().toString());
        assertEquals("开工前支付", ((TextView) stages.getAdapter().getView(0, null, stages).findViewById(R.id.contract_stage_current_stage_desc_tx)).getText().toString());
        TextView first = sign.findViewById(R.id.decoration_sign_content_first_payments_total_tx);
        assertEquals("￥150000", first.getText().toString());
        ListView optional = sign.findViewById(R.id.decoration_sign_content_optional_money_lv);
        click(optional.getAdapter().getView(0, null, optional).findViewById(R.id.optional_pay_check_box_img));
        assertEquals("￥150500", first.getText().toString());
        click(sign, R.id.decoration_sign_bottom_confirm_check_iv);
        click(sign, R.id.decoration_sign_ok_btn);
        okOnLatestDialog();
        waitFor(() -> "1".equals(contract().get("signed").getAsString()));
        toastIs("您已与工长王建国签约成功");

        // signing goes on to the pay page of the server's pay link, for the first payment with the service ticked
        PayWebActivityV2 page = payPage(sign);
        assertEquals("150500", lastPayOrder().get("amount").getAsString());
        alipayInstalled();
        // the page's Alipay link: the pay stand-in answers unpaid, so the page stays
        follow(page, "支付宝支付");
        sleepIdle();
        assertFalse(page.isFinishing());
        assertEquals("0", lastPayOrder().get("paid").getAsString());
        // paid (only a test sets it): the page closes and the result page opens
        PayTask.setResultStatus("9000");
        try {
            follow(page, "支付宝支付");
            waitFor(page::isFinishing);
            PayInfo info = (PayInfo) started(page).getSerializableExtra("payInfo");
            assertFalse(info.isPay);
            assertTrue(info.resultUrl, info.resultUrl.startsWith(PayManager.PAY_RESULT_URL));
        } finally {
            PayTask.setResultStatus("6001");
        }
    }


    @Test
    public void contractDetailPaysAStageAndLeadsToSignInRecordsAndPaymentHistory() {
        ownerIn();
        JsonObject payment = new JsonObject();
        payment.addProperty("pay_time", "2026-11-02 10:00");
        payment.addProperty("pay_desc", "首期款");
        payment.addProperty("pay_amount", 45000);
        payment.add("pay_item", new com.google.gson.JsonArray());
        com.google.gson.JsonArray payments = new com.google.gson.JsonArray();
        payments.add(payment);
        contract().add("payments", payments);

        DecorationContractActivity detail = launch(c -> DecorationContractActivity.showActivity(c, 1001, 1001, 1001, 1, 3, 1001));
        waitFor(() -> ((TextView) detail.findViewById(R.id.decoration_contract_mine_id_num_tx)).getText().toString().equals("合同号:HT1001"));
        // pay the nearest stage: ticking it puts its amount into the pay request
        // the pay row offers 去支付, and each stage names itself
        assertTrue(words(detail.findViewById(R.id.decoration_contract_mine_money_pay_ll)).endsWith("去支付"));
        ListView stages = detail.findViewById(R.id.decoration_contract_mine_pending_pay_lv);
        assertEquals("首期款", ((TextView) stages.getChildAt(0).findViewById(R.id.pending_pay_name_pay_tx)).getText().toString());
        assertFalse(stages.getChildAt(0).findViewById(R.id.pending_pay_money_edit_et).isShown());
        stages.performItemClick(null, 0, 0);
        click(detail, R.id.decoration_contract_mine_money_pay_ll);
        payPage(detail);
        assertEquals("45000.00", lastPayOrder().getAsJsonObject("params").get("contract_fund").getAsString());
        assertEquals("45000", lastPayOrder().get("amount").getAsString());

        // the first stage's amount opens for editing, and saving takes the typed amount
        TextView edit = detail.findViewById(R.id.decoration_contract_mine_money_edit_tx);
        click(edit);
        okOnLatestDialog();
        assertEquals("保存", edit.getText().toString());
        assertTrue(stages.getChildAt(0).findViewById(R.id.pending_pay_money_edit_et).isShown());
        ((android.widget.EditText) stages.getChildAt(0).findViewById(R.id.pending_pay_money_edit_et)).setText("40000");
        click(edit);
        assertEquals("编辑", edit.getText().toString());
        View first = stages.getAdapter().getView(0, null, stages);
        assertTrue(((TextView) first.findViewById(R.id.pending_pay_money_total_tx)).getText().toString().startsWith("￥40000"));
        // paying now charges the amount typed
        click(detail, R.id.decoration_contract_mine_money_pay_ll);
        payPage(detail);
        assertEquals("40000", lastPayOrder().get("amount").getAsString());

        click(detail, R.id.decoration_contract_mine_contarct_status_ll);
        SignRecordActivity records = open(SignRecordActivity.class, started(detail));
        ListView lines = records.findViewById(R.id.lv_content);
        assertEquals(3, lines.getAdapter().getCount());

        click(detail, R.id.decoration_contract_mine_pay_finish_ll);
        PaymentHistoryActivity history = open(PaymentHistoryActivity.class, started(detail));
        ListView paid = history.findViewById(R.id.contract_payment_history_prf);
        View row = paid.getAdapter().getView(0, null, paid);
        assertEquals("首期款", ((TextView) row.findViewById(R.id.contract_payment_history_group_name_tx)).getText().toString());
        assertEquals("￥45000", ((TextView) row.findViewById(R.id.contract_payment_history_group_money_tx)).getText().toString());
    }

    @Test
    public void contractDetailMenuBeforeTheContractReloadAndALoneDecimalPoint() {
        ownerIn();
        contract().getAsJsonArray("service_fee").get(0).getAsJsonObject().addProperty("checked", 1);
        DecorationContractActivity detail;
        // the owner taps the title bar's menu while the contract is still on its way: nothing opens
        synchronized (server.state) {
            detail = launch(c -> DecorationContractActivity.showActivity(c, 1001, 1001, 1001, 1, 3, 1001));
            click(detail, R.id.tvRight);
        }
        waitFor(() -> ((TextView) detail.findViewById(R.id.decoration_contract_mine_id_num_tx)).getText().toString().equals("合同号:HT1001"));
        TextView total = detail.findViewById(R.id.decoration_contract_mine_money_total_tx);
        assertEquals("￥500.00", total.getText().toString());

        // a payment made elsewhere reloads the contract: the pre-ticked service still counts once
        contract().addProperty("contract_sn", "HT1001-2");
        EventBus.getDefault().post(new RefreshEvent(DecorationContractActivity.class.getName()));
        waitFor(() -> ((TextView) detail.findViewById(R.id.decoration_contract_mine_id_num_tx)).getText().toString().equals("合同号:HT1001-2"));
        assertEquals("￥500.00", total.getText().toString());

        // a lone decimal point saved as the stage amount keeps the amount it had
        TextView edit = detail.findViewById(R.id.decoration_contract_mine_money_edit_tx);
        click(edit);
        okOnLatestDialog();
        ListView stages = detail.findViewById(R.id.decoration_contract_mine_pending_pay_lv);
        ((android.widget.EditText) stages.getChildAt(0).findViewById(R.id.pending_pay_money_edit_et)).setText(".");
        click(edit);
        assertEquals("编辑", edit.getText().toString());
        View row = stages.getAdapter().getView(0, null, stages);
        assertTrue(((TextView) row.findViewById(R.id.pending_pay_money_total_tx)).getText().toString().startsWith("￥45000"));
    }

    @Test
    public void signPageReloadedCountsAPreTickedServiceOnce() {
        ownerIn();
        contract().getAsJsonArray("service_fee").get(0).getAsJsonObject().addProperty("checked", 1);
        SignActivity sign = launch(c -> SignActivity.showActivity(c, "1001"));
        TextView first = sign.findViewById(R.id.decoration_sign_content_first_payments_total_tx);
        waitFor(() -> first.getText().toString().equals("￥150500"));
        // a pull reloads the contract (the address changed meanwhile), then the owner unticks the service
        contract().addProperty("address", "北京朝阳区望京花园6号楼");
        ((PullToRefreshScrollView) sign.findViewById(R.id.decoration_sign_prf_scroll_view)).setRefreshing();
        waitFor(() -> ((TextView) sign.findViewById(R.id.decoration_sign_content_owner_decoration_address_tx)).getText().toString().equals("北京朝阳区望京花园6号楼"));
        ListView optional = sign.findViewById(R.id.decoration_sign_content_optional_money_lv);
        click(optional.getAdapter().getView(0, null, optional).findViewById(R.id.optional_pay_check_box_img));
        assertEquals("￥150000", first.getText().toString());
    }
}
