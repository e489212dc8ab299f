/*
 * Shows a pull-to-refresh list of quotation entries for one project id, taken from the launching
 * Intent, and opens a bottom popup for a tapped entry. populateData fetches the list through
 * DecorationInfoManager, hands it to the adapter and keeps it in pInfos so item clicks can look up
 * the tapped entry. A click builds or reuses popup content with the quotation title, a dial button
 * for the foreman's phone and one row per offer file. Each row can download its file to external
 * storage or open a copy already there. The PopupWindow is created on the first show and gets new
 * content on later shows.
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
import android.view.WindowManager;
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
import com.jalnolio.c.view.adapter.MyQuotationAdapter;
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

/**
 * 我的报价
 */
public class MyQuotationActivity extends BaseActivity {
	private PullToRefreshListView mRefreshListView;
	private TextView mGoBack;
	private MyQuotationAdapter mAdapter;
	private String projectId;
	private Handler mHandler = new Handler();

	private ArrayList<ProjectInfo> pInfos;

	private PopupWindow pw;

	private LayoutInflater inflater;

	private int currentPosition;

	private View layoutQuotion;

	/**
	 * Launch helper; the id goes into the "project_id" extra that initData reads back.
	 */
	public static void showActivity(Context aty, String projectId) {
		Intent it = new Intent(aty, MyQuotationActivity.class);
		it.putExtra("project_id", projectId);
		aty.startActivity(it);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_quotation);

		// initWidget must run first because initData and initListener use the views it looks up;
		// initData also sets inflater, which the click handler needs.
		initWidget();
		initData();
		initListener();
	}

	@Override public void initWidget() {
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mGoBack = (TextView) findViewById(R.id.tv_goback);
	}

	@Override public void initListener() {
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				populateData();
			}
		});
		mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// The code maps list position 1 to pInfos index 0, treating position 0 as a
				// leading non-data row of the pull-to-refresh list; pInfos is only set once a
				// fetch has finished.
				final ProjectInfo projectInfo = pInfos.get(position - 1);

				// Tapping the same row again reuses the popup content already built; populateData
				// clears layoutQuotion, so after any refresh the next tap rebuilds it from fresh
				// data.
				if (layoutQuotion != null && position == currentPosition) {
					showPopupWindow(layoutQuotion);
				} else {

					currentPosition = position;
					layoutQuotion = inflater.inflate(R.layout.dialog_quotation, null);
					TextView quotionTitle = (TextView) layoutQuotion.findViewById(R.id.tv_dialog_quotation_title);
					quotionTitle.setText(projectInfo.quotationTitle);

					Button callWorker = (Button) layoutQuotion.findViewById(R.id.btn_call);
					callWorker.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							if (CameraUtil.isIntentAvailable(MyQuotationActivity.this, Intent.ACTION_DIAL)) {
								// Opens the dialer pre-filled with the foreman's number rather
								// than placing a call; the check before it avoids starting an
								// intent no installed app can handle, and shows a toast instead.
								Intent callWorkerIntent = new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel://" + projectInfo.foremanTel));
								callWorkerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(callWorkerIntent);
							} else {
								ToastUtil.showLongToast(MyQuotationActivity.this, "此设备不支持");
							}
						}
					});
					LinearLayout layoutPopupQuotation = (LinearLayout) layoutQuotion
							.findViewById(R.id.ll_quotation);
					// Offer rows are added only when the entry has at least one offer; otherwise
					// the popup shows just the title and the dial button.
					if (projectInfo.offerList.size() > 0) {
						showQuotionList(projectInfo.offerList, layoutPopupQuotation);
					}

					showPopupWindow(layoutQuotion);
				}
			}
		});
		mGoBack.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
	}

	@Override public void initData() {
		mAdapter = new MyQuotationAdapter(this);
		mRefreshListView.setAdapter(mAdapter);
		// setRefreshing shows the refresh indicator for the first load; onRefreshComplete in
		// either callback of populateData clears it.
		mRefreshListView.setRefreshing();
		// projectId must be read before populateData, which sends it in the request.
		projectId = getIntent().getStringExtra("project_id");
		populateData();

		inflater = LayoutInflater.from(this);
	}

	private void populateData() {
		// Dropping the cached popup content here makes the next item tap rebuild it from the
		// refreshed list.
		layoutQuotion = null;

		DecorationInfoManager.getInstance()
				.requestProjectInfoList(projectId, new SimpleListListener<ProjectInfo>() {

					@Override public void onFinish(ArrayList<ProjectInfo> list) {
						// pInfos is kept alongside the adapter's data so the click handler can
						// index the tapped entry.
						pInfos = list;
						mAdapter.setList(list);
						mRefreshListView.onRefreshComplete();
					}

					// Both branches end the refresh animation; an empty message is replaced with a
					// fixed text.
					@Override public void onError(String message) {
						if (!TextUtils.isEmpty(message)) {
							ToastUtil.showLongToast(MyQuotationActivity.this, message);
						} else {
							ToastUtil.showLongToast(MyQuotationActivity.this, "没有报价单");
						}
						mRefreshListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Adds one row per offer to layout, in the map's iteration order, using the key as the shown
	 * name and the value as the download URL. Each row starts with either a download or an open
	 * button, depending on whether the target file already exists.
	 */
	private void showQuotionList(Map<String, String> offerList, ViewGroup layout) {

		Map<String, String> existList = new HashMap<String, String>();
		Iterator<Map.Entry<String, String>> iter = offerList.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> next = iter.next();
			final String name = next.getKey();
			final String url = next.getValue();
			View quotationItem = inflater.inflate(R.layout.item_dialog_quotation, null);
			TextView quotationName = (TextView) quotationItem.findViewById(R.id.tv_dialog_quotation_item_name);
			quotationName.setText(name);
			// The local path depends only on the URL: external storage root, the MD5 of the URL,
			// then the URL's file extension. The same URL therefore always maps to the same file,
			// and an earlier download is found again the next time the popup is built.
			final String fileName =
					Environment.getExternalStorageDirectory() + File.separator + MD5Util.getStringMD5(url)
							+ FileUtil.getFileExtensionFromUrl(url);

			final Button download = (Button) quotationItem.findViewById(R.id.btn_dialog_quotation_item_download);
			final Button open = (Button) quotationItem.findViewById(R.id.btn_dialog_quotation_item_open);
			download.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (!TextUtils.isEmpty(url)) {
						// The button is relabelled and disabled before the request so repeated
						// taps cannot start a second download of the same file; an empty URL makes
						// the tap do nothing.
						download.setText(getString(R.string.downloading));
						download.setEnabled(false);
						HttpUtil.download(url, new File(fileName), new DownloadCallback() {
							@Override public void onSuccess() {
								ToastUtil.showLongToast(App.getContext(), "下载完成");
								// View changes go through mHandler, which was created with the
								// activity on the main thread, so they run there whatever thread
								// the callback arrives on.
								mHandler.post(new Runnable() {
									@Override public void run() {
										download.setVisibility(View.GONE);
										open.setVisibility(View.VISIBLE);
									}
								});
							}

							@Override public void onFailure() {
								ToastUtil.showLongToast(App.getContext(), "下载失败");
								mHandler.post(new Runnable() {
									@Override public void run() {
										// A failed download restores the original label and
										// re-enables the button so the user can retry.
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
				@Override public void onClick(View v) {
					FileUtil.openFile(MyQuotationActivity.this, new File(fileName));
				}
			});
			// The starting button state reflects what is already on disk, so a file downloaded in
			// an earlier popup shows only the open button.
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
	 * Shows view in a full-screen popup anchored at the bottom of the window. The PopupWindow is
	 * created on first use and only gets new content afterwards. Each call installs a touch
	 * listener on the view that dismisses the popup on a release above the quotation list.
	 */
	private void showPopupWindow(final View view) {

		if (pw != null) {
			// The existing window is dismissed before its content view is replaced, and is shown
			// again at the end of this method.
			pw.dismiss();
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override public boolean onTouch(View v, MotionEvent event) {

					// a tap above the quotation list closes the popup
					int height = view.findViewById(R.id.ll_quotation).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							pw.dismiss();
						}
					}
					// Returning true consumes the touch whether or not it dismissed the popup.
					return true;
				}
			});

			pw.setContentView(view);
		} else {
			pw = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);

			// Focusable so the popup receives key events such as back; with MATCH_PARENT on both
			// sides it covers the whole screen.
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override public boolean onTouch(View v, MotionEvent event) {

					// Same rule as for a reused window: ACTION_UP with y above the top of
					// ll_quotation closes the popup, and pw is read when the touch happens.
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

			// Translucent black backdrop behind the popup content.
			ColorDrawable dw = new ColorDrawable(0xB0000000);
			pw.setBackgroundDrawable(dw);
			pw.setAnimationStyle(R.style.AnimBottom);
		}

		pw.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override protected void onDestroy() {
		// Dismissing a showing popup before the activity goes away keeps its window from outliving
		// the activity.
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		}
		super.onDestroy();
		if (mHandler != null) {
			// Dropping every pending post stops a late download callback from touching this
			// activity's views after destroy.
			mHandler.removeCallbacksAndMessages(null);
		}
	}
}
