/*
 * A screen for rating a house-measurement visit, run in one of two modes chosen by the "statue"
 * extra. With "2" it fetches an earlier comment and shows it read-only; any other value shows an
 * input form. The form loads good and bad tag lists from the server, and the star count decides
 * which list backs the shared tag adapter. Photos are picked through a capture fragment and
 * uploaded one at a time, and submit posts the text, image URLs, score and selected tag ids. Both
 * the back key and the back button go through setClose, which asks before unsent input is dropped.
 */
package com.jalnolio.c.view.decoration.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.EvaluateComment;
import com.jalnolio.c.entity.EvaluateConfig;
import com.jalnolio.c.entity.EvaluateConfigResult;
import com.jalnolio.c.entity.MeasureEntry;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.util.AmountTextWatcher;
import com.jalnolio.c.util.TypeConvertTextUtil;
import com.jalnolio.c.view.TagCloudLayout;
import com.jalnolio.c.view.activity.ShowReportActivity;
import com.jalnolio.c.view.decoration.adapter.CommentPhotoAdapter;
import com.jalnolio.c.view.decoration.adapter.TagBaseAdapter;
import com.jalnolio.c.view.decoration.adapter.UploadImageAdapter;
import com.jalnolio.c.view.decoration.view.XLHRatingBar;
import com.jalnolio.common.bean.ImageInfo;
import com.jalnolio.common.img.ImageHelper;
import com.jalnolio.common.img.ImageUploaderV2;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CapturingPhotoV2Fragment;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 量房评价
 */
public class MeasureHouseEvaluateActivity extends BaseActivity implements CapturingPhotoV2Fragment.OnMediaListener {

    /**
     * Comment text box. An AmountTextWatcher added in noComment counts its length against
     * MAX_NUMBER, and setClose checks whether it is empty before leaving.
     */
    private EditText mEditTextAmount;
    private TextView mTextViewNumber;
    private TextView mTextViewAmount;
    private TextView mTextViewTitle;
    private XLHRatingBar mRatingBar;
    /**
     * Character limit given to the AmountTextWatcher, together with the counter view
     * mTextViewNumber.
     */
    private final int MAX_NUMBER = 255;
    private Button mButtonBack;
    /**
     * Starts this screen. statue "2" opens the read-only view of the comment fetched by the
     * comment id; any other value opens the form, and "1" also lets uploaded photos be removed.
     * chief_id and item_id are only read at submit.
     */
    public static void showActivity(Context aty, String statue, String comment, String chief_id, String item_id) {
        Intent it = new Intent(aty, MeasureHouseEvaluateActivity.class);
        it.putExtra("statue", statue);
        it.putExtra("comment", comment);
        it.putExtra("chief_id", chief_id);
        it.putExtra("item_id", item_id);
        aty.startActivity(it);
    }
    private RecyclerView mGridViewPhoto;
    private UploadImageAdapter mUploadImageAdapter;

    /**
     * Photo cap, passed to the upload adapter as its limit and used to work out how many more the
     * picker may return.
     */
    private static final int MAX_COUNT = 6;
    /**
     * Photos in the form. onMedia replaces it with the uploader's result list; submit turns it
     * into URL JSON, and setClose reads its size.
     */
    private ArrayList<ImageInfo> selectedPicture = new ArrayList<>();
    /**
     * Cleared and refilled in place on each fetch, then given to the photo adapter and, on a tap,
     * to ShowReportActivity together with the tapped position.
     */
    private ArrayList<String> mListPhoto = new ArrayList<>(); //评论图片

    private TagCloudLayout mContainer;
    private ImageView mIvArrow;
    private TagBaseAdapter mAdapter;
    /**
     * Backing list of mAdapter. The rating listener and the tag fetch clear it and copy in goodTag
     * or badTag, and submit reads it with the adapter's selection map to build the label ids.
     */
    private List<EvaluateConfig> mList;
    /**
     * Filled from the server in getRequsetData. addAll appends, so these lists match the server's
     * lists only because they start empty.
     */
    private List<EvaluateConfig> badTag = new ArrayList<>();
    private List<EvaluateConfig> goodTag = new ArrayList<>();
    private RelativeLayout mLinNoComment;

    private Button mBtnSubmit;
    private LinearLayout mLinCommnet;
    private TagCloudLayout mCommentTagCloud;
    private TextView mTvContent;
    private GridView mCommentGrid;
    private TextView mTvCommentNumber;
    private TextView mTvCommentEvaluate;
    private CommentPhotoAdapter mPhotoAdapter;
    /**
     * Default preferences. A successful submit stores the returned rating_id here under
     * decoration_measure_rating_id.
     */
    public SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( App.getContext() );

    private LinearLayout mLinCommentNoData;
    private LinearLayout mLinComment;
    private View mViewNoData;
    private View mViewNoNetWork;
    private TextView mTvOne;
    private LinearLayout mLinOne;
    private NiftyProgressBar mProgressbar;

    private static final String TAG = MeasureHouseEvaluateActivity.class.getSimpleName();
    /**
     * Set in initData from the statue extra. setClose asks for confirmation only while this is
     * false.
     */
    private Boolean mIsComment = false; //是否已评价

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amount_house_evaluate);
        // initData needs the views found here, so initWidget must run first.
        initWidget();
        initData();
        // Must come after initData: the listeners use mAdapter and, when statue is "1",
        // mUploadImageAdapter, and both are created during initData.
        initListener();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking keyed by the simple class name, paired with onPageEnd in
        // onPause.
        MobclickAgent.onPageStart(TAG);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void initWidget() {
        mEditTextAmount = (EditText) findViewById(R.id.amount_edittext);
        mTextViewNumber = (TextView) findViewById(R.id.amount_text_number);
        mRatingBar = (XLHRatingBar) findViewById(R.id.amount_house_evaluate_ratingbar);
        mTextViewAmount = (TextView) findViewById(R.id.amount_house_evaluate_tv);
        mTextViewTitle = (TextView) findViewById(R.id.tvTitle);
        mButtonBack = (Button) findViewById(R.id.btnBack);
        mGridViewPhoto = (RecyclerView) findViewById(R.id.amount_choose_photo_grid);
        mContainer = (TagCloudLayout) findViewById(R.id.container);
        // Both tag clouds get mHandler, whose branch for message 110 shows or hides the expand
        // arrow.
        mContainer.setHandler(mHandler);

        mLinNoComment = (RelativeLayout) findViewById(R.id.amount_house_no_comment);
        mLinCommnet = (LinearLayout) findViewById(R.id.amount_house_comment);

        mCommentTagCloud = (TagCloudLayout) findViewById(R.id.comment_container);
        mCommentTagCloud.setHandler(mHandler);
        mTvContent = (TextView) findViewById(R.id.comment_preview_content);
        mCommentGrid = (GridView) findViewById(R.id.comment_preview_grid);
        mTvCommentNumber = (TextView) findViewById(R.id.comment_preview_number);
        mTvCommentEvaluate = (TextView) findViewById(R.id.comment_preview_evaluate);

        mBtnSubmit = (Button) findViewById(R.id.amount_house_evaluate_btn);

        mLinCommentNoData = (LinearLayout) findViewById(R.id.comment_preview_no_data); //点击重试
        mLinComment = (LinearLayout) findViewById(R.id.comment_preview_main);
        // Placeholders inflated once and swapped into mLinCommentNoData by the comment fetch.
        // removeAllViews runs first, so only one of them is attached at a time.
        mViewNoData = LayoutInflater.from(this).inflate(R.layout.view_currency_no_data, null);
        mViewNoNetWork = LayoutInflater.from(this).inflate(R.layout.view_currency_no_network, null);

        mLinOne = (LinearLayout) findViewById(R.id.amount_one_lin);
        mTvOne = (TextView) findViewById(R.id.amount_one_tv);

        mIvArrow = (ImageView) findViewById(R.id.tag_arrow);
        mProgressbar = NiftyProgressBar.newInstance(this).withMessage(getString(R.string.progress_bar_loading_text));
    }

    @Override
    public void initListener() {
        // Starts with no retry action. Only a network failure in getCommentData installs one, and
        // a later successful response removes it.
        mLinCommentNoData.setOnClickListener(null);

        mRatingBar.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(int countSelected) {
                // Updates the text label beside the stars for the new count.
                TypeConvertTextUtil.changeBar(countSelected, mTextViewAmount);
                // Ratings of 1 to 3 show the bad tags and 4 or 5 show the good ones, so going from
                // 4 stars to 3 swaps the whole tag set. mList is refilled as well because submit
                // builds the label ids from mList.
                if (countSelected <= 3) {
                    mList.clear();
                    mList.addAll(badTag);
                    mAdapter.dateChanged(badTag);
                } else {
                    mList.clear();
                    mList.addAll(goodTag);
                    mAdapter.dateChanged(goodTag);
                }

            }
        });

        mContainer.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                // The adapter keeps the selection; submit reads it through getHashMap.
                mAdapter.setSelectItem(position);
            }
        });
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClose();
            }
        });
        mCommentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the viewer at the tapped index over the fetched comment's photo URLs.
                ShowReportActivity.start(MeasureHouseEvaluateActivity.this, position, mListPhoto,"");
            }
        });
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text passes, so a rating with no text can still be sent. Only non-empty
                // text that hasContent rejects is blocked.
                if(!TextUtils.isEmpty(mEditTextAmount.getText().toString()) && false == TypeConvertTextUtil.hasContent(mEditTextAmount.getText().toString())){
                    ToastUtil.showLongToast(MeasureHouseEvaluateActivity.this,"请输入评价内容");
                    return;
                }
                postMeasurementEvaluateSubmit();
            }
        });

        // Photos can be removed only when statue is "1". mUploadImageAdapter exists at this point
        // because statue is not "2", so noComment has already run.
        if(TextUtils.equals("1", getIntent().getStringExtra("statue"))){
            mUploadImageAdapter.setOnRemoveUrlListener(new UploadImageAdapter.OnRemoveUrlListener() {
                @Override
                public void onFinish(ImageInfo imageInfo) {
                    // When the last photo is removed, the single upload prompt comes back and the
                    // grid is hidden, the same switch that onMedia's onFinish makes.
                    selectedPicture.remove(imageInfo);
                    if (selectedPicture.size() > 0) {
                        mGridViewPhoto.setVisibility(View.VISIBLE);
                        mLinOne.setVisibility(View.GONE);
                    } else {
                        mLinOne.setVisibility(View.VISIBLE);
                        mGridViewPhoto.setVisibility(View.GONE);
                    }
                    mUploadImageAdapter.setData(selectedPicture);
                }
            });
        }

        mLinOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is limited to the room left; for example, with a cap of 6 and 2
                // photos already held, 4 more can be chosen. Results come back through onMedia.
                CapturingPhotoV2Fragment fragment = new CapturingPhotoV2Fragment.Builder(CapturingPhotoV2Fragment.MODEL_HAVE_WINDOW)
                        .selectLimit(MAX_COUNT - selectedPicture.size())
                        .build(MeasureHouseEvaluateActivity.this);
                addFragment(android.R.id.content, fragment, true);
            }
        });

        mIvArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the cloud's retract flag and sets the arrow to match: down when the flag
                // becomes false, up when it becomes true. The adapter is then notified so the
                // cloud redraws with the new flag.
                if (mContainer.isRetract()) {
                    mIvArrow.setImageResource(R.drawable.icon_arrow_down);
                    mContainer.setRetract(false);
                } else {
                    mIvArrow.setImageResource(R.drawable.icon_arrow_up);
                    mContainer.setRetract(true);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initData() {
        mTextViewTitle.setText(getResources().getString(R.string.tv_amount_house_title));
        mList = new ArrayList<>();
        mAdapter = new TagBaseAdapter(this, mList);
        // Labels the star count the bar holds now. In form mode, noComment then sets the bar to 5
        // stars.
        TypeConvertTextUtil.changeBar(mRatingBar.getCountSelected(), mTextViewAmount);
        mContainer.setAdapter(mAdapter);

        if (TextUtils.equals("2", getIntent().getStringExtra("statue"))) {
            mIsComment = true;
            commented();
        } else {
            mIsComment = false;
            noComment();
            mIvArrow.setVisibility(View.VISIBLE);
            mIvArrow.setImageResource(R.drawable.icon_arrow_down);
            mLinOne.setVisibility(View.VISIBLE);
            mGridViewPhoto.setVisibility(View.GONE);
            // The form starts with the single upload prompt and the grid hidden; the grid appears
            // once at least one photo is uploaded.
            mTvOne.setText("点击上传图片，最多6张");
        }
    }

    /**
     * Read-only mode: shows the comment panel, hides the form, and starts the fetch with the
     * progress dialog up. Each of the fetch callbacks dismisses the dialog.
     */
    private void commented() {
        mProgressbar.show();
        mLinNoComment.setVisibility(View.GONE);
        mLinCommnet.setVisibility(View.VISIBLE);
        mPhotoAdapter = new CommentPhotoAdapter(this);
        mCommentGrid.setAdapter(mPhotoAdapter);
        getCommentData();
    }

    private void getCommentData() {
        // Fetches by the comment id from the intent. The "4" argument is the same constant that
        // submit sends.
        API.me().measurementEvaluate(CC.getUCode(), getIntent().getStringExtra("comment"), "4")
                .go(new Callback<EvaluateComment>() {
                    @Override
                    public void onFinish(EvaluateComment evaluateComment) {
                        // A null body counts as no comment and shows the no-data placeholder
                        // instead of the panel.
                        if (evaluateComment != null) {
                            mListPhoto.clear();
                            mListPhoto.addAll(evaluateComment.images);
                            mPhotoAdapter.setList(mListPhoto);
                            mTvContent.setText(evaluateComment.content);
                            mTvCommentNumber.setText(evaluateComment.grade);
                            mTvCommentEvaluate.setText(evaluateComment.evaluate);

                            // Label names arrive as plain strings and getTagList wraps them. An
                            // empty or absent list leaves the comment tag cloud without an
                            // adapter.
                            List<EvaluateConfig> mListCommnet = getTagList(evaluateComment.evaluate_label);
                            if (null != mListCommnet && mListCommnet.size() > 0) {
                                TagBaseAdapter mCommentAdapter = new TagBaseAdapter(MeasureHouseEvaluateActivity.this, mListCommnet);
                                mCommentTagCloud.setAdapter(mCommentAdapter);
                                mCommentTagCloud.setRetract(true);
                            }
                            mLinComment.setVisibility(View.VISIBLE);
                            mLinCommentNoData.setVisibility(View.GONE);
                        } else {
                            mLinCommentNoData.removeAllViews();
                            mLinCommentNoData.addView(mViewNoData);
                            mLinComment.setVisibility(View.GONE);
                            mLinCommentNoData.setVisibility(View.VISIBLE);
                        }
                        // The dialog is dismissed only while the activity is not finishing.
                        if (!isFinishing() && mProgressbar != null) {
                            mProgressbar.dismiss();
                        }
                        // Any response that arrives clears a retry action left by an earlier
                        // network failure.
                        mLinCommentNoData.setOnClickListener(null);
                    }

                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.showLongToast(MeasureHouseEvaluateActivity.this, message);
                        if (!isFinishing() && mProgressbar != null) {
                            mProgressbar.dismiss();
                        }
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        // Swaps in the no-network placeholder and makes the whole area retry
                        // getCommentData on a tap. onError only shows a toast and offers no retry.
                        mLinCommentNoData.removeAllViews();
                        mLinCommentNoData.addView(mViewNoNetWork);
                        mLinComment.setVisibility(View.GONE);
                        mLinCommentNoData.setVisibility(View.VISIBLE);
                        mLinCommentNoData.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getCommentData();
                            }
                        });
                        ToastUtil.showLongToast(MeasureHouseEvaluateActivity.this, "暂无网络，请稍后重试");
                        if (!isFinishing() && mProgressbar != null) {
                            mProgressbar.dismiss();
                        }
                    }
                });
    }

    private void noComment() {
        // Form mode: attaches the length watcher, builds the 3-column upload grid over a new
        // selectedPicture, sets 5 stars, then fetches the tag lists.
        mProgressbar.show();
        mLinNoComment.setVisibility(View.VISIBLE);
        mLinCommnet.setVisibility(View.GONE);
        AmountTextWatcher mAmountTextWatcher = new AmountTextWatcher(mTextViewNumber, MAX_NUMBER, mEditTextAmount, this);
        mEditTextAmount.addTextChangedListener(mAmountTextWatcher);
        mEditTextAmount.setHint("工长的量房服务和蔼,说几句吧...\n测量完成 20 天内未评价，系统将自动给予好评");
        // The upload adapter is built over this instance, which stays the list in use until
        // onMedia replaces it.
        selectedPicture = new ArrayList<>();

        GridLayoutManager mgr = new GridLayoutManager(this, 3);
        mGridViewPhoto.setLayoutManager(mgr);
        mUploadImageAdapter = new UploadImageAdapter(selectedPicture, this, MAX_COUNT);
        mGridViewPhoto.setAdapter(mUploadImageAdapter);

        mRatingBar.setCountSelected(5);
        getRequsetData();
    }

    private void getRequsetData() {
        // Loads the tag choices. On success the good tags are installed directly to match the
        // 5-star default, without going through the rating listener. Errors only show a toast and
        // leave the tag cloud empty.
        API.me().measurementNoEvaluate(CC.getUCode())
                .go(new Callback<EvaluateConfigResult>() {
                    @Override
                    public void onFinish(EvaluateConfigResult evaluateConfigResult) {
                        if (!isFinishing() && mProgressbar != null) {
                            mProgressbar.dismiss();
                        }
                        if (evaluateConfigResult != null) {
                            badTag.addAll(evaluateConfigResult.bad);
                            goodTag.addAll(evaluateConfigResult.good);
                            mRatingBar.setCountSelected(5);
                            mList.clear();
                            mList.addAll(goodTag);
                            mAdapter.dateChanged(goodTag);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (!isFinishing() && mProgressbar != null) {
                            mProgressbar.dismiss();
                        }
                        ToastUtil.showLongToast(MeasureHouseEvaluateActivity.this, message);
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        if (!isFinishing() && mProgressbar != null) {
                            mProgressbar.dismiss();
                        }
                        ToastUtil.showLongToast(MeasureHouseEvaluateActivity.this, "暂无网络，请稍后重试");
                    }
                });
    }


    private void postMeasurementEvaluateSubmit() {
        mProgressbar.show();
        // Label ids come from the tag set now in mList and the positions selected in the adapter.
        String mLabelId = TypeConvertTextUtil.createHouseLabelId(mList, mAdapter.getHashMap());
        // Image URLs are taken from the uploaded photos as a JSON string; an empty selection is
        // passed straight to ImageHelper.
        String mImages = ImageHelper.obtainUrlsJson(selectedPicture);
        // Score is the star count as a string; for example, 4 stars gives "4".
        String mScore = mRatingBar.getCountSelected() + "";

        // Arguments in order: text, images, score, chief_id, labels, the fixed "4" and item_id.
        API.me().measurementEvaluateSubmit(CC.getUCode(), mEditTextAmount.getText().toString()
                , mImages, mScore, getIntent().getStringExtra("chief_id"), mLabelId, "4", getIntent().getStringExtra("item_id"))
                .go(new Callback<MeasureEntry>() {
                    @Override
                    public void onFinish(MeasureEntry measureEntry) {
                        if (!isFinishing() && mProgressbar != null && mProgressbar.isShowing()) {
                            mProgressbar.dismiss();
                        }
                        ToastUtil.showLongToast(MeasureHouseEvaluateActivity.this, "评价成功");
                        // commit writes synchronously, so the id is saved before the screen
                        // finishes.
                        sp.edit().putString("decoration_measure_rating_id", measureEntry.rating_id + "").commit();
                        finish();

                    }
                    @Override
                    public void onError(int code, String message) {
                        if (!isFinishing() && mProgressbar != null && mProgressbar.isShowing()) {
                            mProgressbar.dismiss();
                        }
                        // On failure the screen stays open with its input, so the user can submit
                        // again.
                        ToastUtil.showLongToast(MeasureHouseEvaluateActivity.this, message);
                    }
                    @Override
                    public void onNetworkError(boolean timeout) {
                        if (!isFinishing() && mProgressbar != null && mProgressbar.isShowing()) {
                            mProgressbar.dismiss();
                        }
                        ToastUtil.showLongToast(MeasureHouseEvaluateActivity.this, "暂无网络，请稍后重试");
                    }
                });
    }

    @Override
    public void onMedia(List<ImageInfo> imageInfos) {

        // Hands the newly picked images and the already uploaded ones to ImageUploaderV2. It calls
        // onLoopRequest for each image that has no URL, then onFinish with the list that replaces
        // selectedPicture.
        ImageUploaderV2.with(this)
                .pickedImages(imageInfos)
                .uploadedImages(selectedPicture)
                .isLoading(true)
                .listener(new ImageUploaderV2.ImageLoaderListenerV2() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(List<ImageInfo> infos) {
                        // Replaces the reference. The upload adapter gets the same list on the
                        // next lines, so the grid and the submit data stay in step.
                        selectedPicture = (ArrayList<ImageInfo>) infos;
                        if (infos.size() > 0) {
                            mGridViewPhoto.setVisibility(View.VISIBLE);
                            mLinOne.setVisibility(View.GONE);
                        } else {
                            mLinOne.setVisibility(View.VISIBLE);
                            mGridViewPhoto.setVisibility(View.GONE);
                        }
                        mUploadImageAdapter.setData((ArrayList<ImageInfo>) infos);

                    }

                    @Override
                    public void onError(String message) {
                        // Upload failures only show a toast; selectedPicture keeps its last value.
                        ToastUtil.show(message);
                    }

                    @Override
                    public void onLoopRequest(final ImageInfo noUrlInfo, final ImageUploaderV2 uploader) {
                        // Uploads one file from its local path. The returned URL is written back
                        // at the image's index; a failure interrupts the uploader with the error
                        // message or the timeout flag.
                        API.me().uploadpic(new File(noUrlInfo.path))
                                .go(new Callback<String>() {
                                    @Override
                                    public void onFinish(String result) {
                                        uploader.update(result, noUrlInfo.index);
                                    }

                                    @Override
                                    public void onError(int code, String error) {
                                        uploader.interrupt(error);
                                    }

                                    @Override
                                    public void onNetworkError(boolean timeout) {
                                        uploader.interrupt(timeout);
                                    }
                                });
                    }
                }).launch();

    }

    /**
     * Wraps each label name in an EvaluateConfig with id 0, for display in the read-only tag
     * cloud. For example, ["A","B"] gives two entries, and null or empty input gives an empty
     * list.
     */
    private List<EvaluateConfig> getTagList(List<String> mString) {
        List<EvaluateConfig> mList = new ArrayList<EvaluateConfig>();
        if (mString != null && mString.size() > 0) {
            for (int i = 0; i < mString.size(); i++) {
                EvaluateConfig mEvaluateConfig = new EvaluateConfig();
                mEvaluateConfig.id = 0;
                mEvaluateConfig.label_name = mString.get(i);
                mList.add(mEvaluateConfig);
            }
        }
        return mList;
    }

    /**
     * When a message with what 110 arrives, the expand arrow is shown only if mContainer reports
     * ismIsSecond as true.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 110:
                    if (mContainer.ismIsSecond()) {
                        mIvArrow.setVisibility(View.VISIBLE);
                    } else {
                        mIvArrow.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * The back key is sent to setClose and the method returns false; every other key goes to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBack = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            setClose();
        }else{
            isBack = super.onKeyDown(keyCode,event);
        }
        return isBack;
    }

    /**
     * In form mode, leaving with no text and no photos finishes at once; otherwise a confirmation
     * dialog finishes only on OK. In read-only mode it always finishes.
     */
    private void setClose(){
        if (mIsComment == false) {
            if (TextUtils.isEmpty(mEditTextAmount.getText().toString()) && selectedPicture.size() == 0) {
                finish();
            } else {
                com.jalnolio.common.view.NiftyDialog mDialog = NiftyDialog.newInstance(this);
                mDialog.withMessage("您确定要放弃吗？")
                        .withBtnOKText("确认")
                        .withBtnCancelText("取消")
                        .withBtnOkClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                        .show();
            }
        }else {
            finish();
        }
    }
}
