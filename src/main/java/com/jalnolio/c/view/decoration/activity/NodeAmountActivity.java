/*
 * Collects an evaluation of a decoration node and posts it through API.me().nodeEvaluate. The
 * evaluation is a star rating, selectable tags, free text limited to 255 characters and up to six
 * photos. Tag sets come from TypeConvertTextUtil.getEvaluateTag, keyed by the step_key extra. A
 * rating below 4 shows the bad tags and 4 or more shows the good ones, each copied into mListTag,
 * which NodeTagAdapter renders inside the TagCloudLayout. Photos are picked in a
 * CapturingPhotoV2Fragment and uploaded one at a time through ImageUploaderV2, and the result
 * becomes urls. The back button and the back key both go through setClose, which asks for
 * confirmation when there is text or a photo.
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
import com.jalnolio.c.entity.EvaluateLabelAllDataBadLabel;
import com.jalnolio.c.entity.EvaluateLabelAllDataGoodLabel;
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
 * 节点评价
 */
public class NodeAmountActivity extends BaseActivity implements CapturingPhotoV2Fragment.OnMediaListener {
    private static final String TAG = NodeAmountActivity.class.getSimpleName();

    private EditText mEditTextAmount;

    private TextView mTextViewNumber;

    private XLHRatingBar mRatingBar;

    private TextView mTextViewAmount;

    private TextView mTextViewStage;

    private RecyclerView gvPics;

    /**
     * Character limit passed to AmountTextWatcher; it matches the "(0/255)" counter set in
     * initData.
     */
    private final int MAX_NUMBER = 255;

    private TextView mTextViewTitle;

    private Button mButtonBack;

    private Button mBtnSubmit;

    private LinearLayout mLinOne;

    private ImageView mIvArrow;

    private TextView mTvOne;

    private TagCloudLayout mContainer;

    /**
     * Shared tag list that is mutated in place: NodeTagAdapter gets it at construction,
     * setChangeTab refills it, and postNodeEvaluate combines it with the adapter's selection map
     * to build the label ids.
     */
    private List<NodeAdapterEntry> mListTag = new ArrayList<>();

    private NodeTagAdapter mAdapter;

    private UploadImageAdapter adapter;

    /**
     * Good and bad tag sets stay empty until getRequestData replaces them, so setChangeTab
     * produces no tags if the lookup returns null.
     */
    private List<EvaluateLabelAllDataGoodLabel> mGoodTag = new ArrayList<>();

    private List<EvaluateLabelAllDataBadLabel> mBadTag = new ArrayList<>();

    private NiftyProgressBar progressBar;

    /**
     * Photos already uploaded. It is created in initData, replaced by the upload result in onMedia
     * and shrunk by the remove listener; setClose and postNodeEvaluate both read it.
     */
    private ArrayList<ImageInfo> urls;

    /**
     * Handed to mContainer in initWidget. On message 110 it shows the expand arrow only when
     * mContainer.ismIsSecond() is true and hides it otherwise; other message codes are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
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
     * step_key selects the tag sets and step_name is shown as the stage. chief_id, contract_id and
     * dynamic_id are sent unchanged with the evaluation.
     */
    public static void showActivity(Context aty, String chief_id, String contract_id, String step_key, String step_name, String dynamic_id) {
        Intent it = new Intent(aty, NodeAmountActivity.class);
        it.putExtra("chief_id", chief_id);
        it.putExtra("contract_id", contract_id);
        it.putExtra("step_key", step_key);
        it.putExtra("step_name", step_name);
        it.putExtra("dynamic_id", dynamic_id);
        aty.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_node_amount);
        // initData must run before initListener, because initListener registers a listener on the
        // upload adapter that initData creates.
        initWidget();
        initData();
        initListener();
    }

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

    @Override
    public void initWidget() {
        mContainer = (TagCloudLayout) findViewById(R.id.container);
        mContainer.setHandler(mHandler);
        mEditTextAmount = (EditText) findViewById(R.id.amount_edittext);
        mTextViewNumber = (TextView) findViewById(R.id.amount_text_number);
        mRatingBar = (XLHRatingBar) findViewById(R.id.amount_node_ratingbar);
        mTextViewAmount = (TextView) findViewById(R.id.amount_node_tv);
        mTextViewStage = (TextView) findViewById(R.id.amount_node_stage);
        mTextViewTitle = (TextView) findViewById(R.id.tvTitle);
        mButtonBack = (Button) findViewById(R.id.btnBack);
        mLinOne = (LinearLayout) findViewById(R.id.amount_one_lin);
        mIvArrow = (ImageView) findViewById(R.id.tag_arrow);
        mTvOne = (TextView) findViewById(R.id.amount_one_tv);
        gvPics = (RecyclerView) findViewById(R.id.amount_choose_photo_grid);
        mBtnSubmit = (Button) findViewById(R.id.release_comment_btn);
        // One progress dialog is built here and reused both for the tag lookup and for submitting.
        progressBar = NiftyProgressBar.newInstance(this).withMessage(getString(R.string.progress_bar_loading_text));
    }

    @Override
    public void initListener() {
        mContainer.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Only the adapter's selection state changes here; postNodeEvaluate reads the
                // selections back through getHashMap.
                mAdapter.setSelectItem(position);
            }
        });


        mRatingBar.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(int countSelected) {
                // Each rating change updates the rating text and swaps the tag set. Moving from 4
                // stars to 3, for example, replaces the good tags with the bad ones.
                TypeConvertTextUtil.changeBar(countSelected, mTextViewAmount);
                setChangeTab(countSelected);
            }
        });
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClose();
            }
        });
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is let through and submitted. Non-empty text is submitted only when
                // TypeConvertTextUtil.hasContent accepts it.
                if (!TextUtils.isEmpty(mEditTextAmount.getText().toString()) && !TypeConvertTextUtil.hasContent(mEditTextAmount.getText().toString())) {
                    ToastUtil.showLongToast(NodeAmountActivity.this, "请输入评价内容");
                } else {
                    postNodeEvaluate();
                }
            }
        });
        // After a photo is removed, the grid stays visible only if photos remain; otherwise the
        // add-photo row returns. The adapter is then handed the updated list.
        adapter.setOnRemoveUrlListener(new UploadImageAdapter.OnRemoveUrlListener() {
            @Override
            public void onFinish(ImageInfo imageInfo) {
                urls.remove(imageInfo);

                if (urls.size() > 0) {
                    gvPics.setVisibility(View.VISIBLE);
                    mLinOne.setVisibility(View.GONE);
                } else {
                    mLinOne.setVisibility(View.VISIBLE);
                    gvPics.setVisibility(View.GONE);
                }
                adapter.setData(urls);
            }
        });
        mLinOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker allows six images, matching the upload adapter's cap and the hint
                // text. build(this) registers this activity, whose onMedia receives the picked
                // images.
                addFragment(android.R.id.content, new CapturingPhotoV2Fragment.Builder(CapturingPhotoV2Fragment.MODEL_HAVE_WINDOW)
                        .selectLimit(6)
                        .build(NodeAmountActivity.this), true);
            }
        });
        mIvArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the collapsed state of the tag cloud and its arrow icon together, then
                // notifies the adapter so the tags are laid out again in the new state.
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

    /**
     * 发送节点评价
     */
    private void postNodeEvaluate() {
        // Builds the request from the current screen state: label ids from mListTag and the
        // selection map, image URLs as JSON from urls, and the star count as a string (4 stars
        // gives "4"). Success posts a DynamicRefreshEvent for subscribers, shows a toast and
        // finishes. Both failure paths dismiss the dialog and toast but keep the input, so the
        // user can submit again.
        progressBar.show();
        final String mLabeId = TypeConvertTextUtil.createEvaluateTagId(mListTag, mAdapter.getHashMap());
        String mImages = ImageHelper.obtainUrlsJson(urls);
        final String mScore = "" + mRatingBar.getCountSelected();
        API.me().nodeEvaluate(CC.getUCode(), mScore, getIntent().getStringExtra("chief_id"), getIntent().getStringExtra("contract_id")
                , getIntent().getStringExtra("dynamic_id"), mLabeId, mImages, mEditTextAmount.getText().toString()
        ).go(new Callback<NodeEntry>() {
            @Override
            public void onFinish(NodeEntry s) {

                // The dialog is dismissed only while the activity is not finishing; the same check
                // guards every callback.
                if (!isFinishing() && progressBar != null) {
                    progressBar.dismiss();
                }
                EventBus.getDefault().post(new DynamicRefreshEvent());
                ToastUtil.showLongToast(NodeAmountActivity.this, "评价成功");
                finish();

            }

            @Override
            public void onError(int code, String message) {
                if (!isFinishing() && progressBar != null) {
                    progressBar.dismiss();
                }
                ToastUtil.showLongToast(NodeAmountActivity.this, message);
            }

            @Override
            public void onNetworkError(boolean timeout) {
                if (!isFinishing() && progressBar != null) {
                    progressBar.dismiss();
                }

                ToastUtil.showLongToast(NodeAmountActivity.this, "暂无网络，请稍后重试");
            }
        });
    }

    @Override
    public void initData() {
        // Starting state: the add-photo row is visible, the photo grid is hidden and the tag arrow
        // points down, which is the non-retracted icon used by the toggle.
        mLinOne.setVisibility(View.VISIBLE);
        gvPics.setVisibility(View.GONE);
        mIvArrow.setVisibility(View.VISIBLE);
        mIvArrow.setImageResource(R.drawable.icon_arrow_down);
        mTvOne.setText("图片最多可传6张");
        mTextViewTitle.setText(getResources().getString(R.string.tv_publish_evaluate));
        // Sets the rating text for the bar's initial count before any change event fires.
        TypeConvertTextUtil.changeBar(mRatingBar.getCountSelected(), mTextViewAmount);

        mAdapter = new NodeTagAdapter(this, mListTag);
        mContainer.setAdapter(mAdapter);
        mEditTextAmount.setHint("工长的服务和蔼样，说几句吧...\n验收通过 20 天内未评价，系统将自动给予好评");
        mTextViewNumber.setText("(0/255)");
        mTextViewStage.setText(getIntent().getStringExtra("step_name"));
        // The watcher is given the counter view, the 255 limit and the edit text, so the counter
        // follows typing.
        AmountTextWatcher mAmountTextWatcher = new AmountTextWatcher(mTextViewNumber, MAX_NUMBER, mEditTextAmount, this);
        mEditTextAmount.addTextChangedListener(mAmountTextWatcher);
        urls = new ArrayList<>();
        GridLayoutManager mgr = new GridLayoutManager(this, 3);
        gvPics.setLayoutManager(mgr);
        // A three-column grid whose adapter shares the urls list and is capped at six images.
        adapter = new UploadImageAdapter(urls, this, 6);
        gvPics.setAdapter(adapter);
        // Must come after mAdapter is created, because setChangeTab calls mAdapter.dateChanged.
        getRequestData();
    }

    /**
     * 获取评价标签
     */
    private void getRequestData() {
        // The tag lookup returns synchronously, so the progress dialog is shown and dismissed
        // within this one call. When the lookup yields data, setChangeTab(5) starts the screen on
        // the good tags.
        progressBar.show();
        EvaluateLabelAllDataLabel mEvaluateLabelAllDataLabel = TypeConvertTextUtil
                .getEvaluateTag(getIntent().getStringExtra("step_key"));
        if (mEvaluateLabelAllDataLabel != null) {
            mGoodTag = mEvaluateLabelAllDataLabel.good;
            mBadTag = mEvaluateLabelAllDataLabel.bad;
            setChangeTab(5);
        }
        if (!isFinishing() && progressBar != null) {
            progressBar.dismiss();
        }
    }

    @Override
    public void onMedia(final List<ImageInfo> imageInfos) {
        ImageUploaderV2
                .with(this)
                .pickedImages(imageInfos)
                .uploadedImages(urls)
                .isLoading(true)
                .listener(new ImageUploaderV2.ImageLoaderListenerV2() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish(List<ImageInfo> hasUrlInfos) {
                        // The uploader's list replaces urls and must be an ArrayList for this cast
                        // to succeed; the grid visibility and adapter data follow from its size.
                        urls = (ArrayList<ImageInfo>) hasUrlInfos;
                        if (urls.size() > 0) {
                            gvPics.setVisibility(View.VISIBLE);
                            mLinOne.setVisibility(View.GONE);
                        } else {
                            mLinOne.setVisibility(View.VISIBLE);
                            gvPics.setVisibility(View.GONE);
                        }
                        adapter.setData(urls);
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtil.show(message);
                    }

                    @Override
                    public void onLoopRequest(final ImageInfo noUrlInfo, final ImageUploaderV2 uploader) {
                        // Reads the file at noUrlInfo.path. A returned URL is stored at
                        // noUrlInfo.index, and a server or network failure stops the uploader
                        // through interrupt.
                        API.me().uploadpic(new File(noUrlInfo.path)).go(new Callback<String>() {
                            @Override
                            public void onFinish(String s) {
                                uploader.update(s, noUrlInfo.index);
                            }

                            @Override
                            public void onError(int code, String message) {
                                uploader.interrupt(message);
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
     * 设置评切换评价
     */
    private void setChangeTab(float v) {
        mListTag.clear();
        if (v < 4) {
            for (int i = 0; i < mBadTag.size(); i++) {
                NodeAdapterEntry mNodeAdapterEntry = new NodeAdapterEntry();
                mNodeAdapterEntry.tag_key = mBadTag.get(i).key;
                mNodeAdapterEntry.Tag_name = mBadTag.get(i).value;
                mListTag.add(mNodeAdapterEntry);
            }
        } else {
            for (int i = 0; i < mGoodTag.size(); i++) {
                NodeAdapterEntry mNodeAdapterEntry = new NodeAdapterEntry();
                mNodeAdapterEntry.tag_key = mGoodTag.get(i).key;
                mNodeAdapterEntry.Tag_name = mGoodTag.get(i).value;
                mListTag.add(mNodeAdapterEntry);
            }
        }
        mAdapter.dateChanged(mListTag);
    }

    /**
     * The back key goes to setClose and super is not called, so the default back handling never
     * closes the screen directly. Other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setClose();
            b = false;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * Leaves at once only when the text is empty and no photo is uploaded; a rating or tag choice
     * alone does not trigger the dialog. Otherwise confirming finishes the screen and cancelling
     * keeps it open.
     */
    private void setClose() {
        if (TextUtils.isEmpty(mEditTextAmount.getText().toString()) && urls.size() == 0) {
            finish();
        } else {
            NiftyDialog.newInstance(this).withMessage("您确定要放弃吗？").withBtnOKText("确认").withBtnCancelText("取消").withBtnOkClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).show();
        }
    }

}
