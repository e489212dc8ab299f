/*
 * Screen where a logged-in user writes a question, picks a category from a drop-down popup,
 * attaches up to three uploaded pictures and posts them. Categories fetched by questionCategory
 * fill categorys, the popup list shows them, and a tap sets currentCategory, which checkCommit
 * requires before commitData sends the text, category id and picInfos as JSON. Picked images
 * arrive in onMedia, go through ImageUploaderV2 with one uploadpicV2 call each, and land in urls
 * (shown by the adapter) and picInfos (posted). Removals come back through mHandler and drop the
 * picture from both lists. The back icon and back key share backHandle, which asks before
 * discarding input.
 */
package com.jalnolio.c.qa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.ServerPicInfo;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.qa.adapter.QaUploadImageAdapterV2;
import com.jalnolio.c.qa.model.QuestionAddEntity;
import com.jalnolio.c.qa.model.QuestionCategoryEntity;
import com.jalnolio.c.qa.view.QaListFragment;
import com.jalnolio.c.view.personal.activity.LoginActivity;
import com.jalnolio.c.view.personal.fragment.MyQuestionFragment;
import com.jalnolio.common.bean.ImageInfo;
import com.jalnolio.common.img.ImageUploaderV2;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CapturingPhotoV2Fragment;
import com.jalnolio.common.view.ListViewForScrollView;
import com.jalnolio.common.view.LoadingView;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.common.view.NiftyListAdapter;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the OnMediaListener so picked photos are delivered to onMedia for upload.
 */
public class QuestionCreateActivity extends BaseActivity implements CapturingPhotoV2Fragment.OnMediaListener {

    public static final int MAX_CHAR = 200;
    /**
     * Passed to the adapter as the picture limit and shown as the denominator of the count label,
     * e.g. "(2/3)".
     */
    public static final int MAX_PHOTO = 3;
    private static final String TAG = QuestionCreateActivity.class.getSimpleName();
    private EditText mQuestionEditor;
    private QaUploadImageAdapterV2 v2Adapter;
    private TextView mPicNumTx;
    private RecyclerView mPicGv;
    private RelativeLayout mPicAreaRl;
    private LoadingView loadingView; // 加载View
    private List<QuestionCategoryEntity> categorys;
    private RelativeLayout mLabelAreaRl;
    private TextView mLabelTx;
    private ImageView mFilterImg;
    /**
     * Direction of the category arrow; starts as DOWN in initData and is flipped by every
     * startAnim call.
     */
    private FilterState currentState;
    private PopupWindow popupWindow;
    private QuestionCategoryEntity currentCategory;
    /**
     * ImageInfo list the picture adapter shows; onMedia replaces it with the uploader's result
     * list rather than appending.
     */
    private ArrayList<ImageInfo> urls;
    /**
     * Server picture records that are serialized for posting; its size, not the size of urls,
     * drives the count label.
     */
    private ArrayList<ServerPicInfo> picInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_question_create);
        initWidget();
        initListener();
        initData();
    }

    /**
     * Login gate: with no account, the first resume opens LoginActivity and sets isStartLogin, and
     * a later resume still without login closes the screen. The finish check runs before the flag
     * is set, so the same resume that starts login does not also finish.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        if (!AccountManager.hasLogin() && isStartLogin) {
            finish();
        }
        if (!AccountManager.hasLogin() && !isStartLogin) {
            LoginActivity.start(this, -1, null);
            isStartLogin=true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
    /**
     * Set once LoginActivity has been launched so onResume can tell a return from login apart from
     * the first visit.
     */
    boolean isStartLogin=false;

    private List<String> uploadedImgUrls = new ArrayList<>();
    @Override
    public void initWidget() {
        mPopBgk = findViewById(R.id.qa_question_create_pop_bgk);
        mIvBack = (ImageView) findViewById(R.id.ivBack);
        mTvTitleTx = (TextView) findViewById(R.id.tvTitleTx);
        mTvPost = (TextView) findViewById(R.id.tvPost);
        mPicNumTx = (TextView) findViewById(R.id.qa_question_create_pic_num_tx);
        mIvBack = (ImageView) findViewById(R.id.ivBack);
        mTvTitleTx = (TextView) findViewById(R.id.tvTitleTx);
        mTvPost = (TextView) findViewById(R.id.tvPost);
        mLabelTx = (TextView) findViewById(R.id.qa_question_create_label_tx);
        mFilterImg = (ImageView) findViewById(R.id.qa_question_create_filter_img);
        mLabelAreaRl = (RelativeLayout) findViewById(R.id.qa_question_create_label_area_rl);
        mPicGv = (RecyclerView) findViewById(R.id.qa_question_create_pic_gv);
        mPicAreaRl = (RelativeLayout) findViewById(R.id.qa_question_create_pic_area_rl);
        mQuestionEditor = (EditText) findViewById(R.id.qa_question_create_editor_area);
    }


    /**
     * loadingView is created here, so initListener must run before initData, which calls
     * loadingView.showLoading().
     */
    @Override
    public void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backHandle();
            }
        });
        mTvPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkCommit()) {
                    commitData();
                }
            }
        });
        // The arrow is flipped here and again in the popup's dismiss listener, so an
        // open-then-close cycle returns it to its starting direction.
        mLabelAreaRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAnim();
                showDownPop(mLabelAreaRl);
            }
        });

        loadingView = new LoadingView(this, 50, new LoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    /**
     * Sends the raw editor text, not the whitespace-stripped text that checkCommit measured, with
     * the category id turned into a string. Depends on checkCommit having confirmed
     * currentCategory is set. On success it opens the new question's detail, resets the refresh
     * times of the two question lists so they reload, and closes; on either kind of error it only
     * hides the bar and shows a toast.
     */
    private void commitData() {
        showBar();
        String content = mQuestionEditor.getText().toString();
        API.me().questionAdd(CC.getUCode(), currentCategory.category_id + "", content, getPicsJson()).go(new Callback<QuestionAddEntity>() {
            @Override
            public void onFinish(QuestionAddEntity question) {
                dismissBar();
                ToastUtil.show("提交成功");
                QaDetailActivity.start(QuestionCreateActivity.this, question.question_id);
                CC.resetRefreshTime(MyQuestionFragment.class);
                CC.resetRefreshTime(QaListFragment.class);
                finish();

            }

            @Override
            public void onError(int code, String message) {
                dismissBar();
                ToastUtil.show(message);

            }

            @Override
            public void onNetworkError(boolean timeout) {
                ToastUtil.showError(timeout);
                dismissBar();

            }
        });
    }

    /**
     * Returns the literal "[]" when no picture was uploaded; otherwise Gson turns the list into a
     * JSON array, one object per record in list order.
     */
    private String getPicsJson() {
        String picsJson = "[]";
        if (picInfos != null && picInfos.size() > 0) {
            picsJson = new Gson().toJson(picInfos);
        }
        return picsJson;
    }

    /**
     * A null or empty category list counts as a failure like a server or network error; categorys
     * is assigned only when at least one category came back.
     */
    private void loadData() {
        API.me().questionCategory(CC.getUCode(), 1).go(new Callback<List<QuestionCategoryEntity>>() {
            @Override
            public void onFinish(List<QuestionCategoryEntity> categoryEntities) {
                if (categoryEntities == null || categoryEntities.size() == 0) {
                    ToastUtil.show("未获取到类别");
                    loadingView.showLoadError();
                    return;
                }

                loadingView.dismiss();
                categorys = categoryEntities;
            }

            @Override
            public void onError(int code, String message) {
                loadingView.showLoadError();
            }

            @Override
            public void onNetworkError(boolean timeout) {
                loadingView.showLoadError();
            }
        });
    }

    private enum FilterState {
        UP,
        DOWN
    }

    /**
     * If currentState is still null, id stays 0 and nothing animates. setFillAfter keeps the arrow
     * at its rotated angle after the animation ends instead of snapping back.
     */
    private void startAnim() {
        int id = 0;
        if (FilterState.UP == currentState) {
            currentState = FilterState.DOWN;
            id = R.anim.filter_img_rotate_down;
        } else if (FilterState.DOWN == currentState) {
            currentState = FilterState.UP;
            id = R.anim.filter_img_rotate_up;
        }
        if (id != 0) {
            Animation animation = AnimationUtils.loadAnimation(QuestionCreateActivity.this, id);
            animation.setFillAfter(true);// 设置保持动画最后的状态
            mFilterImg.startAnimation(animation); // 开始动画
        }
    }

    public static void showActivity(Context aty) {
        Intent it = new Intent(aty, QuestionCreateActivity.class);
        aty.startActivity(it);
    }

    /**
     * Acts as a toggle: a showing popup is dismissed, otherwise a new window is built each time.
     * Being focusable with a background drawable and outside touch lets a tap outside close it,
     * which runs the dismiss listener that hides the dim background and flips the arrow back.
     */
    private void showDownPop(View targetView) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        View popupView = LayoutInflater.from(this).inflate(R.layout.pop_qa_question_create, null, false);
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popupView);
        popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        popupWindow.setBackgroundDrawable(new ColorDrawable(0)); // 设置弹窗背景色
        popupWindow.setOutsideTouchable(true); // 外部可点击
        popupWindow.setAnimationStyle(R.style.AnimDown);
        popupWindow.setClippingEnabled(true);

        ListViewForScrollView listView = (ListViewForScrollView) popupView.findViewById(R.id.qa_question_create_pop_lv);
        PopAdapter adapter = new PopAdapter(this);
        listView.setAdapter(adapter);
        adapter.setList(categorys);
        // 选择分类后关闭窗口
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categorys directly because that same list was handed to the
                // adapter.
                currentCategory = categorys.get(position);
                mLabelTx.setText(currentCategory.categories_name);
                popupWindow.dismiss();

            }
        });
        mPopBgk.setVisibility(View.VISIBLE);
        popupWindow.showAsDropDown(targetView);  // 以某个控件的x和y的偏移量位置开始显示窗口
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopBgk.setVisibility(View.GONE);
                startAnim();
            }
        });
    }

    /**
     * The category is checked first, then the description after removing every whitespace
     * character. For example "a b c d e f g h i" is 17 characters but 9 once stripped, so it fails
     * the 10-character minimum.
     */
    private boolean checkCommit() {
        String charInput = mQuestionEditor.getText().toString();
        String typeInput = currentCategory == null ? "" : currentCategory.categories_name;
        charInput = charInput.replaceAll("\\s*", "");
        if (TextUtils.isEmpty(typeInput)) {
            ToastUtil.show("请选择问题分类");
            return false;
        }
        if (TextUtils.isEmpty(charInput)) {
            ToastUtil.show("请填写问题描述");
            return false;
        }
        if (charInput.length() < 10) {
            ToastUtil.show("问题描述不能少于10个字");
            return false;
        }
        return true;
    }

    /**
     * Any open popup is closed first; the leave confirmation is shown only when checkInput finds
     * text or pictures, otherwise the screen closes at once.
     */
    private void backHandle() {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (checkInput()) {
            NiftyDialog.newInstance(this)
                    .withMessageNoTitle("确定离开此页面？离开后输入内容将不保留")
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
     * Unlike checkCommit, the text is not stripped, so whitespace alone already counts as input
     * worth confirming.
     */
    private boolean checkInput() {
        boolean hasInput = false;
        String charInput = mQuestionEditor.getText().toString();
        int count = picInfos == null ? 0 : picInfos.size();
        if (!TextUtils.isEmpty(charInput)) {
            hasInput = true;
        }
        if (count > 0) {
            hasInput = true;
        }


        return hasInput;
    }

    /**
     * The back key goes to backHandle and is not passed on to super, so the default close does not
     * happen before any confirmation; other keys keep their normal handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backHandle();
            return false;
        } else {

            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * urls and picInfos are created empty before the first setData, so the count label starts at
     * "(0/3)".
     */
    @Override
    public void initData() {
        currentState = FilterState.DOWN;
        v2Adapter = new QaUploadImageAdapterV2(this, null, mHandler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPicGv.setLayoutManager(linearLayoutManager);
        mPicGv.setAdapter(v2Adapter);
        loadingView.showLoading();

        urls = new ArrayList<>();
        picInfos = new ArrayList<>();
        v2Adapter.setData(urls, MAX_PHOTO);
        refreshPicNum();
    }

    /**
     * Reuses row views through the ViewHolder stored in each row's tag, so only new rows are
     * inflated.
     */
    private class PopAdapter extends NiftyListAdapter<QuestionCategoryEntity> {

        public PopAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.item_qa_question_type, parent, false);
                holder.typeTx = (TextView) convertView.findViewById(R.id.item_qa_question_type_tx);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.typeTx.setText(getList().get(position).categories_name);
            return convertView;
        }
    }


    private View mPopBgk;
    private ImageView mIvBack;
    private TextView mTvTitleTx;
    private TextView mTvPost;

    /**
     * tempSPI collects this batch's server records by index. It is cleared on start and on error,
     * and appended to picInfos only when the whole batch finishes, so a failed batch leaves
     * picInfos unchanged. The finished list is cast to ArrayList to replace urls.
     */
    @Override
    public void onMedia(List<ImageInfo> imageInfos) {
        final List<ServerPicInfo> tempSPI = new ArrayList<>();
        ImageUploaderV2.with(this).pickedImages(imageInfos).uploadedImages(urls).isLoading(true).listener(new ImageUploaderV2.ImageLoaderListenerV2() {
            @Override
            public void onStart() {
                tempSPI.clear();
            }

            @Override
            public void onFinish(List<ImageInfo> hasUrlInfos) {
                urls = (ArrayList<ImageInfo>) hasUrlInfos;
                picInfos.addAll(tempSPI);
                v2Adapter.setData(urls, MAX_PHOTO);
                refreshPicNum();
            }

            @Override
            public void onError(String message) {
                tempSPI.clear();
                ToastUtil.show(message);
            }

            @Override
            public void onLoopRequest(final ImageInfo noUrlInfo, final ImageUploaderV2 uploader) {
                // Uploads one picture; success hands its server url back to the uploader at the
                // picture's index, and any failure interrupts the batch with the message or
                // timeout flag.
                API.me().uploadpicV2(new File(noUrlInfo.path)).go(new Callback<ServerPicInfo>() {

                    @Override
                    public void onFinish(ServerPicInfo picInfo) {
                        // Each uploaded file reports its address back under its own index, so
                        // results keep the picked order in the uploader and in tempSPI.
                        while (tempSPI.size() <= noUrlInfo.index) {
                            // Pads with nulls up to the index; for example index 2 arriving first
                            // into an empty list adds three nulls, then set fills slot 2.
                            tempSPI.add(null);
                        }
                        tempSPI.set(noUrlInfo.index, picInfo);
                        uploader.update(picInfo.url, noUrlInfo.index);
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

    private void refreshPicNum() {
        mPicNumTx.setText("(" + picInfos.size() + "/" + MAX_PHOTO + ")");
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. The
     * adapter receives it in initData. For message 100 with an ImageInfo as obj, the picture is
     * removed from urls by equality and from picInfos by its url, then the adapter and count label
     * are refreshed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    urls.remove(msg.obj);
                    removeInfo(((ImageInfo)msg.obj).url);
                    v2Adapter.setData(urls, MAX_PHOTO);
                    refreshPicNum();
                    break;
            }
        }
    };

    /**
     * Removes only the first record whose url matches; the break stops the loop right after the
     * removal shifts later indices. TextUtils.equals treats two nulls as equal.
     */
    private void removeInfo(String url) {
        if(picInfos != null){
            for (int i=0;i<picInfos.size();i++) {
                if(TextUtils.equals(picInfos.get(i).url,url)){
                    picInfos.remove(i);
                    break;
                }
            }
        }

    }

    /**
     * Caches the row's text view so getView avoids repeated lookups.
     */
    private class ViewHolder {
        TextView typeTx;
    }
}
