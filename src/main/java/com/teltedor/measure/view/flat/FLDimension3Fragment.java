/*
 * Shows a house in 3D by passing its layout JSON to NativeLib and then marking the FLOpenglesView
 * as ready. onCreateView reads the arguments and links the view. init3Data needs the sketchNo read
 * there, and it either reloads the JSON from the database or reuses the copy cached in static
 * fields. That cache is shared by every instance, and onDestroy empties it.
 */
package com.teltedor.measure.view.flat;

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
import com.teltedor.measure.threeDView.FLOpenglesView;
import com.teltedor.measure.threeDView.NativeLib;
import com.teltedor.measure.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class FLDimension3Fragment extends BaseFragment {
    private static final String TAG = "Dimension3Fragment";

    private View rootView;
    private FLOpenglesView glView;

    /**
     * JsonStr and jsonHouseNo hold the last JSON passed to native code and its house number, and
     * init3dmodel writes them together.
     */
    public static String JsonStr = "";
    private static String jsonHouseNo;
    private String sketchNo;
    private boolean mFlag;

    private void init() {
        // Arguments must be set, or reading them fails. A missing "flatdisplay" reads as false.
        Bundle bundle = getArguments();
        sketchNo = bundle.getString("houseNo");
        mFlag = bundle.getBoolean("flatdisplay");
        glView = (FLOpenglesView) rootView.findViewById(R.id.gl_fl_view);
        glView.setFragment(this);
    }

    public void init3Data(){
        // An empty cache, or one of another house, reads from the database. Otherwise the cached
        // JSON is passed on again.
        if(TextUtils.isEmpty(JsonStr) || !TextUtils.equals(jsonHouseNo, sketchNo)){
            initData();
        }else{
            init3dmodel(JsonStr);
        }
    }

    public void init3dmodel(String json) {
        // When flatdisplay is set, the activity must be an FLDisplayActivity. Its model JSON and
        // the model folder go to native code before the house, and only when that JSON is not
        // empty.
        if (mFlag) {
            String model = ((FLDisplayActivity)getActivity()).getFlModelJson();
            if(!TextUtils.isEmpty(model)) {
                String modelFolder = ModelDownloadManager.getModelsFilePath(getContext());
                NativeLib.addModelJsonStr(model);
                NativeLib.setBaseModelPath(modelFolder);
            }
        }
        NativeLib.addHouseJsonStr(json);
        NativeLib.init(getContext().getAssets(), getContext().getFilesDir().getAbsolutePath());
        NativeLib.houseInit();
        // The cache is written only after the native calls return, and then the view is marked as
        // initialised.
        JsonStr = json;
        jsonHouseNo = sketchNo;
        glView.setInit(true);
    }
    //init 3 dimension data
    public void initData() {
        BaseDao baseDao = new BaseDao<HouseLayoutEntity>();
        List<HouseLayoutEntity> results = (ArrayList<HouseLayoutEntity>) baseDao.queryByEq(HouseLayoutEntity.class, "no", sketchNo);

        // Only the first row whose "no" matches is used. No row, or null or empty data, leaves the
        // view uninitialised.
        if (results.size() > 0) {
            HouseLayoutEntity entity = results.get(0);
            String json = entity.getData();
            if(json != null && !"".equals(json)){
                init3dmodel(json);
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_fl_3d, container, false);

        init();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the JSON is cleared, and an empty JsonStr alone is enough to make the next
        // init3Data reload from the database.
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
