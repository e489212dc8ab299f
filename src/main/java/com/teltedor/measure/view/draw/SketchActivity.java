/*
 * Hosts the floor-plan editing screens for one house layout, identified by the house number kept
 * in sketchNO, which comes from saved state, the launching intent or, for a new layout, a
 * generated UUID. initViews shows the drawing fragment and starts a background load that reads the
 * stored layout row, adjusts it with LayoutAdjuster, writes the adjusted data back and stores the
 * plan in mDrawModel. Fragments read that plan through getDrawModel and learn that it is ready
 * from event 26. The popup menu either swaps the fragment in fl_sketch_content and updates the
 * title, or starts another activity. A bus event of type 19 can replace the house number while the
 * screen is open.
 */
package com.teltedor.measure.view.draw;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.FLDrawModel;
import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.floorplan.LayoutAdjuster;
import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.util.AppInfo;
import com.teltedor.measure.util.DeviceInfo;
import com.teltedor.measure.util.Event;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.EventListener;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.NoteEvent;
import com.teltedor.measure.util.PreferenceHelper;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.view.flat.FLDisplayActivity;
import com.teltedor.measure.view.flat.ModelDownloadManager;
import com.teltedor.measure.view.quotation.QuotationActivity;
import com.teltedor.measure.view.quotation.QuotationSettingActivity;
import com.teltedor.measure.widget.ConfirmCallback;
import com.teltedor.measure.widget.ConfirmDialog;
import com.teltedor.measure.widget.SketchPopupListener;
import com.teltedor.measure.widget.SketchPopupMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click handler for the back and menu icons, as the bus listener for event type 19,
 * and as the popup menu's selection listener.
 */
public class SketchActivity extends BaseActivity implements View.OnClickListener,
        EventListener, SketchPopupListener {

    private static final String SHOW_FLATVIEW_TOAST = "show_flatview_toast";
    /**
     * onResume sends its permission request with this code; onRequestPermissionsResult drops
     * results for it without acting on them and passes every other code to the superclass.
     */
    private static final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 222;

    private ImageView mBackBtn, mSaveView;
    private LinearLayout mHeadLayout;
    private FrameLayout mContentLayout;
    /**
     * Position of the page on show; a repeat selection of it is ignored, and dealBack treats 3 as
     * the area list. initViews sets it to 0 and toQuotationFragment sets it to -1.
     */
    private int mCurrentPosition;
    private TextView mHeadTitleView;
    private ImageView mMenuImgView;
    /**
     * Value of the "no" column that selects this layout's HouseLayoutEntity row; it is also passed
     * to child screens as "houseNo".
     */
    public String sketchNO; //草图编号
    public String orderNo;
    private RelativeLayout title_bar_rl = null;
    private int destroyflag = 0;
    private boolean isChange = false;
    /**
     * Handed to SketchPopupMenu when the menu opens, and checked by onResume, which rebuilds the
     * 3D page when it is 8.
     */
    private int mListPosition;

    /**
     * Null while setDrawModel(String) is loading; the loader thread then sets it, and the main
     * thread reads it.
     */
    private FloorPlan mDrawModel;  //绘制的户型数据

    /**
     * The next getDrawModel call after this creates an empty FloorPlan.
     */
    public void clearDrawModel() {
        mDrawModel = null;
    }

    /**
     * Shows a toast naming the first check that fails. With no rooms it returns false without
     * checking names; with rooms it returns checkRoomNamed's result.
     */
    public boolean isSave() {
        boolean isSave = false;
        // getDrawModel never returns null, so while the plan is still loading this check sees an
        // empty plan and reports that there are no rooms.
        if (getDrawModel().getRooms().size() == 0) {
            Toast.makeText(this, "没有成型的房间", Toast.LENGTH_LONG).show();
        } else if (!checkRoomNamed()) {
            Toast.makeText(this, "有未命名房间", Toast.LENGTH_LONG).show();
        } else {
            isSave = true;
        }
        return isSave;

    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.tv_sketch_back: //返回按钮
                dealBack();
                break;
            case R.id.iv_sketch_list:
                showPopupWindow();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sketch);
        // On restore, "flag" is only present when onSaveInstanceState found non-empty sketch data,
        // so otherwise getInt gives 0.
        if (savedInstanceState != null) {
            sketchNO = savedInstanceState.getString("houseNo");
            destroyflag = savedInstanceState.getInt("flag");
            orderNo = savedInstanceState.getString("orderNo");
        } else {
            sketchNO = getIntent().getStringExtra("houseNo");

            orderNo = getIntent().getStringExtra("orderNo");
        }
        // Must run after sketchNO is read, because initViews loads the layout for it, or creates a
        // new number when it is empty.
        initViews();  //初始化页面组件
    }

    @Override
    public void onEvent(int type, Event msg) {
        // Only type 19 is handled, and its payload is cast to NoteEvent; the note becomes the
        // house number used by later menu actions and saves.
        if (type == 19) {
            if (msg != null) {
                NoteEvent event = (NoteEvent) msg;
                sketchNO = event.note;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Nothing is done with the grant results, so a screen that needs storage or location
            // still works with whatever the system allowed.
            case REQUEST_CODE_SOME_FEATURES_PERMISSIONS:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runtime checks exist only from API 23. Each resume requests only the permissions still
        // missing, so a denied permission is asked for again on the next resume.
        if (Build.VERSION.SDK_INT >= 23) {
            int writepermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readpermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int fineLocation = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseLocation = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            List<String> permissions = new ArrayList<String>();
            if (writepermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (readpermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (fineLocation != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (coarseLocation != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                        REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }

        // Returning to a 3D page replaces it with a fresh Dimension3Fragment that gets the current
        // house number. After onCreate, mListPosition is still 0, so this is skipped.
        if (mListPosition == 8) {
            Dimension3Fragment df = new Dimension3Fragment();
            Bundle b3 = new Bundle();
            b3.putString("houseNo", sketchNO);
            df.setArguments(b3);
            changeFragment(df);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The numbers are saved only when sketchNO is set. If they are absent, the restored
        // activity passes null to setDrawModel, which treats the layout as new and generates
        // another UUID.
        if (!TextUtils.isEmpty(sketchNO)) {
            outState.putString("houseNo", sketchNO);
            outState.putString("orderNo", orderNo);
        }
        // Marks the saved state with flag 1 only when a "sketch_data" preference string exists.
        String sketchData = PreferenceHelper.getInstance()
                .getString("sketch_data");
        if (!TextUtils.isEmpty(sketchData)) {
            outState.putInt("flag", 1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil2.logDebug("test", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener call in initViews, so no events are delivered to a destroyed
        // activity.
        EventBus2.removeListener(19, this);
    }

    @Override
    public void onWindowItemSelected(int position) {
        // Tapping the page on show again does nothing, so that fragment is not rebuilt.
        if (position == mCurrentPosition)
            return;

        // Positions 4 to 7 and 9 open other activities and leave mCurrentPosition and mListPosition
        // unchanged, so the menu still marks the previous page.
        if (position == 7) {
            checkFlatDataReady();
            return;
        } else if (position == 9) {
            Intent manager = new Intent(SketchActivity.this,
                    HousePicManagerActivity.class);
            manager.putExtra("houseNo", sketchNO);
            startActivity(manager);
            return;
        } else if (position == 4) {
            Intent detail = new Intent(SketchActivity.this, SaveDrawActivity.class);
            detail.putExtra("houseNo", sketchNO);
            startActivity(detail);
            return;
        } else if (position == 5) {
            startActivity(new Intent(SketchActivity.this, QuotationSettingActivity.class));
            return;
        } else if (position == 6) {
            toQuotationFragment();
            return;
        }
        // mCurrentPosition is assigned before the branches, so any position not handled below is
        // still recorded even though no page changes.
        Bundle bundle = new Bundle();
        mCurrentPosition = position;
        // The area list is the only page given no houseNo argument.
        if (position == 3) { //面积清单
            mListPosition = 3;
            HouseAreaFragment houseAreaFragment = new HouseAreaFragment();
            changeFragment(houseAreaFragment);
            changeHeadTitle("面积清单");
        } else if (position == 2) { // 立面图
            mListPosition = 2;
            FacadeFragment facadeFragment = new FacadeFragment();
            bundle.putString("houseNo", sketchNO);
            facadeFragment.setArguments(bundle);
            changeFragment(facadeFragment);
            changeHeadTitle("立面图");
        } else if (position == 1) { // 平面图
            mListPosition = 1;
            FlatFragment flatFragment = new FlatFragment();
            Bundle b = new Bundle();
            b.putString("houseNo", sketchNO);
            flatFragment.setArguments(b);
            changeFragment(flatFragment);
            changeHeadTitle("测量图");
        } else if (position == 0) {
            mListPosition = 0;
            Fragment sf = new SketchFragment();
            Bundle b = new Bundle();
            b.putString("houseNo", sketchNO);
            sf.setArguments(b);
            changeFragment(sf);
            changeHeadTitle("绘制图");
            // Posting defers event 26 to a later pass of the main thread's message queue, after
            // this call and the fragment commit request have returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    EventBus2.sendEvent(26);
                }
            });
        } else if (position == 8) { // 3D效果图
            // The 3D page needs OpenGL ES 3; without it only a toast is shown.
            if (!CommonUtils.supportsGlEs3(getApplicationContext())) {
                showToast("3D暂不支持");
                return;
            }
            if (getDrawModel() != null) {
                mListPosition = 8;
                changeHeadTitle("3D模型");
                Dimension3Fragment df = new Dimension3Fragment();
                Bundle b3 = new Bundle();
                b3.putString("houseNo", sketchNO);
                df.setArguments(b3);
                changeFragment(df);
                mCurrentPosition = position;
            } else {
                showToast("户型异常,退出后重新进入查看");
            }
            return;
        }
    }

    /**
     * Replaces whatever fragment is in fl_sketch_content and tags it with its class's simple name.
     * Nothing is added to the back stack, so Back never pops a page; dealBack decides what Back
     * does.
     */
    public void changeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String tag = fragment.getClass().getSimpleName().toString();
        transaction.replace(R.id.fl_sketch_content, fragment, tag);
        transaction.commit();
    }

    /**
     * Opens the flat display when the 3D model files are present or the download status is 2.
     * Otherwise it asks whether to download them, and every answer still leads to the display. It
     * reads mDrawModel directly, so a plan that is still loading (null) or has no rooms stops here
     * with a toast.
     */
    private void checkFlatDataReady() {

        if (mDrawModel == null
                || mDrawModel.getRooms().size() == 0) {
            Toast.makeText(this, "没有成型的房间", Toast.LENGTH_LONG).show();
            return;
        }
        final ModelDownloadManager downloadManager = new ModelDownloadManager(this);
        if (downloadManager.isModelDownloadComplete()) { //check if need download 3d model.
            launch2FLDisplayActivity();
        } else {

            if (downloadManager.getDownloadIdStatus() == 2) {
                launch2FLDisplayActivity();
            } else {

                // Network state is sampled once, before the dialog is shown, and onOK uses those
                // values even if the connection changes while the dialog is open.
                final boolean isNetworkAvailable = DeviceInfo.isNetworkAvailable(SketchActivity.this);
                final boolean isWifiAvailable = DeviceInfo.isWifiConnected(SketchActivity.this);
                final ConfirmDialog dialog = ConfirmDialog
                        .newInstanceWithLabels("是否下载3d模型资源？取消后,3d模型不可以查看",
                                "提示", "确定", "取消");
                dialog.show(getFragmentManager(), "confirmFragment");
                dialog.setCallback(new ConfirmCallback() {
                    @Override
                    public void onCancel() {
                        //cancel downloading.
                        launch2FLDisplayActivity();
                    }

                    @Override
                    public void onOK() {
                        if (!isNetworkAvailable) {
                            showToast("当前网络不可用,请检查网络");
                            launch2FLDisplayActivity();
                        } else if (isNetworkAvailable && !isWifiAvailable) {
                            showDownloadOn4GNet();
                        } else {
                            launch2FLDisplayActivity();
                            downloadManager.downloadModelFiles(getResources().getString(R.string.download_3dmodel_url));
                        }
                    }
                });
            }
        }
    }

    /**
     * 检测所有的房间是否都已命名,有未命名的房间时返回false
     */
    private boolean checkRoomNamed() {
        // Example: for rooms named "客厅" then "房间", the first sets true and the second resets it to
        // false and stops the loop. Only an exact match with "房间" counts as unnamed. An empty list
        // returns true.
        boolean allNamed = false;
        ArrayList<Room> rs = getDrawModel().getRooms();
        if (rs.size() > 0) {
            for (int i = 0; i < rs.size(); i++) {
                Room room = rs.get(i);
                if (room.name.equals("房间")) {
                    allNamed = false;
                    break;
                } else {
                    allNamed = true;
                }
            }
        } else
            // 默认可以保存
            allNamed = true;
        return allNamed;
    }

    // 模型下载提示
    final void showDownloadOn4GNet() {
        final ModelDownloadManager downloadManager = new ModelDownloadManager(this);
        final ConfirmDialog dialog = ConfirmDialog
                .newInstanceWithLabels("当前非Wifi网络,继续下载3d模型?", "提示",
                        "确定", "取消");
        dialog.show(getFragmentManager(), "fragment");
        dialog.setCallback(new ConfirmCallback() {
            @Override
            public void onCancel() {
                //cancel downloading.
                launch2FLDisplayActivity();
            }

            @Override
            public void onOK() {//click ok call this method.
                downloadManager.downloadModelFiles(getResources().getString(R.string.download_3dmodel_url));
                launch2FLDisplayActivity();
            }
        });
    }

    /**
     * The display activity is given the current house number as "houseNo".
     */
    final void launch2FLDisplayActivity() {
        Intent activityIntent = new Intent(this, FLDisplayActivity.class);
        activityIntent.putExtra("houseNo", sketchNO);
        startActivity(activityIntent);
    }

    /**
     * Updates the existing row whose "no" column equals houseNo, rather than inserting one. The
     * version is "v" plus the app's version name, and modify_time uses the yyyyMMddHHmmss pattern
     * in the default time zone. It runs on the loader thread through dataConvert.
     */
    private void saveNewDataToDB(FloorPlan newFloorPlan, String houseNo, String FLDrawModelJSONString) {

        String data = newFloorPlan.toJson().toString();
        BaseDao<HouseLayoutEntity> dao = new BaseDao<HouseLayoutEntity>();
        ContentValues values = new ContentValues();
        values.put("data", data);
        values.put("origin", "1");
        values.put("version",
                "v" + AppInfo.getVersionName(MeasureApi.mContext));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String modifyTime = sdf.format(new Date(System.currentTimeMillis()));
        values.put("modify_time", modifyTime);

        // With no model string, "flatData" is left out of the update, so the stored scan data
        // stays as it was.
        if (!TextUtils.isEmpty(FLDrawModelJSONString)) //保证模型数据不为空
            values.put("flatData", FLDrawModelJSONString);


        // The update result is only logged, so a match of no rows fails without notice.
        int res = dao.updateWhere(HouseLayoutEntity.class, values, "no", houseNo);

        LogUtil2.logDebug("newdata", "" + res);
    }

    public String getSketchNo() {
        return sketchNO;
    }


    /**
     * Order matters: views are bound first, then the event-19 listener is registered, then the
     * drawing fragment is committed, and only then does loading start.
     */
    private void initViews() {
        setStatusBarColor(getResources().getColor(R.color.head_red));
        mBackBtn = (ImageView) this.findViewById(R.id.tv_sketch_back);
        mBackBtn.setOnClickListener(this);
        mMenuImgView = (ImageView) this.findViewById(R.id.iv_sketch_list);
        mMenuImgView.setOnClickListener(this);

        mHeadLayout = (LinearLayout) findViewById(R.id.rl_sketch_head);

        mContentLayout = (FrameLayout) findViewById(R.id.fl_sketch_content);
        mHeadTitleView = (TextView) findViewById(R.id.sketch_head_title);

        mSaveView = (ImageView) findViewById(R.id.iv_sketch_save);
        mSaveView.setVisibility(View.GONE);

        EventBus2.addListener(19, this);

        // The first drawing fragment gets no houseNo argument, unlike the ones built from the menu
        // and from dealBack.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment df = new SketchFragment();
        ft.replace(R.id.fl_sketch_content, df, df.getClass().getSimpleName()
                .toString());
        ft.commit();

        mCurrentPosition = 0;

        mHeadTitleView.setText("绘制图");
        // storeHouseNoToFile is started after this, so a number generated for a new layout is
        // already assigned when it is stored.
        setDrawModel(sketchNO);
        storeHouseNoToFile();
    }


    @Override
    public void onBackPressed() {
        dealBack();
    }

    /**
     * Only the area list (position 3) returns to the drawing page, re-sending event 26 so it
     * refreshes; from every other page Back closes the activity.
     */
    private void dealBack() {
        if (mCurrentPosition == 3) {
            mCurrentPosition = 0;
            mListPosition = 0;
            Fragment sf = new SketchFragment();
            Bundle b = new Bundle();
            b.putString("houseNo", sketchNO);
            sf.setArguments(b);
            changeFragment(sf);
            changeHeadTitle("绘制图");
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    EventBus2.sendEvent(26);
                }
            });
            return;
        } else
            finish();
    }

    // 显示弹出菜单
    private void showPopupWindow() {
        // The current list position is passed so the menu can show which page is open.
        SketchPopupMenu popup = new SketchPopupMenu(this, mListPosition);
        popup.setListener(this);
        // The offset is three times the screen scale factor reported by ScreenUtil.
        float xOffset = ScreenUtil.getScaleFactor(this) * 3;
        popup.showAt(mMenuImgView, 0, xOffset);
    }

    public void setChangeed(boolean isChange) {
        this.isChange = isChange;
    }

    /**
     * Creates an empty FloorPlan the first time it is read while the field is null, so callers
     * never receive null.
     */
    public FloorPlan getDrawModel() {
        if (mDrawModel == null) {
            mDrawModel = new FloorPlan();
        }
        return mDrawModel;
    }

    public void setDrawModel(FloorPlan model) {
        this.mDrawModel = model;
    }

    private void changeHeadTitle(String title) {
        mHeadTitleView.setText(title);
    }

    /**
     * data convert
     */
    final void dataConvert(FloorPlan floorPlan, final FLDrawModel flDrawModel) {
        LayoutAdjuster adjuster = new LayoutAdjuster(floorPlan);
        adjuster.setDrawModel(flDrawModel);
        FloorPlan newFloorPlan = adjuster.adjust();
        FLDrawModel newFLDrawModel = adjuster.adjustDrawModel();
        if (newFloorPlan != null) {
            // A null adjusted scan model is passed as a null string, which makes saveNewDataToDB
            // leave "flatData" unchanged.
            String modelString = newFLDrawModel != null ? newFLDrawModel.toJson() : null;
            saveNewDataToDB(newFloorPlan, sketchNO, modelString);
            floorPlan = newFloorPlan;
        }
        setDrawModel(floorPlan);
        EventBus2.sendEvent(26);
    }

    /**
     * With a house number, it clears the model and loads the matching row on a new thread. With
     * none, it generates a number, sets an empty plan and creates the row on a new thread. Both
     * paths send event 26 only after a 400 ms sleep.
     */
    public void setDrawModel(final String houseNo) {

        if (!TextUtils.isEmpty(houseNo)) {
            // Clearing here makes getDrawModel hand out a fresh empty plan, and makes
            // checkFlatDataReady refuse, until the loader sets the real one.
            setDrawModel((FloorPlan) null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BaseDao<HouseLayoutEntity> dao = new BaseDao<HouseLayoutEntity>();

                    ArrayList<HouseLayoutEntity> list = (ArrayList<HouseLayoutEntity>) dao.queryByEq(
                            HouseLayoutEntity.class, "no", houseNo);
                    // When no row matches, the model stays null and event 26 is never sent.
                    if (list.size() > 0) {
                        HouseLayoutEntity hl = list.get(0);
                        String data = hl.getData();
                        String scanData = hl.getFlatData();
                        //保证所需的模型数据，不为空
                        FLDrawModel flDrawModel = null;
                        if (!TextUtils.isEmpty(scanData)) {
                            // Scan data is parsed only when present, so dataConvert may receive a
                            // null FLDrawModel.
                            flDrawModel = FLDrawModel.parseFromJson(houseNo, scanData);
                        }

                        if (data != null && (!"".equals(data))) {
                            FloorPlan tempModel = new FloorPlan(data);
                            // Every exception in this block is caught, including ones from
                            // conversion and the database update. If conversion fails, the stored
                            // plan is set unconverted and event 26 is still sent.
                            try {
                                Thread.sleep(400);
                                // A plan with at most one corner is treated as empty.
                                // createNewHouse then finds the row just read and inserts nothing,
                                // and mDrawModel is left null when event 26 is sent.
                                if (tempModel.getCorners().size() <= 1) {
                                    createNewHouse();
                                    EventBus2
                                            .sendEvent(26);
                                } else {
                                    dataConvert(tempModel, flDrawModel);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                setDrawModel(new FloorPlan(data));
                                EventBus2.sendEvent(26);
                            }
                        } else {
                            // Empty stored data takes the same path as a near-empty plan; any
                            // exception here is swallowed without setting a model or sending the
                            // event.
                            try {
                                Thread.sleep(400);
                                createNewHouse();
                                EventBus2
                                        .sendEvent(26);
                            } catch (Exception e) {
                            }

                        }
                    }
                }
            }).start();
        } else {// 新建户型
            // The number is assigned on the calling thread, before storeHouseNoToFile and before
            // the row is created.
            sketchNO = CommonUtils.generateUuid();
            setDrawModel(new FloorPlan());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(400);
                        // Here event 26 is sent before the row is inserted, the reverse of the
                        // load path.
                        EventBus2
                                .sendEvent(26);
                        // Only InterruptedException is caught, so an exception from createNewHouse
                        // on this thread is not caught here.
                        createNewHouse();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Writes the "houseNo" preference on a new thread. sketchNO is read when the thread runs, not
     * when it is started.
     */
    private void storeHouseNoToFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PreferenceHelper.getInstance().setString("houseNo", sketchNO);
            }
        }).start();
    }

    /**
     * Builds a row for sketchNO whose create and modify times are both now, in yyyyMMddHHmmss
     * form. It inserts the row only when none exists for that number, and does not change
     * mDrawModel.
     */
    final void createNewHouse() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String createTime = sdf.format(new Date(System.currentTimeMillis()));

        HouseLayoutEntity hl = new HouseLayoutEntity();
        hl.setCreateTime(createTime);
        hl.setModifyTime(createTime);
        hl.setUuid(DeviceInfo.getDeviceId(MeasureApi.mContext));
        hl.setNo(sketchNO);
        String UserIdStr = ScreenUtil.getConfigString(
                MeasureApi.mContext, "userId", "");
        // The user id is parsed only when configured; a non-numeric value throws
        // NumberFormatException.
        if (!"".equals(UserIdStr)) {
            int userid = Integer.parseInt(UserIdStr);
            hl.setUserid(userid);
        }
        // This second setUuid call replaces the device ID set above with the configured "uuid"
        // string, which defaults to empty.
        hl.setUuid(ScreenUtil.getConfigString(
                MeasureApi.mContext, "uuid", ""));
        hl.setYunFlag(0);

        BaseDao<HouseLayoutEntity> baseDao = new BaseDao<HouseLayoutEntity>();
        // A row that MeasureApi.startDraw made for the number is kept rather than doubled.
        if (baseDao.queryByEq(HouseLayoutEntity.class, "no", sketchNO).isEmpty()) {
            baseDao.insert(hl);
        }

    }

    /**
     * Passes the house number as "no", the order number, and the plan's labels as "deleteId".
     */
    private void toQuotationFragment() {
        // -1 matches no menu position, so the next menu selection is never dropped as a repeat.
        mCurrentPosition = -1;
        Intent intent = new Intent(this, QuotationActivity.class);
        Bundle b = new Bundle();
        b.putString("no", sketchNO);
        b.putString("orderNo", orderNo);
        b.putStringArrayList("deleteId", getDrawModel().labels);
        intent.putExtras(b);
        startActivity(intent);
    }

}
