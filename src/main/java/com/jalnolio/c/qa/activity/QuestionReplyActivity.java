/*
 * Lets a signed-in user write a text answer to one question, attach pictures, and post both.
 * Pictures chosen through onMedia are uploaded one by one by ImageUploaderV2. Each server response
 * is kept in picInfos, and the adapter's list of shown images is kept in urls. The adapter asks
 * for deletions through mHandler, which trims both lists. The post button checks the text, sends
 * it with the pictures as JSON, resets refresh times on the screens that show questions and
 * replies, and opens the question detail. Leaving with unsent text or pictures asks for
 * confirmation, and a user who stays logged out is sent to login once and then closed.
 */
package com.jalnolio.c.qa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.ServerPicInfo;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.qa.adapter.QaUploadImageAdapterV2;
import com.jalnolio.c.qa.view.QaDetailFragment;
import com.jalnolio.c.view.home.fragment.HomepageHasOwnerFragment;
import com.jalnolio.c.view.home.fragment.HomepageMeasureUserFragment;
import com.jalnolio.c.view.home.fragment.HomepageNoOwnerFragment;
import com.jalnolio.c.view.personal.activity.LoginActivity;
import com.jalnolio.c.view.personal.fragment.MyReplyFragment;
import com.jalnolio.common.bean.ImageInfo;
import com.jalnolio.common.img.ImageUploaderV2;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CapturingPhotoV2Fragment;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuestionReplyActivity extends BaseActivity implements CapturingPhotoV2Fragment.OnMediaListener {
    private static final String TAG = QuestionReplyActivity.class.getSimpleName();
    private ImageView mIvBack;
    private TextView mTvTitleTx;
    private TextView mTvPost;
    private RecyclerView mPicGv;
    private RelativeLayout mPicAreaRl;
    private TextView mPicNumTx;
    private EditText mEditorArea;
    private QaUploadImageAdapterV2 v2Adapter;

    public static final int MAX_PHOTO = 3;// 最大图片数
    public static final int MAX_CHAR = 200;// 最大字数
    private int questionId;
    private List<String> uploadedImgUrls = new ArrayList<>();
    /**
     * Images shown in the picture strip; onFinish replaces this list with the one the uploader
     * returns.
     */
    private ArrayList<ImageInfo> urls;
    /**
     * Server responses for uploaded pictures; these are what get posted, counted on screen and
     * checked before leaving.
     */
    private ArrayList<ServerPicInfo> picInfos;

    /**
     * Receives delete requests from the picture adapter, which gets this handler in initData; what
     * 100 carries the ImageInfo to drop.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    urls.remove(msg.obj);
                    // Removes the server entry whose url matches the removed image, so the posted
                    // JSON and the counter stay in step with the strip.
                    removeInfo(((ImageInfo) msg.obj).url);
                    v2Adapter.setData(urls, MAX_PHOTO);
                    refreshPicNum();
                    break;
            }
        }
    };

    /**
     * Drops only the first matching entry and does nothing if none matches.
     */
    private void removeInfo(String url) {
        if (picInfos != null) {
            for (int i = 0; i < picInfos.size(); i++) {
                if (TextUtils.equals(picInfos.get(i).url, url)) {
                    picInfos.remove(i);
                    return;
                }
            }
        }
    }

    public static void showActivity(Context aty, String questionId) {
        Intent it = new Intent(aty, QuestionReplyActivity.class);
        // The id arrives as a string and is parsed here, so a non-numeric value throws
        // NumberFormatException before the screen opens.
        it.putExtra("question_id", Integer.valueOf(questionId).intValue());
        aty.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_question_reply);

        // Widgets must be looked up first, because initData and initListener use mPicGv,
        // mPicNumTx, mIvBack and mTvPost.
        initWidget();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // On the first resume while logged out, login is opened and isStartLogin is set; if the
        // user comes back still logged out, the screen closes instead of reopening login. Once
        // logged in, neither branch runs.
        if (!AccountManager.hasLogin() && isStartLogin) {
            finish();
        }
        if (!AccountManager.hasLogin() && !isStartLogin) {
            LoginActivity.start(this, -1, null);
            isStartLogin = true;
        }
    }

    boolean isStartLogin = false;

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void initWidget() {
        mIvBack = (ImageView) findViewById(R.id.ivBack);
        mTvTitleTx = (TextView) findViewById(R.id.tvTitleTx);
        mTvPost = (TextView) findViewById(R.id.tvPost);
        mPicGv = (RecyclerView) findViewById(R.id.qa_question_reply_pic_gv);
        mPicNumTx = (TextView) findViewById(R.id.qa_question_reply_pic_num_tx);
        mPicAreaRl = (RelativeLayout) findViewById(R.id.qa_question_reply_pic_area_rl);
        mEditorArea = (EditText) findViewById(R.id.qa_question_reply_editor_area);
    }

    @Override
    public void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backHandle();
            }
        });

        mTvPost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Posts only after checkCommit accepts the text; pictures are optional.
                if (checkCommit()) {
                    commitData();
                }
            }
        });
    }

    private void commitData() {
        showBar();
        String content = mEditorArea.getText().toString();
        // With no uploaded pictures, getPicsJson sends an empty string rather than a JSON array.
        API.me().questionAnswer(CC.getUCode(), questionId, content, getPicsJson()).go(new Callback<String>() {
            @Override
            public void onFinish(String payload) {
                dismissBar();
                ToastUtil.show("提交成功");
                CC.resetRefreshTime(MyReplyFragment.class);//我的回复
                CC.resetRefreshTime(HomepageHasOwnerFragment.class);//首页问题，认证
                CC.resetRefreshTime(HomepageMeasureUserFragment.class);//首页问题，量房
                CC.resetRefreshTime(HomepageNoOwnerFragment.class);//首页问题，普通
                CC.resetRefreshTime(QaDetailFragment.class);//问题详情
                // Opens the detail of the same question before this screen finishes, so the user
                // lands on the answered question.
                QaDetailActivity.startSingleActivty(QuestionReplyActivity.this, questionId);
                finish();
            }

            @Override
            public void onError(int errCode, String message) {
                dismissBar();
                ToastUtil.show(message);
            }

            @Override
            public void onNetworkError(boolean isTimeOut) {
                dismissBar();
                ToastUtil.showError(isTimeOut);
            }
        });
    }

    /**
     * 图片json
     */
    private String getPicsJson() {
        String picsJson = "";
        // Serialises picInfos as a JSON array of ServerPicInfo in upload order.
        if (picInfos != null && picInfos.size() > 0) {
            picsJson = new Gson().toJson(picInfos);
        }
        return picsJson;
    }

    private boolean checkCommit() {
        // The pattern strips every whitespace character before counting, so "a b c" counts as 3
        // characters and is rejected, while "hello world" counts as 10 and passes.
        String charInput = mEditorArea.getText().toString().replaceAll("\\s*", ""); //过滤空白字符
        boolean result = true;
        if (TextUtils.isEmpty(charInput)) {
            ToastUtil.show("请填写答案描述");
            result = false;
        } else if (charInput.length() < 10) {
            ToastUtil.show("答案描述不能少于10个字");
            result = false;
        }
        return result;
    }

    private void backHandle() {
        // Uses the raw text, so even whitespace-only text triggers the leave confirmation.
        if (checkInput()) {
            NiftyDialog.newInstance(this).withMessageNoTitle("确定离开此页面？离开后输入内容将不保留").withBtnOkClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).show();
        } else {
            finish();
        }
    }

    private boolean checkInput() {
        String charInput = mEditorArea.getText().toString();
        int preUrlSize = 0;
        if (picInfos != null) {
            preUrlSize = picInfos.size();
        }

        boolean hasInput = false;

        if (!TextUtils.isEmpty(charInput)) {
            hasInput = true;
        }

        // Counts only server-confirmed pictures, so an image whose upload never finished does not
        // by itself trigger the prompt.
        if (preUrlSize > 0) {
            hasInput = true;
        }

        return hasInput;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same confirmation as the back icon. super.onKeyDown is
        // skipped for it, so the default back handling does not run from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backHandle();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void initData() {
        // Defaults to 0 if the extra is missing.
        questionId = getIntent().getIntExtra("question_id", 0);

        v2Adapter = new QaUploadImageAdapterV2(this, null, mHandler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPicGv.setLayoutManager(linearLayoutManager);
        mPicGv.setAdapter(v2Adapter);
        // Both lists must exist before refreshPicNum, which reads picInfos.size().
        urls = new ArrayList<>();
        picInfos = new ArrayList<>();
        v2Adapter.setData(urls, MAX_PHOTO);
        refreshPicNum();
    }

    @Override
    public void onMedia(List<ImageInfo> imageInfos) {
        // Holds this batch's server responses by the image index the uploader assigns; it is
        // shared by all callbacks of one launch.
        final List<ServerPicInfo> tempSPI = new ArrayList<>();
        ImageUploaderV2.with(this)//
                .pickedImages(imageInfos)//
                .uploadedImages(urls)//
                .isLoading(true)//
                .listener(new ImageUploaderV2.ImageLoaderListenerV2() {
                    @Override
                    public void onStart() {
                        tempSPI.clear();
                    }

                    @Override
                    public void onFinish(List<ImageInfo> hasUrlInfos) {
                        // Takes the uploader's list as the new shown list; the cast requires the
                        // uploader to return an ArrayList.
                        urls = (ArrayList<ImageInfo>) hasUrlInfos;
                        // Appends this batch's server entries, in index order, after those from
                        // earlier batches.
                        picInfos.addAll(tempSPI);
                        v2Adapter.setData(urls, MAX_PHOTO);
                        refreshPicNum();
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtil.show(message);
                        // Discards this batch's collected server entries.
                        tempSPI.clear();

                    }

                    @Override
                    public void onLoopRequest(final ImageInfo noUrlInfo, final ImageUploaderV2 uploader) {
                        API.me().uploadpicV2(new File(noUrlInfo.path)).go(new Callback<ServerPicInfo>() {
                            @Override
                            public void onFinish(ServerPicInfo picInfo) {
                                // Pads with nulls up to the image's index so set() cannot go out
                                // of bounds. For example, with an empty list and index 2, nulls
                                // are added at 0, 1 and 2, and then slot 2 is replaced.
                                while (tempSPI.size() <= noUrlInfo.index) {
                                    tempSPI.add(null);
                                }
                                tempSPI.set(noUrlInfo.index, picInfo);
                                // Hands the server url back to the uploader for this index, so it
                                // can move on to the next image.
                                uploader.update(picInfo.url, noUrlInfo.index);
                            }

                            @Override
                            public void onError(int errCode, String message) {
                                // A server error ends the batch with the server's message.
                                uploader.interrupt(message);
                            }

                            @Override
                            public void onNetworkError(boolean isTimeOut) {
                                uploader.interrupt(isTimeOut);
                            }
                        });
                    }
                }).launch();
    }

    private void refreshPicNum() {
        // Counts server-confirmed pictures against MAX_PHOTO. For example, two uploads show "(2/3)".
        mPicNumTx.setText("(" + picInfos.size() + "/" + MAX_PHOTO + ")");
    }
}
