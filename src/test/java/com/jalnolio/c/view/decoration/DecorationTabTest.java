package com.jalnolio.c.view.decoration;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.decoration.fragment.AppointmentAcceptFragment;
import com.jalnolio.c.view.decoration.fragment.CompleteCommentFragment;
import com.jalnolio.c.view.decoration.fragment.ConstructionManagerFragment;
import com.jalnolio.c.view.decoration.fragment.MeasureHouseFragment;
import com.jalnolio.c.view.decoration.fragment.MyDecorationHasOrderFragment;
import com.jalnolio.c.view.decoration.fragment.MyDecorationNoOrderFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The "my decoration" tab with and without orders, its four nodes, and sharing the story. */
public class DecorationTabTest extends DecorationTest {

    private static TabActivity decorationTab() {
        TabActivity tab = open(TabActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabActivity.class).putExtra("index", 3));
        waitFor(() -> tab.getSupportFragmentManager().findFragmentByTag("tab3") != null);
        return tab;
    }

    /** Waits until the node fragment of this class is the one shown. */
    private static <T extends Fragment> T shown(Fragment parent, Class<T> type) {
        waitFor(() -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && !f.isHidden() && f.getView() != null) {
                    return true;
                }
            }
            return false;
        });
        return parent.getChildFragmentManager().findFragmentByTag(type.getName()) == null ? null
                : type.cast(parent.getChildFragmentManager().findFragmentByTag(type.getName()));
    }

    @Test
    public void loggedOutTabHasNoOrders() {
        TabActivity tab = decorationTab();
        assertTrue(tab.getSupportFragmentManager().findFragmentByTag("tab3") instanceof MyDecorationNoOrderFragment);
    }

    @Test
    public void ownerWalksTheFourNodesOfHisOrder() {
        ownerIn();
        TabActivity tab = decorationTab();
        Fragment has = tab.getSupportFragmentManager().findFragmentByTag("tab3");
        assertTrue(has instanceof MyDecorationHasOrderFragment);
        // the order is measured, so the tab opens on the measuring node
        shown(has, MeasureHouseFragment.class);

        click(has.getView().findViewById(R.id.decoration_header_appointment_img));
        shown(has, AppointmentAcceptFragment.class);

        click(has.getView().findViewById(R.id.decoration_header_construction_img));
        ConstructionManagerFragment construction = shown(has, ConstructionManagerFragment.class);
        TextView sn = construction.getView().findViewById(R.id.decoration_construct_check_contract_num_tx);
        waitFor(() -> sn.getText().toString().equals("合同编号 : HT1001"));

        click(has.getView().findViewById(R.id.decoration_header_complete_img));
        shown(has, CompleteCommentFragment.class);
        assertFalse(construction.isVisible());

        // share the decoration story: no platform app is installed here
        click(has.getView().findViewById(R.id.decoration_title_share_fl));
        android.app.AlertDialog board = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        board.getListView().performItemClick(null, 0, 0);
        toastIs("应用未安装");
    }
}
