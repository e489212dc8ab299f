/*
 * Custom image view that paints a short stage label in its bottom-right corner over a filled
 * background shape with a slanted left edge. setStage stores the text and type, picks the
 * background color and clears init. The next onDraw then rebuilds the cached path and text
 * position from the view size and text bounds, and paints both unless the type is GONE. The paints
 * are created in the three-argument constructor, which the two-argument one delegates to.
 */
package com.jalnolio.c.view.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalnolio.c.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StageImageView extends ImageView {

    private Rect textBounds = new Rect();
    private boolean init = false;

    public StageImageView(Context context) {
        super(context);
    }

    String stage = "";
    Paint textPaint;
    Paint bgPaint;

    /**
     * YELLOW selects one color resource and any other type selects the other. Clearing init makes
     * the next onDraw rebuild the path; this method does not request a redraw itself.
     */
    public void setStage(String stage, int type) {
        this.stage = stage;
        this.stageType = type;
        bgPaint.setColor(getResources().getColor(type == YELLOW ? R.color.lib_color_5 : R.color.color_8acd63));
        init = false;
    }

    public StageImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getResources();
        textPaint = new TextPaint();
        bgPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        bgPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float size = getResources().getDimensionPixelSize(R.dimen.lib_text_32);

        textPaint.setTextSize(size);

    }

    public StageImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    Path path;

    int tx, ty;
    int stageType;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Recompute the label position and its background shape after the stage changes
        if (path == null || !init) {
            textPaint.getTextBounds(stage, 0, stage.length(), textBounds);
            int w = getWidth();
            int h = getHeight();

            int tw = textBounds.width();
            int th = textBounds.height();

            // Padding is a twentieth of the width. Example: w=200, h=100 and text bounds 60x20
            // give p=10, tx=130, ty=90 (the text baseline) and tm=10.
            int p = w / 20;

            tx = w - tw - p;
            ty = h - p;

            int tm = th / 2;

            // With those numbers the shape runs (120,60), (200,60), (200,100), (110,100) and
            // closes. The bottom-left corner sits tm further left, which slants the edge. The path
            // is rebuilt only after setStage, not on resize.
            path = new Path();
            path.moveTo(tx - p, ty - th - p);
            path.lineTo(w, ty - th - p);
            path.lineTo(w, h);
            path.lineTo(tx - tm - p, h);
            path.lineTo(tx - p, ty - th - p);
            path.close();
            init = true;
        }

        // For GONE the layout is still computed, but neither the shape nor the text is drawn.
        if (stageType != GONE) {
            canvas.drawPath(path, bgPaint);
            canvas.drawText(stage, tx, ty, textPaint);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility {
    }

    /**
     * Type values for setStage; only YELLOW and GONE are tested in this class.
     */
    public static final int GREEN = 8;
    public static final int YELLOW = 4;
    public static final int GONE = 0;

    private void test(@Visibility int type) {
    }

}
