/*
 * Shows one question topic. A header holds the title, a mixed text and image body, the view count,
 * an optional ad or foreman list and the reply count, and a pull-to-refresh RecyclerView below it
 * lists the paged replies. The fragment is the passive view of a presenter: pulls and button taps
 * call presenter methods, and the presenter answers through showTopicDetail, showMoreAnswer,
 * switchCollection, showBanned or showError. setPresenter must run before onResume, onPause or any
 * listener fires, because they use mPresenter without a check. pageIndex and mTopicReplyList are
 * shared between the full load and the paging path, and the same list object is handed back to the
 * adapter after every change.
 */
package com.jalnolio.c.qa.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Preconditions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.ShareManager;
import com.jalnolio.c.qa.activity.TopicReplyActivity;
import com.jalnolio.c.qa.adapter.ForemanAdapter;
import com.jalnolio.c.qa.adapter.TopicDetailAdapter;
import com.jalnolio.c.qa.contract.TopicDetailContract;
import com.jalnolio.c.qa.model.AnswerListEntity;
import com.jalnolio.c.qa.model.DetailAnswerEntity;
import com.jalnolio.c.qa.model.QaAdvertisementEntity;
import com.jalnolio.c.qa.model.QuestionContentEntity;
import com.jalnolio.c.qa.model.TopicDetailEntity;
import com.jalnolio.c.util.Util;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.personal.activity.LoginActivity;
import com.jalnolio.common.util.UMShare;
import com.jalnolio.common.view.LoadingView;
import com.jalnolio.hive.util.App;
import com.jalnolio.lib.base.BaseFragment;
import com.talmevan.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答详情界面
 */
public class TopicDetailFragment extends BaseFragment implements TopicDetailContract.View {

    /**
     * Used as the page name for the analytics start and end calls in onResume and onPause.
     */
    private static final String TAG = TopicDetailFragment.class.getSimpleName();
    private TopicDetailContract.Presenter mPresenter;

    // 标题、回复列表
    private PullToRefreshRecyclerView mTopicDetailView;
    // 适配器
    private TopicDetailAdapter mTopicDetailAdapter;
    // 标题
    private View mHeader;
    // 数据List
    private List<DetailAnswerEntity> mTopicReplyList = new ArrayList<>();
    // 回复按钮
    private RelativeLayout mMakingPoint;
    // 分享按钮
    private View ivShare;
    // 收藏按钮
    private ImageView mCollect;
    // 返回按钮
    private ImageView mBack;
    // 设置状态信息
    private LoadingView loadingView;
    // 是否收藏
    private boolean isCollection = false;
    // 是否需要在恢复时显示加载状态
    private boolean isRefresh = false;
    // 帖子禁用控件
    private View mBanned;
    // 当前回复页码
    private int pageIndex = 1;
    // 分享内容
    private String shareContent;
    // 分享连接
    private String shareURL;
    // 广告ViewStub
    private ViewStub mAdvertStub;
    // 编外的ViewStub
    private ViewStub mForemanStub;

    /**
     * Arguments are not set here; a caller that needs the loading overlay on first show passes a
     * bundle through setArguments.
     */
    public static TopicDetailFragment newInstance() {
        return new TopicDetailFragment();
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // The bundle is dereferenced directly, so passing null throws a NullPointerException. The
        // flag is read once in onResume and then cleared.
        isRefresh = bundle.getBoolean("refresh", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, before onCreateView, so showTopicDetail, showBanned and showError
        // can always dismiss it. Its retry callback restarts the presenter through subscribe.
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
        // When the caller asked for a refresh, only the first resume shows the loading overlay.
        // Clearing the flag sends later resumes to the CC.allowQuery branch instead.
        if (isRefresh) {
            loadingView.showLoading();
            isRefresh = false;
        } else if (CC.allowQuery(TopicDetailFragment.class)) {
            mTopicDetailView.setRefreshing();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        // The spinners are closed here because a request dropped by unsubscribe would otherwise
        // never end them, and the list would stay stuck refreshing.
        mPresenter.unsubscribe();
        if (mTopicDetailView.isRefreshing()) {
            mTopicDetailView.onRefreshComplete();
            mTopicDetailView.onLoadMoreComplete();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_topic_detail, container, false);
        mMakingPoint = (RelativeLayout) root.findViewById(R.id.to_make_point);
        mBack = (ImageView) root.findViewById(R.id.ivBack);
        ivShare = root.findViewById(R.id.ivShare);
        mCollect = (ImageView) root.findViewById(R.id.ivCollect);
        mTopicDetailView = (PullToRefreshRecyclerView) root.findViewById(R.id.topic_detail);
        mBanned = root.findViewById(R.id.banned);
        RecyclerView realTopicDetailView = mTopicDetailView.getRefreshableView();
        realTopicDetailView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // An empty placeholder gives the adapter one item before any data arrives. The clear() in
        // showTopicDetail removes it on the first successful load.
        mTopicReplyList.add(new DetailAnswerEntity());
        mTopicDetailAdapter = new TopicDetailAdapter(mTopicReplyList, getActivity(), TopicDetailAdapter.TOPIC);
        realTopicDetailView.setAdapter(mTopicDetailAdapter);
        // Inflated with the RecyclerView as parent only for its layout params, and not attached.
        // The adapter places it, and showTopicDetail refills it in place on each load.
        mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.topic_detail_header, realTopicDetailView, false);
        mTopicDetailAdapter.setmHeaderView(mHeader);
        initListener();
        return root;
    }

    @Override
    public void setPresenter(@NonNull TopicDetailContract.Presenter presenter) {
        // Throws at once on a null presenter instead of failing later inside a listener.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    // 设置监听
    private void initListener() {
        mTopicDetailView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // 下拉刷新时重新获取详情
                mPresenter.getTopicDetail();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Asks for the page after the last one shown. pageIndex only advances in
                // showMoreAnswer when replies come back, so an empty or failed load asks for the
                // same page again. For example, after a full load pageIndex is 1 and a pull-up
                // asks for 2; if page 2 returns replies, pageIndex becomes 2 and the next pull-up
                // asks for 3.
                mPresenter.getAnswerList(pageIndex + 1);
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        mMakingPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "128260021");
                // The topic id is concatenated with an empty string to turn it into the String
                // that the reply screen takes.
                TopicReplyActivity.showActivity(getContext(), mPresenter.getTopicId() + "");
            }
        });
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "128260015");
                // shareContent and shareURL are null until showTopicDetail has run once. The start
                // and end callbacks show and hide the progress bar around the share.
                ShareManager.shareTopic(getActivity(), shareContent, shareURL, new UMShare.OnShareStartListener() {
                    @Override
                    public void onStart() {
                        showBar();
                    }

                    @Override
                    public void onEnd() {
                        dismissBar();
                    }
                });
            }
        });
        mCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "128260014");
                // An empty user code is treated as not logged in and opens the login screen.
                // Otherwise the button is disabled until the presenter calls switchCollection or
                // switchCollectionClickable, so a second tap cannot send a duplicate request.
                if (TextUtils.isEmpty(CC.getUCode())) {
                    LoginActivity.start(getActivity(), -1, "");
                } else {
                    mCollect.setClickable(false);
                    mPresenter.collectTopic();
                }
            }
        });
    }

    // 展示主界面
    @Override
    public void showTopicDetail(final TopicDetailEntity topicDetail) {
        // A full detail load brings the first page of replies, so paging starts again from 1.
        pageIndex = 1; // 刷新时将页码置为1
        mCollect.setVisibility(View.VISIBLE);
        ivShare.setVisibility(View.VISIBLE);
        mBanned.setVisibility(View.GONE);
        mMakingPoint.setVisibility(View.VISIBLE);
        mTopicDetailView.setVisibility(View.VISIBLE);
        isCollection = topicDetail.is_collection();
        if (isCollection) {
            mCollect.setImageResource(R.drawable.icon_collect_press);
        } else {
            mCollect.setImageResource(R.drawable.icon_collect_normal);
        }
        // An UNSPECIFIED spec of size 0 lets each view measure at its natural size with no width
        // limit.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // 头部高度
        int totalHeight = 0;
        TextView topicTitle = (TextView) mHeader.findViewById(R.id.topic_title);
        topicTitle.setText(topicDetail.getTitle());
        // 累计标题高度
        topicTitle.measure(w, h);
        totalHeight += topicTitle.getMeasuredHeight();
        LinearLayout topicContent = (LinearLayout) mHeader.findViewById(R.id.topic_content);
        // Iterated directly, so a null list here would throw a NullPointerException.
        List<QuestionContentEntity> contents = topicDetail.getContent_pic();
        // 移除原视图中的一切
        topicContent.removeAllViews();
        // 添加文字和图片子项
        for (QuestionContentEntity content : contents) {

            // Only "text" and "img" entries are shown, and any other type is skipped. A null type
            // throws on equals.
            if (content.getType().equals("text")) {
                TextView tv = new TextView(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = (int) Util.dp2Px(getContext(), 17);
                lp.leftMargin = (int) Util.dp2Px(App.getContext(), 13);
                lp.rightMargin = (int) Util.dp2Px(App.getContext(), 13);
                tv.setLineSpacing((int) Util.dp2Px(App.getContext(), 11), 1);
                tv.setBackgroundColor(getResources().getColor(R.color.white));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tv.setTextColor(getResources().getColor(R.color.lib_color_2));
                tv.setLayoutParams(lp);
                tv.setText(content.getValue());
                topicContent.addView(tv);
                // 累计中间的图片和文字高度
                tv.measure(w, h);
                int height = tv.getMeasuredHeight();
                totalHeight += height;
            } else if (content.getType().equals("img")) {
                ImageView iv = new ImageView(getContext());
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // 左右两边留出13dp，共26dp
                int maxWidth = screenWidth - (int) Util.dp2Px(App.getContext(), 13 * 2);
                // 按最大宽度等比缩放图片
                int imgWidth = content.getWidth();
                int imgHeight = content.getHeight();
                // Scales the image to the available width and keeps its aspect ratio. For example,
                // on a 1080px screen at density 3, 26dp is 78px, so maxWidth is 1002. A 500×300
                // image then gives a ratio of 2.004, a width of 1002 and a height of 601.
                float ratio = (float) maxWidth / imgWidth;
                imgWidth = maxWidth;
                imgHeight = (int) (imgHeight * ratio);
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgWidth, imgHeight);
                lp.topMargin = (int) Util.dp2Px(App.getContext(), 17);
                lp.leftMargin = (int) Util.dp2Px(App.getContext(), 13);
                lp.rightMargin = (int) Util.dp2Px(App.getContext(), 13);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setLayoutParams(lp);
                ImageLoader2.load(content.getValue(), iv);
                topicContent.addView(iv);
                totalHeight += content.getHeight();
            }
        }

        TextView replyTime = (TextView) mHeader.findViewById(R.id.create_time);
        replyTime.setText(topicDetail.getCreate_time());
        TextView numberOfViews = (TextView) mHeader.findViewById(R.id.number_of_views);
        String viewNumber = getString(R.string.number_of_views);
        // The view count is turned into a string and put into the format held by the string
        // resource.
        viewNumber = String.format(viewNumber, topicDetail.getViews() + "");
        numberOfViews.setText(viewNumber);

        // 添加广告/建编外
        final QaAdvertisementEntity advert = topicDetail.getAd();

        // 展示广告信息
        if (advert != null) {
            final int type = advert.getAd_type();
            // Types 1 and 2 both show an image ad that opens a web page. They differ only in the
            // analytics event logged on click. Type 3 shows a foreman list, and any other type
            // adds nothing.
            if (type == 1 || type == 2) {
                // The stub is inflated only on the first load. A ViewStub leaves the view tree
                // once it is inflated, so a second inflate() on a later refresh would throw an
                // IllegalStateException. The cached field prevents that.
                if (mAdvertStub == null) {
                    mAdvertStub = (ViewStub) mHeader.findViewById(R.id.topic_detail_advert_stub);
                    mAdvertStub.inflate();
                }
                ImageView iv = (ImageView) mHeader.findViewById(R.id.topic_detail_advert_img);
                final String url = advert.getAd_url();
                ImageLoader2.load(advert.getAd_pic(), iv);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // type and url are captured as finals, so each listener keeps the values
                        // from the load that set it.
                        if (type == 1) {
                            MobclickAgent.onEvent(getActivity(), "128260016");
                        } else {
                            MobclickAgent.onEvent(getActivity(), "128260017");
                        }
                        WebActivity.start(getActivity(), "", url);
                    }
                });
                // 累计广告高度
                iv.measure(w, h);
                totalHeight += iv.getMeasuredHeight();
            } else if (type == 3) {
                if (mForemanStub == null) {
                    mForemanStub = (ViewStub) mHeader.findViewById(R.id.topic_detail_foreman_stub);
                    mForemanStub.inflate();
                }
                RecyclerView rv = (RecyclerView) mHeader.findViewById(R.id.topic_detail_foreman);
                // A new layout manager and adapter are attached on each load, replacing whatever
                // the previous refresh set.
                rv.setLayoutManager(new LinearLayoutManager(getActivity()));
                ForemanAdapter foremanAdapter = new ForemanAdapter(advert.getAd_data(), getActivity(), ForemanAdapter.TOPIC);
                rv.setAdapter(foremanAdapter);
                // 累计编外高度
                rv.getMeasuredHeight();
                totalHeight += rv.getMeasuredHeight();
            }
        }

        TextView numberOfPoints = (TextView) mHeader.findViewById(R.id.total_replies);
        // With zero answers, the header shows the "no reply" text and the prompt to reply instead
        // of a count.
        if (topicDetail.getContent_answer_num() != 0) {
            String viewsNumber = getString(R.string.total_replies);
            viewsNumber = String.format(viewsNumber, topicDetail.getContent_answer_num() + "");
            numberOfPoints.setText(viewsNumber);
            // 如果回复不为空则隐藏提玩家回复图标
            mHeader.findViewById(R.id.hint_to_reply).setVisibility(View.GONE);
        } else {
            // 显示无玩家回复
            numberOfPoints.setText(getResources().getString(R.string.has_no_reply));
            mHeader.findViewById(R.id.hint_to_reply).setVisibility(View.VISIBLE);
        }
        // 控制PullToRefresh的加载模式
        if (topicDetail.getContent_answer().size() < 20) {
            mTopicDetailView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mTopicDetailView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        // 设置回复信息
        mTopicReplyList.clear();
        mTopicReplyList.addAll(topicDetail.getContent_answer());
        mTopicDetailAdapter.setTopicList(mTopicReplyList);
        shareContent = topicDetail.getTitle();
        shareURL = topicDetail.getShare_url();
        loadingView.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that the share flow can finish its own result handling.
        ShareManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refreshTopicDetail() {
        // Lets the presenter start a pull-down refresh, for example after an outside change to the
        // topic.
        mTopicDetailView.setRefreshing();
    }

    @Override
    public void onRefreshComplete() {
        mTopicDetailView.onRefreshComplete();
    }

    @Override
    public void showBanned() {
        // The banned view replaces the list, and the loading overlay is dismissed so it does not
        // cover the banned view. The visibility of the reply button is left as it was.
        mBanned.setVisibility(View.VISIBLE);
        loadingView.dismiss();
        mTopicDetailView.setVisibility(View.GONE);
        mCollect.setVisibility(View.GONE);
        ivShare.setVisibility(View.GONE);
    }

    @Override
    public void switchCollection() {
        // The new state comes from flipping the local flag, not from a server value. It stays
        // correct only if each successful collect request leads to exactly one call here. Click
        // handling is restored at the end, which ends the disable done in the collect listener.
        isCollection = !isCollection;
        if (isCollection) {
            mCollect.setImageResource(R.drawable.icon_collect_press);
        } else {
            mCollect.setImageResource(R.drawable.icon_collect_normal);
        }
        mCollect.setClickable(true);
    }

    @Override
    public void showError() {
        // Shows the overlay's error state. Its retry goes through the onRefresh callback set in
        // onCreate, which calls subscribe.
        loadingView.showLoadError();
        mCollect.setVisibility(View.GONE);
        ivShare.setVisibility(View.GONE);
    }

    @Override
    public void showMoreAnswer(AnswerListEntity entity) {
        // 控制PullToRefresh的加载模式
        if (entity.getContent_answer().size() < 20) {
            mTopicDetailView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        // pageIndex only counts pages that actually returned replies, which keeps the next pull-up
        // request pointed at the right page.
        if (entity.getContent_answer().size() > 0) {
            pageIndex++;
        }
        // 设置回复信息
        mTopicReplyList.addAll(entity.getContent_answer());
        mTopicDetailAdapter.setTopicList(mTopicReplyList);
    }

    @Override
    public void switchCollectionClickable(boolean clickable) {
        // Lets the presenter turn the collect button back on, for example when a collect request
        // fails and switchCollection is not called.
        mCollect.setClickable(clickable);
    }
}
