package com.jalnolio.c.view.decoration;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.view.decoration.activity.ForemanScheduleActivity;
import com.jalnolio.c.view.decoration.activity.MeasureHouseEvaluateActivity;
import com.jalnolio.c.view.decoration.activity.QuotePreviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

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

    @Test
    public void contractedForemanOffersPayAndMoreActions() {
        ownerIn();
        ForemanScheduleActivity schedule = launch(c -> ForemanScheduleActivity.showActivity(c, "1001", "1", "1001", "test"));
        TextView outside = schedule.findViewById(R.id.work_order_detail_top_outside_tx);
        waitFor(() -> "在线支付".equals(outside.getText().toString()));

        click(schedule, R.id.work_order_detail_top_more_ll);
        pickAction("查看测量图");
        toastIs("工长还未提供测量图哦");

        click(schedule, R.id.work_order_detail_top_more_ll);
        pickAction("量房评价");
        Intent evaluate = started(schedule);
        assertEquals(MeasureHouseEvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals("1", evaluate.getStringExtra("statue"));

        click(schedule, R.id.work_order_detail_top_more_ll);
        pickAction("查看报价单");
        assertEquals(QuotePreviewActivity.class.getName(), started(schedule).getComponent().getClassName());
    }
}
