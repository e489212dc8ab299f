/*
 * Shows the question-and-answer home screen: a pull-to-refresh list of recommended questions whose
 * header holds a hot topic card, a three-column category grid and a four-column label grid. Its
 * presenter loads the data and calls back into showQaHome for a full reload and into updateQaList
 * for each further page. It calls showError or onRefreshComplete when a request fails or finishes.
 * The fragment keeps the loaded lists, the hot question and the page number as shared state, and
 * the click listeners read that state to choose which screen to open. Views are built once in
 * onCreateView and reused, so initListener runs only on the first inflation.
 */
package com.jalnolio.c.qa.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilania.cysdk.collection.CYIO;
import com.google.gson.internal.$Gson$Preconditions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.qa.activity.LabelQaListActivity;
import com.jalnolio.c.qa.activity.QASearchActivity;
import com.jalnolio.c.qa.activity.QaDetailActivity;
import com.jalnolio.c.qa.activity.QaListActivity;
import com.jalnolio.c.qa.activity.QuestionCreateActivity;
import com.jalnolio.c.qa.activity.TopicDetailActivity;
import com.jalnolio.c.qa.activity.TopicListActivity;
import com.jalnolio.c.qa.activity.TopicReplyActivity;
import com.jalnolio.c.qa.adapter.QACategoryAdapter;
import com.jalnolio.c.qa.adapter.QALabelAdapter;
import com.jalnolio.c.qa.adapter.QARecommendAdapter;
import com.jalnolio.c.qa.contract.QAHomeContract;
import com.jalnolio.c.qa.model.HotTopicEntity;
import com.jalnolio.c.qa.model.QACategoryEntity;
import com.jalnolio.c.qa.model.QALabelEntity;
import com.jalnolio.c.qa.model.QARecommendEntity;
import com.jalnolio.c.qa.model.QaHomeEntity;
import com.jalnolio.c.qa.presenter.QAHomePresenter;
import com.jalnolio.c.util.Util;
import com.jalnolio.c.view.SpaceItemDecoration;
import com.jalnolio.common.view.LoadingView;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.lib.base.BaseFragment;
import com.jalnolio.lib.net.NetworkStateUtils;
import com.jalnolio.lib.util.LogUtils;
import com.talmevan.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class QAHomeFragment extends BaseFragment implements QAHomeContract.View {
    private static final String TAG = QAHomeFragment.class.getSimpleName();

    private QAHomeContract.Presenter mPresenter;

    private PullToRefreshRecyclerView mQARecommendListView;

    private View mHeader;
    private LinearLayout mHotTopicContent;
    private RelativeLayout mHotTopic;

    private RecyclerView mQACategoryGridView;
    private RecyclerView mQALabelGridView;

    private LinearLayout mSearch;
    private RelativeLayout mToAskQuestion;

    private View rootView;

    /**
     * Backing list for the recommendation adapter. showQaHome points it at the list from the
     * response, and updateQaList appends each later page onto it.
     */
    private List<QARecommendEntity> mRecommendList = new ArrayList<QARecommendEntity>();
    private List<QACategoryEntity> mCategories = new ArrayList<QACategoryEntity>();
    private List<QALabelEntity> mLabels = new ArrayList<QALabelEntity>();
    /**
     * Null until showQaHome receives a hot question; both hot-topic click handlers return early
     * while it is null.
     */
    private HotTopicEntity mHotQuestion;

    private QARecommendAdapter mQARecommendAdapter;
    private QACategoryAdapter mQACategoryAdapter;
    private QALabelAdapter mQALabelAdapter;

    /**
     * Last page of recommendations loaded. Each full reload resets it to 1, and it advances only
     * when a further page comes back non-empty.
     */
    private int page = 1;

    private LoadingView loadingView;

    /**
     * Set by showError and cleared by showQaHome, so onResume can show the error view again after
     * a failed load.
     */
    private boolean isShowLoadError = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the presenter exists before the listeners wired in onCreateView use it;
        // setPresenter may replace it later.
        mPresenter = new QAHomePresenter(this);

        // The retry action restarts the presenter's subscription, which is how the screen recovers
        // from the error view.
        loadingView = new LoadingView(getContext(), 50, 52, new LoadingView.OnRefreshListener() {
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
        CYIO.getInstance().setEventId("pageview", "{\"PageType\": \"Native\", \"pageID\": \"QAHomeFragment\"}");

        // Shows the loading view when CC allows a query for this fragment. Otherwise it shows the
        // error view only when the network is down or the last load failed, and leaves the content
        // alone in every other case.
        if(CC.allowQuery(QAHomeFragment.class)) {
            loadingView.showLoading();
        }else if(!NetworkStateUtils.isNetworkAvailable() || isShowLoadError) {
            loadingView.showLoadError();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        // Stops the presenter's work and hides the loading view while the fragment is not visible.
        mPresenter.unsubscribe();
        loadingView.dismiss();
        // Ends both pull indicators so the list is not left in its refreshing state after leaving
        // the screen.
        if(mQARecommendListView.isRefreshing()) {
            mQARecommendListView.onRefreshComplete();
            mQARecommendListView.onLoadMoreComplete();
        }
    }

    @Override
    public void setPresenter(@NonNull QAHomeContract.Presenter presenter) {
        // Replaces the presenter made in onCreate; the precondition check rejects a null argument.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view recreations, so view lookup, adapter setup and
        // listener wiring happen only once per fragment instance.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_qahome, container, false);
            mSearch = (LinearLayout)rootView.findViewById(R.id.search_qa);
            mQARecommendListView = (PullToRefreshRecyclerView)rootView.findViewById(R.id.qa_recommend);
            mToAskQuestion = (RelativeLayout) rootView.findViewById(R.id.to_ask_question);
            // The ask button starts hidden; the scroll listener in initListener shows it after
            // enough scrolling.
            mToAskQuestion.setVisibility(View.GONE);
            RecyclerView realQARecommendListView = mQARecommendListView.getRefreshableView();
            realQARecommendListView.setLayoutManager(new LinearLayoutManager(getContext()));
            mQARecommendAdapter = new QARecommendAdapter(mRecommendList, getActivity());
            realQARecommendListView.setAdapter(mQARecommendAdapter);

            // The header is inflated against the inner RecyclerView and handed to the
            // recommendation adapter. The category grid, the label grid and the hot-topic views
            // all live inside it.
            mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.qa_recommend_header, realQARecommendListView, false);
            mQARecommendAdapter.setmHeaderView(mHeader);

            mQACategoryGridView = (RecyclerView)mHeader.findViewById(R.id.qa_category);
            mQALabelGridView = (RecyclerView)mHeader.findViewById(R.id.qa_label);
            mHotTopic = (RelativeLayout) mHeader.findViewById(R.id.hot_topic);
            mHotTopicContent = (LinearLayout) mHeader.findViewById(R.id.hot_topic_content);

            mQACategoryGridView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            // Both grid adapters start with empty lists; showQaHome swaps in the lists from the
            // response.
            List<QACategoryEntity> list = new ArrayList<QACategoryEntity>();
            mQACategoryAdapter = new QACategoryAdapter(list);
            mQACategoryGridView.setAdapter(mQACategoryAdapter);

            mQALabelGridView.setLayoutManager(new GridLayoutManager(getContext(), 4));

            List<QALabelEntity> labelList = new ArrayList<QALabelEntity>();
            mQALabelAdapter = new QALabelAdapter(labelList);
            mQALabelGridView.addItemDecoration(new SpaceItemDecoration(10));
            mQALabelGridView.setAdapter(mQALabelAdapter);
            initListener();
        }else{
            // A reused view may still be attached to the container from the previous view
            // creation, and Android refuses to add a view that already has a parent, so it is
            // detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent!=null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initListener(){
        mQARecommendListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pulling down reloads the whole home data, which comes back through showQaHome.
                mPresenter.getQaHome();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pulling up asks for the page after the last one loaded, for example page 2 right
                // after a reload. The page field itself only advances in updateQaList once results
                // arrive.
                mPresenter.getRecommendQaList(page+1);
            }
        });

        /*热门话题跳转*/
        mHotTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "128260002");
                TopicListActivity.start(getActivity());
            }
        });

        mHotTopicContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is recorded even when no hot question has loaded yet.
                MobclickAgent.onEvent(getActivity(), "128260003");
                if (mHotQuestion == null) {
                    return;
                }
                TopicDetailActivity.start(getActivity(), mHotQuestion.getQuestion_id());
            }
        });

        mQACategoryAdapter.setOnItemClickLitener(new QACategoryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position indexes the category list directly, with no header offset.
                MobclickAgent.onEvent(getActivity(), "128260005" , mCategories.get(position).getCategories_name());
                QaListActivity.start(getActivity(), mCategories.get(position).getId());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        mQALabelAdapter.setOnItemClickLitener(new QALabelAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 of the label grid opens nothing. Other positions map to label index
                // position - 1, so position 3 opens mLabels.get(2).
                if(position != 0) {
                    MobclickAgent.onEvent(getActivity(), "128260005" , mLabels.get(position - 1).getValue());
                    LabelQaListActivity.showActivity(getActivity(), mLabels.get(position - 1).getTag_id(), mLabels.get(position - 1).getValue());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        mQARecommendAdapter.setOnItemClickLitener(new QARecommendAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                MobclickAgent.onEvent(getActivity(), "128260007");
                // Position 0 is skipped because this adapter was given the header view in
                // onCreateView, and other positions map to position - 1 in the list. The event is
                // still recorded for every position, including 0.
                if(position != 0){
                    QaDetailActivity.start(getActivity(), mRecommendList.get(position-1).getQuestion_id());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        RecyclerView realQARecommendListView = mQARecommendListView.getRefreshableView();
        realQARecommendListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The available height is the screen height minus the status bar and 50 dp. For
            // example, 1920 px at density 3 with a 60 px status bar gives 1920 - 60 - 150 = 1710
            // px.
            float density = getResources().getDisplayMetrics().density;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int customerScreenHeight = screenHeight - AndroidUtil.getStatusBarHeight(getContext()) - (int)(density * 50);
            private int totalDy = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Keeps a running sum of vertical scroll since the listener was created, with
                // downward scrolling positive and upward scrolling negative.
                totalDy += dy;
                // Beyond three available heights (5130 px in the example above), the list gets a
                // 46 dp bottom margin and the ask button is shown. Scrolling back to or below the
                // threshold resets both. The layout params are rewritten on every scroll event
                // either way.
                if (totalDy > customerScreenHeight * 3){
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mQARecommendListView.getLayoutParams();
                    lp.bottomMargin = (int) Util.dp2Px(getContext(), 46);
                    mQARecommendListView.setLayoutParams(lp);
                    mToAskQuestion.setVisibility(View.VISIBLE);
                }else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mQARecommendListView.getLayoutParams();
                    lp.bottomMargin = 0;
                    mQARecommendListView.setLayoutParams(lp);
                    mToAskQuestion.setVisibility(View.GONE);
                }

            }
        });

        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "128260001");
                QASearchActivity.start(getActivity());
            }
        });


        // One listener serves the make-my-point view and opens the reply screen for the hot
        // question, passing its id as text.
        View makingPoint = mHeader.findViewById(R.id.make_my_point);
        View.OnClickListener topicReplyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "128260004");
                if (mHotQuestion == null) {
                    return;
                }
                TopicReplyActivity.showActivity(getActivity(), mHotQuestion.getQuestion_id()+"");
            }
        };
        makingPoint.setOnClickListener(topicReplyListener);

        mToAskQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "128260008");
                QuestionCreateActivity.showActivity(getActivity());
            }
        });
    }

    @Override
    public void showQaHome(QaHomeEntity qaHomeEntity) {
        // A full reload restarts paging and clears the error flag before the new data is bound.
        page = 1;
        isShowLoadError = false;
        // Empties the old list object, which the adapter still holds, before the field is pointed
        // at the response's list below.
        mRecommendList.clear();
        mHotQuestion = qaHomeEntity.getQuestion_hot();
        if (mHotQuestion  != null){
            ImageView hotTopicImg = (ImageView)mHeader.findViewById(R.id.hot_topic_img);
            TextView hotTopicDescription = (TextView)mHeader.findViewById(R.id.hot_topic_description);
            TextView numberOfReplies = (TextView)mHeader.findViewById(R.id.number_of_replies);
            TextView replyerName = (TextView)mHeader.findViewById(R.id.replyer_name);
            TextView replayContent = (TextView)mHeader.findViewById(R.id.reply_content);
            if(!TextUtils.isEmpty(mHotQuestion.getLogo())) {
                ImageLoader2.load(mHotQuestion.getLogo(), hotTopicImg);
            }

            if(!TextUtils.isEmpty(mHotQuestion.getDescription())) {
                LogUtils.e(mHotQuestion.getDescription().length() + "");
                // Long descriptions are cut to 32 characters plus an ellipsis, so a 40-character
                // text shows its first 32 characters and then "...". An empty description leaves
                // the previous text in place.
                if(mHotQuestion.getDescription().length() > 32) {
                    hotTopicDescription.setText(mHotQuestion.getDescription().substring(0, 32) + "...");
                }else{
                    hotTopicDescription.setText(mHotQuestion.getDescription());
                }
            }
            String replyNumber = getResources().getString(R.string.number_of_points);
            // The answer count is inserted into the resource format string as text.
            replyNumber = String.format(replyNumber, mHotQuestion.getContent_answer_num()+"");
            numberOfReplies.setText(replyNumber);

            View replayContainer = mHeader.findViewById(R.id.reply_container);

            // The reply preview appears only when the answer count is non-zero and the replier
            // name is non-empty. Names longer than 11 characters are cut to 11 and followed by
            // "...".
            if(mHotQuestion.getContent_answer_num() != 0 && !TextUtils.isEmpty(mHotQuestion.getContent_answer_user())) {
                replayContainer.setVisibility(View.VISIBLE);
                if(mHotQuestion.getContent_answer_user().length() > 11) {
                    replyerName.setText(mHotQuestion.getContent_answer_user().substring(0, 11) + "...");
                }else{
                    replyerName.setText(mHotQuestion.getContent_answer_user());
                }
                replayContent.setText(mHotQuestion.getContent_answer_one());
            }else {
                replayContainer.setVisibility(View.GONE);
            }

        }

        // The response's lists become the field values, so later clicks index into the same data
        // the grids display.
        mCategories = qaHomeEntity.getQuestionan_categories();
        mQACategoryAdapter.setQaCategoryList(mCategories);
        mQACategoryAdapter.notifyDataSetChanged();
        mLabels = qaHomeEntity.getLabel();
        mQALabelAdapter.setQaLabelList(mLabels);
        mQALabelAdapter.notifyDataSetChanged();
        mRecommendList = qaHomeEntity.getQuestion_recommend();
        mQARecommendAdapter.setQaRecommendList(mRecommendList);
        mQARecommendAdapter.notifyDataSetChanged();
        loadingView.dismiss();
        // A first page of fewer than 20 items leaves only pull-down enabled; 20 or more also
        // enables pull-up for further pages.
        if (qaHomeEntity.getQuestion_recommend().size() < 20){
            mQARecommendListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }else {
            mQARecommendListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public void updateQaList(List<QARecommendEntity> qaLists) {
        // A page of fewer than 20 items turns pull-up off. Only the next showQaHome can switch the
        // mode back to both directions.
        if (qaLists.size() < 20){
            mQARecommendListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        if(qaLists.size() > 0) {
            // Only a non-empty page advances page, which keeps it equal to the page+1 that was
            // requested.
            page++;
        }
        // The new items are appended to the list from the last showQaHome, and the adapter is then
        // pointed at that grown list.
        mRecommendList.addAll(qaLists);
        mQARecommendAdapter.setQaRecommendList(mRecommendList);
        mQARecommendAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshComplete() {
        mQARecommendListView.onRefreshComplete();
    }

    @Override
    public void refreshQaHome() {
        // Puts the list into its refreshing state from code rather than from a user pull.
        mQARecommendListView.setRefreshing();
    }

    @Override
    public void showError() {
        loadingView.showLoadError();
        // Recorded so the next onResume shows the error view again when CC does not allow a query.
        isShowLoadError = true;
    }
}
