/*
 * Builds the screen for picking work items to add to a room: a left list of seven work classes and
 * a right list of the services in the selected class. onCreateView reads the user id and room id,
 * then initView binds the widgets. initData loads the user's services and splits them into one
 * list per class, and fillView attaches the adapters and click handlers. Ticking a service adds it
 * to resultList. The add button returns resultList and roomId as the fragment result and closes
 * the screen, or only shows a toast when nothing is ticked.
 */
package com.teltedor.measure.view.quotation;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.network.QuoServiceManager;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.ViewScaler;
import com.teltedor.measure.view.quotation.model.ServiceModel;

import java.util.ArrayList;

/**
 * 添加工项fragment
 */

public class AddItemFragment extends SBaseFragment implements View.OnClickListener {

    // 头部控件
    private View mHeadView;
    private TextView mBackView;
    private TextView mTitleView;
    private TextView mRightView;

    // 内容
    private View rootView;//缓存view

    private QuoServiceManager mQuotationPresenter;

    private ListView lv_class, lv_detail;
    private ImageView iv_nodata;

    private String userId;// 用户id

    private String roomId;// 房间id
    /**
     * One list of ServiceModel per class, in the same order as the class names in initData, so a
     * class row position is also its index here. It stays empty when no services were loaded.
     */
    private ArrayList<ArrayList> mData;

    ArrayList<ServiceModel> serviceModels;
    ArrayList<String> classList;
    AddDetailAdapter addDetailAdapter;
    /**
     * Services the user has ticked, in tick order. The detail-list click handler fills it and
     * addData sends it back.
     */
    ArrayList<ServiceModel> resultList; // 传递过去的值

    public AddItemFragment() {
        // Required empty public constructor
    }

    /**
     * 添加数据
     */
    private void addData() {
        // With nothing ticked, the screen stays open and only a toast is shown.
        if (resultList == null || resultList.size() == 0) {
            showToast("请先选择工项");
        } else {
            Bundle bundle = new Bundle();
            // The caller reads the ticked services under add_data and their room under roomId.
            // roomId is null when the fragment came from the no-argument newInstance.
            bundle.putSerializable("add_data", resultList);
            bundle.putString("roomId", roomId);
            setFramgentResult(Activity.RESULT_OK, bundle);
            LogUtil2.logDebug("AAA", resultList.toString());
            _mActivity.onBackPressed();
        }

    }

    /**
     * @param index 更换右边数据
     */
    final void changeRightData(int index) {
        // Shows the no-data image instead of the detail list when no services were loaded at all
        // or when the chosen class has none. index is a class row position, 0 to 6.
        if (mData == null || mData.size() == 0) {
            lv_detail.setVisibility(View.GONE);
            iv_nodata.setVisibility(View.VISIBLE);
        } else {
            final ArrayList<ServiceModel> serviceList = mData.get(index);
            if (serviceList == null || serviceList.size() == 0) {
                lv_detail.setVisibility(View.GONE);
                iv_nodata.setVisibility(View.VISIBLE);
            } else {
                lv_detail.setVisibility(View.VISIBLE);
                iv_nodata.setVisibility(View.GONE);
                // The same adapter instance is reused and only its backing list is swapped. Ticks
                // made in another class stay on their models and show again when that class is
                // reopened.
                addDetailAdapter.setData(serviceList);
                lv_detail.setAdapter(addDetailAdapter);
                addDetailAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 填充view
     */
    private void fillView() {
        final AddClassAdapter adapter = new AddClassAdapter(classList);

        lv_class.setAdapter(adapter);
        addDetailAdapter = new AddDetailAdapter();
        // The constructor has just set every row to false. Marking row 0 makes the first class
        // appear selected, matching the detail list for mData.get(0) shown below.
        adapter.getIsChecked().put(0, true);
        // Same empty checks as changeRightData(0), applied to the first class.
        if (mData == null || mData.size() == 0 || mData.get(0) == null || mData.get(0).size() == 0) {
            lv_detail.setVisibility(View.GONE);
            iv_nodata.setVisibility(View.VISIBLE);
        } else {
            lv_detail.setVisibility(View.VISIBLE);
            iv_nodata.setVisibility(View.GONE);
            addDetailAdapter.setData(mData.get(0));
            lv_detail.setAdapter(addDetailAdapter);
            addDetailAdapter.notifyDataSetChanged();
        }


        lv_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping anywhere on the row toggles its CheckBox. The model's isChecked is then
                // set from the box, and the model is added to or removed from resultList to match.
                CheckBox cb = (CheckBox) view.findViewById(R.id.iv_check);
                cb.toggle();
                ServiceModel item = (ServiceModel) addDetailAdapter.getItem(position);
                item.isChecked = cb.isChecked();
                if (item.isChecked()) {
                    resultList.add(item);
                } else {
                    // remove(Object) drops the first element that ServiceModel's equals treats as
                    // equal to item.
                    resultList.remove(item);
                }
            }
        });

        lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Resetting every class to unchecked before marking the tapped one gives single
                // selection. For example, tapping row 3 leaves only 油工 checked and shows
                // mData.get(3), the yougong list.
                adapter.initData();
                adapter.getIsChecked().put(position, true);
                adapter.notifyDataSetChanged();
                changeRightData(position);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Starts empty each time the view is created.
        resultList = new ArrayList<>();
        classList = new ArrayList<>();
        // Row order of the class list. The seven lists are added to mData below in this same
        // order, so positions line up.
        String[] classes = new String[]{"水电", "木工", "瓦工", "油工", "拆建", "安装", "其它"};
        for (String aClass : classes) {
            classList.add(aClass);
        }


        mData = new ArrayList<>();
        mQuotationPresenter = new QuoServiceManager();
        // userId comes from config in onCreateView, "" when that key is not set, as the settings read it.
        serviceModels = mQuotationPresenter.loadServices(userId);
        // 水电 木工 瓦工 油工 拆建 安装
        ArrayList<ServiceModel> shuidian = new ArrayList<>();
        ArrayList<ServiceModel> mugong = new ArrayList<>();
        ArrayList<ServiceModel> chaijian = new ArrayList<>();
        ArrayList<ServiceModel> wagong = new ArrayList<>();
        ArrayList<ServiceModel> yougong = new ArrayList<>();
        ArrayList<ServiceModel> qita = new ArrayList<>();
        ArrayList<ServiceModel> anzhuang = new ArrayList<>();
        // With no services, mData stays empty and every class shows the no-data image.
        if (serviceModels != null && serviceModels.size() > 0) {
            for (int i = 0; i < serviceModels.size(); i++) {
                ServiceModel serviceModel = serviceModels.get(i);
                // Putting the constant first makes a null subtype simply fail each test. Any
                // subtype other than the six named ones, null included, lands in qita.
                if ("水电".equals(serviceModel.subtype)) {
                    shuidian.add(serviceModel);
                } else if ("木工".equals(serviceModel.subtype)) {
                    mugong.add(serviceModel);
                } else if ("拆建".equals(serviceModel.subtype)) {
                    chaijian.add(serviceModel);
                } else if ("瓦工".equals(serviceModel.subtype)) {
                    wagong.add(serviceModel);
                } else if ("油工".equals(serviceModel.subtype)) {
                    yougong.add(serviceModel);
                } else if ("安装".equals(serviceModel.subtype)) {
                    anzhuang.add(serviceModel);
                } else {
                    qita.add(serviceModel);
                }

            }
            // The add order (水电, 木工, 瓦工, 油工, 拆建, 安装, 其它) must match the classes array, not the
            // order of the if-chain above. Otherwise a class row would show another class's
            // services.
            mData.add(shuidian);
            mData.add(mugong);
            mData.add(wagong);
            mData.add(yougong);
            mData.add(chaijian);
            mData.add(anzhuang);
            mData.add(qita);
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        // 获取屏幕缩放比例
        float scaleFactor = ScreenUtil.getScaleFactor(_mActivity);
        // 缩放头部
        ViewScaler.scaleView(rootView.findViewById(R.id.quotation_header), scaleFactor, 0);
        lv_class = (ListView) rootView.findViewById(R.id.lv_class);
        lv_detail = (ListView) rootView.findViewById(R.id.lv_detail);

        mHeadView = rootView.findViewById(R.id.quotation_header);
        mBackView = (TextView) rootView.findViewById(R.id.tv_quotation_back);
        mTitleView = (TextView) rootView.findViewById(R.id.quotation_head_title);
        mRightView = (TextView) rootView.findViewById(R.id.tv_quotation_right);
        iv_nodata = (ImageView) rootView.findViewById(R.id.iv_nodata);


        mTitleView.setText("添加工项");
        mRightView.setVisibility(View.VISIBLE);
        mRightView.setText("添加");
        mRightView.setTextColor(Color.parseColor("#3294fc"));

        // 添加监听
        mBackView.setOnClickListener(this);
        mRightView.setOnClickListener(this);


    }

    public static AddItemFragment newInstance() {
        return new AddItemFragment();
    }

    /**
     * @param roomId 传递的房间id
     */
    public static AddItemFragment newInstance(String roomId) {
        // Stores the room id under id, the key onCreateView reads back into roomId.
        AddItemFragment fragment = new AddItemFragment();
        Bundle args = new Bundle();
        args.putString("id", roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quotation_back:
                _mActivity.onBackPressed();
                break;
            default:
                // Only the back view and the right header view get this listener, so the default
                // branch handles the 添加 button.
                addData();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.layout_additem, container, false);// 缓存view
        // 获取userId
        userId = ScreenUtil.getConfigString(MeasureApi.mContext, "userId", "");

        // 获取传过来的room_id
        Bundle arguments = getArguments();
        if (arguments != null) {
            roomId = arguments.getString("id");
        }

        // Order matters. initView binds the lists and no-data image that fillView uses, and
        // initData builds the classList, mData and resultList that fillView reads. userId must
        // already be set, because initData passes it to loadServices.
        initView();
        initData();
        fillView();
        return rootView;
    }

}
