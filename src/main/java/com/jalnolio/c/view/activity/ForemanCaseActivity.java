/*
 * Shows a paged list of case entries that the user narrows either by tapping a tab in a row of
 * radio buttons or by choosing conditions in a right-hand drawer filled by a fragment. onCreate
 * fetches the filter classifications, and their arrival builds the tab row and the drawer
 * fragment. Checking the first tab then fires the group listener, which loads the first page
 * through populateData. Each of eight known tab ids keeps its own page counter, cached list and
 * pull mode, and every other id shares the first set; drawer filtering uses a separate counter and
 * list through setFilter. A null mRBCurCheck marks drawer mode, and both pull listeners branch on
 * it to page either the current tab or the saved filter.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.view.ViewHelper;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.CaseInfo;
import com.jalnolio.c.entity.CaseList;
import com.jalnolio.c.entity.CaseListFilter;
import com.jalnolio.c.entity.CaseListFilterItem;
import com.jalnolio.c.entity.CaseListFilters;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.model.City;
import com.jalnolio.c.view.adapter.ForemanCaseAdapter;
import com.jalnolio.c.view.fragment.CaseSectionFragment;
import com.jalnolio.common.util.LogUtil;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 作品 Activity
 *
 */
public class ForemanCaseActivity extends BaseActivity implements CaseSectionFragment.DataCallback {

    /**
     * Used as the log tag, as the page name for the page start and end analytics calls, and as the
     * pull-to-refresh last-update tag.
     */
    private static final String TAG = ForemanCaseActivity.class.getSimpleName();

    /**
     * Launches this screen with a plain intent carrying no extras; everything shown is loaded
     * after creation.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ForemanCaseActivity.class);
        context.startActivity(intent);
    }

    private DrawerLayout mDrawerLayout;
    private LinearLayout llCaseFiltrate;
    private PullToRefreshListView prListView;
    private ForemanCaseAdapter mAdapter;
    private String uCode = null;
    private TextView tvEmptyCase;
    private ImageView ivBack;
    private RadioGroup rgSecondTitle;
    private City localCity;
    private ImageView ivFiltrate;
    private List<CaseListFilterItem> mDefaultFilterList;
    private CaseSectionFragment mCaseFiltrateFragment;

    /**
     * Sent as the page size on every case request, and populateData treats a response shorter than
     * it as the last page. Example: page 1 returns 13 items, 13 < 20, so pull-up is turned off for
     * that tab.
     */
    private final int page_size = 20;
    /**
     * Sent unchanged in every caseList request, together with with_space; this class does not
     * assign either.
     */
    private String chief_id = null;
    private String with_space = null;

    /**
     * Each page counter starts at 1, is reset to 1 on pull-down, raised before a pull-up request
     * and lowered (never below 1) when that request fails or brings nothing; computePage is the
     * only place the per-tab counters change.
     */
    private int mPageOfAll = 1;  //全部
    //添加排序之后产生的页码
    private int mPageOfModern = 1;  //现代风格
    private int mPageOfEur = 1; //欧式风格
    private int mPageOfParlor = 1;//一居空间
    private int mPageOfBedroom = 1;//三居空间
    private int mPageOf2room = 1;//两室
    private int mPageOf3room = 1;//三室
    private int mPageOfArea2 = 1;
    private int mPageOfArea4 = 1;

    /**
     * Page of the drawer filter, changed directly by setPage, the pull listeners and setFilter's
     * callbacks rather than by computePage.
     */
    private int mPageOfFilter = 1;   //筛选页码

    /**
     * Per-tab caches: switching to a tab shows its list without a request when the list is
     * non-empty, a page 1 response replaces it and later pages append to it.
     */
    private List<CaseInfo> mAllCase = new ArrayList<>();  //全部的list
    //添加排序之后产生的list
    private List<CaseInfo> mModernCase = new ArrayList<>(); //现代
    private List<CaseInfo> mEurCase = new ArrayList<>();  //欧式
    private List<CaseInfo> mParlorCase = new ArrayList<>();//一居
    private List<CaseInfo> mBedroomCase = new ArrayList<>();//三居
    private List<CaseInfo> m2roomCase = new ArrayList<>();//两室
    private List<CaseInfo> m3roomCase = new ArrayList<>();//三室
    private List<CaseInfo> mArea2Case = new ArrayList<>();
    private List<CaseInfo> mArea4Case = new ArrayList<>();

    /**
     * Accumulated drawer-filter results; a page 1 response replaces them and later pages append.
     */
    private List<CaseInfo> mFilterCase = new ArrayList<>(); //筛选list

    /**
     * Pull mode remembered per tab: populateData sets it to PULL_FROM_START after a short page,
     * pull-down sets it back to BOTH, and a tab switch reapplies the stored value to the list.
     */
    private Mode modeAll = Mode.BOTH;

    private Mode modeModern = Mode.BOTH; //现代
    private Mode modeEur = Mode.BOTH;  //欧式
    private Mode modeParlor = Mode.BOTH;//一居
    private Mode modeBedroom = Mode.BOTH;//三居
    private Mode mode2room = Mode.BOTH; //两室
    private Mode mode3room = Mode.BOTH; //三室
    private Mode modeArea2 = Mode.BOTH;
    private Mode modeArea4 = Mode.BOTH;

    private Mode modeFilter = Mode.BOTH;

    /**
     * Scratch list of request ids, cleared before each build; it holds at most the current tab's
     * id.
     */
    private List<String> mParams = new ArrayList<>();
    /**
     * Tab whose tag is the current CaseListFilterItem; null means drawer filter mode, which the
     * pull listeners and setPage rely on.
     */
    private RadioButton mRBCurCheck = null;
    private RadioButton mAllCheck = null;// 第一个RadioButton
    private String mFilterParam = null;// 保存筛选拼接的后的json串
    /**
     * Guards both inserting the drawer fragment and opening the drawer, and makes pull-down
     * refetch filters while false; only setHasDataInMenu changes it.
     */
    private boolean hasDataInMenu = false;//筛选菜单是否已有数据
    private boolean hasConditionInMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_foreman_case);
        // uCode and localCity are read before initData sends the first request.
        uCode = AccountManager.getInstance().getUcode();
        localCity = LBSManager.getSelectedCity();
        // setContentView must run before initWidget's lookups, and initListener before initData so
        // the tab listener is already in place when the first tab is checked on response.
        initWidget();
        initListener();
        initData();
        initEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Find widget*
     */
    @Override
    public void initWidget() {
        // Both pull directions start enabled; populateData narrows this to pull-down once a tab
        // reaches a short page.
        prListView = (PullToRefreshListView) findViewById(R.id.lvListview);
        prListView.setMode(Mode.BOTH);
        tvEmptyCase = (TextView) findViewById(R.id.tvEmptyCase);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        rgSecondTitle = (RadioGroup) findViewById(R.id.rdgRadioGroup);
        ivFiltrate = (ImageView) findViewById(R.id.ivFiltrate);
        // 右侧滑动抽屉
        mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);

        // The right drawer starts locked closed so it cannot be swiped open; openRightMenu unlocks
        // it and onDrawerClosed locks it again.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        llCaseFiltrate = (LinearLayout) findViewById(R.id.llCaseFiltrate);
        // The fragment is created now but only placed into llCaseFiltrate once filter data
        // arrives.
        mCaseFiltrateFragment = CaseSectionFragment.newInstance();
    }

    /**
     * Init data
     */
    @Override
    public void initData() {
        // The adapter is attached before the first request so later setList calls have a list view
        // to fill.
        mAdapter = new ForemanCaseAdapter(this);
        prListView.setAdapter(mAdapter);
        // The first request fetches filter classifications, not cases; cases load when the first
        // tab gets checked in the response handler.
        requestNetData(true);
    }

    /**
     * Puts the filter fragment into the drawer container, passing the classifications as a
     * serializable argument and this activity as its data callback; it does nothing once
     * hasDataInMenu is true.
     */
    private void setFragmentInLinearLayout(CaseListFilters caseLf) {
        if (!hasDataInMenu) {
            FragmentManager fm = getSupportFragmentManager(); // 获取FragmentManager
            FragmentTransaction ft = fm.beginTransaction(); // 开启一个事务
            Bundle bundle = new Bundle();
            bundle.putSerializable("CaseListFilters", caseLf);
            mCaseFiltrateFragment.setDataCallback(this);
            mCaseFiltrateFragment.setArguments(bundle);
            ft.replace(R.id.llCaseFiltrate, mCaseFiltrateFragment);// 用筛选fragment替换容器中的内容
            ft.commit(); // 提交事务
        }
    }

    /**
     * Fetches the filter classifications, optionally behind the progress bar; a result builds the
     * tab row and the drawer fragment, while errors only close the bar and show a toast.
     */
    private void requestNetData(boolean isShowBar) {
        if (isShowBar) {
            showBar();
        }
        API.me().caseListScreen(uCode).go(new Callback<CaseListFilters>() {

            @Override
            public void onFinish(CaseListFilters caseListFilters) {
                dismissBar();
                if (caseListFilters != null) {
                    // Every classification except the one whose name equals the escaped constant
                    // gets an item with an empty id prepended; an empty id later means the request
                    // is built with no param and the page and cache of the fallback set are used.
                    for (int i = 0; i < caseListFilters.classify_list.size(); i++) {
                        CaseListFilter filter = caseListFilters.classify_list.get(i);
                        if (filter != null && !"\u6392\u5e8f".equals(filter.classify_name)) {// 不为排序的情况在此添加 "全部" 条目
                            CaseListFilterItem item = new CaseListFilterItem();
                            item.id = "";
                            item.title = "\u5168\u90e8";
                            filter.data.add(0, item);
                        }
                    }
                    // Expects classify_list to hold at least one entry; the items of its first
                    // classification, including any prepended item, become the tab row.
                    mDefaultFilterList = caseListFilters.classify_list.get(0).data;
                    setSecondTitle(mDefaultFilterList);// 将第一个分类的数据列表放入 SecondTitle
                    // Called after the prepending, so the fragment receives the classifications
                    // with the added items.
                    setFragmentInLinearLayout(caseListFilters);
                }
            }

            @Override
            public void onError(int code, String message) {
                dismissBar();
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showLongToast(ForemanCaseActivity.this, message);
                }
            }

            @Override
            public void onNetworkError(boolean timeout) {
                dismissBar();
                ToastUtil.showError(timeout);
            }
        });
    }

    /**
     * Appends one radio button per item to the tab group; it returns early on a null or empty
     * list.
     */
    private void setSecondTitle(List<CaseListFilterItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        CaseListFilterItem fItem = null;
        for (int i = 0; i < list.size(); i++) {
            fItem = list.get(i);
            // Inflated with no parent, so layout params are set explicitly below before the button
            // is added.
            RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radionbutton_xw_item, null);
            // The id is the item's index, so onCheckedChanged can use getChildAt(checkedId) to
            // find the button; this holds while the group holds only these buttons, in order.
            rb.setId(i);
            rb.setTag(fItem);
            rb.setText(fItem.title);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Horizontal padding is 30 raw pixels on each side, not scaled by density.
            rb.setPadding(30, 0, 30, 0);
            rb.setLayoutParams(params);
            rgSecondTitle.addView(rb);
            // Checking the first button makes the group call onCheckedChanged with id 0, which
            // loads the first page; the following check call passes the same id and changes
            // nothing further.
            if (i == 0) {
                mAllCheck = rb;
                mRBCurCheck = rb;// 初始化mRBCurCheck为第一个条目
                rb.setChecked(true);
                rgSecondTitle.check(rb.getId());
            }
        }
    }

    /**
     * Init AbsListView Listener
     */
    @Override
    public void initListener() {
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Keys the list's last-update label by TAG.
        prListView.setLastUpdateTimeTag(TAG);
        prListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            // Pull-down refetches filter data while the drawer has none, then restores BOTH for
            // the current tab or for drawer mode and reloads page 1 without the progress bar.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 1.用来更新筛选数据
                if (!hasDataInMenu) {
                    requestNetData(false);// 不用显示loading
                }
                // 2.用来更新最新数据
                CaseListFilterItem temp = null;
                // 更新数据前，先将滑动模式恢复为pull_from_both的初始状态
                if (mRBCurCheck != null) {// 遇到筛选模式时，mRBCurCheck为null
                    // The tab's item tag decides which stored mode is reset to BOTH; an id outside
                    // the eight known ones resets modeAll.
                    temp = (CaseListFilterItem) mRBCurCheck.getTag();
                    if ("style_1".equals(temp.id)) {//现代
                        setPullToRefreshMode(modeModern = Mode.BOTH, Mode.BOTH);
                    } else if ("style_10".equals(temp.id)) {
                        setPullToRefreshMode(modeEur = Mode.BOTH, Mode.BOTH);
                    } else if ("space_1".equals(temp.id)) {//一居空间
                        setPullToRefreshMode(modeParlor = Mode.BOTH, Mode.BOTH);
                    } else if ("space_3".equals(temp.id)) {//三居空间
                        setPullToRefreshMode(modeBedroom = Mode.BOTH, Mode.BOTH);
                    } else if ("houseType_2".equals(temp.id)) {//两室
                        setPullToRefreshMode(mode2room = Mode.BOTH, Mode.BOTH);
                    } else if ("houseType_3".equals(temp.id)) {//三室
                        setPullToRefreshMode(mode3room = Mode.BOTH, Mode.BOTH);
                    } else if ("area_2".equals(temp.id)) {
                        setPullToRefreshMode(modeArea2 = Mode.BOTH, Mode.BOTH);
                    } else if ("area_4".equals(temp.id)) {
                        setPullToRefreshMode(modeArea4 = Mode.BOTH, Mode.BOTH);
                    } else {// 更新数据前，先将滑动模式恢复为pull_from_both的初始状态
                        setPullToRefreshMode(modeAll = Mode.BOTH, Mode.BOTH);
                    }
                } else {
                    // In drawer mode the list itself is set back to BOTH.
                    setPullToRefreshMode(modeFilter, Mode.BOTH);
                }
                if (temp != null) {
                    // The empty type string takes computePage's reset branch, so the response
                    // clears and refills the tab's list instead of appending.
                    computePage(temp, "");// 重置页码为 1
                    mParams.clear();// 刷新前先清空参数列表
                    // The item with an empty id adds nothing, so its request is sent with an empty
                    // param rather than a one-element array.
                    if (!TextUtils.isEmpty(temp.id)) {
                        mParams.add(temp.id);// 添加新的参数*
                    }
                    populateData(buildJsonParam(mParams), false);
                } else {
                    // 筛选时刷新后页数重置
                    mPageOfFilter = 1;
                    // Passing false resends the saved filter without overwriting mFilterParam or
                    // changing the funnel icon.
                    setFilter(mFilterParam, false);
                }
            }

            // Pull-up asks for the next page: the counter is raised before the request, and the
            // callbacks lower it again if nothing arrives.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 此处用于两种情况，1.标准情况 2.使用筛选时的情况
                if (mRBCurCheck != null) {
                    CaseListFilterItem temp = (CaseListFilterItem) mRBCurCheck.getTag();
                    // Example: the style_10 page is 2; "+" makes it 3 and populateData asks for
                    // page 3; an empty or failed response takes it back to 2.
                    computePage(temp, "+");
                    mParams.clear();// 刷新前先清空参数列表
                    if (!TextUtils.isEmpty(temp.id)) {
                        mParams.add(temp.id);// 添加新的参数*
                    }
                    populateData(buildJsonParam(mParams), false);
                } else {
                    // The filter page is raised here directly, and setFilter's callbacks lower it
                    // again on an empty page or a failure.
                    mPageOfFilter++;
                    setFilter(mFilterParam, false);
                }

            }
        });

        prListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the list view's own adapter, so the position is resolved
                // against whatever adapter the view holds, including any header wrapping, rather
                // than against mAdapter directly.
                CaseInfo caseInfo = (CaseInfo) parent.getAdapter().getItem(position);
                CaseDetailsActivity.start(ForemanCaseActivity.this, caseInfo.case_id, caseInfo.id);
                MobclickAgent.onEvent(ForemanCaseActivity.this, "118240004");
            }
        });
        rgSecondTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                LogUtil.e(TAG, "checkId = " + checkId);
                // Works because each button's id equals its child index. When clearCheck runs, the
                // checked id is -1, getChildAt returns null and mRBCurCheck becomes null, which
                // switches to drawer mode without any request.
                mRBCurCheck = (RadioButton) group.getChildAt(group.getCheckedRadioButtonId()); // 用于标示筛选时的sort_id和用于上拉加载时获取当前的index
                CaseListFilterItem temp = null;
                if (mRBCurCheck != null) {
                    temp = (CaseListFilterItem) mRBCurCheck.getTag(); // 重新选中时设置temp为当前对象
                }
                // A real tab selection resets the funnel icon and hides the empty view before
                // cached data is shown or a load starts.
                if (temp != null) {
                    ivFiltrate.setImageResource(R.drawable.icon_funnel_n);
                    MobclickAgent.onEvent(ForemanCaseActivity.this, "118220001", temp.title);
                    tvEmptyCase.setVisibility(View.GONE);
                    prListView.setVisibility(View.VISIBLE);
                    switch (checkId) { // 选中排序 参数为数组的下标
                        // Index 0 is the first tab. Cached data in mAllCase is shown only when
                        // that tab's id is empty and the cache is non-empty; otherwise a request
                        // goes out with no params.
                        case 0:
                            LogUtil.e(TAG, "=========>" + mAllCase.size());
                            if (mAllCase.size() != 0) {
                                mAllCase.size();
                            }
                            // 全部
                            // 更新数据前，先将滑动模式恢复为pull_from_both的初始状态
                            setPullToRefreshMode(modeAll, modeAll);

                            // 已有数据时直接显示，不再请求
                            if ("".equals(temp.id) && mAllCase.size() != 0) {
                                mAdapter.clear();
                                mAdapter.setList(mAllCase);
                                break;
                            }
                            // 选中后刷新数据前，先清空参数列表
                            mParams.clear();
                            populateData(buildJsonParam(mParams), true);
                            break;
                        // Each known id restores its stored mode, then shows its cache if
                        // non-empty, or else requests its current page with the id as the only
                        // param.
                        default:// 其他排序条目*
                            // Clearing first keeps the previous tab's rows from showing while this
                            // tab's request is pending.
                            mAdapter.clear();
                            // 选中后刷新数据前，先清空参数列表
                            mParams.clear();
                            if ("style_1".equals(temp.id)) {//现代
                                // The stored mode may be PULL_FROM_START from an earlier short
                                // page, so pull-up stays off when returning to a tab that has
                                // already reached its end.
                                setPullToRefreshMode(modeModern, modeModern);
                                if (mModernCase.size() != 0) {
                                    mAdapter.setList(mModernCase);
                                    break;
                                }
                                // 添加排序号
                                mParams.add(temp.id);
                                populateData(buildJsonParam(mParams), true);
                            } else if ("style_10".equals(temp.id)) {//欧式
                                setPullToRefreshMode(modeEur, modeEur);
                                if (mEurCase.size() != 0) {
                                    mAdapter.setList(mEurCase);
                                    break;
                                }
                                // 添加排序号
                                mParams.add(temp.id);
                                populateData(buildJsonParam(mParams), true);
                            } else if ("space_1".equals(temp.id)) {//一居
                                setPullToRefreshMode(modeParlor, modeParlor);
                                if (mParlorCase.size() != 0) {
                                    mAdapter.setList(mParlorCase);
                                    break;
                                }
                                // 添加排序号
                                mParams.add(temp.id);
                                populateData(buildJsonParam(mParams), true);
                            } else if ("space_3".equals(temp.id)) {//三居
                                setPullToRefreshMode(modeBedroom, modeBedroom);
                                if (mBedroomCase.size() != 0) {
                                    mAdapter.setList(mBedroomCase);
                                    break;
                                }
                                // 添加排序号
                                mParams.add(temp.id);
                                populateData(buildJsonParam(mParams), true);
                            } else if ("houseType_2".equals(temp.id)) {//两室
                                setPullToRefreshMode(mode2room, mode2room);
                                if (m2roomCase.size() != 0) {
                                    mAdapter.setList(m2roomCase);
                                    break;
                                }
                                // 添加排序号
                                mParams.add(temp.id);
                                populateData(buildJsonParam(mParams), true);
                            } else if ("houseType_3".equals(temp.id)) {//三室
                                setPullToRefreshMode(mode3room, mode3room);
                                if (m3roomCase.size() != 0) {
                                    mAdapter.setList(m3roomCase);
                                    break;
                                }
                                // 添加排序号
                                mParams.add(temp.id);
                                populateData(buildJsonParam(mParams), true);
                            } else if ("area_2".equals(temp.id)) {
                                setPullToRefreshMode(modeArea2, modeArea2);
                                if (mArea2Case.size() != 0) {
                                    mAdapter.setList(mArea2Case);
                                    break;
                                }
                                // 添加排序号
                                mParams.add(temp.id);
                                populateData(buildJsonParam(mParams), true);
                            } else if ("area_4".equals(temp.id)) {
                                setPullToRefreshMode(modeArea4, modeArea4);
                                if (mArea4Case.size() != 0) {
                                    mAdapter.setList(mArea4Case);
                                    break;
                                }
                                // 添加排序号
                                mParams.add(temp.id);
                                populateData(buildJsonParam(mParams), true);
                            }
                            break;
                    }
                }
            }
        });
        // The funnel opens the drawer only once hasDataInMenu is true.
        ivFiltrate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openRightMenu(v);
                MobclickAgent.onEvent(ForemanCaseActivity.this, "118240004");
            }
        });
    }

    /**
     * DataCallback hook that leaves tab mode: it unchecks the current tab, nulls mRBCurCheck so
     * the pull listeners page the filter, resets the filter page to 1 and empties the adapter
     * while showing the bar.
     */
    @Override
    public void setPage(int page) {
        // 取消选中效果
        if (mRBCurCheck != null) {
            mRBCurCheck.setChecked(false);
        }
        mRBCurCheck = null;// 还原为遇到筛选模式时的状态
        showBar();
        mPageOfFilter = 1;
        mAdapter.clear();
    }

    /**
     * Loads the filter result at mPageOfFilter. When called from the fragment it stores the json
     * filter and switches the funnel icon; from the pull listeners it reuses the stored filter.
     */
    @Override
    public void setFilter(final String filter, boolean isFromFragment) {
        if (isFromFragment) {
            mFilterParam = filter;// 保存拼接的json串，用于上拉加载和下拉刷新
            ivFiltrate.setImageResource(R.drawable.icon_funnel_p);
        }
        // The drawer is closed here so the results show as soon as the fragment hands over a
        // filter.
        mDrawerLayout.closeDrawer(Gravity.RIGHT);// 主动关闭右侧抽屉
        // Clearing the tab check fires onCheckedChanged with -1, which nulls mRBCurCheck, so later
        // pulls stay in filter mode.
        rgSecondTitle.clearCheck();
        showBar();
        // The callbacks read mPageOfFilter again on response to decide between replacing and
        // appending the results.
        API.me()
                .caseList(uCode, localCity.cityName, String.valueOf(mPageOfFilter), String.valueOf(page_size),
                        chief_id, filter, with_space).go(new Callback<CaseList>() {
            @Override
            public void onFinish(CaseList caseList) {
                dismissBar();
                // A response counts when the list exists and either it is page 1 or it has items;
                // page 1 with no items still clears the old results.
                if (caseList != null && caseList.case_list != null
                        && (mPageOfFilter == 1 || caseList.case_list.size() > 0)) {
                    prListView.setVisibility(View.VISIBLE);
                    tvEmptyCase.setVisibility(View.GONE);
                    if (mPageOfFilter == 1) {
                        mFilterCase.clear();
                    }
                    // Page 1 replaces mFilterCase, and later pages are appended to it.
                    mFilterCase.addAll(caseList.case_list);
                    prListView.onRefreshComplete();
                    mAdapter.setList(mFilterCase);
                } else {
                    prListView.onRefreshComplete();
                    // Example: pull-up raised the page to 3 and the server returns no items, so
                    // the page returns to 2 and the next pull-up asks for 3 again.
                    if ((caseList == null || caseList.case_list == null || caseList.case_list.size() == 0)
                            && mPageOfFilter > 1) {
                        mPageOfFilter--;
                    }
                }
                // The empty view is shown whenever the accumulated filter list is empty, whichever
                // branch ran.
                if (mFilterCase.size() == 0) {
                    prListView.setVisibility(View.GONE);
                    tvEmptyCase.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int code, String message) {
                dismissBar();
                // A failed request undoes the pull-up increment, never going below 1.
                if (mPageOfFilter > 1) {
                    mPageOfFilter--;
                }
                prListView.onRefreshComplete();
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showLongToast(App.getContext(), message);
                }
            }

            // Same rollback as onError, with a toast that depends on whether the request timed
            // out.
            @Override
            public void onNetworkError(boolean timeout) {
                dismissBar();
                if (mPageOfFilter > 1) {
                    mPageOfFilter--;
                }
                prListView.onRefreshComplete();
                ToastUtil.showError(timeout);
            }
        });
    }

    // 把参数拼成json数组串，用于数据请求；参数为空时返回空串
    private String buildJsonParam(List<String> params) {
        // 组装json
        String id = "";
        // Produces the JSON array text of the ids, or an empty string for a null or empty list.
        // Example: a list holding style_1 gives ["style_1"].
        if (params != null && params.size() != 0) {
            JSONArray ja = new JSONArray();
            for (String param : params) {
                ja.put(param);
            }
            id = ja.toString();
        }
        return id;
    }

    /* 根据参数和当前条目的页码拉取数据；页码为1时先清空对应列表 */
    private void populateData(final String param, boolean isShowBar) {
        // 显示进度条
        if (isShowBar) {
            showBar();
        }
        // The request belongs to the tab checked at call time; temp is captured so the callbacks
        // file the result under that tab's counter and list. This needs mRBCurCheck to be
        // non-null.
        final CaseListFilterItem temp = (CaseListFilterItem) mRBCurCheck.getTag();
        // Tabs with one of the eight known ids use their own counter; any other id, including the
        // empty one, uses mPageOfAll.
        int curPage = 1;
        if ("style_1".equals(temp.id)) {
            curPage = mPageOfModern;
        } else if ("style_10".equals(temp.id)) {
            curPage = mPageOfEur;
        } else if ("space_1".equals(temp.id)) {
            curPage = mPageOfParlor;
        } else if ("space_3".equals(temp.id)) {
            curPage = mPageOfBedroom;
        } else if ("houseType_2".equals(temp.id)) {
            curPage = mPageOf2room;
        } else if ("houseType_3".equals(temp.id)) {
            curPage = mPageOf3room;
        } else if ("area_2".equals(temp.id)) {
            curPage = mPageOfArea2;
        } else if ("area_4".equals(temp.id)) {
            curPage = mPageOfArea4;
        } else {
            curPage = mPageOfAll;
        }
        // Captures the page that was sent, so the callback decides between clearing and appending
        // by the page actually requested rather than by the counter's later value.
        final int finalCurPage = curPage;
        API.me()
                .caseList(uCode, localCity.cityName, String.valueOf(curPage), String.valueOf(page_size), chief_id, param, with_space)
                .go(new Callback<CaseList>() {

                    @Override
                    public void onFinish(CaseList caseList) {
                        dismissBar();
                        // Both refresh indicators are stopped before the result is examined.
                        prListView.onRefreshComplete();
                        prListView.onLoadMoreComplete();
                        // A page shorter than page_size is taken as the last one: pull-up is
                        // disabled and the tab's stored mode remembers it. Example: 7 items with
                        // page_size 20 leaves only pull-down.
                        if (caseList.case_list != null && caseList.case_list.size() < page_size) {
                            // 不足一页时只保留下拉刷新
                            if ("style_1".equals(temp.id)) {
                                setPullToRefreshMode(modeModern = Mode.PULL_FROM_START, Mode.PULL_FROM_START);
                            } else if ("style_10".equals(temp.id)) {
                                setPullToRefreshMode(modeEur = Mode.PULL_FROM_START, Mode.PULL_FROM_START);
                            } else if ("space_1".equals(temp.id)) {
                                setPullToRefreshMode(modeParlor = Mode.PULL_FROM_START, Mode.PULL_FROM_START);
                            } else if ("space_3".equals(temp.id)) {
                                setPullToRefreshMode(modeBedroom = Mode.PULL_FROM_START, Mode.PULL_FROM_START);
                            } else if ("houseType_2".equals(temp.id)) {
                                setPullToRefreshMode(mode2room = Mode.PULL_FROM_START, Mode.PULL_FROM_START);
                            } else if ("houseType_3".equals(temp.id)) {
                                setPullToRefreshMode(mode3room = Mode.PULL_FROM_START, Mode.PULL_FROM_START);
                            } else if ("area_2".equals(temp.id)) {
                                setPullToRefreshMode(modeArea2 = Mode.PULL_FROM_START, Mode.PULL_FROM_START);
                            } else if ("area_4".equals(temp.id)) {
                                setPullToRefreshMode(modeArea4 = Mode.PULL_FROM_START, Mode.PULL_FROM_START);
                            } else {
                                setPullToRefreshMode(modeAll = Mode.PULL_FROM_START, Mode.PULL_FROM_START);
                            }
                        }
                        // A missing case_list, or an empty page after the first, is treated as no
                        // data, which rolls the page back below.
                        if (caseList.case_list != null && (finalCurPage == 1 || caseList.case_list.size() > 0)) {
                            prListView.setVisibility(View.VISIBLE);
                            tvEmptyCase.setVisibility(View.GONE);
                            // Page 1 clears the tab's cache before adding and later pages append;
                            // the adapter then gets the tab's whole list.
                            if ("style_1".equals(temp.id)) {
                                if (finalCurPage == 1) {
                                    mModernCase.clear();// 下拉刷新时，清空重置列表，再添加
                                }
                                mModernCase.addAll(caseList.case_list);
                                mAdapter.setList(mModernCase);
                            } else if ("style_10".equals(temp.id)) {
                                if (finalCurPage == 1) {
                                    mEurCase.clear();// 下拉刷新时，清空重置列表，再添加
                                }
                                mEurCase.addAll(caseList.case_list);
                                mAdapter.setList(mEurCase);
                            } else if ("space_1".equals(temp.id)) {
                                if (finalCurPage == 1) {
                                    mParlorCase.clear();// 下拉刷新时，清空重置列表，再添加
                                }
                                mParlorCase.addAll(caseList.case_list);
                                mAdapter.setList(mParlorCase);
                            } else if ("space_3".equals(temp.id)) {
                                if (finalCurPage == 1) {
                                    mBedroomCase.clear();// 下拉刷新时，清空重置列表，再添加
                                }
                                mBedroomCase.addAll(caseList.case_list);
                                mAdapter.setList(mBedroomCase);
                            } else if ("houseType_2".equals(temp.id)) {
                                if (finalCurPage == 1) {
                                    m2roomCase.clear();// 下拉刷新时，清空重置列表，再添加
                                }
                                m2roomCase.addAll(caseList.case_list);
                                mAdapter.setList(m2roomCase);
                            } else if ("houseType_3".equals(temp.id)) {
                                if (finalCurPage == 1) {
                                    m3roomCase.clear();// 下拉刷新时，清空重置列表，再添加
                                }
                                m3roomCase.addAll(caseList.case_list);
                                mAdapter.setList(m3roomCase);
                            } else if ("area_2".equals(temp.id)) {
                                if (finalCurPage == 1) {
                                    mArea2Case.clear();// 下拉刷新时，清空重置列表，再添加
                                }
                                mArea2Case.addAll(caseList.case_list);
                                mAdapter.setList(mArea2Case);
                            } else if ("area_4".equals(temp.id)) {
                                if (finalCurPage == 1) {
                                    mArea4Case.clear();// 下拉刷新时，清空重置列表，再添加
                                }
                                mArea4Case.addAll(caseList.case_list);
                                mAdapter.setList(mArea4Case);
                            } else {
                                if (finalCurPage == 1) {
                                    mAllCase.clear();// 下拉刷新时，清空重置列表，再添加
                                }
                                mAllCase.addAll(caseList.case_list);
                                mAdapter.setList(mAllCase);
                            }
                        } else {
                            // 没有数据时
                            if (caseList.case_list == null || caseList.case_list.size() == 0) {
                                // Reached for a missing list or an empty page after the first;
                                // computePage lowers the counter, never below 1, so the next
                                // pull-up asks for the same page again.
                                computePage(temp, "-");
                            }
                        }
                        // The tab's list decides visibility after the update: an empty list shows
                        // the empty view in place of the list.
                        List<CaseInfo> tempList = null;
                        if ("style_1".equals(temp.id)) {
                            tempList = mModernCase;
                        } else if ("style_10".equals(temp.id)) {
                            tempList = mEurCase;
                        } else if ("space_1".equals(temp.id)) {
                            tempList = mParlorCase;
                        } else if ("space_3".equals(temp.id)) {
                            tempList = mBedroomCase;
                        } else if ("houseType_2".equals(temp.id)) {
                            tempList = m2roomCase;
                        } else if ("houseType_3".equals(temp.id)) {
                            tempList = m3roomCase;
                        } else if ("area_2".equals(temp.id)) {
                            tempList = mArea2Case;
                        } else if ("area_4".equals(temp.id)) {
                            tempList = mArea4Case;
                        } else {
                            tempList = mAllCase;
                        }
                        if (tempList.size() == 0) {
                            prListView.setVisibility(View.GONE);
                            tvEmptyCase.setVisibility(View.VISIBLE);
                        }
                    }

                    // A failed request undoes the pull-up increment for the tab, stops both
                    // indicators and shows the empty view only if the tab has nothing cached.
                    @Override
                    public void onError(int code, String message) {
                        dismissBar();
                        computePage(temp, "-");
                        prListView.onRefreshComplete();
                        prListView.onLoadMoreComplete();
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showLongToast(App.getContext(), message);
                        }
                        // 没数据时
                        if (("style_1".equals(temp.id) && mModernCase.size() == 0)
                                || ("style_10".equals(temp.id) && mEurCase.size() == 0)
                                || ("space_1".equals(temp.id) && mParlorCase.size() == 0)
                                || ("space_3".equals(temp.id) && mBedroomCase.size() == 0)
                                || ("houseType_2".equals(temp.id) && m2roomCase.size() == 0)
                                || ("houseType_3".equals(temp.id) && m3roomCase.size() == 0)
                                || ("area_2".equals(temp.id) && mArea2Case.size() == 0)
                                || ("area_4".equals(temp.id) && mArea4Case.size() == 0)
                                || (!hasOwnList(temp.id) && mAllCase.size() == 0)) {
                            // The checks mirror the id-to-list mapping used in onFinish, so each
                            // tab is judged only by its own cache.
                            prListView.setVisibility(View.GONE);
                            tvEmptyCase.setVisibility(View.VISIBLE);
                        }
                    }

                    // Same rollback and empty-view rule as onError, with a toast that depends on
                    // whether the request timed out.
                    @Override
                    public void onNetworkError(boolean timeout) {
                        dismissBar();
                        computePage(temp, "-");
                        prListView.onRefreshComplete();
                        prListView.onLoadMoreComplete();
                        ToastUtil.showError(timeout);
                        // 没数据时
                        if (("style_1".equals(temp.id) && mModernCase.size() == 0)
                                || ("style_10".equals(temp.id) && mEurCase.size() == 0)
                                || ("space_1".equals(temp.id) && mParlorCase.size() == 0)
                                || ("space_3".equals(temp.id) && mBedroomCase.size() == 0)
                                || ("houseType_2".equals(temp.id) && m2roomCase.size() == 0)
                                || ("houseType_3".equals(temp.id) && m3roomCase.size() == 0)
                                || ("area_2".equals(temp.id) && mArea2Case.size() == 0)
                                || ("area_4".equals(temp.id) && mArea4Case.size() == 0)
                                || (!hasOwnList(temp.id) && mAllCase.size() == 0)) {
                            prListView.setVisibility(View.GONE);
                            tvEmptyCase.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * type : +为递增 -为递减（不小于1） 其他置为1
     **/
    private void computePage(CaseListFilterItem item, String type) {
        // 更新排序 以及全部数量
        if (item != null) {
            // Each known id maps to its own counter, and the branch on type is the same for all of
            // them; a null item changes nothing.
            if ("style_1".equals(item.id)) {
                // "-" lowers the page only while it is above 1, so a failure on page 1 keeps it at
                // 1; "+" raises it without limit; any other string resets it to 1.
                if ("-".equals(type)) {
                    if (mPageOfModern > 1) {
                        mPageOfModern--;
                    }
                } else if ("+".equals(type)) {
                    mPageOfModern++;
                } else {
                    mPageOfModern = 1;
                }
            } else if ("style_10".equals(item.id)) {
                if ("-".equals(type)) {
                    if (mPageOfEur > 1) {
                        mPageOfEur--;
                    }
                } else if ("+".equals(type)) {
                    mPageOfEur++;
                } else {
                    mPageOfEur = 1;
                }
            } else if ("space_1".equals(item.id)) {
                if ("-".equals(type)) {
                    if (mPageOfParlor > 1) {
                        mPageOfParlor--;
                    }
                } else if ("+".equals(type)) {
                    mPageOfParlor++;
                } else {
                    mPageOfParlor = 1;
                }
            } else if ("space_3".equals(item.id)) {
                if ("-".equals(type)) {
                    if (mPageOfBedroom > 1) {
                        mPageOfBedroom--;
                    }
                } else if ("+".equals(type)) {
                    mPageOfBedroom++;
                } else {
                    mPageOfBedroom = 1;
                }
            } else if ("houseType_2".equals(item.id)) {
                if ("-".equals(type)) {
                    if (mPageOf2room > 1) {
                        mPageOf2room--;
                    }
                } else if ("+".equals(type)) {
                    mPageOf2room++;
                } else {
                    mPageOf2room = 1;
                }
            } else if ("houseType_3".equals(item.id)) {
                if ("-".equals(type)) {
                    if (mPageOf3room > 1) {
                        mPageOf3room--;
                    }
                } else if ("+".equals(type)) {
                    mPageOf3room++;
                } else {
                    mPageOf3room = 1;
                }
            } else if ("area_2".equals(item.id)) {
                if ("-".equals(type)) {
                    if (mPageOfArea2 > 1) {
                        mPageOfArea2--;
                    }
                } else if ("+".equals(type)) {
                    mPageOfArea2++;
                } else {
                    mPageOfArea2 = 1;
                }
            } else if ("area_4".equals(item.id)) {
                if ("-".equals(type)) {
                    if (mPageOfArea4 > 1) {
                        mPageOfArea4--;
                    }
                } else if ("+".equals(type)) {
                    mPageOfArea4++;
                } else {
                    mPageOfArea4 = 1;
                }
            } else {
                // Fallback for ids with no counter of their own, including the empty id.
                if ("-".equals(type)) {
                    if (mPageOfAll > 1) {
                        mPageOfAll--;
                    }
                } else if ("+".equals(type)) {
                    mPageOfAll++;
                } else {
                    mPageOfAll = 1;
                }
            }
        }
    }

    /**
     * [打开右侧菜单]
     *
     * @param view
     */
    public void openRightMenu(View view) {
        // The drawer opens only after hasDataInMenu is set; otherwise the tap does nothing.
        if (hasDataInMenu) {
            // The lock is released right after opening so the user can swipe the open drawer
            // closed.
            mDrawerLayout.openDrawer(Gravity.RIGHT);// 打开右侧抽屉
            // 设置其可滑动，其状态需要跟上一个关闭抽屉过程同步
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
        }
    }

    /**
     * The only writer of hasDataInMenu in this class; once it is true, pull-down stops refetching
     * filters and the fragment is not inserted again.
     */
    public void setHasDataInMenu(boolean flag) {
        this.hasDataInMenu = flag;
    }

    /**
     * Scales and shifts the main content while a drawer slides, and relocks the right drawer each
     * time it closes.
     */
    private void initEvents() {
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Child 0 of the DrawerLayout is taken as the main content.
                View mContent = mDrawerLayout.getChildAt(0);
                View mMenu = drawerView;
                // slideOffset runs from 0 when closed to 1 when open, so scale runs from 1 to 0
                // and the content scale from 1.0 to 0.8. Example: at an offset of 0.5, scale is
                // 0.5 and the content is drawn at 0.9.
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;
                // A drawer view tagged "LEFT" takes the first branch; a view with any other tag
                // takes the right-drawer branch.
                if (drawerView.getTag().equals("LEFT")) {
                    // The left menu grows from 0.7 to 1.0 and fades in from an alpha of 0.6 to 1.0
                    // as it opens.
                    float leftScale = 1 - 0.3f * scale;

                    ViewHelper.setScaleX(mMenu, leftScale);
                    ViewHelper.setScaleY(mMenu, leftScale);
                    ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
                    // The content moves right by the menu width times the offset and shrinks
                    // around its left edge at mid-height.
                    ViewHelper.setTranslationX(mContent, mMenu.getMeasuredWidth() * (1 - scale));
                    ViewHelper.setPivotX(mContent, 0);
                    ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, rightScale);
                    ViewHelper.setScaleY(mContent, rightScale);
                } else {
                    // For the right drawer the content moves left by the menu width times the
                    // offset and shrinks around its right edge at mid-height, so it stays beside
                    // the opening menu.
                    ViewHelper.setTranslationX(mContent, -mMenu.getMeasuredWidth() * slideOffset);
                    ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
                    ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, rightScale);
                    ViewHelper.setScaleY(mContent, rightScale);

                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            // 关闭右侧抽屉时锁定其滑动状态
            @Override
            public void onDrawerClosed(View drawerView) {
                // Relocking means the drawer can only be opened again through openRightMenu.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            }
        });
    }

    /**
     * Sets the list's pull mode from the second argument; callers store a tab's mode by assigning
     * its field inside the first argument.
     */
    private void setPullToRefreshMode(Mode tagetMode, Mode mode) {
        prListView.setMode(mode);
    }

    // An id matching none of the specific categories falls to the "all" list.
    private boolean hasOwnList(String id) {
        return "style_1".equals(id) || "style_10".equals(id) || "space_1".equals(id)
                || "space_3".equals(id) || "houseType_2".equals(id) || "houseType_3".equals(id)
                || "area_2".equals(id) || "area_4".equals(id);
    }

}
