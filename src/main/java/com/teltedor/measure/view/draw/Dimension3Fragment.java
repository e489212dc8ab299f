/*
 * Shows a house layout as a 3D model by passing layout JSON to NativeLib and letting the
 * OpenglesView render it. init reads the house number and flat-display flag from the arguments and
 * gives this fragment to the view. init3Data then either reuses the cached JSON or loads it from
 * the database through initData, and both routes end in init3dmodel, which feeds NativeLib and
 * turns rendering on. The cache lives in static fields, so it outlasts a single instance until
 * onDestroy clears JsonStr.
 */
package com.teltedor.measure.view.draw;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseFragment;
import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.threeDView.NativeLib;
import com.teltedor.measure.threeDView.OpenglesView;
import com.teltedor.measure.view.flat.FLDisplayActivity;
import com.teltedor.measure.view.flat.ModelDownloadManager;

import java.util.ArrayList;

public class Dimension3Fragment extends BaseFragment {
    private static final String TAG = "Dimension3Fragment";
    private View rootView;
    private OpenglesView glView;
    private String sketchNo;
    /**
     * Static, so every instance shares it: the last layout JSON given to NativeLib. While it is
     * non-empty and of the same house, init3Data skips the database. onDestroy clears it.
     */
    public static String JsonStr = "";
    /**
     * House number that the cached JsonStr belongs to. It is static like JsonStr and is set
     * together with it in init3dmodel.
     */
    private static String jsonHouseNo;


    /**
     * True when the arguments ask for flat display. init3dmodel then casts the host activity to
     * FLDisplayActivity and adds its model JSON.
     */
    private boolean mFlag = false;

    private void init() {
        Bundle bundle = getArguments();
        // getArguments is used without a null check, so this fragment has to be created with an
        // arguments bundle.
        sketchNo = bundle.getString("houseNo");
        mFlag = bundle.getBoolean("flatdisplay");
        glView = (OpenglesView) rootView.findViewById(R.id.gl_view);
        glView.setFragment(this);
    }

    /**
     * 查询数据
     */
    public void init3Data() {
        // Queries again when nothing is cached or the cache holds another house. For example,
        // JsonStr cached for house A with sketchNo B goes to initData.
        if (TextUtils.isEmpty(JsonStr) || !TextUtils.equals(jsonHouseNo, sketchNo)) {
            initData();
        } else {
            init3dmodel(JsonStr);
        }
    }

    /**
     * 初始化3d模型数据参数
     *
     * @param myJson 户型json数据
     */
    public void init3dmodel(String myJson) {
        if (mFlag) {
            String modeJson = ((FLDisplayActivity) getActivity()).getFlModelJson();
            if (!TextUtils.isEmpty(modeJson)) {
                String modelSavePath = ModelDownloadManager.getModelsFilePath(getContext());
                // The model JSON and model path are handed over before the house JSON and before
                // NativeLib.init and houseInit run.
                NativeLib.addModelJsonStr(modeJson);
                NativeLib.setBaseModelPath(modelSavePath);
            }
        }
        NativeLib.addHouseJsonStr(myJson);
        //初始化模型文件路径
        NativeLib.init(getContext().getAssets(), getContext().getFilesDir().getAbsolutePath());
        //加载户型模型数据
        NativeLib.houseInit();
        // The cache is written only after houseInit, so the next init3Data for the same house
        // skips the query.
        JsonStr = myJson;
        jsonHouseNo = sketchNo;
        //开启循环渲染
        glView.setInit(true);
    }

    public void initData() {
        String mySrketchNo = sketchNo;
        String myJson = "";
        // Takes the first row whose "no" matches. If there is no row, or its data is empty,
        // init3dmodel is not called and rendering is not switched on.
        ArrayList<HouseLayoutEntity> layoutList = (ArrayList<HouseLayoutEntity>) new BaseDao<HouseLayoutEntity>().queryByEq(HouseLayoutEntity.class, "no", mySrketchNo);
        if (layoutList.size() > 0) {
            HouseLayoutEntity layoutEntity = layoutList.get(0);
            myJson = layoutEntity.getData();
            if (myJson != null && !"".equals(myJson)) {
                init3dmodel(myJson);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_3d, container, false);
        //初始化参数
        init();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only JsonStr is cleared. That alone is enough to make the next init3Data query the
        // database again, even though jsonHouseNo keeps its value.
        JsonStr = "";
        glView.setInit(false);
        LogUtil2.logDebug(TAG, "Dimension3Fragment-----onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil2.logDebug(TAG, "Dimension3Fragment-----onDestroyView");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil2.logDebug(TAG, "Dimension3Fragment-----onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil2.logDebug(TAG, "Dimension3Fragment-----onResume");
    }
}
