/*
 * Shows a pull-to-refresh list of Q&A topics, with the first topic drawn in a header card and the
 * remaining topics in the RecyclerView below it. The fragment is the view side of
 * TopicListContract: pulling down asks the presenter for page 1, pulling up asks for the next
 * page, and results come back through showTopicList, showMoreTopicList, onRefreshComplete and
 * showError. mTopicList and page are the state shared by those callbacks and the click listeners.
 * The click listeners index into mTopicList to open detail, reply or search screens and to log
 * analytics events.
 */
package com.jalnolio.c.qa.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Preconditions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jalnolio.c.R;
import com.jalnolio.c.qa.activity.QASearchActivity;
import com.jalnolio.c.qa.activity.TopicDetailActivity;
import com.jalnolio.c.qa.activity.TopicReplyActivity;
import com.jalnolio.c.qa.adapter.TopicListAdapter;
import com.jalnolio.c.qa.contract.TopicListContract;
import com.jalnolio.c.qa.model.QuestionAnswerEntity;
import com.jalnolio.c.qa.model.QuestionListEntity;
import com.jalnolio.c.qa.presenter.TopicListPresenter;
import com.jalnolio.common.view.LoadingView;
import com.jalnolio.hive.util.App;
import com.jalnolio.lib.base.BaseFragment;
import com.talmevan.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TopicListFragment extends BaseFragment implements TopicListContract.View {

    private static final String TAG = TopicListFragment.class.getSimpleName();

    private TopicListAdapter mTopicListAdapter;
    private PullToRefreshRecyclerView mTopicListView;

    private TopicListContract.Presenter mPresenter;

    private ImageView mBack;

    private LoadingView loadingView;

    private LinearLayout mSerach;

    /**
     * Handed to the adapter at creation, but showTopicList later points this field at the response
     * list, so after the first load the adapter and this field no longer share one list.
     */
    private List<QuestionAnswerEntity> mTopicList = new ArrayList();

    /**
     * Last page loaded. Pull-up requests page + 1, a full reload resets it to 1, and it only
     * advances when a later page brings back at least one topic.
     */
    private int page = 1;
    private View mHeader;
    private LinearLayout mHotTopic;
    /**
     * Set from the "refresh" argument and consumed once in onResume, so the loading view appears
     * on the first resume only.
     */
    private boolean isRefresh = false;

    public static TopicListFragment newInstance() {
        return new TopicListFragment();
    }


    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        isRefresh = bundle.getBoolean("refresh", false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new TopicListPresenter(this);
        // The loading view's retry action resubscribes the presenter, which is how showError's
        // error state can be retried.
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
        // Cleared right after use, so returning to the fragment later does not show the loading
        // view again.
        if (isRefresh) {
            loadingView.showLoading();
            isRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        mPresenter.unsubscribe();
        // The presenter was just unsubscribed and may never answer, so an active pull is ended
        // here and both indicators stop, instead of spinning until the next result.
        if (mTopicListView.isRefreshing()) {
            mTopicListView.onRefreshComplete();
            mTopicListView.onLoadMoreComplete();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_topic_list, container, false);
        mSerach = root.findViewById(R.id.llSearch);
        mTopicListView = (PullToRefreshRecyclerView) root.findViewById(R.id.topic_list);
        RecyclerView realTopicListView = mTopicListView.getRefreshableView();
        realTopicListView.setLayoutManager(new LinearLayoutManager(App.getCurrentActivity()));
        mTopicListAdapter = new TopicListAdapter(mTopicList, getActivity());
        realTopicListView.setAdapter(mTopicListAdapter);
        // Inflated against the RecyclerView without attaching, so it gets the list's layout
        // params; the adapter, not the view tree, places it.
        mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.topic_list_header, realTopicListView, false);
        mBack = (ImageView) root.findViewById(R.id.back);
        mTopicListAdapter.setmHeaderView(mHeader);
        mHotTopic = mHeader.findViewById(R.id.hot_topic);
        initListener();
        return root;
    }

    @Override
    public void setPresenter(@NonNull TopicListContract.Presenter presenter) {
        // Replaces the presenter built in onCreate; a null argument throws instead of being
        // stored.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    private void initListener() {
        mTopicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-down always reloads from page 1; showTopicList then resets page and
                // replaces the whole list.
                mPresenter.getTopicList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Example: after two successful pages page is 2, so pull-up asks for page 3.
                mPresenter.getTopicList(page + 1);
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        mTopicListAdapter.setOnItemClickLitener(new TopicListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                MobclickAgent.onEvent(getActivity(), "128260012", position + "");
                // The clicked position is used directly as an index into mTopicList.
                TopicDetailActivity.start(getActivity(), mTopicList.get(position).question_id);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mHotTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "128260010");
                // Before the first load, or after an empty one, the header has no topic to open,
                // so the click only logs the event.
                if (!mTopicList.isEmpty()) {
                    TopicDetailActivity.start(getActivity(), mTopicList.get(0).question_id);
                }
                    }
        });
        mSerach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(),"128260009");
                QASearchActivity.start(getActivity());
            }
        });
    }

    @Override
    public void showTopicList(QuestionListEntity entity) {
        page = 1;
        mTopicList.clear();
        mTopicList.addAll(entity.list);
        // From here mTopicList is the response's own list, which later appends in
        // showMoreTopicList also modify.
        mTopicList = entity.list;
        if (mTopicList.size()>0) {
            QuestionAnswerEntity hotTopic = mTopicList.get(0);
            ImageView HotTopicImg = (ImageView) mHeader.findViewById(R.id.hot_topic_img);
            TextView replyerName = mHeader.findViewById(R.id.replyer_name);
            TextView replayContent =mHeader.findViewById(R.id.reply_content);
            TextView hotTopicText = mHeader.findViewById(R.id.hot_topic_content);
            TextView hotTopicPointCount = mHeader.findViewById(R.id.hot_topic_point_count);
            TextView makingMyPoint = (TextView) mHeader.findViewById(R.id.make_my_point);
            if (!TextUtils.isEmpty(hotTopic.logo)) {
                ImageLoader2.load(hotTopic.logo, HotTopicImg);
            }
            if (!TextUtils.isEmpty(hotTopic.description)) {
                // Long descriptions are cut to 32 characters. Example: a 40-character description
                // shows its first 32 characters followed by "...".
                if (hotTopic.description.length()>32){
                    hotTopicText.setText(hotTopic.description.substring(0,32)+"...");
                }else {
                    hotTopicText.setText(hotTopic.description);
                }
            }
            String numberOfPoints = getString(R.string.number_of_points);
            // The answer count is inserted as text into the number_of_points format string.
            // Example: 5 answers gives the template filled with "5".
            String numberOfPoint=String.format(numberOfPoints,hotTopic.content_answer_num+"");
            hotTopicPointCount.setText(numberOfPoint);
            View replayContainer = mHeader.findViewById(R.id.reply_container);
            // The reply preview is hidden when there are no answers or no answering user name, so
            // an empty name is never shown.
            if(hotTopic.content_answer_num==0||TextUtils.isEmpty(hotTopic.content_answer_user)){
                replayContainer.setVisibility(View.GONE);
            }else {
                replayContainer.setVisibility(View.VISIBLE);
                // Names longer than 11 characters are cut to 11 and get "..." appended.
                if (hotTopic.content_answer_user.length()>11){
                    replyerName.setText(hotTopic.content_answer_user.substring(0,11)+"...");
                }else {
                    replyerName.setText(hotTopic.content_answer_user);
                }
            }
                replayContent.setText(hotTopic.content_answer_one);

            makingMyPoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(),"128260011");
                    // Reads mTopicList at click time, so after a reload it replies to the current
                    // header topic, not the one bound when the listener was set.
                    TopicReplyActivity.showActivity(getContext(), mTopicList.get(0).question_id+"");
                }
            });
        }
        // the first topic is shown in the header, the list gets the rest
        List<QuestionAnswerEntity> otherTopics=new ArrayList<>();
        // subList(1, size) needs at least one element; with exactly one topic the list part ends
        // up empty and only the header shows.
        if (mTopicList.size() > 0) {
            otherTopics.addAll(mTopicList.subList(1,mTopicList.size()));
        }
        mTopicListAdapter.setTopicList(otherTopics);
        mTopicListAdapter.notifyDataSetChanged();
        loadingView.dismiss();
        // A page of fewer than 20 topics is taken as the last one, so pull-up is turned off.
        // Example: 15 topics allows pull-down only; 20 or more allows both directions.
        if (entity.list.size() < 20) {
            mTopicListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mTopicListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public void refreshTopicList() {
        mTopicListView.setRefreshing();
    }

    @Override
    public void onRefreshComplete() {
        mTopicListView.onRefreshComplete();
    }

    @Override
    public void showMoreTopicList(QuestionListEntity entity) {
        // Only disables pull-up here; it is never turned back on until a full reload returns 20 or
        // more.
        if (entity.list.size() < 20) {
            mTopicListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        // An empty page leaves page unchanged, so the next pull-up asks for the same page number
        // again.
        if (entity.list.size()>0) {
            ++page;
        }
        mTopicList.addAll(entity.list);
        // The adapter gets a view of mTopicList that skips index 0, matching showTopicList, where
        // the first topic belongs to the header.
        mTopicListAdapter.setTopicList(mTopicList.subList(1, mTopicList.size()));
        mTopicListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError() {
        // Shows the loading view's error state; its retry calls presenter.subscribe as set up in
        // onCreate.
        loadingView.showLoadError();
    }
}
