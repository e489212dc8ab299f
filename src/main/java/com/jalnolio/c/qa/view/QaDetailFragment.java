/*
 * Renders one question's detail screen and keeps it in step with a presenter. The header shows the
 * author, the question's mixed text and image content, tags, an optional advert block and the
 * answer count; answers are listed under it in a pull-to-refresh list. The presenter pushes data
 * in through showQaDetail, showMoreAnswer, switchCollection, showBanned and showError. User
 * actions call back into it: pull-down calls getQaDetail, pull-up calls getAnswerList with the
 * next page, and the favourite button calls collectQuestion. setPresenter must run before the
 * loading view's retry, onResume or onPause are used, because each of them calls mPresenter.
 */
package com.jalnolio.c.qa.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Preconditions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.ShareManager;
import com.jalnolio.c.qa.activity.LabelQaListActivity;
import com.jalnolio.c.qa.activity.QuestionReplyActivity;
import com.jalnolio.c.qa.adapter.ForemanAdapter;
import com.jalnolio.c.qa.adapter.TopicDetailAdapter;
import com.jalnolio.c.qa.contract.QaDetailContract;
import com.jalnolio.c.qa.model.AnswerListEntity;
import com.jalnolio.c.qa.model.DetailAnswerEntity;
import com.jalnolio.c.qa.model.QALabelEntity;
import com.jalnolio.c.qa.model.QaAdvertisementEntity;
import com.jalnolio.c.qa.model.QuestionContentEntity;
import com.jalnolio.c.qa.model.TopicDetailEntity;
import com.jalnolio.c.util.Util;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.personal.activity.LoginActivity;
import com.jalnolio.common.util.UMShare;
import com.jalnolio.common.view.CircleImageView;
import com.jalnolio.common.view.LoadingView;
import com.jalnolio.hive.util.App;
import com.jalnolio.lib.base.BaseFragment;
import com.talmevan.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class QaDetailFragment extends BaseFragment implements QaDetailContract.View {
    private static final String TAG = QaDetailFragment.class.getSimpleName();

    private LoadingView loadingView;

    private QaDetailContract.Presenter mPresenter;

    private TopicDetailAdapter mQaDetailAdapter;

    /**
     * The adapter receives this same list instance in onCreateView and again through setTopicList.
     * It is cleared and refilled on a full load and appended to for later pages, so it is never
     * reassigned.
     */
    private List<DetailAnswerEntity> mAnswerList = new ArrayList<>();

    private View mHeader;

    private ImageView mBack;

    private ImageView mCollect;

    private View ivShare;

    /**
     * Stays null until the advert stub is first inflated. A non-null value means the banner layout
     * is already in the header, so later loads reuse it instead of inflating the stub a second
     * time, which a ViewStub does not allow.
     */
    private ViewStub mAdvertStub;

    /**
     * Works like mAdvertStub, but for the list-style advert block: it is inflated on first use and
     * reused after that.
     */
    private ViewStub mForemanStub;

    private View mMakingMyPoint;

    private String shareContent;
    private String shareURL;
    /**
     * Local copy of the favourite state. It is taken from the server on each full load and flipped
     * by switchCollection after each toggle.
     */
    private boolean isCollection = false;
    /**
     * When true, the first onResume shows the full loading view instead of starting a pull
     * refresh. It is then cleared, so every later resume takes the other branch.
     */
    private boolean isRefresh = false;
    private View mBanned;

    private PullToRefreshRecyclerView mQaDetailView;

    /**
     * Number of the last answer page shown. Page 1 arrives with the detail itself, so a pull-up
     * asks for pageIndex + 1.
     */
    private int pageIndex = 1;

    public static QaDetailFragment newInstance() {
        return new QaDetailFragment();
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // Reads the "refresh" flag from the arguments, defaulting to false when the key is absent.
        isRefresh = bundle.getBoolean("refresh", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping retry on the loading view resubscribes the presenter to reload the screen, so
        // the presenter must be set before the user can reach this button.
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
        // A refresh requested through the arguments shows the loading view only once; the flag is
        // reset right away.
        if (isRefresh) {
            loadingView.showLoading();
            isRefresh = false;
        } else {
            // Otherwise a pull refresh starts in code, but only when CC.allowQuery permits it for
            // this class. Setting the list to refreshing also fires onPullDownToRefresh, which
            // reloads the detail.
            if (CC.allowQuery(QaDetailFragment.class)) {
                mQaDetailView.setRefreshing();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        // Unsubscribing cancels the presenter's work, so a running refresh would never report
        // back. Both the refresh and load-more indicators are closed here so the list does not
        // stay stuck in its busy state.
        mPresenter.unsubscribe();
        if (mQaDetailView.isRefreshing()) {
            mQaDetailView.onRefreshComplete();
            mQaDetailView.onLoadMoreComplete();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_qa_detail, container, false);
        mBack = (ImageView) root.findViewById(R.id.ivBack);
        ivShare = root.findViewById(R.id.ivShare);
        mCollect = (ImageView) root.findViewById(R.id.ivCollect);
        mMakingMyPoint = root.findViewById(R.id.to_make_point);
        mQaDetailView = (PullToRefreshRecyclerView) root.findViewById(R.id.qa_detail);
        mBanned = root.findViewById(R.id.banned);

        // The pull-to-refresh wrapper holds the real RecyclerView, which needs its own layout
        // manager and adapter.
        RecyclerView realQaDetailView = mQaDetailView.getRefreshableView();
        realQaDetailView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mQaDetailAdapter = new TopicDetailAdapter(mAnswerList, getActivity(), TopicDetailAdapter.QUESTION);
        realQaDetailView.setAdapter(mQaDetailAdapter);

        // The header is inflated against the list so it gets proper layout params, but it is not
        // attached; the adapter shows it as its header row.
        mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.qa_detail_header, realQaDetailView, false);
        mQaDetailAdapter.setmHeaderView(mHeader);

        initListener();
        return root;
    }

    @Override
    public void setPresenter(@NonNull QaDetailContract.Presenter presenter) {
        // checkNotNull throws on a null presenter and otherwise returns it, so mPresenter is never
        // set to null here.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    private void initListener() {

        mQaDetailView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // A full reload ends in showQaDetail, which resets pageIndex to 1 and replaces the
                // answer list.
                mPresenter.getQaDetail();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // pageIndex only advances in showMoreAnswer when a non-empty page arrives. A
                // request that fails or comes back empty therefore asks for the same page again
                // next time.
                mPresenter.getAnswerList(pageIndex + 1);
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "128260028");
                // Shares the description and URL saved by the most recent showQaDetail. The
                // progress bar is shown while the share runs.
                ShareManager.shareQuestion(getActivity(), shareContent, shareURL, new UMShare.OnShareStartListener() {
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
                MobclickAgent.onEvent(getActivity(), "128260027");
                // With no user code the user is sent to log in, and the favourite is not toggled.
                if (TextUtils.isEmpty(CC.getUCode())) {
                    LoginActivity.start(getActivity(), -1, "");
                    return;
                }
                // The button is disabled while the request is pending so repeated taps cannot send
                // duplicate toggles. switchCollection or switchCollectionClickable turns it back
                // on.
                mCollect.setClickable(false);
                mPresenter.collectQuestion();
            }
        });

        mMakingMyPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "128260034");
                // The question id is turned into a string by joining it to an empty string.
                QuestionReplyActivity.showActivity(getActivity(), "" + mPresenter.getQuestionId());
            }
        });
    }

    @Override
    public void showQaDetail(TopicDetailEntity qaDetail) {
        // A full load starts paging over, so the next pull-up asks for page 2.
        pageIndex = 1;
        mBanned.setVisibility(View.GONE);
        mMakingMyPoint.setVisibility(View.VISIBLE);
        mQaDetailView.setVisibility(View.VISIBLE);
        mCollect.setVisibility(View.VISIBLE);
        ivShare.setVisibility(View.VISIBLE);
        isCollection = qaDetail.is_collection();
        if (isCollection) {
            mCollect.setImageResource(R.drawable.icon_collect_press);
        } else {
            mCollect.setImageResource(R.drawable.icon_collect_normal);
        }

        int height = 0;
        int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int measureSpecHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        final CircleImageView avatar = (CircleImageView) mHeader.findViewById(R.id.avatar);
        // The default placeholder is switched to the avatar image for this one load, then set back
        // to the general picture so that later loads use it. Keep this order.
        ImageLoader2.setDefaultLoading(R.drawable.defalut_avatar_q);
        ImageLoader2.load(qaDetail.getAvatar(), avatar);
        ImageLoader2.setDefaultLoading(R.drawable.pic_default);

        TextView nickname = (TextView) mHeader.findViewById(R.id.nickname);
        // Names longer than 11 characters are cut to their first 11 plus "...". A 15-character
        // name shows 11 characters and then the dots.
        if (qaDetail.getOwner_name().length() > 11) {
            nickname.setText(qaDetail.getOwner_name().substring(0, 11) + "...");
        } else {
            nickname.setText(qaDetail.getOwner_name());
        }


        LinearLayout qaImgs = (LinearLayout) mHeader.findViewById(R.id.qa_imgs);

        List<QuestionContentEntity> contents = qaDetail.getContent_pic();
        // Old pieces are removed first so that a reload does not show the content twice.
        qaImgs.removeAllViews();
        // Pieces are added in the server's order. Only the types "text" and "img" are drawn; any
        // other type is skipped.
        for (QuestionContentEntity content : contents) {

            //文本类型的问题
            if (content.getType().equals("text")) {
                TextView tv = new TextView(getContext());
                LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                textLp.topMargin = (int) Util.dp2Px(getContext(), 17f);
                textLp.leftMargin = (int) Util.dp2Px(App.getContext(), 13f);
                textLp.rightMargin = (int) Util.dp2Px(App.getContext(), 13f);
                tv.setLineSpacing((int) Util.dp2Px(App.getContext(), 11f), 1);
                tv.setBackgroundColor(getResources().getColor(R.color.white));
                // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 13sp.
                tv.setTextSize(2, 13);
                tv.setTextColor(getResources().getColor(R.color.lib_color_2));
                tv.setLayoutParams(textLp);
                tv.setText(content.getValue());
                qaImgs.addView(tv);

                // 获取view高度，没有尺寸
                tv.measure(measureSpecWidth, measureSpecHeight);

                int measuredHeight = tv.getMeasuredHeight();
                height += measuredHeight;
            } else if (content.getType().equals("img")) {
                ImageView iv = new ImageView(getContext());

                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Images fill the screen width minus the two 13dp side margins, and the height is
                // scaled by the same factor to keep the aspect ratio. For example, on a
                // 1080px-wide screen at density 3, the width is 1080 - 78 = 1002. A 500x250 image
                // is scaled by 2.004, giving a height of 501.
                int imgMaxWidth = screenWidth - (int) Util.dp2Px(App.getContext(), 26);
                int imgWidth = content.getWidth();
                int imgHeight = content.getHeight();

                float zoomRatio = (float) imgMaxWidth / imgWidth;
                imgWidth = imgMaxWidth;
                imgHeight = (int) (imgHeight * zoomRatio);

                LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(imgWidth, imgHeight);
                imgLp.topMargin = (int) Util.dp2Px(App.getContext(), 17);
                imgLp.leftMargin = (int) Util.dp2Px(App.getContext(), 13);
                imgLp.rightMargin = (int) Util.dp2Px(App.getContext(), 13);

                // CENTER_CROP fills the computed box even when rounding leaves it slightly off the
                // image's true ratio.
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setLayoutParams(imgLp);
                ImageLoader2.load(content.getValue(), iv);
                height += content.getHeight();
                qaImgs.addView(iv);
            }

        }

        TextView replyTime = (TextView) mHeader.findViewById(R.id.create_time);
        replyTime.setText(qaDetail.getCreate_time());

        TextView numberOfViews = (TextView) mHeader.findViewById(R.id.number_of_views);
        String numberOfViewsTxt = getString(R.string.number_of_views);
        // The view count is passed as a string into the number_of_views format resource.
        numberOfViewsTxt = String.format(numberOfViewsTxt, "" + qaDetail.getViews());
        numberOfViews.setText(numberOfViewsTxt);


        List<QALabelEntity> labels = qaDetail.getLabel();
        LinearLayout labelsLayout = (LinearLayout) mHeader.findViewById(R.id.labels);
        // Tags are cleared before each rebuild, and a null tag list leaves the row empty.
        labelsLayout.removeAllViews();

        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                TextView tv = new TextView(App.getContext());
                tv.setBackgroundResource(R.drawable.shape_qa_list_tag);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tv.setGravity(Gravity.CENTER);
                linearParams.setMargins((int) Util.dp2Px(getContext(), 7), 0, 0, 0);
                tv.setPadding((int) Util.dp2Px(getContext(), 7f), 0, (int) Util.dp2Px(getContext(), 7f), 0);

                tv.setLayoutParams(linearParams);
                tv.setText(labels.get(i).getValue());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                tv.setTextColor(App.getContext().getResources().getColor(R.color.color_a89984));


                // The tag is copied into a final local so that each click listener opens its own
                // tag's list.
                final QALabelEntity label = labels.get(i);

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LabelQaListActivity.showActivity(getActivity(), label.getTag_id(), label.getValue());
                    }
                });
                labelsLayout.addView(tv);
            }
        }


        QaAdvertisementEntity advert = qaDetail.getAd();
        if (advert != null) {
            final int type = advert.getAd_type();
            // Advert types 1 and 2 show a clickable image banner, type 3 shows a list, and any
            // other type adds nothing to the header.
            if (type == 1 || type == 2) {
                if (mAdvertStub == null) {
                    mAdvertStub = (ViewStub) mHeader.findViewById(R.id.topic_detail_advert_stub);
                    mAdvertStub.inflate();
                }
                //插入广告条目
                ImageView iv = (ImageView) mHeader.findViewById(R.id.topic_detail_advert_img);
                final String url = advert.getAd_url();
                ImageLoader2.load(advert.getAd_pic(), iv);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click records a different analytics event for type 1 than for type
                        // 2, then opens the advert URL in WebActivity.
                        if (type == 1) {
                            MobclickAgent.onEvent(getActivity(), "128260033");
                        } else {
                            MobclickAgent.onEvent(getActivity(), "128260034");
                        }
                        WebActivity.start(getActivity(), "", url);
                    }
                });
                // 获取view高度，没有尺寸
                iv.measure(measureSpecWidth, measureSpecHeight);
                int measuredHeight = iv.getMeasuredHeight();
                height += measuredHeight;
            } else if (type == 3) {
                if (mForemanStub == null) {
                    mForemanStub = (ViewStub) mHeader.findViewById(R.id.topic_detail_foreman_stub);
                    mForemanStub.inflate();
                }
                //插入详情
                RecyclerView rv = (RecyclerView) mHeader.findViewById(R.id.topic_detail_foreman);
                rv.setLayoutManager(new LinearLayoutManager(getActivity()));
                // The advert's data items feed a ForemanAdapter inside the header's own
                // RecyclerView.
                ForemanAdapter foremanAdapter = new ForemanAdapter(advert.getAd_data(), getActivity(), ForemanAdapter.QUESTION);
                rv.setAdapter(foremanAdapter);
                // 获取view高度，没有尺寸
                rv.measure(measureSpecWidth, measureSpecHeight);
                int measuredHeight = rv.getMeasuredHeight();
                height += measuredHeight;
            }
        }

        TextView totalAnswers = (TextView) mHeader.findViewById(R.id.total_answers);
        String totalAnswersTxt = getString(R.string.number_of_answers);
        // A count of zero shows the has_no_answer text instead of a formatted count.
        if (qaDetail.getContent_answer_num() != 0) {
            totalAnswersTxt = String.format(totalAnswersTxt, "" + qaDetail.getContent_answer_num());
            totalAnswers.setText(totalAnswersTxt);
        } else {
            totalAnswers.setText(getResources().getString(R.string.has_no_answer));
        }


        // The first page holds up to 20 answers, so fewer than 20 means there are no more pages
        // and pull-up is turned off. With 19 answers only pull-down remains; with 20 both
        // directions work. If that turns out to be the total, the next page is empty and
        // showMoreAnswer switches pull-up off.
        if (qaDetail.getContent_answer().size() < 20) {
            mQaDetailView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mQaDetailView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        // The same list instance is refilled so that the adapter's reference stays valid.
        mAnswerList.clear();
        mAnswerList.addAll(qaDetail.getContent_answer());
        mQaDetailAdapter.setTopicList(mAnswerList);

        shareContent = qaDetail.getDescription();
        shareURL = qaDetail.getShare_url();
        // The full-screen loading view is closed only after the header, answers and share data are
        // all in place.
        loadingView.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to ShareManager, which handles results returned by the share
        // screens.
        ShareManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refreshQuestionDetail() {
        // Lets the presenter start a pull-down reload. This behaves like the user pulling, so
        // getQaDetail runs.
        mQaDetailView.setRefreshing();
    }

    @Override
    public void onRefreshComplete() {
        mQaDetailView.onRefreshComplete();
    }

    @Override
    public void showBanned() {
        // A banned question hides the list and the favourite and share buttons and shows the
        // banned view instead; showQaDetail reverses each of these.
        mBanned.setVisibility(View.VISIBLE);
        mQaDetailView.setVisibility(View.GONE);
        loadingView.dismiss();
        mCollect.setVisibility(View.GONE);
        ivShare.setVisibility(View.GONE);
    }

    @Override
    public void switchCollection() {
        // Re-enables the button and flips the local state without reading it back from the server.
        // The icon follows the new value.
        mCollect.setClickable(true);
        isCollection = !isCollection;
        if (isCollection) {
            mCollect.setImageResource(R.drawable.icon_collect_press);
        } else {
            mCollect.setImageResource(R.drawable.icon_collect_normal);
        }
    }

    @Override
    public void showError() {
        // On error the loading view shows its retry state, and the buttons that need loaded data
        // are hidden.
        loadingView.showLoadError();
        mCollect.setVisibility(View.GONE);
        ivShare.setVisibility(View.GONE);
    }

    @Override
    public void showMoreAnswer(AnswerListEntity entity) {
        // A short page means this was the last one, so pull-up is turned off. An empty page leaves
        // pageIndex unchanged, so the same page would be asked for again.
        if (entity.getContent_answer().size() < 20) {
            mQaDetailView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        if (entity.getContent_answer().size() > 0) {
            pageIndex++;
        }

        // New answers are appended, and the adapter gets the same list again so it redraws with
        // the extra rows.
        mAnswerList.addAll(entity.getContent_answer());
        mQaDetailAdapter.setTopicList(mAnswerList);
    }

    @Override
    public void switchCollectionClickable(boolean clickable) {
        // Lets the presenter turn the favourite button back on, for example after a failed toggle
        // where switchCollection does not run.
        mCollect.setClickable(clickable);
    }
}
