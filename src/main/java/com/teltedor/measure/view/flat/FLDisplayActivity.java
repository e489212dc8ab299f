/*
 * Activity screen that shows one stored house layout, found by its sketch number, and switches a
 * single content container between a 2D layout fragment and a 3D fragment. On creation it builds
 * the header, shows the 2D fragment and then loads the layout row on a background thread. The
 * loaded data runs through LayoutAdjuster, adjusted JSON is written back, and both models go to
 * the 2D fragment via the main-thread handler. Edits are pulled from the 2D fragment and saved to
 * the row's flatData column on manual save, before switching to 3D, on stop and on leaving. The
 * sketch number keys every read and write and survives recreation through the saved instance
 * state.
 */
package com.teltedor.measure.view.flat;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.bean.FLDrawModel;
import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.floorplan.LayoutAdjuster;
import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.util.AppInfo;
import com.teltedor.measure.util.LogUtil2;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FLDisplayActivity extends BaseActivity implements View.OnClickListener, FLPopupWindow.OnPopupWindowSelectedListener{
    private static final String TAG = "FLDisplayActivity" ;
    /**
     * 0 while the 2D layout is shown, 1 while the 3D model is shown; only launch2Fragment changes
     * it.
     */
    private int mCurrentPosition;
    private ImageView mBackBtn;
    private ImageView mMenuImgView;
    private ImageView mSaveView;
    private TextView mHeadTitleView;

    /**
     * Bound to the main looper so the loader thread can post toasts and the delayed fragment
     * refresh onto the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by dealBack just before finish so that onStop does not run a second save.
     */
    private boolean backFlag = false;

    FloorPlan mDrawModel;
    FLDrawModel mFLDrawModel;


    /**
     * Value matched against the "no" column; only the first matching HouseLayoutEntity row is ever
     * read.
     */
    String sketchNO;

    //数据转化
    final void dataConvert(){
        // Runs on the loader thread, before the models reach the fragment.
        LayoutAdjuster adjuster = new LayoutAdjuster(mDrawModel);
        adjuster.setDrawModel(mFLDrawModel);
        FloorPlan fp = adjuster.adjust();
        // Either result may be null. A null result keeps the loaded model and leaves its column
        // untouched.
        FLDrawModel dm = adjuster.adjustDrawModel();


        String data4 = null;
        String flatModel = null;

        if (fp != null) {
            mDrawModel = fp;
            data4 = mDrawModel.toJson().toString();
        }

        // The adjusted draw model is only written to the database; mFLDrawModel keeps the instance
        // parsed in initModels.
        if (dm != null) {
            flatModel = dm.toJson();
        }

        // The row is updated only when at least one result exists, and origin and version are
        // stamped on every such update. For example, with only fp non-null the update sets origin,
        // version and data, but not flatData.
        if (data4 != null || flatModel != null) {
            BaseDao dao = new BaseDao();
            ContentValues values = new ContentValues();
            values.put("origin","1");
            values.put("version", "v"+AppInfo.getVersionName(this));//产品版本号
            if (data4 != null)
                values.put("data", data4);
            if (flatModel != null)
                values.put("flatData", flatModel);
            int result = dao.updateWhere(HouseLayoutEntity.class,values, "no",sketchNO);
            LogUtil2.logDebug(TAG, "convert data add save ,result is "+result);
        }
    }

    private void dealBack(){
        // From the 3D view, back returns to the 2D layout instead of leaving the screen.
        if(mCurrentPosition == 1){//当前在3D模型，返回到平面布局
           launch2Fragment(0);
        }else{
            backFlag = true; //finish的时候，在 onstop里面不做保存操作
            ModelLifeManager.resetTemporayFlModelData();
            // saveData(true) starts its database thread before finish, and auto mode suppresses
            // the "已保存" toast when there is nothing new.
            saveData(true);
            finish();
        }
    }

    private void initModels(){
        new Thread(new Runnable(){
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                ArrayList list2 = (ArrayList) new BaseDao().queryByEq(HouseLayoutEntity.class, "no", sketchNO);
                // With no matching row nothing is parsed, so both models stay null and the
                // fragment is never filled.
                if (list2.size() <= 0) {
                    LogUtil2.logDebug(TAG, "");
                } else {
                    HouseLayoutEntity houseLayoutEntity = (HouseLayoutEntity) list2.get(0);
                    String strData = houseLayoutEntity.getData();
                    String flatData = houseLayoutEntity.getFlatData();
                    // A parse failure or an exception thrown inside dataConvert lands in the catch
                    // block. Its toast is posted to the main handler because this code runs off
                    // the UI thread.
                    try {
                        mDrawModel = new FloorPlan(strData);
                        mFLDrawModel = FLDrawModel.parseFromJson(sketchNO,flatData);
                        //数据转化
                        dataConvert();
                        // the room outlines are drawn along each room's walls, as FlatView's load builds them
                        for (Room room : mDrawModel.getRooms()) {
                            room.walls = mDrawModel.buildRoomWalls(room);
                        }
                        // Null makes setData2ModelFragment look up the attached 2D fragment by its
                        // class-name tag; if none is found, nothing is shown.
                        setData2ModelFragment(null);
                    }catch (Exception e){
                        LogUtil2.logDebug(TAG, "load layout data failed: " + e);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast("数据加载失败");
                            }
                        });
                    }
                }
            }
        }).start();
    }

    private void initViews(){
        //状态栏设置红色
        setStatusBarColor(Color.parseColor("#de0301"));

        mBackBtn = (ImageView) findViewById(R.id.tv_sketch_back);
        mMenuImgView = (ImageView) findViewById(R.id.iv_sketch_list);
        mMenuImgView.setImageResource(R.drawable.more_view);
        mHeadTitleView = (TextView) findViewById(R.id.sketch_head_title);
        mSaveView = (ImageView) findViewById(R.id.iv_sketch_save);
        //默认为2d布局
        launch2Fragment(0);
        setViewClickListener();

        /*
        *  从数据库里面查询数据，然后设置fragment数据
        * */
        initModels();
    }

    /**
     * position: 0 - 平面布局; 1 - 3D模型
     *
     * @param position
     */
    private void launch2Fragment(int position){
        switch (position){
            case 0:
                // The shade covers the content during the switch, and changeFragment hides it 100
                // ms later.
                findViewById(R.id.shadeView).setVisibility(View.VISIBLE);
                mCurrentPosition = position;
                FLModelFragment fragment = new FLModelFragment();
                changeFragment(fragment,"平面布局");
                setData2ModelFragment(fragment);
                break;
            case 1:
                // 设备不支持3D时提醒用户
                if (!CommonUtils.isSupportedAbi(getApplicationContext())) {
                    showToast("3D暂不支持");
                    return;
                }

                //切换之前保存数据
                saveData(true);

                findViewById(R.id.shadeView).setVisibility(View.GONE);
                mCurrentPosition = position;
                changeFragment(new FLDimension3Fragment(),"3D模型");
                break;
            case 2:
                break;
        }
    }

    private void saveData(boolean auto){
        // The lookup uses the simple class name, matching the tag that changeFragment assigns.
        FLModelFragment fragment = (FLModelFragment)getSupportFragmentManager().findFragmentByTag(FLModelFragment.class.getSimpleName());
        if(fragment != null){
            FLDrawModel flDrawModel = fragment.getNewFlDrawModle(auto);
            // A null result means there is nothing to save; only a manual save (auto false)
            // reports "已保存".
            if(flDrawModel == null){
                if(!auto){
                    showToast("已保存");
                }
            }else{
                // Stored in seconds since the epoch, unlike the formatted modify_time column
                // written below.
                flDrawModel.setModifyTime(System.currentTimeMillis() / 1000L);
                final String json = flDrawModel.toJson();
                //保存数据到数据库
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BaseDao dao = new BaseDao();
                        final ContentValues values = new ContentValues();
                        values.put("flatData", json);
                        // Formats local time as a 14-digit string, year first, down to seconds.
                        String time = new SimpleDateFormat(
                                "yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
                        values.put("modify_time", time);
                        values.put("yun_flag",0);
                        // The success toast is shown only when at least one row was updated.
                        if(dao.updateWhere(HouseLayoutEntity.class,values,"no", sketchNO)>0){
                            showToast("保存成功");
                        }else{
                            LogUtil2.logDebug(TAG, "------saveData error------");
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * 设置fragment 的内容
     */
     final void setData2ModelFragment(FLModelFragment fmf){
        // Both models must be loaded first, so the call from launch2Fragment(0) before loading
        // finishes does nothing, and the later call from initModels fills the fragment.
        if(mDrawModel != null  && mFLDrawModel != null){
            final FLModelFragment fragment;
            if(fmf == null){
               fragment = (FLModelFragment)getSupportFragmentManager().findFragmentByTag(FLModelFragment.class.getSimpleName());

            }else {
                fragment = fmf;
            }
            if(fragment != null){
                // Posting through mHandler runs showHouse on the main thread after 80 ms, even
                // when called from the loader thread.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.showHouse(mDrawModel,mFLDrawModel);
                    }
                },80);
            }
        }
    }

    private void showPopupWindow(){
        // The popup receives the current position and reports the choice back through
        // onWindowItemSelected.
        FLPopupWindow flPopupWindow = new FLPopupWindow(this,mCurrentPosition);
        flPopupWindow.setOnWindowSelectedListener(this);
        flPopupWindow.showAsDropDown(mMenuImgView, 0, 0.0F);
    }

    /**
     *  替换Fragment的方法
     */
    public void changeFragment(Fragment fragment, String title){
        // Every fragment gets the same arguments: the house number and the flatdisplay flag set to
        // true.
        mHeadTitleView.setText(title);
        Bundle bundle = new Bundle();
        bundle.putString("houseNo",sketchNO);
        bundle.putBoolean("flatdisplay",true);
        fragment.setArguments(bundle);
        FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
        // The simple class name as tag is what saveData and setData2ModelFragment use to find the
        // 2D fragment again.
        String tag = fragment.getClass().getSimpleName();
        manager.replace(R.id.fl_sketch_content,fragment,tag);
        manager.commit();

        // Hides the shade 100 ms after the commit for both fragment types.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.shadeView).setVisibility(View.GONE);
            }
        },100);
    }

    public String getFlModelJson(){
        // Returns null while the model is unloaded or has no models; otherwise it serializes the
        // whole FLDrawModel with Gson.
        if(mFLDrawModel != null && mFLDrawModel.getModels() != null && mFLDrawModel.getModels().size()>0){
            return new Gson().toJson(mFLDrawModel);
        }else {
            return null;
        }
    }

    public String getSketchNo(){
        return sketchNO;
    }


    @Override
    public void onBackPressed() {
        dealBack();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.tv_sketch_back){
            dealBack();
        }else if(view.getId() == R.id.iv_sketch_list){
            showPopupWindow();
        }else if(view.getId() == R.id.iv_sketch_save){
            saveData(false);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fldisplay);

        /*
        * 获取数据
        * */
        if(savedInstanceState != null) {
            // A restored number takes priority over the launching intent's extra.
            sketchNO = savedInstanceState.getString("houseNo");
        }else{
            sketchNO = getIntent().getStringExtra("houseNo");
        }
        initViews();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try{
            super.onSaveInstanceState(outState);
            // An empty number is not stored, so after recreation sketchNO falls back to null from
            // the bundle.
            if(!TextUtils.isEmpty(sketchNO)) {
                outState.putString("houseNo", sketchNO);
            }
        }catch (Exception e){
        }
    }

    @Override
    protected void onStop() {
        // Any stop other than the one after dealBack saves in manual mode, so an unchanged model
        // shows "已保存".
        if(!backFlag){
            saveData(false);
        }
        super.onStop();
    }

    /**
     * popup  -- 2D or 3D
     * @param select
     */
    @Override
    public void onWindowItemSelected(int select) {
        // Reselecting the view already shown does nothing, so no fragment is rebuilt and no save
        // is triggered.
        if(select!= mCurrentPosition)
            launch2Fragment(select);
    }


    /**
     * All three header buttons route to onClick, which dispatches by view id.
     */
    public void setViewClickListener(){
        mBackBtn.setOnClickListener(this);
        mMenuImgView.setOnClickListener(this);
        mSaveView.setOnClickListener(this);
    }

}
