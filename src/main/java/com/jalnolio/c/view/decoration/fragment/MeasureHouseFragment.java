/*
 * Shows the measuring-stage orders and their foremen, loaded from the server, and swaps between
 * that list and a panel for stage hints, no data or network errors. onCreateView inflates the view
 * once and calls loadData. The request's prepare step stores now_schedule in fields and in
 * preferences keyed by user id, and onFinish replaces nMeasure and runs initData. initData either
 * fills the panel or builds a WorkOrderAdapter wired to mHandler, whose messages lead to dialogs,
 * server requests or other screens; requests that change state then call loadData again. Address
 * id, refresh notifications and stage switching are shared with the parent
 * MyDecorationHasOrderFragment.
 */
package com.jalnolio.c.view.decoration.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.aifuwo.AifuwoManager;
import com.jalnolio.c.entity.Dissatisfied;
import com.jalnolio.c.entity.NodeMeasure;
import com.jalnolio.c.entity.Order;
import com.jalnolio.c.entity.OrderChief;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.PayManager;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.decoration.activity.ForemanScheduleActivity;
import com.jalnolio.c.view.decoration.activity.MeasureHouseEvaluateActivity;
import com.jalnolio.c.view.decoration.activity.QuotePreviewActivity;
import com.jalnolio.c.view.decoration.activity.SignActivity;
import com.jalnolio.c.view.decoration.adapter.WorkOrderAdapter;
import com.jalnolio.c.view.decoration.view.DecorationManager;
import com.jalnolio.c.view.decoration.view.ListDialog;
import com.jalnolio.c.view.home.fragment.HomepageHasOwnerFragment;
import com.jalnolio.c.view.home.fragment.HomepageMeasureUserFragment;
import com.jalnolio.c.view.home.fragment.HomepageNoOwnerFragment;
import com.jalnolio.common.view.ListViewForScrollView;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.StringUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Must be hosted inside MyDecorationHasOrderFragment: onCreateView casts getParentFragment to that
 * type, so any other host throws ClassCastException.
 */
public class MeasureHouseFragment extends BaseFragmentForOver implements View.OnClickListener {

    /**
     * Used as the page name for the analytics page start and end calls in onResume and onPause.
     */
    private static final String TAG = MeasureHouseFragment.class.getSimpleName();
    private ListViewForScrollView lvForScrollView;
    private FrameLayout emptyLayout;
    private View rootView;
    private ImageView openSwitchImg;
    /**
     * checkContractLy and securityLy are shown and hidden together by the arrow toggle in onClick;
     * platDescLy depends on the stage and on whether the data is empty.
     */
    private LinearLayout checkContractLy, securityLy, platDescLy;
    private MyDecorationHasOrderFragment parentFragment;
    /**
     * Starts as an empty instance so onShowChange and onClick can read its fields before the first
     * load; a load only replaces it with a non-null response.
     */
    private NodeMeasure nMeasure = new NodeMeasure();
    /**
     * Set true by onCreateView so that the onStart right after view creation skips updateView;
     * later onStart calls, such as returning from another activity, run it.
     */
    private boolean isReCreate;
    /**
     * orderPos and chiefPos index nMeasure.order_list and that order's chief_list; they are set by
     * messages 52 and 61 and read later by updateView and the jumpOrderDetail callback.
     */
    private int orderPos;
    private int chiefPos;
    private View footerView;
    private WorkOrderAdapter workOrderAdapter;
    private LayoutInflater mInflater;
    /**
     * Stage used to pick hint and button texts, which are defined for 1 to 3; set from
     * now_schedule on load or from preferences in onShowChange.
     */
    private int latestSchedule;
    /**
     * Compared with now_schedule in initData: with value 2, a schedule of 2 or 3 gives BEFORE_TYPE
     * and a schedule of 1 gives AFTER_TYPE.
     */
    private int currentPageIndex = 2;
    /**
     * Panel type codes for setEmptyLayout; showEmptyLayout treats every value except BEFORE_TYPE,
     * including 0, as "show the panel".
     */
    private final int BEFORE_TYPE = 1;
    private final int AFTER_TYPE = 2;
    private final int NETWORK_ERROR = 3;
    private final int NO_DATA = 4;
    /**
     * Set after any successful urge, so every later urge in this fragment instance goes to the
     * call-foreman dialog, whichever foreman is chosen.
     */
    private boolean urgeTag;
    /**
     * Stage this page last rendered with; onShowChange compares it with the stored stage to detect
     * that the stage reached 3 elsewhere.
     */
    private int currentPageLatestSchdule = 0;
    private OrderChief mCallChief;
    private String mUCode = AccountManager.getInstance().getUcode();
    /**
     * Read only at the start of loadData to decide whether to show the progress bar.
     */
    private boolean isPullRefresh;
    private View placeHolderView;
    private boolean isShowDesignerEntrance = false;

    /**
     * Returns the live object held by this fragment, so changes made by the caller affect what is
     * shown here.
     */
    public NodeMeasure getnMeasure() {
        return nMeasure;
    }

    /**
     * Needs the view to exist, because placeHolderView is set in initWidget. It only stores the
     * flag; the next showDesignerEntrance applies it, and initData overwrites it from
     * checkMeasurement.
     */
    public void setShowDesignerEntrance(boolean showDesignerEntrance) {
        placeHolderView.setVisibility(View.GONE);
        isShowDesignerEntrance = showDesignerEntrance;
    }

    /***
     * 催促
     **/
    private void handleUrge(Object chiefObj) {
        // If the server already marks this foreman as urged, or an urge succeeded earlier, a
        // dialog offers to call chief_mobile instead of sending another urge.
        final OrderChief urgeChief = (OrderChief) chiefObj;
        if (urgeChief.urging || urgeTag) {
            NiftyDialog.newInstance(mActivity)
                    .withBtnOKText("\u6253\u7ed9\u5de5\u957f")
                    .withBtnCancelText("\u518d\u7b49\u7b49")
                    .withMessageNoTitle("\u5df2\u7ecf\u50ac\u8fc7" + urgeChief.name + "\u5de5\u957f\u4e86\uff0c\u76f4\u63a5\u6253\u7ed9\u4ed6\u5427")
                    .withBtnOkClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(getActivity(), "122220001", "\u6253\u7ed9\u5de5\u957f");
                            if (urgeChief != null) {
                                AndroidUtil.call(urgeChief.chief_mobile, null);
                            }
                        }
                    }).show();
        } else {
            urge(urgeChief);
        }
    }


    /**
     * Sends measure_id and chief_id, the id converted to a string. A cached reply only hides the
     * bar; a fresh reply sets urgeTag, shows a toast and asks DecorationManager to refresh the
     * three homepage fragments.
     */
    private void urge(final OrderChief urgeChief) {
        showBar();
        API.me()
                .urge(CC.getUCode(), urgeChief.measure_id, urgeChief.chief_id + "")
                .go(new com.talmevan.engine.Callback.CacheCallback<String>() {
                    @Override
                    public void fromCache(String s) {
                        dismissBar();
                    }

                    @Override
                    public void onFinish(String s) {
                        dismissBar();
                        urgeTag = true;
                        ToastUtil.show(urgeChief.name + "\u5df2\u6536\u5230\u60a8\u7684\u901a\u77e5,\u6b63\u5728\u8d76\u5de5\u51c6\u5907\u60a8\u7684\u5408\u540c\u3002");
                        DecorationManager.getInstance().syncRefreshFrgm(HomepageMeasureUserFragment.class, HomepageNoOwnerFragment.class, HomepageHasOwnerFragment.class);
                    }

                    @Override
                    public void onError(int code, String message) {
                        dismissBar();
                        ToastUtil.show(message);
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        dismissBar();
                        ToastUtil.showError(timeout);
                    }
                });
    }

    /**
     * 确认后不再与该工长签约
     */
    private void cancelChoose(final OrderChief chief) {
        // The foreman name comes from chief_name converted with two separators: with two entries
        // the second is the name, with one the whole entry is used, and null or other lengths
        // leave it empty.
        String[] strs = StringUtil.convertToArray(chief.chief_name, ":", "\uff1a");
        String mStringName = "";
        if (null != strs && strs.length == 2) {
            mStringName = strs[1];
        } else if (null != strs && strs.length == 1) {
            mStringName = strs[0];
        }
        NiftyDialog.newInstance(mActivity)
                .withMessage("\u60a8\u786e\u5b9a\u4e0d\u518d\u4e0e" + mStringName + "\u7b7e\u7ea6\u5417\uff1f")
                .withBtnOKText("\u786e\u8ba4")
                .withBtnCancelText("\u53d6\u6d88")
                .withBtnOkClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Operation 2 comes from this dialog and 1 from the sign confirmation in
                        // message 101; requestSignOpretion shows its own toast only for 1 and the
                        // server text otherwise.
                        requestSignOpretion(chief, 2);
                    }
                }).show();
    }

    /**
     * Stores the given index under the argument key "index".
     */
    public static MeasureHouseFragment newInstance(int index) {
        MeasureHouseFragment fragment = new MeasureHouseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("x", "--------------onCreate---------------");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent is looked up again on each view creation, because the cached rootView can
        // outlive a parent instance.
        parentFragment = (MyDecorationHasOrderFragment) getParentFragment();
        mInflater = inflater;
        // The view is built, wired and loaded only once per fragment instance; later calls reuse
        // rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_measure_house, null);
            initWidget(rootView);
            initListener();
            loadData();
        } else {
            // A View can have only one parent, so the cached root is detached from its old
            // container before being returned; adding it again while attached throws
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        isReCreate = true;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped once after onCreateView because loadData is already running then.
        if (!isReCreate) {
            updateView();
        }
        isReCreate = false;
    }

    /**
     * Applies a rating id stored under decoration_measure_rating_id to the foreman at
     * orderPos/chiefPos, then clears the key so it is applied only once. A non-numeric value makes
     * parseInt throw NumberFormatException.
     */
    private void updateView() {
        if (!TextUtils.isEmpty(sp.getString("decoration_measure_rating_id", null))) {
            nMeasure.order_list.get(orderPos).chief_list.get(chiefPos).rating_id = Integer.parseInt(sp.getString("decoration_measure_rating_id", null));
            workOrderAdapter.notifyDataSetChanged(nMeasure.order_list);
            //清空
            sp.edit().putString("decoration_measure_rating_id", null).commit();
        }
        //刷新地址列表
        parentFragment.refreshAddress(nMeasure == null ? null : nMeasure.address_list);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Reloads when CC.allowRefreshNoTime returns true for this class. Otherwise, if
        // decoration_is_cancle_apply was set, it scrolls the parent to the top, reloads and clears
        // the flag so that happens once.
        if (CC.allowRefreshNoTime(MeasureHouseFragment.class)) {
            loadData();
        } else if (sp.getBoolean("decoration_is_cancle_apply", false)) {
            parentFragment.pullScrollView.getRefreshableView().scrollTo(0, 0);
            loadData();
            sp.edit().putBoolean("decoration_is_cancle_apply", false).commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onShowChange() {
        // Reads the stage that loadData stored under decoration_latest_schedule plus the user id,
        // so a stage saved by another load is picked up when this page is shown.
        latestSchedule = App.getContext().getSharedPreferences("decoration_schedule", Context.MODE_PRIVATE)
                .getInt("decoration_latest_schedule" + AccountManager.getInstance().getAccount().userid, 0);
        // 当前页面是量房页面，当切换订单的时候
        if (latestSchedule >= 3 && currentPageLatestSchdule < 3 && workOrderAdapter != null) {
            platDescLy.setVisibility(View.GONE);
            workOrderAdapter.notifyDataSetChanged();
            currentPageLatestSchdule = latestSchedule;

        }
        if (nMeasure != null && nMeasure.avatar_list != null) {
            parentFragment.setMessage(nMeasure.avatar_list);
        }
        parentFragment.showRightShare(false, latestSchedule, null);
        // The platform description shows only for non-empty data below stage 3; for example, a
        // status of 1 at stage 2 shows it, and stage 3 hides it.
        if (nMeasure.empty_data_status != 0) {
            if (latestSchedule < 3) {
                platDescLy.setVisibility(View.VISIBLE);
            } else {
                platDescLy.setVisibility(View.GONE);
            }
        } else {
            platDescLy.setVisibility(View.GONE);
        }

        //刷新地址列表
        parentFragment.refreshAddress(nMeasure == null ? null : nMeasure.address_list);
        parentFragment.showGoShareLayout(null);
    }

    @Override
    public void onHideChange() {

    }


    private void loadData() {
        // An empty address id from the parent is sent as null.
        String addressId = TextUtils.isEmpty(parentFragment.queryAddressId) ? null : parentFragment.queryAddressId;
        // A pull refresh already shows the parent's own indicator, so the bar is shown only for
        // other loads.
        if (!isPullRefresh) {
            showBar();
        }
        API.me()
                .DecorationMeasure(CC.getUCode(), addressId)
                .go(new com.talmevan.engine.Callback.PrepareCallback<NodeMeasure>() {
                    @Override
                    public boolean prepare(String jsonString, NodeMeasure nodeMeasure) {
                        // prepare gets the parsed response; now_schedule is saved to both stage
                        // fields and to preferences under decoration_latest_schedule plus the user
                        // id, which onShowChange reads.
                        latestSchedule = nodeMeasure.now_schedule;
                        currentPageLatestSchdule = nodeMeasure.now_schedule;
                        App.getContext().getSharedPreferences("decoration_schedule", Context.MODE_PRIVATE).edit()
                                .putInt("decoration_latest_schedule" + AccountManager.getInstance().getAccount().userid, nodeMeasure.now_schedule)
                                .commit();
                        return true;
                    }

                    @Override
                    public void onFinish(NodeMeasure nodeMeasure) {
                        dismissBar();
                        // Both parent notifications are sent on every outcome, so its load and
                        // refresh indicators stop on success, server error or network error.
                        parentFragment.notifyToCompleteLoad();
                        parentFragment.notifyToRefreshComplete();
                        // A null response keeps the previous data, so initData still runs on the
                        // old nMeasure.
                        if (null != nodeMeasure) {
                            nMeasure = nodeMeasure;
                        }
                        // Resets to the list first; initData may then switch to a panel when the
                        // data is empty.
                        showEmptyLayout(BEFORE_TYPE);
                        initData();
                    }

                    @Override
                    public void onError(int code, String message) {
                        dismissBar();
                        parentFragment.notifyToCompleteLoad();
                        parentFragment.notifyToRefreshComplete();
                        ToastUtil.showLongToast(mActivity, message);
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        dismissBar();
                        parentFragment.notifyToCompleteLoad();
                        parentFragment.notifyToRefreshComplete();
                        ToastUtil.showLongToast(mActivity, "\u6682\u65e0\u7f51\u7edc\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                        // The error panel's retry button calls loadData again.
                        setEmptyLayout(NETWORK_ERROR);
                    }
                });
    }

    private void initWidget(View view) {
        lvForScrollView = (ListViewForScrollView) view.findViewById(R.id.decoration_measure_house_lv);
        emptyLayout = (FrameLayout) view.findViewById(R.id.decoration_measure_empty_ll);
        openSwitchImg = (ImageView) view.findViewById(R.id.decoration_measure_house_arrow_top_iv);
        checkContractLy = (LinearLayout) view.findViewById(R.id.decoration_measure_house_check_contract_ll);
        securityLy = (LinearLayout) view.findViewById(R.id.decoration_measure_house_security_ll);
        platDescLy = (LinearLayout) view.findViewById(R.id.decoration_measure_house_plat_desc_ll);
        placeHolderView = view.findViewById(R.id.decoration_measure_designer_entrance);
    }

    private void initData() {
        // Clears any pending rating id so a value left over before this load is not applied to the
        // new list by updateView.
        sp.edit().putString("decoration_measure_rating_id", null).commit();
        parentFragment.showGoShareLayout(null);
        //有订单
        parentFragment.showRightShare(false, latestSchedule, null);
        parentFragment.refreshAddress(nMeasure != null ? nMeasure.address_list : null);
        // A status of 0 shows a panel picked by stage: 0 gives NO_DATA, and with currentPageIndex
        // 2, schedule 2 or 3 gives BEFORE_TYPE and 1 gives AFTER_TYPE. Any other status shows the
        // list.
        if (0 == nMeasure.empty_data_status) {
            if (nMeasure.now_schedule == 0) {
                setEmptyLayout(NO_DATA);
            } else {
                if (nMeasure.now_schedule >= currentPageIndex){
                    setEmptyLayout(BEFORE_TYPE);
                } else {
                    setEmptyLayout(AFTER_TYPE);
                }
            }
        } else {
            showEmptyLayout(BEFORE_TYPE);
            parentFragment.setMessage(nMeasure.avatar_list);
            //不满意时显示更换入口
            if (1 == nMeasure.dissatisfied) {
                setWantToChange();
            } else {
                if (lvForScrollView.getFooterViewsCount() > 0 && footerView != null) {
                    lvForScrollView.removeFooterView(footerView);
                }
            }
            // A new adapter is built on each load. Mode 2 and mHandler are passed in, and row
            // actions come back through mHandler.
            workOrderAdapter = new WorkOrderAdapter(mActivity, nMeasure.order_list, 2, mHandler);
            lvForScrollView.setAdapter(workOrderAdapter);

            // Recomputed from the loaded data, overriding any value set earlier through
            // setShowDesignerEntrance.
            isShowDesignerEntrance = checkMeasurement();
            showDesignerEntrance();
        }
    }

    public void showDesignerEntrance() {
        // Looked up in the activity's view tree, not in rootView, so the host activity's layout
        // must contain designer_entrance or this throws NullPointerException.
        LinearLayout designerEntrance = (LinearLayout) mActivity.findViewById(R.id.designer_entrance);
        if (isShowDesignerEntrance) {
            designerEntrance.setVisibility(View.VISIBLE);
            placeHolderView.setVisibility(View.VISIBLE);
        } else {
            designerEntrance.setVisibility(View.GONE);
            placeHolderView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true as soon as any foreman in any order has a measurement to view: gauge_status 1
     * with a house_num, or gauge_id above 0 with a view_plan. These are the two cases
     * DM_CHCK_MEASURE opens in handleJump.
     */
    private boolean checkMeasurement() {
        boolean ret = false;
        if (nMeasure.order_list != null) {
            for (Order order : nMeasure.order_list) {
                List<OrderChief> chiefList = order.chief_list;
                for (OrderChief chief : chiefList) {
                    // && binds tighter than ||, so each pair is checked on its own; a null
                    // chief_list makes this loop throw.
                    if (chief.gauge_status == 1 && !TextUtils.isEmpty(chief.house_num)
                            || chief.gauge_id > 0 && !TextUtils.isEmpty(chief.view_plan)) {
                        ret = true;
                        // The break only leaves the inner loop; the ret check below ends the outer
                        // one.
                        break;
                    }
                }
                if (ret) {
                    break;
                }
            }
        }
        return ret;
    }

    private void setWantToChange() {
        // The footer is added only when the list has none, so repeated loads with dissatisfied set
        // don't stack buttons; its click goes to this fragment's onClick.
        if (lvForScrollView.getFooterViewsCount() == 0) {
            footerView = mInflater.inflate(R.layout.view_measure_to_change, null);
            lvForScrollView.addFooterView(footerView);
            Button changeBtn = (Button) footerView.findViewById(R.id.view_measure_want_to_change_btn);
            changeBtn.setOnClickListener(this);
        }
    }

    /**
     * Hint text for the AFTER_TYPE panel, chosen by latestSchedule; stages outside 1 to 3 give an
     * empty string.
     */
    private String getAfterText() {
        String text = "";
        switch (latestSchedule) {
            case 1:
                text = "\u60a8\u9884\u7ea6\u7684\u5de5\u957f\u8fd8\u6ca1\u6709\u91cf\u623f\u54e6\n\u8bf7\u67e5\u770b\u9884\u7ea6\u53d7\u7406,\u8ddf\u8fdb\u5de5\u957f\u6700\u65b0\u8fdb\u5ea6";
                break;
            case 2:
                text = "\u60a8\u9884\u7ea6\u7684\u5de5\u957f\u6b63\u5728\u91cf\u623f\u54e6\n\u8bf7\u67e5\u770b\u91cf\u623f\u62a5\u4ef7,\u9009\u62e9\u5de5\u957f\u7b7e\u7ea6";
                break;
            case 3:
                text = "\u60a8\u9884\u7ea6\u7684\u5de5\u957f\u6b63\u5728\u65bd\u5de5\n\u8bf7\u67e5\u770b\u65bd\u5de5\u8fdb\u5ea6,\u8ddf\u8fdb\u88c5\u4fee\u8fdb\u7a0b";
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Hint text for the BEFORE_TYPE panel; stage 1 and stages outside 1 to 3 give an empty string.
     */
    private String getBeforeText() {
        String text = "";
        switch (latestSchedule) {
            case 1:
                text = "";
                break;
            case 2:
                text = "\u60a8\u9884\u7ea6\u7684\u5de5\u957f\u5df2\u7ecf\u91cf\u623f\u4e86\u54e6\n\u8bf7\u67e5\u770b\u91cf\u623f\u62a5\u4ef7,\u9009\u62e9\u5de5\u957f";
                break;
            case 3:
                text = "\u60a8\u9884\u7ea6\u7684\u5de5\u957f\u5df2\u7ecf\u5728\u65bd\u5de5\u4e86\n\u8bf7\u67e5\u770b\u65bd\u5de5\u8fdb\u5ea6,\u8ddf\u8fdb\u88c5\u4fee\u8fdb\u7a0b";
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * BEFORE_TYPE shows the list, hides the panel and drops its children; platDescLy shows only
     * below stage 3. Any other type hides the list and the description and shows the panel without
     * changing its children.
     */
    private void showEmptyLayout(int type) {
        if (BEFORE_TYPE == type) {
            lvForScrollView.setVisibility(View.VISIBLE);
            if (latestSchedule >= 3) {
                platDescLy.setVisibility(View.GONE);
            } else {
                platDescLy.setVisibility(View.VISIBLE);
            }
            if (null != emptyLayout && emptyLayout.getChildCount() > 0) {
                emptyLayout.removeAllViews();
            }
            emptyLayout.setVisibility(View.GONE);
        } else {
            lvForScrollView.setVisibility(View.GONE);
            platDescLy.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Clears the panel, switches to panel mode, then inflates the view for the type; a type
     * outside the four codes leaves the panel visible but empty.
     */
    private void setEmptyLayout(int type) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // The cast needs emptyLayout's parent in the layout to be a LinearLayout; otherwise it
        // throws ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) emptyLayout.getLayoutParams();
        emptyLayout.removeAllViews();
        showEmptyLayout(0);

        switch (type) {
            case BEFORE_TYPE:
                View beforeView = inflater.inflate(R.layout.view_after_order_empty, null);
                TextView txAboveDesc = (TextView) beforeView.findViewById(R.id.view_afater_order_empty_desc_above_tx);
                txAboveDesc.setText(getBeforeText());
                Button jumpBtn = (Button) beforeView.findViewById(R.id.view_afater_order_empty_btn);
                jumpBtn.setText(getBtnText(BEFORE_TYPE));
                jumpBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Index 1 needs the host activity to be a TabActivity; with the value 2
                        // the parent switches to the fragment for latestSchedule.
                        if (1 == currentPageIndex) {
                            ((TabActivity) mActivity).goFragment(1);
                        } else {
                            parentFragment.switchFragment(latestSchedule);
                        }
                    }
                });
                // Stage hints sit at the top of the panel, while the error and no-data views are
                // centered.
                lp.gravity = Gravity.TOP;
                emptyLayout.setLayoutParams(lp);
                emptyLayout.addView(beforeView);
                break;
            case AFTER_TYPE:
                View afterView = inflater.inflate(R.layout.view_after_order_empty, null);
                TextView tx_above_desc = (TextView) afterView.findViewById(R.id.view_afater_order_empty_desc_above_tx);
                tx_above_desc.setText(getAfterText());
                Button afterBtn = (Button) afterView.findViewById(R.id.view_afater_order_empty_btn);
                afterBtn.setText(getBtnText(AFTER_TYPE));
                afterBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parentFragment.switchFragment(latestSchedule);
                    }
                });
                lp.gravity = Gravity.TOP;
                emptyLayout.setLayoutParams(lp);
                emptyLayout.addView(afterView);
                break;
            case NETWORK_ERROR:
                View tryLoadView = inflater.inflate(R.layout.view_decoration_error_try_load, null);
                Button reLoadBtn = (Button) tryLoadView.findViewById(R.id.decoration_error_load_try_btn);
                reLoadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
                lp.gravity = Gravity.CENTER;
                emptyLayout.setLayoutParams(lp);
                emptyLayout.addView(tryLoadView);
                break;
            case NO_DATA:
                View noDataView = inflater.inflate(R.layout.view_load_no_data_empty, null);
                lp.gravity = Gravity.CENTER;
                emptyLayout.setLayoutParams(lp);
                emptyLayout.addView(noDataView);
                break;
        }
    }

    /*******
     * 供应商请求，签约或终止合同
     **/
    private void requestSignOpretion(final OrderChief chief, final int operation) {
        showBar();
        API.me()
                .pick(CC.getUCode(), chief.measure_id, chief.chief_id + "", operation + "")
                .go(new com.talmevan.engine.Callback<String>() {
                    @Override
                    public void onFinish(String s) {
                        dismissBar();
                        if (1 == operation) {
                            ToastUtil.showLongToast(mActivity, "\u606d\u559c\u60a8," + chief.name + "\u5df2\u6536\u5230\u60a8\u7684\u8bf7\u6c42,\u8bf7\u7b49\u5f85\u5de5\u957f\u5b8c\u5584\u5408\u540c");
                        } else {
                            ToastUtil.showLongToast(mActivity, s);
                        }
                        DecorationManager.getInstance().syncRefreshFrgm(HomepageMeasureUserFragment.class, HomepageNoOwnerFragment.class, HomepageHasOwnerFragment.class);
                        loadData();
                    }

                    @Override
                    public void onError(int code, String message) {
                        dismissBar();
                        parentFragment.notifyToCompleteLoad();
                        ToastUtil.showLongToast(mActivity, message);
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        dismissBar();
                        parentFragment.notifyToCompleteLoad();
                        ToastUtil.showLongToast(mActivity, "\u6682\u65e0\u7f51\u7edc\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    }
                });
    }

    private void initListener() {
        // The footer's change button is wired separately in setWantToChange, because the footer
        // only exists when dissatisfied is 1.
        openSwitchImg.setOnClickListener(this);
        checkContractLy.setOnClickListener(this);
        securityLy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.decoration_measure_house_arrow_top_iv:
                // Only the tag "close" counts as collapsed; any other tag, including none, counts
                // as open, so that click collapses the section.
                if (TextUtils.equals((String) openSwitchImg.getTag(), "close")) {
                    MobclickAgent.onEvent(getActivity(), "122220002", "\u5c55\u5f00");
                    openSwitchImg.setImageResource(R.drawable.icon_arrow_up);
                    securityLy.setVisibility(View.VISIBLE);
                    checkContractLy.setVisibility(View.VISIBLE);
                    openSwitchImg.setTag("open");
                } else {
                    MobclickAgent.onEvent(getActivity(), "122220002", "\u6536\u8d77");
                    openSwitchImg.setImageResource(R.drawable.icon_arrow_down);
                    securityLy.setVisibility(View.GONE);
                    checkContractLy.setVisibility(View.GONE);
                    openSwitchImg.setTag("close");
                }
                break;
            case R.id.decoration_measure_house_check_contract_ll:
                // Both links open only when the loaded data has a non-empty URL; otherwise the
                // click does nothing.
                if (!TextUtils.isEmpty(nMeasure.contract_tpl)) {
                    MobclickAgent.onEvent(getActivity(), "122220004");
                    WebActivity.start(mActivity, "\u5408\u540c\u6a21\u677f", nMeasure.contract_tpl);
                }
                break;
            case R.id.decoration_measure_house_security_ll:
                if (!TextUtils.isEmpty(nMeasure.platform_link)) {
                    MobclickAgent.onEvent(getActivity(), "122220003");
                    WebActivity.start(mActivity, "\u670d\u52a1\u4ecb\u7ecd", nMeasure.platform_link);
                }
                break;
            case R.id.view_measure_want_to_change_btn:
                MobclickAgent.onEvent(getActivity(), "122220009");
                requesToChange();
                break;
        }
    }


    /**
     * Sends the user and city codes. On success it shows the server's desc, removes the change
     * button once count reaches 3 so no further requests can be made, and asks the parent to
     * refresh child 1.
     */
    private void requesToChange() {
        showBar();
        API.me()
                .dissatisfiedMeasure(CC.getUCode(), CC.getCityCode())
                .go(new com.talmevan.engine.Callback.PrepareCallback<Dissatisfied>() {
                    @Override
                    public boolean prepare(String jsonString, Dissatisfied dissatisfied) {
                        return true;
                    }

                    @Override
                    public void onFinish(Dissatisfied dissatisfied) {
                        ToastUtil.showLongToast(mActivity, dissatisfied.desc);
                        dismissBar();
                        if (dissatisfied.count >= 3 && lvForScrollView.getFooterViewsCount() > 0 && footerView != null) {
                            lvForScrollView.removeFooterView(footerView);
                        }
                        parentFragment.notifyChildRefresh(1);
                    }

                    @Override
                    public void onError(int code, String message) {
                        dismissBar();
                        ToastUtil.showLongToast(mActivity, message);
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        dismissBar();
                        ToastUtil.showLongToast(mActivity, "\u6682\u65e0\u7f51\u7edc\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    }
                });
    }


    /**
     * The button text depends on both panel type and stage; for example BEFORE_TYPE at stage 2 and
     * AFTER_TYPE at stage 1 each get text, while BEFORE_TYPE at stage 1 or any stage outside 1 to
     * 3 gives an empty string.
     */
    private String getBtnText(int type) {
        String text = "";
        if (BEFORE_TYPE == type) {
            switch (latestSchedule) {
                case 1:
                    text = "";
                    break;
                case 2:
                    text = "\u67e5\u770b\u91cf\u623f\u62a5\u4ef7";
                    break;
                case 3:
                    text = "\u67e5\u770b\u65bd\u5de5\u8fdb\u5ea6";
                    break;
            }
        } else if (AFTER_TYPE == type) {
            switch (latestSchedule) {
                case 1:
                    text = "\u67e5\u770b\u9884\u7ea6\u5de5\u957f";
                    break;
                case 2:
                    text = "\u53bb\u9009\u5b9a\u5de5\u957f";
                    break;
                case 3:
                    text = "\u67e5\u770b\u7ae3\u5de5";
                    break;
            }
        }
        return text;
    }

    //下拉刷新
    public void notifyToRefresh() {
        // loadData reads the flag before it returns, so resetting it right after still suppresses
        // the bar for this refresh only.
        isPullRefresh = true;
        loadData();
        isPullRefresh = false;
    }

    /*********************************************列表项操作回调**************************************************************************/
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 52 and 61 carry order and foreman positions in arg1 and arg2, with 52's obj the
            // action list; 101, 53, 55 and 56 carry an OrderChief in obj; 54 switches the parent
            // to stage 3.
            switch (msg.what) {
                case 52:
                    orderPos = msg.arg1;
                    chiefPos = msg.arg2;
                    // Saving the positions first lets updateView later put a returned rating on
                    // the same foreman.
                    showMoreOperateDialog(nMeasure.order_list.get(orderPos).chief_list.get(chiefPos), msg.obj);
                    break;

                case 101:
                    final OrderChief selectChief = (OrderChief) msg.obj;
                    NiftyDialog.newInstance(mActivity).withMessageNoTitle("\u8bf7\u786e\u5b9a\u5df2\u4e0e\u5de5\u957f\u7b7e\u8ba2\u65bd\u5de5\u5408\u540c\u3002\n\u70b9\u51fb\u786e\u5b9a\u7ee7\u7eed\u7b7e\u7ea6?").withBtnOkClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestSignOpretion(selectChief, 1);
                        }
                    }).show();
                    break;
                // 催工长去量房
                case 53:
                    handleUrge(msg.obj);
                    break;
                case 61:
                    orderPos = msg.arg1;
                    chiefPos = msg.arg2;
                    jumpOrderDetail();
                    break;
                case 54:
                    parentFragment.switchFragment(3);
                    break;
                // 去支付
                case 55:
                    final OrderChief payChief = (OrderChief) msg.obj;
                    // The payment is started from the foreman's pay_link_params with the fixed
                    // argument "0".
                    PayManager.getInstance().payByLink(getActivity(), payChief.pay_link_params, null, "0", null);
                    break;

                case 56:
                    goSign(msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private void goSign(Object chiefObj) {
        OrderChief chief = (OrderChief) chiefObj;
        SignActivity.showActivity(mActivity, chief.contract_copy_id);
    }

    private void showMoreOperateDialog(final OrderChief chief, Object actions) {
        // actions must be a List<String>; a different type fails when an item is clicked.
        final List<String> clickList = (List<String>) actions;
        // The clicked position indexes the same list that fills the dialog, so handleJump gets the
        // label shown.
        ListDialog.newInstance(mActivity)
                .withItemClick(new ListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClickListener(int position) {
                        handleJump(chief, position, clickList);
                    }
                })
                .fillData(clickList)
                .show();
    }

    /**
     * Switches on the label text, so labels must match the DecorationManager constants exactly;
     * unknown labels do nothing and a null label throws NullPointerException.
     */
    private void handleJump(OrderChief chief, int position, List<String> clickList) {
        switch (clickList.get(position)) {
            case DecorationManager.DM_GO_EVALUTE:
                MobclickAgent.onEvent(mActivity, "122220007");
                // Mode "1" opens the evaluation to write one and "2" to view one; ids are passed
                // as strings, including rating_id, which may have come from updateView or
                // jumpOrderDetail.
                MeasureHouseEvaluateActivity.showActivity(mActivity, "1", "" + chief.rating_id, "" + chief.chief_id, chief.measure_id + "");
                break;
            case DecorationManager.DM_CHCK_EVALUATE:
                MobclickAgent.onEvent(mActivity, "122220007");
                MeasureHouseEvaluateActivity.showActivity(mActivity, "2", "" + chief.rating_id, "" + chief.chief_id, chief.measure_id + "");
                break;
            case DecorationManager.DM_CHCK_DESIGN:
                MobclickAgent.onEvent(getActivity(), "122240015", "\u91cf\u623f\u62a5\u4ef7");
                // The design view opens only with a positive design_id and a non-empty
                // view_afw_plan; otherwise a toast is shown.
                if (0 < chief.design_id && !TextUtils.isEmpty(chief.view_afw_plan)) {
                    WebActivity.start(mActivity, getChiefName(chief.chief_name) + "\u8bbe\u8ba1\u56fe", chief.view_afw_plan);
                } else {
                    ToastUtil.showLongToast(getActivity(), "\u5de5\u957f\u8fd8\u672a\u63d0\u4f9b\u8bbe\u8ba1\u56fe\u54e6");
                }
                break;
            case DecorationManager.DM_CHCK_MEASURE:
                MobclickAgent.onEvent(mActivity, "122240014", "\u91cf\u623f\u62a5\u4ef7");
                // A gauge_status of 1 with a house_num opens the drawing through AifuwoManager
                // first; otherwise a positive gauge_id with a view_plan opens the web page, and
                // else a toast is shown.
                if (chief.gauge_status == 1 && !TextUtils.isEmpty(chief.house_num)) {
                    AifuwoManager.getInstance().startDraw(getContext(), String.valueOf(chief.house_num), chief.measure_id);
                } else if (chief.gauge_id > 0 && !TextUtils.isEmpty(chief.view_plan)) {
                    WebActivity.start(mActivity, getChiefName(chief.chief_name) + "\u6d4b\u91cf\u56fe", chief.view_plan);
                } else {
                    ToastUtil.showLongToast(getActivity(), "\u5de5\u957f\u8fd8\u672a\u63d0\u4f9b\u6d4b\u91cf\u56fe\u54e6");
                }
                break;
            case DecorationManager.DM_CHCK_QUOTATION:
                MobclickAgent.onEvent(mActivity, "122220005");
                QuotePreviewActivity.start(mActivity, chief.quota_id + "", chief.chief_name, chief.afw_quota_id);
                break;
            // 取消工长
            case DecorationManager.DM_CANCEL_SELECTED:
                MobclickAgent.onEvent(mActivity, "122220008");
                // Opens the confirmation dialog, which sends operation 2 through
                // requestSignOpretion.
                cancelChoose(chief);
                break;
            default:
                break;
        }
    }

    /**
     * Unlike cancelChoose it converts with one separator only; null gives "", two entries use the
     * second and any other count uses the first, each followed by a fixed suffix.
     */
    private String getChiefName(String chiefName) {
        String[] resultArray = StringUtil.convertToArray(chiefName, ":");
        String realChiefName = "";
        if (null == resultArray) {
            return "";
        } else if (resultArray.length == 2) {
            realChiefName = resultArray[1] + "\u7684";
        } else {
            realChiefName = resultArray[0] + "\u7684";
        }
        return realChiefName;
    }


    private void jumpOrderDetail() {
        // Passes the order and foreman ids at the saved positions, the parent's address id and
        // this class name to the schedule screen.
        ForemanScheduleActivity.showActivity(mActivity, nMeasure.order_list.get(orderPos).order_id + "", nMeasure.order_list.get(orderPos).chief_list.get(chiefPos).chief_id + "", parentFragment.queryAddressId, MeasureHouseFragment.class.getName());
        // The returned rating id is written to the foreman at orderPos and chiefPos as they are
        // when the callback runs, so those positions must still point to the same foreman then.
        ForemanScheduleActivity.setResultCallBack(new com.talmevan.engine.Callback<Integer>() {
            @Override
            public void onFinish(Integer integer) {
                nMeasure.order_list.get(orderPos).chief_list.get(chiefPos).rating_id = integer;
                workOrderAdapter.notifyDataSetChanged(nMeasure.order_list);
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNetworkError(boolean timeout) {

            }
        });
    }
}
