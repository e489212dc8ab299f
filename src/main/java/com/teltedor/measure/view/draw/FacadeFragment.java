/*
 * Shows the facade drawing with its side view and a title block of name, scale, drafter and
 * drawing date. initViews binds the side view and the delete icon to the FacadeView. It then fills
 * the texts, reading the name and date from the first layout row that matches the house number in
 * the arguments. Tapping the delete icon hides the side view and the icon and resets the side
 * view. onCreate sets sketchNo before onCreateView runs, so the query in initViews sees it.
 */
package com.teltedor.measure.view.draw;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseFragment;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.widget.FacadeView;
import com.teltedor.measure.widget.SideView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FacadeFragment extends BaseFragment implements View.OnClickListener {
    private FacadeView mFacadeView;
    private SideView mSideView;
    private ImageView mDeleteview;
    private String sketchNo = null;
    private TextView mTitleView;
    private TextView mBiliView;
    private TextView mNameView;
    private TextView mTimeView;

    private void initViews(View view) {
        mFacadeView = (FacadeView) view.findViewById(R.id.facade_draw_view);
        mSideView = (SideView) view.findViewById(R.id.side_draw_view);
        mDeleteview = (ImageView) view.findViewById(R.id.img_slide_delete);
        mDeleteview.setOnClickListener(this);

        // The binding is done before the text setup and does not depend on whether a house number
        // exists.
        mFacadeView.bindSideView(mSideView, mDeleteview);

        // set the text
        mTitleView = (TextView) view.findViewById(R.id.tv_fcade_title);
        mBiliView = (TextView) view.findViewById(R.id.tv_fcade_bili);
        mNameView = (TextView) view.findViewById(R.id.tv_fcade_name);
        mTimeView = (TextView) view.findViewById(R.id.tv_fcade_time);
        // With no house number, the name and time texts keep their layout values. The scale and
        // drafter texts below are still set.
        if (sketchNo != null) {
            BaseDao<HouseLayoutEntity> dao = new BaseDao<>();
            ArrayList<HouseLayoutEntity> houseLayoutEntityList = (ArrayList<HouseLayoutEntity>) dao.queryByEq(HouseLayoutEntity.class, "no", sketchNo);
            if (houseLayoutEntityList != null && houseLayoutEntityList.size() > 0) {
                HouseLayoutEntity houseLayoutEntity = houseLayoutEntityList.get(0);
                String mModifyTime = houseLayoutEntity.getModifyTime();
                try {
                    // Parses the stored yyyyMMddHHmmss stamp and keeps only year-month-day. If
                    // parsing fails, the stack trace is printed, the time text is left unchanged,
                    // and the name is still set.
                    Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse(mModifyTime);
                    SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd");
                    String mData = format.format(date);
                    mTimeView.setText("制图时间: " + mData);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A null name shows an empty value after the label rather than the word null.
                mTitleView.setText("名称: " + (houseLayoutEntity.getName() == null ? "" : houseLayoutEntity.getName()));
            }
        }

        mBiliView.setText("比例: 1:50");
        // The drafter name comes from the stored config key "name", with an empty default.
        mNameView.setText("制图人: " + ScreenUtil.getConfigString(MeasureApi.mContext, "name", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_slide_delete:
                // Acts only while the side view is visible, so a second tap on the icon does
                // nothing.
                if (mSideView.getVisibility() == View.VISIBLE) {
                    // 先隐藏删除按钮
                    mDeleteview.setVisibility(View.INVISIBLE);
                    // 延时隐藏
                    mSideView.fadeOut(v);
                    mSideView.setVisibility(View.INVISIBLE);
                    // 移除墙
                    mSideView.reset();
                }
                break;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The house number is read under "houseNo" and stays null without arguments.
            sketchNo = bundle.getString("houseNo");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_limian, container, false);
        initViews(view);
        return view;
    }

}
