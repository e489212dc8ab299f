/*
 * Shows a paged, filterable list of foremen with pull-to-refresh, and keeps a badge for the
 * app-wide order count. Filters come from three places: the hosting TabActivity (city switch and
 * filter sheet), the three tabs (service and ranks), and the selected city. Each filter change
 * calls refreshData, which loads page 1 from CaseManager and replaces the list. The scroll
 * listener calls loadMore to append later pages. The same listener tracks drag direction and shows
 * or hides the back-to-top button, and refreshData stores the order count that onResume shows on
 * the badge.
 */
package com.jalnolio.c.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.MyApplication;
import com.jalnolio.c.R;
import com.jalnolio.c.cases.manager.CaseManager;
import com.jalnolio.c.cases.manager.OnGetForemanListListener;
import com.jalnolio.c.cases.model.City;
import com.jalnolio.c.cases.model.ForemanV2;
import com.jalnolio.c.cases.view.ChangeCityActivity;
import com.jalnolio.c.cases.view.OrderListActivity;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.adapter.ForemanListAdapter;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;

import java.util.ArrayList;

public class ForemanListFragment extends BaseFragment {

    private TextView tvTabFirst, tvTabSecond, tvTabThird, tvHome, tvFilter;
    private PullToRefreshListView lvForeman;
    private ForemanListAdapter foremanListAdapter;
    private ArrayList<ForemanV2> foremanList;
    private LinearLayout mEmptyView;
    private RelativeLayout btnOrderDoor;
    private TextView tvOrderDoorNum;
    /**
     * Paging state. refreshData sets both from a non-empty page-1 response. loadMore increments
     * currentPage before the request and rolls it back on failure.
     */
    private int mTotalPage = 0, currentPage = 0;
    /**
     * service and ranks use -1 for no filter. The second tab sets service to 2 and the third tab
     * sets ranks to 2.
     */
    private int service = -1;
    private int ranks = -1;
    private String sNativePlace = "";
    private View rootView;
    private ListView mListView;
    private int mLastFirstVisibleItem = 0;
    /**
     * mIsScrollToUp records whether the last finger drag moved toward later rows. scrollFlag is
     * true only while the finger is dragging, so flings and programmatic scrolls never change the
     * direction.
     */
    private boolean mIsScrollToUp = false, scrollFlag = false;
    /**
     * Guards loadMore against re-entry from repeated idle scroll events while a page request is in
     * flight.
     */
    private boolean mIsLoading = false;
    private ImageView ivBackTop;

    /**
     * Label filter sent to the server as a string, so the default -1 is sent as "-1".
     */
    private int mSelectLabel = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused, so list contents and scroll position survive when the
        // fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_foreman_list, null);
            initWidget(rootView);
            // initData runs before initListener and setRefreshing, so foremanList and the adapter
            // exist before the first response can arrive.
            initData();
            initListener();
            // Puts the list into its refreshing state, which the refresh listener set in
            // initListener answers with refreshData for page 1.
            lvForeman.setRefreshing();
        } else {
            // A reused view still attached to its old container must be detached first, because a
            // View can have only one parent and re-adding it would throw.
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
        // Updates the badge on every resume, because refreshData may have stored a new order count
        // while the fragment was hidden.
        initOrderCart();
    }

    private void initWidget(View rootView) {
        this.tvFilter = (TextView) rootView.findViewById(R.id.tvFilter);
        lvForeman = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        mListView = lvForeman.getRefreshableView();
        tvTabFirst = (TextView) rootView.findViewById(R.id.tvTabFirst);
        tvTabSecond = (TextView) rootView.findViewById(R.id.tvTabSecond);
        tvTabThird = (TextView) rootView.findViewById(R.id.tvTabThird);
        tvHome = (TextView) rootView.findViewById(R.id.tvHome);
        tvTabFirst.setTextColor(getResources().getColor(R.color.foreman_list_tab_text_color));
        // Inflated on its own and only passed to showEmptyView when page 1 comes back empty.
        mEmptyView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_foreman_list_empty, null);
        btnOrderDoor = (RelativeLayout) rootView.findViewById(R.id.rl_order_door);
        // Stays hidden until initOrderCart sees a positive order count.
        btnOrderDoor.setVisibility(View.GONE);
        tvOrderDoorNum = (TextView) rootView.findViewById(R.id.order_door_num);

        ivBackTop = (ImageView) rootView.findViewById(R.id.ivBackTop);
    }

    private void initListener() {
        ((TabActivity) getActivity()).setCitySwitchListener(new TabActivity.ICitySwitch() {
            @Override
            public void onCitySwitch(String city) {
                tvHome.setText(city);
                // Switching city resets the label and native-place filters, then reloads through
                // the refresh indicator.
                mSelectLabel = -1;
                sNativePlace = "不限";
                lvForeman.setRefreshing();
            }
        });
        ((TabActivity) getActivity()).setFilterListener(new TabActivity.IFilterListener() {
            @Override
            public void onFilterComplete(String home, int label) {
                sNativePlace = home;
                mSelectLabel = label;
                lvForeman.setRefreshing();
            }
        });
        lvForeman.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }
        });
        initSwitchTabListener();
        tvHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeCityActivity.start(getActivity());
            }
        });

        this.tvFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!AndroidUtil.checkClick(view.getId(), 700)) {
                    ((TabActivity) getActivity()).onFilterClick();
                }
            }
        });

        ivBackTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ivBackTop.setVisibility(View.GONE);
                goTop();
            }
        });
        btnOrderDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderListActivity.showActivity(getActivity());
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state makes decisions. The drag and fling states only toggle
                // scrollFlag for onScroll.
                switch (scrollState) {
                    // 当不滚动时mListView.getLastVisiblePosition()是最后一项的索引
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (mIsScrollToUp && !mIsLoading) {
                            // Loads more only when the last row is visible, the last drag went
                            // toward later rows, and no load is pending.
                            if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
                                loadMore();
                            }
                        }
                        scrollFlag = false;

                        // 如果滚动到最后一个, 则显示FAB, 避免出现按钮一直不显示
                        if (mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
                            ivBackTop.setVisibility(View.VISIBLE);
                        }

                        // 如果滚动到第一个, 则隐藏FAB, 避免出现按钮一直不隐藏
                        if (mListView.getFirstVisiblePosition() == 0) {
                            ivBackTop.setVisibility(View.GONE);
                        }
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrollFlag = false;
                        break;

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollFlag) {

                    // A growing first-visible index means the user dragged toward later rows. For
                    // example, moving from 3 to 5 sets mIsScrollToUp and shows the back-to-top
                    // button.
                    if (firstVisibleItem > mLastFirstVisibleItem) {
                        // ScrollUp
                        mIsScrollToUp = true;
                        ivBackTop.setVisibility(View.VISIBLE);
                    } else if (firstVisibleItem < mLastFirstVisibleItem) {
                        // ScrollDown
                        mIsScrollToUp = false;
                    } else {
                        // 不大不小即为没有变化
                        return;
                    }
                    // Stored only when the index changed, because the equal case returns early.
                    mLastFirstVisibleItem = firstVisibleItem;

                }
            }
        });

    }

    private void goTop() {
        // Switching stackFromBottom on and then off forces the list to lay out again from its
        // first item, which puts it back at the top without an animated scroll.
        if (!mListView.isStackFromBottom()) {
            mListView.setStackFromBottom(true);
        }
        mListView.setStackFromBottom(false);
    }

    private void refreshData() {
        // Always requests page 1 with the current label, native place, service and ranks. Success
        // replaces the list rather than appending to it.
        CaseManager.getInstance().getForemanList(1, String.valueOf(mSelectLabel), sNativePlace, service, ranks,
                new OnGetForemanListListener() {
                    @Override
                    public void onFinish(ArrayList<ForemanV2> forList, int page, int totalPage, int orderSize) {
                        // The order count is stored only while the fragment is still attached,
                        // because getActivity returns null after detach.
                        if (getActivity() != null) {
                            ((MyApplication)getActivity().getApplication()).setOrderSize(orderSize);
                        }
                        // On a non-empty result the list is replaced and paging state is taken
                        // from the response. An empty result clears the adapter and shows the
                        // empty view, but leaves mTotalPage and currentPage as they were.
                        if (forList != null && forList.size() > 0) {
                            lvForeman.hideEmptyView();
                            foremanList.clear();
                            foremanList.addAll(forList);
                            foremanListAdapter.setList(foremanList);
                            mTotalPage = totalPage;
                            currentPage = page;
                        } else {
                            foremanListAdapter.setList(null);
                            lvForeman.showEmptyView(mEmptyView);
                        }
                        // Every successful refresh returns to the top and hides the button, since
                        // the rows have changed.
                        goTop();
                        ivBackTop.setVisibility(View.GONE);
                        lvForeman.onRefreshComplete();
                    }

                    @Override
                    public void onFail() {
                        // On failure only the spinner stops, and the previously shown rows stay.
                        lvForeman.onRefreshComplete();
                    }

                    @Override
                    public void onError(String error) {
                        lvForeman.onRefreshComplete();
                        if (!(foremanList == null || foremanList.size() < 1)) {
                            if (!(service == 2 || ranks != 2)) {
                            }
                        }
                        // The server message is toasted only when it is non-empty.
                        if (!TextUtils.isEmpty(error)) {
                            ToastUtil.showLongToast(App.getContext(), error);
                        }
                    }
                });
    }

    private void initSwitchTabListener() {
        // The tabs are mutually exclusive. The first tab sends (service -1, ranks -1), the second
        // (2, -1) and the third (-1, 2). Each calls refreshData directly, so no pull indicator is
        // shown.
        tvTabFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvTabFirst.setTextColor(getResources().getColor(R.color.foreman_list_tab_text_color));
                tvTabSecond.setTextColor(getResources().getColor(R.color.light_grey));
                tvTabThird.setTextColor(getResources().getColor(R.color.light_grey));
                service = -1;
                ranks = -1;
                refreshData();
            }
        });
        tvTabSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvTabFirst.setTextColor(getResources().getColor(R.color.light_grey));
                tvTabSecond.setTextColor(getResources().getColor(R.color.foreman_list_tab_text_color));
                tvTabThird.setTextColor(getResources().getColor(R.color.light_grey));
                service = 2;
                ranks = -1;
                refreshData();
            }
        });
        tvTabThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvTabFirst.setTextColor(getResources().getColor(R.color.light_grey));
                tvTabSecond.setTextColor(getResources().getColor(R.color.light_grey));
                tvTabThird.setTextColor(getResources().getColor(R.color.foreman_list_tab_text_color));
                service = -1;
                ranks = 2;
                refreshData();
            }
        });
    }

    private void loadMore() {
        // Set before the page check so the scroll listener cannot start a second load. Every
        // callback and the else branch clear it again.
        mIsLoading = true;
        // For example, with currentPage 1 and mTotalPage 3 this requests page 2. With currentPage
        // 3 of 3 it only shows the end-of-list toast.
        if (currentPage < mTotalPage) {
            currentPage++;
            CaseManager.getInstance().getForemanList(currentPage, String.valueOf(mSelectLabel), sNativePlace, service, ranks,
                    new OnGetForemanListListener() {

                        @Override
                        public void onFinish(ArrayList<ForemanV2> forList, int page, int totalPage, int orderSize) {
                            mIsLoading = false;
                            if (forList != null && forList.size() > 0) {
                                // New rows are appended to the same backing list and handed to the
                                // adapter again.
                                foremanList.addAll(forList);
                                foremanListAdapter.setList(foremanList);
                            } else {
                                ToastUtil.showLongToast(App.getContext(), "已加载完");
                            }
                        }

                        @Override
                        public void onFail() {
                            mIsLoading = false;
                            // Rolls back the early increment so the next attempt requests the same
                            // page.
                            currentPage--;
                        }

                        @Override
                        public void onError(String error) {
                            mIsLoading = false;
                            currentPage--;
                            if (!TextUtils.isEmpty(error)) {
                                ToastUtil.showLongToast(App.getContext(), error);
                            }
                        }
                    });
        } else {
            mIsLoading = false;
            ToastUtil.showLongToast(App.getContext(), "已加载完");
        }
    }

    private void initData() {
        initCity();
        foremanList = new ArrayList<>();
        foremanListAdapter = new ForemanListAdapter(getActivity());
        mListView.setAdapter(foremanListAdapter);
    }

    private void initOrderCart() {
        if (getActivity() != null) {
            // The count comes from the application object, where refreshData wrote it. A value of
            // zero or below hides the badge.
            int size = ((MyApplication) getActivity().getApplication()).getOrderSize();
            if (size > 0) {
                btnOrderDoor.setVisibility(View.VISIBLE);
                tvOrderDoorNum.setText(String.valueOf(size));
            } else {
                btnOrderDoor.setVisibility(View.GONE);
            }
        }


    }

    private void initCity() {
        // getSelectedCity returns a city immediately and may later call back with another one.
        // Both paths write the city name into tvHome.
        City city = CaseManager.getSelectedCity(new SimpleListener<City>() {

            @Override
            public void onError(String message) {
            }

            @Override
            public void onFinish(City city) {
                if (city != null) {
                    tvHome.setText(city.name);
                }
            }
        });
        tvHome.setText(city.name);
    }

    public interface OnFilterListener {
        void onFilterClick();
    }

}
