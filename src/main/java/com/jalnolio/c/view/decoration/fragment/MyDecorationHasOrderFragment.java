/*
 * Shows a four-step decoration progress screen: a header row of four step icons, an address bar,
 * and a frame that holds one of four child fragments for steps 1 to 4. loadData fetches the
 * schedule, and its now_schedule picks the starting step in initData. When that value is 0, a
 * placeholder with a "去抢" button is shown instead of a child. Requests written to the shared
 * preferences in sp (address ids, a step index, a push index, a check-apply flag) are read and
 * cleared by initData and updateView. The single pull-to-refresh view is shared by all steps: its
 * mode is set per step, pull events go to the visible child, and public notify methods let callers
 * change the mode or end a refresh.
 */
package com.jalnolio.c.view.decoration.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.prilania.cysdk.collection.CYIO;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.AvatarList;
import com.jalnolio.c.entity.DecorationAddress;
import com.jalnolio.c.entity.DecorationSchedule;
import com.jalnolio.c.entity.NodeCompletion;
import com.jalnolio.c.entity.ShareContent;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.ShareManager;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.decoration.activity.MyDecorationAddressActivity;
import com.jalnolio.common.util.UMShare;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener once for the header icons, title share, placeholder button, designer
 * entrance and address bar; onClick dispatches on the clicked view's id.
 */
public class MyDecorationHasOrderFragment extends BaseFragmentForOver implements View.OnClickListener {

    private static final String TAG = MyDecorationHasOrderFragment.class.getSimpleName();

    private ImageView appointmentAcceptImg, measureHouseImg, constructionImg, completeCommentImg,applyForemanHeadImg, measureForemanHeadImg, shareImg,closeDesignerEntrance;
    private FrameLayout fragContentLy, shareFl;
    private LinearLayout welcomeLy, foremanBubbleLy, signGuarantee,designerEntrance,constructManagerHeaderLy;
    public RelativeLayout addressRl;

    private AppointmentAcceptFragment applyFragment;// 第一个节点
    private MeasureHouseFragment measureHouseFragment;// 第二个节点
    private ConstructionManagerFragment constructionManagerFragment;// 第三个节点
    private CompleteCommentFragment completeCommentFragment;// 第四个节点

    public PullToRefreshScrollView pullScrollView;

    /**
     * Step numbers serve as header positions, as the argument to each child's newInstance, and,
     * minus 1, as indexes into noOrderDescs.
     */
    private final int APPOINTMENT_ACCEPTANCE = 1, MEASURE_HOUSE = 2,
            CONSTRUCTION_MANAGER = 3, COMPLETE_COMMENT = 4;
    private List<String> noOrderDescs;
    /**
     * Step currently selected in the header, 1 to 4, set only by switchNodeDrawable; it is 0 until
     * initWidget calls switchNodeDrawable(1). It decides which child receives pull-down and
     * pull-up events.
     */
    private int currentStatus = 0;
    private View rootView;
    private View noOrderButtomView;
    private Button optionBtn,goShareBtn;
    private Bundle savedInstanceState;
    private View decorationHeaderView;
    private TextView addressTx, noOrderAboveDecTx,optionBtnTx,title;
    private ImageView addressRightImg;
    private static final int LOAD_FAIL = 1;
    /**
     * fastestSchedule is copied from now_schedule when the schedule arrives; 0 makes switchLayout
     * show the no-order placeholder instead of a child fragment.
     */
    public int i = 0,fastestSchedule;
    public List<DecorationAddress> addresses;
    /**
     * Starts as an empty object so initNoOrderMessage, run from initWidget before any response,
     * finds node_list null and falls back to string resources.
     */
    private DecorationSchedule dSchedule = new DecorationSchedule();
    private int currentSelectAddressIndex =0;
    /**
     * Set only by showAddress; updateView and initData compare it with ids taken from preferences
     * to decide between rebuilding the children and refreshing them.
     */
    private String currentAddressId;
    /**
     * queryAddressId is the address asked for through preferences or the address picker;
     * refreshAddress selects by this id when it is set and takes index 0 otherwise.
     */
    public String queryAddressId,queryCounselId;
    /**
     * True only between a fresh inflation and the next onStart, so onStart skips updateView while
     * loadData has just been started.
     */
    private boolean isReCreate;
    private String showICON= "http://cdn.example/image/20160226/20160226171844_86499.png";
    private DecorationAddress decorationAddress;
    public RelativeLayout goShareLy;
    public ShareContent shareMsg;
    private LinearLayout goPayLayout;
    /**
     * False until a schedule response succeeds; while false, pulling down reruns loadData instead
     * of refreshing a child.
     */
    private boolean parentLoadOk = false;
    private float density;
    public ShareContent shareContent;
    private String shareUrl;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        // The inflated view is cached in rootView, so later onCreateView calls on the same
        // instance reuse it and its state instead of inflating and loading again.
        if (rootView == null) {
            isReCreate = true;
            rootView = inflater.inflate(R.layout.fragment_has_order_decoration, null);
            initTitle(rootView);
            initWidget(rootView);
            initListener();
            loadData();
        } else {
            // On reuse, restored children are looked up by tag, and the cached view is detached
            // from its old parent, because a view with a parent cannot be added to the new
            // container.
            getBeforeFragment(savedInstanceState);
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Page start and end are paired across onResume and onPause for page-duration tracking; a
        // pageview event naming this screen is also sent on every resume.
        CYIO.getInstance().setEventId("pageview",
                "{\"PageType\": \"Native\", \"pageID\": \"MyDecorationHasOrderFragment\"}");
    }

    @Override
    public void onStart() {
        super.onStart();
        // A logged-out user is sent back through TabActivity.replaceDecoration(false); a logged-in
        // user gets pending requests applied by updateView unless the view was just created.
        if (!AccountManager.hasLogin()) {
            ((TabActivity) mActivity).replaceDecoration(false);
        } else {
            if (!isReCreate) {
                updateView();
            }
        }
        // Cleared here so every later onStart of this view runs updateView.
        isReCreate = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private void updateView() {
        // The check-apply flag is per user; updateView reads it here but does not clear it.
        boolean isGoCheckApply = sp.getBoolean("decoration_is_check_apply" + AccountManager.getInstance().getAccount().userid, false);
        if (isGoCheckApply) {
            handleCheckApply();
        }

        // Push indexes outside 1..4, including the default 0, are ignored; the key is reset to 0
        // so a jump happens only once.
        int pushIndex = sp.getInt("decoration_push_jump_index", 0);
        if (pushIndex > 0 && pushIndex <= 4) {
            // 跳转到指定的节点
            notifyChildRefresh(pushIndex);
            sp.edit().putInt("decoration_push_jump_index", 0).commit();
        }
        String userId = AccountManager.getInstance().getAccount().userid;
        if (!TextUtils.isEmpty(sp.getString("decoration_address_id" + userId, null))) {
            this.queryAddressId = sp.getString("decoration_address_id" + userId, null);
            this.queryCounselId = sp.getString("decoration_contract_id" + userId, null);
            // A different address means the children hold another address's data, so all four are
            // removed and step 3 is created fresh. Example: currentAddressId "A" and
            // queryAddressId "B" go to removeFragment then switchFragment(3); equal ids only
            // refresh step 3.
            if (!TextUtils.equals(currentAddressId, queryAddressId)) {
                removeFragment();
                switchFragment(3);
            } else {
                // 刷新合包支付
                notifyChildRefresh(3);
            }
            sp.edit().putString("decoration_address_id" + userId, null).commit();
            sp.edit().putString("decoration_contract_id" + userId, null).commit();
        }

        if (!TextUtils.isEmpty(sp.getString("sg_manager_address_id_" + userId, null))) {
            this.queryAddressId = sp.getString("sg_manager_address_id_" + userId, null);
            // The child step to open defaults to 3 when the index key is absent.
            int index = sp.getInt("sg_manager_child_index_" + userId, 3);
            if (!TextUtils.equals(currentAddressId, queryAddressId)) {
                removeFragment();
                switchFragment(index);
            } else {
                // 刷新合包支付
                notifyChildRefresh(index);
            }
            sp.edit().remove("sg_manager_address_id_" + userId).commit();
            sp.edit().remove("sg_manager_child_index_" + userId).commit();
        }

        // Unlike the two blocks above, this id is kept only locally and is not stored in
        // queryAddressId.
        String tempAddressId = sp.getString("order_detail_address_id_" + userId, null);
        if (!TextUtils.isEmpty(tempAddressId)) {
            if (!TextUtils.equals(currentAddressId, tempAddressId)) {
                removeFragment();
                switchFragment(3);
            } else {
                notifyChildRefresh(3);
            }
            sp.edit().putString("order_detail_address_id_" + userId, null).commit();
        }
        // An address picked in the picker resets the query ids and cached address, selects the new
        // address by id, drops all children and the pay bar, restores the pull mode of the current
        // step, and lets showFragment create that step again, because removeFragment nulled the
        // references.
        if (!TextUtils.isEmpty(sp.getString("decoration_selected_address_id", null))) {
            queryAddressId = null;
            queryCounselId = null;
            decorationAddress = null;
            queryAddressId = sp.getString("decoration_selected_address_id", null);
            sp.edit().putString("decoration_selected_address_id", null).commit();
            showAddressById(addresses, queryAddressId);
            removeFragment();
            setPayVisible(false);
            resetPullModeByStatus(currentStatus);
            showFragment(currentStatus);
        }
    }

    private void handleCheckApply() {
        welcomeLy.setVisibility(View.GONE);
        fragContentLy.setVisibility(View.VISIBLE);
        // The placeholder view is removed so it is not drawn under the step 1 child.
        if (!(noOrderButtomView == null)) {
            fragContentLy.removeView(noOrderButtomView);
        }
        switchFragment(APPOINTMENT_ACCEPTANCE);
    }

    private void loadData(){
        showBar();
        // prepare copies now_schedule into fastestSchedule, which initData later reads to choose
        // the starting step.
        API.me().DecorationSchedule(CC.getUCode()).go(new Callback.PrepareCallback<DecorationSchedule>() {

            @Override
            public boolean prepare(String originData, DecorationSchedule data) {
                fastestSchedule = data.now_schedule;
                return true;
            }

            @Override
            public void onFinish(DecorationSchedule decorationSchedule) {
                dismissBar();
                parentLoadOk = true;
                pullScrollView.onRefreshComplete();
                // Any retry or placeholder view is cleared before the children are set up.
                fragContentLy.removeAllViews();
                // The header is shown and initData run only for a non-null schedule; with null the
                // frame stays empty.
                if (decorationSchedule != null) {
                    decorationHeaderView.setVisibility(View.VISIBLE);
                    dSchedule = decorationSchedule;
                    initData();
                }
            }

            @Override
            public void onError(int code, String error) {
                dismissBar();
                pullScrollView.onRefreshComplete();
                ToastUtil.showLongToast(mActivity, error);
                // On any failure the content becomes a retry view; parentLoadOk stays false, so a
                // pull-down also retries.
                setEmptyLayout(LOAD_FAIL);
            }

            @Override
            public void onNetworkError(boolean noNet) {
                dismissBar();
                pullScrollView.onRefreshComplete();
                ToastUtil.showLongToast(mActivity, "暂无网络，请稍后重试");
                setEmptyLayout(LOAD_FAIL);
            }
        });
    }

    private void setEmptyLayout(int type) {
        LayoutInflater mInflater = LayoutInflater.from(mActivity);
        // The cast requires the frame's parent to be a LinearLayout; the gravity set below stays
        // on the frame afterwards.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fragContentLy.getLayoutParams();
        fragContentLy.removeAllViews();
        switch (type) {
            case LOAD_FAIL:
                View tryLoadView = mInflater.inflate(R.layout.view_decoration_error_try_load, null);
                Button reLoadBtn = (Button) tryLoadView.findViewById(R.id.decoration_error_load_try_btn);
                reLoadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying keeps parentLoadOk false, so pull-down keeps reloading until a
                        // request succeeds.
                        parentLoadOk = false;
                        loadData();
                    }

                });
                lp.gravity = Gravity.CENTER;
                fragContentLy.setLayoutParams(lp);
                fragContentLy.addView(tryLoadView);
                break;
        }

    }

    private void getBeforeFragment(Bundle savedInstanceState) {
        // Only during a restore does the child manager hold earlier fragments; finding them by the
        // class-name tag that showFragment uses when adding lets showFragment show them instead of
        // adding duplicates.
        if (savedInstanceState != null) {
            applyFragment = (AppointmentAcceptFragment) getChildFragmentManager()
                    .findFragmentByTag(
                            AppointmentAcceptFragment.class.getName());
            measureHouseFragment = (MeasureHouseFragment) getChildFragmentManager()
                    .findFragmentByTag(MeasureHouseFragment.class.getName());
            constructionManagerFragment = (ConstructionManagerFragment) getChildFragmentManager()
                    .findFragmentByTag(
                            ConstructionManagerFragment.class.getName());
            completeCommentFragment = (CompleteCommentFragment) getChildFragmentManager()
                    .findFragmentByTag(
                            CompleteCommentFragment.class.getName());
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Removing the saved support-fragment state before super.onCreate keeps the framework from
        // re-creating child fragments itself; showFragment creates them again on demand.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onShowChange() {

    }
    @Override
    public void onHideChange() {

    }

    private void initTitle(View rootView) {
        shareFl = (FrameLayout) rootView.findViewById(R.id.decoration_title_share_fl);
        shareImg = (ImageView) rootView.findViewById(R.id.decoration_title_share_img);
        title = (TextView) rootView.findViewById(R.id.decoration_title_center_tx);
        title.setText("我的装修");
        shareFl.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
    }

    public void setPayVisible(boolean isVisible) {
        if (isVisible) {
            goPayLayout.setVisibility(View.VISIBLE);
        } else {
            goPayLayout.setVisibility(View.GONE);
        }
    }
    /**
     * 显示Fragment
     *
     * @param index 节点位置(1.2.3.4)
     */
    public void showFragment(int index) {
        // All existing children are hidden first so only the chosen step is visible. An existing
        // child is shown, and a missing one is created and added under its class name. An index
        // outside 1..4 just hides everything. commitAllowingStateLoss lets this run from callbacks
        // after state has been saved, accepting that the change may not survive a restore.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        hideFragment(ft);
        switch (index) {
            case APPOINTMENT_ACCEPTANCE:
                if (applyFragment == null) {
                    applyFragment = AppointmentAcceptFragment.newInstance(1);
                    ft.add(R.id.decoration_frag_content_fl, applyFragment, applyFragment.getClass().getName());
                } else {
                    ft.show(applyFragment);
                }
                // Step 1 hides the designer entrance and the pay bar. Step 2 hides the pay bar and
                // leaves the entrance to showDesignerEntrance. Step 3 hides the entrance and
                // leaves the pay bar as it is. Step 4 hides both.
                designerEntrance.setVisibility(View.GONE);
                goPayLayout.setVisibility(View.GONE);
                break;
            case MEASURE_HOUSE:
                if (measureHouseFragment == null) {
                    measureHouseFragment = MeasureHouseFragment.newInstance(2);
                    ft.add(R.id.decoration_frag_content_fl, measureHouseFragment, measureHouseFragment.getClass().getName());
                } else {
                    ft.show(measureHouseFragment);
                    measureHouseFragment.showDesignerEntrance();
                }
                goPayLayout.setVisibility(View.GONE);
                break;
            case CONSTRUCTION_MANAGER:
                if (constructionManagerFragment == null) {
                    constructionManagerFragment = ConstructionManagerFragment.newInstance(3);
                    ft.add(R.id.decoration_frag_content_fl, constructionManagerFragment, constructionManagerFragment.getClass().getName());
                } else {
                    ft.show(constructionManagerFragment);
                    constructionManagerFragment.setPayDisply();
                }
                designerEntrance.setVisibility(View.GONE);
                break;
            case COMPLETE_COMMENT:
                if (completeCommentFragment == null) {
                    completeCommentFragment = CompleteCommentFragment.newInstance(4);
                    ft.add(R.id.decoration_frag_content_fl, completeCommentFragment, completeCommentFragment.getClass().getName());
                } else {
                    ft.show(completeCommentFragment);
                }
                designerEntrance.setVisibility(View.GONE);
                goPayLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        ft.commitAllowingStateLoss();
    }

    public void hideFragment(FragmentTransaction ft) {
        if (applyFragment != null) {
            ft.hide(applyFragment);
        }

        if (measureHouseFragment != null) {
            ft.hide(measureHouseFragment);
        }
        if (constructionManagerFragment != null) {
            ft.hide(constructionManagerFragment);
        }

        if (completeCommentFragment != null) {
            ft.hide(completeCommentFragment);
        }
    }

    private void initWidget(View view) {
        goShareLy = (RelativeLayout)view.findViewById(R.id.decoration_heaer_complete_to_share_rl);
        goShareBtn = (Button)view.findViewById(R.id.decoration_header_complete_to_share_btn);
        decorationHeaderView = view.findViewById(R.id.decoration_header_view);
        addressTx = (TextView) view.findViewById(R.id.decoration_address_tx);
        addressRightImg = (ImageView) view.findViewById(R.id.decoration_arrow_right_iv);
        addressRl = (RelativeLayout) view.findViewById(R.id.decoration_header_address_rl);
        welcomeLy = (LinearLayout) view.findViewById(R.id.decoration_header_welcome_ll);
        foremanBubbleLy = (LinearLayout) view.findViewById(R.id.decoration_header_foreman_bublle_ll);
        appointmentAcceptImg = (ImageView) view.findViewById(
                R.id.decoration_header_appointment_img);
        applyForemanHeadImg = (ImageView) view.findViewById(
                R.id.decoration_header_foreman_head_appointment_img);
        measureForemanHeadImg = (ImageView) view.findViewById(
                R.id.decoration_header_foreman_head_measure_img);
        measureHouseImg = (ImageView) view
                .findViewById(R.id.decoration_header_house_img);
        constructionImg = (ImageView) view
                .findViewById(R.id.decoration_header_construction_img);
        completeCommentImg = (ImageView) view
                .findViewById(R.id.decoration_header_complete_img);
        fragContentLy = (FrameLayout) view
                .findViewById(R.id.decoration_frag_content_fl);
        pullScrollView = (PullToRefreshScrollView) view
                .findViewById(R.id.decoration_pull_scroll_view);
        pullScrollView.setLastUpdateTimeTag(MyDecorationHasOrderFragment.class.getName());
        // rootView is assigned in onCreateView before initWidget(rootView) runs, so these lookups
        // search the same tree as view.
        designerEntrance = (LinearLayout)rootView.findViewById(R.id.designer_entrance);
        goPayLayout = (LinearLayout)rootView.findViewById(R.id.decoration_construction_go_pay);
        closeDesignerEntrance = (ImageView)designerEntrance.findViewById(R.id.close_designer_entrance);
        setLineMargin(view.findViewById(R.id.broken_line));
        // Step 1 is highlighted before any data arrives; for step 1 switchNodeDrawable does not
        // touch the still-null address list.
        switchNodeDrawable(1);
        initNoOrderMessage();
    }

    private void initNoOrderMessage() {
        noOrderDescs = new ArrayList<String>();
        // Server descriptions are used only when exactly four nodes come back, one per step;
        // otherwise four local strings are used. Either way the list has four entries, so
        // get(index - 1) works for steps 1..4.
        if (dSchedule.node_list == null || dSchedule.node_list.size() != 4) {
            noOrderDescs
                    .add(mActivity.getResources().getString(R.string.tv_appointment_content_one));
            noOrderDescs
                    .add(mActivity.getResources().getString(R.string.tv_house_content_one));
            noOrderDescs
                    .add(mActivity.getResources().getString(R.string.tv_construction_content_one));
            noOrderDescs
                    .add(mActivity.getResources().getString(R.string.tv_complete_content_one));
        } else {
            for (int j = 0; j < dSchedule.node_list.size(); j++) {
                noOrderDescs.add(dSchedule.node_list.get(j).desc);
            }
        }
    }

    /**
     * @param status ：表示标记字段(1.2.3.4)
     */
    private void switchNodeDrawable(int status) {
        // All four icons are reset to their normal images and then only the selected one is
        // highlighted. Steps 1 and 2 allow only pull-down; steps 3 and 4 allow both directions for
        // load-more. Steps 2 to 4 also re-show the address at currentSelectAddressIndex, and
        // showAddress hides the bar when the list is null or empty.
        currentStatus = status;

        appointmentAcceptImg.setImageResource(R.drawable.state_book_accept);
        measureHouseImg.setImageResource(R.drawable.state_measure_offer);
        constructionImg.setImageResource(R.drawable.state_construct_manager);
        completeCommentImg.setImageResource(R.drawable.state_finish_judgment);
        switch (status) {
            case APPOINTMENT_ACCEPTANCE:
                appointmentAcceptImg.setImageResource(R.drawable.state_book_accept_p);
                pullScrollView.setMode(Mode.PULL_FROM_START);
                break;
            case MEASURE_HOUSE:
                measureHouseImg.setImageResource(R.drawable.state_measure_offer_p);
                pullScrollView.setMode(Mode.PULL_FROM_START);
                showAddress(addresses, currentSelectAddressIndex);
                break;
            case CONSTRUCTION_MANAGER:
                constructionImg.setImageResource(R.drawable.state_construct_manager_p);
                pullScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                showAddress(addresses, currentSelectAddressIndex);
                break;
            case COMPLETE_COMMENT:
                completeCommentImg.setImageResource(R.drawable.state_finish_judgment_p);
                pullScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                showAddress(addresses, currentSelectAddressIndex);
                break;
        }
    }

    /**
     * @param index : 表示切换位置(1.2.3.4)
     */
    private void switchLayout(int index) {

        switchNodeDrawable(index);
        // With no order yet, refresh is disabled and the placeholder shows the description for the
        // tapped step. Example: tapping step 3 shows noOrderDescs.get(2).
        if (fastestSchedule == 0) { // 没有此节点
            pullScrollView.setMode(Mode.DISABLED);
            setEmptyApplyLayout(index);
            noOrderAboveDecTx.setText(noOrderDescs.get(index - 1));
        } else {
            welcomeLy.setVisibility(View.GONE);
            showFragment(index);
        }
    }

    private void setEmptyApplyLayout(int index) {
        welcomeLy.setVisibility(View.VISIBLE);
        fragContentLy.setVisibility(View.VISIBLE);
        if (fragContentLy.getChildCount() > 0) {
            fragContentLy.removeAllViews();
        }
        // A new placeholder is inflated on every call. optionBtn and optionBtnTx are found by the
        // same id, so both refer to the one Button, whose clicks reach onClick's
        // view_afater_order_empty_btn case.
        noOrderButtomView = LayoutInflater.from(mActivity).inflate(
                R.layout.view_after_order_empty, null);
        fragContentLy.addView(noOrderButtomView);
        optionBtn = (Button) noOrderButtomView
                .findViewById(R.id.view_afater_order_empty_btn);
        noOrderAboveDecTx = (TextView) noOrderButtomView
                .findViewById(R.id.view_afater_order_empty_desc_above_tx);
        optionBtnTx = (TextView) noOrderButtomView
                .findViewById(R.id.view_afater_order_empty_btn);
        optionBtnTx.setText("去抢");
        noOrderAboveDecTx.setText(noOrderDescs.get(index - 1));
        optionBtn.setOnClickListener(this);
    }

    private void setLineMargin(View lineV) {
        density = mActivity.getResources().getDisplayMetrics().density;
        int screenW = mActivity.getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Left and right margins are an eighth of the screen width, using integer division.
        // Example: 1080 px gives 1080/4 = 270, then 270/2 = 135 px on each side.
        lp.setMargins(screenW/4/2, 0, screenW/4/2, 0);
        lineV.setLayoutParams(lp);
    }

    /**
     * Picks the first screen after the schedule loads, in priority order: a contract-address
     * request, then a manager-address request, then the schedule default. Unlike updateView, only
     * one of the two address requests is handled per load.
     */
    private void initData() {
        String userId = AccountManager.getInstance().getAccount().userid;
        if (!TextUtils.isEmpty(sp.getString("decoration_address_id" + userId, null))) {
            this.queryAddressId = sp.getString("decoration_address_id" + userId, null);
            this.queryCounselId = sp.getString("decoration_contract_id" + userId, null);
            if (!TextUtils.equals(currentAddressId, queryAddressId)) {
                removeFragment();
                switchFragment(3);
            } else {
                // 刷新合包支付
                notifyChildRefresh(3);
            }
            sp.edit().putString("decoration_address_id" + userId, null).commit();
            sp.edit().putString("decoration_contract_id" + userId, null).commit();
        } else if (!TextUtils.isEmpty(sp.getString("sg_manager_address_id_" + userId, null))) {
            this.queryAddressId = sp.getString("sg_manager_address_id_" + userId, null);
            int index = sp.getInt("sg_manager_child_index_" + userId, 3);
            if (!TextUtils.equals(currentAddressId, queryAddressId)) {
                removeFragment();
                switchFragment(index);
            } else {
                // 刷新合包支付
                notifyChildRefresh(index);
            }
            sp.edit().remove("sg_manager_address_id_" + userId).commit();
            sp.edit().remove("sg_manager_child_index_" + userId).commit();
        } else {
            // The header shows fastestSchedule, or step 1 when it is 0. Example: now_schedule 3
            // highlights step 3, and then either a pending request or showFragment(3) fills the
            // frame.
            switchNodeDrawable(fastestSchedule > 0 ? fastestSchedule : 1);
            if (fastestSchedule == 0) {
                // The descriptions are rebuilt now that dSchedule holds the server's node_list.
                initNoOrderMessage();
                switchLayout(1);
            } else {
                int pushIndex = sp.getInt("decoration_push_jump_index", 0);
                boolean isGoCheckApply = sp.getBoolean("decoration_is_check_apply" + AccountManager.getInstance().getAccount().userid, false);
                // The check-apply flag wins over a push jump and is cleared here; when it is set,
                // the push index is left stored for updateView to handle later.
                if (isGoCheckApply) {
                    switchFragment(APPOINTMENT_ACCEPTANCE);
                    sp.edit().putBoolean("decoration_is_check_apply" + AccountManager.getInstance().getAccount().userid, false).commit();
                } else {
                    if (pushIndex > 0 && pushIndex <= 4) {
                        // 跳转到指定的节点
                        notifyChildRefresh(pushIndex);
                        sp.edit().putInt("decoration_push_jump_index", 0).commit();
                    } else {
                        showFragment(fastestSchedule);
                    }
                }
            }
        }
    }

    private void initListener() {
        goShareBtn.setOnClickListener(this);
        shareFl.setOnClickListener(this);
        appointmentAcceptImg.setOnClickListener(this);
        measureHouseImg.setOnClickListener(this);
        constructionImg.setOnClickListener(this);
        completeCommentImg.setOnClickListener(this);
        designerEntrance.setOnClickListener(this);
        closeDesignerEntrance.setOnClickListener(this);
        // Pull-down reloads the schedule until it has loaded once, and afterwards forwards to the
        // current child. Pull-up is forwarded only for steps 3 and 4, the steps whose mode allows
        // pulling from the end.
        pullScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        if(!parentLoadOk){
                            loadData();
                        }else{
                            notifyChildRefresh();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        notifyChildLoadMore();
                    }
                });
    }

    private void notifyChildLoadMore() {
        // Steps 1 and 2 have no load-more, so their pull-up events are ignored.
        switch (currentStatus) {
            case CONSTRUCTION_MANAGER:
                if (constructionManagerFragment != null) {
                    constructionManagerFragment.notifyToLoadMore();
                }

                break;
            case COMPLETE_COMMENT:
                if (completeCommentFragment != null) {
                    completeCommentFragment.notifyToLoadMore();
                }
                break;
        }
    }

    /**
     * Moving to another step whose child exists shows that child and sets the pull view
     * refreshing; its pull-down listener then forwards the refresh to that child. A child that
     * does not exist yet is only created. Staying on the same step only sets the view refreshing.
     * Step 3 also hides the pay bar before switching.
     */
    public void notifyChildRefresh(int index) {
        switch (index) {
            case APPOINTMENT_ACCEPTANCE:
                if (currentStatus != index) {
                    if (applyFragment != null) {
                        switchFragment(index);
                        pullScrollView.setRefreshing();
                    } else {
                        switchFragment(index);
                    }
                } else {
                    pullScrollView.setRefreshing();
                }

                break;
            case MEASURE_HOUSE:
                if (currentStatus != index) {
                    if (measureHouseFragment != null) {
                        switchFragment(index);
                        pullScrollView.setRefreshing();
                    } else {
                        switchFragment(index);
                    }
                } else {
                    pullScrollView.setRefreshing();
                }
                break;
            case CONSTRUCTION_MANAGER:
                if (currentStatus != index) {
                    if (constructionManagerFragment != null) {
                        setPayVisible(false);
                        switchFragment(index);
                        pullScrollView.setRefreshing();
                    } else {
                        switchFragment(index);
                    }
                } else {
                    pullScrollView.setRefreshing();
                }
                break;
            case COMPLETE_COMMENT:
                if (currentStatus != index) {
                    if (completeCommentFragment != null) {
                        switchFragment(index);
                        pullScrollView.setRefreshing();
                    } else {
                        switchFragment(index);
                    }
                } else {
                    pullScrollView.setRefreshing();
                }
                break;
        }
    }

    public void notifyChildRefresh() {
        // Forwards a refresh to the visible step's child, if one exists; step 3 hides the pay bar
        // first.
        switch (currentStatus) {
            case APPOINTMENT_ACCEPTANCE:
                if (applyFragment != null) {
                    applyFragment.notifyToRefresh();
                }
                break;
            case MEASURE_HOUSE:
                if (measureHouseFragment != null) {
                    measureHouseFragment.notifyToRefresh();
                }
                break;
            case CONSTRUCTION_MANAGER:
                if (constructionManagerFragment != null) {
                    setPayVisible(false);
                    constructionManagerFragment.notifyToRefresh();
                }
                break;
            case COMPLETE_COMMENT:
                if (completeCommentFragment != null) {
                    completeCommentFragment.notifyToRefresh();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Header icons switch only when a different step is tapped, and they go through
        // switchLayout so a no-order state gets the placeholder. The address bar listener is
        // attached by showAddress only when there is more than one address.
        switch (v.getId()) {
            case R.id.close_designer_entrance:
                designerEntrance.setVisibility(View.GONE);
                measureHouseFragment.setShowDesignerEntrance(false);
                break;
            case R.id.decoration_title_share_fl:
                // Title share uses shareUrl, which is stored by showRightShare.
                ShareManager.shareStory(mActivity, showICON,shareUrl,new UMShare.OnShareStartListener() {
                    @Override
                    public void onStart() {
                        showBar();
                    }

                    @Override
                    public void onEnd() {
                        dismissBar();
                    }
                });
                break;
            case R.id.decoration_header_appointment_img:
                // 预约接受
                if (currentStatus != APPOINTMENT_ACCEPTANCE) {
                    switchLayout(APPOINTMENT_ACCEPTANCE);
                }
                break;
            case R.id.decoration_header_house_img:
                // 预约上门
                if (currentStatus != MEASURE_HOUSE) {
                    switchLayout(MEASURE_HOUSE);
                }
                break;
            case R.id.decoration_header_construction_img:
                // 施工经理
                if (currentStatus != CONSTRUCTION_MANAGER) {
                    switchLayout(CONSTRUCTION_MANAGER);
                }
                break;
            case R.id.decoration_header_complete_img:
                // 点评
                if (currentStatus != COMPLETE_COMMENT) {
                    switchLayout(COMPLETE_COMMENT);
                }
                break;
            case R.id.view_afater_order_empty_btn:
                // 去抢
                ((TabActivity) mActivity).goFragment(1);
                break;
            case R.id.decoration_header_address_rl:
                List<DecorationAddress> list = addresses;
                MyDecorationAddressActivity.showActivity(mActivity,list,currentSelectAddressIndex);
                break;
            case R.id.decoration_header_complete_to_share_btn:
                // The header share button uses shareContent, which setShareContent builds only
                // when the completion data has a non-empty share_url.
                ShareManager.shareStory(mActivity,showICON,shareContent.share_url,new UMShare.OnShareStartListener() {

                    @Override
                    public void onStart() {
                        showBar();
                    }

                    @Override
                    public void onEnd() {
                        dismissBar();
                    }
                });
                break;
            case R.id.designer_entrance:
                WebActivity.start(mActivity,"",measureHouseFragment.getnMeasure().getDesign_server());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed to ShareManager so a share flow started from this screen can
        // finish.
        ShareManager.onActivityResult(requestCode, resultCode, data);
    }

    public void setMessage(Object object) {
        // The object is treated as an AvatarList. Avatars are considered only while the stored
        // latest schedule for this user is below 3; otherwise both lists are null and the bubble
        // is hidden. Example: schedule 2 with a non-empty apply list shows the bubble.
        SharedPreferences sp3 = App.getContext().getSharedPreferences("decoration_schedule", Context.MODE_PRIVATE);
        int schedule = sp3.getInt( "decoration_latest_schedule"+AccountManager.getInstance().getAccount().userid,0);
        if(object != null && (schedule <3)){
            List<String> apply = ((AvatarList)object).apply;
            List<String> measure = ((AvatarList)object).measure;
            showNodeHead(apply,measure);
        }else{
            List<String> apply = null;
            List<String> measure = null;
            showNodeHead(apply,measure);
        }
    }
    /**
     * Stores the list as addresses and records the selected id and index, so selelctPosition must
     * be within the list. The text is the address followed by its attachment. The arrow and click
     * handler appear only for more than one address.
     */
    public void showAddress(List<DecorationAddress> addressList, int selelctPosition) {
        if (addressList != null && addressList.size() > 0) {
            addresses = addressList;
            currentAddressId = addressList.get(selelctPosition).address_id;
            currentSelectAddressIndex = selelctPosition;
            addressTx.setText(addressList.get(selelctPosition).decoration_address + addressList.get(selelctPosition).decoration_address_attach);
            addressRl.setVisibility(View.VISIBLE);
            if (addressList.size() > 1) {
                addressRl.setOnClickListener(this);
                addressRightImg.setVisibility(View.VISIBLE);
            } else {
                addressRightImg.setVisibility(View.GONE);
                addressRl.setOnClickListener(null);
            }
        } else {
            addressRl.setVisibility(View.GONE);
        }
    }
    public void showAddressById(List<DecorationAddress> addressList, String addressId) {
        if (addressList != null && addressList.size() > 0) {
            // The matching entry becomes decorationAddress and is shown. With no match the bar is
            // left as it was; if ids repeat, the last match wins.
            for (int j = 0; j < addressList.size(); j++) {
                if(TextUtils.equals(addressList.get(j).address_id,addressId)){
                    decorationAddress = addressList.get(j);
                    showAddress(addressList,j);
                }
            }
        }
    }
    private void showNodeHead(List<String> apply,List<String> measure){
        // The bubble is visible when either list is non-empty. A foreman head is drawn on a step
        // only when that step is not the current one, and drawing it clears the other step's head.
        // Example: both lists non-empty on step 3 gives the measure head, because it is processed
        // second.
        if ((apply != null && apply.size()> 0 ) || (measure != null && measure .size() >0) ) {
            foremanBubbleLy.setVisibility(View.VISIBLE);
            // 显示头像
            if (apply != null && apply.size() > 0) {
                if (currentStatus != APPOINTMENT_ACCEPTANCE) {
                    applyForemanHeadImg.setImageResource(R.drawable.foreman_head);
                    measureForemanHeadImg.setImageDrawable(null);
                }
            }
            if (measure != null && measure.size() > 0) {
                if (currentStatus != MEASURE_HOUSE) {
                    measureForemanHeadImg.setImageResource(R.drawable.foreman_head);
                    applyForemanHeadImg.setImageDrawable(null);
                }
            }

        } else {
            foremanBubbleLy.setVisibility(View.GONE);
        }

    }
    public void notifyPullMode(String mode) {
        // Unknown mode strings leave the pull mode unchanged.
        if (TextUtils.equals("pullFromEnd", mode))
            pullScrollView.setMode(Mode.PULL_FROM_END);
        else if (TextUtils.equals("disabled", mode))
            pullScrollView.setMode(Mode.DISABLED);
        else if (TextUtils.equals("both", mode))
            pullScrollView.setMode(Mode.BOTH);
        else if (TextUtils.equals("pullFromStart", mode))
            pullScrollView.setMode(Mode.PULL_FROM_START);
    }
    /**
     * Let callers end the pull view's load-more state, end its refresh state, or dismiss the
     * progress bar.
     */
    public void notifyToLoadMoreComplete() {
        pullScrollView.onLoadMoreComplete();
    }
    public void notifyToRefreshComplete() {
        pullScrollView.onRefreshComplete();
    }
    public void notifyToCompleteLoad() {
        dismissBar();
    }
    /**
     * Highlights and shows a step together; unlike switchLayout it ignores fastestSchedule, so the
     * placeholder is never used here.
     */
    public void switchFragment(int index) {
        switchNodeDrawable(index);
        showFragment(index);
    }

    public void showGoShareLayout(ShareContent shareContent){
        // Content is stored in shareMsg; null hides the share row.
        if(shareContent!= null){
         shareMsg = shareContent;
         goShareLy.setVisibility(View.VISIBLE);
        }else{
         goShareLy.setVisibility(View.GONE);
        }
    }
    public void removeFragment(){
        // Only children actually added are removed, and their references are nulled so the next
        // showFragment creates fresh instances. The transaction is committed only when something
        // was removed.
        int count = 0;
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if(applyFragment != null && applyFragment.isAdded()){
            count++;
            fragmentTransaction.remove(applyFragment);
            applyFragment = null;
        }
        if(measureHouseFragment != null && measureHouseFragment.isAdded()){
            count++;
            fragmentTransaction.remove(measureHouseFragment);
            measureHouseFragment = null;
        }
        if(constructionManagerFragment != null && constructionManagerFragment.isAdded()){
            count++;
            fragmentTransaction.remove(constructionManagerFragment);
            constructionManagerFragment = null;
        }
        if(completeCommentFragment != null && completeCommentFragment.isAdded()){
            count++;
            fragmentTransaction.remove(completeCommentFragment);
            completeCommentFragment = null;
        }

        if(count > 0){
            fragmentTransaction.commit();
        }
    }
    public void setShareContent(NodeCompletion nCompletion){
        // Share content is built only for a non-empty share_url; otherwise the previous content
        // stays.
        if (nCompletion != null && !TextUtils.isEmpty(nCompletion.share_url) ) {
            shareContent = new ShareContent();
            shareContent.share_url = nCompletion.share_url;
            shareContent.share_abstract = nCompletion.share_desc;
        }
    }
    public void showRightShare(boolean isAllowShow,int latestSchdule,String shareURL){
        // The URL is stored in every case; the title share shows only when allowed and the latest
        // schedule is at least 3. Example: allowed with schedule 2 stays hidden.
        shareUrl = shareURL;
        if(isAllowShow){
            if(latestSchdule >= 3){
                shareFl.setVisibility(View.VISIBLE);
            }else {
                shareFl.setVisibility(View.GONE);
            }
        }else{
            shareFl.setVisibility(View.GONE);
        }
    }
    public int getLatestSchedule(){
        // Reads the same per-user key as setMessage and returns 0 when it is absent.
        SharedPreferences sp3 = App.getContext().getSharedPreferences("decoration_schedule", Context.MODE_PRIVATE);
        return sp3.getInt( "decoration_latest_schedule"+AccountManager.getInstance().getAccount().userid,0);
    }
    private void resetPullModeByStatus(int currentStatus){
        // Repeats the per-step pull modes of switchNodeDrawable without changing icons or
        // addresses.
        switch (currentStatus) {
            case APPOINTMENT_ACCEPTANCE:
                pullScrollView.setMode(Mode.PULL_FROM_START);
                break;
            case MEASURE_HOUSE:
                pullScrollView.setMode(Mode.PULL_FROM_START);
                break;
            case CONSTRUCTION_MANAGER:
                pullScrollView.setMode(Mode.BOTH);
                break;
            case COMPLETE_COMMENT:
                pullScrollView.setMode(Mode.BOTH);
                break;
        }
    }

    public void refreshAddress(List<DecorationAddress> list) {
        List<DecorationAddress> addressList=null;
        // Prefers the new list and falls back to the cached addresses. When both are empty the bar
        // is hidden, and showAddress then receives null and hides it again. Example: list null,
        // two cached addresses and no query shows the first address with the arrow.
        if((list != null && list.size() != 0) || (addresses != null && addresses.size() != 0)){
            if(list != null && list.size() > 0){
                addressList = list;
            }else{
                addressList = addresses;
            }
        }else{
            addressRl.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(queryAddressId)){
            showAddressById(addressList,queryAddressId);
        }else{
            showAddress(addressList,0);
        }
    }
}
