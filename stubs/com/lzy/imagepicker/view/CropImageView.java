// Stand-in for the lzy ImagePicker library (com.lzy.imagepicker.view.CropImageView): shows an
// image with a centred focus frame (a rectangle or a circle) and cuts out the part under it.
package com.lzy.imagepicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the image centre-cropped under a fixed, centred focus frame; getCropBitmap maps that frame
 * back through the image matrix to cut and scale the bitmap. Unlike the library's view, the image
 * cannot be dragged or zoomed, and no dark mask covers the area outside the frame.
 */
public class CropImageView extends ImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Style style = Style.RECTANGLE;
    private int focusWidth = 280;
    private int focusHeight = 280;
    private Bitmap bitmap;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
    }

    public void setFocus(Style style, int width, int height) {
        this.style = style;
        focusWidth = width;
        focusHeight = height;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    private RectF focusRect() {
        float w = Math.min(focusWidth, getWidth());
        float h = Math.min(focusHeight, getHeight());
        float left = (getWidth() - w) / 2;
        float top = (getHeight() - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF r = focusRect();
        if (style == Style.CIRCLE) {
            canvas.drawOval(r, framePaint);
        } else {
            canvas.drawRect(r, framePaint);
        }
    }

    /**
     * The part of the image under the focus frame, scaled to outX x outY. Without a laid-out view
     * the centre of the image in the frame's proportions is taken.
     */
    public Bitmap getCropBitmap(int outX, int outY) {
        if (bitmap == null) {
            return null;
        }
        RectF src;
        if (getWidth() > 0 && getHeight() > 0) {
            src = focusRect();
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            inverse.mapRect(src);
        } else {
            float ratio = focusWidth / (float) focusHeight;
            float w = Math.min(bitmap.getWidth(), bitmap.getHeight() * ratio);
            float h = w / ratio;
            src = new RectF((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, (bitmap.getWidth() + w) / 2, (bitmap.getHeight() + h) / 2);
        }
        int left = Math.max(0, (int) src.left);
        int top = Math.max(0, (int) src.top);
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, (int) src.width()));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, (int) src.height()));
        Bitmap cut = Bitmap.createBitmap(bitmap, left, top, width, height);
        return Bitmap.createScaledBitmap(cut, outX, outY, true);
    }
}
