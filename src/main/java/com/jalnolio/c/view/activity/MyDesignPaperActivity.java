/*
 * Lists the design drawings of one project in a pull-to-refresh list and, on a row tap, opens a
 * bottom sheet with the drawing title, a button that dials the designer, and one row per drawing
 * file that can be downloaded to external storage or opened once it is there. The project id
 * arrives in the launching Intent, and populateData fetches the ProjectInfo list that feeds both
 * the adapter and the tap handler through pInfos. The sheet view is cached in layoutDesign with
 * the tapped position in currentPosition, and one PopupWindow in pw is reused for every sheet.
 * Download callbacks push their view changes through mHandler.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.DecorationInfoManager;
import com.jalnolio.c.model.ProjectInfo;
import com.jalnolio.c.view.adapter.MyDesignPaperAdapter;
import com.jalnolio.c.manager.SimpleListListener;
import com.jalnolio.common.view.BaseActivity;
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

/**
 * [ 我的-设计图纸 ]
 */
public class MyDesignPaperActivity extends BaseActivity {

    private PullToRefreshListView mRefreshListView;
    private MyDesignPaperAdapter mAdapter;
    private TextView mGoBack;
    /**
     * Created while the activity is constructed, so Runnables posted to it run on the main thread;
     * onDestroy clears whatever is still queued.
     */
    private Handler mHandler = new Handler();
    /**
     * Last list delivered by populateData; the item click handler indexes into it, so it stays
     * null until the first request finishes.
     */
    private ArrayList<ProjectInfo> pInfos;
    private String projectId;
    private LayoutInflater inflater;
    /**
     * Cached sheet for the row at currentPosition; reset to null on every refresh, so a tap after
     * a reload rebuilds it from the new data.
     */
    private View layoutDesign;
    private PopupWindow pw;
    /**
     * Raw list position (header-shifted, see the click handler) of the row whose sheet is held in
     * layoutDesign.
     */
    private int currentPosition;

    /**
     * Starts this screen for one project; the id travels under the "project_id" extra that
     * initData reads back.
     */
    public static void showActivity(Context aty, String projectId) {
        Intent it = new Intent(aty, MyDesignPaperActivity.class);
        it.putExtra("project_id", projectId);
        aty.startActivity(it);
    }

    /**
     * Order matters: initWidget looks up the views that initData and initListener then use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_design_paper);
        initWidget();
        initData();
        initListener();
    }

    @Override
    public void initWidget() {
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        mGoBack = (TextView) findViewById(R.id.tv_goback);
    }

    @Override
    public void initListener() {
        // A pull gesture re-runs the request; both callbacks in populateData stop the library's
        // refresh indicator.
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                populateData();
            }
        });
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Click positions are one higher than indices in pInfos because the
                // pull-to-refresh list puts its header in the first row, so a tap on position 1
                // reads pInfos.get(0).
                final ProjectInfo projectInfo = pInfos.get(position - 1);
                // Tapping the same row again reshows the cached sheet instead of inflating a new
                // one and adding its file rows a second time.
                if(layoutDesign!=null && position==currentPosition){
                    showPopupWindow(layoutDesign);
                }else{
                    currentPosition = position;
                    layoutDesign = inflater.inflate(R.layout.dialog_quotation,null);
                    TextView imageTitle = (TextView) layoutDesign.findViewById(R.id.tv_dialog_quotation_title);
                    imageTitle.setText(projectInfo.imgTitle);
                    Button callDesigner = (Button) layoutDesign.findViewById(R.id.btn_call);
                    callDesigner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dials only when something can handle ACTION_DIAL, otherwise a toast
                            // says the device does not support it; the number is placed in the
                            // dialer, not called directly.
                            if (CameraUtil.isIntentAvailable(MyDesignPaperActivity.this, Intent.ACTION_DIAL)) {
                                Intent callDesignerIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://" + projectInfo.designerTel));
                                callDesignerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(callDesignerIntent);
                            } else {
                                ToastUtil.showLongToast(MyDesignPaperActivity.this, "此设备不支持");
                            }
                        }
                    });
                    LinearLayout layoutPopupDesign = (LinearLayout) layoutDesign.findViewById(R.id.ll_quotation);
                    // With an empty image map the sheet still opens, showing only the title and
                    // the call button.
                    if(projectInfo.imgList.size()>0){
                        showQuotionList(projectInfo.imgList, layoutPopupDesign);
                    }
                    showPopupWindow(layoutDesign);
                }
            }
        });
        mGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // The adapter is attached before the request starts, so the list has something to bind to
        // while the refresh indicator runs.
        mAdapter = new MyDesignPaperAdapter(this);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setRefreshing();
        // Null if the launcher did not use showActivity; it is passed unchanged to the request.
        projectId = getIntent().getStringExtra("project_id");
        populateData();
        inflater = LayoutInflater.from(this);
    }

    private void populateData() {
        // Drops the cached sheet so the next tap inflates a fresh one from the reloaded list.
        layoutDesign = null;
        DecorationInfoManager.getInstance().requestProjectInfoList(projectId, new SimpleListListener<ProjectInfo>() {
            @Override
            public void onFinish(ArrayList<ProjectInfo> list) {
                // The same list backs the adapter and the click lookups, keeping row positions and
                // pInfos indices in step.
                pInfos = list;
                mAdapter.setList(list);
                mRefreshListView.onRefreshComplete();
            }

            @Override
            public void onError(String message) {
                // A server message wins; an empty one falls back to a fixed "no design drawings"
                // toast. pInfos keeps its previous list on error.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showLongToast(MyDesignPaperActivity.this, message);
                } else {
                    ToastUtil.showLongToast(MyDesignPaperActivity.this, "没有设计图纸");
                }
                mRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Appends one row per map entry into the sheet's ll_quotation container, using the key as the
     * label and the value as the file URL, in the map's iteration order.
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
            // The local path depends only on the URL: external storage root, separator, MD5 of the
            // URL, then the URL's extension. The same URL therefore always maps to the same file,
            // and a later sheet finds it already downloaded.
            final String fileName = Environment.getExternalStorageDirectory() + File.separator + MD5Util.getStringMD5(url) + FileUtil.getFileExtensionFromUrl(url);
            final Button download = (Button) quotationItem.findViewById(R.id.btn_dialog_quotation_item_download);
            final Button open = (Button) quotationItem.findViewById(R.id.btn_dialog_quotation_item_open);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty URL makes the button do nothing.
                    if (!TextUtils.isEmpty(url)) {
                        // The button is disabled and relabelled while the download runs, so
                        // repeated taps do not start parallel downloads to the same file.
                        download.setText(getString(R.string.downloading));
                        download.setEnabled(false);
                        HttpUtil.download(url, new File(fileName), new DownloadCallback() {
                            @Override
                            public void onSuccess() {
                                ToastUtil.showLongToast(MyDesignPaperActivity.this, "下载完成");
                                // The view changes go through mHandler so they run on the main
                                // thread, whatever thread the callback arrives on; the row then
                                // switches to Open.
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
                                ToastUtil.showLongToast(MyDesignPaperActivity.this, "下载失败");
                                // On failure the button is re-enabled with its normal label so the
                                // user can retry.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        download.setEnabled(true);
                                        download.setText(getString(R.string.download));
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
                    FileUtil.openFile(MyDesignPaperActivity.this, new File(fileName));
                }
            });
            // Starting state of each row: Open when the file already exists at the derived path,
            // Download otherwise; exactly one of the two buttons is visible.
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
     * Shows the given sheet at the bottom of the screen with a single PopupWindow. The first call
     * builds it full size (-1 for width and height), focusable and outside-touchable. Later calls
     * dismiss the current popup, attach the new content view and show it again.
     */
    private void showPopupWindow(final View view) {
        if(pw!=null){
            pw.dismiss();
            // Every touch is consumed, and a release above the top edge of ll_quotation dismisses
            // the sheet. Example: with the panel top at 600 px, a release at y 300 closes it and a
            // release at y 700 does not.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = view.findViewById(R.id.ll_quotation).getTop();
                    int y=(int) event.getY();
                    if(event.getAction()==MotionEvent.ACTION_UP){
                        if(y<height){
                            pw.dismiss();
                        }
                    }
                    return true;
                }
            });
            pw.setContentView(view);
        }else{
            pw = new PopupWindow(view, -1, -1);
            pw.setOutsideTouchable(true);
            pw.setFocusable(true);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = view.findViewById(R.id.ll_quotation).getTop();
                    int y=(int) event.getY();
                    if(event.getAction()==MotionEvent.ACTION_UP){
                        if(y<height){
                            pw.dismiss();
                        }
                    }
                    return true;
                }
            });
            // The ColorDrawable fills the full-size window around the sheet content; it is set
            // only once, when the popup is created.
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            pw.setBackgroundDrawable(dw);
            pw.setAnimationStyle(R.style.AnimBottom);
        }
        // Anchored to the decor view, so the sheet sits at the bottom of the whole window.
        pw.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed so its window does not outlive the activity.
        if (pw != null) {
            pw.dismiss();
        }
        if (mHandler != null) {
            // Drops queued Runnables so a download that finishes later does not change rows of
            // this destroyed screen; the toasts inside the callbacks are not covered by this.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
