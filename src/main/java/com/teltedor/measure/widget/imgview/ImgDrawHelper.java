/*
 * Draws the measuring overlay on an Android Canvas: two-headed measurement lines with an optional
 * length label, numbered point markers with a text callout box, and a magnifier inset in the top
 * corner away from the finger. All sizes are converted from dp once in init. One shared Paint is
 * reconfigured by each draw method before it draws, so paint state left by one call carries into
 * the next. drawLineModel and drawTextSignModel draw stored models through drawLine, drawDimension
 * and drawTextSign, and drawMagnifier asks getHitHandle which corner to use.
 */
package com.teltedor.measure.widget.imgview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.WindowManager;

import com.teltedor.measure.bean.ImgMeasureModel;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.DensityUtil;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.geometry.Vector2D;

public class ImgDrawHelper {
    private Context context;
    private Path arrowPath;
    private int screenWidth;
    /**
     * Shared by all draw methods and never reset between them, so any method that draws must set
     * its own style, colour and stroke rather than rely on the previous caller.
     */
    private Paint paint;
    private int handleRadius;
    private int strokeWidth;
    private int mainColor;
    private int magnifierSize;
    private float pointRadius;
    private int textBoxWidth;
    private int textBoxHeight;
    private int arrowLength;
    private int arrowHalfWidth;
    private float textSize;


    public ImgDrawHelper(Context context) {
        this.context = context;
        init();
    }


    /**
     * Converts each size from dp to pixels for the current display density; at a density of 2,
     * arrowLength becomes 140 px and magnifierSize 160 px. Calling it again recomputes the sizes
     * and replaces arrowPath but keeps the existing Paint.
     */
    protected void init() {
        handleRadius = DensityUtil.dpToPx(context, 10f);
        strokeWidth = DensityUtil.dpToPx(context, 2f);
        mainColor = Color.parseColor("#fd5a5b");
        magnifierSize = DensityUtil.dpToPx(context, 80f);
        pointRadius = DensityUtil.dpToPx(context, 8f);
        textBoxWidth = DensityUtil.dpToPx(context, 100f);
        textBoxHeight = DensityUtil.dpToPx(context, 28f);
        arrowLength = DensityUtil.dpToPx(context, 70f);
        arrowHalfWidth = DensityUtil.dpToPx(context, 18f);
        textSize = DensityUtil.dpToPx(context, 14f);
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        arrowPath = new Path();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Raw display width in pixels, used by drawTextSign to decide whether the callout box fits
        // to the right of a point.
        screenWidth = wm.getDefaultDisplay().getWidth();//屏幕宽度
    }


    /**
     * Draws a framed copy of the given bitmap in a top corner, with a stroke twice the normal
     * width. getHitHandle only returns 1 or 2, so exactly one branch runs on every call.
     */
    public void drawMagnifier(Canvas canvas, Bitmap bitmap, PointF point, int parentLeft, int parentTop, int parentRight, int parentBottom) {//放大镜
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth * 2);
        paint.setColor(mainColor);
        int hit = getHitHandle(point, parentLeft, parentTop, parentRight, parentBottom);
        if (hit == 2) {//触摸左上区域，放大镜画在右侧
            canvas.drawRect(parentRight - magnifierSize - strokeWidth, 0, parentRight - strokeWidth, magnifierSize + strokeWidth * 2, paint);
            canvas.drawBitmap(bitmap, parentRight - magnifierSize - strokeWidth, strokeWidth * 2, null);
            EventBus2.sendEvent(41);
        } else if (hit == 1) {
            canvas.drawRect(0f, 0f, magnifierSize + strokeWidth, magnifierSize + strokeWidth, paint);
            canvas.drawBitmap(bitmap, strokeWidth, strokeWidth, null);
            EventBus2.sendEvent(42);
        }
    }


    /**
     * Draws a filled arrowhead at each end pointing outward, then either the dimension label
     * (duration above 0) or a plain full-length line (duration 0 or less). Handle circles of
     * handleRadius are stroked only when showPoint is true.
     */
    public void drawLine(Canvas canvas, PointF p1, PointF p2, long duration, boolean showPoint) {//画线
        if (p1 == null || p2 == null) return;
        paint.setColor(mainColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        if (showPoint) {
            canvas.drawCircle(p1.x, p1.y, handleRadius, paint);
            canvas.drawCircle(p2.x, p2.y, handleRadius, paint);
        }
        Vector2D diff = new Vector2D(p1.x - p2.x, p1.y - p2.y);
        Vector2D xAsix = new Vector2D(1, 0);
        // Angle between the p2-to-p1 direction and the x axis in degrees; the sign of the cross
        // product decides whether it is added to or subtracted from the base rotation, so the
        // arrowhead turns the right way on either side of the x axis.
        float angle = (float) Math.toDegrees(diff.angleTo(xAsix));
        boolean larger180 = diff.cross(xAsix) < 0;
        canvas.save();//起点
        if (larger180)
            canvas.rotate(90 + angle, p1.x, p1.y);
        else
            canvas.rotate(90 - angle, p1.x, p1.y);
        // The triangle is built around the end point, pointing toward negative y, 20 px tall and
        // 30 px wide in raw pixels rather than dp. The rotated canvas turns it along the line, and
        // restore() undoes the rotation before the other end is drawn.
        arrowPath.reset();
        arrowPath.moveTo(p1.x, p1.y - 10);
        arrowPath.lineTo(p1.x - 15, p1.y + 10);
        arrowPath.lineTo(p1.x + 15, p1.y + 10);
        arrowPath.lineTo(p1.x, p1.y - 10);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(arrowPath, paint);
        canvas.restore();
        canvas.save();//终点
        // The far end uses a base of 270 instead of 90, half a turn from the start, so its
        // arrowhead points the opposite way along the line.
        if (larger180)
            canvas.rotate(270 + angle, p2.x, p2.y);
        else
            canvas.rotate(270 - angle, p2.x, p2.y);
        arrowPath.reset();
        arrowPath.moveTo(p2.x, p2.y - 10);
        arrowPath.lineTo(p2.x - 15, p2.y + 10);
        arrowPath.lineTo(p2.x + 15, p2.y + 10);
        arrowPath.lineTo(p2.x, p2.y - 10);
        // Paint is still in FILL style from the start arrowhead, so no style change is needed
        // here.
        canvas.drawPath(arrowPath, paint);
        canvas.restore();
        if (duration > 0) {//画测量标注
            drawDimension(canvas, p1, p2, duration);
        } else {//画辅助线
            canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
        }
    }

    /**
     * Same as the full method with duration 0, so only the arrowheads and the plain line are
     * drawn, never a label.
     */
    public void drawLine(Canvas canvas, PointF p1, PointF p2, boolean showPoint) {//画线
        drawLine(canvas, p1, p2, 0, showPoint);

    }


    /**
     * Splits the line at its midpoint into two short stroked segments, p1 to leftPt and rightPt to
     * p2. This leaves an arrowLength gap that holds a white box outlined in mainColor, with the
     * length text centred inside. At density 2, arrowLength is 140 px, so leftPt and rightPt each
     * sit 70 px from the midpoint, and the box reaches arrowHalfWidth/2 = 18 px to either side of
     * the line, 36 px across.
     */
    private void drawDimension(Canvas canvas, PointF p1, PointF p2, long duration) {
        PointF midPt = new PointF((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
        Vector2D leftVec = new Vector2D(p1.x - midPt.x, p1.y - midPt.y).normalize().scale(arrowLength / 2);
        PointF leftPt = new PointF(midPt.x + leftVec.getX(), midPt.y + leftVec.getY());//左边短线终点
        Vector2D rightVec = leftVec.rotate(180); //中点右方向(指向终点方向)
        PointF rightPt = new PointF(midPt.x + rightVec.getX(), midPt.y + rightVec.getY());//右

        // Perpendicular to the line at leftPt; this vector and its half-turn give the two box
        // corners on either side of the line.
        Vector2D leftTop = new Vector2D(p1.x - leftPt.x, p1.y - leftPt.y).rotate(90).normalize().scale(arrowHalfWidth / 2);//箭头边的垂直方向
        PointF leftLeftTop = new PointF(leftPt.x + leftTop.getX(), leftPt.y + leftTop.getY());//左上点
        Vector2D left2rightVec = leftTop.rotate(180);
        PointF leftRightTop = new PointF(leftPt.x + left2rightVec.getX(), leftPt.y + left2rightVec.getY());//右上点

        // left2rightVec is reused to hold the full p1-to-p2 direction; scaled to arrowLength, it
        // carries both corners from the leftPt side across to the rightPt side.
        left2rightVec.setX(p2.x - p1.x);//左到右
        left2rightVec.setY(p2.y - p1.y);
        Vector2D boxVec = left2rightVec.normalize().scale(arrowLength);
        PointF leftLeftEnd = new PointF(leftLeftTop.x + boxVec.getX(), leftLeftTop.y + boxVec.getY());//左上到右点
        PointF leftRightEnd = new PointF(leftRightTop.x + boxVec.getX(), leftRightTop.y + boxVec.getY());//右上到右点

        canvas.drawLine(p1.x, p1.y, leftPt.x, leftPt.y, paint);//左短线
        canvas.drawLine(rightPt.x, rightPt.y, p2.x, p2.y, paint);//右短线

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        Path path = new Path();
        path.moveTo(leftLeftTop.x, leftLeftTop.y);
        path.lineTo(leftRightTop.x, leftRightTop.y);
        path.lineTo(leftRightEnd.x, leftRightEnd.y);
        path.lineTo(leftLeftEnd.x, leftLeftEnd.y);
        path.lineTo(leftLeftTop.x, leftLeftTop.y);
        // Filled first and stroked second, so the mainColor outline stays visible over the white
        // body.
        canvas.drawPath(path, paint);//内箭头
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(mainColor);
        canvas.drawPath(path, paint);//外箭头

        // The text path reuses the same Path and runs from the p1 side to the p2 side, so the text
        // reads in that direction along the line.
        path.reset();
        path.moveTo(leftPt.x, leftPt.y);
        path.lineTo(rightPt.x, rightPt.y);//数字之中线
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        Rect tbox = new Rect();
        String txt = String.valueOf(duration) + "mm";

        paint.getTextBounds(txt, 0, txt.length(), tbox);
        int textHeight = tbox.height();
        // Half the measured text height is used as the vertical offset, pushing the baseline down
        // so the glyphs sit centred on the line. The text is the duration followed by "mm", so 125
        // gives "125mm".
        canvas.drawTextOnPath(txt, path, 0, textHeight / 2, paint); //画字
    }

    /**
     * Returns 2 when the point lies in a square of magnifierSize*3/2 + 15 px at the parent's
     * top-left, otherwise 1; a point in the top-right square also yields 1. With magnifierSize at
     * 160 px, the square is 240 + 15 = 255 px on a side.
     */
    public int getHitHandle(PointF pt, int parentLeft, int parentTop, int parentRight, int parentBottom) {//点击放大镜模式
        int mode = 1;
        RectF leftRect = new RectF(parentLeft, parentTop, parentLeft + magnifierSize * 3 / 2 + 15, parentTop + magnifierSize * 3 / 2 + 15);
        RectF rightRect = new RectF(parentRight - magnifierSize * 3 / 2 - 15, parentTop, parentRight, parentTop + magnifierSize * 3 / 2 + 15);
        // The point's y is shifted by parentTop before the test, and the rectangle itself also
        // starts at parentTop.
        if (leftRect.contains(pt.x, pt.y + parentTop)) {//触摸左按钮
            mode = 2;
        } else if (rightRect.contains(pt.x, pt.y + parentTop)) {//触摸右按钮，保持默认值
        }
        return mode;
    }


    /**
     * Draws a dark translucent callout: a pointer starting pointRadius + 3 px from the centre,
     * widening into a box textBoxHeight tall and textBoxWidth long. The text is ellipsized to
     * textBoxWidth - 20 px. The fill style comes from the caller, which sets FILL before calling.
     */
    private void drawTextSign(Canvas canvas, ImgMeasureModel.TextSignModel model) {//文字标识
        String content = model.textContent != null ? model.textContent : "";
        // Flips the callout to the left when it would pass the screen edge. With a 1080 px screen,
        // a 200 px box and a point at x = 900, the sum 900 + 200 + 25 = 1125 exceeds 1080, so the
        // direction is -1.
        int arrowDirection = screenWidth < model.centerPoint.x + textBoxWidth + 25 ? -1 : 1;//是否正向
        Path p = new Path();
        p.moveTo(model.centerPoint.x + (pointRadius + 3) * arrowDirection, model.centerPoint.y);
        p.lineTo(model.centerPoint.x + (pointRadius + 11) * arrowDirection, model.centerPoint.y - textBoxHeight / 2);
        p.lineTo(model.centerPoint.x + (pointRadius + 11 + textBoxWidth) * arrowDirection, model.centerPoint.y - textBoxHeight / 2);
        p.lineTo(model.centerPoint.x + (pointRadius + 11 + textBoxWidth) * arrowDirection, model.centerPoint.y + textBoxHeight / 2);
        p.lineTo(model.centerPoint.x + (pointRadius + 11) * arrowDirection, model.centerPoint.y + textBoxHeight / 2);
        p.lineTo(model.centerPoint.x + (pointRadius + 3) * arrowDirection, model.centerPoint.y);
        paint.setColor(Color.parseColor("#99000000"));
        canvas.drawPath(p, paint);
        p.reset();
        int maxLen = textBoxWidth - 20;
        paint.setTextSize(textSize);
        TextPaint tPaint = new TextPaint(paint);
        String txt = TextUtils.ellipsize(content, tPaint, maxLen, TextUtils.TruncateAt.END).toString();
        // The text path always runs left to right, so its start and end are swapped on the flipped
        // side to keep the text upright.
        if (arrowDirection == 1) {
            p.moveTo(model.centerPoint.x + (pointRadius + 13) * arrowDirection, model.centerPoint.y);
            p.lineTo(model.centerPoint.x + (pointRadius + 11 + textBoxWidth) * arrowDirection, model.centerPoint.y);
        } else {
            p.moveTo(model.centerPoint.x + (pointRadius + 11 + textBoxWidth) * arrowDirection, model.centerPoint.y);
            p.lineTo(model.centerPoint.x + (pointRadius + 13) * arrowDirection, model.centerPoint.y);
        }
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        // A fixed 10 px vertical offset lowers the baseline below the box's centre line.
        canvas.drawTextOnPath(txt == null ? "" : txt, p, 0, 10, paint); //画字
    }

    /**
     * Passes lineContent as the label value and isEdit as the handle flag. Any exception is logged
     * and swallowed, so one bad model skips its line instead of breaking the whole draw pass.
     */
    public void drawLineModel(Canvas canvas, ImgMeasureModel.LineModel model, boolean showPoint) { //画线模式
        try {
            if (model != null) {
                drawLine(canvas, model.startPoint, model.endPoint, model.lineContent, model.isEdit);
            }
        } catch (Exception e) {
            LogUtil2.logInfo("ImgDrawHelper", e.getMessage());
        }
    }

    /**
     * Draws a solid dot at the sign's centre, plus a half-transparent halo of radius pointRadius +
     * 8 while the sign is being edited. When number is above 0 it is drawn inside the dot, and the
     * callout follows. Nothing is drawn when the model or its centre is null.
     */
    public void drawTextSignModel(Canvas canvas, ImgMeasureModel.TextSignModel model, int number) {//画标签
        if (model != null && model.centerPoint != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mainColor);
            if (model.isEdit) {
                paint.setAlpha(125);
                canvas.drawCircle(model.centerPoint.x, model.centerPoint.y, pointRadius + 8, paint);
            }
            // Restores full opacity after the halo so the dot itself is solid.
            paint.setAlpha(255);
            canvas.drawCircle(model.centerPoint.x, model.centerPoint.y, pointRadius, paint);

            if (number > 0) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(textSize);
                Path p = new Path();
                p.moveTo(model.centerPoint.x - pointRadius, model.centerPoint.y);
                p.lineTo(model.centerPoint.x + pointRadius, model.centerPoint.y);
                paint.setTextAlign(Paint.Align.CENTER);
                Rect tbox = new Rect();
                String txt = String.valueOf(number);
                paint.getTextBounds(txt, 0, txt.length(), tbox);
                int textHeight = tbox.height();
                // The number is centred horizontally on a path across the dot's diameter and
                // lowered by half its height to sit in the middle; the colour then returns to
                // mainColor.
                canvas.drawTextOnPath(String.valueOf(number), p, 0, textHeight / 2, paint); //画字
                paint.setColor(mainColor);
            }
            drawTextSign(canvas, model);
        }
    }


}
