/*
 * Shows a pull-to-refresh list of questions and answers, filtered by a category and a sort order,
 * and acts as the view half of a presenter contract. Pulling down asks the presenter for page 1
 * and pulling up asks for the next page. The presenter answers through showQuestionList, which
 * replaces the list and rebuilds both filter drop-downs from the returned categories and sorts, or
 * through showMoreQuestionList, which appends. mCategory, mSortType and page are shared between
 * the listeners and these callbacks, and the filter rows stay unclickable from the start of a
 * request until a result arrives. setPresenter must run before onResume, onPause or a loading-view
 * retry, because they call mPresenter without a null check.
 */
package com.jalnolio.c.qa.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Preconditions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.qa.activity.QASearchActivity;
import com.jalnolio.c.qa.activity.QaDetailActivity;
import com.jalnolio.c.qa.activity.QuestionCreateActivity;
import com.jalnolio.c.qa.adapter.QaListAdapter;
import com.jalnolio.c.qa.contract.QaListContract;
import com.jalnolio.c.qa.model.QuestionAnswerEntity;
import com.jalnolio.c.qa.model.QuestionCategoryEntity;
import com.jalnolio.c.qa.model.QuestionListEntity;
import com.jalnolio.c.qa.model.SortEntity;
import com.jalnolio.c.util.Util;
import com.jalnolio.c.view.SpinerPopWindow;
import com.jalnolio.common.view.LoadingView;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.lib.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class QaListFragment extends BaseFragment implements QaListContract.View {
    private static final String TAG = QaListFragment.class.getSimpleName();
    private QaListAdapter mQaListAdapter;
    /**
     * Backing list shared with the adapter: the same instance is handed to it in onCreateView,
     * changed in place, and passed again through setQaList after each change.
     */
    private List<QuestionAnswerEntity> mQaList = new ArrayList<>();
    private PullToRefreshRecyclerView mQaListView;
    private TextView mTypeSpinner;
    private SpinerPopWindow<QuestionCategoryEntity> mTypeSpinerPopWindow;
    private RelativeLayout mTypeSpinnerRl;
    /**
     * Sort id sent with every request; it starts at 1 and changes only when a sort entry is
     * picked.
     */
    private int mSortType = 1;
    /**
     * Category id sent with every request; it comes from the "category_id" argument (0 if absent)
     * or from a picked category.
     */
    private int mCategory;
    private TextView mSortSpinner;
    private SpinerPopWindow<SortEntity> mSortSpinerPopWindow;
    private RelativeLayout mSortSpinnerRl;
    private QaListContract.Presenter mPresenter;
    private ImageView mBack;
    private View mSearch;
    private View mMask;
    /**
     * Set by a filter pick so that the next full list scrolls back to the top; cleared at the end
     * of every showQuestionList.
     */
    private boolean isLocal;
    private LoadingView loadingView;
    /**
     * Last page appended; reset to 1 by each full list and raised only when a more-page returned
     * items, so an empty page is requested again on the next pull-up.
     */
    private int page = 1;
    private RelativeLayout mToAskQuestion;
    /**
     * When true, the next resume shows the loading view instead of starting a pull refresh; it is
     * used only once.
     */
    private boolean isRefresh = false;

    public QaListFragment() {
    }

    public static QaListFragment newInstance() {
        return new QaListFragment();
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // The filter state is read here, so the bundle must not be null; missing keys fall back to
        // category 0 and no forced refresh.
        mCategory = bundle.getInt("category_id", 0);
        isRefresh = bundle.getBoolean("refresh", false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retry callback of the loading view resubscribes the presenter, which is how the
        // error state set by showError recovers.
        loadingView = new LoadingView(getContext(), 50, new LoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.subscribe();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // A "refresh" argument shows the loading view on the first resume only, because the flag
        // is cleared; after that a pull refresh starts only when CC.allowQuery returns true for
        // this class.
        if (isRefresh) {
            loadingView.showLoading();
            isRefresh = false;
        } else if (CC.allowQuery(QaListFragment.class)) {
            mQaListView.setRefreshing();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        // Any open drop-down is closed, and a refresh still in progress is ended on both the
        // pull-down and the load-more indicator, because the running request could be in either
        // direction.
        mPresenter.unsubscribe();
        if (mTypeSpinerPopWindow != null)
            mTypeSpinerPopWindow.dismiss();
        if (mSortSpinerPopWindow != null)
            mSortSpinerPopWindow.dismiss();
        if (mQaListView.isRefreshing()) {
            mQaListView.onRefreshComplete();
            mQaListView.onLoadMoreComplete();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_qa_list,container,false);
        mToAskQuestion = (RelativeLayout)root.findViewById(R.id.to_ask_question);
        // The ask-question bar starts hidden; the scroll listener shows it only after a deep
        // scroll.
        mToAskQuestion.setVisibility(View.GONE);
        mQaListView = (PullToRefreshRecyclerView)root.findViewById(R.id.qa_list);
        mBack = (ImageView)root.findViewById(R.id.ivBack);
        mTypeSpinner = (TextView)root.findViewById(R.id.type);
        mSortSpinner = (TextView)root.findViewById(R.id.sort);
        mTypeSpinnerRl = (RelativeLayout)root.findViewById(R.id.type_rl);
        mSortSpinnerRl = (RelativeLayout)root.findViewById(R.id.sort_rl);
        mSearch = root.findViewById(R.id.search_qa);
        mMask = root.findViewById(R.id.qa_list_mask);
        RecyclerView realQaListView = mQaListView.getRefreshableView();
        realQaListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mQaListAdapter = new QaListAdapter(mQaList, getActivity());
        realQaListView.setAdapter(mQaListAdapter);
        // Listeners are wired after the adapter exists because initListener sets the item click
        // listener on it.
        initListener();
        return root;
    }

    @Override
    public void setPresenter(@NonNull QaListContract.Presenter presenter) {
        // A null presenter is rejected by throwing, so mPresenter is never null once this has run.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    private void initListener() {
        // Both directions lock the filter rows until showQuestionList or showMoreQuestionList
        // unlocks them, so the filters can't change mid-request. A pull-up asks for page + 1:
        // after two non-empty more-pages, page is 3 and the request is for 4.
        mQaListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                mTypeSpinnerRl.setClickable(false);
                mSortSpinnerRl.setClickable(false);
                mPresenter.getQuestionList(mCategory, mSortType, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                mTypeSpinnerRl.setClickable(false);
                mSortSpinnerRl.setClickable(false);
                mPresenter.getQuestionList(mCategory, mSortType, page + 1);
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mQaListAdapter.setOnItemClickLitener(new QaListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                MobclickAgent.onEvent(getActivity(), "128260025", position + "");
                // The click position indexes mQaList directly, so it stays valid only while the
                // adapter shows this same list.
                QaDetailActivity.start(getContext(), mQaList.get(position).question_id);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mTypeSpinnerRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drop-downs are created only by the first showQuestionList, so a click before
                // any result does nothing.
                if (mTypeSpinerPopWindow == null)
                    return;
                // Opening the type drop-down highlights its label and icon, dims the sort label,
                // and shows the mask behind the popup; the dismiss listener undoes the highlight.
                mTypeSpinerPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                mTypeSpinerPopWindow.showAsDropDown(mTypeSpinnerRl);
                setTextImage(mTypeSpinner, R.drawable.ic_filter_p);
                mTypeSpinner.setTextColor(getResources().getColor(R.color.lib_color_5));
                mSortSpinner.setTextColor(getResources().getColor(R.color.lib_color_3));
                setTextImage(mSortSpinner, R.drawable.ic_filter_n);
                mMask.setVisibility(View.VISIBLE);
            }
        });
        mSortSpinnerRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSortSpinerPopWindow == null)
                    return;
                mSortSpinerPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                mSortSpinerPopWindow.showAsDropDown(mSortSpinnerRl);
                setTextImage(mSortSpinner, R.drawable.ic_filter_p);
                mTypeSpinner.setTextColor(getResources().getColor(R.color.lib_color_3));
                mSortSpinner.setTextColor(getResources().getColor(R.color.lib_color_5));
                setTextImage(mTypeSpinner, R.drawable.ic_filter_n);
                mMask.setVisibility(View.VISIBLE);
            }
        });

        RecyclerView realQaListView = mQaListView.getRefreshableView();
        realQaListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // These values are computed once, when the listener is created. The threshold is the
            // screen height minus the status bar minus 50dp. For example, a 1920px screen at
            // density 3 with a 72px status bar gives 1920 − 72 − 150 = 1698, so the bar appears
            // after scrolling more than 3396px.
            float density = getResources().getDisplayMetrics().density;

            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int customerScreenHeight = screenHeight - AndroidUtil.getStatusBarHeight(getContext()) - (int) (50 * density);

            private int totalDy = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                totalDy += dy;
                // The running total is zeroed whenever the list can't scroll up any further, so
                // drift from accumulated dy values never leaves the bar showing at the top.
                if (!recyclerView.canScrollVertically(-1))
                    totalDy = 0;
                if (totalDy > customerScreenHeight * 2) {
                    mToAskQuestion.setVisibility(View.VISIBLE);
                    // While the bar is visible, the list gets a 46dp bottom margin so the bar does
                    // not cover the last rows; the margin goes back to 0 when the bar is hidden.
                    // The margin is reapplied on every scroll event.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mQaListView.getLayoutParams();
                    lp.bottomMargin = (int) Util.dp2Px(getContext(), 46);
                    mQaListView.setLayoutParams(lp);
                } else {
                    mToAskQuestion.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mQaListView.getLayoutParams();
                    lp.bottomMargin = 0;
                    mQaListView.setLayoutParams(lp);
                }
            }
        });

        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "128260022");
                QASearchActivity.start(getActivity());
            }
        });

        mToAskQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "128260026");
                QuestionCreateActivity.showActivity(getActivity());
            }
        });
    }

    @Override
    public void showQuestionList(QuestionListEntity entity) {
        // A full list is treated as page 1, so later pull-ups continue from page 2.
        page = 1;
        mTypeSpinnerRl.setClickable(true);
        mSortSpinnerRl.setClickable(true);
        // The categories and sorts are captured for the item listeners below. Both popups are
        // rebuilt on every full list, so their entries follow the latest response.
        final List<QuestionCategoryEntity> categories = entity.categories;
        final List<SortEntity> sorts = entity.sort;
        mQaListAdapter.setCategory(mCategory);
        mQaListAdapter.setSort(mSortType);
        // Picking a category updates the label, mCategory and the adapter, and then starts a
        // pull-down refresh. That refresh requests page 1 with the new filter, and isLocal makes
        // its result scroll back to the top.
        mTypeSpinerPopWindow = new SpinerPopWindow<>(getContext(), categories, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getActivity(), "128260023", categories.get(position).categories_name);
                mTypeSpinerPopWindow.dismiss();
                mTypeSpinner.setText(categories.get(position).categories_name);
                mCategory = categories.get(position).category_id;
                setTextImage(mTypeSpinner, R.drawable.ic_filter_n);
                mTypeSpinner.setTextColor(getResources().getColor(R.color.lib_color_3));
                mQaListAdapter.setCategory(mCategory);
                isLocal = true;
                mMask.setVisibility(View.GONE);
                mQaListView.setRefreshing();
            }
        });
        mSortSpinerPopWindow = new SpinerPopWindow<>(getContext(), sorts, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getActivity(), "128260024", sorts.get(position).sort_name);
                mSortSpinerPopWindow.dismiss();
                mSortSpinner.setText(sorts.get(position).sort_name);
                mSortType = sorts.get(position).sort_id;
                setTextImage(mSortSpinner, R.drawable.ic_filter_n);
                mSortSpinner.setTextColor(getResources().getColor(R.color.lib_color_3));
                mQaListAdapter.setSort(mSortType);
                isLocal = true;
                mMask.setVisibility(View.GONE);
                mQaListView.setRefreshing();
            }
        });


        // These loops mark the entries whose ids match the current filters and copy their names to
        // the labels. With no match the label keeps its old text; with duplicate ids the last
        // match wins.
        for (QuestionCategoryEntity category : categories) {
            if (category.category_id == mCategory) {
                mTypeSpinner.setText(category.categories_name);
                mTypeSpinerPopWindow.setSelected(category.categories_name);
            }
        }
        for (SortEntity sort : sorts) {
            if (sort.sort_id == mSortType) {
                mSortSpinner.setText(sort.sort_name);
                mSortSpinerPopWindow.setSelected(sort.sort_name);
            }
        }
        // Whether the popup closes by a pick, an outside touch or onPause, it ends with the mask
        // hidden, the normal filter icon and the dim text color.
        mTypeSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTextImage(mTypeSpinner, R.drawable.ic_filter_n2);
                mMask.setVisibility(View.GONE);
                setTextImage(mTypeSpinner, R.drawable.ic_filter_n);
                mTypeSpinner.setTextColor(getResources().getColor(R.color.lib_color_3));
            }
        });
        mSortSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTextImage(mSortSpinner, R.drawable.ic_filter_n2);
                mMask.setVisibility(View.GONE);
                setTextImage(mSortSpinner, R.drawable.ic_filter_n);
                mSortSpinner.setTextColor(getResources().getColor(R.color.lib_color_3));
            }
        });
        // The same list instance is cleared and refilled in place, and it is passed to the adapter
        // after each step.
        mQaList.clear();
        mQaListAdapter.setQaList(mQaList);
        mQaList.addAll(entity.list);
        mQaListAdapter.setQaList(mQaList);
        // Fewer than 20 items means no further page, so pull-up is turned off; 20 or more enables
        // both directions. For example, 12 items gives PULL_FROM_START only.
        if (entity.list.size() < 20) {
            mQaListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mQaListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        // Only filter-triggered loads jump back to the first row; a plain pull refresh keeps the
        // scroll position.
        if (isLocal)
            mQaListView.getRefreshableView().scrollToPosition(0);
        isLocal = false;
        loadingView.dismiss();
    }

    @Override
    public void showMoreQuestionList(QuestionListEntity entity) {
        mTypeSpinnerRl.setClickable(true);
        mSortSpinnerRl.setClickable(true);
        // A short page turns pull-up off, but nothing here turns it back on; only the next full
        // list can. For example, with page at 2, 20 items move page to 3, while 0 items leave page
        // at 2 and disable pull-up.
        if (entity.list.size() < 20) {
            mQaListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        if (entity.list.size() > 0) {
            page += 1;
        }
        mQaList.addAll(entity.list);
        mQaListAdapter.setQaList(mQaList);
    }

    private void setTextImage(TextView view, int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum width and height and placed to the right of the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void refreshQaList() {
        // Lets the presenter start the same pull-down path that a user gesture triggers, which
        // requests page 1 with the current filters.
        mQaListView.setRefreshing();
    }

    @Override
    public void onRefreshComplete() {
        mQaListView.onRefreshComplete();
    }

    @Override
    public void showError() {
        // Switches the loading view to its error state; its retry callback set in onCreate
        // resubscribes the presenter.
        loadingView.showLoadError();
    }
}
