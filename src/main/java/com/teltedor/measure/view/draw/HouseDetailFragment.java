/*
 * Backs the house-detail form inside SaveDrawActivity, collecting owner, phone, community, cell
 * and house-type fields plus a province-city-area region, and saves them with the sketch from
 * preferences as a HouseLayoutEntity through BaseDao. onCreate reads the houseNo and orderNo
 * arguments and registers a touch listener with the activity. onCreateView then runs initViews,
 * which loads an existing record when houseNo is present, parses a city asset into lookup maps,
 * and wires the region wheel dialog and the house-type popup. setBtnEnable turns the commit button
 * on when four text fields are non-blank, and doCommit inserts or updates the record, dispatches
 * event 19 with the sketch number and finishes the activity.
 */
package com.teltedor.measure.view.draw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseFragment;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.PreferenceHelper;
import com.teltedor.measure.util.DeviceInfo;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.NoteEvent;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.view.wheel.OnWheelChangedListener;
import com.teltedor.measure.view.wheel.WheelView;
import com.teltedor.measure.view.wheel.adapters.ArrayWheelAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OnItemSelectedListener callbacks are empty; clicks on the region field, the house-type field
 * and the commit button all go through onClick.
 */
public class HouseDetailFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Set in onCreate by casting the host activity, so this fragment must be hosted by
     * SaveDrawActivity or the cast throws; it is kept so onDestroy can unregister the same
     * listener.
     */
    SaveDrawActivity activity;
    /**
     * sketchNo comes from the houseNo argument; a null or empty value marks a new record, and
     * doCommit assigns a generated uuid to it on insert.
     */
    private String sketchNo, orderNo;
    EditText mName;
    private EditText mPhoneNum;
    EditText mLouNameView;
    private EditText mCellnameView;
    private EditText mCelltypeView;
    TextView mAreaView;
    TextView mSpinnerView;
    private Button mBtnCommit;
    private boolean lou_flag = false;
    /**
     * Display labels for house types, index-aligned with houseTypeKey: row i in the popup shows
     * house_type_arry_value[i] and stores houseTypeKey[i].
     */
    private String[] house_type_arry_value;
    String[] houseTypeKey;
    String houseType;
    Drawable drawableListView, down_arraw;
    private Drawable up_arraw, more_city;
    /**
     * The entity being edited: initData loads it for an existing sketch, and doCommit creates it
     * when it is still null.
     */
    private HouseLayoutEntity mData;
    /**
     * Parsed city asset, filled by initJsonData, read by jsonData and then set back to null.
     */
    private JSONObject mJsonObj;
    /**
     * Province names in asset order, used directly as the province wheel's items.
     */
    private String[] mProvinceDatas;
    /**
     * Province name to the array of its city names.
     */
    private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

    /**
     * City name to city id; it is keyed by name, so two cities with the same name keep the id of
     * the last one parsed.
     */
    private Map<String, String> mCitisIDDatasMap = new HashMap<String, String>();
    /**
     * City name to its area names; a city without an areas array gets no entry here.
     */
    Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();

    /**
     * Area name to area id across all cities, so a repeated area name keeps the last id read.
     */
    private Map<String, String> mAreaIDDatasMap = new HashMap<String, String>();

    WheelView mProvince;
    WheelView mCity;
    WheelView mArea;

    /**
     * Current wheel selection; mCurrentAreaName holds "afw" when the chosen city has no areas, and
     * doCommit uses that value to store the city id instead of an area id.
     */
    String mCurrentHouseTypeKey, mCurrentProviceName, mCurrentCityName, mCurrentAreaName;
    /**
     * cityId and areaId are scratch values written inside jsonData's loops; after parsing they
     * hold the last ids read.
     */
    String cityId, areaId, saveId;
    HouseDetailFragment.MorePopWindow morePopWindow;
    AlertDialog.Builder builderCitys;
    AlertDialog alertDialogCitys;
    /**
     * Tracks which arrow drawable the house-type field shows; each accepted click toggles it, and
     * picking an item resets it to false.
     */
    boolean arrow_flag = false;
    /**
     * Row index of the selected house type in the popup list; initData derives it from the stored
     * house type, and item clicks update it.
     */
    int colourFlag = 0;
    int colourFlagBackground = 1;
    ListView lv;
    private Drawable btn_ensure, btn_ensrure_pressed;
    private FloorPlan mDrawModel;
    private TextView detail_ensure_tv;
    private TextView detail_cancel_tv;
    /**
     * True between the ACTION_DOWN and ACTION_UP reported by the activity; while it is true,
     * clicks on the house-type field do not open the popup.
     */
    boolean touch_flag = false;
    private ArrayAdapter adapter2;

    /**
     * Binds and configures every widget and is called once from onCreateView; the order of its
     * steps matters, as noted below.
     */
    private void initViews(View view) {
        mName = (EditText) view.findViewById(R.id.et_detail_name);
        mPhoneNum = (EditText) view.findViewById(R.id.et_detail_phone_num);
        mAreaView = (TextView) view.findViewById(R.id.et_save_area);
        mLouNameView = (EditText) view.findViewById(R.id.et_save_lou_name);
        mCellnameView = (EditText) view.findViewById(R.id.et_save_cell_name);
        mCelltypeView = (EditText) view.findViewById(R.id.et_save_cell_type);
        mSpinnerView = (TextView) view.findViewById(R.id.spinner_save);

        // The commit button starts disabled, and setBtnEnable enables it once the required fields
        // have text.
        mBtnCommit = (Button) view.findViewById(R.id.btn_save_commit);
        addListener();
        mBtnCommit.setEnabled(false);
        mLouNameView.addTextChangedListener(mTextWatcher);
        mSpinnerView.setVisibility(View.VISIBLE);
        // The bounds set below are needed because setCompoundDrawables, used for the arrow, draws
        // a drawable only within bounds it has been given.
        up_arraw = getResources().getDrawable(R.mipmap.down_arrow);
        down_arraw = getResources().getDrawable(R.mipmap.down_arrow);
        more_city = getResources().getDrawable(R.mipmap.more_city);
        btn_ensrure_pressed = getResources().getDrawable(R.mipmap.btn_ensure_pressed);
        btn_ensure = getResources().getDrawable(R.mipmap.btn_ensure);
        up_arraw.setBounds(0, 0, up_arraw.getMinimumWidth(), up_arraw.getMinimumHeight());
        down_arraw.setBounds(0, 0, down_arraw.getMinimumWidth(), down_arraw.getMinimumHeight());
        mAreaView.setOnClickListener(this);
        mSpinnerView.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);
        houseTypeKey = getResources().getStringArray(R.array.house_type_arry_key);
        house_type_arry_value = getResources().getStringArray(R.array.house_type_arry_value);
        // The house type popup lists house_type_arry_value, so it is built once that is read.
        morePopWindow = new HouseDetailFragment.MorePopWindow(getActivity());

        // Default text for a new record; initData overwrites the region and house-type text when
        // it finds an existing record.
        mAreaView.setText("上海-上海-浦东");
        mSpinnerView.setText("一室一厅");
        mCurrentHouseTypeKey = houseTypeKey[0];
        // A stored record is loaded only when a sketch number was passed, and setBtnEnable then
        // reflects the loaded field values.
        if (sketchNo != null && !"".equals(sketchNo)) {
            initData();
            setBtnEnable();
        }
        // The asset has to be parsed here, before jsonData further down reads mJsonObj.
        initJsonData();

        // The region dialog is built once and reused: its cancel text dismisses it, and its ensure
        // text writes the current wheel selection into the region field.
        builderCitys = new AlertDialog.Builder(getActivity());
        final View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.detail_citys, null);
        builderCitys.setView(view1);
        TextView choose_city = (TextView) view1.findViewById(R.id.choose_city);
        TextView cancel = (TextView) view1.findViewById(R.id.cancel);
        TextView ensure = (TextView) view1.findViewById(R.id.ensure);
        ScreenUtil.scaleTextSize(choose_city, getActivity());
        ScreenUtil.scaleTextSize(cancel, getActivity());
        ScreenUtil.scaleTextSize(ensure, getActivity());
        alertDialogCitys = builderCitys.create();
        detail_cancel_tv = (TextView) view1.findViewById(R.id.cancel);
        detail_ensure_tv = (TextView) view1.findViewById(R.id.ensure);
        detail_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogCitys.dismiss();
            }
        });
        detail_ensure_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An area of "afw" means the city has no areas, so the region is written as
                // province-city only; doCommit later splits on the dash and uses the part count to
                // tell the two forms apart.
                if (mCurrentAreaName.equals("afw")) {
                    mAreaView.setText(mCurrentProviceName + "-" + mCurrentCityName);
                } else {
                    mAreaView.setText(mCurrentProviceName + "-" + mCurrentCityName + "-" + mCurrentAreaName);
                }
                alertDialogCitys.dismiss();
            }
        });

        mProvince = (WheelView) view1.findViewById(R.id.id_province);
        mCity = (WheelView) view1.findViewById(R.id.id_city);
        mArea = (WheelView) view1.findViewById(R.id.id_area);
        // Fills the province array and lookup maps that the wheel adapters below depend on.
        jsonData();
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getActivity(), mProvinceDatas);
        mProvince.setViewAdapter(adapter);
        // Each wheel gets a listener with the same test on which wheel fired: the province wheel
        // reloads cities, the city wheel reloads areas, and the area wheel records the area name.
        mProvince.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel == mProvince)
                    updateCities();
                else if (wheel == mCity)
                    updateAreas();
                else if (wheel == mArea) {
                    mCurrentAreaName = mAreaDatasMap.get(mCurrentCityName)[newValue];
                }
            }
        });
        mCity.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel == mProvince)
                    updateCities();
                else if (wheel == mCity)
                    updateAreas();
                else if (wheel == mArea) {
                    mCurrentAreaName = mAreaDatasMap.get(mCurrentCityName)[newValue];
                }
            }
        });
        mArea.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel == mProvince)
                    updateCities();
                else if (wheel == mCity)
                    updateAreas();
                else if (wheel == mArea) {
                    // Falls back to "afw" when the current city has no area list, matching what
                    // updateAreas sets.
                    mCurrentAreaName = mAreaDatasMap.get(mCurrentCityName) != null ? mAreaDatasMap.get(mCurrentCityName)[newValue] : "afw";
                }
            }
        });
        mProvince.setVisibleItems(5);
        mCity.setVisibleItems(5);
        mArea.setVisibleItems(5);
        // Seeds the city and area wheels and the current names from the first province before the
        // dialog is ever shown; updateCities itself also ends by calling updateAreas.
        updateCities();
        updateAreas();

    }

    /**
     * Walks provinces, then cities, then areas, filling the name arrays and the name-to-id maps. A
     * province without a cities array keeps its name on the wheel but gets no city entry, and a
     * city without areas keeps its name and id but gets no area entry. For example, a province
     * with city A (areas x, y) and city B (no areas) yields cities [A, B], an area list for A
     * only, and ids for A, B, x and y.
     */
    private void jsonData() {
        try {
            JSONArray jsonArray = mJsonObj.getJSONArray("provinces");
            mProvinceDatas = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonP = jsonArray.getJSONObject(i);
                String province = jsonP.getString("name");
                mProvinceDatas[i] = province;
                JSONArray jsonCs = null;
                try {
                    jsonCs = jsonP.getJSONArray("cities");
                } catch (Exception e1) {
                    // The province name is already stored, so skipping here leaves it on the wheel
                    // with no cities.
                    continue;
                }
                String[] mCitiesDatas = new String[jsonCs.length()];
                for (int j = 0; j < jsonCs.length(); j++) {
                    JSONObject jsonCity = jsonCs.getJSONObject(j);
                    String city = jsonCity.getString("name");
                    cityId = jsonCity.getString("id");
                    mCitisIDDatasMap.put(city, cityId);
                    mCitiesDatas[j] = city;
                    JSONArray jsonAreas = null;
                    try {
                        jsonAreas = jsonCity.getJSONArray("areas");
                    } catch (Exception e) {
                        continue;
                    }
                    String[] mAreasDatas = new String[jsonAreas.length()];
                    for (int k = 0; k < jsonAreas.length(); k++) {
                        String area = jsonAreas.getJSONObject(k).getString("name");
                        areaId = jsonAreas.getJSONObject(k).getString("id");
                        mAreasDatas[k] = area;
                        mAreaIDDatasMap.put(area, areaId);
                    }
                    mAreaDatasMap.put(city, mAreasDatas);
                }
                mCitisDatasMap.put(province, mCitiesDatas);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Releases the parsed tree once its contents have been copied into the arrays and maps.
        mJsonObj = null;
    }

    /**
     * Reads the city_test.json asset in 1 KB chunks into memory and parses it into mJsonObj.
     */
    private void initJsonData() {
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = getActivity().getAssets().open("city_test.json");
            int len = -1;
            byte[] buf = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((len = is.read(buf)) != -1) {
                // The whole asset is collected and then decoded as GBK. If reading or parsing
                // fails, mJsonObj stays null.
                bos.write(buf, 0, len);
            }
            is.close();
            sb.append(bos.toString("gbk"));
            mJsonObj = new JSONObject(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the phone, copies every form field into mData, attaches the sketch and its total
     * area, then inserts or updates the record and closes the activity.
     */
    private void doCommit() {
        String mobile = mPhoneNum.getText().toString();
        // An empty phone passes; only a non-empty number that fails ScreenUtil.isValidPhone stops
        // the save and moves focus to that field.
        if (!mobile.isEmpty() && !ScreenUtil.isValidPhone(mobile)) {
            mPhoneNum.setFocusable(true);
            mPhoneNum.requestFocus();
            Toast.makeText(getActivity(), "请核准您的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        String ownername = mName.getText().toString();
        String areaStr = mAreaView.getText().toString();
        String communityName = mLouNameView.getText().toString();
        Log.e("a", "doCommit + area" + areaStr);
        // Recovers city and area from the region text: "P-C" gives two parts and sets the area to
        // "afw", "P-C-A" gives three parts, and any other count leaves the names from the wheels.
        String[] fabAndAration = areaStr.split("\\-");
        if (fabAndAration.length == 2) {
            mCurrentCityName = fabAndAration[1];
            mCurrentAreaName = "afw";
        } else if (fabAndAration.length == 3) {
            mCurrentCityName = fabAndAration[1];
            mCurrentAreaName = fabAndAration[2];
        }

        if (mData == null) {
            mData = new HouseLayoutEntity();
        }

        mData.setCommunityName(communityName);

        mData.setOwnername(ownername);

        mData.setMobile(mobile);

        mData.setRegionName(areaStr);
        // Dashes typed in cell name and cell type become an em dash, so the single '-' joined here
        // stays the only separator that initData splits on; for example "3-1" and "A" are stored
        // as "3—1-A".
        String nsmeStr2 = mCellnameView.getText().toString().replace("-", "—");
        String nsmeStr3 = mCelltypeView.getText().toString().replace("-", "—");
        mData.setHlDesc(nsmeStr2 + "-" + nsmeStr3);
        // The house type is stored as the integer form of the selected key, so the key strings
        // have to be numeric or parseInt throws.
        mData.setHouseType(Integer.parseInt(mCurrentHouseTypeKey));
        mData.setOrigin("1");
        mData.setVersion("v" + getVersion());

        // The display name is the community name (dashes swapped) followed by whichever of cell
        // name and cell type are non-empty, joined with '-', while the cell parts keep their own
        // dashes; for example community "Park", cell "3" and an empty type give "Park-3".
        String names;
        if (!TextUtils.isEmpty(nsmeStr2)) {
            if (!TextUtils.isEmpty(nsmeStr3)) {
                names = communityName.replace("-", "—") + "-" + mCellnameView.getText().toString() + "-" + mCelltypeView.getText().toString();
            } else {
                names = communityName.replace("-", "—") + "-" + mCellnameView.getText().toString();
            }
        } else {
            if (!TextUtils.isEmpty(mCelltypeView.getText().toString())) {
                names = communityName.replace("-", "—") + "-" + mCelltypeView.getText().toString();
            } else {
                names = communityName.replace("-", "—");
            }
        }
        mData.setName(names);
        mData.setYunFlag(0);
        // The sketch comes from the sketch_data preference, the same string calcuAllArea parses.
        String sketchData = PreferenceHelper.getInstance().getString("sketch_data");
        mData.setData(sketchData);
        // With no area chosen, the city's id is stored as the city id; otherwise the area's id is
        // stored.
        if (mCurrentAreaName.equals("afw")) {
            mData.setCityId(mCitisIDDatasMap.get(mCurrentCityName));
        } else {
            mData.setCityId(mAreaIDDatasMap.get(mCurrentAreaName));
        }
        // calcuAllArea also rebuilds mDrawModel from sketch_data, so it has to run before the
        // softdata step below.
        mData.setArea(calcuAllArea());

        if (mDrawModel != null) {
            String u = mDrawModel.toMergedJson().toString();
            mData.setSoftdata(u);
        }

        // A missing sketch number means a new record: timestamps, a generated number, the user id
        // and uuid are set, and the entity is inserted.
        if (sketchNo == null || "".equals(sketchNo)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateStr = format.format(new Date(System.currentTimeMillis()));
            mData.setCreateTime(dateStr);
            mData.setModifyTime(dateStr);
            mData.setUuid(DeviceInfo.getDeviceId(getContext().getApplicationContext()));
            sketchNo = CommonUtils.generateUuid();
            mData.setNo(sketchNo);
            String userId = ScreenUtil.getConfigString(MeasureApi.mContext, "userId", "");
            // The user id is parsed only when the config entry is non-empty; a non-numeric value
            // would make parseInt throw.
            if (!"".equals(userId)) {
                mData.setUserid(Integer.parseInt(userId));
            }
            String uuid = ScreenUtil.getConfigString(MeasureApi.mContext, "uuid", "");
            mData.setUuid(uuid);
            BaseDao<HouseLayoutEntity> baseDao = new BaseDao<>();
            int resu = baseDao.insert(mData);
            LogUtil2.logDebug("resu", resu + "");
            // A -1 result from insert takes the first toast branch, and any other value shows the
            // second toast and calls sendBroadCast.
            if (resu == -1) {
                Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getContext(), "保存成功", Toast.LENGTH_SHORT).show();
                sendBroadCast();
            }

        } else {
            // For an existing record only the modify time is refreshed; the other identifying
            // fields keep whatever mData already holds.
            SimpleDateFormat formatUp = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateStrUp = formatUp.format(new Date(System.currentTimeMillis()));
            mData.setModifyTime(dateStrUp);

            BaseDao<HouseLayoutEntity> baseDao = new BaseDao<>();
            if (baseDao.update(mData) == -1) {
                Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "保存成功", Toast.LENGTH_SHORT).show();
                sendBroadCast();
            }
        }
        // Event 19 carries the sketch number, either newly generated or passed in, and the
        // activity is finished after either branch whatever the save result.
        NoteEvent event = new NoteEvent();
        event.note = sketchNo;
        EventBus2.dispatchEvent(19, event);
        ((FragmentActivity) getContext()).finish();
    }

    /**
     * Sums computeRoomArea over every room in the sketch, takes the absolute value and rounds to
     * at most two decimals through DecimalFormat. Locale.US fixes '.' as the decimal separator so
     * Float.parseFloat can read the text back. For example, a sum of -15.0 formats as "15" and
     * returns 15.0; with no sketch and no earlier model, it returns 0.
     */
    private float calcuAllArea() {
        float sumArea = 0;
        // 获取草图数据
        String dataStr = PreferenceHelper.getInstance().getString("sketch_data");
        // When sketch_data is empty, an mDrawModel that is already set is kept rather than
        // cleared.
        if (!TextUtils.isEmpty(dataStr)) {
            mDrawModel = new FloorPlan(dataStr);
        }

        // 计算总面积
        if (mDrawModel != null) {
            float sum = 0f;
            for (Room room : mDrawModel.getRooms()) {
                sum += mDrawModel.computeRoomArea(room);
            }
            sumArea = sum;
            DecimalFormat df2 = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            sumArea = Float.parseFloat(df2.format(Math.abs(sum)));
            Log.e("a", sumArea + "");
        }
        return sumArea;
    }


    /**
     * Looks up records whose no column equals sketchNo and fills the form from the first match;
     * with no match the defaults stay and mData stays null.
     */
    private void initData() {
        BaseDao<HouseLayoutEntity> baseDao = new BaseDao<>();
        ArrayList<HouseLayoutEntity> list = (ArrayList<HouseLayoutEntity>) baseDao.queryByEq(HouseLayoutEntity.class, "no", sketchNo);

        if (list != null && list.size() > 0) {
            mData = list.get(0);
            mAreaView.setText(mData.getRegionName());
            mName.setText(mData.getOwnername());
            mPhoneNum.setText(mData.getMobile());
            mLouNameView.setText(mData.getCommunityName());
            mBtnCommit.setBackgroundDrawable(btn_ensrure_pressed);
            // Stored house type 0 maps to list index 9, and any other value n maps to index n-1,
            // so type 1 shows the first label; the label array therefore needs entries for every
            // index that can come up this way.
            if (mData.getHouseType() == 0) {
                colourFlag = 9;
                mSpinnerView.setText(house_type_arry_value[colourFlag]);
            } else {
                colourFlag = mData.getHouseType() - 1;
                mSpinnerView.setText(house_type_arry_value[colourFlag]);
            }
            String str = mData.getHlDesc();
            if (!TextUtils.isEmpty(str)) {
                // HlDesc was written as cellName-cellType, so the first part refills the cell name
                // and a second part, if present, refills the cell type.
                String[] sms = str.split("-");
                if (sms != null && sms.length > 0) {
                    mCellnameView.setText(sms[0]);
                    if (sms.length >= 2) {
                        mCelltypeView.setText(sms[1]);
                    }

                }
            }

            // The key is rebuilt from the stored integer, so it round-trips through doCommit's
            // parseInt.
            mCurrentHouseTypeKey = mData.getHouseType() + "";
        }

    }

    private void sendBroadCast() {
    }

    /**
     * Handles the region field, the house-type field and the commit button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_save_area:
                alertDialogCitys.show();
                break;
            case R.id.spinner_save:
                // Ignored while a touch is in progress on the activity; each accepted click opens
                // the popup and flips the arrow drawable and arrow_flag.
                if (!touch_flag) {
                    morePopWindow.showPopupWindow(mSpinnerView);
                    if (!arrow_flag) {
                        mSpinnerView.setCompoundDrawables(null, null, up_arraw, null);
                        arrow_flag = true;
                    } else {
                        mSpinnerView.setCompoundDrawables(null, null, down_arraw, null);
                        arrow_flag = false;
                    }
                }

                break;
            case R.id.btn_save_commit:
                doCommit();
                break;
            case R.id.et_save_lou_name:

                break;
            default:
                break;
        }
    }

    /**
     * Shared by the name, phone, community and cell name fields, so every edit in any of them
     * re-checks whether commit is enabled.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            setBtnEnable();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setBtnEnable();
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mLouNameView.getSelectionStart();
            editEnd = mLouNameView.getSelectionEnd();
            if (!TextUtils.isEmpty(s)) {
                setBtnEnable();
            }
        }
    };


    /**
     * Called from initViews; the name field gets a filtering watcher and then the shared enable
     * watcher, and phone and cell name get the shared watcher.
     */
    private void addListener() {
        mName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Setting the filtered text re-enters this watcher, but the text no longer
                // changes, so the equality test stops the loop; the cursor is then moved to the
                // end.
                String editable = mName.getText().toString();
                String str = stringFilter(editable);
                if (!editable.equals(str)) {
                    mName.setText(str);
                    mName.setSelection(str.length());
                }
            }

            public String stringFilter(String str) {
                // Removes the pair 【】 only when both brackets appear together, and removes each
                // '.', '、' or '！' anywhere; for example "A.B！" becomes "AB".
                str = str.replaceAll("【】", "").replaceAll("[.、！]", "");
                return str;
            }
        });
        mName.addTextChangedListener(mTextWatcher);
        mPhoneNum.addTextChangedListener(mTextWatcher);
        mCellnameView.addTextChangedListener(mTextWatcher);
    }

    /**
     * Enables commit when community, name, phone and cell name all have text left after trim,
     * leaving cell type optional, and switches the background between the two button drawables to
     * match.
     */
    final void setBtnEnable() {
        if (mLouNameView.getText().toString().trim().isEmpty() || mName.getText().toString().trim().isEmpty() || mPhoneNum.getText().toString().trim().isEmpty()
                || mCellnameView.getText().toString().trim().isEmpty()) {
            mBtnCommit.setEnabled(false);
            mBtnCommit.setBackgroundDrawable(btn_ensure);

        } else {
            mBtnCommit.setEnabled(true);
            mBtnCommit.setBackgroundDrawable(btn_ensrure_pressed);
        }
    }

    /**
     * Reloads the city wheel for the province under the province wheel, resets it to the first
     * city and cascades to updateAreas; a province with no cities shows one blank item.
     */
    final void updateCities() {
        int pCurrent = mProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities == null) {
            cities = new String[]{""};
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getActivity(), cities);
        mCity.setViewAdapter(adapter);
        mCity.setCurrentItem(0);
        updateAreas();
    }

    final void updateAreas() {
        int pCurrent = mCity.getCurrentItem();
        // With no city list the city name becomes empty, which has no area entry, so the area
        // falls back to "afw" below.
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName) != null ? mCitisDatasMap.get(mCurrentProviceName)[pCurrent] : "";
        String[] areas = mAreaDatasMap.get(mCurrentCityName);

        if (areas == null) {
            areas = new String[]{""};
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getActivity(), areas);
        mArea.setViewAdapter(adapter);
        mArea.setCurrentItem(0);

        // The first area becomes current because the wheel was just reset to item 0; otherwise
        // "afw" marks that the city has no areas.
        if (mAreaDatasMap.get(mCurrentCityName) != null && mAreaDatasMap.get(mCurrentCityName).length > 0) {
            mCurrentAreaName = mAreaDatasMap.get(mCurrentCityName)[0];
        } else {
            mCurrentAreaName = "afw";
        }
    }

    /**
     * Returns the app's versionName, or null when the lookup throws; doCommit prefixes the result
     * with 'v'.
     */
    public String getVersion() {
        String version = null;
        try {
            PackageManager manager = getActivity().getPackageManager();
            // getPackageInfo(String packageName, int flags)
            // flags一般传入常量0
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);

            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * House-type picker: a focusable popup listing house_type_arry_value, where choosing a row
     * records its index, label and key and then closes the popup.
     */
    class MorePopWindow extends PopupWindow {
        public MorePopWindow(Context context) {
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setFocusable(true);
            this.setOutsideTouchable(false);
            this.setBackgroundDrawable(new BitmapDrawable());
            setContentView(LayoutInflater.from(context).inflate(R.layout.popup_bottom, null));
            lv = (ListView) getContentView().findViewById(R.id.list);
            this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            this.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);

            adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_bottom, house_type_arry_value);

            lv.setAdapter(adapter2);
            lv.setSelected(true);
            // initViews builds this popup before initData runs, so the row checked here is the one
            // for colourFlag's initial value 0.
            lv.setItemChecked(colourFlag, true);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Index, label and key are taken from the same position so they stay in step,
                    // and the arrow returns to the down drawable.
                    colourFlag = position;
                    mSpinnerView.setText(house_type_arry_value[position]);
                    mCurrentHouseTypeKey = houseTypeKey[position];
                    arrow_flag = false;
                    mSpinnerView.setCompoundDrawables(null, null, down_arraw, null);
                    dismiss();

                }
            });
        }

        /**
         * Drops the popup below the anchor, shifted down by the top of the visible window frame,
         * with a top of 38 px or less treated as zero; for example a top of 60 shifts it 60 px,
         * while 24 gives no shift. Nothing happens if it is already showing.
         */
        public void showPopupWindow(View v) {

            Rect frame = new Rect();

            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

            int statusBarHeight = frame.top;
            if(statusBarHeight<=38){
                statusBarHeight=0;
            }
            if (!isShowing()) {

                this.showAsDropDown(v, 0, statusBarHeight);
            }
        }
    }

    /**
     * Reads the record and order numbers before onCreateView, because initViews checks sketchNo to
     * decide whether to load a record.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (SaveDrawActivity) getActivity();
        // Paired with the unregister call in onDestroy.
        activity.registerHouseDetailTouchListener(houseDetailTouchListener);
        Bundle arguments = getArguments();
        if (arguments != null) {
            sketchNo = arguments.getString("houseNo");
            orderNo = arguments.getString("orderNo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unRegisterHouseDetailTouchListener(houseDetailTouchListener);
    }

    /**
     * Receives touch events forwarded by SaveDrawActivity; actions other than down and up leave
     * touch_flag unchanged.
     */
    private SaveDrawActivity.HouseDetailTouchListener houseDetailTouchListener = new SaveDrawActivity.HouseDetailTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_flag = true;
                    break;
                case MotionEvent.ACTION_UP:
                    touch_flag = false;
                    break;
            }
        }
    };

}
