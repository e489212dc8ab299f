/*
 * Shows one decoration contract inside MyDecorationHasOrderFragment, fetched with
 * API.me().DecorationContract, as one of three layouts: an empty state, a fee breakdown with a pay
 * button when contract_node is 2, or a filterable, paged list of construction updates when
 * contract_node is 3. loadData fetches page 1 and hands the result to initData, which picks the
 * layout through switchLayout or setEmptyLayout. requestDynamic fetches later pages or another
 * filter node, and either appends to or replaces currentNodeContract.dynamic_list. The list and
 * fee adapters report taps through mHandler, which opens follow-up screens, runs acceptance checks
 * through requestCheck, or toggles optional fees and recomputes the first payment. notifyToRefresh
 * and notifyToLoadMore are the public entry points that restart or continue paging, and each
 * request reports completion back to the parent so it can end its refresh or load-more state.
 */
package com.jalnolio.c.view.decoration.fragment;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.aifuwo.AifuwoManager;
import com.jalnolio.c.entity.DynamicFilter;
import com.jalnolio.c.entity.MoneyTermContent;
import com.jalnolio.c.entity.NodeContract;
import com.jalnolio.c.entity.NodeDynamic;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.PayManager;
import com.jalnolio.c.view.activity.ChatActivity;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.decoration.activity.AccessoriesBuyActivity;
import com.jalnolio.c.view.decoration.activity.CasesCommentActivity;
import com.jalnolio.c.view.decoration.activity.CompleteCommentActivity;
import com.jalnolio.c.view.decoration.activity.DecorationContractActivity;
import com.jalnolio.c.view.decoration.activity.MyCommentActivity;
import com.jalnolio.c.view.decoration.activity.NodeAmountActivity;
import com.jalnolio.c.view.decoration.activity.QuotePreviewActivity;
import com.jalnolio.c.view.decoration.activity.ReleaseDynamicActivity;
import com.jalnolio.c.view.decoration.activity.SiteStaffAdvisoryActivity;
import com.jalnolio.c.view.decoration.adapter.ConstructionNodeAdapter;
import com.jalnolio.c.view.decoration.adapter.ConstructionProgressAdapter;
import com.jalnolio.c.view.decoration.adapter.ContractNoPayAdpter;
import com.jalnolio.c.view.decoration.adapter.ContractOptionalAdapter;
import com.jalnolio.c.view.decoration.adapter.ContractRequiredAdapter;
import com.jalnolio.c.view.decoration.view.ContactChiefDialog;
import com.jalnolio.c.view.decoration.view.ContractDetailDialog;
import com.jalnolio.c.view.decoration.view.ListDialog;
import com.jalnolio.common.util.CheckSuccessEvent;
import com.jalnolio.common.util.DynamicRefreshEvent;
import com.jalnolio.common.util.SPUtils;
import com.jalnolio.common.view.ListViewForScrollView;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.StringUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.talmevan.engine.Callback.PrepareCallback;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ConstructionManagerFragment extends BaseFragmentForOver implements View.OnClickListener, ConstructionNodeAdapter.OnRecyclerViewItemClickListener {
    /**
     * Used as the page name for MobclickAgent page start and end in onResume and onPause.
     */
    private static final String TAG = ConstructionManagerFragment.class.getSimpleName();
    /**
     * Is true only between building the view in onCreateView and the next onStart, so the first
     * onStart does not repeat the load that onCreateView just started.
     */
    private boolean isReCreate;
    private View rootView;
    /**
     * Filter node whose dynamic_num is sent with every request. It defaults to the first entry of
     * dynamic_filter and changes when the user taps a node in the horizontal list.
     */
    private DynamicFilter currentDynamicFilter;
    /**
     * Position string of the selected filter node, restored into each new ConstructionNodeAdapter
     * so the highlight survives a reload.
     */
    private String currrentSelectedNode;
    /**
     * Is set only by loadData: true after a successful response and false after an error.
     * setPayDisply shows the pay bar only while it is true.
     */
    private boolean requestOk;

    /**
     * Builds the fragment with its index in the arguments bundle.
     */
    public static ConstructionManagerFragment newInstance(int index) {
        ConstructionManagerFragment fragment = new ConstructionManagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Registration lasts from onCreate to onDestroy rather than following the view, because
     * rootView is kept and reused across view recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The evaluation screens post DynamicRefreshEvent; it reaches onMessageEvent while this
        // fragment lives.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The parent is cast to MyDecorationHasOrderFragment each time, so this fragment must always
     * be nested in that fragment; it supplies the query ids and owns the pull, pay and share
     * controls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentFragment = (MyDecorationHasOrderFragment) getParentFragment();
        // The inflated root is cached in rootView. Widgets, listeners and the first load are set
        // up only once per fragment instance.
        if (rootView == null) {
            isReCreate = true;
            rootView = inflater.inflate(R.layout.fragment_construction_manager, null);
            initWidget(rootView);
            initListener();
            loadData();
        } else {
            // A reused root may still be attached to the previous container. Android refuses to
            // add a view that already has a parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * On a return to this fragment (isReCreate false), updateView checks whether a dynamic was
     * released meanwhile. The flag is then cleared so every later onStart takes that path.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Skipped on the first start because onCreateView has already called loadData.
        if (!isReCreate) {
            updateView();
        }
        isReCreate = false;
    }

    /**
     * Reloads only when CC.allowRefreshNoTime returns true for this class, which keeps resumes
     * from triggering a network call each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // loadData is asynchronous, so this only starts the request; the views change in its
        // callbacks.
        if (CC.allowRefreshNoTime(ConstructionManagerFragment.class)) {
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Reacts to the one-shot preference flag "decoration_release_dynamic_success" in the inherited
     * sp. When it is set, this reloads page 1 and clears the flag, so one release causes exactly
     * one reload.
     */
    private void updateView() {
        // The flag is cleared only after loadData has been started. An unset flag skips both the
        // reload and the write.
        if (sp.getBoolean("decoration_release_dynamic_success", false)) {
            removeEmptyLayout();
            loadData();
            sp.edit().putBoolean("decoration_release_dynamic_success", false).commit();
        }
        // Runs on every call, with or without the reload, so the parent's address picker follows
        // the last contract held here. A null contract passes null.
        parentFragment.refreshAddress(nContract == null ? null : nContract.address_list);
    }

    /**
     * Any DynamicRefreshEvent reloads the whole contract from page 1 with the current filter; the
     * event's contents are not read.
     */
    @Subscribe
    public void onMessageEvent(DynamicRefreshEvent event) {
        loadData();
    }

    /**
     * Re-applies the parent's header state when this page becomes visible, using the schedule
     * stored per user instead of the one from the last response.
     */
    @Override
    public void onShowChange() {
        // The key joins "decoration_latest_schedule" with the account's userid, so each user keeps
        // a separate value; 0 means nothing has been stored yet.
        latestSchedule = App.getContext().getSharedPreferences("decoration_schedule", Context.MODE_PRIVATE).getInt("decoration_latest_schedule" + AccountManager.getInstance().getAccount().userid, 0);
        if (nContract.contract_node == 3) {
            parentFragment.showRightShare(true, latestSchedule, nContract.share_url);
        } else {
            parentFragment.showRightShare(false, latestSchedule, null);
        }
        if (nContract != null) {
            parentFragment.showAddress(nContract.address_list, 0);
        }
        // From schedule 4 on, the parent shows its share prompt with its own shareContent. Below 4
        // it receives null and hides the prompt. For example, 3 hides it and 4 shows it.
        if (latestSchedule < 4) {
            parentFragment.showGoShareLayout(null);
        } else {
            parentFragment.showGoShareLayout(parentFragment.shareContent);
        }
        parentFragment.setMessage(null);
        // At schedule 4 the send button is hidden even if initContent made it visible.
        if (latestSchedule == 4) {
            dynamicSendBtn.setVisibility(View.GONE);
        }
        // Reloads only when an address_id has been stored through SPUtils; an empty or missing
        // value leaves the current data on screen.
        if (!TextUtils.isEmpty((String)SPUtils.get(mActivity,"address_id",null))) {
            loadData();
        }
        // Node 2 allows only pull-from-start. Node 3 allows load-more too, but only when the
        // current contract already has dynamics; with none it falls back to pull-from-start.
        if (nContract.contract_node == 2) {
            parentFragment.notifyPullMode("pullFromStart");
        } else if (nContract.contract_node == 3) {
            if (nContract.dynamic_list != null && nContract.dynamic_list.size() > 0) {
                parentFragment.notifyPullMode("both");
            } else {
                parentFragment.notifyPullMode("pullFromStart");
            }
        }
    }

    @Override
    public void onHideChange() {
    }

    /**
     * Selectors for setEmptyLayout: BEFORE_TYPE and AFTER_TYPE show a jump button to the latest
     * schedule, NETWORK_ERROR_TYPE shows a retry button, and NO_DYNAMIC and NO_DATA show static
     * placeholders.
     */
    private final int BEFORE_TYPE = 1;
    private final int AFTER_TYPE = 2;
    private final int NETWORK_ERROR_TYPE = 3;
    private final int NO_DYNAMIC = 4;
    private final int NO_DATA = 5;
    private int currentRequestType = 0;

    /**
     * Fetches page 1 of the contract for the parent's address and contract ids, with the current
     * filter node if there is one. The request ends in initData on success or in an error state
     * otherwise.
     */
    private void loadData() {
        currentRequestType = 0;
        String address_id = parentFragment.queryAddressId;
        String contract_id = parentFragment.queryCounselId;
        String dynamicNum = null;
        if (currentDynamicFilter != null) {
            dynamicNum = currentDynamicFilter.dynamic_num;
        }
        // isPullRefresh is true only while notifyToRefresh runs this method. The pull control
        // already shows progress then, so the blocking bar is skipped. It is read here,
        // synchronously, before the request is sent.
        if (!isPullRefresh) {
            showBar();
        }
        // Page is always "1" here. Later pages go through requestDynamic, which sends no contract
        // id.
        API.me().DecorationContract(CC.getUCode(), address_id, "1", dynamicNum, contract_id).go(new PrepareCallback<NodeContract>() {
            @Override
            public boolean prepare(String jsonString, NodeContract nodeContract) {
                // Stores the returned now_schedule per user so onShowChange and the contract
                // screen can read it later. It is also copied into latestSchedule for initData and
                // the empty-state texts.
                App.getContext().getSharedPreferences("decoration_schedule", Context.MODE_PRIVATE).edit().
                        putInt("decoration_latest_schedule" + AccountManager.getInstance().getAccount().userid, nodeContract.now_schedule).commit();
                latestSchedule = nodeContract.now_schedule;
                return true;
            }

            // Both parent notifications are sent on success and failure alike, so the parent's
            // pull control always stops spinning.
            @Override
            public void onFinish(NodeContract nodeContract) {
                dismissBar();
                parentFragment.notifyToCompleteLoad();
                parentFragment.notifyToRefreshComplete();
                // A null result keeps the previous contract, so initData still has a NodeContract
                // to render, at worst the empty one from the field initializer.
                if (nodeContract != null) {
                    nContract = nodeContract;
                }
                // Set before initData, because initData reaches setPayDisply through initContent
                // and that method checks requestOk.
                requestOk = true;
                initData();
            }

            @Override
            public void onError(int code, String message) {
                requestOk = false;
                ToastUtil.showLongToast(mActivity, message);
                dismissBar();
                parentFragment.notifyToCompleteLoad();
                parentFragment.notifyToRefreshComplete();
                parentFragment.setPayVisible(false);
            }

            // Unlike onError, a network failure also replaces the page with the retry layout at
            // interface level 1, whose button calls loadData again.
            @Override
            public void onNetworkError(boolean timeout) {
                requestOk = false;
                ToastUtil.showLongToast(mActivity, "暂无网络，请稍后重试");
                dismissBar();
                parentFragment.notifyToCompleteLoad();
                parentFragment.notifyToRefreshComplete();
                parentFragment.setPayVisible(false);
                setEmptyLayout(NETWORK_ERROR_TYPE, 1);
            }
        });
    }

    /**
     * Schedule from the last response or from preferences. It selects the empty-state texts and
     * the target of the jump buttons.
     */
    private int latestSchedule;
    private RelativeLayout contractLineRl;
    private LinearLayout noPayView;
    private View completePayLine;
    private ListViewForScrollView lvForScrollView;
    private RecyclerView recyclerView;
    private TextView contractNumTx;
    private TextView contractMoneyDescTx;
    private LinearLayout constructManagerLy;
    private TextView chiefNameTx;
    private ImageView contactChiefImg;
    private RelativeLayout contactChiefLayout;
    private Button dynamicSendBtn;
    private Button siteStaffBtn;
    private FrameLayout emptyLayout;
    private View noPayForMarginView;
    private LinearLayout nodeFilterLy;
    private FrameLayout contentFl;
    private ImageView mCheckMoreImg;
    private TextView mNoPayFirstPaymentsTotalTx;
    private TextView mNoPayContractMoneyTotalTx;
    private ListViewForScrollView mNoPayContractMoneyLv;
    private TextView mNoPayBrokerageFeeNameTx;
    private TextView mNoPayBrokerageFeeDescTx;
    private TextView mNoPayBrokerageFeeMoneyTx;
    private ListViewForScrollView mNoPayOptionalMoneyLv;
    private RelativeLayout mNoPayOptionalCheckDetailRl;
    private LinearLayout mNoPayOptionalLl;
    private RelativeLayout mNoPayBrokerageFeeRl;
    private RelativeLayout mNoPayJianliFeeRl;
    private TextView mNoPayJianliFeeNameTx;
    private TextView mNoPayJianliFeeDescTx;
    private TextView mNoPayJianliFeeMoneyTx;
    private LinearLayout mNoPayContractMoneyTotalLl;
    /**
     * Starts as an empty NodeContract and is replaced only by a non-null response, so handlers can
     * read fields without a null check on the contract itself.
     */
    private NodeContract nContract = new NodeContract();
    /**
     * The schedule value this page is compared with in initData to decide whether the user's
     * progress is before or after it.
     */
    private int currentPageIndex = 3;
    /**
     * Page number that the next requestDynamic call asks for. It is reset to 1 on a filter change
     * and raised after each non-empty page.
     */
    private int nextPage = 1;
    private MyDecorationHasOrderFragment parentFragment;
    private LinearLayout goPayLayout;
    private Button goPayBtn;
    private List<String> uList;
    private View view;

    /**
     * Binds the fragment's own widgets from the inflated root and sets the node filter list to
     * scroll horizontally.
     */
    private void initWidget(View view) {
        contractLineRl = (RelativeLayout) view.findViewById(R.id.decoration_construct_contact_rl);
        noPayView = (LinearLayout) view.findViewById(R.id.decoration_no_payment_layout);
        contractNumTx = (TextView) view.findViewById(R.id.decoration_construct_check_contract_num_tx);
        contractMoneyDescTx = (TextView) view.findViewById(R.id.decoration_construct_check_contract_money_desc_tx);
        constructManagerLy = (LinearLayout) view.findViewById(R.id.decoration_header_construct_manager_ll);
        chiefNameTx = (TextView) view.findViewById(R.id.decoration_foreman_namea_tx);
        contactChiefImg = (ImageView) view.findViewById(R.id.decoration_construct_contact_chief_img);
        contactChiefLayout = (RelativeLayout) view.findViewById(R.id.decoration_construct_contact_chief_rl);
        dynamicSendBtn = (Button) view.findViewById(R.id.decoration_construct_dynamic_send_btn);
        siteStaffBtn = (Button) view.findViewById(R.id.decoration_construct_site_staff_btn);
        emptyLayout = (FrameLayout) view.findViewById(R.id.decoration_construction_empty_fl);
        noPayForMarginView = view.findViewById(R.id.decoration_construction_margin_view);
        nodeFilterLy = (LinearLayout) view.findViewById(R.id.decoration_construct_node_filter_ll);
        contentFl = (FrameLayout) view.findViewById(R.id.decoration_construction_data_fl);
        completePayLine = view.findViewById(R.id.decoration_construction_complete_pay_time_line);
        lvForScrollView = (ListViewForScrollView) view.findViewById(R.id.decoration_construction_lv);
        recyclerView = (RecyclerView) view.findViewById(R.id.decoration_construct_node_rv);
        // Horizontal layout so the filter nodes form a single scrollable row.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        mCheckMoreImg = (ImageView) view.findViewById(R.id.decoration_construct_check_contract_more_img);
        mNoPayFirstPaymentsTotalTx = (TextView) view.findViewById(R.id.decoration_no_pay_first_payments_total_tx);
        mNoPayContractMoneyTotalTx = (TextView) view.findViewById(R.id.decoration_no_pay_contract_money_total_tx);
        mNoPayContractMoneyLv = (ListViewForScrollView) view.findViewById(R.id.decoration_no_pay_contract_money_lv);
        mNoPayBrokerageFeeNameTx = (TextView) view.findViewById(R.id.decoration_no_pay_brokerage_fee_name_tx);
        mNoPayBrokerageFeeDescTx = (TextView) view.findViewById(R.id.decoration_no_pay_brokerage_fee_desc_tx);
        mNoPayBrokerageFeeMoneyTx = (TextView) view.findViewById(R.id.decoration_no_pay_brokerage_fee_money_tx);
        mNoPayOptionalMoneyLv = (ListViewForScrollView) view.findViewById(R.id.decoration_no_pay_optional_money_lv);
        mNoPayOptionalCheckDetailRl = (RelativeLayout) view.findViewById(R.id.decoration_no_pay_optional_check_detail_rl);
        mNoPayOptionalLl = (LinearLayout) view.findViewById(R.id.decoration_no_pay_optional_money_ll);
        mNoPayBrokerageFeeRl = (RelativeLayout) view.findViewById(R.id.decoration_no_pay_brokerage_fee_rl);
        mNoPayJianliFeeRl = (RelativeLayout) view.findViewById(R.id.decoration_no_pay_jianli_fee_rl);
        mNoPayJianliFeeNameTx = (TextView) view.findViewById(R.id.decoration_no_pay_jianli_fee_name_tx);
        mNoPayJianliFeeDescTx = (TextView) view.findViewById(R.id.decoration_no_pay_jianli_fee_desc_tx);
        mNoPayJianliFeeMoneyTx = (TextView) view.findViewById(R.id.decoration_no_pay_jianli_fee_money_tx);
        mNoPayContractMoneyTotalLl = (LinearLayout) view.findViewById(R.id.decoration_no_pay_contract_total_money_ll);

        // The pay bar and its button are looked up in the activity, not in this fragment's view,
        // so they must exist in the host's layout; the parent toggles the bar through
        // setPayVisible.
        goPayLayout = (LinearLayout) mActivity.findViewById(R.id.decoration_construction_go_pay);
        goPayBtn = (Button) mActivity.findViewById(R.id.decoration_no_pay_go_pay_btn);
    }

    /**
     * Applies a fresh NodeContract to the page: share and address state first, then either an
     * empty layout when empty_data_status is 0, or the content for the contract's node.
     */
    private void initData() {
        if (nContract.contract_node == 3) {
            parentFragment.showRightShare(true, latestSchedule, nContract.share_url);
        } else {
            parentFragment.showRightShare(false, latestSchedule, null);
        }
        parentFragment.refreshAddress(nContract == null ? null : nContract.address_list);
        if (latestSchedule < 4) {
            parentFragment.showGoShareLayout(null);
        } else {
            parentFragment.showGoShareLayout(parentFragment.shareContent);
        }

        // With no data, the empty state is chosen by comparing now_schedule with currentPageIndex
        // (3). Values 0 and 3 show NO_DATA. A larger value such as 4 shows BEFORE_TYPE with the
        // schedule-4 text and a jump to schedule 4. A smaller value such as 2 shows AFTER_TYPE.
        if (nContract.empty_data_status == 0) {
            parentFragment.setPayVisible(false);
            // The pay bar is hidden first because none of the empty states has a payment to make.
            if (nContract.now_schedule == 0) {
                setEmptyLayout(NO_DATA, 1);
            } else if (nContract.now_schedule == currentPageIndex) {
                setEmptyLayout(NO_DATA, 1);
            } else if (nContract.now_schedule > currentPageIndex) {
                setEmptyLayout(BEFORE_TYPE, 1);
            } else {
                setEmptyLayout(AFTER_TYPE, 1);
            }
        } else {
            // loadData just fetched page 1, so the next load-more asks for page 2.
            nextPage = 2;
            // The first node of dynamic_filter becomes the default only when no filter has been
            // chosen yet, so a reload keeps the user's choice. An empty or null filter list leaves
            // currentDynamicFilter null, which makes notifyToLoadMore finish at once.
            if (currentDynamicFilter == null) {
                if (nContract.dynamic_filter != null && nContract.dynamic_filter.size() > 0) {
                    currrentSelectedNode = "0";
                    currentDynamicFilter = nContract.dynamic_filter.get(0);
                }
            }

            parentFragment.setMessage(null);
            initContent();
            switchLayout(nContract.contract_node);
        }
    }

    /**
     * Shows the external pay bar only for a contract at node 2 that loaded successfully. A
     * first_payment value of 0 or less greys the button and removes its listener; any other value
     * makes it start payByLink with the contract's pay_link_params. The value must parse as a
     * double. Node 3 hides the bar, and other nodes leave it as it is.
     */
    public void setPayDisply() {
        if (nContract != null && requestOk) {
            // Node 2 is the unpaid contract, the only layout with a payment to make.
            if (nContract.contract_node == 2) {
                parentFragment.setPayVisible(true);
                // For example, a value of "0" disables the button and "5000" enables it.
                if (nContract.first_payment != null && Double.parseDouble(nContract.first_payment.value) <= 0) {
                    goPayBtn.setBackgroundColor(getResources().getColor(R.color.lib_color_1));
                    goPayBtn.setOnClickListener(null);
                } else {
                    goPayBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_nff9000_pff7200_selector));
                    goPayBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(mActivity, "122260005");
                            PayManager.getInstance().payByLink(ConstructionManagerFragment.this.getActivity(), ConstructionManagerFragment.this.nContract.pay_link_params, null, "0", null);
                        }
                    });
                }
            } else if (nContract.contract_node == 3) {
                parentFragment.setPayVisible(false);
            }
        } else {
            parentFragment.setPayVisible(false);
        }
    }

    /**
     * Fills the header: chief name, contract number, the send button, and which of the two
     * contract entry points is active.
     */
    private void initContent() {
        chiefNameTx.setText(nContract.chief_name);
        contractNumTx.setText(getResources().getString(R.string.contract_number) + " : " + nContract.contract_sn);
        // The send button is shown only at node 3 with conceal equal to 0.
        if (3 == nContract.contract_node && 0 == nContract.conceal) {
            dynamicSendBtn.setVisibility(View.VISIBLE);
        } else {
            dynamicSendBtn.setVisibility(View.GONE);
        }
        // Node 2 offers the "more" image, which opens the list of quote, design and measure links.
        // Node 3 instead offers the payment description text, which opens
        // DecorationContractActivity. The listener of the hidden view is cleared so only the
        // visible one reacts.
        if (nContract.contract_node == 2) {
            mCheckMoreImg.setVisibility(View.VISIBLE);
            contractMoneyDescTx.setVisibility(View.GONE);
            mCheckMoreImg.setOnClickListener(this);
            contractMoneyDescTx.setOnClickListener(null);
        } else if (nContract.contract_node == 3) {
            mCheckMoreImg.setVisibility(View.GONE);
            contractMoneyDescTx.setVisibility(View.VISIBLE);
            mCheckMoreImg.setOnClickListener(null);
            contractMoneyDescTx.setOnClickListener(this);
            contractMoneyDescTx.setText(nContract.contract_pay_desc);
        }
        // Called here so the pay bar matches the contract that was just applied.
        setPayDisply();
    }

    private ConstructionNodeAdapter constructionNodeAdapter;

    /**
     * Switches the content area between the fee breakdown for node 2 and the dynamic list with its
     * node filter for node 3. Other nodes leave the layout untouched.
     */
    private void switchLayout(int contractType) {
        switch (contractType) {
            case 2:
                siteStaffBtn.setVisibility(View.GONE);
                parentFragment.notifyPullMode("pullFromStart");
                constructManagerLy.setVisibility(View.VISIBLE);
                nodeFilterLy.setVisibility(View.GONE);
                contentFl.setVisibility(View.VISIBLE);
                contentFl.setBackgroundResource(R.color.white);
                lvForScrollView.setVisibility(View.GONE);
                contractLineRl.setVisibility(View.GONE);
                noPayView.setVisibility(View.VISIBLE);
                setUpPayView();
                break;
            // Node 3 allows both pull directions because the dynamic list can be paged.
            case 3:
                siteStaffBtn.setVisibility(View.VISIBLE);
                parentFragment.notifyPullMode("both");
                constructManagerLy.setVisibility(View.VISIBLE);
                noPayView.setVisibility(View.GONE);
                contractLineRl.setVisibility(View.VISIBLE);
                nodeFilterLy.setVisibility(View.VISIBLE);
                contentFl.setVisibility(View.VISIBLE);
                contentFl.setBackgroundResource(R.color.transparent);
                // A new adapter is built on every switch from the latest dynamic_filter list.
                constructionNodeAdapter = new ConstructionNodeAdapter(mActivity, nContract.dynamic_filter);
                constructionNodeAdapter.setOnItemClickListener(this);
                // Restores the selected node; with no selection yet, the first node ("0") is
                // highlighted.
                constructionNodeAdapter.currentSelected = TextUtils.isEmpty(currrentSelectedNode) ? "0" : currrentSelectedNode;
                recyclerView.setAdapter(constructionNodeAdapter);
                setListView(contractType);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the dynamic list the progress adapter shows. requestDynamic replaces or extends its
     * dynamic_list, and the handler and requestCheck index into it by position.
     */
    private NodeContract currentNodeContract = new NodeContract();

    /**
     * Shows page 1 of the dynamics from nContract, or the NO_DYNAMIC placeholder at interface
     * level 2, which keeps the header and filter row visible.
     */
    private void setListView(int contractType) {
        // Assigned by reference, so appending later pages also grows nContract.dynamic_list until
        // a first-page result replaces the list.
        currentNodeContract.dynamic_list = nContract.dynamic_list;
        if (currentNodeContract.dynamic_list == null || currentNodeContract.dynamic_list.size() <= 0) {
            setEmptyLayout(NO_DYNAMIC, 2);
        } else {
            progressAdapter = new ConstructionProgressAdapter(mActivity, currentNodeContract.dynamic_list, mHandler);
            lvForScrollView.setAdapter(progressAdapter);
            lvForScrollView.setVisibility(View.VISIBLE);
            completePayLine.setVisibility(View.VISIBLE);
        }
    }

    ConstructionProgressAdapter progressAdapter;

    /**
     * The optional service fees currently selected. updateContractPay sums them, and handler
     * messages 200 and 201 add or remove entries.
     */
    private List<MoneyTermContent> list = new ArrayList<>();

    /**
     * Fills the node 2 fee breakdown. The first payment and work money show "￥0.00" when missing.
     * The room service and jianli fee rows appear only when a name is present, and the required
     * and optional fee lists only when they have data.
     */
    private void setUpPayView() {
        String defaultValue = "￥0.00";
        mNoPayFirstPaymentsTotalTx.setText(nContract.first_payment != null ? "￥" + nContract.first_payment.value : defaultValue);
        mNoPayContractMoneyTotalTx.setText(nContract.contract_work_money != null ? "￥" + nContract.contract_work_money.value : defaultValue);
        if (nContract.room_service != null && !TextUtils.isEmpty(nContract.room_service.name)) {
            mNoPayBrokerageFeeRl.setVisibility(View.VISIBLE);
            mNoPayBrokerageFeeMoneyTx.setText("￥" + nContract.room_service.value);
            mNoPayBrokerageFeeDescTx.setText(nContract.room_service.notify);
        } else {
            mNoPayBrokerageFeeRl.setVisibility(View.GONE);
        }

        if (nContract.jianli_fee != null && !TextUtils.isEmpty(nContract.jianli_fee.name)) {
            mNoPayJianliFeeRl.setVisibility(View.VISIBLE);
            mNoPayJianliFeeMoneyTx.setText("￥" + nContract.jianli_fee.value);
            mNoPayJianliFeeDescTx.setText(nContract.jianli_fee.notify);
            mNoPayJianliFeeNameTx.setText(nContract.jianli_fee.name);
        } else {
            mNoPayJianliFeeRl.setVisibility(View.GONE);
        }

        if (nContract.contract_work_money != null) {
            mNoPayContractMoneyTotalLl.setVisibility(View.VISIBLE);
            ContractRequiredAdapter contractRequiredAdapter = new ContractRequiredAdapter(mActivity);
            mNoPayContractMoneyLv.setAdapter(contractRequiredAdapter);
            contractRequiredAdapter.setList(nContract.contract_work_money.content);
        } else {
            mNoPayContractMoneyTotalLl.setVisibility(View.GONE);
        }

        if (nContract.service_fee != null && nContract.service_fee.size() > 0) {
            mNoPayOptionalLl.setVisibility(View.VISIBLE);
            ContractOptionalAdapter contractOptionalAdapter = new ContractOptionalAdapter(mActivity, mHandler);
            mNoPayOptionalMoneyLv.setAdapter(contractOptionalAdapter);
            contractOptionalAdapter.setList(nContract.service_fee);
        } else {
            mNoPayOptionalLl.setVisibility(View.GONE);
        }

        // Rebuilds the selection from the service_fee entries whose checked is 1, so list starts
        // in step with what ContractOptionalAdapter shows.
        list.clear();
        if (nContract.service_fee != null && nContract.service_fee.size() > 0) {
            for (int i = 0; i < nContract.service_fee.size(); i++) {
                if (nContract.service_fee.get(i).checked == 1) {
                    list.add(nContract.service_fee.get(i));
                }
            }
        }
    }

    private ContractNoPayAdpter noPayAdpter;
    private ContractDetailDialog dialog;
    private BigDecimal totalPay;

    /**
     * The first payment equals the selected optional fees plus work money, room service and jianli
     * fee. For example, 300 + 200.5 + 10000 + 500 + 0 = 11000.5, shown as "￥11000.50".
     * contract_work_money must be non-null with a numeric value; a missing room service or jianli
     * fee counts as 0.
     */
    private void updateContractPay() {
        // The optional fees are summed from their value strings with BigDecimal, which throws if a
        // value is not numeric.
        BigDecimal tempTotal = new BigDecimal(0);
        totalPay = new BigDecimal(0);
        // An empty selection leaves tempTotal at 0, so the total is the fixed fees alone.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                tempTotal = tempTotal.add(new BigDecimal(list.get(i).value));
            }
        }
        // The fixed fees pass through Double.parseDouble before becoming BigDecimal, so they carry
        // the double's exact binary value. Empty or missing room service and jianli fee values add
        // zero.
        totalPay = totalPay.add(tempTotal).add(new BigDecimal(Double.parseDouble(nContract.contract_work_money.value)))
                .add(nContract.room_service == null || TextUtils.isEmpty(nContract.room_service.value) ? BigDecimal.ZERO : new BigDecimal(Double.parseDouble(nContract.room_service.value)))
                .add(nContract.jianli_fee == null || TextUtils.isEmpty(nContract.jianli_fee.value) ? BigDecimal.ZERO : new BigDecimal(Double.parseDouble(nContract.jianli_fee.value)));
        // The sum is turned back into a double for formatToString, which drops the decimals only
        // for whole amounts.
        String totalPayStr = formatToString(totalPay.doubleValue());
        mNoPayFirstPaymentsTotalTx.setText("￥" + totalPayStr);
        // Written back into first_payment so setPayDisply's check that the value is above zero
        // sees the recomputed amount.
        nContract.first_payment.value = totalPayStr;
    }

    /**
     * Replaces the content with one placeholder chosen by type. interfaceTag 1 hides the header,
     * the filter row and the content; tag 2 keeps the header and filter row visible and hides only
     * the content. Pull mode is always reduced to pull-from-start.
     */
    private void setEmptyLayout(int type, int interfaceTag) {
        parentFragment.notifyPullMode("pullFromStart");
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Tags other than 1 and 2 leave those three views as they are.
        if (1 == interfaceTag) {
            constructManagerLy.setVisibility(View.GONE);
            nodeFilterLy.setVisibility(View.GONE);
            contentFl.setVisibility(View.GONE);
        } else if (2 == interfaceTag) {
            constructManagerLy.setVisibility(View.VISIBLE);
            nodeFilterLy.setVisibility(View.VISIBLE);
            contentFl.setVisibility(View.GONE);
        }
        emptyLayout.setVisibility(View.VISIBLE);
        // The cast requires emptyLayout to sit in a LinearLayout, because the gravity is changed
        // on its LinearLayout.LayoutParams.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) emptyLayout.getLayoutParams();
        // Earlier placeholders are removed so only one is shown at a time.
        emptyLayout.removeAllViews();
        switch (type) {
            case BEFORE_TYPE:
                View beforeView = inflater.inflate(R.layout.view_after_order_empty, null);
                ((TextView) beforeView.findViewById(R.id.view_afater_order_empty_desc_above_tx)).setText(getBeforeText());
                Button jumpBtn = (Button) beforeView.findViewById(R.id.view_afater_order_empty_btn);
                jumpBtn.setText(getBtnText(BEFORE_TYPE));
                jumpBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parentFragment.switchFragment(latestSchedule);
                    }
                });
                lp.gravity = Gravity.TOP;
                emptyLayout.setLayoutParams(lp);
                emptyLayout.addView(beforeView);
                break;
            case AFTER_TYPE:
                View afterView = inflater.inflate(R.layout.view_after_order_empty, null);
                ((TextView) afterView.findViewById(R.id.view_afater_order_empty_desc_above_tx)).setText(getAfterText());
                Button jumpBtn1 = (Button) afterView.findViewById(R.id.view_afater_order_empty_btn);
                jumpBtn1.setText(getBtnText(AFTER_TYPE));
                jumpBtn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parentFragment.switchFragment(latestSchedule);
                    }
                });
                lp.gravity = Gravity.TOP;
                emptyLayout.setLayoutParams(lp);
                emptyLayout.addView(afterView);
                break;
            // The retry repeats the request that failed. Tag 1 reloads the whole contract. Tag 2
            // asks for nextPage again with the current filter, which must be non-null there
            // because dynamic_num is read from it.
            case NETWORK_ERROR_TYPE:
                View tryLoadView = inflater.inflate(R.layout.view_decoration_error_try_load, null);
                Button reLoadBtn = (Button) tryLoadView.findViewById(R.id.decoration_error_load_try_btn);
                reLoadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emptyLayout.setVisibility(View.GONE);
                        // interfaceTag is read inside the listener; this compiles because it is an
                        // unchanged parameter, which Java treats as effectively final.
                        if (1 == interfaceTag) {
                            loadData();
                        } else if (2 == interfaceTag) {
                            showBar();
                            contentFl.setVisibility(View.VISIBLE);
                            requestDynamic(CC.getUCode(), parentFragment.queryAddressId, "" + nextPage, currentDynamicFilter.dynamic_num);
                        }
                    }
                });
                lp.gravity = Gravity.CENTER;
                emptyLayout.setLayoutParams(lp);
                emptyLayout.addView(tryLoadView);
                break;
            case NO_DYNAMIC:
                View noDynamic = inflater.inflate(R.layout.view_currency_no_dynamic, null);
                lp.gravity = Gravity.CENTER;
                emptyLayout.setLayoutParams(lp);
                emptyLayout.addView(noDynamic);
                break;
            case NO_DATA:
                View noDataView = inflater.inflate(R.layout.view_load_no_data_empty, null);
                lp.gravity = Gravity.CENTER;
                emptyLayout.setLayoutParams(lp);
                emptyLayout.addView(noDataView);
                break;
        }
    }

    /**
     * Wires the fragment-level clicks. Everything except the optional fee detail row goes to
     * onClick, which dispatches on the view id.
     */
    private void initListener() {
        contractMoneyDescTx.setOnClickListener(this);
        dynamicSendBtn.setOnClickListener(this);
        contactChiefImg.setOnClickListener(this);
        siteStaffBtn.setOnClickListener(this);
        contactChiefLayout.setOnClickListener(this);
        // Opens contract_detail_link in a web page.
        mNoPayOptionalCheckDetailRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mActivity, "122260004");
                WebActivity.start(mActivity, "合同详情", nContract.contract_detail_link);
            }
        });
    }

    private ContactChiefDialog mChiefDialog;

    /**
     * Creates the chief contact dialog once and routes its message and call rows to onClick. Later
     * calls reuse it and only show it when it is hidden.
     */
    private void showDialog() {
        if (mChiefDialog == null) {
            mChiefDialog = ContactChiefDialog.newInstance(mActivity);
            mChiefDialog.view.findViewById(R.id.linMessage).setOnClickListener(this);
            mChiefDialog.view.findViewById(R.id.linCall).setOnClickListener(this);
        }
        if (!mChiefDialog.isShowing()) {
            mChiefDialog.show();
        }
    }

    /**
     * Dispatches clicks from the header, the chief dialog and the contract option rows by view id.
     * Most branches dismiss their dialog after acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Requires measure_id and chief_id to parse as ints. When the parent has no
            // queryAddressId, the first entry of address_list is used, so that list must then be
            // non-empty.
            case R.id.decoration_construct_check_contract_money_desc_tx:
                if (!TextUtils.isEmpty(nContract.contract_pay_desc)) {
                    MobclickAgent.onEvent(mActivity, "122260006");
                    // The schedule is read again from preferences rather than from latestSchedule;
                    // a missing value passes 0.
                    DecorationContractActivity.showActivity(mActivity, nContract.contract_id,nContract.order_id,Integer.parseInt(nContract.measure_id),Integer.parseInt(nContract.chief_id),
                            App.getContext().getSharedPreferences("decoration_schedule", Context.MODE_PRIVATE).getInt("decoration_latest_schedule" + AccountManager.getInstance().getAccount().userid,0),
                            TextUtils.isEmpty(parentFragment.queryAddressId)?Integer.parseInt(nContract.address_list.get(0).address_id):Integer.parseInt(parentFragment.queryAddressId));
                }
                break;
            case R.id.decoration_construct_check_contract_more_img:
                showMoreOperateDialog();
                break;
            case R.id.decoration_construct_contact_chief_rl:
                showDialog();
                break;
            case R.id.decoration_construct_dynamic_send_btn:
                MobclickAgent.onEvent(mActivity, "122260008");
                ReleaseDynamicActivity.showActivity(mActivity, "" + nContract.contract_id, "" + nContract.chief_id);
                break;
            case R.id.decoration_construct_site_staff_btn:
                MobclickAgent.onEvent(mActivity, "122260007");
                SiteStaffAdvisoryActivity.startActivity(mActivity, nContract.contract_id);
                break;
            // These four rows match the options of the more-operations list and repeat the logic
            // of handleJump.
            case R.id.decoration_construction_contract_buy_rl:
                AccessoriesBuyActivity.showActivity(mActivity, "" + nContract.contract_id);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case R.id.decoration_construction_contract_design_rl:
                MobclickAgent.onEvent(getActivity(),"122240015","施工进度");
                if (nContract.design_id > 0 && !TextUtils.isEmpty(nContract.view_afw_plan)) {
                    WebActivity.start(mActivity, getChiefName(nContract.chief_name) + "设计图", nContract.view_afw_plan);
                } else {
                    ToastUtil.showLongToast(getContext(), "工长还未提供设计图哦");
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            // The measure drawing comes first through AifuwoManager when gauge_status is 1 and
            // house_num is set. Otherwise view_plan opens in a web page when gauge_id is above 0.
            // Otherwise a toast says no measure drawing has been provided.
            case R.id.decoration_construction_contract_measure_rl:
                MobclickAgent.onEvent(getActivity(),"122240014","施工进度");
                // Same order of cases as the measure branch of handleJump, so both entry points
                // show the same drawing.
                if (nContract.gauge_status == 1 && !TextUtils.isEmpty(nContract.house_num)) {
                    AifuwoManager.getInstance().startDraw(getContext(), String.valueOf(nContract.house_num), nContract.measure_id);
                } else if (nContract.gauge_id > 0 && !TextUtils.isEmpty(nContract.view_plan)) {
                    WebActivity.start(getActivity(), getChiefName(nContract.chief_name) + "测量图", nContract.view_plan);
                } else {
                    ToastUtil.showLongToast(getContext(), "工长还未提供测量图哦");
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case R.id.decoration_construction_contract_offer_order_rl:
                QuotePreviewActivity.start(mActivity, "" + nContract.quota_id, nContract.chief_name, nContract.afw_quota_id);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case R.id.linCall:
                AndroidUtil.call(nContract.chief_mobile, null);
                if (mChiefDialog != null && mChiefDialog.isShowing()) {
                    mChiefDialog.dismiss();
                }
                break;
            // Chat opens only when chief_id, chief_name, chief_mobile and pic_url are all
            // non-empty. The dialog is dismissed either way.
            case R.id.linMessage:
                // The if has no braces and guards only the ChatActivity call.
                if (!TextUtils.isEmpty(nContract.chief_id) && !TextUtils.isEmpty(nContract.chief_name) &&
                        !TextUtils.isEmpty(nContract.chief_mobile) && !TextUtils.isEmpty(nContract.pic_url))
                    ChatActivity.showActivity(mActivity, nContract.chief_id, nContract.pic_url, nContract.chief_name, nContract.chief_mobile);

                if (mChiefDialog != null && mChiefDialog.isShowing()) {
                    mChiefDialog.dismiss();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the option list for node 2. The quote entry is added only when quota_id is above 0 or
     * afw_quota_id is set, so positions move, and handleJump matches by label text instead of by
     * index.
     */
    private void showMoreOperateDialog() {
        final List<String> clickList = new ArrayList<>();
        // For example, with quota_id 0 and no afw_quota_id the list has two entries, and position
        // 0 is the design drawing.
        if (nContract.quota_id > 0 || !TextUtils.isEmpty(nContract.afw_quota_id)) {
            clickList.add("查看报价单");
        }
        clickList.add("查看设计图");
        clickList.add("查看测量图");
        ListDialog.newInstance(mActivity).withItemClick(new ListDialog.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                handleJump(position, clickList);
            }
        }).fillData(clickList).show();
    }

    /**
     * Resolves the tapped position through the label text, so these case strings must stay
     * identical to the ones added in showMoreOperateDialog. An unknown label does nothing.
     */
    private void handleJump(int position, List<String> clickList) {
        switch (clickList.get(position)) {
            case "查看报价单":
                MobclickAgent.onEvent(mActivity, "122260001");
                QuotePreviewActivity.start(mActivity, "" + nContract.quota_id, nContract.chief_name, nContract.afw_quota_id);
                break;
            case "查看设计图":
                MobclickAgent.onEvent(mActivity, "122260002");
                if (nContract.design_id > 0 && !TextUtils.isEmpty(nContract.view_afw_plan)) {
                    WebActivity.start(mActivity, getChiefName(nContract.chief_name) + "设计图", nContract.view_afw_plan);
                } else {
                    ToastUtil.showLongToast(getActivity(), "工长还未提供设计图哦");
                }
                break;
            case "查看测量图":
                MobclickAgent.onEvent(mActivity, "122260003");
                if (nContract.gauge_status == 1 && !TextUtils.isEmpty(nContract.house_num)) {
                    AifuwoManager.getInstance().startDraw(getContext(), String.valueOf(nContract.house_num), nContract.measure_id);
                } else if (nContract.gauge_id > 0 && !TextUtils.isEmpty(nContract.view_plan)) {
                    WebActivity.start(mActivity, getChiefName(nContract.chief_name) + "测量图", nContract.view_plan);
                } else {
                    ToastUtil.showLongToast(getActivity(), "工长还未提供测量图哦");
                }
                break;
        }
    }

    /**
     * A tapped filter node restarts paging at page 1 for that node and clears any placeholder.
     * Data that is not a DynamicFilter is ignored, though nextPage is reset either way.
     */
    @Override
    public void onItemClick(View view, Object data, String position) {
        // Reset before the request so requestDynamic's callback takes the first-page path and
        // replaces the list instead of appending.
        nextPage = 1;
        if (data instanceof DynamicFilter) {
            currentDynamicFilter = (DynamicFilter) data;
            currrentSelectedNode = position;
            currentRequestType = 1;
            parentFragment.notifyPullMode("both");
            showBar();
            requestDynamic(CC.getUCode(), parentFragment.queryAddressId, "" + nextPage, currentDynamicFilter.dynamic_num);
            contentFl.setVisibility(View.VISIBLE);
            removeEmptyLayout();
        }
    }

    /**
     * Asks for nextPage with the current filter. Without a filter there is nothing to page, so the
     * parent's load-more ends at once.
     */
    public void notifyToLoadMore() {
        currentRequestType = 1;
        // currentDynamicFilter stays null when the contract came with no dynamic_filter entries.
        if (currentDynamicFilter == null) {
            parentFragment.notifyToLoadMoreComplete();
        } else {
            requestDynamic(CC.getUCode(), parentFragment.queryAddressId, "" + nextPage, currentDynamicFilter.dynamic_num);
        }
    }

    /**
     * True only during the synchronous part of notifyToRefresh; loadData reads it to skip the
     * blocking progress bar.
     */
    private boolean isPullRefresh;

    /**
     * Pull-to-refresh entry point: reloads page 1 without the blocking bar and clears the
     * placeholder while the request runs.
     */
    public void notifyToRefresh() {
        currentRequestType = 0;
        // Must be set before loadData and cleared after it, since loadData reads the flag only at
        // the start of the call.
        isPullRefresh = true;
        loadData();
        hideEmptLayout(1);
        isPullRefresh = false;
    }

    /**
     * Hides and empties the placeholder. interfaceType 1 also hides the header, filter and
     * content; 2 keeps the header and filter row.
     */
    private void hideEmptLayout(int interfaceType) {
        if (1 == interfaceType) {
            constructManagerLy.setVisibility(View.GONE);
            nodeFilterLy.setVisibility(View.GONE);
            contentFl.setVisibility(View.GONE);
        } else if (2 == interfaceType) {
            constructManagerLy.setVisibility(View.VISIBLE);
            nodeFilterLy.setVisibility(View.VISIBLE);
            contentFl.setVisibility(View.GONE);
        }
        removeEmptyLayout();
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Requests one page of dynamics for a filter node, sending no contract id. Page 1 replaces the
     * shown list or shows NO_DYNAMIC. Later pages are appended, or produce a toast when empty, and
     * nextPage moves on only after a non-empty page.
     */
    private void requestDynamic(String uCode, String address_id, String nextP, String dynamicNum) {
        API.me().DecorationContract(uCode, address_id, nextP, dynamicNum, null).go(new PrepareCallback<NodeContract>() {
            @Override
            public boolean prepare(String jsonString, NodeContract nodeContract) {
                App.getContext().getSharedPreferences("decoration_schedule", Context.MODE_PRIVATE).edit().
                        putInt("decoration_latest_schedule" + AccountManager.getInstance().getAccount().userid, nodeContract.now_schedule).commit();
                return true;
            }

            @Override
            public void onFinish(NodeContract nodeContract) {
                dismissBar();
                parentFragment.notifyToLoadMoreComplete();
                // Example: a filter tap sets nextPage to 1; a non-empty reply replaces the list
                // and raises it to 2; each non-empty load-more then appends and raises it, to 3
                // and so on; an empty load-more leaves it unchanged.
                if (nextPage > 1) {
                    if (nodeContract.dynamic_list != null && nodeContract.dynamic_list.size() > 0) {
                        nextPage++;
                        if (currentNodeContract.dynamic_list == null) {
                            currentNodeContract.dynamic_list = new ArrayList<>();
                        }
                        currentNodeContract.dynamic_list.addAll(nodeContract.dynamic_list);
                        progressAdapter.clearToSetChange(currentNodeContract.dynamic_list);
                    } else {
                        ToastUtil.showLongToast(mActivity, "没有动态了");
                    }
                } else {
                    // The adapter is created here only when setListView never made one, for
                    // instance when page 1 of the contract had no dynamics.
                    if (nodeContract.dynamic_list != null && nodeContract.dynamic_list.size() > 0) {
                        nextPage++;
                        currentNodeContract.dynamic_list = nodeContract.dynamic_list;
                        if (progressAdapter == null) {
                            progressAdapter = new ConstructionProgressAdapter(mActivity, currentNodeContract.dynamic_list, mHandler);
                            lvForScrollView.setAdapter(progressAdapter);
                            lvForScrollView.setVisibility(View.VISIBLE);
                            completePayLine.setVisibility(View.VISIBLE);
                        } else {
                            progressAdapter.clearToSetChange(currentNodeContract.dynamic_list);
                        }
                    } else {
                        // Cleared so later appends start from a new list instead of the previous
                        // node's items.
                        currentNodeContract.dynamic_list = null;
                        setEmptyLayout(NO_DYNAMIC, 2);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showLongToast(mActivity, message);
                parentFragment.notifyToLoadMoreComplete();
                dismissBar();
            }

            @Override
            public void onNetworkError(boolean timeout) {
                ToastUtil.showLongToast(mActivity, "暂无网络，请稍后重试");
                parentFragment.notifyToLoadMoreComplete();
                dismissBar();
                setEmptyLayout(NETWORK_ERROR_TYPE, 2);
            }
        });
    }

    /**
     * Sends an acceptance result for one dynamic: operation 2 passes it, -2 rejects it. On success
     * the item at itemPosition is updated and a CheckSuccessEvent is posted, so itemPosition must
     * already be set by handler message 113.
     */
    public void requestCheck(final int operation, final NodeDynamic dynamic) {
        showBar();
        API.me().solicit(CC.getUCode(), "" + dynamic.dynamic_id, "" + operation).go(new PrepareCallback<String>() {
            @Override
            public boolean prepare(String jsonString, String s) {
                return true;
            }

            @Override
            public void onFinish(String message) {
                dismissBar();
                ToastUtil.showLongToast(mActivity, message);
                // When no progress adapter exists, no list is shown and nothing is updated. The
                // result is still shown as a toast.
                if (progressAdapter != null) {
                    if (operation == 2) {
                        currentNodeContract.dynamic_list.get(itemPosition).dynamic_operate = 2;
                        EventBus.getDefault().post(new CheckSuccessEvent(1));
                    } else if (operation == -2) {
                        currentNodeContract.dynamic_list.get(itemPosition).dynamic_operate = 0;
                        EventBus.getDefault().post(new CheckSuccessEvent(0));
                    }
                    progressAdapter.notifyDataSetChanged(currentNodeContract.dynamic_list);
                }
            }

            @Override
            public void onError(int code, String message) {
                dismissBar();
                ToastUtil.showLongToast(mActivity, message);
            }

            @Override
            public void onNetworkError(boolean timeout) {
                dismissBar();
                ToastUtil.showLongToast(mActivity, "暂无网络，请稍后重试");
            }
        });
    }

    /**
     * Position recorded from arg1 of message 113, for requestCheck's callback. -1 means no check
     * has been started.
     */
    private int itemPosition = -1;
    /**
     * Position recorded from arg1 of message 112. The comment callback reads it when the comment
     * screen finishes.
     */
    private int dynamicPosForCommnet = -1;
    private int evlatePosition = -1;
    /**
     * Receives the taps the progress and optional fee adapters post. msg.obj carries the item and
     * arg1 its position.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 111 opens CompleteCommentActivity when the node is "401000" and
                // NodeAmountActivity for every other node, passing the contract, chief and dynamic
                // ids.
                case 111:
                    MobclickAgent.onEvent(mActivity, "122260011");
                    final NodeDynamic dynamic = (NodeDynamic) msg.obj;
                    evlatePosition = msg.arg1;
                    if (TextUtils.equals("401000", dynamic.dynamic_node)) {
                        CompleteCommentActivity.showActivity(mActivity, "" + nContract.contract_id, "" + nContract.chief_id, "" + dynamic.dynamic_node, "" + dynamic.dynamic_id);
                    } else {
                        NodeAmountActivity.showActivity(mActivity, "" + nContract.chief_id, "" + nContract.contract_id, "" + dynamic.dynamic_node, dynamic.dynamic_name, "" + dynamic.dynamic_id);
                    }
                    break;
                // 112 opens the comment screen for the dynamic at arg1.
                case 112:
                    MobclickAgent.onEvent(mActivity, "122260010");
                    dynamicPosForCommnet = msg.arg1;
                    dynamicComment(dynamicPosForCommnet);
                    break;
                // 113 asks the user to confirm the result. The cancel button rejects (-2) and the
                // OK button passes (2); both go to requestCheck.
                case 113:
                    MobclickAgent.onEvent(mActivity, "122260009");
                    final NodeDynamic dynamicToCheck = (NodeDynamic) msg.obj;
                    itemPosition = msg.arg1;
                    NiftyDialog.newInstance(mActivity).withCancelTouchOutside().withMessageNoTitle("请确认验收结果").withBtnCancelText("验收不通过").withBtnOKText("验收通过").withBtnCancelClick(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestCheck(-2, dynamicToCheck);
                                }
                            }
                    ).withBtnOkClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestCheck(2, dynamicToCheck);
                        }
                    }).show();
                    break;
                // 114 opens MyCommentActivity for the tapped dynamic's markid, name and node.
                case 114:
                    NodeDynamic dyna = (NodeDynamic) msg.obj;
                    MyCommentActivity.showActivity(mActivity, dyna.dynamic_markid + "", dyna.dynamic_name, dyna.dynamic_node);
                    break;
                // 200 selects the optional fee at arg1, adds it to list and recomputes the first
                // payment. 201 reverses this and is ignored while list is empty.
                case 200:
                    nContract.service_fee.get(msg.arg1).checked = 1;
                    list.add((MoneyTermContent) msg.obj);
                    updateContractPay();
                    break;
                // list.remove relies on MoneyTermContent equality, so obj must be the same entry,
                // or an equal one, that message 200 added.
                case 201:
                    if (list.size() != 0) {
                        nContract.service_fee.get(msg.arg1).checked = 0;
                        list.remove((MoneyTermContent) msg.obj);
                        updateContractPay();
                    }
                    break;
            }
        }
    };

    /**
     * Opens the comment screen for a dynamic. When it reports back, the returned count is added to
     * that item's comment_count and the list is refreshed.
     */
    private void dynamicComment(int clickDynamic) {
        final NodeDynamic dynamic = currentNodeContract.dynamic_list.get(clickDynamic);
        CasesCommentActivity.startActivity(mActivity, "" + nContract.contract_id, "" + nContract.chief_id, "" + dynamic.dynamic_id,
                new Callback<Integer>() {
                    @Override
                    public void onFinish(Integer integer) {
                        // Reads dynamicPosForCommnet at completion time, not the clickDynamic
                        // argument. An empty count is taken as "0".
                        String count = currentNodeContract.dynamic_list.get(dynamicPosForCommnet).comment_count;
                        if (TextUtils.isEmpty(count)) {
                            count = "0";
                        }
                        // Example: a stored count of "3" and a callback value of 2 store "5". The
                        // stored count must be an integer string.
                        currentNodeContract.dynamic_list.get(dynamicPosForCommnet).comment_count = "" + (integer + Integer.parseInt(count));
                        progressAdapter.clearToSetChange(currentNodeContract.dynamic_list);
                    }

                    @Override
                    public void onError(int code, String message) {
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {

                    }
                });
    }

    /**
     * Text for AFTER_TYPE, chosen by latestSchedule 1 to 3. Any other schedule gives an empty
     * string.
     */
    private String getAfterText() {
        String text = "";
        switch (latestSchedule) {
            case 1:
                text = "您预约的工长还没有量房哦\n请查看预约受理,跟进工长最新进度";
                break;
            case 2:
                text = "您预约的工长正在量房哦\n请查看量房报价,选择工长签约";
                break;
            case 3:
                text = "您预约的工长正在施工\n请查看施工进度,跟进装修进程";
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Text for BEFORE_TYPE for schedules 2 to 4. Schedule 1 and unknown values give an empty
     * string.
     */
    private String getBeforeText() {
        String text = "";
        switch (latestSchedule) {
            case 1:
                break;
            case 2:
                text = "您预约的工长已经量房了哦\n请查看量房报价,选择工长";
                break;
            case 3:
                text = "您预约的工长已经在施工了\n请查看施工进度,跟进装修进程";
                break;
            case 4:
                text = "您的装修工程已经完工了,进行评价打分\n分享自己的装修故事吧";
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Button label for the two jump placeholders, keyed by type and latestSchedule. Unmatched
     * combinations give an empty label.
     */
    private String getBtnText(int type) {
        String text = "";
        if (BEFORE_TYPE == type) {
            switch (latestSchedule) {
                case 1:
                    break;
                case 2:
                    text = "查看量房报价";
                    break;
                case 3:
                    text = "查看施工进度";
                    break;
                case 4:
                    text = "查看竣工评价";
                    break;
                default:
                    break;
            }

        } else if (AFTER_TYPE == type) {
            switch (latestSchedule) {
                case 1:
                    text = "查看预约工长";
                    break;
                case 2:
                    text = "去选定工长";
                    break;
                case 3:
                    text = "查看竣工评价";
                    break;
                default:
                    break;
            }
        }
        return text;
    }

    /**
     * Clears the placeholder's children but leaves its visibility alone; hideEmptLayout also hides
     * it.
     */
    private void removeEmptyLayout() {
        if (emptyLayout != null && emptyLayout.getChildCount() > 0) {
            emptyLayout.removeAllViews();
        }
    }

    /**
     * Takes the part after ":" when the name splits into exactly two parts, otherwise the first
     * part, and appends "的" as a prefix for the drawing titles. For example, "X:Y" gives "Y的". A
     * null split result gives "".
     */
    private String getChiefName(String str) {
        String[] resultArray = StringUtil.convertToArray(str, ":");
        if (resultArray == null) {
            return "";
        } else {
            // Three or more parts, or one part, fall back to the first element.
            if (resultArray.length == 2) {
                return resultArray[1] + "的";
            } else {
                return resultArray[0] + "的";
            }
        }
    }

    /**
     * Whole amounts print with no decimals, and others with exactly two. For example, 12000.0
     * rounds to 12000, the difference is 0, and it prints "12000". For 11000.5 the rounding gives
     * 11001, the difference is 0.5, and it prints "11000.50".
     */
    public static String formatToString(double format) {
        return (Math.round(format) - format == 0) ? String.valueOf((long) format) : new DecimalFormat("#0.00").format(format);
    }
}
