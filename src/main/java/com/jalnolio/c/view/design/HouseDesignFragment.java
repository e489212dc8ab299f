/*
 * Shows a paged list of design cases for the selected city and lets the user narrow it in two
 * ways: a row of quick-filter radio buttons, or a full filter drawer. Filter options are fetched
 * first. Their first group becomes the radio row, and the whole set goes to a CaseSectionFragment
 * placed in the drawer, which reports back through mDataCallback. Eight known quick-filter ids
 * each keep their own case list, page number and pull mode, and every other id, the empty "全部" one
 * included, shares the "all" set, so a tab switch can redraw from memory instead of refetching.
 * Drawer results have their own list and page counter, and a null mRBCurCheck is what routes pull
 * gestures to the drawer path.
 */
package com.jalnolio.c.view.design;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
import com.jalnolio.c.view.activity.CaseDetailsActivity;
import com.jalnolio.c.view.adapter.ForemanCaseAdapter;
import com.jalnolio.c.view.fragment.CaseSectionFragment;
import com.jalnolio.common.util.LogUtil;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 设计师<br>
 * 设计师案例
 */
public class HouseDesignFragment extends BaseFragment implements OnClickListener {

    /**
     * Used both as the analytics page name and as the tag under which the pull list keeps its last
     * update time.
     */
    private static final String TAG = HouseDesignFragment.class.getSimpleName();

    /**
     * Read once in onCreate and sent with every request this fragment makes.
     */
    private String uCode = null;

    /**
     * Inflated once and then reused, so the cached lists, page counters and radio buttons outlive
     * each rebuild of the fragment's view.
     */
    private View rootView;
    /**
     * Both the quick-filter results and the drawer results are shown in this one list; tvEmptyCase
     * replaces it whenever the list being shown has no cases.
     */
    private PullToRefreshListView prListView;
    private TextView tvEmptyCase;
    private ImageView ivBack;
    private RadioGroup rgSecondTitle;
    private ForemanCaseAdapter mAdapter;
    /**
     * llCaseFiltrate is the drawer container that CaseSectionFragment is placed into.
     */
    private LinearLayout llNotNetTip, llCaseFiltrate;

    /**
     * Page size sent with each list request; a reply with fewer cases than this counts as the last
     * page and turns off pull-up loading for that key.
     */
    final private int page_size = 20;
    /**
     * Taken in onCreate; its cityName goes into every case list request.
     */
    private City localCity;
    /**
     * Both are sent as they are in each caseList request; nothing here assigns them, so they stay
     * null.
     */
    private String chief_id = null;
    private String with_space = null;               //空间类型

    /**
     * Items of the first filter group, with the added "全部" item at index 0; setSecondTitle turns
     * them into the radio buttons.
     */
    private List<CaseListFilterItem> mDefaultFilterList;

    /**
     * One-based page counters, one per known quick-filter id plus mPageOfAll for every other id;
     * computePage moves them and populateData reads them.
     */
    private int mPageOfAll = 1;
    private int mPageOfModern = 1;                  //当前页面
    private int mPageOfEur = 1;
    private int mPageOfParlor = 1;
    private int mPageOfBedroom = 1;
    private int mPageOf2room = 1;
    private int mPageOf3room = 1;
    private int mPageOfArea2 = 1;
    private int mPageOfArea4 = 1;
    /**
     * Pull-up raises this before setFilter runs, and an empty or failed page brings it back down,
     * never below 1.
     */
    private int mPageOfFilter = 1;                  //可观筛选的当前页面数

    /**
     * Cached cases per key. Page 1 replaces a list's content and later pages are appended, and the
     * adapter is pointed at the list of the checked button.
     */
    private List<CaseInfo> mAllCase = new ArrayList<CaseInfo>();
    private List<CaseInfo> mModernCase = new ArrayList<CaseInfo>(); //现代案例
    private List<CaseInfo> mEurCase = new ArrayList<CaseInfo>();
    private List<CaseInfo> mParlorCase = new ArrayList<CaseInfo>();
    private List<CaseInfo> mBedroomCase = new ArrayList<CaseInfo>();
    private List<CaseInfo> m2roomCase = new ArrayList<CaseInfo>();
    private List<CaseInfo> m3roomCase = new ArrayList<CaseInfo>();
    private List<CaseInfo> mArea2Case = new ArrayList<CaseInfo>();
    private List<CaseInfo> mArea4Case = new ArrayList<CaseInfo>();
    /**
     * Kept apart from the quick-filter caches, so loading drawer results never clears a tab's
     * cases.
     */
    private List<CaseInfo> mFilterCase = new ArrayList<CaseInfo>(); //搜索出来的案例

    /**
     * Last pull mode per key, restored by onCheckedChanged when that tab is shown again. BOTH
     * still allows loading more; PULL_FROM_START means the last page came back short.
     */
    private PullToRefreshBase.Mode modeAll = PullToRefreshBase.Mode.BOTH;
    private PullToRefreshBase.Mode modeModern = PullToRefreshBase.Mode.BOTH;
    private PullToRefreshBase.Mode modeEur = PullToRefreshBase.Mode.BOTH;
    private PullToRefreshBase.Mode modeParlor = PullToRefreshBase.Mode.BOTH;
    private PullToRefreshBase.Mode modeBedroom = PullToRefreshBase.Mode.BOTH;
    private PullToRefreshBase.Mode mode2room = PullToRefreshBase.Mode.BOTH;
    private PullToRefreshBase.Mode mode3room = PullToRefreshBase.Mode.BOTH;
    private PullToRefreshBase.Mode modeArea2 = PullToRefreshBase.Mode.BOTH;
    private PullToRefreshBase.Mode modeArea4 = PullToRefreshBase.Mode.BOTH;
    private PullToRefreshBase.Mode modeFilter = PullToRefreshBase.Mode.BOTH;

    /**
     * Scratch list of quick-filter ids for buildJsonParam. It is cleared before each use and holds
     * at most one id.
     */
    private List<String> mParams = new ArrayList<String>();
    /**
     * Found by child index in onCheckedChanged; it becomes null once clearCheck or setPage hands
     * the list to the drawer path.
     */
    private RadioButton mRBCurCheck = null;  //当前选中的radioButton
    private RadioButton mAllCheck = null;
    
    //抽屉控件
    private DrawerLayout mDrawerLayout;
    /**
     * Shows the pressed funnel while drawer results are on screen and the normal funnel once a
     * quick filter is chosen.
     */
    private ImageView ivFiltrate;
    /**
     * Only setFilter with isFromFragment true stores this, so a pull on drawer results repeats the
     * last drawer query.
     */
    private String mFilterParam = null;     //最近一次筛选条件，刷新时复用
    /**
     * Set through mDataCallback. While false, the drawer never opens, pull-down asks for the
     * filter options again, and setFragmentInLinearLayout may still place the drawer fragment.
     */
    private boolean hasDataInMenu = false;
    private boolean hasConditionInMenu = false;
    /**
     * Created in initWidget and placed into llCaseFiltrate once the filter options arrive.
     */
    private CaseSectionFragment mCaseFiltrateFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before onCreateView, so the requests started from initData already carry the
        // account code.
        uCode = AccountManager.getInstance().getUcode();
        localCity = LBSManager.getSelectedCity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first call builds the view and starts loading; later calls only hand back the cached
        // view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fitment_design_case, null);
            initWidget(rootView);
            // Starts the filter-option request. initListener runs right after, and the reply is
            // asynchronous, so the radio listener is in place before setSecondTitle checks the
            // first button.
            initData();
            initListener();
        } else {
            // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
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
        // Paired with onPageEnd in onPause, so analytics counts the time spent on this page.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private void initWidget(View view) {
        prListView = (PullToRefreshListView) view.findViewById(R.id.lvListview);
        // BOTH lets the list refresh from the top and load more from the bottom, until a short
        // page arrives.
        prListView.setMode(PullToRefreshBase.Mode.BOTH);
        tvEmptyCase = (TextView) view.findViewById(R.id.tvEmptyCase);

        ivBack = (ImageView) view.findViewById(R.id.ivBack);
        rgSecondTitle = (RadioGroup) view.findViewById(R.id.rdgRadioGroup);
        ivFiltrate = (ImageView) view.findViewById(R.id.ivFiltrate);

        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.id_drawerLayout);
        // Locked closed so a swipe cannot pull out the drawer; openRightMenu unlocks it only once
        // the menu has data.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

        llCaseFiltrate = (LinearLayout) view.findViewById(R.id.llCaseFiltrate);
        mCaseFiltrateFragment = CaseSectionFragment.newInstance();
    }

    private void initData() {
        mAdapter = new ForemanCaseAdapter(getActivity());
        prListView.setAdapter(mAdapter);
        // true shows the progress bar for this first request; the pull-down retry passes false.
        requestNetData(true);
    }

    @SuppressWarnings("unused")
    private void initListener() {
        // Separates this list's last update time from that of other pull lists.
        prListView.setLastUpdateTimeTag(TAG);
        prListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //判断是否有二级快速筛选
                if (!hasDataInMenu) {
                    // The list reload below runs whether or not this retry happens.
                    requestNetData(false);
                }

                CaseListFilterItem temp = null;
                // A refresh starts again from page 1, so pull-up is reopened for the current key.
                // The assignment inside each argument also records BOTH in that key's mode field,
                // so the mode survives a tab switch.
                if (mRBCurCheck != null) {
                    temp = (CaseListFilterItem) mRBCurCheck.getTag();
                    if ("style_1".equals(temp.id)) {
                        setPullToRefreshMode(modeModern = Mode.BOTH, Mode.BOTH);
                    } else if ("style_10".equals(temp.id)) {
                        setPullToRefreshMode(modeEur = Mode.BOTH, Mode.BOTH);
                    } else if ("space_1".equals(temp.id)) {
                        setPullToRefreshMode(modeParlor = Mode.BOTH, Mode.BOTH);
                    } else if ("space_3".equals(temp.id)) {
                        setPullToRefreshMode(modeBedroom = Mode.BOTH, Mode.BOTH);
                    } else if ("houseType_2".equals(temp.id)) {
                        setPullToRefreshMode(mode2room = Mode.BOTH, Mode.BOTH);
                    } else if ("houseType_3".equals(temp.id)) {
                        setPullToRefreshMode(mode3room = Mode.BOTH, Mode.BOTH);
                    } else if ("area_2".equals(temp.id)) {
                        setPullToRefreshMode(modeArea2 = Mode.BOTH, Mode.BOTH);
                    } else if ("area_4".equals(temp.id)) {
                        setPullToRefreshMode(modeArea4 = Mode.BOTH, Mode.BOTH);
                    } else {
                        setPullToRefreshMode(modeAll = Mode.BOTH, Mode.BOTH);
                    }
                } else {
                    // With no checked button the list is showing drawer results, so only the
                    // drawer mode is reset.
                    setPullToRefreshMode(modeFilter = Mode.BOTH, Mode.BOTH);
                }

                if (temp != null) {
                    // The empty type resets the key's page to 1. For example, a style_1 tab on
                    // page 3 goes back to page 1, and that page 1 reply then replaces mModernCase.
                    computePage(temp, "");
                    mParams.clear();
                    if (!TextUtils.isEmpty(temp.id)) {
                        mParams.add(temp.id);
                    }
                    // "全部" has the id "", so its request carries an empty param string instead of
                    // a JSON array.
                    populateData(buildJsonParam(mParams), false);
                } else {
                    // Drawer path: page 1 is fetched again with the stored drawer query. Passing
                    // false leaves mFilterParam and the funnel icon as they are.
                    mPageOfFilter = 1;
                    setFilter(mFilterParam, false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mRBCurCheck != null) {
                    CaseListFilterItem temp = (CaseListFilterItem) mRBCurCheck.getTag();
                    // The page moves forward before the request; populateData moves it back if
                    // that page is empty or fails. For example, page 2 becomes 3, and an empty
                    // reply sets it back to 2.
                    computePage(temp, "+");
                    mParams.clear();
                    if (!TextUtils.isEmpty(temp.id)) {
                        mParams.add(temp.id);
                    }
                    populateData(buildJsonParam(mParams), false);
                } else {
                    // Same for drawer results: setFilter steps the counter back when that page is
                    // empty or fails.
                    mPageOfFilter++;
                    setFilter(mFilterParam, false);
                }
            }
        });

        prListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the clicked AdapterView's own adapter, so the position is
                // read in the same index space as the click.
                CaseInfo caseInfo = (CaseInfo) parent.getAdapter().getItem(position);
                // The details screen gets both the case's case_id and its id.
                CaseDetailsActivity.start(HouseDesignFragment.this.getActivity(), caseInfo.case_id, caseInfo.id);
                // Reports an analytics event for opening a case.
                MobclickAgent.onEvent(getActivity(), "118240004");
            }
        });

        rgSecondTitle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LogUtil.e(TAG, "checkId = " + checkedId);
                // setSecondTitle made each button's id equal its child index, so the checked id
                // doubles as that index. After clearCheck the id is -1, getChildAt finds no child,
                // and mRBCurCheck becomes null, which hands pulls to the drawer path.
                mRBCurCheck = (RadioButton) group.getChildAt(group.getCheckedRadioButtonId());
                CaseListFilterItem temp = null;
                if (mRBCurCheck != null) {
                    temp = (CaseListFilterItem) mRBCurCheck.getTag();
                }
                // When the check was cleared, nothing further happens here, because setFilter
                // handles its own display.
                if (temp != null) {
                    // Quick-filter results now replace any drawer results, so the funnel goes back
                    // to its normal icon.
                    ivFiltrate.setImageResource(R.drawable.icon_funnel_n);
                    // The analytics event carries the chosen item's title.
                    MobclickAgent.onEvent(getActivity(), "118220001", temp.title);
                    tvEmptyCase.setVisibility(View.GONE);
                    prListView.setVisibility(View.VISIBLE);
                    // Index 0 is the first button, which is "全部" when the first group was given
                    // that item; every other index goes to the id-based branches.
                    switch (checkedId) {
                        case 0:
                            LogUtil.e(TAG, "=========>" + mAllCase.size());
                            if (mAllCase.size() != 0) {

                            }
                            // The "all" key's saved mode comes back before its cases are shown.
                            setPullToRefreshMode(modeAll, modeAll);
                            // Cached "all" cases are shown again without a request. Otherwise the
                            // page in mPageOfAll is fetched with no id.
                            if ("".equals(temp.id) && mAllCase.size() != 0) {
                                mAdapter.clear();
                                mAdapter.setList(mAllCase);
                            } else {
                                mParams.clear();
                                populateData(buildJsonParam(mParams), true);
                            }
                            break;
                        default:
                            // The adapter is cleared first, so the list stays blank while a first
                            // page for this key loads.
                            mAdapter.clear();
                            mParams.clear();
                            // Each known id restores its own pull mode, then shows its cached
                            // list. When that list is empty, it fetches the key's current page
                            // instead.
                            if ("style_1".equals(temp.id)) {
                                setPullToRefreshMode(modeModern, modeModern);
                                if (mModernCase.size() != 0) {
                                    mAdapter.setList(mModernCase);
                                } else {
                                    mParams.add(temp.id);
                                    populateData(buildJsonParam(mParams), true);
                                }
                            } else if ("style_10".equals(temp.id)) {
                                setPullToRefreshMode(modeEur, modeEur);
                                if (mEurCase.size() != 0) {
                                    mAdapter.setList(mEurCase);
                                } else {
                                    mParams.add(temp.id);
                                    populateData(buildJsonParam(mParams), true);
                                }
                            } else if ("space_1".equals(temp.id)) {
                                setPullToRefreshMode(modeParlor, modeParlor);
                                if (mParlorCase.size() != 0) {
                                    mAdapter.setList(mParlorCase);
                                } else {
                                    mParams.add(temp.id);
                                    populateData(buildJsonParam(mParams), true);
                                }
                            } else if ("space_3".equals(temp.id)) {
                                setPullToRefreshMode(modeBedroom, modeBedroom);
                                if (mBedroomCase.size() != 0) {
                                    mAdapter.setList(mBedroomCase);
                                } else {
                                    mParams.add(temp.id);
                                    populateData(buildJsonParam(mParams), true);
                                }
                            } else if ("houseType_2".equals(temp.id)) {
                                setPullToRefreshMode(mode2room, mode2room);
                                if (m2roomCase.size() != 0) {
                                    mAdapter.setList(m2roomCase);
                                } else {
                                    mParams.add(temp.id);
                                    populateData(buildJsonParam(mParams), true);
                                }
                            } else if ("houseType_3".equals(temp.id)) {
                                setPullToRefreshMode(mode3room, mode3room);
                                if (m3roomCase.size() != 0) {
                                    mAdapter.setList(m3roomCase);
                                } else {
                                    mParams.add(temp.id);
                                    populateData(buildJsonParam(mParams), true);
                                }
                            } else if ("area_2".equals(temp.id)) {
                                setPullToRefreshMode(modeArea2, modeArea2);
                                if (mArea2Case.size() != 0) {
                                    mAdapter.setList(mArea2Case);
                                } else {
                                    mParams.add(temp.id);
                                    populateData(buildJsonParam(mParams), true);
                                }
                            } else if ("area_4".equals(temp.id)) {
                                setPullToRefreshMode(modeArea4, modeArea4);
                                if (mArea4Case.size() != 0) {
                                    mAdapter.setList(mArea4Case);
                                } else {
                                    mParams.add(temp.id);
                                    populateData(buildJsonParam(mParams), true);
                                }
                            }
                            break;
                    }
                }
            }

        });

        ivFiltrate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the drawer has reported data.
                openRightMenu(v);
                // Reports an analytics event for the funnel tap.
                MobclickAgent.onEvent(getActivity(), "118240004");
            }
        });
    }

    /**
     * Required by the OnClickListener this class implements; taps are handled by the listeners set
     * in initListener.
     */
    @Override
    public void onClick(View v) {
    }

    //把Fragment放到LinearLayout里面
    private void setFragmentInLinearLayout(CaseListFilters caseLf) {
        // The drawer fragment is placed only while no data has been reported, so a later options
        // refresh does not replace a drawer that already holds data.
        if (!hasDataInMenu) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Bundle bundle = new Bundle();
            // The drawer fragment gets the whole option set, sort group included, from its
            // arguments under this key.
            bundle.putSerializable("CaseListFilters", caseLf);
            mCaseFiltrateFragment.setArguments(bundle);
            // The drawer sends its page reset, query and data state back through mDataCallback.
            mCaseFiltrateFragment.setDataCallback(mDataCallback);
            // replace clears whatever was in llCaseFiltrate before adding the fragment.
            ft.replace(R.id.llCaseFiltrate, mCaseFiltrateFragment);
            ft.commit();
        }
    }

    private void requestNetData(boolean isShowBar) {
        if (isShowBar) {
            showBar();
        }
        // On success the options feed both the radio row and the drawer. Every outcome dismisses
        // the progress bar first.
        API.me().caseListScreen(uCode).go(new Callback<CaseListFilters>() {
            @Override
            public void onFinish(CaseListFilters caseListFilters) {
                dismissBar();
                if (caseListFilters != null) {
                    //除排序外，给每个分类最前面添加一个“全部”item
                    for (int i = 0; i < caseListFilters.classify_list.size(); i++) {
                        CaseListFilter filter = caseListFilters.classify_list.get(i);
                        // A group named "排序" gets no added item. In every other group the new item
                        // has an empty id, so buildJsonParam sends no filter for it and
                        // populateData counts it under the "all" key.
                        if (filter != null && !"排序".equals(filter.classify_name)) {
                            CaseListFilterItem item = new CaseListFilterItem();
                            item.id = "";
                            item.title = "全部";
                            filter.data.add(0, item);
                        }
                    }

                    // Only the first group becomes the quick-filter row, so the reply must hold at
                    // least one group.
                    mDefaultFilterList = caseListFilters.classify_list.get(0).data;
                    setSecondTitle(mDefaultFilterList);
                    setFragmentInLinearLayout(caseListFilters);
                }
            }

            @Override
            public void onError(int code, String message) {
                dismissBar();
                // An error without a message closes the progress bar and shows nothing else.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showLongToast(getActivity(), message);
                }
            }

            @Override
            public void onNetworkError(boolean timeout) {
                dismissBar();
                // The toast text depends on whether the request timed out.
                ToastUtil.showError(timeout);
            }
        });
    }

    // param参数 && 二级标题id
    private void setSecondTitle(List<CaseListFilterItem> list) {
        // A null or empty list adds no buttons, so nothing is checked and no case list is
        // requested from here.
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            CaseListFilterItem fItem = list.get(i);
            RadioButton rb = (RadioButton) LayoutInflater.from(getActivity()).inflate(
                    R.layout.radionbutton_xw_item, null);

            // onCheckedChanged depends on the id matching the child index, which holds only while
            // the group has no other children ahead of these.
            rb.setId(i);
            // The tag carries the filter item that every later branch reads its id from.
            rb.setTag(fItem);
            rb.setText(fItem.title);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Padding is in pixels; the height matches the radio row.
            rb.setPadding(30, 0, 30, 0);
            rb.setLayoutParams(params);
            rgSecondTitle.addView(rb);

            // The first button becomes the current one before it is checked. Checking it fires
            // onCheckedChanged, which loads the first page of cases.
            if (i == 0) {
                mAllCheck = rb;
                mRBCurCheck = rb;
                rb.setChecked(true);
                rgSecondTitle.check(rb.getId());
            }
        }

    }

    /**
     * Links the drawer fragment to this one; each method passes its arguments on unchanged to the
     * public method of the same name here.
     */
    private CaseSectionFragment.DataCallback mDataCallback = new CaseSectionFragment.DataCallback() {
        private static final long serialVersionUID = 6776303069211935767L;

        @Override
        public void setPage(int page) {
            HouseDesignFragment.this.setPage(page);
        }

        @Override
        public void setFilter(String filter, boolean isFromFragment) {
            HouseDesignFragment.this.setFilter(filter, isFromFragment);
        }

        @Override
        public void setHasDataInMenu(boolean flag) {
            HouseDesignFragment.this.setHasDataInMenu(flag);
        }
    };

    //清除二级标题的选中状态，重置筛选页码
    public void setPage(int page) {
        // The page argument is unused. The method prepares for drawer results by unchecking the
        // quick filter, dropping the current button so pulls go to the drawer path, showing the
        // progress bar and clearing the list.
        if (mRBCurCheck != null) {
            mRBCurCheck.setChecked(false);
        }
        mRBCurCheck = null;
        showBar();
        // Each new drawer query starts from page 1, so its first reply replaces mFilterCase.
        mPageOfFilter = 1;
        mAdapter.clear();
    }

    //城市案例筛选结果
    public void setFilter(String filter, boolean isFromFragment) {
        // Only a query from the drawer is stored and marks the funnel as active; refreshes pass
        // false and reuse the stored query.
        if (isFromFragment) {
            mFilterParam = filter;
            ivFiltrate.setImageResource(R.drawable.icon_funnel_p);
        }
        // Clearing the check sets mRBCurCheck to null through onCheckedChanged, so the list now
        // belongs to the drawer path.
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
        rgSecondTitle.clearCheck();
        showBar();
        // Sends the page in mPageOfFilter, with the drawer's filter string as the param.
        API.me().caseList(uCode, localCity.cityName, String.valueOf(mPageOfFilter), String.valueOf(page_size), chief_id, filter, with_space).go(
                new Callback<CaseList>() {
                    @Override
                    public void onFinish(CaseList caseList) {
                        dismissBar();
                        //有数据则追加到筛选结果
                        if (caseList != null && caseList.case_list != null) {
                            prListView.setVisibility(View.VISIBLE);
                            tvEmptyCase.setVisibility(View.GONE);

                            // Page 1 replaces the results in mFilterCase, later pages append, and
                            // the adapter is pointed at the whole list.
                            if (mPageOfFilter == 1) {
                                mFilterCase.clear();
                            }
                            mFilterCase.addAll(caseList.case_list);
                            // The refresh spinner stops as soon as a page has arrived.
                            prListView.onRefreshComplete();
                            mAdapter.setList(mFilterCase);
                        }
                        // An empty or missing page counts as past the end. Stepping back, for
                        // example from 4 to 3, makes the next pull-up ask for 4 again.
                        if (caseList == null || caseList.case_list == null || caseList.case_list.size() == 0) {
                            prListView.onRefreshComplete();
                            //已是最后一页，page = 当前page - 1
                            if (mPageOfFilter > 1) {
                                mPageOfFilter--;
                            }
                        }
                        // The empty text appears only when no drawer results are held at all; an
                        // empty later page leaves the earlier ones on screen.
                        if (mFilterCase.size() == 0) {
                            prListView.setVisibility(View.GONE);
                            tvEmptyCase.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        dismissBar();
                        // A failed page is undone, so the next pull asks for the same page again.
                        if (mPageOfFilter > 1) {
                            mPageOfFilter--;
                        }
                        prListView.onRefreshComplete();
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showLongToast(App.getContext(), message);
                        }
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        // Handled the same way as onError; the toast text depends on the timeout
                        // flag.
                        dismissBar();
                        if (mPageOfFilter > 1) {
                            mPageOfFilter--;
                        }
                        prListView.onRefreshComplete();
                        ToastUtil.showError(timeout);
                    }
                });
    }

    /**
     * A null or empty list gives "", and a list holding style_1 gives the JSON array text
     * ["style_1"].
     */
    private String buildJsonParam(List<String> params) {
        String s = "";
        if (params == null || params.size() == 0) {
            return s;
        }

        JSONArray ja = new JSONArray();
        for (String param : params) {
            ja.put(param);
        }

        s = ja.toString();
        return s;
    }

    /**
     * Loads one page for the checked quick filter and merges it into that key's cache. mRBCurCheck
     * must not be null here, since both the key and the page come from its tag.
     */
    private void populateData(final String param, boolean isShowBar) {
        if (isShowBar) {
            showBar();
        }

        // Captured once, so the reply updates the key that was asked for.
        final CaseListFilterItem temp = (CaseListFilterItem) mRBCurCheck.getTag();

        // Ids outside the eight known ones, the empty one included, use mPageOfAll.
        int curPage = mPageOfAll;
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
        }

        // The page sent is kept, so the reply knows whether to replace the cache (page 1) or add
        // to it.
        final int finalCurPage = curPage;
        API.me().caseList(uCode, localCity.cityName, String.valueOf(curPage), String.valueOf(page_size), chief_id, param, with_space).go(
                new Callback<CaseList>() {
                    @Override
                    public void onFinish(CaseList caseList) {
                        dismissBar();
                        // Both the refresh and load-more indicators stop, whichever gesture
                        // started the request.
                        prListView.onRefreshComplete();
                        prListView.onLoadMoreComplete();
                        //不足一页时只保留下拉刷新
                        if (caseList.case_list != null && caseList.case_list.size() < page_size) {
                            // A reply shorter than page_size, for example 12 of 20, ends that
                            // key's paging. Its mode becomes PULL_FROM_START and is stored in its
                            // field, so the tab still has no pull-up after a switch.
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

                        // A null case list leaves every cache as it is.
                        if (caseList.case_list != null) {
                            prListView.setVisibility(View.VISIBLE);
                            tvEmptyCase.setVisibility(View.GONE);
                            // Same pattern for each key: page 1 replaces the key's cache, later
                            // pages add to it, and the adapter then shows the whole cache.
                            if ("style_1".equals(temp.id)) {
                                if (finalCurPage == 1) {
                                    mModernCase.clear();
                                }
                                mModernCase.addAll(caseList.case_list);
                                mAdapter.setList(mModernCase);
                            } else if ("style_10".equals(temp.id)) {
                                if (finalCurPage == 1) {
                                    mEurCase.clear();
                                }
                                mEurCase.addAll(caseList.case_list);
                                mAdapter.setList(mEurCase);
                            } else if ("space_1".equals(temp.id)) {
                                if (finalCurPage == 1) {
                                    mParlorCase.clear();
                                }
                                mParlorCase.addAll(caseList.case_list);
                                mAdapter.setList(mParlorCase);
                            } else if ("space_3".equals(temp.id)) {
                                if (finalCurPage == 1) {
                                    mBedroomCase.clear();
                                }
                                mBedroomCase.addAll(caseList.case_list);
                                mAdapter.setList(mBedroomCase);
                            } else if ("houseType_2".equals(temp.id)) {
                                if (finalCurPage == 1) {
                                    m2roomCase.clear();
                                }
                                m2roomCase.addAll(caseList.case_list);
                                mAdapter.setList(m2roomCase);
                            } else if ("houseType_3".equals(temp.id)) {
                                if (finalCurPage == 1) {
                                    m3roomCase.clear();
                                }
                                m3roomCase.addAll(caseList.case_list);
                                mAdapter.setList(m3roomCase);
                            } else if ("area_2".equals(temp.id)) {
                                if (finalCurPage == 1) {
                                    mArea2Case.clear();
                                }
                                mArea2Case.addAll(caseList.case_list);
                                mAdapter.setList(mArea2Case);
                            } else if ("area_4".equals(temp.id)) {
                                if (finalCurPage == 1) {
                                    mArea4Case.clear();
                                }
                                mArea4Case.addAll(caseList.case_list);
                                mAdapter.setList(mArea4Case);
                            } else {
                                if (finalCurPage == 1) {
                                    mAllCase.clear();
                                }
                                mAllCase.addAll(caseList.case_list);
                                mAdapter.setList(mAllCase);
                            }
                        }
                        // An empty page undoes the pull-up's increment. For example, page 3
                        // returning nothing sets that key back to 2, and page 1 stays at 1.
                        if (caseList.case_list == null || caseList.case_list.size() == 0) {
                            //无数据，减一页
                            computePage(temp, "-");
                        }

                        // The key's cache decides whether the empty text replaces the list.
                        List<CaseInfo> tempList = mAllCase;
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
                        }
                        // An empty page on a key that already has cases keeps those cases on
                        // screen.
                        if (tempList.size() == 0) {
                            prListView.setVisibility(View.GONE);
                            tvEmptyCase.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        dismissBar();
                        // A failed page is undone the same way, so the next pull retries it.
                        computePage(temp, "-");
                        prListView.onRefreshComplete();
                        prListView.onLoadMoreComplete();
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showLongToast(App.getContext(), message);
                        }
                        // The empty text appears only when the failing key has nothing cached.
                        // hasOwnList sends every other id, "" included, to mAllCase.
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

                    @Override
                    public void onNetworkError(boolean timeout) {
                        dismissBar();
                        // Same undo and empty check as onError; only the toast differs, built from
                        // the timeout flag.
                        computePage(temp, "-");
                        prListView.onRefreshComplete();
                        prListView.onLoadMoreComplete();
                        ToastUtil.showError(timeout);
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
     * Moves the page counter for the item's key. "-" steps back but never below 1, "+" steps
     * forward, and any other type ("" here) resets to 1. A null item changes nothing.
     */
    private void computePage(CaseListFilterItem item, String type) {
        if (item != null) {
            if ("style_1".equals(item.id)) {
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
                // Every id outside the eight known ones shares mPageOfAll, so "全部" and any
                // unlisted id move the same counter.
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

    //打开筛选
    public void openRightMenu(View view) {
        if (hasDataInMenu) {
            // Unlocking after opening lets the user also close the drawer by swiping.
            mDrawerLayout.openDrawer(Gravity.RIGHT);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
        }
    }

    //二级快速筛选有数据才打开抽屉
    public void setHasDataInMenu(boolean flag) {
        hasDataInMenu = flag;
    }

    /**
     * Scales and slides the content as a drawer moves, and locks the right drawer again when it
     * closes.
     */
    private void initEvents() {
        mDrawerLayout.setDrawerListener(new DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                View mContent = mDrawerLayout.getChildAt(0);
                View mMenu = drawerView;
                // slideOffset runs from 0 when closed to 1 when open. At 0.5, scale is 0.5 and
                // rightScale is 0.9, so the content shrinks to 90 percent.
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;

                // A drawer tagged "LEFT" also scales and fades itself: at 0.5, leftScale is 0.85
                // and alpha 0.8. The content then moves right by half the menu width and shrinks
                // around its left edge.
                if (drawerView.getTag().equals("LEFT")) {
                    float leftScale = 1 - 0.3f * scale;

                    ViewHelper.setScaleX(mMenu, leftScale);
                    ViewHelper.setScaleY(mMenu, leftScale);
                    ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
                    ViewHelper.setTranslationX(mContent,
                            mMenu.getMeasuredWidth() * (1 - scale));
                    ViewHelper.setPivotX(mContent, 0);
                    ViewHelper.setPivotY(mContent,
                            mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, rightScale);
                    ViewHelper.setScaleY(mContent, rightScale);
                } else {
                    // For any other drawer, the content moves left by the open share of the menu's
                    // width and shrinks around its right edge, so it stays beside the menu.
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

            @Override
            public void onDrawerClosed(View drawerView) {
                // Relocking means only openRightMenu can bring the right drawer out again.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            }
        });
    }

    /**
     * Only the second argument is applied. Callers pass the same mode twice and record it through
     * the assignment in the argument.
     */
    private void setPullToRefreshMode(Mode targetMode, Mode mode) {
        prListView.setMode(mode);
    }

    /**
     * The eight ids that have their own cache, page counter and mode; every other id uses the
     * "all" set.
     */
    private boolean hasOwnList(String id) {
        return "style_1".equals(id) || "style_10".equals(id) || "space_1".equals(id)
                || "space_3".equals(id) || "houseType_2".equals(id) || "houseType_3".equals(id)
                || "area_2".equals(id) || "area_4".equals(id);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onNetworkAvailable() {
    }

    @Override
    public void onNetworkUnavailable() {
    }
}
