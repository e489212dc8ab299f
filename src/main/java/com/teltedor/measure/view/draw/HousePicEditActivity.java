/*
 * Shows one picture for marking, chosen by the "no" extra. onCreate reads that no, and initViews
 * then sets up the toolbar, the bottom delegate and the bluetooth icon, and registers for bus
 * events 15 and 14. loadData then reads the database row on a worker thread, loads the image on
 * the UI thread, and hands the parsed ImgMeasureModel to the MeasureImageView once the image is
 * ready. Leaving through the back button or back key goes through dealBack, which stores the marks
 * and the drawn image and then finishes. Renaming goes through PicEditDialogFragment and
 * HousePicUpdater.
 */
package com.teltedor.measure.view.draw;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.HousePicModel;
import com.teltedor.measure.bean.ImgMeasureModel;
import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.service.housepic.HousePicUpdater;
import com.teltedor.measure.util.AppInfo;
import com.teltedor.measure.util.Event;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.EventListener;
import com.teltedor.measure.util.TextEvent;
import com.teltedor.measure.view.bluetooth.BLEManager;
import com.teltedor.measure.view.bluetooth.BluetoothActivity;
import com.teltedor.measure.widget.imgview.MeasureImageView;

import java.util.ArrayList;

/**
 * 图片编辑
 */
public class HousePicEditActivity extends BaseActivity implements View.OnClickListener,
    EventListener {

  private PicEditBottomDelegate mPicEditBottomDelegate;
  private ImageView mBackView;
  private LinearLayout mMarkTextLayout;
  private LinearLayout mMarkLengthLayout;

  private TextView mEditView;
  TextView titleTv;
  private ImageView bluetoothIv;

  String picNo;
  HousePicModel mPicModel;

  MeasureImageView mMeasureImgView;

  private void dealBack() {
    // The marks and the drawn picture are kept when the editor is left.
    if (mPicModel != null) {
      saveData();
      saveDrawImg();
    }
    finish();
  }

  private void initViews() {
    mBackView = (ImageView) findViewById(R.id.iv_back);
    mBackView.setColorFilter(Color.WHITE);
    // The toolbar is the back view's parent, and its layout params are cast to
    // RelativeLayout.LayoutParams, so it must sit in a RelativeLayout.
    View top_toolbar = (View) mBackView.getParent();
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) top_toolbar.getLayoutParams();
    // Looks up the platform's status bar height resource. The top margin is half of it, for
    // example 72 px gives 36.
    int resId = this.getResources()
        .getIdentifier("status_bar_height", "dimen", "android");
    params.setMargins(0, getResources().getDimensionPixelSize(resId) / 2, 0, 0);
    top_toolbar.setLayoutParams(params);
    top_toolbar.findViewById(R.id.bottom_line).setVisibility(View.GONE);
    top_toolbar.setBackgroundColor(0xFF000000);

    mBackView.setOnClickListener(this);

    titleTv = (TextView) findViewById(R.id.tv_title);
    titleTv.setTextColor(0xFFFFFFFF);

    mEditView = (TextView) findViewById(R.id.tv_right);
    mEditView.setText("编辑");
    mEditView.setOnClickListener(this);

    mMarkLengthLayout = (LinearLayout) findViewById(R.id.ll_mark_length);
    mMarkTextLayout = (LinearLayout) findViewById(R.id.ll_mark_text);

    bluetoothIv = (ImageView) findViewById(R.id.iv_bluetooth);
    bluetoothIv.setOnClickListener(this);

    mPicEditBottomDelegate = new PicEditBottomDelegate(
        mMarkLengthLayout,
        mMarkTextLayout,
        (LinearLayout) findViewById(R.id.ll_pic_text_edit),
        (LinearLayout) findViewById(R.id.ll_pic_line_edit)
    );

    mPicEditBottomDelegate.setBlueIv(bluetoothIv);
    mMeasureImgView = (MeasureImageView) findViewById(R.id.img_edit);

    boolean isLinked = false;
    // BLE connection state is queried only on API 18 and above. Older devices always show the
    // unlinked icon.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      isLinked = BLEManager.getInstance(MeasureApi.mContext).isConnected();
    }
    if (isLinked) {
      bluetoothIv.setImageResource(R.drawable.icon_bluetooth_linked);
    } else {
      bluetoothIv.setImageResource(R.drawable.icon_bluetooth_unlink);
    }

    // 15: bluetooth linked, 14: bluetooth unlinked
    EventBus2.addListener(15, this);
    EventBus2.addListener(14, this);

    loadData();

  }

  private void loadData() {
    // The database query runs off the UI thread, and views are touched only inside runOnUiThread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        BaseDao<HousePicModel> baseDao = new BaseDao<>();
        ArrayList<HousePicModel> tmp = (ArrayList<HousePicModel>) baseDao.queryByEq(HousePicModel.class, "no", picNo);

        // When no row matches, mPicModel stays null and nothing loads. dealBack then skips saving.
        if (tmp != null && tmp.size() > 0) {
          mPicModel = tmp.get(0);
          ImgMeasureModel measureModel = null;
          measureModel = ImgMeasureModel.fromJson(mPicModel.descFile);
          // An empty ImgMeasureModel is used when fromJson returns null, so the view always
          // receives a model.
          if (measureModel == null) {
            measureModel = new ImgMeasureModel();
          }
          final ImgMeasureModel finalModel = measureModel;
          runOnUiThread(new Runnable() {

            @Override
            public void run() {
              titleTv.setText(mPicModel.picName);
              String url = mPicModel.localUrl;
              if (TextUtils.isEmpty(url)) {
                url = mPicModel.picUrl;
              }
              // The dialog is dismissed in onResourceReady or onLoadFailed.
              showProgressDialog("图片加载中");

              Glide.with(HousePicEditActivity.this).load(url)
                  .override(480, 800).into(new GlideDrawableImageViewTarget(mMeasureImgView) {
                @Override
                public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
                  super.onResourceReady(drawable, anim);
                  dismissProgressDialog();
                  // The marks model is applied only after the image is in the view, so it is laid
                  // over a loaded picture.
                  mMeasureImgView.setImgMeasureModel(finalModel);

                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                  super.onLoadFailed(e, errorDrawable);
                  dismissProgressDialog();
                }
              });
            }
          });

        }

      }
    }).start();
  }


  private void saveDrawImg() {
    //没有标记的时候不保存图片
    if (mMeasureImgView == null || mMeasureImgView.getDataModel() == null
        || (mMeasureImgView.getDataModel().textSignArray.size() <= 0
        && mMeasureImgView.getDataModel().lineArray.size() <= 0)) {

    } else {
      // The file name is the picture's no plus "-drawn.jpg"; for example, no "p1" gives
      // "p1-drawn.jpg".
      AppInfo.saveViewImage(mMeasureImgView, mPicModel.no + "-drawn.jpg");

    }
  }

  private void showEditDialog() {
    PicEditDialogFragment fragment = new PicEditDialogFragment();
    Bundle bundle = new Bundle();
    String tmp = titleTv.getText().toString();
    // The title "未命名" is passed as an empty name, so the dialog starts blank.
    bundle.putString("picName", "未命名".equals(tmp) ? "" : tmp);
    fragment.setArguments(bundle);
    fragment.setEditPicNameChangedListener(new PicEditDialogFragment.IEditPicName() {
      @Override
      public void onPicNameChanged(String name) {
        if (mPicModel == null) {
          return;
        }
        // Renaming is ignored until the row has loaded. The new name goes through HousePicUpdater,
        // the title is updated, and the view is flagged as changed.
        mPicModel.setPicName(name);
        HousePicUpdater picUpdater = new HousePicUpdater();
        picUpdater.updatePic(mPicModel);
        titleTv.setText(name);
        TextEvent event = new TextEvent();
        event.text = mPicModel.no;
        mMeasureImgView.setIsChange(true);
      }
    });

    fragment.show(getFragmentManager(), "EDIT_PIC_DIALOG_FRAGMENT");
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    mPicEditBottomDelegate.onAttach();
  }

  @Override
  public void onBackPressed() {
    dealBack();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.iv_back) {
      dealBack();
    } else if (v.getId() == R.id.tv_right) {
      //编辑
      showEditDialog();

    } else if (v.getId() == R.id.iv_bluetooth) {
      startActivity(new Intent(this, BluetoothActivity.class));
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    fullScreen();
    setContentView(R.layout.activity_house_pic_edit);
    // Assumes the launching intent carries extras with "no", as
    // HousePicAdapter.launch2PicEditActivity supplies.
    picNo = getIntent().getExtras().getString("no");
    initViews();
  }

  @Override
  protected void onDestroy() {
    // Pairs with the registrations in initViews, so this destroyed activity gets no further icon
    // updates.
    EventBus2.removeListener(15, this);
    EventBus2.removeListener(14, this);
    super.onDestroy();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    mPicEditBottomDelegate.onDetach();
  }

  @Override
  public void onEvent(int what, Event arg) {
    if (what == 15) {
      bluetoothIv.setImageResource(R.drawable.icon_bluetooth_linked);
    } else if (what == 14) {
      bluetoothIv.setImageResource(R.drawable.icon_bluetooth_unlink);
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  public void saveData() {
    // Requires mPicModel to be loaded; dealBack checks this before calling. saveDataRatio is
    // applied to the model before it is serialized.
    ImgMeasureModel model = mMeasureImgView.getDataModel();
    if (model != null) {
      model.saveDataRatio(mMeasureImgView);
      String json = model.toJson();
      mPicModel.descFile = json;
      BaseDao<HousePicModel> baseDao = new BaseDao<>();
      ContentValues values = new ContentValues();
      values.put("descFile", json);
      // Seconds since the epoch, for example 1234567890123 ms gives "1234567890".
      values.put("modifyTime", String.valueOf(System.currentTimeMillis() / 1000));
      values.put("isModify", 1);
      // The current picName is written as well, so a rename made in the dialog is stored with the
      // marks.
      values.put("picName", mPicModel.picName);

      // Updates the row whose no column equals this picture's no.
      baseDao.updateWhere(HousePicModel.class, values, "no", mPicModel.no);
      TextEvent event = new TextEvent();
      event.text = mPicModel.no;
      // Event 45 carries the picture's no in its text field.
      EventBus2.dispatchEvent(45, event);
    }
  }

}
