/*
 * Shows a foreman's rating page inside the host activity's pull-to-refresh scroll view: overall
 * and per-item scores, comment tags that filter the list, and a paged list of comments.
 * onCreateView inflates the layout once, binds the views and asks the activity for page one. The
 * activity answers by calling fillData, which picks a layout from the score and comment counts,
 * appends the page to mListEva, sets the pull mode and pads short lists with filler. Tapping a tag
 * changes chooseKey and asks for page one again. The pull mode is kept in mPrbMode and applied to
 * whichever scroll view changeMode last handed over.
 */
package com.jalnolio.c.view.foreman.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.ChiefInfoEvaluate;
import com.jalnolio.c.entity.Evaluate;
import com.jalnolio.c.entity.EvaluateLabel;
import com.jalnolio.c.entity.Filler;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.foreman.activity.EvaluateDetailActivity;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.c.view.foreman.adapter.CommentOfForemanDetailAdapter;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.common.view.FlowLayout;
import com.jalnolio.common.view.ListViewForScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for taps on the tag-collapse arrow and on comment rows. It also takes the shared scroll
 * view from the activity through changeMode.
 */
public class ForemanDetailCommentFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ForemanDetailActivity.OnChangePullModeListener {

    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    private static final String              TAG               = ForemanDetailCommentFragment.class
            .getSimpleName();
    /**
     * Per instance, holding the activity passed to this fragment's newInstance call, or the host
     * activity when the fragment is recreated. onCreate and initWidget read it.
     */
    private ForemanDetailActivity            fdActivity;
    /**
     * Inflated once and kept across view recreation, so widgets and adapter survive when the
     * fragment's view is rebuilt.
     */
    private View                             rootView;
    /**
     * Full-area placeholder shown when there are neither scores nor comments.
     */
    private LinearLayout                     llEmptyCmtLabel;
    /**
     * Placeholder shown under the scores when there are scores but no comments.
     */
    private LinearLayout                     llEmptyComment;

    /**
     * Set only by changeMode. setPullToRefreshMode and the posted scroll runnables dereference it,
     * so changeMode must run before fillData.
     */
    private PullToRefreshScrollView          pullToRefresh;
    private String                           mUcode;

    // 综合评分和各项评分
    private LinearLayout                     llSynthesis;
    private TextView                         tvComprehensive;
    private TextView                         tvPersonCount;
    private TableLayout                      tlGrade;
    private TextView                         tvMeasureService;
    private TextView                         tvFitmentQuality;
    private TextView                         tvServiceAttitude;
    private TextView                         tvConstructProcess;
    private TextView                         tvBuildManager;
    private TextView                         tvOfferAccuracy;

    private ImageView                        ivLineOfTableLayout;

    // 评论的标签
    private FlowLayout                       flCommentLabel;
    private ImageView                        ivArrowDown;
    private ImageView                        ivLineOfFlowLayout;
    private TextView                         tvHeaderOfListView;
    // 存放评论的ListView和底部的补白控件
    private ListViewForScrollView            lvComment;
    private LinearLayout                     llFootView;

    /**
     * Adapter for lvComment. It holds mListEva plus any Filler row added to pad a short first
     * page.
     */
    private CommentOfForemanDetailAdapter    cfdAdapter;
    /**
     * Comments gathered over every page loaded for the current filter. It is cleared only when
     * page one arrives and appended on every page.
     */
    private List<Evaluate>                   mListEva          = new ArrayList<Evaluate>();

    /**
     * The arguments bundle is empty. The only state passed in is the activity reference.
     */
    public static ForemanDetailCommentFragment newInstance(ForemanDetailActivity foremanDetailActivity) {
        ForemanDetailCommentFragment fragment = new ForemanDetailCommentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.fdActivity = foremanDetailActivity;
        return fragment;
    }

    /**
     * Key of the selected comment tag. Empty or null means no filter, and fillData then compares
     * against evaluate_count instead of label_evaluate_count.
     */
    private String chooseKey;
    /**
     * Last pull mode chosen, kept so changeMode can apply it to a newly handed-over scroll view.
     */
    private PullToRefreshBase.Mode                     mPrbMode          = PullToRefreshBase.Mode.PULL_FROM_START;
    /**
     * Position of the selected tag in label_list. It changes only when a key matches chooseKey or
     * a tag is tapped.
     */
    private int                                        labelIndex;
    private String                                     mChiefId;

    /**
     * Despite its name, this stores a tag key in chooseKey, not an index.
     */
    public void setLabelIndex(String type) {
        chooseKey = type;
    }
    public String getLabelIndex() {
        return chooseKey;
    }

    /**
     * Copied from the activity in onCreate and used with getMoveHeight to size placeholders and
     * filler.
     */
    private int screenHeight;
    /**
     * Remembers whether the tag area is collapsed, so each showTags call restores the state the
     * user last picked with the arrow.
     */
    private boolean haveMaxLine = true;

    /**
     * fdActivity may be null if the fragment was recreated without newInstance, so it is taken
     * from the host activity. screenHeight is read here, so initWidget can rely on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUcode = AccountManager.getInstance().getUcode();
        if (fdActivity == null && getActivity() instanceof ForemanDetailActivity) {
            fdActivity = (ForemanDetailActivity) getActivity();
        }
        screenHeight = fdActivity.getScreenHeight();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view and starts the first request. Later calls reuse
        // rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_foreman_detail_comment, null);
            initWidget(rootView);
            initData();
            initListener();
        } else {
            // A view can only have one parent, so the cached root is detached from its previous
            // container before being returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initWidget(View view) {
        // 暂无评论提示框
        llEmptyCmtLabel = (LinearLayout) view.findViewById(R.id.llEmptyCmtLabel);
        llEmptyComment = (LinearLayout) view.findViewById(R.id.llEmptyComment);
        // Both placeholders get the screen height minus the activity's move height. For example
        // 1920 - 400 = 1520 px.
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) llEmptyCmtLabel.getLayoutParams();
        LinearLayout.LayoutParams cParams = (LinearLayout.LayoutParams) llEmptyComment.getLayoutParams();
        int height = screenHeight - fdActivity.getMoveHeight();
        lParams.height = height;
        cParams.height = height;
        llEmptyCmtLabel.setLayoutParams(lParams);
        llEmptyComment.setLayoutParams(cParams);

        // 综合评分和各项评分
        llSynthesis = (LinearLayout) view.findViewById(R.id.llSynthesis);
        tvComprehensive = (TextView) view.findViewById(R.id.tvComprehensive);
        tvPersonCount = (TextView) view.findViewById(R.id.tvPersonCount);
        tlGrade = (TableLayout) view.findViewById(R.id.tlGrade);
        tvMeasureService = (TextView) view.findViewById(R.id.tvMeasureService);
        tvFitmentQuality = (TextView) view.findViewById(R.id.tvFitmentQuality);
        tvServiceAttitude = (TextView) view.findViewById(R.id.tvServiceAttitude);
        tvConstructProcess = (TextView) view.findViewById(R.id.tvConstructProcess);
        tvBuildManager = (TextView) view.findViewById(R.id.tvBuildManager);
        tvOfferAccuracy = (TextView) view.findViewById(R.id.tvOfferAccuracy);

        ivLineOfTableLayout = (ImageView) view.findViewById(R.id.ivLineOfTableLayout);

        // 评论的标签
        flCommentLabel = (FlowLayout) view.findViewById(R.id.flCommentLabel);
        ivArrowDown = (ImageView) view.findViewById(R.id.ivArrowDown);
        ivLineOfFlowLayout = (ImageView) view.findViewById(R.id.ivLineOfFlowLayout);
        tvHeaderOfListView = (TextView) view.findViewById(R.id.tvHeaderOfListView);
        // 存放评论的ListView和底部的补白控件
        lvComment = (ListViewForScrollView) view.findViewById(R.id.lvComment);
        lvComment.setOnItemClickListener(this);

        // Built with match-parent width and wrap-content height.
        llFootView = new LinearLayout(getActivity());
        llFootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Posted to the activity's handler so the scroll happens after this call returns. It
        // resets the scroll view to the move height when isThanMove is true.
        if (fdActivity.isThanMove()) {
            fdActivity.getHandler().post(new Runnable() {

                @Override
                public void run() {
                    pullToRefresh.getRefreshableView().scrollTo(0, fdActivity.getMoveHeight());
                }
            });
        }

    }

    /**
     * The request runs with the current chooseKey, so a filter set through setLabelIndex before
     * the view exists applies to the first load.
     */
    private void initData() {
        cfdAdapter = new CommentOfForemanDetailAdapter(getActivity());
        lvComment.setAdapter(cfdAdapter);

        fdActivity.requestNetDataOfComment(true, chooseKey); // 请求第一页的评论
    }

    /**
     * 填充数据，对View进行相应的设置
     * 
     * @param ie
     * @param curPage
     *            当前页
     */
    public void fillData(ChiefInfoEvaluate.InnerEvaluate ie, int curPage) {

        // Handles five cases: ie null, or both counts zero, shows only the empty label. Comments
        // without scores, scores without comments, and both each get their own layout.
        if (ie != null) {
            // An empty sum_num counts as 0. evaluate_count is parsed directly and must be a
            // numeric string.
            int sumNum = Integer.valueOf(TextUtils.isEmpty(ie.sum_num) ? "0" : ie.sum_num).intValue();
            int evaluateCount = Integer.valueOf(ie.evaluate_count).intValue();
            if (sumNum == 0 && evaluateCount == 0) {
                llEmptyCmtLabel.setVisibility(View.VISIBLE);
                llSynthesis.setVisibility(View.GONE);
                tlGrade.setVisibility(View.GONE);
                ivLineOfTableLayout.setVisibility(View.GONE);
                flCommentLabel.setVisibility(View.GONE);
                ivArrowDown.setVisibility(View.GONE);
                tvHeaderOfListView.setVisibility(View.GONE);
                lvComment.setVisibility(View.GONE);
                llEmptyComment.setVisibility(View.GONE);
                // Nothing more to load, so only pull-down refresh is allowed.
                setPullToRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);

                // The empty label is resized here as well as in initWidget, so it fills the area
                // even if the move height has changed since.
                int h = screenHeight - fdActivity.getMoveHeight();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llEmptyCmtLabel.getLayoutParams();
                params.height = h;
                llEmptyCmtLabel.setLayoutParams(params);
                if (fdActivity.isThanMove()) {
                    fdActivity.getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            pullToRefresh.getRefreshableView().scrollTo(0, fdActivity.getMoveHeight());
                        }
                    });
                }
            } else if (ie == null || sumNum != 0 || evaluateCount != 0) {
                // Comments exist but nobody has scored: the score header and grade table stay
                // hidden.
                if(ie != null && sumNum == 0 && evaluateCount != 0) {
                    // Page one replaces any earlier list, for example after a tag change. Later
                    // pages only append.
                    if (curPage == 1) { // 第一页数据
                        llEmptyCmtLabel.setVisibility(View.GONE);
                        llSynthesis.setVisibility(View.GONE);
                        tlGrade.setVisibility(View.GONE);
                        // INVISIBLE keeps the divider's space, while the other case below uses
                        // VISIBLE.
                        ivLineOfTableLayout.setVisibility(View.INVISIBLE);

                        mListEva.clear();
                        // 评论标签的处理
                        showTags(ie);
                        tvHeaderOfListView.setVisibility(View.VISIBLE);

                    }

                    llEmptyComment.setVisibility(View.GONE);
                    lvComment.setVisibility(View.VISIBLE);
                    // 将List中的数据传到Adapter中
                    mListEva.addAll(ie.evaluate_list);
                    // The adapter gets the shared list, which now holds all pages loaded so far.
                    cfdAdapter.setList(mListEva);
                    
                    // Pull-up for more is allowed only while fewer items are loaded than the
                    // relevant total. With 20 loaded of evaluate_count 35 the mode is BOTH. With
                    // 35 of 35 it is PULL_FROM_START.
                    if (TextUtils.isEmpty(chooseKey)) {
                        if (mListEva.size() < Integer.valueOf(ie.evaluate_count).intValue()) {
                            setPullToRefreshMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            setPullToRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } else {
                        if (mListEva.size() < Integer.valueOf(ie.label_evaluate_count).intValue()) {
                            setPullToRefreshMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            setPullToRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }

                    // 当数据不满item时要补白
                    if (curPage == 1) {
                        // Padding only applies to a first page with fewer than 20 adapter entries.
                        if (cfdAdapter.getCount() < 20) {
                            int allViewHeight = 0;
                            allViewHeight = getTotalHeightOfTableLayoutAndFlowLayout();
                            allViewHeight += getTotalHeightOfListView(cfdAdapter, lvComment);
                            // Worked example: screenHeight 1920, move height 400 and content
                            // height 900 give 1920 - 900 - 400 = 620. The Filler here is 620 + 30
                            // = 650 px high.
                            if (allViewHeight < screenHeight - fdActivity.getMoveHeight()) {
                                int h = screenHeight - allViewHeight - fdActivity.getMoveHeight();
                                cfdAdapter.addFiller(new Filler(h + 30));
                            }
                            
                            if (fdActivity.isThanMove()) {
                                fdActivity.getHandler().post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        pullToRefresh.getRefreshableView().scrollTo(0, fdActivity.getMoveHeight());
                                    }
                                });
                            }

                        }
                    }
                    
                }else if(ie != null && sumNum != 0 && evaluateCount == 0) {
                    // Scores but no comments: show the header, grade table and tags, and hide the
                    // list in favor of llEmptyComment.
                    llEmptyCmtLabel.setVisibility(View.GONE);
                    llSynthesis.setVisibility(View.VISIBLE);
                    tvComprehensive.setText(ie.chief_score); // 工长综合评分
                    tvPersonCount.setText("(" + ie.sum_num + "人评分)"); // 评分的人数
                    tlGrade.setVisibility(View.VISIBLE);

                    setTlGradeOfDate(ie);

                    ivLineOfTableLayout.setVisibility(View.VISIBLE);

                    showTags(ie);
                    
                    llEmptyComment.setVisibility(View.VISIBLE);
                    tvHeaderOfListView.setVisibility(View.GONE);
                    lvComment.setVisibility(View.GONE);
                    // There is no list to page through, so pulling up is disabled.
                    setPullToRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    
                    // The placeholder takes the space left under the score and tag views, plus 6
                    // px. For example 1920 - 400 - 700 + 6 = 826 px.
                    int allViewHeight = 0;
                    allViewHeight = getTotalHeightOfTableLayoutAndFlowLayout();
                    int h = screenHeight - fdActivity.getMoveHeight() - allViewHeight;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llEmptyComment.getLayoutParams();
                    params.height = h + 6;

                    llEmptyComment.setLayoutParams(params);
                    if (fdActivity.isThanMove()) {
                        fdActivity.getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                pullToRefresh.getRefreshableView().scrollTo(0, fdActivity.getMoveHeight());
                            }
                        });
                    }
                }else {
                    // Both scores and comments: the header, grade table and tags are rebuilt only
                    // for page one.
                    if (curPage == 1) { // 第一页数据
                        llEmptyCmtLabel.setVisibility(View.GONE);
                        llSynthesis.setVisibility(View.VISIBLE);
                        tvComprehensive.setText(ie.chief_score); // 工长综合评分
                        tvPersonCount.setText("(" + ie.sum_num + "人评分)"); // 评分的人数
                        tlGrade.setVisibility(View.VISIBLE);
                        
                        setTlGradeOfDate(ie);
                        
                        ivLineOfTableLayout.setVisibility(View.VISIBLE);
                        
                        showTags(ie);
                        
                        mListEva.clear();
                        tvHeaderOfListView.setVisibility(View.VISIBLE);
                    }
                    
                    llEmptyComment.setVisibility(View.GONE);
                    lvComment.setVisibility(View.VISIBLE);
                    // Appends the page to what is already loaded and hands the whole list to the
                    // adapter, as in the comments-only case.
                    mListEva.addAll(ie.evaluate_list);
                    cfdAdapter.setList(mListEva);
                    
                    // Same paging rule as above: BOTH while loaded items are fewer than the total
                    // for the current filter.
                    if (TextUtils.isEmpty(chooseKey)) {
                        if (mListEva.size() < Integer.valueOf(ie.evaluate_count).intValue()) {
                            setPullToRefreshMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            setPullToRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } else {
                        if (mListEva.size() < Integer.valueOf(ie.label_evaluate_count).intValue()) {
                            setPullToRefreshMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            setPullToRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                    
                    // 当数据不满item时要补白
                    if (curPage == 1) {
                        // Same padding as the comments-only case, but the Filler gets the exact
                        // gap with no extra 30 px.
                        if (cfdAdapter.getCount() < 20) {
                            int allViewHeight = 0;
                            allViewHeight = getTotalHeightOfListView(cfdAdapter, lvComment);
                            allViewHeight += getTotalHeightOfTableLayoutAndFlowLayout();
                            if (allViewHeight < screenHeight - fdActivity.getMoveHeight()) {
                                cfdAdapter.addFiller(new Filler(screenHeight - allViewHeight - fdActivity.getMoveHeight()));
                            }
                            
                            if (fdActivity.isThanMove()) {
                                fdActivity.getHandler().post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        pullToRefresh.getRefreshableView().scrollTo(0, fdActivity.getMoveHeight());
                                    }
                                });
                            }

                        }
                    }
                    
                }
                
            }

        } else {
            // Reached when ie is null, and shows the same empty layout as the zero-count case.
            llEmptyCmtLabel.setVisibility(View.VISIBLE);
            llSynthesis.setVisibility(View.GONE);
            tlGrade.setVisibility(View.GONE);
            ivLineOfTableLayout.setVisibility(View.GONE);
            flCommentLabel.setVisibility(View.GONE);
            ivArrowDown.setVisibility(View.GONE);
            tvHeaderOfListView.setVisibility(View.GONE);
            lvComment.setVisibility(View.GONE);
            llEmptyComment.setVisibility(View.GONE);
            setPullToRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
            
            int h = screenHeight - fdActivity.getMoveHeight();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llEmptyCmtLabel.getLayoutParams();
            params.height = h;
            llEmptyCmtLabel.setLayoutParams(params);
            if (fdActivity.isThanMove()) {
                fdActivity.getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        pullToRefresh.getRefreshableView().scrollTo(0, fdActivity.getMoveHeight());
                    }
                });
            }

        }
    }

    /**
     * Each score goes into a string resource as a format argument and is then rendered as HTML, so
     * the resources may style the number.
     */
    private void setTlGradeOfDate(ChiefInfoEvaluate.InnerEvaluate ie) {
        // 测量得分
        tvMeasureService.setText(Html.fromHtml(getActivity().getString(R.string.fd_measure_service,
                ie.measurement)));
        // 现场得分
        tvFitmentQuality.setText(Html.fromHtml(getActivity().getString(R.string.fd_fitment_quality,
                ie.decoration)));
        // 服务得分
        tvServiceAttitude.setText(Html.fromHtml(getActivity().getString(R.string.fd_service_attitude,
                ie.serve)));
        // 进度得分
        tvConstructProcess.setText(Html.fromHtml(getActivity().getString(R.string.fd_construct_process,
                ie.schedule)));
        // 管理得分
        tvBuildManager.setText(Html.fromHtml(getActivity().getString(R.string.fd_build_manager,
                ie.manage)));
        // 报价得分
        tvOfferAccuracy.setText(Html.fromHtml(getActivity().getString(R.string.fd_offer_accuracy1,
                ie.accurate)));
    }
    

    /**
     * Each item view is built through the adapter and measured with no size limit, giving its
     * natural height. One divider is added per item and one is taken off at the end, because n
     * items have n-1 dividers. Example: three 200 px rows with a 2 px divider give 3 × 202 - 2 =
     * 604.
     */
    private int getTotalHeightOfListView(CommentOfForemanDetailAdapter adapterView, ListViewForScrollView listView) {
        int allItemHeight = 0;
        for (int i = 0; i < listView.getCount(); i++) {
            View itemView = adapterView.getView(i, null, listView);
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            allItemHeight += itemView.getMeasuredHeight() + listView.getDividerHeight();
        }
        return allItemHeight  - listView.getDividerHeight();
    }
    /**
     * Adds up the natural heights of the score header, grade table, tag layout and arrow. Views
     * that are not VISIBLE count as zero, so the visibilities set by fillData must be in place
     * before this is called.
     */
    private int getTotalHeightOfTableLayoutAndFlowLayout() {
        int allViewHeight = 0;
        if (llSynthesis.getVisibility() == View.VISIBLE) {
            llSynthesis.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            allViewHeight = llSynthesis.getMeasuredHeight();
        }
        
        if (tlGrade.getVisibility() == View.VISIBLE) {
            tlGrade.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            allViewHeight += tlGrade.getMeasuredHeight();
        }
        
        if (flCommentLabel.getVisibility() == View.VISIBLE) {
            flCommentLabel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            allViewHeight += flCommentLabel.getMeasuredHeight();
        }
        
        if (ivArrowDown.getVisibility() == View.VISIBLE) {
            ivArrowDown.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            allViewHeight += ivArrowDown.getMeasuredHeight();
        }
        return allViewHeight;
    }

    /**
     * Builds the tag labels as "name(count)" and marks the one whose key equals chooseKey. Without
     * labels it hides the tag area, its arrow and the table's divider line.
     */
    private void showTags(ChiefInfoEvaluate.InnerEvaluate ie) {
        final ChiefInfoEvaluate.InnerEvaluate evaluate = ie;
        List<String> tags = new ArrayList<String>();
        // label_list may be null or empty. Either way the else branch hides the tag views.
        if (ie.label_list != null && ie.label_list.size() > 0) {
            flCommentLabel.setVisibility(View.VISIBLE);
            if (haveMaxLine) {
                flCommentLabel.setHaveMaxLine(true);
            } else {
                flCommentLabel.setHaveMaxLine(false);
            }

            for (int i = 0; i < ie.label_list.size(); i++) {
                EvaluateLabel evaluateLabel = ie.label_list.get(i);
                tags.add(evaluateLabel.name + "(" + evaluateLabel.count + ")");
                // Each label key must be non-null. If no key matches, labelIndex keeps its
                // previous value.
                if (evaluateLabel.key.equals(chooseKey)) {
                    labelIndex = i;
                }
            }
            Log.e("x", "labelIndex   ==  " + labelIndex);
            // The click handler treats each tag view's tag as its Integer position in label_list.
            flCommentLabel.setTags2(tags, labelIndex, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e("x", "tag   ==   " + v.getTag());
                    if (evaluate.label_list != null) {
                        labelIndex = (Integer) v.getTag(); // 获取点击的位置
                    }
                    // Resets the activity's comment page counter so the filtered request starts at
                    // page one. fillData then clears mListEva, because curPage is 1.
                    fdActivity.mPageOfComment = 1;
                    chooseKey = evaluate.label_list.get(labelIndex).key;
                    fdActivity.requestNetDataOfComment(true, chooseKey); // 请求第一页的评论

                    // 友盟点击统计
                    String name = evaluate.label_list.get(labelIndex).name;
                    MobclickAgent.onEvent(getContext(), "102220024", name);
                }
            });

            // Deferred through the activity's handler so the flow layout's moreThen3 check runs
            // after the tags have been set. The arrow shows only when that check is true.
            fdActivity.getHandler().post(new Runnable() {

                @Override
                public void run() {
                    if (flCommentLabel.moreThen3()) {
                        ivArrowDown.setVisibility(View.VISIBLE);
                    } else {
                        ivArrowDown.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            ivLineOfTableLayout.setVisibility(View.GONE);
            flCommentLabel.setVisibility(View.GONE);
            ivArrowDown.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        ivArrowDown.setOnClickListener(this);
    }

    /**
     * Only the arrow is registered, so this handles the arrow alone. It toggles the flow layout's
     * line limit and stores the choice in haveMaxLine so the next showTags call keeps it. The up
     * icon means the tags are expanded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivArrowDown:
            if (flCommentLabel.isHaveMaxLine()) {
                flCommentLabel.setHaveMaxLine(false);
                haveMaxLine = false;
                ivArrowDown.setImageResource(R.drawable.icon_arrow_up);
            } else {
                flCommentLabel.setHaveMaxLine(true);
                haveMaxLine = true;
                ivArrowDown.setImageResource(R.drawable.icon_arrow_down);
            }

            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows that are null or have no evaluate_id do not open the detail screen and are not
        // logged.
        Evaluate eva = (Evaluate) parent.getAdapter().getItem(position);
        if (eva == null || TextUtils.isEmpty(eva.evaluate_id)) {
            return;
        }
        EvaluateDetailActivity.start(getActivity(), eva.evaluate_id);
        // 友盟点击统计
        MobclickAgent.onEvent(getContext(), "102220025");
    }

    /**
     * The activity hands over its scroll view here. The fragment keeps it for later mode changes
     * and scroll resets, and applies the last saved mode at once.
     */
    @Override
    public void changeMode(PullToRefreshScrollView pullToRefreshBase) {
        this.pullToRefresh = pullToRefreshBase;
        this.pullToRefresh.setMode(mPrbMode);

    }

    /**
     * Saves the mode for later changeMode calls and applies it to the current scroll view. That
     * view must already have been set by changeMode.
     */
    public void setPullToRefreshMode(PullToRefreshBase.Mode mode) {
        this.mPrbMode = mode;
        this.pullToRefresh.setMode(mPrbMode);
    }

    /**
     * Starts page tracking for TAG. onPause ends it, so the two calls bracket the time the
     * fragment is in the foreground.
     */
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
    
    

}
