/*
 * Shows the completion stage of a decoration order inside a parent MyDecorationHasOrderFragment,
 * which also supplies the address, share, pull-mode and loading controls. loadData fetches a
 * NodeCompletion summary; initData then shows either an empty panel chosen from the schedule
 * numbers, or the foreman header, a horizontal strip of node filters and a list of dynamics.
 * Picking a node, loading more, or retrying calls requestDynamic, which replaces or appends pages
 * of dynamics and counts them in nextPage. Both requests save now_schedule to shared preferences
 * under a key ending in the user id. EventBus refresh events and the parent's refresh and
 * load-more calls restart these requests, and handler messages from the list adapter open the
 * comment and amount screens.
 */
package com.jalnolio.c.view.decoration.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.aifuwo.AifuwoManager;
import com.jalnolio.c.entity.DynamicFilter;
import com.jalnolio.c.entity.NodeCompletion;
import com.jalnolio.c.entity.NodeContract;
import com.jalnolio.c.entity.NodeDynamic;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.view.activity.ChatActivity;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.decoration.activity.AccessoriesBuyActivity;
import com.jalnolio.c.view.decoration.activity.CasesCommentActivity;
import com.jalnolio.c.view.decoration.activity.CompleteCommentActivity;
import com.jalnolio.c.view.decoration.activity.DecorationContractActivity;
import com.jalnolio.c.view.decoration.activity.MyCommentActivity;
import com.jalnolio.c.view.decoration.activity.NodeAmountActivity;
import com.jalnolio.c.view.decoration.activity.QuotePreviewActivity;
import com.jalnolio.c.view.decoration.activity.SiteStaffAdvisoryActivity;
import com.jalnolio.c.view.decoration.adapter.ConstructionNodeAdapter;
import com.jalnolio.c.view.decoration.adapter.ConstructionProgressAdapter;
import com.jalnolio.c.view.decoration.view.ContactChiefDialog;
import com.jalnolio.c.view.decoration.view.ContractDetailDialog;
import com.jalnolio.common.util.DynamicRefreshEvent;
import com.jalnolio.common.view.ListViewForScrollView;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.StringUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the click listener for its own widgets and for the rows of both dialogs, and as the
 * item listener for the node strip adapter.
 */
public class CompleteCommentFragment extends BaseFragmentForOver implements View.OnClickListener,ConstructionNodeAdapter.OnRecyclerViewItemClickListener {
    private static final String TAG = CompleteCommentFragment.class.getSimpleName();
    private View rootView;
    /**
     * Starts as an empty object so early reads do not hit null; a response replaces it only when
     * it is non-null.
     */
    private NodeCompletion nCompletion = new NodeCompletion();
    private boolean isPullRefresh;
    private MyDecorationHasOrderFragment parentFragment;
    /**
     * Fixed at 4 and compared with latestSchedule: a schedule below it clears the go-share layout,
     * and a schedule at or above it shows the before-style empty panel when there is no data.
     */
    private int currentPageIndex = 4;
    private FrameLayout timeLineFl;
    private View timeLine;
    private LinearLayout completeTopLy;
    private FrameLayout emptyLayout;
    /**
     * Panel types passed to setEmptyLayout; each one picks a layout to inflate in its switch.
     */
    private final int BEFORE_TYPE = 1;
    private final int AFTER_TYPE = 2;
    private final int NETWORK_ERROR_TYPE = 3;
    private final int NO_DYNAMIC = 4;
    private final int NO_DATA = 5;
    /**
     * Page number sent by the next requestDynamic call; it is 1 when a result should replace the
     * list and above 1 when a result should be appended.
     */
    private int nextPage = 1;
    private int currentRequestType=0;
    private RecyclerView recyclerView;
    private ConstructionNodeAdapter completeAdapter;
    private DynamicFilter currentDynamicFilter;
    ConstructionProgressAdapter nodeAdpter;
    /**
     * Node id handed to the strip adapter as its selection; it falls back to "0" while empty.
     */
    private String currrentSelectedNode;
    /**
     * Set when the view is first inflated and cleared in onStart, so only later starts on a reused
     * view call UpdateView.
     */
    private boolean isReCreate;
    private List<String> uList;

    private Button siteStaffBtn;
    private ListViewForScrollView lvForScrollView;
    private TextView chiefNameTx,contractDetailTx;
    private RelativeLayout contactChiefRl;
    private TextView contractNumTx;
    private int evlatePosition = -1;
    /**
     * now_schedule from the last completion response; it drives the share button, the empty-panel
     * texts and the site-staff button.
     */
    private int latestSchedule;
    private ContactChiefDialog mChiefDialog;



    /**
     * Stores the index in the arguments under the key "index", so the value survives the fragment
     * being rebuilt by the system.
     */
    public static CompleteCommentFragment newInstance(int index){
        CompleteCommentFragment completeF = new CompleteCommentFragment();
        Bundle mbundle = new Bundle();
        mbundle.putInt("index",index);
        completeF.setArguments(mbundle);
        return completeF;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so refresh events arrive for the
        // fragment's whole life, including while its view is torn down.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws if the parent is any other type; loadData needs this reference before it
        // can read queryAddressId.
        parentFragment = (MyDecorationHasOrderFragment) this.getParentFragment();
        // The inflated view is kept and reused across view recreation, so data is loaded only
        // once. A reused view must be detached from its old parent first, because a view with a
        // parent cannot be added again.
        if(rootView==null) {
            isReCreate = true;
            rootView = inflater.inflate(R.layout.fragment_complete_comment,null);
            initWidget(rootView);
            initListener();
            loadData();
        }else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!isReCreate) {
            UpdateView();
        }
        isReCreate = false;
    }
    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd are paired under the same TAG, so the analytics count this
        // page's visible time.
        MobclickAgent.onPageStart(TAG); //统计页面
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
    private void UpdateView(){}

    @Subscribe
    public void onMessageEvent(DynamicRefreshEvent event){
        loadData();
    }
    @Override
    public void onShowChange() {
        if(nCompletion==null||nCompletion.empty_data_status==0){
            parentFragment.addressRl.setVisibility(View.GONE);
        }else {
            if (!TextUtils.isEmpty(parentFragment.queryAddressId)) {
                parentFragment.showAddressById(parentFragment.addresses, parentFragment.queryAddressId);
            } else if(nCompletion!=null){
                parentFragment.showAddress(nCompletion.address_list, 0);
            }else {
                parentFragment.showAddress(null, 0);
            }
        }
        if(latestSchedule==4){
            parentFragment.showRightShare(true,latestSchedule,nCompletion.share_url);
        }else {
            parentFragment.showRightShare(false,latestSchedule,null);
        }
        if(latestSchedule<currentPageIndex){
            parentFragment.showGoShareLayout(null);
        }else {
            if(parentFragment.shareContent==null){
                parentFragment.setShareContent(nCompletion);
            }
            parentFragment.showGoShareLayout(parentFragment.shareContent);
        }

        parentFragment.setMessage(null);

        // Load-more is allowed only when dynamics exist; otherwise only pull-to-refresh is
        // offered.
        if (nCompletion.dynamic_list != null && nCompletion.dynamic_list.size() > 0) {
            parentFragment.notifyPullMode("both");
        } else {
            parentFragment.notifyPullMode("pullFromStart");
        }

    }
    @Override
    public void onHideChange() {

    }

    /**
     * Full reload: always asks for page "1", with the parent's address id and the selected
     * filter's dynamic_num, or null for each if unset.
     */
    private void loadData(){
        currentRequestType=0;
        String addressId = null;
        String dynamicNum = null;
        if(!TextUtils.isEmpty(parentFragment.queryAddressId)){
            addressId = parentFragment.queryAddressId;
        }
        if(currentDynamicFilter!=null){
            dynamicNum = currentDynamicFilter.dynamic_num;
        }
        // A pull refresh already shows its own indicator, so the progress bar is shown only for
        // other loads.
        if(!isPullRefresh) {
            showBar();
        }
        API.me().DecorationCompletion(CC.getUCode(),addressId,"1",dynamicNum).go(new Callback.PrepareCallback<NodeCompletion>(){
            // Saves the schedule with commit, which writes synchronously, and sets latestSchedule;
            // initData, called from onFinish, reads that field.
            @Override
            public boolean prepare(String json, NodeCompletion data) {
                //将最新进度存入SharedPrefrences
                SharedPreferences schedulePrefs = App.getContext().getSharedPreferences("decoration_schedule", Context.MODE_PRIVATE);
                schedulePrefs.edit().putInt("decoration_latest_schedule"+ AccountManager.getInstance().getAccount().userid, data.now_schedule).commit();
                latestSchedule = data.now_schedule;
                return true;
            }

            @Override
            public void onFinish(NodeCompletion nodeCompletion) {
                dismissBar();
                parentFragment.notifyToCompleteLoad();
                parentFragment.notifyToRefreshComplete();
                // A null result keeps the previous data, so the page redraws from the last good
                // response.
                if (nodeCompletion != null) {
                    nCompletion = nodeCompletion;
                }
                // The panels are restored before initData, which may hide them again for an empty
                // state.
                hideEmptyLayout();
                initData();
            }

            @Override
            public void onError(int errorCode, String error) {
                dismissBar();
                parentFragment.notifyToCompleteLoad();
                parentFragment.notifyToRefreshComplete();
            }

            @Override
            public void onNetworkError(boolean isNetworkAvailable) {

                dismissBar();
                parentFragment.notifyToCompleteLoad();
                parentFragment.notifyToRefreshComplete();

                // Tag 1 hides the header as well, and the retry button reruns loadData.
                setEmptyLayout(NETWORK_ERROR_TYPE,1);
            }
        });
    }

    private void initWidget(View view) {
        contractDetailTx = (TextView) view.findViewById(R.id.decoration_complete_contract_detail_tx);
        chiefNameTx = (TextView) view.findViewById(R.id.decoration_complete_foreman_name_tx);
        contactChiefRl = (RelativeLayout) view.findViewById(R.id.decoration_complete_contact_chief_rl);
        siteStaffBtn = (Button) view.findViewById(R.id.decoration_complete_site_staff_btn);
        contractNumTx = (TextView) view.findViewById(R.id.decoration_complete_contract_num_tx);
        timeLine = view.findViewById(R.id.decoration_complete_time_line_v);
        emptyLayout  = (FrameLayout) view.findViewById(R.id.decoration_complete_empty_ll);
        timeLineFl = (FrameLayout) view.findViewById(R.id.decoration_complete_time_line_fl);
        completeTopLy = (LinearLayout) view.findViewById(R.id.decoration_complete_top_ll);
        lvForScrollView = (ListViewForScrollView) view.findViewById(R.id.decoration_complete_lv);
        recyclerView = (RecyclerView) view.findViewById(R.id.decoration_complete_node_rv);
        //创建横向的线性LayoutManager
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

    }
    /**
     * Holds the list shown in the dynamics view and grows as pages are appended; dynamicComment
     * indexes into it by adapter position.
     */
    private NodeCompletion currentDynamicCompletion = new NodeCompletion();

    /**
     * Example of the empty-state choice when empty_data_status is 0: now_schedule 0 gives NO_DATA,
     * 5 (at least 4) gives BEFORE_TYPE, and 2 gives AFTER_TYPE. Otherwise the header, strip and
     * list are filled.
     */
    private void initData(){
        if(latestSchedule==4){
            parentFragment.showRightShare(true,latestSchedule,nCompletion.share_url);
        }else {
            parentFragment.showRightShare(false,latestSchedule,null);
        }
        if(nCompletion==null||nCompletion.empty_data_status==0){
            parentFragment.addressRl.setVisibility(View.GONE);
        }else {
            if (!TextUtils.isEmpty(parentFragment.queryAddressId)) {
                parentFragment.showAddressById(parentFragment.addresses, parentFragment.queryAddressId);
            } else if(nCompletion!=null){
                parentFragment.showAddress(nCompletion.address_list, 0);
            }else {
                parentFragment.showAddress(null, 0);
            }
        }
        if(latestSchedule<currentPageIndex){
            parentFragment.showGoShareLayout(null);
        }else {
            parentFragment.setShareContent(nCompletion);
            parentFragment.showGoShareLayout(parentFragment.shareContent);
        }
        if(nCompletion.empty_data_status==0){
            //没有数据时显示空页面
            if(nCompletion.now_schedule==0){
                setEmptyLayout(NO_DATA,1);
            }else if(nCompletion.now_schedule>=currentPageIndex){
                setEmptyLayout(BEFORE_TYPE,1);
            }else {
                setEmptyLayout(AFTER_TYPE,1);
            }

        }else {
            // Page 1 of the dynamics comes with the completion data, so the next load-more asks
            // for page 2.
            nextPage = 2;

            // A filter picked earlier is kept across reloads; only the first load defaults to the
            // first filter and node "0".
            if(currentDynamicFilter==null) {
                if (nCompletion.dynamic_filter != null && nCompletion.dynamic_filter.size() > 0) {
                    currrentSelectedNode = "0";
                    currentDynamicFilter = nCompletion.dynamic_filter.get(0);
                }
            }
            parentFragment.setMessage(null);

            initContent();
            completeAdapter = new  ConstructionNodeAdapter(mActivity, nCompletion.dynamic_filter);
            completeAdapter.setOnItemClickListener(this);
            completeAdapter.currentSelected = TextUtils.isEmpty(currrentSelectedNode)?"0":currrentSelectedNode;
            recyclerView.setAdapter(completeAdapter);

            // This copies the reference, so later appends to this list also change
            // nCompletion.dynamic_list, which is the same list object.
            currentDynamicCompletion.dynamic_list = nCompletion.dynamic_list;

            if(nCompletion.dynamic_list!=null&&nCompletion.dynamic_list.size()>0) {
                nodeAdpter = new ConstructionProgressAdapter(mActivity, currentDynamicCompletion.dynamic_list, mHandler);
                lvForScrollView.setAdapter(nodeAdpter);
                timeLine.setVisibility(View.VISIBLE);
            }else {
                // Tag 2 keeps the header visible and replaces only the timeline with the
                // no-dynamic panel.
                setEmptyLayout(NO_DYNAMIC,2);
            }

        }

    }

    private void hideEmptyLayout() {
        emptyLayout.setVisibility(View.GONE);
        completeTopLy.setVisibility(View.VISIBLE);
        timeLineFl.setVisibility(View.VISIBLE);
    }

    /**
     * The site-staff button needs both a schedule of at least 3 and a non-zero contract_id; for
     * example, schedule 3 with contract_id 0 hides it.
     */
    private void initContent() {
        chiefNameTx.setText(nCompletion.chief_name);
        contractNumTx.setText(getResources().getString(R.string.contract_number) + " : " + nCompletion.contract_sn);
        if(latestSchedule>=3&&nCompletion.contract_id!=0){
            siteStaffBtn.setVisibility(View.VISIBLE);
        }else {
            siteStaffBtn.setVisibility(View.GONE);
        }


    }
    /**
     * interfaceTag 1 hides the header and timeline, and tag 2 hides only the timeline. Load-more
     * is turned off in both cases. The cast requires that emptyLayout sits in a LinearLayout,
     * since only the gravity of those params is changed.
     */
    private void setEmptyLayout(int type,final int interfaceTag){
        parentFragment.notifyPullMode("pullFromStart");
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        if(1==interfaceTag) {
            completeTopLy.setVisibility(View.GONE);
            timeLineFl.setVisibility(View.GONE);
        }else if(2==interfaceTag){
            completeTopLy.setVisibility(View.VISIBLE);
            timeLineFl.setVisibility(View.GONE);
        }

        emptyLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) emptyLayout.getLayoutParams();
        // Old children are removed so that only one empty panel is shown at a time.
        emptyLayout.removeAllViews();
        switch (type){
            case NO_DYNAMIC:
                View noDynamic = inflater.inflate(R.layout.view_currency_no_dynamic,null);
                lps.gravity = Gravity.CENTER;
                emptyLayout.setLayoutParams(lps);
                emptyLayout.addView(noDynamic);
                break;
            case NO_DATA:
                View no_data_view = inflater.inflate(R.layout.view_load_no_data_empty, null);
                lps.gravity = Gravity.CENTER;
                emptyLayout.setLayoutParams(lps);
                emptyLayout.addView(no_data_view);
                break;
            case BEFORE_TYPE:
                View beforeView = inflater.inflate(R.layout.view_after_order_empty,null);
                TextView descAboveTx = (TextView) beforeView.findViewById(R.id.view_afater_order_empty_desc_above_tx);
                descAboveTx.setText(getBeforeText());
                Button jumpBtn = (Button) beforeView.findViewById(R.id.view_afater_order_empty_btn);

                // The panel is added only when the button has text. With latestSchedule 2 or 3 it
                // gets text; for 1 or any other value emptyLayout is made visible but stays blank.
                if(!TextUtils.isEmpty(getBtnText(BEFORE_TYPE))){
                    jumpBtn.setText(getBtnText(BEFORE_TYPE));
                    jumpBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(1==currentPageIndex) {
                                ((TabActivity) mActivity).goFragment(1);
                            }else {
                                // Takes the parent to the page that matches the current schedule.
                                parentFragment.switchFragment(latestSchedule);

                            }
                        }
                    });

                    lps.gravity = Gravity.TOP;
                    emptyLayout.setLayoutParams(lps);
                    emptyLayout.addView(beforeView);
                }

                break;
            // The retry repeats whichever request failed: tag 1 reloads everything, and tag 2 asks
            // for page 1 of the selected filter again.
            case NETWORK_ERROR_TYPE:
                View errorLoad = inflater.inflate(R.layout.view_decoration_error_try_load,null);
                Button reLoad = (Button) errorLoad.findViewById(R.id.decoration_error_load_try_btn);
                reLoad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //重新加载
                        emptyLayout.setVisibility(View.GONE);
                        timeLineFl.setVisibility(View.VISIBLE);

                        if (1 == interfaceTag) {
                            loadData();
                        }else if(2==interfaceTag){
                            showBar();
                            // Resetting to 1 makes onFinish treat the reply as a first page and
                            // replace the list.
                            nextPage = 1;
                            requestDynamic(CC.getUCode(),parentFragment.queryAddressId,"1",currentDynamicFilter.dynamic_num);
                        }
                    }
                });
                lps.gravity = Gravity.CENTER;
                emptyLayout.setLayoutParams(lps);
                emptyLayout.addView(errorLoad);
                break;
            case AFTER_TYPE:
                View afterView = inflater.inflate(R.layout.view_after_order_empty,null);
                TextView afterDescAboveTx = (TextView) afterView.findViewById(R.id.view_afater_order_empty_desc_above_tx);
                String afterTest = getAfterText();
                String afterBtnText = getBtnText(AFTER_TYPE);

                afterDescAboveTx.setText(getAfterText());
                Button afterJumpBtn = (Button) afterView.findViewById(R.id.view_afater_order_empty_btn);

                // Unlike BEFORE_TYPE, the button is always added, with empty text when the
                // schedule is not 1 to 3.
                afterJumpBtn.setText(getBtnText(AFTER_TYPE));
                afterJumpBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        parentFragment.switchFragment(latestSchedule);

                    }
                });

                lps.gravity = Gravity.TOP;
                emptyLayout.setLayoutParams(lps);
                emptyLayout.addView(afterView);
                break;
            default:
                break;
        }

    }


    /**
     * Rebuilds the list adapter from nCompletion.dynamic_list and shows the timeline.
     */
    private void notifyChangeListView() {
        nodeAdpter = new ConstructionProgressAdapter(mActivity,nCompletion.dynamic_list,mHandler);
        lvForScrollView.setAdapter(nodeAdpter);
        timeLine.setVisibility(View.VISIBLE);
    }

    private void initListener() {
        contractDetailTx.setOnClickListener(this);
        contactChiefRl.setOnClickListener(this);
        siteStaffBtn.setOnClickListener(this);
    }


    /**
     * The dialog is built once, and its message and call rows are routed to onClick; later calls
     * only show it again if it is hidden.
     */
    private void showDialog()
    {
        if (mChiefDialog == null)
        {
            mChiefDialog = ContactChiefDialog.newInstance(mActivity);
            mChiefDialog.view.findViewById(R.id.linMessage).setOnClickListener(this);
            mChiefDialog.view.findViewById(R.id.linCall).setOnClickListener(this);
        }
        if (!mChiefDialog.isShowing())
            mChiefDialog.show();
    }



    /**
     * Dispatches by view id for the page widgets, the contract-detail dialog rows and the foreman
     * dialog rows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.decoration_complete_contract_detail_tx:
                setContractDialog();
                break;
            case R.id.decoration_complete_site_staff_btn:
                //跳转去工地员工
                SiteStaffAdvisoryActivity.startActivity(mActivity,nCompletion.contract_id);
                break;
            case R.id.decoration_complete_contact_chief_rl:
                showDialog();
                break;
            /*合同*/
            case R.id.decoration_construction_contract_offer_order_rl:
                // Each dialog row reports an analytics event before it acts.
                MobclickAgent.onEvent(getActivity(),"122220010","查看报价单");
                QuotePreviewActivity.start(mActivity,nCompletion.quota_id+"",nCompletion.chief_name,nCompletion.afw_quota_id);
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                break;
            case R.id.decoration_construction_contract_design_rl:
                MobclickAgent.onEvent(getActivity(),"122240015","竣工评价");
                // The title combines getChiefName's prefix with a fixed suffix; without a plan
                // URL, a toast is shown instead.
                if(!TextUtils.isEmpty(nCompletion.view_afw_plan)){
                    WebActivity.start(mActivity,getChiefName(nCompletion.chief_name)+"设计图",nCompletion.view_afw_plan);
                }else {
                    ToastUtil.showLongToast(getActivity(),"工长还未提设计图哦");
                }
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                break;
            case R.id.decoration_construction_contract_measure_rl:
                MobclickAgent.onEvent(getActivity(),"122240014","竣工评价");
                // A measurement with gauge_status 1 and a house number opens the drawing view.
                // Otherwise the plan URL opens in a web page, or a toast is shown if there is
                // none.
                if(nCompletion.gauge_status==1&&!TextUtils.isEmpty(nCompletion.house_num)){
                    AifuwoManager.getInstance().startDraw(getContext(),String.valueOf(nCompletion.house_num),nCompletion.measure_id);
                }else {
                    if(!TextUtils.isEmpty(nCompletion.view_plan)){
                        WebActivity.start(getActivity(),getChiefName(nCompletion.chief_name)+"测量图",nCompletion.view_plan);
                    }else {
                        ToastUtil.showLongToast(getActivity(),"工长还未提供测量图哦");

                    }
                }
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                break;
            case R.id.decoration_construction_contract_buy_rl:
                MobclickAgent.onEvent(getActivity(),"122220010","查看辅料购买");
                AccessoriesBuyActivity.showActivity(mActivity,nCompletion.contract_id+"");
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                break;
            case R.id.decoration_construction_contract_detail_rl:
                MobclickAgent.onEvent(getActivity(),"122220010","查看合同详情");
                // measure_id, chief_id and any address id are parsed with Integer.parseInt, which
                // throws on empty or non-numeric text. Without a query address id, the first entry
                // of address_list is used, and the schedule comes from preferences with 0 as the
                // default.
                DecorationContractActivity.showActivity(mActivity, nCompletion.contract_id, nCompletion.order_id, Integer.parseInt(nCompletion.measure_id), Integer.parseInt(nCompletion.chief_id), App.getContext().getSharedPreferences("decoration_schedule", Context.MODE_PRIVATE).getInt("decoration_latest_schedule" + AccountManager.getInstance().getAccount().userid,0),TextUtils.isEmpty(parentFragment.queryAddressId)?Integer.parseInt(nCompletion.address_list.get(0).address_id):Integer.parseInt(parentFragment.queryAddressId));
                break;
            case R.id.linMessage:
                // The chat opens only when the foreman id, name, mobile and picture are all
                // non-empty; the dialog is dismissed either way.
                if (!TextUtils.isEmpty(nCompletion.chief_id) && !TextUtils.isEmpty(nCompletion.chief_name) && !TextUtils.isEmpty(nCompletion.chief_mobile) && !TextUtils.isEmpty(nCompletion.pic_url)) {
                    ChatActivity.showActivity(mActivity, nCompletion.chief_id, nCompletion.pic_url, nCompletion.chief_name,
                            nCompletion.chief_mobile);
                }
                if(mChiefDialog!=null&&mChiefDialog.isShowing()){
                    mChiefDialog.dismiss();
                }
                break;
            case R.id.linCall:
                AndroidUtil.call(nCompletion.chief_mobile, null);
                if(mChiefDialog!=null&&mChiefDialog.isShowing()){
                    mChiefDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }


    private ContractDetailDialog dialog;
    /**
     * Built once with four rows routed to onClick, then shown only if it is hidden.
     */
    private void setContractDialog() {
        if(dialog==null){
            dialog = new ContractDetailDialog(mActivity, R.style.Dialog);
            dialog.view.findViewById(R.id.decoration_construction_contract_offer_order_rl).setOnClickListener(this);
            dialog.view.findViewById(R.id.decoration_construction_contract_design_rl).setOnClickListener(this);
            dialog.view.findViewById(R.id.decoration_construction_contract_measure_rl).setOnClickListener(this);
            dialog.view.findViewById(R.id.decoration_construction_contract_detail_rl).setOnClickListener(this);
        }
        if(!dialog.isShowing()){
            dialog.show();
        }
    }


    @Override
    public void onItemClick(View view, Object data, String nodeId) {
        nextPage = 1;
        if(data instanceof DynamicFilter){
           currentDynamicFilter   = (DynamicFilter) data;
            currrentSelectedNode = nodeId;
            currentRequestType = 1;
            parentFragment.notifyPullMode("both");
            showBar();
            requestDynamic(CC.getUCode(),parentFragment.queryAddressId,nextPage+"",currentDynamicFilter.dynamic_num);
            timeLineFl.setVisibility(View.VISIBLE);
            removeEmptyLayout();
        }
    }

    private void requestDynamic(String uCode,String address_id,String nextPage,String dynamicList ){
        // Fetches one page of dynamics for a filter. Its prepare step stores the schedule in
        // preferences but, unlike loadData, does not update latestSchedule.
        API.me().DecorationContract(uCode,address_id,nextPage,dynamicList,null).go(new Callback.PrepareCallback<NodeContract>(){
            @Override
            public boolean prepare(String json, NodeContract data) {
                //将最新进度存入SharedPrefrences
                SharedPreferences schedulePrefs = App.getContext().getSharedPreferences("decoration_schedule", Context.MODE_PRIVATE);
                schedulePrefs.edit().putInt("decoration_latest_schedule"+AccountManager.getInstance().getAccount().userid, data.now_schedule).commit();
                return true;
            }

            @Override
            public void onFinish(NodeContract nodeContract) {
                dismissBar();
                parentFragment.notifyToLoadMoreComplete();
                // Example: after initData nextPage is 2, and a load-more returning items appends
                // them and makes it 3. An empty page shows a toast and leaves nextPage unchanged,
                // so the same page is asked for next time.
                if (CompleteCommentFragment.this.nextPage > 1) {
                    if (nodeContract.dynamic_list != null && nodeContract.dynamic_list.size() > 0) {
                        CompleteCommentFragment.this.nextPage++;
                        if(currentDynamicCompletion.dynamic_list==null) {
                            currentDynamicCompletion.dynamic_list = new ArrayList<>();
                        }
                        currentDynamicCompletion.dynamic_list.addAll(nodeContract.dynamic_list);
                        nodeAdpter.clearToSetChange(currentDynamicCompletion.dynamic_list);
                    } else {
                        ToastUtil.showLongToast(mActivity, "没有动态了");

                    }
                } else {
                    if (nodeContract.dynamic_list != null && nodeContract.dynamic_list.size() > 0) {
                        CompleteCommentFragment.this.nextPage++;
                        // A first page replaces the shown list instead of being appended.
                        currentDynamicCompletion.dynamic_list = nodeContract.dynamic_list;
                        // 首次加载没有动态时列表还没有适配器
                        if (nodeAdpter == null) {
                            nodeAdpter = new ConstructionProgressAdapter(mActivity, nodeContract.dynamic_list, mHandler);
                            lvForScrollView.setAdapter(nodeAdpter);
                        } else {
                            nodeAdpter.clearToSetChange(nodeContract.dynamic_list);
                        }
                    } else {
                        // Set to null so that a later append starts a fresh list.
                        currentDynamicCompletion.dynamic_list = null;
                        setEmptyLayout(NO_DYNAMIC,2);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                ToastUtil.showLongToast(CompleteCommentFragment.this.mActivity,error);
                parentFragment.notifyToLoadMoreComplete();
                dismissBar();
            }

            @Override
            public void onNetworkError(boolean isNetworkAvailable) {
                ToastUtil.showLongToast(CompleteCommentFragment.this.mActivity,"暂无网络，请稍后重试");
                parentFragment.notifyToLoadMoreComplete();
                dismissBar();
                // Tag 2 keeps the header and offers a retry of page 1 for the current filter.
                setEmptyLayout(NETWORK_ERROR_TYPE, 2);


            }
        });



    }


    private int  dynamicPosForCommnet;

    /**
     * Built with no Looper argument, so it runs on the thread that creates the fragment. It is
     * passed to every ConstructionProgressAdapter, and msg.what picks the action, with msg.obj
     * carrying the dynamic and msg.arg1 its position.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 114:
                    NodeDynamic dynamicForComment = (NodeDynamic) msg.obj;
                    MyCommentActivity.showActivity(mActivity, dynamicForComment.dynamic_markid + "", dynamicForComment.dynamic_name, dynamicForComment.dynamic_node);
                    break;
                case 111:
                    evlatePosition = msg.arg1;
                    NodeDynamic mDynamic = (NodeDynamic) msg.obj;
                    // A dynamic whose node equals "401000" opens the completion-comment screen;
                    // every other node opens the node-amount screen.
                    if (TextUtils.equals("401000", mDynamic.dynamic_node)) {
                        CompleteCommentActivity.showActivity(mActivity, nCompletion.contract_id + "", nCompletion.chief_id + "", mDynamic.dynamic_node + "", mDynamic.dynamic_id + "");

                    } else {
                        NodeAmountActivity.showActivity(mActivity, nCompletion.chief_id + "", nCompletion.contract_id + "", mDynamic.dynamic_node + "", mDynamic.dynamic_name, mDynamic.dynamic_id + "");
                    }
                    break;
                case 112:
                    // Kept in a field because the comment callback reads the position after the
                    // screen returns.
                    dynamicPosForCommnet = msg.arg1;
                    dynamicComment(dynamicPosForCommnet);
                    break;
                default:
                    break;
            }
        }
    };



    /**
     * Opens the comment screen for the dynamic at the clicked position. When it finishes, the
     * callback adds the returned number to that item's comment_count and redraws the list. The
     * callback finds the item through dynamicPosForCommnet, not through the parameter.
     */
    private void dynamicComment(int clickDynamic) {
        NodeDynamic mDynamic = currentDynamicCompletion.dynamic_list.get(clickDynamic);
        CasesCommentActivity.startActivity(mActivity, nCompletion.contract_id + "", nCompletion.chief_id + "", mDynamic.dynamic_id + "", new Callback<Integer>() {
            @Override
            public void onFinish(Integer integer) {
                String currentCount = currentDynamicCompletion.dynamic_list.get(dynamicPosForCommnet).comment_count;
                if(TextUtils.isEmpty(currentCount))
                {
                    currentCount ="0";
                }
                // An empty count counts as 0; a stored "3" plus the 1 returned becomes "4". A
                // non-numeric count makes parseInt throw.
                currentDynamicCompletion.dynamic_list.get(dynamicPosForCommnet).comment_count=Integer.parseInt(currentCount)+integer+"";
                nodeAdpter.clearToSetChange(currentDynamicCompletion.dynamic_list);
            }

            @Override
            public void onError(int errorCode, String error) {
            }

            @Override
            public void onNetworkError(boolean isNetworkAvailable) {

            }
        });
    }
    /**
     * Asks for the page in nextPage with the selected filter, so a filter must already be chosen;
     * it is null when the summary had no filters.
     */
    public void notifyToLoadMore(){
        currentRequestType = 1;
        requestDynamic(CC.getUCode(), parentFragment.queryAddressId, nextPage + "", currentDynamicFilter.dynamic_num);
    }
    /**
     * The flag is read only while loadData starts the request, so clearing it right after still
     * suppresses the progress bar for this refresh.
     */
    public void notifyToRefresh(){
        isPullRefresh = true;
        loadData();
        if(emptyLayout!=null&&emptyLayout.getChildCount()>0){
            emptyLayout.removeAllViews();
        }
        isPullRefresh = false;
    }

    /**
     * Gives a message for schedules 1 to 3 and an empty string for any other value.
     */
    private String getAfterText(){
        String text ="";
        switch(latestSchedule){
            case 1:
                text= "您预约的工长还没有量房哦\n请查看预约受理,跟进工长最新进度";
                break;
            case 2:
                text = "您预约的工长正在量房哦\n请查看量房报价,选择工长签约";
                break;
            case 3:
                text= "您预约的工长正在施工\n请查看施工进度,跟进装修进程";
                break;
            default:
                break;
        }
        return text;
    }
    /**
     * Schedule 1 and any value outside 2 to 3 give an empty string.
     */
    private String getBeforeText(){
        String text = "";
        switch(latestSchedule){
            case 1:
                text= "";
                break;
            case 2:
                text = "您预约的工长已经量房了哦\n请查看量房报价,选择工长";
                break;
            case 3:
                text= "您预约的工长已经在施工了\n请查看施工进度,跟进装修进程";
                break;
            default:
                break;
        }
        return text;
    }
    /**
     * BEFORE_TYPE gives no label for schedule 1, while AFTER_TYPE does. Unknown types or schedules
     * give an empty string.
     */
    private String getBtnText( int type){
        String text ="";
        if(BEFORE_TYPE==type){
            switch(latestSchedule){
                case 1:
                    text=  "";
                    break;
                case 2:
                    text = "查看量房报价";
                    break;
                case 3:
                    text= "查看施工进度";
                    break;
                default:
                    break;
            }

        }else if(AFTER_TYPE==type){
            switch(latestSchedule){
                case 1:
                    text=  "查看预约工长";
                    break;
                case 2:
                    text = "去选定工长";
                    break;
                case 3:
                    text= "查看施工进度";
                    break;
                default:
                    break;
            }
        }

        return text;

    }


    /**
     * Removes the panel's children but leaves its visibility as it is.
     */
    private void removeEmptyLayout(){
        if(emptyLayout!=null&&emptyLayout.getChildCount()>0){
            emptyLayout.removeAllViews();
        }
    }

    /**
     * Splits the name on ":" and adds the possessive suffix: "A:B" gives "B的", and a name without
     * a colon gives itself plus the suffix. A null array gives an empty string.
     */
    private String getChiefName(String name) {
        String[] array = StringUtil.convertToArray(name, ":");
        if(array==null){
            return "";
        }else if(array.length==2){
            return array[1]+"的";
        }else {
            return array[0]+"的";
        }

    }

}
