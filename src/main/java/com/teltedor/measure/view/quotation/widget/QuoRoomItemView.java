/*
 * Shows one room of a quotation as a grey vertical block: an inflated header with the room name
 * and a drop icon, followed by a service list and an add button. The room's QuotationModel travels
 * as the view tag. setRoomHeadData stores the room's areas. setDatas feeds services through
 * addServiceData, which drops duplicates and fills square-metre counts from those areas, and
 * getData writes the adapter's list back into the tagged model. The add button opens
 * AddItemFragment for a result with the room id, and setRoomHeadData has to run before setDatas
 * for the area counts to be filled.
 */
package com.teltedor.measure.view.quotation.widget;

import me.yokeyword.fragmentation.SupportActivity;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.network.QuoServiceManager;
import com.teltedor.measure.view.quotation.AddItemFragment;
import com.teltedor.measure.view.quotation.QuotationFragment;
import com.teltedor.measure.view.quotation.adapter.QuoAddListAdapter;
import com.teltedor.measure.view.quotation.model.QuoDataModel;
import com.teltedor.measure.view.quotation.model.ServiceModel;
import com.teltedor.measure.widget.NoScrollListView;

import java.util.ArrayList;

/**
 * @descirbe 报价空间列表
 */

public class QuoRoomItemView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    /**
     * Set only by setRoomHeadData; until then they are 0, and any prefilled counts come out as 0.
     */
    private float bottomArea, topArea, ceArea, wallLong;
    private QuoServiceManager presenter;
    private NoScrollListView mServiceListView;
    private FrameLayout mRoomHeadLayout,mAddLayout;
    private LinearLayout mServiceLayout;
    private TextView mRoomNameView;
    private ImageView mDropView;

    private QuoAddListAdapter mServiceAdapter;
    /**
     * Counts duplicate toasts within one setDatas batch, so at most one is shown per batch.
     */
    private int toastCount = 0;

    public QuoRoomItemView(Context context) {

        super(context);
        this.mContext = context;
        init();
    }

    public QuoRoomItemView(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.mContext = context;
        init();
    }

    /**
     * Creates the adapter with no data on the first call and keeps it afterwards. When the unit is
     * "平米" and isMaterial is set, the count in the passed model itself is overwritten by type:
     * "地面" takes bottomArea, "墙面" ceArea and "顶面" topArea, while other types keep their count. A
     * model the adapter already includes is not added.
     */
    private void addServiceData(ServiceModel serviceModel, boolean isMaterial) {
        if (mServiceAdapter == null) {

            mServiceAdapter = new QuoAddListAdapter(mContext, null);
            mServiceListView.setAdapter(mServiceAdapter);
        }
        if (!mServiceAdapter.include(serviceModel)) {
            if (serviceModel.unit.equals("平米") && isMaterial) {
                if ("地面".equals(serviceModel.type)) {
                    serviceModel.count = bottomArea;
                } else if ("墙面".equals(serviceModel.type)) {
                    serviceModel.count = ceArea;
                } else if ("顶面".equals(serviceModel.type)) {
                    serviceModel.count = topArea;
                }
            }
            mServiceAdapter.addData(serviceModel);
        } else {
            if (toastCount<1) {
                toastCount++;
                Toast.makeText(getContext(), "重复添加已过滤", Toast.LENGTH_SHORT).show();
            }
        }

        // Also runs for duplicates, so every call leaves the list visible; the drop icon is not
        // changed here.
        if (mServiceListView.getVisibility()==View.GONE){
            mServiceListView.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // View.setPadding takes raw pixels, not dp.
        setPadding(4, 50, 4, 2);
        setBackgroundColor(Color.parseColor("#e5e5e5"));
        initContentLayout();
    }

    private void initContentLayout() {
        mRoomHeadLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.quo_room_item_head, null);
        mDropView = (ImageView) mRoomHeadLayout.findViewById(R.id.quo_room_drop_icon);
        mRoomNameView = (TextView) mRoomHeadLayout.findViewById(R.id.quo_room_type_name);
        addView(mRoomHeadLayout);
        mServiceLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.quo_room_service_content, null);
        mServiceListView = (NoScrollListView) mServiceLayout.findViewById(R.id.lv_service_content);
        mAddLayout = (FrameLayout) mServiceLayout.findViewById(R.id.fl_add_service_quo);
        mAddLayout.setOnClickListener(this);
        mDropView.setOnClickListener(this);
        addView(mServiceLayout);
    }

    /**
     * Returns null when no tag is set. Otherwise it mutates the tagged model, setting services to
     * null if nothing was ever added.
     */
    public QuoDataModel.QuotationModel getData() {
        QuoDataModel.QuotationModel roomModel = null;
        if (getTag() != null) {
            roomModel = (QuoDataModel.QuotationModel) getTag();
            roomModel.services = mServiceAdapter != null ? mServiceAdapter.getData(): null;
        }
        return roomModel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_add_service_quo:
                // The room id is passed on with request code 1111. mContext must be a
                // SupportActivity.
                QuoDataModel.QuotationModel roomModel = (QuoDataModel.QuotationModel) getTag();
                // Without a tag the click is ignored.
                if (roomModel != null) {
                    ((SupportActivity) mContext).startForResult(AddItemFragment.newInstance(roomModel.id), QuotationFragment.QUO_ROOM_ITEM);

                }
                break;
            case R.id.quo_room_drop_icon:
                showOrHideContent();
                break;
        }
    }


    public void setDatas(ArrayList<ServiceModel> datas, boolean isOp) {
        if (datas != null) {
            for (ServiceModel serviceModel : datas) {
                addServiceData(serviceModel, isOp);
            }
            // Reset after the whole batch so the next setDatas call can warn once again.
            toastCount = 0;
        }
    }

    /**
     * The header's first child, cast to TextView, gets the room name. Argument order: the first
     * float goes to topArea, the second to bottomArea and the third to ceArea.
     */
    public void setRoomHeadData(String type, float tA, float bA, float cA, float wl) {
        ((TextView) mRoomHeadLayout.getChildAt(0)).setText(type);
        bottomArea = bA;
        topArea = tA;
        ceArea = cA;
        wallLong = wl;
    }

    /**
     * Toggles by the list's current visibility and swaps the icon to match; the boolean overload
     * sets the state outright, with true meaning hidden.
     */
    public void showOrHideContent() {
        if (mServiceListView.getVisibility() == View.GONE) {
            mServiceListView.setVisibility(View.VISIBLE);
            mDropView.setImageDrawable(getResources().getDrawable(R.mipmap.drop_open));
        } else {
            mServiceListView.setVisibility(View.GONE);
            mDropView.setImageDrawable(getResources().getDrawable(R.mipmap.drop_close));
        }
    }

    public void showOrHideContent(boolean isHide) {
        if (!isHide) {
            mServiceListView.setVisibility(View.VISIBLE);
            mDropView.setImageDrawable(getResources().getDrawable(R.mipmap.drop_open));
        } else {
            mServiceListView.setVisibility(View.GONE);
            mDropView.setImageDrawable(getResources().getDrawable(R.mipmap.drop_close));
        }
    }
}
