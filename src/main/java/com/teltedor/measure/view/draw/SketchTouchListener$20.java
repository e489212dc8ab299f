package com.teltedor.measure.view.draw;

import android.content.ContentValues;
import android.text.TextUtils;

import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.teltedor.measure.util.PreferenceHelper;

class SketchTouchListener$20 implements Runnable {

    final SketchTouchListener outer;
    SketchTouchListener$20(final SketchTouchListener drawView) {
        outer = drawView;
    }
    /**
     * Blanks the quotation data of the linked sketch, saves the model as JSON and clears the
     * stored history and stack.
     */
    @Override
    public void run() {
        // mContext must be a SketchActivity, or this cast throws.
        String mSketchNo = ((SketchActivity) outer.mContext).getSketchNo();
        if (!TextUtils.isEmpty(mSketchNo)) {
            // 如果平面图关联了报价单，则清除报价单的数据
            BaseDao dao = new BaseDao<>();
            ContentValues values = new ContentValues();
            values.put("quotation_data", "");
            dao.updateWhere(HouseLayoutEntity.class, values, "no", mSketchNo);
        }
        PreferenceHelper.getInstance().setString("sketch_data", outer.mDrawModel.toJson4().toString());
        PreferenceHelper.getInstance().setString("histroy", "");
        PreferenceHelper.getInstance().setString("stack", "");
    }
}
