/*
 * Shows the floor-plan drawing with the same title block as the facade page: name, scale, drafter
 * and drawing date. The texts are filled, and the FlatView is refreshed, on each resume rather
 * than at view creation. This happens in a task posted 50 ms later on a Handler. The house number
 * comes from the arguments read in onCreate; without it, only the scale and drafter texts are set.
 */
package com.teltedor.measure.view.draw;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseFragment;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.widget.FlatView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FlatFragment extends BaseFragment {
    FlatView mFlatView;
    String sketchNo = null;
    TextView mTitleView;
    TextView mBiliView;
    TextView mNameView;
    TextView mTimeView;

    private void initViews(View view) {
        mFlatView = (FlatView) view.findViewById(R.id.flat_draw_view);

        // set the text
        mTitleView = (TextView) view.findViewById(R.id.tv_fcade_title);
        mBiliView = (TextView) view.findViewById(R.id.tv_fcade_bili);
        mNameView = (TextView) view.findViewById(R.id.tv_fcade_name);
        mTimeView = (TextView) view.findViewById(R.id.tv_fcade_time);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sketchNo = bundle.getString("houseNo");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pingmian, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this page reloads the layout row and redraws the
        // plan.
        setViewData();
    }

    private void setViewData() {
        // A Handler created without a looper binds to the calling thread's looper. onResume runs
        // on the main thread, so the posted task can update the views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sketchNo != null) {
                    BaseDao<HouseLayoutEntity> dao = new BaseDao<>();
                    ArrayList<HouseLayoutEntity> houseLayoutEntityList = (ArrayList<HouseLayoutEntity>) dao.queryByEq(HouseLayoutEntity.class, "no", sketchNo);
                    if (houseLayoutEntityList != null && houseLayoutEntityList.size() > 0) {
                        HouseLayoutEntity houseLayoutEntity = houseLayoutEntityList.get(0);
                        String mModifyTime = houseLayoutEntity.getModifyTime();
                        try {
                            // Keeps only the date part of the yyyyMMddHHmmss stamp. A parse
                            // failure leaves the time text unchanged but still sets the name.
                            Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse(mModifyTime);
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            String mData = format.format(date);
                            mTimeView.setText("制图时间: " + mData);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        mTitleView.setText("名称: " + (houseLayoutEntity.getName() == null ? "" : houseLayoutEntity.getName()));
                    }
                }

                mBiliView.setText("比例: 1:50");
                mNameView.setText("制图人: " + ScreenUtil.getConfigString(MeasureApi.mContext, "name", ""));

                // refresh runs last, after the texts are set, and it also runs when no layout row
                // was found.
                mFlatView.refresh();
            }
        }, (long) 50);

    }
}
