/*
 * Shows a project's ProjectInfo list in a pull-to-refresh list whose rows report taps as mHandler
 * messages, with what as the action type and arg1 as the row index. handleEvent either opens the
 * quotation preview or builds a bottom sheet of design drawings: a title, a button that dials the
 * designer, and download/open rows for each file. A header image dials a support number read from
 * SystemInfoManager at start. Data is reloaded on every resume and on every pull, and each reload
 * discards the cached sheet in layoutDesign.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.DecorationInfoManager;
import com.jalnolio.c.manager.SystemInfoManager;
import com.jalnolio.c.model.ProjectInfo;
import com.jalnolio.c.view.adapter.MyMeasureAdapter;
import com.jalnolio.c.view.personal.activity.SystemSettingActivity;
import com.jalnolio.c.manager.SimpleListListener;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.CameraUtil;
import com.jalnolio.hive.util.FileUtil;
import com.jalnolio.hive.util.MD5Util;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.HttpUtil;
import com.talmevan.net.Callback.DownloadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyMeasureActivity extends BaseActivity {

    private PullToRefreshListView mRefreshView;
    private ImageView mGoBack;
    private ImageView ivCall;
    private MyMeasureAdapter mAdapter;
    private LayoutInflater inflater;
    private PopupWindow pw;
    private View layoutQuotion;
    private View layoutDesign;
    /**
     * Data index (arg1 from the adapter, not a list position) of the row whose sheet is cached in
     * layoutDesign.
     */
    private int currentPosition;
    private String projectId;
    private ArrayList<ProjectInfo> projectInfos;
    /**
     * Support number for ivCall, set once in initData.
     */
    private String tel;
    /**
     * Adapter rows send Messages here and the handler only unpacks them, with no check on what or
     * on the range of arg1. Download callbacks also post their Runnables through it, so those run
     * on the main thread where it was created.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;
            int positon = msg.arg1;
            handleEvent(type, positon);
        }
    };

    public static void showActivity(Context aty, String projectId) {
        Intent it = new Intent(aty, MyMeasureActivity.class);
        it.putExtra("project_id", projectId);
        aty.startActivity(it);
    }

    /**
     * Order matters: initWidget finds the views that initData and initListener then use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_measure);
        initWidget();
        initData();
        initListener();
    }


    @Override
    public void initWidget() {
        mRefreshView = (PullToRefreshListView) findViewById(R.id.listview);
        mGoBack = (ImageView) findViewById(R.id.tv_goback);
        ivCall = (ImageView) findViewById(R.id.ivCall);
    }

    @Override
    public void initListener() {
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                populateData();
            }
        });

        mGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Uses tel as fixed in initData; a number changed later in SystemInfoManager is not picked
        // up until the screen is recreated.
        ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SystemSettingActivity.call(tel);
            }
        });
    }

    /**
     * Reloads each time the screen returns to the front, for example after QuotePreviewActivity
     * closes. On first start initData has already called populateData, so a second request follows
     * right away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        populateData();
    }

    @Override
    public void initData() {
        // The handler is given to the adapter so that row taps arrive as messages that end in
        // handleEvent.
        mAdapter = new MyMeasureAdapter(this, mHandler);
        mRefreshView.setAdapter(mAdapter);
        mRefreshView.setRefreshing();
        projectId = getIntent().getStringExtra("project_id");
        populateData();
        inflater = LayoutInflater.from(this);
        tel = SystemInfoManager.getInstance().getTel();
        // A null or empty value from SystemInfoManager is replaced by a fixed fallback number, so
        // ivCall always has something to dial.
        tel = TextUtils.isEmpty(tel) ? "4000000000" : tel;
    }

    private void populateData() {
        // Both cached sheets are cleared before the request, so the next tap builds them from the
        // reloaded data.
        layoutQuotion = null;
        layoutDesign = null;
        DecorationInfoManager.getInstance().requestProjectInfoList(projectId, new SimpleListListener<ProjectInfo>() {
            @Override
            public void onFinish(ArrayList<ProjectInfo> pInfos) {
                // Replaced as a whole; handleEvent indexes into this list with the position the
                // adapter sent.
                projectInfos = pInfos;
                mAdapter.setList(projectInfos);
                mRefreshView.onRefreshComplete();
            }

            @Override
            public void onError(String message) {
                // The indicator stops before the toast. An empty message shows the no_measure_info
                // string, and projectInfos keeps its old list.
                mRefreshView.onRefreshComplete();
                if (!TextUtils.isEmpty(message))
                    ToastUtil.showLongToast(MyMeasureActivity.this, message);
                else {
                    ToastUtil.showLongToast(MyMeasureActivity.this, R.string.no_measure_info);
                }
            }
        });
    }

    // type 1: view quotation, type 2: view design drawings
    private void handleEvent(int type, int position) {
        // position comes straight from msg.arg1 and is used without a header offset, so the
        // adapter must send an index into projectInfos.
        ProjectInfo projectInfo = projectInfos.get(position);
        switch (type) {
            case 1:
                // Both "0" and an empty id mean no quotation, which gives a toast through the
                // application context and no navigation. Any other id opens the preview together
                // with the foreman name.
                if ("0".equals(projectInfo.quotationID) || TextUtils.isEmpty(projectInfo.quotationID)) {
                    ToastUtil.showLongToast(App.getContext(), "暂无报价单");
                } else {
                    QuotePreviewActivity.start(this, projectInfo.quotationID, projectInfo.foremanName);
                }
                break;
            case 2:
                // Tapping the same row again reuses the cached sheet, so its file rows are not
                // added twice.
                if (layoutDesign != null && currentPosition == position) {
                    showPopupWindow(layoutDesign);
                } else {
                    currentPosition = position;
                    layoutDesign = LayoutInflater.from(this).inflate(R.layout.dialog_quotation, null);
                    TextView imageTitle = (TextView) layoutDesign.findViewById(R.id.tv_dialog_quotation_title);
                    imageTitle.setText(projectInfo.imgTitle);
                    Button callDesigner = (Button) layoutDesign.findViewById(R.id.btn_call);
                    callDesigner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (CameraUtil.isIntentAvailable(MyMeasureActivity.this, Intent.ACTION_DIAL)) {
                                // Only puts the designer number into the dialer; devices without a
                                // dial handler get a toast instead.
                                Intent callDesignerIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://" + projectInfo.designerTel));
                                callDesignerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(callDesignerIntent);
                            } else {
                                ToastUtil.showLongToast(MyMeasureActivity.this, "此设备不支持");
                            }
                        }
                    });
                    LinearLayout layoutPopupDesign = (LinearLayout) layoutDesign.findViewById(R.id.ll_quotation);
                    // An empty image map still opens the sheet, with only the title and the call
                    // button.
                    if (projectInfo.imgList.size() > 0) {
                        showQuotionList(projectInfo.imgList, layoutPopupDesign);
                    }
                    showPopupWindow(layoutDesign);
                }
                break;
        }

    }

    /**
     * Appends one row per map entry to the given container, using the key as the label and the
     * value as the download URL, in the map's iteration order.
     */
    private void showQuotionList(Map<String, String> offerList, ViewGroup layout) {
        Map<String, LinearLayout> quotationMap = new HashMap();
        for (Iterator<Map.Entry<String, String>> iter = offerList.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, String> next = iter.next();
            final String name = next.getKey();
            final String url = next.getValue();
            final View quotationItem = inflater.inflate(R.layout.item_dialog_quotation, null);
            TextView quotationName = (TextView) quotationItem.findViewById(R.id.tv_dialog_quotation_item_name);
            quotationName.setText(name);
            // The path is the external storage root, a separator, the MD5 of the URL and the URL's
            // extension, nothing else. Identical URLs share one file, so a drawing downloaded once
            // shows Open the next time any sheet lists it.
            final String fileName = Environment.getExternalStorageDirectory() + File.separator + MD5Util.getStringMD5(url) + FileUtil.getFileExtensionFromUrl(url);
            final Button download = (Button) quotationItem.findViewById(R.id.btn_dialog_quotation_item_download);
            final Button open = (Button) quotationItem.findViewById(R.id.btn_dialog_quotation_item_open);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty URL makes the click do nothing.
                    if (!TextUtils.isEmpty(url)) {
                        download.setText(getString(R.string.downloading));
                        // Disabled while in progress, which blocks a second download to the same
                        // path.
                        download.setEnabled(false);
                        HttpUtil.download(url, new File(fileName), new DownloadCallback() {
                            @Override
                            public void onSuccess() {
                                ToastUtil.showLongToast(MyMeasureActivity.this, "下载完成");
                                // Posted to mHandler so the switch from Download to Open runs on
                                // the main thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        download.setVisibility(View.GONE);
                                        open.setVisibility(View.VISIBLE);
                                    }

                                });
                            }

                            @Override
                            public void onFailure() {
                                ToastUtil.showLongToast(MyMeasureActivity.this, "下载失败");
                                // Re-enables the button for a retry, taking its label through the
                                // application context.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        download.setEnabled(true);
                                        download.setText(App.getContext().getString(R.string.download));
                                    }

                                });
                            }
                        });
                    }
                }
            });
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileUtil.openFile(MyMeasureActivity.this, new File(fileName));
                }
            });
            // A file check made when the row is built picks the starting button; exactly one of
            // Download and Open is visible.
            if (FileUtil.isFileExist(fileName)) {
                download.setVisibility(View.GONE);
                open.setVisibility(View.VISIBLE);
            } else {
                download.setVisibility(View.VISIBLE);
                open.setVisibility(View.GONE);
            }
            layout.addView(quotationItem);
        }
    }

    /**
     * Shows the sheet at the bottom of the screen with one reused PopupWindow. The first call
     * creates it full size (-1 for width and height), focusable and outside-touchable, with its
     * background and animation. Later calls dismiss the current popup and swap in the new content
     * view before showing it again.
     */
    private void showPopupWindow(final View view) {
        if (pw != null) {
            pw.dismiss();
            // All touches are consumed, and only a release above the top of ll_quotation dismisses
            // the sheet. Example: with the panel top at 600 px, a release at y 250 closes it and a
            // release at y 650 leaves it open.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = view.findViewById(R.id.ll_quotation).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            pw.dismiss();
                        }
                    }
                    return true;
                }
            });
            pw.setContentView(view);
        } else {
            pw = new PopupWindow(view, -1, -1);
            pw.setOutsideTouchable(true);
            pw.setFocusable(true);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = view.findViewById(R.id.ll_quotation).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            pw.dismiss();
                        }
                    }
                    return true;
                }
            });
            // The ColorDrawable fills the full-size window around the sheet content; it is set
            // only when the popup is first created.
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            pw.setBackgroundDrawable(dw);
            pw.setAnimationStyle(R.style.AnimBottom);
        }
        // Anchored to the decor view, so the sheet appears at the bottom of the whole window.
        pw.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }


    @Override
    protected void onDestroy() {
        // Only a popup that is currently showing is dismissed, and this happens before
        // super.onDestroy.
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
        }
        super.onDestroy();
        if (mHandler != null) {
            // Removes queued messages and Runnables, so late row taps or download results do not
            // reach views of this destroyed screen.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
