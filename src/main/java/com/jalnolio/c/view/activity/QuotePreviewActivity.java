/*
 * Shows one quotation as an expandable list grouped by room, with a header row holding the foreman
 * name and the total price. initData reads the quotation id and foreman name from the launching
 * Intent, shows a progress bar and fetches the quotation detail through QuoteManager. On success
 * bindData converts the rooms with toHouses and fills the adapter and the header. On error the bar
 * is dismissed and the message is shown as a toast.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.QuotationHouse;
import com.jalnolio.c.entity.QuotationRoomItem;
import com.jalnolio.c.quote.manager.QuoteManager;
import com.jalnolio.c.quote.model.QuotationDetail;
import com.jalnolio.c.view.adapter.QuotePreviewAdapter;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.common.view.PinnedHeaderExpandableListView;
import com.jalnolio.hive.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览报价单
 */
public class QuotePreviewActivity extends BaseActivity {

	ImageView ivBack;
	TextView tvTitle;
	PinnedHeaderExpandableListView expList;
	QuotePreviewAdapter adapter;
	NiftyProgressBar bar;

	/**
	 * Added as a list header in initWidget, before initData sets the adapter; tvName and tvCost
	 * are looked up inside it.
	 */
	View budgetHeader;

	TextView tvCost;
	TextView tvName;

	/**
	 * First read from an Intent extra, then replaced by the fetched detail in onFinish before
	 * bindData reads it.
	 */
	QuotationDetail quotationDetail;
	String quotationId;
	String foremanName;

	public static void start(Context context, String quotationId, String foremanName) {
		Intent starter = new Intent(context, QuotePreviewActivity.class);
		starter.putExtra("quotationId", quotationId);
		starter.putExtra("foremanName", foremanName);
		context.startActivity(starter);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_activity_preview);
		initWidget();
		initData();
		initListener();
	}

	@Override public void initWidget() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		expList = (PinnedHeaderExpandableListView) findViewById(R.id.expList);

		budgetHeader = getLayoutInflater().inflate(R.layout.b_view_budget_header, null);
		expList.addHeaderView(budgetHeader);

		tvName = (TextView) budgetHeader.findViewById(R.id.tvName);
		tvCost = (TextView) budgetHeader.findViewById(R.id.tvCost);

		// The bar is only built here; it is shown when the fetch starts in initData.
		bar = NiftyProgressBar.newInstance(this).withMessage("正在加载...");
	}

	@Override public void initListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				finish();
			}
		});
	}

	@Override public void initData() {
		quotationDetail = (QuotationDetail) getIntent().getSerializableExtra("quotationDetail");
		quotationId = getIntent().getStringExtra("quotationId");
		foremanName = getIntent().getStringExtra("foremanName");

		// The pinned header uses the group row layout, inflated against expList for its layout
		// params but not attached to it.
		expList.setHeaderView(getLayoutInflater().inflate(R.layout.b_item_quote_preview_group, expList, false));
		adapter = new QuotePreviewAdapter(this, expList);
		expList.setAdapter(adapter);
		bar.show();
		QuoteManager.getInstance().getQuotationDetail(quotationId, new SimpleListener<QuotationDetail>() {
			@Override public void onFinish(QuotationDetail quotationDetail) {
				QuotePreviewActivity.this.quotationDetail = quotationDetail;
				bindData();
				// The bar is dismissed only while the activity is not finishing and the bar is
				// still showing.
				if (!isFinishing() && bar != null && bar.isShowing()) bar.dismiss();
			}

			@Override public void onError(String message) {
				if (!isFinishing() && bar != null && bar.isShowing()) bar.dismiss();
				// The error message is shown as given, with no fallback text when it is empty.
				ToastUtil.showLongToast(QuotePreviewActivity.this, message);
			}
		});
	}

	private void bindData() {
		adapter.setData(toHouses(quotationDetail.rooms));
		tvName.setText(foremanName);
		// Prefixing "" turns the total into its plain string form, with no number formatting.
		tvCost.setText("" + quotationDetail.getTotalPrice());
	}

	/**
	 * The rooms in the form QuotePreviewAdapter shows: name, quote, and per item name, unit, price,
	 * count and note (prices and counts as whole numbers).
	 */
	private static List<QuotationHouse> toHouses(List<QuotationDetail.Room> rooms) {
		// A null room list yields null for the adapter rather than an empty list, while a room
		// with null items gets an empty item list.
		if (rooms == null) return null;
		List<QuotationHouse> houses = new ArrayList<>();
		for (QuotationDetail.Room room : rooms) {
			QuotationHouse house = new QuotationHouse();
			house.room_name = room.name;
			// The (int) casts keep whole numbers only; for a floating value the fraction is
			// dropped toward zero, so 1299.8 becomes 1299 and -0.5 becomes 0.
			house.room_quote = (int) room.quote;
			house.room_item_list = new ArrayList<>();
			for (int i = 0; room.items != null && i < room.items.size(); i++) {
				QuotationDetail.RoomItem item = room.items.get(i);
				QuotationRoomItem roomItem = new QuotationRoomItem();
				roomItem.item_name = item.name;
				roomItem.item_unit = item.unit;
				roomItem.item_price = (int) item.price;
				roomItem.item_num = (int) item.count;
				roomItem.item_note = item.note;
				house.room_item_list.add(roomItem);
			}
			houses.add(house);
		}
		return houses;
	}
}
