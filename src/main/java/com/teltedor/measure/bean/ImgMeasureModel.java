/*
 * Holds the lines and text signs drawn over a measured image and converts their points between
 * view pixels and size-independent ratios. saveDataRatio divides every point by the
 * MeasureImageView's width and height before toJson stores the model, and parseRatioData
 * multiplies them back after fromJson loads it. Both change the points in place, so they must
 * alternate, because running either one twice scales twice. getSelectorModel hit-tests a touch
 * point against the marks while they are in pixel form.
 */
package com.teltedor.measure.bean;

import android.graphics.RectF;
import android.text.TextUtils;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.util.DensityUtil;
import com.teltedor.measure.util.DeviceInfo;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.widget.imgview.MeasureImageView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class ImgMeasureModel implements Serializable {

    private static final String TAG = "ImgMeasureModel";

    public ArrayList<LineModel> lineArray = new ArrayList<>();
    public ArrayList<TextSignModel> textSignArray = new ArrayList<>();

    /**
     * Returns null for a null or empty string, and also when Gson throws, after logging the
     * message.
     */
    public static ImgMeasureModel fromJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) return null;
        ImgMeasureModel measureModel = null;
        try {
            measureModel = new Gson().fromJson(jsonStr, ImgMeasureModel.class);
        } catch (Exception e) {
            LogUtil2.logInfo(TAG, e.getMessage());
        }
        return measureModel;
    }

    /**
     * Turns a ratio back into pixels in place: (0.25, 0.5) on an 800 x 600 view becomes (200,
     * 300). A non-positive size leaves the point in ratio form.
     */
    private void fromRatio(PointF pointf, float imwidth, float imheight) {
        if (imwidth <= 0 || imheight <= 0 || pointf == null)
            return;
        float width = pointf.x;
        float height = pointf.y;
        pointf.x = width * imwidth;
        pointf.y = height * imheight;
    }

    // 判断点是否在文字框内
    private boolean isTextContasPoint(TextSignModel textSignModel, PointF pointf) {
        // A tap within 40 pixels of the center is a hit at once. Otherwise the point is tested
        // against a label box 100 dp wide and 28 dp tall, centered vertically on the sign.
        if (textSignModel == null || pointf == null || textSignModel.centerPoint == null)
            return false;

        float distance = GeometryUtil.distance(textSignModel.centerPoint, pointf);
        if (distance < 40f) {
            return true;
        }

        int screenWidth = DeviceInfo.getScreenWidth(MeasureApi.mContext);

        int boxWidth = DensityUtil.dp2px(MeasureApi.mContext, 100f);
        int boxHeight = DensityUtil.dp2px(MeasureApi.mContext, 28f);


        // The box sits right of the center unless it would pass the screen width with a 25 px
        // margin; in that case it goes to the left. With a 1080 px screen and a 300 px box, a
        // center at x = 800 gives 800 + 300 + 25 = 1125 > 1080, so the box spans x 500 to 800.
        boolean locationLeft = (screenWidth < textSignModel.centerPoint.x + boxWidth + 25) ? false : true;
        RectF rectF = null;
        if (locationLeft) {
            rectF = new RectF(textSignModel.centerPoint.x, textSignModel.centerPoint.y - boxHeight / 2,
                    textSignModel.centerPoint.x + boxWidth, textSignModel.centerPoint.y + boxHeight / 2);
        } else {
            rectF = new RectF(textSignModel.centerPoint.x - boxWidth, textSignModel.centerPoint.y - boxHeight / 2,
                    textSignModel.centerPoint.x, textSignModel.centerPoint.y + boxHeight / 2);
        }
        return rectF.contains(pointf.x, pointf.y);
    }

    /**
     * Stores each coordinate as a fraction of the view size, passed through
     * CommonUtils.roundTo4Digits: (200, 300) on an 800 x 600 view becomes (0.25, 0.5).
     */
    private void toRatio(PointF pointf, float imwidth, float imheight) {
        if (imwidth <= 0 || imheight <= 0 || pointf == null)
            return;
        float width = pointf.x;
        float height = pointf.y;
        float xratio = CommonUtils.roundTo4Digits(width / imwidth);
        float yratio = CommonUtils.roundTo4Digits(height / imheight);
        pointf.x = xratio;
        pointf.y = yratio;
    }

    /**
     * Returns the first TextSignModel hit in list order, else the first LineModel hit, else null.
     * Text is checked first, so a sign lying on a line can still be picked.
     */
    public Object getSelectorModel(PointF pointF) {
        // 得到选中的文字
        Object seleObject = null;
        for (TextSignModel item : textSignArray) {
            if (isTextContasPoint(item, pointF)) {
                seleObject = item;
                break;
            }
        }
        if (seleObject != null) {
            return seleObject;
        }

        // 得到选中的线
        for (LineModel item : lineArray) {
            if (isLineContansPoint(item, pointF)) {
                seleObject = item;
                break;
            }
        }

        return seleObject;
    }

    /**
     * Builds a four-corner band from two offsetLine calls at distance 30, which differ only in
     * their last argument, and tests the point against that band. Only the model and the point are
     * null-checked, not the endpoints.
     */
    public boolean isLineContansPoint(LineModel lineModel, PointF point) {

        if (lineModel == null || point == null)
            return false;

        BoxModel startBoxModel = GeometryUtil.offsetLine(30f, lineModel.startPoint, lineModel.endPoint, 0);
        BoxModel endBoxModel = GeometryUtil.offsetLine(30f, lineModel.startPoint, lineModel.endPoint, 1);

        ArrayList<PointF> polygon = new ArrayList<PointF>();
        polygon.add(startBoxModel.start);
        polygon.add(startBoxModel.end);
        polygon.add(endBoxModel.end);
        polygon.add(endBoxModel.start);

        return GeometryUtil.isPointInPolygon(polygon, point);
    }

    /**
     * Call this after the view is laid out, because a width or height of 0 makes fromRatio skip
     * every point.
     */
    public void parseRatioData(MeasureImageView measureImageView) {
        if (measureImageView == null)
            return;
        float width = measureImageView.getWidth();
        float height = measureImageView.getHeight();
        for (int i = 0; i < lineArray.size(); i++) {
            fromRatio(lineArray.get(i).startPoint, width, height);
            fromRatio(lineArray.get(i).endPoint, width, height);
        }

        for (int i = 0; i < textSignArray.size(); i++) {
            fromRatio(textSignArray.get(i).centerPoint, width, height);
        }
    }

    /**
     * Mutates the live points, so the model needs parseRatioData again before pixel use such as
     * getSelectorModel.
     */
    public void saveDataRatio(MeasureImageView measureImageView) {
        if (measureImageView == null)
            return;

        float width = measureImageView.getWidth();
        float height = measureImageView.getHeight();
        for (int i = 0; i < lineArray.size(); i++) {
            toRatio(lineArray.get(i).startPoint, width, height);
            toRatio(lineArray.get(i).endPoint, width, height);
        }

        for (int i = 0; i < textSignArray.size(); i++) {
            toRatio(textSignArray.get(i).centerPoint, width, height);
        }
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static class LineModel implements Serializable {

        public PointF startPoint;
        public PointF endPoint;
        public String no;
        public long lineContent;
        public boolean isEdit;

        /**
         * Copies the given points, so later changes to the caller's objects do not move the line.
         */
        public static LineModel newInstance(PointF start, PointF end) {
            LineModel model = new LineModel();
            model.startPoint = new PointF(start.x, start.y);
            model.endPoint = new PointF(end.x, end.y);
            model.no = CommonUtils.generateUuid();
            model.lineContent = 0;
            model.isEdit = false;
            return model;
        }

        /**
         * Deep-copies both endpoints but keeps the same no. Unlike in TextSignModel, isEdit here
         * is not transient, so serialization keeps it.
         */
        public LineModel copy() {
            LineModel model = new LineModel();
            model.startPoint = new PointF(startPoint.x, startPoint.y);
            model.endPoint = new PointF(endPoint.x, endPoint.y);
            model.no = no;
            model.lineContent = lineContent;
            model.isEdit = isEdit;

            return model;
        }
    }

    public static class TextSignModel implements Serializable {
        public String no;
        public PointF centerPoint;
        public String textContent;  //文字内容
        public transient boolean isEdit;   //反序列化时，为false

        /**
         * Stores the passed center object itself rather than a copy, so moving that PointF later
         * moves the sign.
         */
        public static TextSignModel newInstance(PointF center) {
            TextSignModel model = new TextSignModel();
            model.centerPoint = center;
            model.no = CommonUtils.generateUuid();
            model.textContent = "";
            model.isEdit = false;
            return model;
        }

        public TextSignModel copy() {
            TextSignModel model = new TextSignModel();
            model.no = no;
            model.centerPoint = new PointF(centerPoint.x, centerPoint.y);
            model.textContent = textContent;
            model.isEdit = isEdit;

            return model;
        }
    }
}
