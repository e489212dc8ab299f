/*
 * Feeds a RecyclerView with picture items, each showing a Glide-loaded thumbnail, a name and a
 * check mark. In common mode, tapping an item opens HousePicEditActivity for that item's no. In
 * delete mode, a tap adds or removes the item's no in the shared mDeleteIds builder, and
 * deleteCheckdPic later drops every listed item whose no is in it. setModel switches between the
 * two modes and rebinds all rows. changeData reloads one item from the database by no, so an
 * edited picture shows its stored state.
 */
package com.teltedor.measure.view.draw;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.teltedor.measure.R;
import com.teltedor.measure.bean.HousePicModel;
import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.util.DensityUtil;
import com.teltedor.measure.util.DeviceInfo;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.ui.helper.CommonUtils;

import java.util.ArrayList;

class HousePicAdapter extends RecyclerView.Adapter<HousePicAdapter.HousePicHolder> {

  private static final String TAG = "HousePicAdapter";
  private ArrayList<HousePicModel> mDatas;
  private RecyclerView mRecycleView;
  private Context mContext;

  final public static int MODEL_COMMON = 0;
  final public static int MODEL_DELETE = 1;

  int mModel = MODEL_COMMON;
  /**
   * Selected picture numbers joined with a trailing comma after each, e.g. "a,b,". Membership is
   * tested by exact id match against the comma-delimited entries.
   */
  StringBuilder mDeleteIds = new StringBuilder();

  private int width, height;


  public HousePicAdapter(RecyclerView recyclerView) {
    mRecycleView = recyclerView;
    mContext = recyclerView.getContext();
    if (width == 0 || height == 0) {

      // Half the screen width minus 15 pixels, for example (1080 - 15) / 2 = 532. The height is
      // 132 dp converted to pixels.
      width = (DensityUtil.getScreenWidth(mContext.getApplicationContext()) - 15) / 2;
      height = DensityUtil.dp2px(mContext.getApplicationContext(), 132.0F);
    }
  }

  /**
   * 启动编辑图片的Activity
   *
   * @param model HousePicModel
   */
  final void launch2PicEditActivity(HousePicModel model) {
    Intent intent = new Intent(mContext, HousePicEditActivity.class);
    // The edit activity reads this "no" extra in onCreate, and it fails there if the extra is
    // absent.
    intent.putExtra("no", model.no);
    mContext.startActivity(intent);
  }

  public void addData(HousePicModel d) {
    if (d != null) {
      if (mDatas == null) {
        mDatas = new ArrayList<>();
      }
      mDatas.add(d);
      notifyDataSetChanged();
    }

  }

  public void changeData(String no) {
    BaseDao<HousePicModel> baseDao = new BaseDao<>();
    // Only the first matching row is used. With no match, the list is left as it is and no refresh
    // happens.
    ArrayList<HousePicModel> tmp = (ArrayList<HousePicModel>) baseDao.queryByEq(HousePicModel.class, "no", no);
    if (tmp == null || tmp.size() <= 0) {
      return;
    }
    HousePicModel data = tmp.get(0);
    // Expects mDatas to have been set already. Only the first item with an equal no is replaced.
    for (int i = 0; i < mDatas.size(); i++) {
      if (no.equals(mDatas.get(i).no)) {
        mDatas.set(i, data);
        break;
      }
    }
    notifyDataSetChanged();
  }

  public void clearDeleteIds() {
    // Empties the builder in place, so the same object stays shared with the click listeners.
    mDeleteIds.delete(0, mDeleteIds.length());
  }

  public void deleteCheckdPic() {
    LogUtil2.logDebug(TAG,
        "deleted id is " + mDeleteIds.toString() + "mData.size is " + mDatas.size());
    if (mDeleteIds == null || mDatas == null) {
      return;
    }
    ArrayList<HousePicModel> deleteModels = new ArrayList<>();
    for (int i = 0; i < mDatas.size(); i++) {
      // Prefixing a comma makes every entry comma-bounded, so a partial id cannot match. For
      // example, ids "112," become ",112,", which contains ",112," but not ",12,".
      if (("," + mDeleteIds.toString()).contains("," + mDatas.get(i).no + ",")) {
        deleteModels.add(mDatas.get(i));
      }

    }

    // Items are collected first and removed after the loop so the list is not changed while it is
    // indexed. mDeleteIds is not cleared here; clearDeleteIds does that.
    mDatas.removeAll(deleteModels);
    notifyDataSetChanged();
  }

  public ArrayList<HousePicModel> getDatas() {
    return mDatas;
  }

  public String[] getDeleteIds() {
    // split drops trailing empty strings, so "a,b," gives ["a","b"]. An empty builder gives null
    // rather than an empty array.
    return TextUtils.isEmpty(mDeleteIds) ? null : mDeleteIds.toString().split(",");
  }

  @Override
  public int getItemCount() {
    return mDatas == null ? 0 : mDatas.size();
  }

  public boolean hasDeletePic() {

    // True only when at least one id has been collected.
    return !(TextUtils.isEmpty(mDeleteIds) || getDeleteIds().length <= 0);

  }

  @Override
  public void onBindViewHolder(final HousePicHolder holder, int position) {

    final HousePicModel model = mDatas.get(position);
    String url = model.localUrl;
    // A local file path is preferred. Otherwise the remote picUrl is loaded with the suffix
    // appended.
    if (TextUtils.isEmpty(url)) {
      url = model.picUrl + "@!200x150";
    }
    Glide.with(mContext).load(url).centerCrop().into(new GlideDrawableImageViewTarget(holder.picView) {
      @Override
      public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
        super.onResourceReady(drawable, anim);
      }
    });

    holder.nameView.setText(model.picName);

    // Recycled holders keep their old visibility, so every bind sets it explicitly. INVISIBLE
    // keeps the check mark's layout space.
    if (mModel == MODEL_DELETE && ("," + mDeleteIds.toString()).contains("," + model.no + ",")) {
      holder.checkView.setVisibility(View.VISIBLE);
    } else {
      holder.checkView.setVisibility(View.INVISIBLE);
    }

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mModel == MODEL_DELETE) {

          // Tapping toggles selection: an absent no is appended with its trailing comma, and a
          // present one is removed.
          if (!("," + mDeleteIds.toString()).contains("," + model.no + ",")) {
            holder.checkView.setVisibility(View.VISIBLE);
            mDeleteIds.append(model.no).append(",");
            LogUtil2.logDebug(TAG, "data:" + mDeleteIds.toString());
          } else {
            holder.checkView.setVisibility(View.GONE);
            // Removes the exact "no," entry, then refills the same builder so other references to
            // it stay valid.
            String tmp = ("," + mDeleteIds.toString()).replace("," + model.no + ",", ",").substring(1);
            mDeleteIds.delete(0, mDeleteIds.length());
            mDeleteIds.append(tmp);

          }

        } else {
          launch2PicEditActivity(model);
        }
      }
    });
  }

  @Override
  public HousePicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(mContext)
        .inflate(R.layout.layout_house_pic_item, parent, false);
    return new HousePicHolder(v);
  }

  public void setDatas(ArrayList<HousePicModel> datas) {
    mDatas = datas;
    notifyDataSetChanged();

  }

  /**
   * Both branches refresh, so every row rebinds its check mark against the new mode. The selected
   * ids are kept across the switch.
   */
  public void setModel(int model) {
    mModel = model;
    if (model == MODEL_DELETE) {
      notifyDataSetChanged();
    } else {
      notifyDataSetChanged();

    }
  }

  public static class HousePicHolder extends RecyclerView.ViewHolder {
    public ImageView picView;
    public ImageView checkView;
    public TextView nameView;

    public HousePicHolder(View itemView) {
      super(itemView);
      int w = DeviceInfo.getScreenWidth(itemView.getContext());
      picView = (ImageView) itemView.findViewById(R.id.iv_house_pic);
      CommonUtils.setViewHeightScaled(picView, .62f, w / 2);

      checkView = (ImageView) itemView.findViewById(R.id.iv_house_pic_check);
      nameView = (TextView) itemView.findViewById(R.id.tv_house_pic_name);
    }
  }

}
