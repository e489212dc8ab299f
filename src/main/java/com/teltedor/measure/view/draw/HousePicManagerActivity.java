/*
 * Manages the on-site photos of one house, identified by the "houseNo" intent extra: it loads them
 * through HousePicPresenter, shows them in a two-column grid, and lets the user add, delete and
 * upload them. New photos come from the gallery or the camera via startActivityForResult. Each one
 * becomes a HousePicModel holding a local path, which is added to the adapter and saved locally
 * through the presenter. The presenter answers through the public callbacks at the end of the
 * class, which update the adapter and dismiss the progress dialog. A bottom bar slides between an
 * add layout and a delete layout, and the adapter's model flag (0 or 1) follows that mode.
 */
package com.teltedor.measure.view.draw;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.HousePicModel;
import com.teltedor.measure.net.ImageUtils;
import com.teltedor.measure.service.housepic.HousePicPresenter;
import com.teltedor.measure.util.DensityUtil;
import com.teltedor.measure.util.Event;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.EventListener;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.TextEvent;
import com.teltedor.measure.ui.helper.AnimationListenerAdapter;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.widget.GridSpacingItemDecoration;
import com.teltedor.measure.widget.PhotoTypeListener;
import com.teltedor.measure.widget.PhotoTypePopup;

import java.io.File;
import java.util.ArrayList;

/**
 * 户型图的当前场景需要显示户型的照片 对于拍摄/新上传的图片，则显示本地地址，需要上传服务器
 */
public class HousePicManagerActivity extends BaseActivity implements View.OnClickListener,
		EventListener, PhotoTypeListener {

	private static final String TAG = "HousePicManagerActivity";
	/**
	 * Request codes that onActivityResult uses to tell gallery results from camera results; they
	 * only need to differ from each other.
	 */
	private static final int CODE_ABLUM_PIC = 221;
	private static final int CODE_TAKE_PIC = 222;
	LinearLayout mPicGetLayout;
	LinearLayout mPicDeleLayout;
	HousePicAdapter mAdpater;
	String mHouseNo;
	@SuppressWarnings("unused")
	private SwipeRefreshLayout mRefreshLayout;
	private TextView mSyncView;
	private TextView mDeleteView;
	private ImageView mBackView;
	private RecyclerView mPicRecycleView;
	/**
	 * Picture id generated in onTakePicItemClick and read again in onActivityResult to rebuild the
	 * path the camera wrote to; set back to null once a picture has been added.
	 */
	private String cameraPicNo = null;
	private Handler mHandler = new Handler();
	HousePicPresenter mPresenter;
	private boolean firstFlag = true;

	/**
	 * 压缩图片并保存图片
	 */
	private boolean compressImage(String path, String fileName) {
		// Compresses the image at path within 480x800 bounds and saves it under fileName plus
		// ".jpg", returning whether that worked; for a camera shot with id abc, the input is
		// <imageDir>/abc.jpg and the output name is abc.jpg.
		return ImageUtils.compressAndSave(path, 480.0F, 800.0F,
				fileName + ".jpg");
	}

	/**
	 * 处理返回事件
	 */
	private void dealBack() {
		finish();
	}

	/**
	 * 删除图片
	 */
	private void doPicDelete(String houseCode) {
		// Deletion starts only when the adapter has checked pictures; the bar returns to the add
		// layout at once, and the result arrives later in deletePicSuccess or deletePicError.
		if (mAdpater.hasDeletePic()) {
			String[] ids = mAdpater.getDeleteIds();
			mPresenter.deletePics(ids, false, houseCode, null);
			showProgressDialog("删除中...");
			showSelectUI();
		} else {
			showToast("请先选择要删除的图片");
		}
	}

	/**
	 * 上传场景图片
	 */
	private void doSyncSceneInfo() {
		// Only pictures with isModify equal to 1 are uploaded; when the grid has pictures but none
		// is flagged, the user is told they are already synced.
		if (mAdpater.getDatas() != null && mAdpater.getDatas().size() > 0) {
			ArrayList<HousePicModel> upPics = new ArrayList<HousePicModel>();
			for (HousePicModel pic : mAdpater.getDatas()) {
				if (pic.isModify == 1) {
					upPics.add(pic);
				}
			}
			if (upPics != null && upPics.size() > 0) {
				showProgressDialog("正在同步...");
				mPresenter.uploadPics(upPics);
			} else {
				showToast("图片已同步！");
			}
		} else {
			showToast("没有图片可以同步");
		}
	}

	/**
	 * 获取图片
	 */
	private void getHousePicFromLocal() {
		// Caps the grid at 9 pictures: with 8 the picker popup opens, with 9 a toast is shown;
		// popup choices come back through the PhotoTypeListener methods below.
		if (mAdpater.getItemCount() < 9) {
			PhotoTypePopup popup = PhotoTypePopup.create(this);
			popup.showAtBottom(findViewById(R.id.ll_house_pics));
			popup.setOnItemClickListener(this);
		} else {
			showToast(getString(R.string.pic_number_toast));
		}
	}

	/**
	 * 初始化视图组件
	 */
	private void initViews() {
		setStatusBarColor(Color.parseColor("#de0301"));
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mBackView.setColorFilter(Color.WHITE);
		mBackView.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("现场照片");
		
		mSyncView = (TextView) findViewById(R.id.tv_right_2);
		mDeleteView = (TextView) findViewById(R.id.tv_right);
		mSyncView.setOnClickListener(this);
		mDeleteView.setOnClickListener(this);
		mSyncView.setText("同步");
		mDeleteView.setText("删除");
		mDeleteView.setTextColor(getResources().getColor(R.color.area_light_green));
		mSyncView.setTextColor(getResources().getColor(R.color.area_light_green));
		mDeleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mSyncView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mPicGetLayout = (LinearLayout) findViewById(R.id.ll_house_pic_get);
		mPicDeleLayout = (LinearLayout) findViewById(R.id.ll_house_pic_delete);
		mPicDeleLayout.setOnClickListener(this);
		mPicGetLayout.setOnClickListener(this);
		mPicRecycleView = (RecyclerView) findViewById(R.id.house_pic_recycle);
		mPicRecycleView.setLayoutManager(new GridLayoutManager(this, 2));
		// 5 dp of grid spacing, converted to pixels for the item decoration.
		int value = DensityUtil.dp2px(this, 5);
		mPicRecycleView.addItemDecoration(new GridSpacingItemDecoration(2, value, false));
		mAdpater = new HousePicAdapter(mPicRecycleView);
		mPicRecycleView.setAdapter(mAdpater);
		mPresenter = HousePicPresenter.create(this);
		// Registers for event code 45; onDestroy removes the same registration, so both must
		// change together.
		EventBus2.addListener(45, this);
		// 延迟1s加载
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs one second after setup; the dialog shown here is dismissed by
				// refreshNetData or getDataError.
				showProgressDialog("数据加载中...");
				mPresenter.loadPics(mHouseNo);
			}
		}, 1000);
	}

	/**
	 * Slides the add layout out, then hides it and slides the delete layout in, keeping it
	 * INVISIBLE until its animation ends so that it only becomes VISIBLE afterwards; the label
	 * switches to cancel and the adapter enters mode 1.
	 */
	private void showDelUI() {
		Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.umeng_socialize_slide_out_from_bottom);
		loadAnimation.setAnimationListener(new AnimationListenerAdapter() {

			@Override
			public void onAnimationEnd(Animation animation) {
				mPicGetLayout.setVisibility(View.GONE);
				mPicDeleLayout.setVisibility(View.INVISIBLE);
				Animation delAnimation = AnimationUtils.loadAnimation(HousePicManagerActivity.this,
						R.anim.umeng_socialize_slide_in_from_bottom);
				mPicDeleLayout.startAnimation(delAnimation);
				delAnimation.setAnimationListener(new AnimationListenerAdapter() {
					@Override
					public void onAnimationEnd(Animation animation) {
						mPicDeleLayout.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		mPicGetLayout.startAnimation(loadAnimation);
		mDeleteView.setText("取消");
		// 需要更新adpater的数据
		mAdpater.setModel(1);
	}

	/**
	 * The label text doubles as state: while it reads the delete label and the grid is empty, only
	 * a toast is shown. Otherwise the delete layout's visibility decides the mode: VISIBLE returns
	 * to adding with adapter mode 0, and anything else enters delete mode.
	 */
	private void showOrHideDeleteUi() {
		if (mDeleteView.getText().toString().trim().equals("删除")
				&& mAdpater.getItemCount() <= 0) {
			showToast("暂无图片可以删除");
			return;
		}
		if (mPicDeleLayout.getVisibility() == View.VISIBLE) {
			showSelectUI();
			mAdpater.setModel(0);
		} else
			showDelUI();
	}

	/**
	 * Mirror of showDelUI and restores the label that showOrHideDeleteUi checks; it does not reset
	 * the adapter mode, which its callers handle.
	 */
	private void showSelectUI() {
		Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.umeng_socialize_slide_out_from_bottom);
		loadAnimation.setAnimationListener(new AnimationListenerAdapter() {

			@Override
			public void onAnimationEnd(Animation animation) {
				mPicDeleLayout.setVisibility(View.GONE);
				Animation selectAnimation = AnimationUtils.loadAnimation(HousePicManagerActivity.this,
						R.anim.umeng_socialize_slide_in_from_bottom);
				mPicGetLayout.startAnimation(selectAnimation);
				selectAnimation.setAnimationListener(new AnimationListenerAdapter() {
					@Override
					public void onAnimationEnd(Animation animation) {
						mPicGetLayout.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		mPicDeleLayout.startAnimation(loadAnimation);
		mDeleteView.setText("删除");
	}

	/**
	 * saveLocalPics takes a list, so the single new picture is wrapped in one.
	 */
	private void storeData(HousePicModel model) {
		ArrayList<HousePicModel> pics = new ArrayList<>();
		pics.add(model);
		mPresenter.saveLocalPics(pics);
	}

	public void deletePicError(final String msg) {
		// Posted to mHandler, which was created with the activity on the main thread, so the toast
		// and adapter reset run there; the selection is cleared and no pictures are removed.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				showToast(msg);
				mAdpater.setModel(0);
				mAdpater.clearDeleteIds();
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Unlike the error path, this runs directly on the calling thread; checked pictures are
	 * removed from the grid, then the selected ids are cleared.
	 */
	public void deletePicSuccess() {
		showToast("删除成功");
		mAdpater.setModel(0);
		mAdpater.deleteCheckdPic();
		mAdpater.clearDeleteIds();
		dismissProgressDialog();
	}

	public void getDataError(String msg) {
		dismissProgressDialog();
		// A null or empty message only dismisses the dialog.
		if (!TextUtils.isEmpty(msg)) {
			showToast(msg);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For a gallery pick, the returned URI is queried for its DATA column to get a file path;
		// any exception on the way, including from the query, ends in the failure toast.
		if (resultCode == RESULT_OK && requestCode == CODE_ABLUM_PIC) {
			Uri targetUri = data.getData();
			if (targetUri != null) {
				String path = null;
				try {
					Cursor cursor = this.getContentResolver().query(targetUri,
							new String[] { MediaStore.Images.Media.DATA }, null, null, null, null);
					try {
						cursor.moveToFirst();
						path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					} finally {
						cursor.close();
					}
					// Each gallery pick gets a fresh id; cameraPicNo is only borrowed here and
					// cleared right after. The model points at the original file, which is not
					// compressed.
					cameraPicNo = CommonUtils.generateUuid();
					HousePicModel model = HousePicModel.newInstance(cameraPicNo, mHouseNo);
					model.localUrl = path;
					LogUtil2.logDebug(TAG, "local image path:"+path);
					cameraPicNo = null;
					mAdpater.addData(model);
					storeData(model);
				} catch (Exception e) {
					Toast.makeText(MeasureApi.mContext, "获取图片失败！", Toast.LENGTH_SHORT).show();
				}
			} else
				Toast.makeText(getApplicationContext(), "图片不存在,请重新选择", Toast.LENGTH_SHORT).show();
		} else if (resultCode == RESULT_OK && requestCode == CODE_TAKE_PIC) {
			try {
				// Rebuilds the same path onTakePicItemClick gave the camera, so cameraPicNo must
				// still hold that id; when compression fails the id is kept.
				String fileName = ImageUtils.getImageDir() + "/" + cameraPicNo + ".jpg";
				if (compressImage(fileName, cameraPicNo)) {
					HousePicModel model = HousePicModel.newInstance(cameraPicNo, mHouseNo);
					model.localUrl = fileName;
					mAdpater.addData(model);
					storeData(model);
					cameraPicNo = null;
				} else {
					showToast("获取图片失败,请重试!");
				}
			} catch (Exception e) {
				showToast("获取图片失败,请重试!");
			}
		}
	}

	@Override
	public void onAlbumItemClick() {
		// 指定调用相册
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), CODE_ABLUM_PIC);
	}

	@Override
	public void onBackPressed() {
		dealBack();
	}

	/**
	 * Cancelling the popup needs no action.
	 */
	@Override
	public void onCancelItemClick() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			dealBack();
		} else if (v.getId() == R.id.tv_right) {
			showOrHideDeleteUi();
		} else if (v.getId() == R.id.tv_right_2) {
			doSyncSceneInfo();
		} else if (v.getId() == R.id.ll_house_pic_get) {
			getHousePicFromLocal();
		} else if (v.getId() == R.id.ll_house_pic_delete) {
			doPicDelete(mHouseNo);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_pics_manager);
		// The house number defaults to null; it is used for loading, for deleting and for building
		// every new model.
		mHouseNo = getIntent().getExtras().getString("houseNo", null);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus2.removeListener(45, this);
	}

	@Override
	public void onEvent(int eventCode, Event event) {
		// Only code 45 is handled; the event is cast to TextEvent, and a non-empty text is passed
		// to the adapter as an id, while null events and empty ids are ignored.
		if (eventCode == 45) {
			if (event != null) {
				String id = ((TextEvent)event).text;
				if (!TextUtils.isEmpty(id)) {
					mAdpater.changeData(id);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onTakePicItemClick() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this file through EXTRA_OUTPUT, and the id stays in
		// the field until the result comes back.
		cameraPicNo = CommonUtils.generateUuid();
		String fileName = ImageUtils.getImageDir() + "/" + cameraPicNo + ".jpg";
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
		startActivityForResult(intent, CODE_TAKE_PIC);
	}

	public void refreshNetData(ArrayList<HousePicModel> datas) {
		// Replaces the grid contents and closes the loading dialog opened during setup.
		mAdpater.setDatas(datas);
		dismissProgressDialog();
	}

	/**
	 * 显示本地保存的现场照片
	 */
	public void showLocalHousePicData(ArrayList<HousePicModel> datas) {
		// Replaces the grid contents but leaves any progress dialog open.
		mAdpater.setDatas(datas);
	}
}
