/*
 * Opens three decoration screens with launch and checks what they render: the quote preview's room
 * list for contract 1001, the contract's auxiliary material rows, and the address chooser, which
 * saves the chosen id in default shared preferences. The first two log the owner in and wait on
 * adapters that server replies fill. The address test builds its two addresses locally and needs
 * no login.
 */
package com.jalnolio.c.view.decoration;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.DecorationAddress;
import com.jalnolio.c.view.decoration.activity.AccessoriesBuyActivity;
import com.jalnolio.c.view.decoration.activity.MyDecorationAddressActivity;
import com.jalnolio.c.view.decoration.activity.QuotePreviewActivity;
import com.jalnolio.common.view.PinnedHeaderExpandableListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Quote preview, auxiliary materials bought, choosing the decoration address. */
public class QuoteMaterialsAddressTest extends DecorationTest {

    @Test
    public void quotePreviewListsTheRooms() {
        ownerIn();
        QuotePreviewActivity quote = launch(c -> QuotePreviewActivity.start(c, "1001", "王建国", ""));
        PinnedHeaderExpandableListView list = quote.findViewById(R.id.expList);
        // The seeded quote has a single room, so the adapter is ready once it reports one group.
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        assertTrue(((android.widget.ImageView) quote.findViewById(R.id.ivBack)).getDrawable() != null);
        // a room-list quote: the web quote and its load-error line stay hidden
        assertFalse(quote.findViewById(R.id.webAfwQuote).isShown());
        ExpandableListAdapter rooms = list.getExpandableListAdapter();
        assertEquals(1, rooms.getChildrenCount(0));
        // an item's total is its price times its quantity: 35元/平米 x 60平米
        View item = rooms.getChildView(0, 0, true, null, quote.findViewById(R.id.expList));
        // The total is formatted as a decimal with 元 appended, so 2100 shows as "2100.0元".
        assertEquals("2100.0元", ((TextView) item.findViewById(R.id.tvTotalPrice)).getText().toString());
    }

    @Test
    public void auxiliaryMaterialsOfTheContract() {
        ownerIn();
        AccessoriesBuyActivity buy = launch(c -> AccessoriesBuyActivity.showActivity(c, "1001"));
        ListView list = ((PullToRefreshListView) buy.findViewById(R.id.lvList)).getRefreshableView();
        // the pull-to-refresh header and the screen's header row come first
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(2, null, list);
        // The name line joins the material, its unit and "x" with the quantity, with two spaces
        // between parts.
        assertEquals("水泥  袋  x20", ((TextView) row.findViewById(R.id.item_accessories_buy_name)).getText().toString());
        // with goods bought, the no-goods panel stays hidden
        assertFalse(buy.findViewById(R.id.buy_no_data).isShown());
    }

    @Test
    public void chooseAnotherDecorationAddress() {
        List<DecorationAddress> addresses = new ArrayList<>();
        for (String id : new String[]{"1001", "1002"}) {
            DecorationAddress a = new DecorationAddress();
            a.address_id = id;
            a.decoration_address = "地址" + id;
            addresses.add(a);
        }
        MyDecorationAddressActivity choose = launch(c -> MyDecorationAddressActivity.showActivity(c, addresses, 0));
        ListView list = ((PullToRefreshListView) choose.findViewById(R.id.lvList)).getRefreshableView();
        // rows start after the header: position 2 is the second address
        list.performItemClick(null, 2, 2);
        // Picking a row closes the chooser at once.
        assertTrue(choose.isFinishing());
        String chosen = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("decoration_selected_address_id", null);
        // The saved value is the address_id of the tapped row, so the second address gives "1002".
        assertEquals("1002", chosen);
    }
}
