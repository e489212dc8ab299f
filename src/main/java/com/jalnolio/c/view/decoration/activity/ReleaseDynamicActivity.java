/*
 * Builds the screen for posting a decoration update: text checked against MAX_NUMBER, pictures
 * from a picker capped at six, a chosen node and an optional label. onCreate finds the views, then
 * initData builds the adapters and calls getRequestData, which loads the node list for the
 * contract_id extra and preselects the first node. Picked pictures arrive in onMedia, are uploaded
 * one at a time through ImageUploaderV2, and replace selectedPicture. postData validates the
 * input, sends it with the contract_id and chief_id extras, and on success sets a preference flag
 * and finishes. Both back paths go through setClose, which asks for confirmation when anything has
 * been entered.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.DynamicConfig;
import com.jalnolio.c.entity.DynamicNode;
import com.jalnolio.c.entity.DynamicNodeLabel;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.util.AmountTextWatcher;
import com.jalnolio.c.util.TypeConvertTextUtil;
import com.jalnolio.c.view.TagCloudLayout;
import com.jalnolio.c.view.decoration.adapter.ReleaseDynamicAdapter;
import com.jalnolio.c.view.decoration.adapter.UploadImageAdapter;
import com.jalnolio.c.view.decoration.view.NodePopupWindow;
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
import java.util.HashMap;
import java.util.List;

/**
 * 发布动态的界面
 */
public class ReleaseDynamicActivity extends BaseActivity implements CapturingPhotoV2Fragment.OnMediaListener {

    /**
     * Used as the page name for MobclickAgent in onResume and onPause, so the start and end calls
     * report the same page.
     */
    private static final String TAG = ReleaseDynamicActivity.class.getSimpleName();
    //返回按钮
    private Button mButtonBack;
    //标题
    private TextView mTextViewTitle;
    //输入栏
    private EditText mEditTextAmount;
    //限制提示框
    private TextView mTextViewNumber;
    //限制数
    private final int MAX_NUMBER = 255;
    //提交按钮
    private Button mBtnSubmit;
    //动态节点
    private RelativeLayout mRlNodePopup;
    /**
     * Shows the current node's name, set first from node 0 when the list loads and later from the
     * popup choice.
     */
    private TextView mTvNodeName;
    //图片
    private RecyclerView mGridViewPhoto;
    //一张选择照片
    private LinearLayout mLinOne;
    /**
     * Hint text inside mLinOne, the empty-state view that is visible while no picture is selected.
     */
    private TextView mTvOne;
    //图片适配器
    private UploadImageAdapter mUploadImageAdapter;
    //已经选择的图片
    private ArrayList<ImageInfo> selectedPicture;
    //流体
    private TagCloudLayout mContainer;
    //流体标签适配器去
    private ReleaseDynamicAdapter mAdapter;
    //动态标签
    private List<DynamicNodeLabel> mListTag;
    //动态选择器List
    private List<DynamicNode> mListSpiner;
    /**
     * Created in getRequestData once nodes arrive, or by the row click handler if it is still
     * null; that handler calls show() only on an instance that already exists.
     */
    private NodePopupWindow mPopupWindow;
    //流体标签List
    private List<DynamicNodeLabel> mLableList;
    /**
     * dynamic_num of the chosen node, kept as a string; while it is empty postData refuses to
     * submit.
     */
    private String NodeId;
    /**
     * Filled by getLabelId just before submitting; it is an empty string when no label is
     * selected.
     */
    private String LabelId;
    //dialog 圈圈
    private NiftyProgressBar mProgressbar;
    /**
     * Set INVISIBLE, which keeps its space, when there is exactly one node; that matches the row
     * click handler, which ignores taps in that case.
     */
    private ImageView mIvArrow;
    /**
     * Entry point for this screen; getRequestData reads the contract_id extra, and postData reads
     * both extras.
     */
    public static void showActivity(Context aty, String contract_id, String chief_id) {
        Intent it = new Intent(aty, ReleaseDynamicActivity.class);
        it.putExtra("contract_id", contract_id);
        it.putExtra("chief_id", chief_id);
        aty.startActivity(it);
    }

    /**
     * Uses the application context because the activity has no base context while its constructor
     * runs. NodeId and LabelId start empty, so submitting is blocked until a node has been loaded
     * or picked.
     */
    public ReleaseDynamicActivity() {
        selectedPicture = new ArrayList<>();
        mListTag = new ArrayList<>();
        NodeId = "";
        LabelId = "";
        sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_dynamic);
        // The order matters: initData needs the views found here, and initListener registers on
        // mUploadImageAdapter, which initData creates, so swapping them would throw a
        // NullPointerException.
        initWidget();
        initData();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(TAG); //统计页面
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
        mTextViewTitle = (TextView) findViewById(R.id.tvTitle);

        mEditTextAmount = (EditText) findViewById(R.id.amount_edittext);
        mTextViewNumber = (TextView) findViewById(R.id.amount_text_number);
        mButtonBack = (Button) findViewById(R.id.btnBack);
        mGridViewPhoto = (RecyclerView) findViewById(R.id.amount_choose_photo_grid);
        mBtnSubmit = (Button) findViewById(R.id.release_dynamic_submit);
        mRlNodePopup = (RelativeLayout) findViewById(R.id.release_dynamic_choose_node_rl);
        mTvNodeName = (TextView) findViewById(R.id.release_dynamic_choose_node_tv);
        mLinOne = (LinearLayout) findViewById(R.id.amount_one_lin);
        mTvOne = (TextView) findViewById(R.id.amount_one_tv);
        mIvArrow = (ImageView) findViewById(R.id.release_dynamic_arrow);
        // One progress dialog is built here and reused by both the node request and the submit
        // request.
        mProgressbar = NiftyProgressBar.newInstance(this).withMessage(getString(R.string.progress_bar_loading_text));

    }

    @Override
    public void initListener() {

        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button and the hardware back key (onKeyDown) share setClose.
                setClose();
            }
        });
        mContainer.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Marks the tapped label in the adapter's selection map, which getLabelId reads
                // when submitting.
                mAdapter.setChooseOne(position);
            }
        });
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postData();
            }
        });
        mUploadImageAdapter.setOnRemoveUrlListener(new UploadImageAdapter.OnRemoveUrlListener() {
            @Override
            public void onFinish(ImageInfo imageInfo) {
                // Removes the picture from the same list that postData serialises, so a removed
                // picture is not sent.
                selectedPicture.remove(imageInfo);
                // When the last picture is removed, the grid hides and mLinOne returns so new
                // pictures can be picked.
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

        mRlNodePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With exactly one node there is nothing to choose, so taps do nothing. A null
                // list, before the response has arrived, still reaches the popup branch.
                if (mListSpiner == null || mListSpiner.size() != 1) {
                    if (mPopupWindow == null) {
                        mPopupWindow = new NodePopupWindow(ReleaseDynamicActivity.this, R.style.Dialog, PopupItemClick, mListSpiner);
                    } else {
                        mPopupWindow.show();
                    }
                }
            }
        });
        //监听按钮点击
        mLinOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the capture fragment over the content view with a limit of six. Results
                // come back through onMedia, because this activity implements OnMediaListener.
                addFragment(android.R.id.content, new CapturingPhotoV2Fragment.Builder(CapturingPhotoV2Fragment.MODEL_HAVE_WINDOW).selectLimit(6).build(ReleaseDynamicActivity.this), true);
            }
        });

    }

    @Override
    public void initData() {
        //默认显示第一张选
        mLinOne.setVisibility(View.VISIBLE);
        mGridViewPhoto.setVisibility(View.GONE);
        mTvOne.setText("图片最多可传6张");

        mTextViewTitle.setText(getResources().getString(R.string.tv_releasse_dynamic));

        mEditTextAmount.setHint("最近你家的装修有啥动态,赶紧嘚啵一下吧...");

        // The starting counter text; it must stay in step with MAX_NUMBER if that value changes.
        mTextViewNumber.setText("(0/255)");
        AmountTextWatcher mAmountTextWatcher = new AmountTextWatcher(mTextViewNumber, MAX_NUMBER, mEditTextAmount, this);
        mEditTextAmount.addTextChangedListener(mAmountTextWatcher);
        mContainer.setRetract(true);
        mAdapter = new ReleaseDynamicAdapter(this, mListTag);
        mContainer.setAdapter(mAdapter);


        // Makes a fresh empty list and hands that same instance to UploadImageAdapter below.
        selectedPicture = new ArrayList<>();
        // Pictures are laid out three per row.
        GridLayoutManager mgr = new GridLayoutManager(this, 3);
        mGridViewPhoto.setLayoutManager(mgr);
        mUploadImageAdapter = new UploadImageAdapter(selectedPicture, this, 6);
        mGridViewPhoto.setAdapter(mUploadImageAdapter);
        // Called last, because its callback uses mAdapter, mContainer and the views set up above.
        getRequestData();
    }

    /**
     * 流体布局点击监听
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };


    /**
     * 节点选择Item点击事件
     */
    private AdapterView.OnItemClickListener PopupItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Takes the node and its labels from the tapped position. Replacing mLableList keeps
            // getLabelId's indexes aligned with the labels the adapter now shows.
            NodeId = "" + mListSpiner.get(position).dynamic_num;
            mTvNodeName.setText(mListSpiner.get(position).dynamic_name);
            mLableList = mListSpiner.get(position).dynamic_label;
            if (mLableList != null && mLableList.size() > 0) {
                mAdapter.dateChanged(mListSpiner.get(position).dynamic_label);
                mContainer.setVisibility(View.VISIBLE);
            } else {
                mContainer.setVisibility(View.GONE);
            }
            // The popup closes after every choice, whether or not the node has labels.
            mPopupWindow.dismiss();
        }
    };

    /**
     * 获取数据
     */
    private void getRequestData() {
        mProgressbar.show();
        // Requests the nodes and labels for the user code and the contract passed to showActivity.
        API.me().foundDynamic(CC.getUCode(), getIntent().getStringExtra("contract_id"))
                .go(new Callback<DynamicConfig>() {
                    @Override
                    public void onFinish(DynamicConfig dynamicConfig) {
                        // Dismisses the dialog only while the activity is not finishing.
                        if (!isFinishing() && null != mProgressbar) {
                            mProgressbar.dismiss();
                        }
                        // If the config is null, nothing here changes, so NodeId stays empty and
                        // postData reports that no node is chosen.
                        if (null != dynamicConfig) {
                            mListSpiner = dynamicConfig.node_list;
                            if (mListSpiner != null && mListSpiner.size() > 0) {
                                // The first node is preselected so the user can submit without
                                // opening the popup. For example, with nodes A (num 3) and B (num
                                // 5), NodeId becomes "3", A's name is shown, and the arrow stays
                                // visible.
                                NodeId = "" + mListSpiner.get(0).dynamic_num;
                                mRlNodePopup.setVisibility(View.VISIBLE);
                                mPopupWindow = new NodePopupWindow(ReleaseDynamicActivity.this, R.style.Dialog, PopupItemClick, mListSpiner);
                                mTvNodeName.setText(mListSpiner.get(0).dynamic_name);
                                mLableList = mListSpiner.get(0).dynamic_label;
                                // Hides the arrow when there is a single node.
                                if (mListSpiner != null && mListSpiner.size() == 1) {
                                    //如果只有一个动态节点，则箭头不显示
                                    mIvArrow.setVisibility(View.INVISIBLE);
                                }
                                // The label cloud is shown only when the node has at least one
                                // label.
                                if (mLableList != null && mLableList.size() > 0) {
                                    mAdapter.dateChanged(mListSpiner.get(0).dynamic_label);
                                    mContainer.setVisibility(View.VISIBLE);
                                } else {
                                    mContainer.setVisibility(View.GONE);
                                }
                            } else {
                                // With no nodes the row is hidden and NodeId stays empty, so
                                // postData shows "请选择评价节点".
                                mRlNodePopup.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (!isFinishing() && null != mProgressbar) {
                            mProgressbar.dismiss();
                        }
                        // Shows the server's message as it is.
                        ToastUtil.showLongToast(ReleaseDynamicActivity.this, message);
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        if (!isFinishing() && null != mProgressbar) {
                            mProgressbar.dismiss();
                        }
                        ToastUtil.showLongToast(ReleaseDynamicActivity.this, "暂无网络，请稍后重试");
                    }
                });
    }

    /**
     * The default shared preferences; postData's success handler sets
     * decoration_release_dynamic_success here.
     */
    private SharedPreferences sp;

    /**
     * 提交已写内容，返回
     */
    private void postData() {
        // The checks run in order: no text and no pictures, then text that fails hasContent, then
        // no node. Only the first failing check shows a toast.
        if (TextUtils.isEmpty(mEditTextAmount.getText()) && selectedPicture.size() == 0) {
            ToastUtil.showLongToast(ReleaseDynamicActivity.this, "总得说点啥吧");
        } else if (!TextUtils.isEmpty(mEditTextAmount.getText()) && !TypeConvertTextUtil.hasContent(mEditTextAmount.getText().toString())) {
            ToastUtil.showLongToast(ReleaseDynamicActivity.this, "总得说点啥吧");
        } else if (TextUtils.isEmpty(NodeId)) {
            ToastUtil.showLongToast(ReleaseDynamicActivity.this, "请选择评价节点");
        } else {
            mProgressbar.show();
            // The label is read at submit time, so the last tag tapped before submitting is the
            // one sent.
            LabelId = getLabelId();
            String Images = ImageHelper.obtainUrlsJson(selectedPicture);
            // Arguments in order: user code, contract_id, node, chief_id, city code, label,
            // picture JSON, text.
            API.me().commitDynamic(CC.getUCode(), getIntent().getStringExtra("contract_id"), NodeId, getIntent().getStringExtra("chief_id"),
                    CC.getCityCode(), LabelId, Images, mEditTextAmount.getText().toString())
                    .go(new Callback<String>() {
                        @Override
                        public void onFinish(String s) {
                            if (!isFinishing() && null != mProgressbar) {
                                mProgressbar.dismiss();
                            }
                            // commit() writes synchronously, so the flag is saved before finish()
                            // closes the screen.
                            sp.edit().putBoolean("decoration_release_dynamic_success", true).commit();
                            ToastUtil.showLongToast(ReleaseDynamicActivity.this, "发布成功");
                            finish();
                        }

                        @Override
                        public void onError(int code, String message) {
                            if (!isFinishing() && null != mProgressbar) {
                                mProgressbar.dismiss();
                            }
                            ToastUtil.showLongToast(ReleaseDynamicActivity.this, message);
                        }

                        @Override
                        public void onNetworkError(boolean timeout) {
                            if (!isFinishing() && null != mProgressbar) {
                                mProgressbar.dismiss();
                            }
                            ToastUtil.showLongToast(ReleaseDynamicActivity.this, "网络不给力，稍后重试");
                        }
                    });
        }
    }

    @Override
    public void onMedia(List<ImageInfo> imageInfos) {
        // Passes the newly picked images together with the ones already uploaded, so the uploader
        // can return a combined list.
        ImageUploaderV2.with(this).pickedImages(imageInfos).uploadedImages(selectedPicture).isLoading(true)
                .listener(new ImageUploaderV2.ImageLoaderListenerV2() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(List<ImageInfo> hasUrlInfos) {
                        // The uploader's result replaces selectedPicture, so it must be an
                        // ArrayList or this cast throws ClassCastException.
                        selectedPicture = (ArrayList<ImageInfo>) hasUrlInfos;
                        // Same grid or empty-state toggle as in the remove listener.
                        if (selectedPicture.size() > 0) {
                            mGridViewPhoto.setVisibility(View.VISIBLE);
                            mLinOne.setVisibility(View.GONE);
                        } else {
                            mLinOne.setVisibility(View.VISIBLE);
                            mGridViewPhoto.setVisibility(View.GONE);
                        }
                        mUploadImageAdapter.setData(selectedPicture);
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtil.show(message);
                    }

                    @Override
                    public void onLoopRequest(final ImageInfo noUrlInfo, final ImageUploaderV2 uploader) {
                        // Uploads each image that has no URL yet from its local path. On success
                        // the returned URL is written back at the image's index; either kind of
                        // failure interrupts the loop.
                        API.me().uploadpic(new File(noUrlInfo.path))
                                .go(new Callback<String>() {
                                    @Override
                                    public void onFinish(String s) {
                                        //一次上传完成后返回的网络路径音频、图片、缩略图 进行更新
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super.onKeyDown, so setClose replaces the default close;
        // other keys go through normally.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setClose();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 关闭界面 做提示
     */
    private void setClose() {
        // Leaves at once when there is no text and no picture; otherwise it finishes only after
        // the dialog's OK button is pressed.
        if (TextUtils.isEmpty(mEditTextAmount.getText().toString()) && selectedPicture.size() == 0) {
            finish();
        } else {
            NiftyDialog.newInstance(ReleaseDynamicActivity.this)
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
     * 获取选中状态标签值
     */
    private String getLabelId() {
        // Walks the adapter's selection map by position from 0 up to its size and returns the
        // label_id of the first selected entry. For example, map {0: false, 1: true} with labels
        // [id 7, id 9] gives "9"; an empty map gives an empty string.
        HashMap<Integer, Boolean> mHashMap = mAdapter.getmHashMap();
        if (mHashMap != null && mHashMap.size() > 0 && mLableList != null && mLableList.size() > 0) {
            for (int i = 0; i < mHashMap.size(); i++) {
                if (mHashMap.get(i)) {
                    return "" + mLableList.get(i).label_id;
                }
            }
        }
        return "";
    }
}
