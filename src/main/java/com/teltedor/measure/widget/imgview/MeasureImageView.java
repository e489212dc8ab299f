/*
 * Image view that overlays the measurement lines and numbered text signs of an ImgMeasureModel,
 * plus an in-progress line and a magnifier. Gestures go through MeasureTouchHandler, and this view
 * switches the handler's numeric mode as lines and signs are added, edited or removed. EventBus2
 * events, registered while the view is attached, set line content, delete items, update text and
 * change modes. The selected line and sign are tracked as positions in the model's lists, with -1
 * meaning none. setImgMeasureModel must run before any method that reads the model.
 */
package com.teltedor.measure.widget.imgview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltedor.measure.bean.ImgMeasureModel;
import com.teltedor.measure.bean.ImgMeasureModel.LineModel;
import com.teltedor.measure.bean.ImgMeasureModel.TextSignModel;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.Event;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.EventListener;
import com.teltedor.measure.util.LongEvent;
import com.teltedor.measure.util.PathEvent;
import com.teltedor.measure.util.TokenEvent;

/**
 * 测量图片显示
 */
@SuppressLint("AppCompatCustomView")
public class MeasureImageView extends ImageView implements EventListener {
    /**
     * Created by initAttacher and kept across calls unless its image view is gone; this class sets
     * it to modes 1 through 5.
     */
    MeasureTouchHandler attacher;
    /**
     * When set, initAttacher applies it over FIT_CENTER once and then clears it.
     */
    private ScaleType scaleType;
    // 数据模型
    private ImgMeasureModel dataModel;
    // 绘制工具
    private ImgDrawHelper drawer;
    // 被拖动的线条在集合中的位置
    private int lineIndex = -1;
    // 被编辑的文字标识在集合中的位置
    private int textIndex = -1;
    /**
     * Set true whenever a line or sign is added or selected; only setIsChange resets it.
     */
    private boolean changed = false;
    // 放大镜的中心点
    private PointF focusPoint;
    // 放大镜的镜头
    private Bitmap bitmap;
    /**
     * Endpoints of the line being drawn. Both must be set to draw or finish the line, and endPoint
     * also anchors the magnifier.
     */
    private PointF startPoint;
    private PointF endPoint;

    public MeasureImageView(Context context) {
        this(context, null);
    }

    public MeasureImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // The three-argument constructor has already run initAttacher. This line sets MATRIX and
        // runs initAttacher again, which sets FIT_CENTER, so FIT_CENTER is the scale type that
        // remains.
        super.setScaleType(ScaleType.MATRIX);
        this.initAttacher();
    }

    public MeasureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initAttacher();
    }

    /**
     * 绘制测量线条
     */
    private void drawMeasureLine(Canvas canvas) {
        if (startPoint != null && endPoint != null) {
            drawer.drawLine(canvas, startPoint, endPoint, true);
        }
    }

    /**
     * 更新文字标识
     */
    private void updateTextSign(String pToken) {
        // Empty or null tokens are ignored, and so is the case with no sign selected.
        if (!TextUtils.isEmpty(pToken) && textIndex >= 0) {
            dataModel.textSignArray.get(textIndex).textContent = pToken;
            this.clearTextSelection();
            attacher.setMode(1);
            this.invalidate();
        }
    }

    /**
     * 绘制已记录的线条和文字标识
     */
    private void drawMarks(Canvas canvas) {
        if (dataModel != null) {
            for (LineModel lineModel : dataModel.lineArray) {
                drawer.drawLineModel(canvas, lineModel, false);
            }
            // Signs are numbered from 1 in list order, so after the second of three is removed the
            // third shows as 2.
            int sequence = 0;
            for (TextSignModel signModel : dataModel.textSignArray) {
                drawer.drawTextSignModel(canvas, signModel, ++sequence);
            }
        }
    }

    /**
     * 显示Toast信息
     */
    private void showToast(String pMsg) {
        Toast.makeText(this.getContext(), pMsg, Toast.LENGTH_SHORT).show();
    }

    private void deleteTextSign() {
        if (textIndex >= 0) {
            // Removal shifts the later signs down one position. lineIndex is unaffected because it
            // indexes the other list.
            dataModel.textSignArray.remove(textIndex);
            attacher.setMode(1);
            textIndex = -1;
            this.invalidate();
            showToast("删除成功");
        }
    }

    /**
     * 初始化图片变幻工具
     */
    protected void initAttacher() {
        // Reuses the handler unless it is null or has lost its image view, but creates a new draw
        // helper on every call.
        if (attacher == null || attacher.getImageView() == null) {
            attacher = new MeasureTouchHandler(this);
        }
        this.setScaleType(ScaleType.FIT_CENTER);
        if (this.scaleType != null) {
            this.setScaleType(scaleType);
            this.scaleType = null;
        }
        this.drawer = new ImgDrawHelper(this.getContext());
    }

    /**
     * 设置当前线条的内容
     */
    public void setLineContent(long timestamp) {
        // Needs a positive timestamp and a selection inside the list bounds. The timestamp is
        // stored as the line's content, and the selection is then cleared.
        if (timestamp > 0 && lineIndex >= 0 && lineIndex < dataModel.lineArray.size()) {
            dataModel.lineArray.get(lineIndex).lineContent = timestamp;
            attacher.setMode(1);
            clearLineSelection();
            invalidate();
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void deleteLine() {
        if (lineIndex >= 0 && lineIndex < dataModel.lineArray.size()) {
            dataModel.lineArray.remove(lineIndex);
            attacher.setMode(1);
            // lineIndex is reset first, so the clearLineSelection call below finds no selection
            // and does nothing.
            lineIndex = -1;
            clearLineSelection();
            invalidate();
            showToast("删除成功");
        }
    }

    /** The line being drawn, from start to end; finishLine adds it. */
    public void setMeasureLine(PointF start, PointF end) {
        this.startPoint = start;
        this.endPoint = end;
    }

    /**
     * 由起止点生成线条,并加入模型
     */
    public void finishLine() {
        if (startPoint != null && endPoint != null) {
            LineModel lineModel = LineModel.newInstance(startPoint,
                    endPoint);
            this.dataModel.lineArray.add(lineModel);
            // The new line becomes the selection at the last index. Clearing the endpoints ends
            // the in-progress line, and the magnifier then follows focusPoint, if one is set.
            lineModel.isEdit = true;
            this.startPoint = null;
            this.endPoint = null;
            lineIndex = this.dataModel.lineArray.size() - 1;
            attacher.setMode(4);
            EventBus2.sendEvent(34);
            this.changed = true;
        }
    }

    /**
     * 清楚线条的选择状态
     */
    public void clearLineSelection() {
        // Requires dataModel and an index that is still inside lineArray.
        if (lineIndex >= 0) {
            dataModel.lineArray.get(lineIndex).isEdit = false;
            lineIndex = -1;
        }
    }

    /**
     * 清除文字标识的选择状态
     */
    public void clearTextSelection() {
        if (textIndex >= 0) {
            dataModel.textSignArray.get(textIndex).isEdit = false;
            textIndex = -1;
        }
    }

    public MeasureTouchHandler getAttacher() {
        return this.attacher;
    }

    public ImgMeasureModel getDataModel() {
        return this.dataModel;
    }

    /**
     * Assumes a line is selected; with lineIndex at -1 the list is asked for position -1.
     */
    public LineModel getDragLineModel() {
        return this.dataModel.lineArray.get(this.lineIndex);
    }

    public TextSignModel getDragTextModel() {
        return this.dataModel.textSignArray.get(this.textIndex);
    }

    @Override
    protected void onAttachedToWindow() {
        // Runs initAttacher again, so a handler that lost its image view is replaced before events
        // resume. The six registrations here match the six removals in onDetachedFromWindow.
        this.initAttacher();
        super.onAttachedToWindow();
        EventBus2.addListener(33, this);
        EventBus2.addListener(35, this);
        EventBus2.addListener(37, this);
        EventBus2.addListener(38, this);
        EventBus2.addListener(40, this);
        EventBus2.addListener(EventBus2.DEFAULT_EVENT_TYPE, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus2.removeListener(33, this);
        EventBus2.removeListener(35, this);
        EventBus2.removeListener(37, this);
        EventBus2.removeListener(38, this);
        EventBus2.removeListener(40, this);
        EventBus2.removeListener(EventBus2.DEFAULT_EVENT_TYPE, this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The magnifier needs a bitmap and follows endPoint while a line is being drawn, otherwise
        // focusPoint. The marks and the in-progress line are drawn after it, on top.
        if (bitmap != null && endPoint != null) {
            drawer.drawMagnifier(canvas, bitmap,
                    endPoint, this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
        } else if (bitmap != null && focusPoint != null) {
            drawer.drawMagnifier(canvas, bitmap, focusPoint, this.getLeft(),
                    this.getTop(), this.getRight(), this.getBottom());
        }
        drawMarks(canvas);
        drawMeasureLine(canvas);
    }

    @Override
    public void onEvent(int type, Event e) {
        if (type == 33) {
            attacher.setMode(2);
        } else if (type == 35) {
            // Event 35 must carry a LongEvent and event 40 a TokenEvent, or the cast fails.
            LongEvent event = (LongEvent) e;
            setLineContent(event.timestamp);
        } else if (type == 37) {
            deleteLine();
        } else if (type == 38) {
            attacher.setMode(3);
        } else if (type == 40) {
            TokenEvent event = (TokenEvent) e;
            updateTextSign(event.token);
        } else if (type == EventBus2.DEFAULT_EVENT_TYPE) {
            deleteTextSign();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setDragLineModel(LineModel pLineModel) {
        if (pLineModel != null) {
            // indexOf gives -1 when the line is not in lineArray, so the line is marked as editing
            // but left unselected; no redraw is requested.
            this.lineIndex = this.dataModel.lineArray.indexOf(pLineModel);
            pLineModel.isEdit = true;
            this.changed = true;
        }
    }

    public void setDragTextModel(TextSignModel textSignModel) {
        if (textSignModel != null) {
            textSignModel.isEdit = true;
            this.textIndex = this.dataModel.textSignArray.indexOf(textSignModel);
            this.invalidate();
            // Event 39 carries the sign's current text, while the new-sign overload below sends an
            // empty string.
            EventBus2.dispatchEvent(39, new PathEvent(textSignModel.textContent));
            this.changed = true;
        }
    }

    /**
     * 添加文字标识
     */
    public void setDragTextModel(PointF pPoint) {
        if (pPoint != null) {
            TextSignModel textSignModel = TextSignModel.newInstance(pPoint);
            this.dataModel.textSignArray.add(textSignModel);
            // The new sign is selected at the last index, and the handler switches to mode 5.
            this.textIndex = this.dataModel.textSignArray.size() - 1;
            textSignModel.isEdit = true;
            attacher.setMode(5);
            this.invalidate();
            EventBus2.dispatchEvent(39, new PathEvent(""));
            this.changed = true;
        }
    }

    public void setFocusPoint(PointF pFocusPoint) {
        this.focusPoint = pFocusPoint;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can call this before attacher is assigned, which is why the null
        // check is needed; after that, the handler is updated for each new image.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }

    public void setImgMeasureModel(ImgMeasureModel model) {
        this.dataModel = model;
        // The model must be non-null. It receives this view through parseRatioData before a
        // ViewInvalidator is posted to the view's queue.
        this.dataModel.parseRatioData(this);
        this.post(new ViewInvalidator(this));
    }

    public void setIsChange(boolean changed) {
        this.changed = changed;
    }
}
