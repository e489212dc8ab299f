/*
 * Collects a text question and up to six pictures for a contract and submits them as a
 * consultation. The contract id arrives as the "contract_id" int extra and is reused both for the
 * submit call and for opening MyConsultingRecordsActivity. Pictures chosen in
 * CapturingPhotoV2Fragment come back through onMedia and are uploaded with ImageUploaderV2. The
 * returned list replaces selectedPicture, which decides whether the photo grid or the placeholder
 * row is visible. Submitting checks the input and calls referCommit behind a progress bar; on
 * success it resets the form and opens the records screen. Leaving with text or pictures present
 * asks for confirmation first.
 */
package com.jalnolio.c.view.decoration.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.util.AmountTextWatcher;
import com.jalnolio.c.util.TypeConvertTextUtil;
import com.jalnolio.c.view.decoration.adapter.UploadImageAdapter;
import com.jalnolio.common.bean.ImageInfo;
import com.jalnolio.common.img.ImageHelper;
import com.jalnolio.common.img.ImageUploaderV2;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CapturingPhotoV2Fragment;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback.CacheCallback;
import com.talmevan.engine.Callback.PrepareCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//工地参谋咨询界面
public class SiteStaffAdvisoryActivity extends BaseActivity implements View.OnClickListener, CapturingPhotoV2Fragment.OnMediaListener {
    private static final String TAG = SiteStaffAdvisoryActivity.class.getSimpleName();

    private Button mButtonBack; // 返回键
    private EditText mEditTextAmount; // 问题描述
    private TextView mTxRight; // 咨询记录
    private TextView mTextViewTitle; // 标题
    private Button mBtnSubmit; // 提交按钮
    private RecyclerView mGridViewPhoto;// 选择照片区域
    private UploadImageAdapter mUploadImageAdapter;// 图片适配器
    private TextView mTextViewNumber; // 字数显示
    private NiftyProgressBar mProgressbar;// 进度条
    private LinearLayout mPicChioceTagLayout;// 弹出图片选择Dialog布局
    private TextView mPicChioceDescTx;// 图片数量说明
    /**
     * Pictures currently held by the form. initData and the uploader's onFinish replace this
     * reference, while the remove listener and postFinishFuture change it in place. An empty list
     * means the placeholder row is shown instead of the grid.
     */
    private ArrayList<ImageInfo> selectedPicture = new ArrayList<>();

    /**
     * Passed to AmountTextWatcher with the counter view; the starting counter text "(0/255)" set
     * in initData shows the same limit.
     */
    private final int MAX_NUMBER = 255;// 服务编辑字数最多为255字
    /**
     * Callers must supply contract_id here; every read of the extra falls back to 0 when it is
     * absent.
     */
    public static void startActivity(Context aty, int contractId) {
        Intent it = new Intent(aty, SiteStaffAdvisoryActivity.class);
        it.putExtra("contract_id", contractId);
        aty.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_staff_advisory);
        initWidget();
        // initData must run before initListener, because initListener registers on
        // mUploadImageAdapter, which initData creates; swapping the two would throw a
        // NullPointerException.
        initData();
        initListener();
    }

    @Override
    public void initWidget() {
        mTextViewTitle = (TextView) findViewById(R.id.site_staff_tvTitle);
        mEditTextAmount = (EditText) findViewById(R.id.amount_edittext);
        mTextViewNumber = (TextView) findViewById(R.id.amount_text_number);
        mButtonBack = (Button) findViewById(R.id.site_staff_btnBack);
        mTxRight = (TextView) findViewById(R.id.site_staff_txRight);
        mGridViewPhoto = (RecyclerView) findViewById(R.id.amount_choose_photo_grid);
        mBtnSubmit = (Button) findViewById(R.id.site_staff_submit_btn);
        mPicChioceTagLayout = (LinearLayout) findViewById(R.id.amount_one_lin);
        mPicChioceDescTx = (TextView) findViewById(R.id.amount_one_tv);
        mProgressbar = NiftyProgressBar.newInstance(this).withMessage(getString(R.string.progress_bar_loading_text));
    }

    @Override
    public void initListener() {
        mBtnSubmit.setOnClickListener(this);
        mButtonBack.setOnClickListener(this);
        mPicChioceTagLayout.setOnClickListener(this);
        mTxRight.setOnClickListener(this);
        // On removal from the grid, the item is dropped from selectedPicture by equals. The grid
        // and the placeholder then swap visibility depending on whether any picture remains, and
        // the adapter is refreshed with the same list.
        mUploadImageAdapter.setOnRemoveUrlListener(new UploadImageAdapter.OnRemoveUrlListener() {
            @Override
            public void onFinish(ImageInfo imageInfo) {
                selectedPicture.remove(imageInfo);
                if (selectedPicture.size() > 0) {
                    mGridViewPhoto.setVisibility(View.VISIBLE);
                    mPicChioceTagLayout.setVisibility(View.GONE);
                } else {
                    mPicChioceTagLayout.setVisibility(View.VISIBLE);
                    mGridViewPhoto.setVisibility(View.GONE);
                }
                mUploadImageAdapter.setData(selectedPicture);
            }
        });
    }

    @Override
    public void initData() {
        // The form starts in its empty state, with the placeholder visible and the grid hidden.
        mPicChioceTagLayout.setVisibility(View.VISIBLE);
        mGridViewPhoto.setVisibility(View.GONE);
        mPicChioceDescTx.setText("图片最多可传6张");
        mTextViewTitle.setText("工地参谋咨询");
        mTxRight.setText("服务记录");
        mTxRight.setVisibility(View.VISIBLE);
        mEditTextAmount.setHint("请描述您的问题...");
        mTextViewNumber.setText("(0/255)");
        // A fresh list replaces the one from the field initializer before it reaches the adapter,
        // so the field and the adapter start out holding the same instance.
        selectedPicture = new ArrayList<>();
        // Three columns. The adapter limit of 6 matches selectLimit(6) in onClick and the text
        // shown in mPicChioceDescTx.
        GridLayoutManager mgr = new GridLayoutManager(this, 3);
        mGridViewPhoto.setLayoutManager(mgr);
        mUploadImageAdapter = new UploadImageAdapter(selectedPicture, this, 6);
        mGridViewPhoto.setAdapter(mUploadImageAdapter);
        AmountTextWatcher mAmountTextWatcher = new AmountTextWatcher(mTextViewNumber, MAX_NUMBER, mEditTextAmount, this);
        mEditTextAmount.addTextChangedListener(mAmountTextWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.amount_one_lin:
                // The keyboard is hidden before the picker fragment is added over
                // android.R.id.content with a limit of 6; the chosen pictures arrive in onMedia.
                AndroidUtil.hideSoftInput(this);
                addFragment(android.R.id.content, new CapturingPhotoV2Fragment.Builder(CapturingPhotoV2Fragment.MODEL_HAVE_WINDOW).selectLimit(6).build(this), true);
                break;
            case R.id.site_staff_btnBack:
                setClose();
                break;
            case R.id.site_staff_submit_btn:
                postDataPrepare();

                break;
            case R.id.site_staff_txRight:
                // Opens the records screen for the same contract id, or 0 when the extra is
                // missing.
                MyConsultingRecordsActivity.startActivity(this, getIntent().getIntExtra("contract_id", 0));
                break;
        }
    }

    /**
     * 提交数据之前对数据做校验
     */
    private void postDataPrepare() {
        // Pictures alone are enough to submit. An empty text with no pictures is rejected, and so
        // is non-empty text that fails hasContent; both cases show the same toast.
        if (TextUtils.isEmpty(mEditTextAmount.getText()) && selectedPicture.size() == 0) {
            ToastUtil.showLongToast(this, "总得说点啥吧");
        } else if (!TextUtils.isEmpty(mEditTextAmount.getText().toString()) && !TypeConvertTextUtil.hasContent(mEditTextAmount.getText().toString())) {
            ToastUtil.showLongToast(this, "总得说点啥吧");
        } else {
            postData();
        }
    }

    private void postData() {
        showBar();
        // Sends the user code, the picture URLs as JSON, the contract id and the text exactly as
        // typed. Every outcome dismisses the progress bar; only onFinish resets the form.
        API.me().referCommit(CC.getUCode(), ImageHelper.obtainUrlsJson(selectedPicture), getIntent().getIntExtra("contract_id", 0), mEditTextAmount.getText().toString()).go(new PrepareCallback<String>() {
            @Override
            public boolean prepare(String jsonString, String result) {
                return true;
            }

            @Override
            public void onFinish(String result) {
                dismissBar();
                // The server's result string is shown directly as the success message.
                ToastUtil.showLongToast(SiteStaffAdvisoryActivity.this, result);
                postFinishFuture();
            }

            @Override
            public void onError(int code, String message) {
                dismissBar();
                ToastUtil.showLongToast(SiteStaffAdvisoryActivity.this, message);
            }

            @Override
            public void onNetworkError(boolean isTimeout) {
                dismissBar();
                ToastUtil.showLongToast(SiteStaffAdvisoryActivity.this, "网络不给力，稍后重试");
            }
        });
    }

    private void postFinishFuture() {
        // Clears the text, the adapter and the list, restores the placeholder, then opens the
        // records screen. finish is not called, so this activity stays underneath with an empty
        // form.
        mEditTextAmount.setText(null);
        mUploadImageAdapter.setData(null);
        selectedPicture.clear();
        mPicChioceTagLayout.setVisibility(View.VISIBLE);
        mGridViewPhoto.setVisibility(View.GONE);
        MyConsultingRecordsActivity.startActivity(this, getIntent().getIntExtra("contract_id", 0));
    }
    @Override
    public void onMedia(List<ImageInfo> mSelectMedias) {
        //上传所选图片
        ImageUploaderV2.with(this).pickedImages(mSelectMedias).uploadedImages(selectedPicture).isLoading(true).listener(new ImageUploaderV2.ImageLoaderListenerV2() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(List<ImageInfo> result) {
                // The cast assumes the uploader returns an ArrayList. Because the field is
                // reassigned here, the adapter only sees the new list through setData.
                selectedPicture = (ArrayList<ImageInfo>) result;
                if (selectedPicture.size() > 0) {
                    mGridViewPhoto.setVisibility(View.VISIBLE);
                    mPicChioceTagLayout.setVisibility(View.GONE);
                } else {
                    mPicChioceTagLayout.setVisibility(View.VISIBLE);
                    mGridViewPhoto.setVisibility(View.GONE);
                }
                mUploadImageAdapter.setData(selectedPicture);
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtil.show(errorMsg);
            }

            @Override
            public void onLoopRequest(final ImageInfo noUrlInfo, final ImageUploaderV2 uploader) {
                // fromCache is left empty, so only a network reply reaching onFinish calls update.
                API.me().uploadpic(new File(noUrlInfo.path)).go(new CacheCallback<String>() {
                    @Override
                    public void fromCache(String cache) {

                    }

                    @Override
                    public void onFinish(String result) {
                        uploader.update(result, noUrlInfo.index);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Both failure paths interrupt the uploader: one passes the server
                        // message, the other the timeout flag.
                        uploader.interrupt(message);
                    }

                    @Override
                    public void onNetworkError(boolean isTimeout) {
                        uploader.interrupt(isTimeout);
                    }
                });
            }
        }).launch();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through setClose. Returning false skips super.onKeyDown, so the activity
        // closes only through finish in setClose or in the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setClose();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setClose() {
        // With empty text and no pictures the screen closes at once. Otherwise finish runs only
        // from the dialog's OK click.
        if (TextUtils.isEmpty(mEditTextAmount.getText().toString()) && selectedPicture.size() == 0) {
            finish();
        } else {
            NiftyDialog.newInstance(this).withCancelTouchOutside().withMessage("您确定放弃本次编辑吗？").withBtnOKText("确认").withBtnCancelText("取消").withBtnOkClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TAG is the page name; onPause passes the same string to onPageEnd so the calls pair up.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
