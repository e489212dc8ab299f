/*
 * Shows the user's quotation service settings as an expandable list, grouped by trade, with a
 * pinned group header. When the activity is created, a worker thread asks QuoServiceManager to
 * sync. On success it uses the server's service list; on failure it falls back to loadServices. On
 * the UI thread it then sorts the list into seven fixed groups and binds a new adapter. The flat
 * serviceModels list and the grouped serviceChild lists are shared state, rebuilt from each other
 * by updateData and onRemove. Back press saves the flat list in the background and sets an edit
 * flag, while the sync button saves it and also uploads it through QuotationApi.
 */
package com.teltedor.measure.view.quotation;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.network.ChargeListCallback;
import com.teltedor.measure.network.QuoServiceManager;
import com.teltedor.measure.network.QuotationApi;
import com.teltedor.measure.util.DeviceInfo;
import com.teltedor.measure.util.PreferenceHelper;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.ViewScaler;
import com.teltedor.measure.view.quotation.adapter.QuoSettingExpandAdapter;
import com.teltedor.measure.view.quotation.model.ChargeListData;
import com.teltedor.measure.view.quotation.model.QuoSyncRespModel;
import com.teltedor.measure.view.quotation.model.ServiceModel;
import com.teltedor.measure.widget.PinnedHeaderExpandableListView;
import com.teltedor.measure.widget.PinnedHeaderAdapter;
import com.teltedor.measure.widget.WaitingDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;

public class QuotationSettingFragment extends SBaseFragment implements View.OnClickListener, QuoSettingExpandAdapter.OnItemReomveListener, PinnedHeaderAdapter {
    /**
     * Request code checked in onFragmentResult; a result for any other request code is ignored.
     */
    public static final int ADD_QUO_FRAGMENT = 1000;

    private ViewGroup rootView;
    private ViewGroup viewGroup;
    private TextView mBackView;
    private TextView mTitleView;
    private TextView mRightView;
    private TextView tv_quotation_tax;

    /**
     * Flat service list: replaced by getData, cleared and refilled from serviceChild by updateData
     * and onRemove, and this same object is what gets saved and uploaded.
     */
    ArrayList<ServiceModel> serviceModels;
    private PinnedHeaderExpandableListView mServiceExpandListView;
    private ArrayList<String> serviceGroup;
    private QuoSettingExpandAdapter mServiceAdapter;
    /**
     * Grouped services whose outer index follows serviceGroup: 0 木工, 1 瓦工, 2 油工, 3 水电, 4 拆建, 5 安装,
     * 6 其它.
     */
    ArrayList<ArrayList<ServiceModel>> serviceChild;

    String userId;
    /**
     * Last edited item returned by the add screen, with its group (index1) and child (index2)
     * position; it is never cleared, so every later updateData call with serviceChild set writes
     * it again.
     */
    private Serializable mNewData;
    private int index1;
    private int index2;
    /**
     * Created on the getData worker thread and again in classifyServiceModel; saveEditData calls
     * it without a null check.
     */
    QuoServiceManager mQuotationPresenter;

    /**
     * Created when the fragment is constructed; used only to delay the sync result by 1500 ms.
     */
    Handler handler = new Handler();

    public static QuotationSettingFragment newInstance(){
        return new QuotationSettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_quotation,container,false);
        initHeadView();
        return rootView;
    }

    private void initHeadView() {
        // Header size is scaled by the screen factor so it matches other screens.
        float scaleFactor = ScreenUtil.getScaleFactor(_mActivity);
        View header = rootView.findViewById(R.id.quotation_header);
        ViewScaler.scaleView(header,scaleFactor,0);

        mBackView = rootView.findViewById(R.id.tv_quotation_back);
        mTitleView = rootView.findViewById(R.id.quotation_head_title);
        mRightView = rootView.findViewById(R.id.tv_quotation_right);
        tv_quotation_tax = rootView.findViewById(R.id.tv_quotation_tax);
        // The right-hand header button becomes the blue 同步 (sync) action handled in onClick.
        mRightView.setVisibility(View.VISIBLE);
        mBackView.setOnClickListener(this);
        mRightView.setOnClickListener(this);
        mTitleView.setText("报价设置");
        mRightView.setText("同步");
        mRightView.setTextColor(Color.parseColor("#3294fc"));

        // Inflated with no parent and appended as the last child of rootView, below the header.
        viewGroup = (ViewGroup) LayoutInflater.from(_mActivity).inflate(R.layout.layout_quo_setting_content,null);
        rootView.addView(viewGroup);
        mServiceExpandListView = viewGroup.findViewById(R.id.expand_service_listview);
        // The fragment itself supplies and fills the pinned group header through getPinnedHeader
        // and updatePinnedHeader.
        mServiceExpandListView.setOnHeaderUpdateListener(this);
    }

    /**
     * 获取服务列表的数据
     */
    private void getData() {
        // Sync or load runs off the main thread; views are touched only inside runOnUiThread, and
        // only while _mActivity is non-null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mQuotationPresenter =  new QuoServiceManager();
                mQuotationPresenter.syncQuotation(userId, new ChargeListCallback() {
                    @Override
                    public void onFail(String message) {
                        // Fallback when sync fails; a null result leaves the list unbound and
                        // hidden.
                        serviceModels =  mQuotationPresenter.loadServices(userId);
                        if (serviceModels != null) {
                            // Runs before regrouping, so it acts on any earlier serviceChild; on
                            // the first load serviceChild is null and it does nothing.
                            updateData();
                            if (_mActivity != null) {
                                _mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        classifyServiceModel();
                                        fillViews();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onSuccess(ChargeListData data) {
                        // Server list replaces the flat list; a null list becomes empty, which
                        // makes classifyServiceModel return without building groups.
                        serviceModels = data.service_package;
                        if (serviceModels == null) {
                            serviceModels = new ArrayList<>();
                        }
                        // 根据新服务数据更新新增报价内容
                        updateData();
                        if (_mActivity != null) {
                            _mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    classifyServiceModel();
                                    fillViews();
                                }
                            });
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * Puts mNewData at serviceChild[index1][index2], then rebuilds serviceModels by concatenating
     * the groups and refreshes the adapter. For example, index1 = 1 and index2 = 0 replaces the
     * first 瓦工 item. Indices outside the current groups throw. It relies on mServiceAdapter being
     * set whenever serviceChild is, which holds because fillViews always follows
     * classifyServiceModel.
     */
    final void updateData() {
        if (mNewData != null) {
            if (serviceChild != null) {
                serviceChild.get(index1).set(index2, (ServiceModel) mNewData);
                serviceModels.clear();
                // The rebuilt flat list is in group order, not in its earlier order.
                for (int i = 0; i < serviceChild.size(); i++) {
                    serviceModels.addAll(serviceChild.get(i));
                }
                mServiceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * With an empty or null list it returns early, leaving any earlier groups and titles as they
     * were.
     */
    final void classifyServiceModel() {
        if (serviceModels == null || serviceModels.size() <= 0) {
            return;
        }
        // Title order must match the order lists are added to serviceChild below, because the
        // adapter pairs them by index.
        serviceGroup = new ArrayList<>();
        serviceGroup.add("木工");
        serviceGroup.add("瓦工");
        serviceGroup.add("油工");
        serviceGroup.add("水电");
        serviceGroup.add("拆建");
        serviceGroup.add("安装");
        serviceGroup.add("其它");

        serviceChild = new ArrayList<>();
        mQuotationPresenter = new QuoServiceManager();
        ArrayList<ServiceModel> electricList = new ArrayList<>();
        ArrayList<ServiceModel> woodworkList = new ArrayList<>();
        ArrayList<ServiceModel> dismantlingList = new ArrayList<>();
        ArrayList<ServiceModel> masonryList = new ArrayList<>();
        ArrayList<ServiceModel> paintList = new ArrayList<>();
        ArrayList<ServiceModel> otherList = new ArrayList<>();
        ArrayList<ServiceModel> installList = new ArrayList<>();
        // Matches on the literal, so a null or unrecognized subtype falls into otherList instead
        // of throwing.
        for (int i = 0; i < serviceModels.size(); i++) {
            ServiceModel serviceModel = serviceModels.get(i);
            if ("水电".equals(serviceModel.subtype)) {
                electricList.add(serviceModel);
            } else if ("木工".equals(serviceModel.subtype)) {
                woodworkList.add(serviceModel);
            } else if ("拆建".equals(serviceModel.subtype)) {
                dismantlingList.add(serviceModel);
            } else if ("瓦工".equals(serviceModel.subtype)) {
                masonryList.add(serviceModel);
            } else if ("油工".equals(serviceModel.subtype)) {
                paintList.add(serviceModel);
            } else if ("安装".equals(serviceModel.subtype)) {
                installList.add(serviceModel);
            } else {
                otherList.add(serviceModel);
            }
        }
        // Adding in this order makes, for example, a 水电 item land in group 3, matching its title.
        serviceChild.add(woodworkList);// 木工
        serviceChild.add(masonryList);// 瓦工
        serviceChild.add(paintList);// 油工
        serviceChild.add(electricList);// 水电
        serviceChild.add(dismantlingList);// 拆建
        serviceChild.add(installList);// 安装
        serviceChild.add(otherList);// 其它
    }

    public void fillViews() {
        if (serviceModels != null) {
            // 展示服务
            mServiceExpandListView.setVisibility(View.VISIBLE);
            // A new adapter is made on every call and receives the same group and child list
            // objects the fragment keeps.
            mServiceAdapter = new QuoSettingExpandAdapter(getContext(), serviceGroup, serviceChild);
            mServiceExpandListView.setAdapter(mServiceAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quotation_back:
                _mActivity.onBackPressed();
                break;
            case R.id.tv_quotation_right:
                // 同步策略
                synQuoData();
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before getData because the sync and load calls are keyed by it; the default is an
        // empty string.
        userId = ScreenUtil.getConfigString(MeasureApi.mContext, "userId", "");
        getData();
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // The returned bundle carries the edited item under "data" and its position under "index1"
        // and "index2".
        if (requestCode == ADD_QUO_FRAGMENT && resultCode == RESULT_OK) {
            if (data != null) {
                mNewData = data.getSerializable("data");
                index1 = data.getInt("index1");
                index2 = data.getInt("index2");

                // Applied immediately if groups exist; otherwise the edit waits in mNewData for a
                // later updateData call.
                updateData();
            }

        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Saves the current list in the background; the edit flag is then written whether or not
        // anything changed.
        saveEditData();

        PreferenceHelper sp = PreferenceHelper.getInstance();
        sp.setString("quo_edit", "has_edit");
        return super.onBackPressedSupport();
    }

    private void saveEditData() {
        // Unsynchronized worker thread handed the live flat list, which UI actions may change
        // while it is being saved.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mQuotationPresenter.saveServices(userId, serviceModels);
            }
        }).start();
    }

    // 同步报价策略数据
    private void synQuoData() {
        // Nothing is uploaded while the flat list is empty.
        if (serviceModels == null || serviceModels.size() == 0) {
            showToast("报价设置暂无数据");
        } else {
            // The network check comes before the dialog is created, so no dialog is left open when
            // offline.
            if (!DeviceInfo.isNetworkAvailable(MeasureApi.mContext)) {
                Toast.makeText(getContext(), "网络未连接,请检查网络", Toast.LENGTH_SHORT).show();
                return;
            }
            final WaitingDialog dialog = new WaitingDialog(getActivity());
            dialog.showWithMessage("同步中...");
            // The local save runs alongside the upload rather than before it.
            saveEditData();
            // The user id is read again here instead of using userId; the city id comes from the
            // preference key uid + "quo_city_id".
            final String uid = ScreenUtil.getConfigString(MeasureApi.mContext,"userId","");
            ChargeListData chargeListData = new ChargeListData();
            chargeListData.city_id = PreferenceHelper.getInstance().getString(uid + "quo_city_id");
            chargeListData.service_package = serviceModels;
            QuotationApi.syncChargeList(uid, chargeListData, new Response.Listener<ResultMsg<QuoSyncRespModel>>() {
                @Override
                public void onResponse(final ResultMsg<QuoSyncRespModel> response) {
                    // The outcome is shown 1500 ms after the response, and the dialog is dismissed
                    // on both branches.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Only code "10000" counts as success; the server timestamp is then
                            // stored under uid + "_sync_time".
                            if (response != null && "10000".equals(response.getcode())) {
                                // The null context check covers the fragment having detached
                                // during the delay; it only guards the toast.
                                if(getContext() !=null)
                                Toast.makeText(getContext(), "同步成功", Toast.LENGTH_SHORT).show();
                                PreferenceHelper.getInstance().setString(uid + "_sync_time", response.getdata().timestamp);
                            }else {
                                if(getContext() !=null) {
                                    Toast.makeText(getContext(), "同步失败,稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            }
                            dialog.dismiss();
                        }
                    }, 1500);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors dismiss the dialog at once, with no delay.
                    if(getContext() !=null) {
                        Toast.makeText(getContext(), "同步失败,稍后再试", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /***
     * 删除服务标签事件监听
     */
    @Override
    public void onRemove() {
        // Does nothing before the first data arrives; with no groups built, the list is left
        // empty.
        if (serviceModels != null) {
            // Rebuilds the flat list from serviceChild, which no longer holds the removed item.
            serviceModels.clear();
            if (serviceChild != null) {
                for (int i = 0; i < serviceChild.size(); i++) {
                    serviceModels.addAll(serviceChild.get(i));
                }
            }
        }
    }

    @Override
    public View getPinnedHeader() {
        // A fresh header is inflated on each call, with explicit layout params because it has no
        // parent.
        View view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.quo_add_item_head_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        // Before the adapter exists the header keeps its layout text; after that it shows the
        // title of the first visible group.
        if (mServiceAdapter != null) {
            String title = (String) mServiceAdapter.getGroup(firstVisibleGroupPos);
            TextView headName = headerView.findViewById(R.id.add_item_head_name);
            headName.setText(title);
            return;
        }
    }
}
