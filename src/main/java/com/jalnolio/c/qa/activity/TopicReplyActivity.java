/*
 * Screen for writing a reply to a topic: text plus up to MAX_PHOTO pictures, posted with the topic
 * id read from the launching Intent. Picked images go through ImageUploaderV2, which calls back
 * once for each image still lacking a server URL. Each upload result is stored in picInfos, while
 * urls holds the ImageInfo list the adapter shows. Deleting a picture in the adapter arrives as
 * message 100 on mHandler and removes it from both lists. On post, the text is validated and
 * picInfos is sent as JSON; on success several screens get their refresh time reset before the
 * topic detail opens and this screen closes.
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
import com.jalnolio.c.qa.view.TopicDetailFragment;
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

public class TopicReplyActivity extends BaseActivity implements CapturingPhotoV2Fragment.OnMediaListener {
    public static final int MAX_CHAR = 200;
    public static final int MAX_PHOTO = 3;
    private static final String TAG = TopicReplyActivity.class.getSimpleName();
    private ImageView mIvBack;
    private TextView mTvTitleTx;
    private TextView mTvPost;
    private RecyclerView mPicGv;
    private TextView mPicNumTx;
    private RelativeLayout mPicAreaRl;
    private EditText mEditorArea;
    private List<String> uploadedImgUrls = new ArrayList<>();

    private QaUploadImageAdapterV2 v2Adapter;
    private int topicId;
    
    /**
     * Images shown in the picture strip, replaced wholesale after each upload batch and shrunk by
     * deletions; both this and picInfos are null until initData creates them.
     */
    private ArrayList<ImageInfo> urls;
    /**
     * Server records of uploaded pictures; this list feeds the posted JSON, the count label and
     * the leave-confirmation check.
     */
    private ArrayList<ServerPicInfo> picInfos;
 


    /**
     * Created during construction on the UI thread, so it handles messages on the main looper; the
     * adapter receives it in initData, and message 100 carries the deleted ImageInfo as obj.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // a picture was deleted in the adapter
            case 100:
                urls.remove(msg.obj);
                // The ImageInfo and its ServerPicInfo are linked only by url, so matching on it
                // keeps both lists aligned after a delete.
                removeInfo(((ImageInfo)msg.obj).url);
                v2Adapter.setData(urls,MAX_PHOTO);
                refreshPicNum();
                break;
            }
        }
    };
    /**
     * Removes only the first ServerPicInfo whose url equals the given one (TextUtils.equals also
     * matches two nulls); no match, or a null list, leaves picInfos unchanged.
     */
    private void removeInfo(String url){
        if(picInfos != null ){
            for(int i = 0 ; i < picInfos.size(); i++){
                if(TextUtils.equals(picInfos.get(i).url, url)){
                    picInfos.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * topicId must be a decimal integer string, or Integer.valueOf throws NumberFormatException
     * before any Intent is started.
     */
    public static void showActivity(Context aty, String topicId) {
        Intent it = new Intent(aty, TopicReplyActivity.class);
        it.putExtra("topic_id", Integer.valueOf(topicId).intValue());
        aty.startActivity(it);
    }  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_topic_reply);
        initWidget();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Order matters: on the first resume without login, the second check starts LoginActivity
        // and sets isStartLogin; if the user returns still logged out, the first check closes the
        // screen. Swapping the two checks would finish right after launching login.
        if (!AccountManager.hasLogin() && isStartLogin) {
            finish();
        }
        if (!AccountManager.hasLogin() && !isStartLogin) {
            LoginActivity.start(this, -1, null);
            isStartLogin = true;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();   
        MobclickAgent.onPageEnd(TAG);
    }
    
    @Override
    public void initWidget() {
        mIvBack = (ImageView)findViewById(R.id.ivBack);
        mTvTitleTx = (TextView)findViewById(R.id.tvTitleTx);
        mTvPost = (TextView)findViewById(R.id.tvPost);
        mPicGv = (RecyclerView)findViewById(R.id.qa_topic_reply_pic_gv);
        mPicNumTx = (TextView)findViewById(R.id.qa_topic_reply_pic_num_tx);
        mPicAreaRl = (RelativeLayout)findViewById(R.id.qa_topic_reply_pic_area_rl);
        mEditorArea = (EditText)findViewById(R.id.qa_topoic_reply_editor_area);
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

                if(checkCommit()){
                    commitData();
                }
            }
        });
    }
    
    /**
     * The progress bar stays up until one of the three callbacks dismisses it; the text is sent as
     * typed, whitespace included, though checkCommit counted only non-whitespace characters.
     */
    private void commitData(){
        showBar();
        final String content = mEditorArea.getText().toString();
        API.me().questionAnswer(CC.getUCode(),topicId, content,getPicsJson())
                .go(new Callback<String>() {
                    @Override
                    public void onFinish(String resp) {
                        dismissBar();
                        ToastUtil.show("提交成功");
                        // Each of these screen classes has its refresh time reset through CC
                        // before the topic detail opens and this activity finishes.
                        Class[] classes = {
                                MyReplyFragment.class,
                                HomepageHasOwnerFragment.class,
                                HomepageMeasureUserFragment.class,
                                HomepageNoOwnerFragment.class,
                                TopicDetailFragment.class
                        };
                        for (Class aClass : classes) {
                            CC.resetRefreshTime(aClass);
                        }
                        TopicDetailActivity.showSingleActivity(TopicReplyActivity.this,topicId);
                        finish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        dismissBar();
                        ToastUtil.show(msg);
                    }

                    @Override
                    public void onNetworkError(boolean isTimeOut) {
                        dismissBar();
                        ToastUtil.showError(isTimeOut);
                    }
                });        
    }
    
    /**
     * Returns the empty string when no picture was uploaded, otherwise a Gson JSON array of
     * picInfos; two uploads give a two-element array.
     */
    private String getPicsJson(){
        String json = "";
        if(picInfos != null && picInfos.size() > 0){
            json = new Gson().toJson(picInfos);
        }
        return json;
    }
    
    /**
     * Asks for confirmation only when checkInput finds text or uploaded pictures; otherwise the
     * activity closes at once.
     */
    private void backHandle(){
        if (checkInput()) {
            NiftyDialog.newInstance(this).withMessageNoTitle("确定离开此页面？离开后输入内容将不保留")
                    .withBtnOkClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).show();
        } else {
            finish();
        }
    }
    
    /**
     * True when any text is typed or picInfos is non-empty. It decides whether leaving
     * needs a confirmation dialog.
     */
    private boolean checkInput() {
        boolean result = false;
        String charInput = mEditorArea.getText().toString();
        int i = 0;
        i = picInfos == null ? 0 : picInfos.size();
        if (!TextUtils.isEmpty(charInput))
            result = true;
        if (i > 0)
            result = true;

        return result;
    }    
    
    /**
     * Whitespace is stripped before both checks, so "a b c" counts as three characters, and at
     * least 10 remaining characters are required.
     */
    private boolean checkCommit(){
        // 去空格和换行
        String charInput = mEditorArea.getText().toString()
                .replaceAll("\\s*", "");
        if (TextUtils.isEmpty(charInput)) {
            ToastUtil.show("请填写观点描述");
            return false;
        }
        if (charInput.length() < 10) {
            ToastUtil.show("观点描述不能少于10个字");
            return false;
        }
        return true;
        
    }
    
    private void reset(){
    }
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        // The back key is routed to backHandle and super is not called, so the default back
        // handling never closes the screen by itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backHandle();           
            return false;
        }   
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Without the extra, topicId is 0.
        topicId = intent.getIntExtra("topic_id", 0);
        v2Adapter = new QaUploadImageAdapterV2(this,null, mHandler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPicGv.setLayoutManager(linearLayoutManager);
        mPicGv.setAdapter(v2Adapter);
        
        // Both lists must exist before refreshPicNum, which dereferences picInfos.
        urls = new ArrayList<ImageInfo>();
        picInfos = new ArrayList<ServerPicInfo>();
        
        v2Adapter.setData(urls, MAX_PHOTO);
        refreshPicNum();
    }
  
    /**
     * Set once LoginActivity has been launched from onResume, so the next resume without login
     * finishes the screen instead of starting login again.
     */
    boolean isStartLogin = false;
    
	@Override
	public void onMedia(List<ImageInfo> imageInfos) {
	    // Collects the ServerPicInfo of one batch at each image's index; its contents join
	    // picInfos only in onFinish.
	    final List<ServerPicInfo> tempSPI = new ArrayList<ServerPicInfo>();
		ImageUploaderV2.with(this).pickedImages(imageInfos).uploadedImages(urls).isLoading(true).listener(
				new ImageUploaderV2.ImageLoaderListenerV2() {

							@Override
							public void onStart() {
							    tempSPI.clear();
							}

							@Override
							public void onFinish(final List<ImageInfo> hasUrlInfos) {
							    // The uploader's list, now carrying URLs, replaces urls; the cast
							    // requires it to be an ArrayList.
							    urls = (ArrayList<ImageInfo>)hasUrlInfos;
							    picInfos.addAll(tempSPI);
                                v2Adapter.setData(urls, MAX_PHOTO);
                                refreshPicNum();
							}

							@Override
							public void onError(String error) {
							    ToastUtil.show(error);
							    tempSPI.clear();
							}

							@Override
							public void onLoopRequest(final ImageInfo noUrlInfo,final ImageUploaderV2 upload) {

								// Called for an image without a server URL; on success the URL
								// goes back through update, and either kind of failure interrupts
								// the batch.
								API.me().uploadpicV2(new File(noUrlInfo.path)).go(new Callback<ServerPicInfo>() {
                                    @Override
                                    public void onFinish(ServerPicInfo resp) {
                                        // Pads with nulls so set works at any index, even when
                                        // uploads finish out of order; if index 2 arrives first
                                        // into an empty list, three nulls are added and slot 2 is
                                        // then filled.
                                        while (tempSPI.size() <= noUrlInfo.index) {
                                            tempSPI.add(null);
                                        }
                                        tempSPI.set(noUrlInfo.index, resp);
                                        upload.update(resp.url, noUrlInfo.index);
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        upload.interrupt(msg);
                                    }

                                    @Override
                                    public void onNetworkError(boolean isTimeOut) {
                                        upload.interrupt(isTimeOut);
                                    }
                                });
						
							}

						}).launch();
	}
    /**
     * The count comes from picInfos, and the denominator is MAX_PHOTO; two uploads show "(2/3)".
     */
    private void refreshPicNum(){
        mPicNumTx.setText("(" + picInfos.size() + "/" + MAX_PHOTO + ")");
    }   
    
}
