/*
 * A child page of MyDecorationHasOrderFragment that shows accepted appointments. loadData fetches
 * NodeApply through DecorationApply and stores it in nApply. initData then either lists the orders
 * through WorkOrderAdapter in node 1 mode or fills emptyLayout with a placeholder chosen from
 * empty_data_status, now_schedule and the stored latest schedule. Shared preference flags cause
 * reloads in onResume and onStart, and the root view is kept and reused when the view is created
 * again. Nested chief rows report through mHandler, whose 0x32 message opens
 * ForemanScheduleActivity.
 */
package com.jalnolio.c.view.decoration.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.NodeApply;
import com.jalnolio.c.entity.OrderChief;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.decoration.activity.ForemanScheduleActivity;
import com.jalnolio.c.view.decoration.adapter.WorkOrderAdapter;
import com.jalnolio.common.view.ListViewForScrollView;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AppointmentAcceptFragment extends BaseFragmentForOver implements View.OnClickListener {

    private static final String TAG = AppointmentAcceptFragment.class.getSimpleName();

    /**
     * Placeholder kinds understood by setEmptyLayout.
     */
    private final int BEFORE_TYPE = 1;
    private final int AFTER_TYPE = 2;
    private final int ERROR_TYPE = 3;
    private final int NO_DATA = 4;

    private View rootView;
    private ListViewForScrollView lvForScrollView;
    private FrameLayout emptyLayout;
    private NodeApply nApply = new NodeApply();
    /**
     * The user's latest stage, read from the decoration_schedule preferences under a per-user key.
     */
    private int latestSchedule;
    private WorkOrderAdapter workOrderAdapter;
    /**
     * This page's stage; it stays 1 and is compared with latestSchedule to choose the placeholder
     * and the button action.
     */
    private int currentPageIndex = 1;
    private int currentPageLatestSchdule;
    /**
     * True right after a fresh inflate that has already loaded, so the onStart that follows skips
     * updateView.
     */
    private boolean isReCreate;
    /**
     * Read only by loadData, to skip showBar during a pull refresh.
     */
    private boolean isPullRefresh;
    private MyDecorationHasOrderFragment parentFragment;

    public static AppointmentAcceptFragment newInstance(int index) {
        AppointmentAcceptFragment fragment = new AppointmentAcceptFragment();
        Bundle b = new Bundle();
        b.putInt("index", index);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so Umeng analytics times this page.
        MobclickAgent.onPageStart(TAG);
        // When this flag is set, the parent scrolls back to the top, the page reloads and the flag
        // is cleared so it runs once.
        if (sp.getBoolean("decoration_is_cancle_apply", false)) {
            parentFragment.pullScrollView.getRefreshableView().scrollTo(0, 0);
            loadData();
            sp.edit().putBoolean("decoration_is_cancle_apply", false).commit();
        }
    }

    @Override
    public void onShowChange() {
        parentFragment.addressRl.setVisibility(View.GONE);
        // The default here is 1, while loadData's prepare defaults to 0, which initData treats as
        // no data.
        latestSchedule = App.getContext().getSharedPreferences("decoration_schedule", Context.MODE_PRIVATE).getInt("decoration_latest_schedule" + AccountManager.getInstance().getAccount().userid, 1);
        parentFragment.showRightShare(false, latestSchedule, null);

        if (nApply != null && nApply.avatar_list != null)
            parentFragment.setMessage(nApply.avatar_list);

        parentFragment.showGoShareLayout(null);
    }

    @Override
    public void onHideChange() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent must be a MyDecorationHasOrderFragment, or this cast throws.
        parentFragment = (MyDecorationHasOrderFragment) getParentFragment();
        // The inflated view is kept across view re-creation and loads only on first inflate.
        if (rootView == null) {
            isReCreate = true;
            rootView = inflater.inflate(R.layout.fragment_appointment_accept, null);
            initWidget(rootView);
            initListener();
            loadData();
        } else {
            // A view may have only one parent, so the reused root is detached from its old
            // container before being returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A reused view reloads only if the check flag asks for it.
        if (!isReCreate)
            updateView();
        isReCreate = false;
    }

    private void updateView() {
        // The flag key carries the user id, so one account's flag does not trigger another's
        // reload.
        boolean isCheck = sp.getBoolean("decoration_is_check_apply" + AccountManager.getInstance().getAccount().userid, false);
        if (isCheck) {
            loadData();
            sp.edit().putBoolean("decoration_is_check_apply" + AccountManager.getInstance().getAccount().userid, false).commit();
        }
    }

    public void loadData() {
        if (!isPullRefresh) {
            showBar();
        }
        API.me().DecorationApply(CC.getUCode())
                .go(
                        new Callback.PrepareCallback<NodeApply>() {
                            @Override
                            public boolean prepare(String jsonString, NodeApply nodeApply) {
                                // Refreshes latestSchedule from preferences before onFinish and
                                // initData use it.
                                latestSchedule = App.getContext().getSharedPreferences("decoration_schedule", Context.MODE_PRIVATE).getInt("decoration_latest_schedule" + AccountManager.getInstance().getAccount().userid, 0);
                                return true;
                            }

                            @Override
                            public void onFinish(NodeApply nodeApply) {
                                // Each of the three callbacks ends the progress bar and the
                                // parent's load and refresh indicators, so none stays spinning.
                                dismissBar();
                                parentFragment.notifyToCompleteLoad();
                                parentFragment.notifyToRefreshComplete();

                                // A null result keeps the previous nApply, and initData still runs
                                // on it.
                                if (nodeApply != null) {
                                    nApply = nodeApply;
                                    parentFragment.fastestSchedule = nApply.now_schedule;
                                }

                                initData();
                            }

                            @Override
                            public void onError(int code, String message) {
                                dismissBar();
                                parentFragment.notifyToCompleteLoad();
                                parentFragment.notifyToRefreshComplete();
                                ToastUtil.show(message);
                            }

                            @Override
                            public void onNetworkError(boolean timeout) {
                                dismissBar();
                                parentFragment.notifyToCompleteLoad();
                                parentFragment.notifyToRefreshComplete();
                                ToastUtil.showLongToast(mActivity, "暂无网络，请稍后重试");
                                // Only a network error shows the retry placeholder; onError just
                                // shows a toast.
                                setEmptyLayout(ERROR_TYPE);
                            }
                        }
                );
    }

    private void setEmptyLayout(int type) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        // The list is hidden while a placeholder is shown; hideEmptyLayout reverses this.
        lvForScrollView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

        // emptyLayout's params are cast to LinearLayout params, so its parent must be a
        // LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) emptyLayout.getLayoutParams();

        // The previous placeholder is removed so only one shows at a time.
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
                        // Example: latestSchedule 3 switches the parent to stage 3, and the button
                        // reads 查看施工进度; if it equals this page's 1, the tab activity goes to tab 1
                        // instead.
                        if (latestSchedule == currentPageIndex) {
                            ((TabActivity) mActivity).goFragment(1);
                        } else {
                            parentFragment.switchFragment(latestSchedule);
                        }
                    }
                });
                lp.gravity = Gravity.TOP;
                emptyLayout.setLayoutParams(lp);
                emptyLayout.addView(beforeView);
                break;
            case AFTER_TYPE:
                // Uses the same layout as BEFORE_TYPE but sets no text and no button action.
                View afterView = inflater.inflate(R.layout.view_after_order_empty, null);
                lp.gravity = Gravity.TOP;
                emptyLayout.setLayoutParams(lp);
                emptyLayout.addView(afterView);
                break;
            case ERROR_TYPE:
                View tryLoadView = inflater.inflate(R.layout.view_decoration_error_try_load, null);
                Button reLoadBtn = (Button) tryLoadView.findViewById(R.id.decoration_error_load_try_btn);
                reLoadBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The list is made visible again before reloading, so a successful result
                        // has somewhere to show.
                        lvForScrollView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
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

    private void initWidget(View view) {
        lvForScrollView = (ListViewForScrollView) view.findViewById(R.id.decoration_appointment_lv);
        emptyLayout = (FrameLayout) view.findViewById(R.id.decoration_appointment_empty_ll);
    }

    private void initData() {
        parentFragment.addressRl.setVisibility(View.GONE);
        parentFragment.showGoShareLayout(null);
        parentFragment.showRightShare(false, latestSchedule, null);

        // Clears the check flag so updateView does not reload again for the same change.
        sp.edit().putBoolean("decoration_is_check_apply" + AccountManager.getInstance().getAccount().userid, false).commit();

        // Traced cases with status 0: now_schedule 1 or 0 gives NO_DATA, and so does a nonzero
        // stage with latestSchedule 0. Now 2 with latest 3 gives BEFORE_TYPE, while now 2 with
        // latest 1 leaves the layout as it was.
        if (nApply.empty_data_status == 0) {
            if (nApply.now_schedule == 1) {
                setEmptyLayout(NO_DATA);
            } else if (nApply.now_schedule != 0 && latestSchedule == 0) {
                setEmptyLayout(NO_DATA);
            } else if (nApply.now_schedule == 0) {
                setEmptyLayout(NO_DATA);
            } else if (currentPageIndex < latestSchedule) {
                setEmptyLayout(BEFORE_TYPE);
            }
        } else if (1 == nApply.empty_data_status) {
            hideEmptyLayout();
            parentFragment.setMessage(nApply.avatar_list);
            // Node 1 makes each order's chief rows use ApplyChiefAdapter, which reports through
            // mHandler.
            workOrderAdapter = new WorkOrderAdapter(mActivity, nApply == null ? new ArrayList<>() : nApply.order_list, 1, mHandler);
            lvForScrollView.setAdapter(workOrderAdapter);
        }

    }

    private void initListener() {

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Handles messages from the nested chief adapters on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x32:
                    // arg1 and obj are expected to be set, with obj an OrderChief; the class name
                    // tells the next screen which page opened it.
                    ForemanScheduleActivity.showActivity(mActivity, "" + msg.arg1, "" + ((OrderChief) msg.obj).chief_id, parentFragment.queryAddressId, AppointmentAcceptFragment.class.getName());
                    break;
            }
        }
    };

    /**
     * Maps latestSchedule to the button label for a placeholder kind; stages with no case, and
     * stage 1 for BEFORE_TYPE, give an empty label.
     */
    private String getBtnText(int type) {
        String text = "";
        if (BEFORE_TYPE == type) {
            switch (latestSchedule) {
                case 1:
                    text = "";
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
                    text = "查看竣工";
                    break;
            }
        }
        return text;
    }

    /**
     * Gives the prompt shown above the button for stages 2 to 4; other stages give empty text.
     */
    private String getBeforeText() {
        String text = "";
        switch (latestSchedule) {
            case 1:
                text = "";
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
        }
        return text;
    }

    /**
     * isPullRefresh is true only while loadData runs synchronously, which is when showBar is
     * decided; the callbacks that come later do not read it.
     */
    public void notifyToRefresh() {
        isPullRefresh = true;
        hideEmptyLayout();
        loadData();
        isPullRefresh = false;
    }

    /**
     * Empties and hides the placeholder and shows the list again, reversing setEmptyLayout.
     */
    private void hideEmptyLayout() {
        if (emptyLayout != null && emptyLayout.getChildCount() > 0)
            emptyLayout.removeAllViews();
        emptyLayout.setVisibility(View.GONE);
        lvForScrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
