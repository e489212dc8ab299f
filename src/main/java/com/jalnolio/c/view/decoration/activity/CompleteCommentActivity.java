/*
 * Screen for rating a finished job: five star bars, a comment of up to 255 characters, evaluation
 * tags and up to six uploaded photos, all sent together in one submit request. onCreate must run
 * initWidget, initData and initListener in that order, because initData builds the two adapters
 * that initListener attaches listeners to. Photos come back from the picker through onMedia, are
 * uploaded one by one, and the resulting list replaces selectedPicture. The submit reads
 * selectedPicture, mListTag with the tag adapter's selection, the five bar counts and three intent
 * extras. Leaving is routed through setClose, which asks for confirmation once text or photos
 * exist.
 */
package com.jalnolio.c.view.decoration.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.EvaluateLabelAllDataLabel;
import com.jalnolio.c.entity.NodeAdapterEntry;
import com.jalnolio.c.entity.NodeEntry;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.util.AmountTextWatcher;
import com.jalnolio.c.util.TypeConvertTextUtil;
import com.jalnolio.c.view.TagCloudLayout;
import com.jalnolio.c.view.decoration.adapter.NodeTagAdapter;
import com.jalnolio.c.view.decoration.adapter.UploadImageAdapter;
import com.jalnolio.c.view.decoration.view.XLHRatingBar;
import com.jalnolio.common.bean.ImageInfo;
import com.jalnolio.common.img.ImageHelper;
import com.jalnolio.common.img.ImageUploaderV2;
import com.jalnolio.common.util.DynamicRefreshEvent;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CapturingPhotoV2Fragment;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能介绍：完成评价
 */

public class CompleteCommentActivity extends BaseActivity implements CapturingPhotoV2Fragment.OnMediaListener {

    private static final String TAG = CompleteCommentActivity.class.getSimpleName();//log
    private Button mButtonBack;//返回
    private TextView mTextViewTitle;//标题
    private XLHRatingBar mRatingBarQuality;//质量星星
    private XLHRatingBar mRatingBarService;//服务星星
    private XLHRatingBar mRatingBarSchedule;//进度星星
    private XLHRatingBar mRatingBarManager;//人员管理,信息沟通等
    private XLHRatingBar mRatingBarAccuracy;//描述准确性
    private TextView mTextViewQuality;//质量文字
    private TextView mTextViewService;//服务文字
    private TextView mTextViewSchedul;//进度文字
    private TextView mTextViewManager;//人员管理,信息沟通等
    private TextView mTextViewAccuracy;//描述准确性
    private EditText mEditText;//填写文字
    private TextView mTextViewNumber;//字数统计
    private TagCloudLayout mContainer;//评价标签
    private NodeTagAdapter mAdapter;//标签适配器
    private LinearLayout mLinOne;//添加图片
    private TextView mTvOne;//文字
    private RecyclerView mGridViewPhoto;//图片
    private Button mBtnSubmit;//提交
    /**
     * Passed to AmountTextWatcher as the input limit, and matches the "(0/255)" counter text set
     * in initData.
     */
    private final int MAX_NUMBER = 255;//描述文字最多可输入255个字
    private UploadImageAdapter mUploadImageAdapter;//照片适配器
    private ImageView mIvArrow;//伸缩标签
    /**
     * Reassigned in initData and again on every upload finish in onMedia, so code must read the
     * field each time rather than keep an old reference; the photo adapter is handed each new list
     * through setData.
     */
    private ArrayList<ImageInfo> selectedPicture = new ArrayList<>();

    private NiftyProgressBar mProgressbar;//请求数据进度条

    /**
     * Filled by getRequestData with good tags first and bad tags after; the same list backs
     * NodeTagAdapter and is read again at submit to build the tag id string.
     */
    private List<NodeAdapterEntry> mListTag = new ArrayList<>();
    /**
     * 启动当前Activity
     *
     * @param aty
     */
    public static void showActivity(Context aty, String contract_id, String chief_id, String step_key, String comment_id) {
        // contract_id, chief_id and comment_id are read back from this intent by
        // postCompletionEvaluate when the request is built.
        Intent it = new Intent(aty, CompleteCommentActivity.class);
        it.putExtra("contract_id", contract_id);
        it.putExtra("chief_id", chief_id);
        it.putExtra("step_key", step_key);
        it.putExtra("comment_id", comment_id);
        aty.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_comment);
        // initWidget must come first since both later steps use its views, and initData must
        // precede initListener, which calls mAdapter and mUploadImageAdapter; swapping them gives
        // a NullPointerException.
        initWidget();
        initData();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause are paired under the same TAG name for the
        // analytics session.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void initWidget() {
        mTextViewTitle = (TextView) findViewById(R.id.tvTitle);
        mButtonBack = (Button) findViewById(R.id.btnBack);

        mRatingBarQuality = (XLHRatingBar) findViewById(R.id.quality_ratingbar);
        mRatingBarService = (XLHRatingBar) findViewById(R.id.service_ratingbar);
        mRatingBarSchedule = (XLHRatingBar)findViewById(R.id.schedule_ratingbar);
        mRatingBarManager = (XLHRatingBar)findViewById(R.id.manager_ratingbar);
        mRatingBarAccuracy = (XLHRatingBar)findViewById(R.id.accuracy_ratingbar);
        mTextViewQuality = (TextView) findViewById(R.id.quality_ratingbar_tv);
        mTextViewService = (TextView) findViewById(R.id.service_ratingbar_tv);
        mTextViewSchedul = (TextView)findViewById(R.id.schedule_ratingbar_tv);
        mTextViewManager = (TextView)findViewById(R.id.manager_ratingbar_tv);
        mTextViewAccuracy = (TextView)findViewById(R.id.accuracy_ratingbar_tv);
        mEditText = (EditText) findViewById(R.id.amount_edittext);
        mTextViewNumber = (TextView) findViewById(R.id.amount_text_number);

        mContainer = (TagCloudLayout) findViewById(R.id.container);
        // The handler is a field set at construction, so it already exists here; the tag layout
        // sends it message 110 to decide whether the arrow is shown.
        mContainer.setHandler(mHandler);
        mLinOne = (LinearLayout) findViewById(R.id.amount_one_lin);
        mTvOne = (TextView) findViewById(R.id.amount_one_tv);
        mGridViewPhoto = (RecyclerView) findViewById(R.id.amount_choose_photo_grid);
        mBtnSubmit = (Button) findViewById(R.id.complete_submit);
        mIvArrow = (ImageView) findViewById(R.id.tag_arrow);

        // One progress bar is shared by tag loading and submission.
        mProgressbar = NiftyProgressBar.newInstance(this).withMessage(getString(R.string.progress_bar_loading_text));
    }

    @Override
    public void initListener() {
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setClose();
            }
        });
        // The clicked position indexes mListTag, and the adapter's resulting selection map is what
        // createEvaluateTagId reads at submit.
        mContainer.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                //返回点击的子项position
                mAdapter.setSelectItem(position);
            }
        });
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submits when the text is empty or hasContent accepts it, so an empty comment is
                // allowed. Text that hasContent rejects gets a toast instead.
                if (TextUtils.isEmpty(mEditText.getText().toString())||TypeConvertTextUtil.hasContent(mEditText.getText().toString())){
                    postCompletionEvaluate();
                }else{
                    ToastUtil.showLongToast(CompleteCommentActivity.this,"请输入评价内容");
                }

            }
        });

        // Each bar feeds its star count to changeBar along with its own label, so the five bars
        // and labels stay paired one to one.
        mRatingBarQuality.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(int countSelected) {
                TypeConvertTextUtil.changeBar(countSelected,mTextViewQuality);
            }
        });

        mRatingBarService.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(int countSelected) {
                TypeConvertTextUtil.changeBar(countSelected, mTextViewService);
            }
        });
        mRatingBarSchedule.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(int countSelected) {
                TypeConvertTextUtil.changeBar(countSelected,mTextViewSchedul);
            }
        });
        mRatingBarManager.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(int countSelected) {
                TypeConvertTextUtil.changeBar(countSelected,mTextViewManager);
            }
        });
        mRatingBarAccuracy.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(int countSelected) {
                TypeConvertTextUtil.changeBar(countSelected,mTextViewAccuracy);
            }
        });
        // Removes the image from the current list, then shows the grid while at least one photo
        // remains and the add-photo row when none do; removing the only photo of one leaves zero,
        // so the add row returns.
        mUploadImageAdapter.setOnRemoveUrlListener(new UploadImageAdapter.OnRemoveUrlListener() {
            @Override
            public void onFinish(ImageInfo imageInfo) {
                selectedPicture.remove(imageInfo);
                if (selectedPicture.size()>0){
                    mGridViewPhoto.setVisibility(View.VISIBLE);
                    mLinOne.setVisibility(View.GONE);
                }else {
                    mLinOne.setVisibility(View.VISIBLE);
                    mGridViewPhoto.setVisibility(View.GONE);
                }
                mUploadImageAdapter.setData(selectedPicture);
            }
        });
        mLinOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker over the whole content with a limit of 6, the same maximum
                // given to UploadImageAdapter; picked media return through onMedia since this
                // activity is the OnMediaListener.
                addFragment(android.R.id.content, new CapturingPhotoV2Fragment.Builder(CapturingPhotoV2Fragment.MODEL_HAVE_WINDOW).selectLimit(6)
                        .build(CompleteCommentActivity.this), true);
            }
        });
        mIvArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retracted layout is expanded and gets the down arrow, an expanded one is
                // retracted and gets the up arrow; notifyDataSetChanged then lays the tags out
                // again in the new mode.
                if (mContainer.isRetract()){
                    mIvArrow.setImageResource(R.drawable.icon_arrow_down);
                    mContainer.setRetract(false);
                }else {
                    mIvArrow.setImageResource(R.drawable.icon_arrow_up);
                    mContainer.setRetract(true);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    public void initData() {
        // No photos exist yet, so the add-photo row is shown and the grid hidden, the same rule
        // the listeners apply later.
        mLinOne.setVisibility(View.VISIBLE);
        mGridViewPhoto.setVisibility(View.GONE);
        mTvOne.setText("图片最多可传6张");
        mEditText.setHint("工长的服务咋样，说几句吧...\n验收通过 20 天内未评价，系统将自动给予好评");
        mTextViewNumber.setText("(0/255)");
        mIvArrow.setVisibility(View.VISIBLE);

        mTextViewTitle.setText(getResources().getString(R.string.tv_release_comment));
        mEditText.addTextChangedListener(new AmountTextWatcher(mTextViewNumber,MAX_NUMBER,mEditText,this));
        // The down arrow goes with the expanded state that getRequestData sets through
        // setRetract(false).
        mIvArrow.setImageResource(R.drawable.icon_arrow_down);
        mAdapter = new NodeTagAdapter(this, mListTag);
        mContainer.setAdapter(mAdapter);
        // All five bars start at five stars, so a submit without touching them sends "5" for each
        // score.
        mRatingBarQuality.setCountSelected(5);
        mRatingBarService.setCountSelected(5);
        mRatingBarSchedule.setCountSelected(5);
        mRatingBarManager.setCountSelected(5);
        mRatingBarAccuracy.setCountSelected(5);
        // Replaces the field's first list; the photo adapter below is built on this same instance.
        selectedPicture = new ArrayList<>();
        // Three columns, so the six-photo maximum fills two rows.
        GridLayoutManager mgr = new GridLayoutManager(this,3);
        mGridViewPhoto.setLayoutManager(mgr);
        mUploadImageAdapter = new UploadImageAdapter(selectedPicture,this,6);
        mGridViewPhoto.setAdapter(mUploadImageAdapter);
        // Runs last because it fills mListTag and calls mAdapter, both set up above.
        getRequestData();
    }

    /**
     * 获取评价标签信息
     */
    private void getRequestData() {
        // The tags come from a local lookup rather than a request, so the bar is shown and
        // dismissed within this one call.
        mProgressbar.show();
        EvaluateLabelAllDataLabel mEvaluateLabelAllDataLabel = TypeConvertTextUtil.getEvaluateTag("401000");

        // When the lookup returns null, mListTag keeps whatever it held and only the progress bar
        // is dismissed.
        if (mEvaluateLabelAllDataLabel!=null){
            mListTag.clear();
            // Good tags take the first positions and bad tags follow; with 3 good and 2 bad,
            // positions 0 to 2 are good and 3 to 4 are bad.
            for (int i=0;i<mEvaluateLabelAllDataLabel.good.size();i++){
                NodeAdapterEntry mNodeAdapterEntry = new NodeAdapterEntry();
                mNodeAdapterEntry.tag_key = mEvaluateLabelAllDataLabel.good.get(i).key;
                mNodeAdapterEntry.Tag_name = mEvaluateLabelAllDataLabel.good.get(i).value;
                mListTag.add(mNodeAdapterEntry);
            }
            for (int i=0;i<mEvaluateLabelAllDataLabel.bad.size();i++){
                NodeAdapterEntry mNodeAdapterEntry = new NodeAdapterEntry();
                mNodeAdapterEntry.tag_key = mEvaluateLabelAllDataLabel.bad.get(i).key;
                mNodeAdapterEntry.Tag_name = mEvaluateLabelAllDataLabel.bad.get(i).value;
                mListTag.add(mNodeAdapterEntry);
            }
            mAdapter.dateChanged(mListTag);
            mContainer.setRetract(false);
            mAdapter.notifyDataSetChanged();
        }

        // Skips dismissing once the activity is finishing, so a closing window's dialog is not
        // touched.
        if (!isFinishing() && mProgressbar != null) mProgressbar.dismiss();
    }
    /**
     * 提交完成评价
     */
    private void postCompletionEvaluate(){
        mProgressbar.show();
        // Uploaded photo URLs from the current selectedPicture become one JSON string field.
        String mImages = ImageHelper.obtainUrlsJson(selectedPicture);
        // Combines the full tag list with the adapter's selection map into the single tag id value
        // sent to the server.
        String mLabelId = TypeConvertTextUtil.createEvaluateTagId(mListTag,mAdapter.getHashMap());
        // Bar counts are sent as strings built by concatenation, so 4 stars becomes "4"; the ids
        // come from the intent extras set by showActivity.
        API.me().completionEvaluate(CC.getUCode(),getIntent().getStringExtra("contract_id"),getIntent().getStringExtra("chief_id")
                ,""+mRatingBarQuality.getCountSelected(),""+mRatingBarService.getCountSelected()
                ,""+mRatingBarSchedule.getCountSelected(),""+mRatingBarManager.getCountSelected()
                ,""+mRatingBarAccuracy.getCountSelected(),mEditText.getText().toString(),mImages, mLabelId,getIntent().getStringExtra("comment_id")).go(new Callback<NodeEntry>() {
                    @Override
                    public void onFinish(NodeEntry s) {
                        // On success the bar is dismissed before finishing, a DynamicRefreshEvent
                        // tells subscribers to reload, and the screen closes.
                        if (!isFinishing() && mProgressbar != null&&mProgressbar.isShowing()) mProgressbar.dismiss();
                        EventBus.getDefault().post(new DynamicRefreshEvent());
                        ToastUtil.showLongToast(CompleteCommentActivity.this,"评价成功");
                        finish();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // The server's message is shown and the screen stays open, so the user can
                        // change the form and submit again.
                        ToastUtil.showLongToast(CompleteCommentActivity.this,message);
                        if (!isFinishing() && mProgressbar != null&&mProgressbar.isShowing()) mProgressbar.dismiss();
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        // Network failure also keeps the screen and its input, with a retry toast.
                        if (!isFinishing() && mProgressbar != null&&mProgressbar.isShowing()) mProgressbar.dismiss();
                        ToastUtil.showLongToast(CompleteCommentActivity.this,"暂无网络，请稍后重试");
                    }
                });
    }

    @Override
    public void onMedia(List<ImageInfo> media) {
        // Hands the uploader both the newly picked media and the photos already uploaded, so the
        // finished list covers old and new images together.
        ImageUploaderV2
                .with(this)
                .pickedImages(media)
                .uploadedImages(selectedPicture)
                .isLoading(true)
                .listener(new ImageUploaderV2.ImageLoaderListenerV2() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish(List<ImageInfo> imageInfos) {
                        // The uploader's list becomes the new selectedPicture and the grid or add
                        // row is chosen by its size, as in the remove listener.
                        selectedPicture = (ArrayList<ImageInfo>) imageInfos;
                        if (selectedPicture.size()>0){
                            mGridViewPhoto.setVisibility(View.VISIBLE);
                            mLinOne.setVisibility(View.GONE);
                        }else {
                            mLinOne.setVisibility(View.VISIBLE);
                            mGridViewPhoto.setVisibility(View.GONE);
                        }
                        mUploadImageAdapter.setData(selectedPicture);
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtil.show(error);
                    }

                    @Override
                    public void onLoopRequest(final ImageInfo imageInfo, final ImageUploaderV2 uploader) {
                        // Called by the uploader for each image: the file at imageInfo.path is
                        // uploaded, and the returned URL goes back through update with
                        // imageInfo.index so it lands in that image's slot.
                        API.me().uploadpic(new File(imageInfo.path)).go(new Callback.CacheCallback<String>() {
                            @Override
                            public void fromCache(String data) {

                            }

                            @Override
                            public void onFinish(String fileUrl) {
                                uploader.update(fileUrl, imageInfo.index);
                            }

                            @Override
                            public void onError(int code, String message) {
                                // Any failed upload interrupts the whole uploader rather than
                                // skipping the one image.
                                uploader.interrupt(message);
                            }

                            @Override
                            public void onNetworkError(boolean isNetworkError) {
                                uploader.interrupt(isNetworkError);
                            }
                        });
                    }
                })
                .launch();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to setClose, and super is not called, so the key does not close the screen
        // itself; setClose decides whether to finish or ask.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
            setClose();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }
    /**
     * 取消提示
     */
    private void setClose() {
        // Only typed text or attached photos trigger the confirm dialog; changed ratings or picked
        // tags alone close at once.
        if (TextUtils.isEmpty(mEditText.getText().toString())&&selectedPicture.size()==0){
            finish();
        }else {
            NiftyDialog
                    .newInstance(CompleteCommentActivity.this)
                    .withMessage("您确定要放弃吗？")
                    .withBtnOKText("确认")
                    .withBtnCancelText("取消")
                    .withBtnOkClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).show();
        }
    }
    /**
     * Created when the activity is constructed on the main thread, so its messages are handled
     * there and may touch views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 110://标签布局通知刷新箭头显示
                    // The arrow is shown only while the tag layout reports ismIsSecond, and hidden
                    // otherwise.
                    if (mContainer.ismIsSecond()){
                        mIvArrow.setVisibility(View.VISIBLE);
                    }else {
                        mIvArrow.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
