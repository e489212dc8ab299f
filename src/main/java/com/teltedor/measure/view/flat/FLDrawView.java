/*
 * Shows a floor plan with furniture models on a SurfaceView and lets the user pan, pinch-zoom,
 * select, drag, add, rotate, scale and delete models. Every drawing pass goes through refresh,
 * which locks the surface canvas, fits the plan to the view the first time, and then draws the
 * house, the placed models and any model still being added, all through currentMatrix, which maps
 * model coordinates to screen pixels. Touches run through a state machine in onTouchEvent: each
 * gesture snapshots the matrix or model scale at its start and rebuilds from that snapshot on
 * every move, and within touch handling ModelLifeManager is only called on ACTION_UP and
 * POINTER_UP. The edit callbacks send undo, redo, reset, rotate, scale and delete to the same
 * manager, and taps are hit-tested by the inner gesture listener, which sets the selected model in
 * ModelAlgorithm.
 */
package com.teltedor.measure.view.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.bean.FLDrawModel;
import com.teltedor.measure.bean.FurnitureModel;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.util.geometry.GeometryUtil;

/**
 * 平面布局绘画view
 */
public class FLDrawView extends SurfaceView implements SurfaceHolder.Callback, FLBottomModelLayout.HandleAddModelListener, FLBottomToolView.HandleEditModelListener {

    private static final String TAG = "FLDrawView";
    /**
     * Values for currentTouchState; onTouchEvent switches on them to decide what a move or release
     * does.
     */
    private static final int TOUCH_STATE_NO = 0;// 闲置状态
    private static final int TOUCH_STATE_SCROLL = 1;// 移动
    private static final int TOUCH_STATE_SCALE = 2;// 缩放状态
    private static final int TOUCH_STATE_ROTATE = 3;// 旋转状态
    private static final int TOUCH_STATE_TWO_POINTED = 4;// 两指触控状态
    private static final int TOUCH_STATE_ADD_MODEL = 5;// 添加家私
    private static final int TOUCH_STATE_EDIT_MODEL = 6;// 编辑模型
    private static final int TOUCH_STATE_SCALE_MODEL = 7;//编辑模型缩放

    /**
     * Stays null until surfaceCreated, and refresh draws nothing while it is null.
     */
    private SurfaceHolder holder;
    private GestureDetector mGesture;// 手势

    private HouseRender mHouseRender;
    private FurnitureRender mFurnitureRender;// 家私渲染

    private FLDrawModel mFlDrawModel;
    /**
     * Null until show is called; while it is null and no fit has happened, refresh paints only the
     * background.
     */
    private FloorPlan mDrawModel;// 绘画模型

    /**
     * Owns the placed models; adds, moves, rotations, scales, deletions, undo, redo and reset all
     * go through it.
     */
    private ModelLifeManager modelLifeManager;// 生命周期管理者
    /**
     * Holds the selected (edit) model and does hit-testing and adsorption of model centre points.
     */
    ModelAlgorithm modelAlgorithm;// 模型算法控制类

    /**
     * Created in onViewSelected, drawn as a temporary model while it follows the finger, and
     * handed to modelLifeManager on ACTION_UP by checkAddModle.
     */
    private FurnitureModel addModel; // 正在增加的模型
    /**
     * Set by onViewSelected and cleared by resetTouchState; while set, the next ACTION_DOWN enters
     * TOUCH_STATE_ADD_MODEL.
     */
    private boolean addModelFlag; // 增加模型标识

    /**
     * Filled in onLayout; the first fit in transalteAndScaleHouse waits until both are above zero.
     */
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Becomes true after the first fit; onCentered clears it to force a refit, and onTouchEvent
     * ignores touches while it is false.
     */
    private boolean isLoadDataFinish;//是否加载数据完成

    private int bgColor;//背景
    /**
     * These bounds limit only pinch zoom of the plan, not the fit scale set by
     * transalteAndScaleHouse.
     */
    private float minZoom = 0.5f;// 最小放大范围
    private float maxZoom = 10.0f;// 最大放大范围
    /**
     * Distance from pointer 0 to the pinch midpoint, so half the finger spread; only ratios of it
     * are used.
     */
    private float oldDist;// 记录手指距离
    /**
     * Screen position of the gesture start; moves and drags are measured from here.
     */
    private PointF startTouch = new PointF();// 开始位置
    private PointF mid = new PointF();// 两个手指滑动中点
    /**
     * Snapshot of currentMatrix at gesture start; each move event starts again from it so offsets
     * do not pile up event by event.
     */
    private Matrix saveMatrix = new Matrix();// 保存之前模具
    Matrix currentMatrix = new Matrix(); // 当前矩阵
    /**
     * Total zoom held in currentMatrix; setCurrentZoom divides by it to get a relative factor, so
     * it must stay above zero.
     */
    private float currentZoom = 1.0f; // 当前缩放比例
    /**
     * currentZoom at the moment the second finger went down.
     */
    private float saveZoom = 0.0f; // 保存之前的缩放比例

    /**
     * Scale of the selected model when its pinch began; the pinch is committed as a ratio to this
     * value.
     */
    private float modelSaveZoom = 1.0f;//模型缩放比例
    /**
     * Set by refresh to the locked canvas; it is only drawable between lockCanvas and
     * unlockCanvasAndPost.
     */
    Canvas canvas;

    int currentTouchState = TOUCH_STATE_NO;// 触摸状态

    public FLDrawView(Context context) {
        this(context, null);
    }

    public FLDrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FLDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each constructor chains to this one, so init runs once per instance.
        this.init();
    }

    /**
     * 改变增加模型中心点，此方法负责外部移动时添加模型与手指的距离，也就是移动模型中心时，而是离开手指一段距离。
     * 算法，中心点为移动手指之一段距离，也叫vd(变换距离)，通过坐标变换之后的函数
     * (getModelPointByScreenXY)方法， 点(event.getX() - vd,
     * event.getY() - vd)经过坐标变换
     * 
     * @param event
     */
    private void changeAddModelCenter(MotionEvent event) {
        // Offsets the touch by 80 screen pixels up and left before mapping it to model
        // coordinates, so the model is not hidden under the finger; under a pure scale of 2, touch
        // (500, 600) becomes screen (420, 520), which is 40 model units from the finger on each
        // axis. Adsorption runs with the model before the point is written to its centre.
        float[] point = getModelPointByScreenXY(currentMatrix,
                event.getX() - 80.0f, event.getY()
                        - 80.0f);
        modelAlgorithm.doAdsorption(addModel, point);
        addModel.centerPoint.x = point[0];
        addModel.centerPoint.y = point[1];
    }

    /**
     * 将正在添加的模型交给生命周期管理者
     */
    private void checkAddModle() {
        // Does nothing when no model is being added; clearing the field after the handover stops
        // drawTmpModel from drawing it again as a temporary model.
        if (addModel != null) {
            modelLifeManager.addModel(addModel);
            addModel = null;
        }
    }

    /**
     * 第一个顶点的距离
     * 
     * @param event
     * @param point
     * @return
     */
    private float distance(MotionEvent event, PointF point) {
        // Uses only pointer 0, so with the midpoint as the point it measures half the finger
        // spread.
        return GeometryUtil.euclideanDistance(event.getX(0), event.getY(0), point.x,
                point.y);
    }

    /**
     * 执行模型编辑
     * 
     * @param start
     * @param event
     */
    private void doModelEdit(PointF start, MotionEvent event) {
        // Moves the selected model by adding the model-space drag offset to its oldCenterPoint,
        // not its current centre, so repeated move events do not compound; old centre (100, 100)
        // with offset (15, -5) gives (115, 95), which then goes through adsorption with no model.
        // The move reaches modelLifeManager only on ACTION_UP.
        LogUtil2.logDebug(TAG,
                "doModelEdit ----- start: " + start.toString() + " , end: ("
                        + event.getX() + " , " + event.getY() + ")");
        LogUtil2.logDebug(TAG, "doModelEdit -----  scale is "
                + modelAlgorithm.getCurrentEditModel().scale);
        // 获取距离
        float[] detals = getDetalDistance(event);
        LogUtil2.logDebug(TAG, "doModelEdit -----  detalX : " + detals[0]
                + ", detalY : " + detals[1]);

        PointF oldCenter = modelAlgorithm.getCurrentEditModel().oldCenterPoint;
        float[] newPoint = new float[2];
        newPoint[0] = oldCenter.x + detals[0];
        newPoint[1] = oldCenter.y + detals[1];
        // 吸附计算
        float[] modelPoint = modelAlgorithm.doAdsorption(null, newPoint);
        modelAlgorithm.changeEidtModelPosition(modelPoint);
        // 刷新
        refresh();
    }

    /**
     * 绘画房屋
     */
    private void drawHouse() {
        // Draws in layers, with later layers on top: house first, then placed models, then the
        // model being added. The matrix values are read only for logging.
        if (mDrawModel != null) {
            // 获取当前矩阵的值
            float[] values = CommonUtils.matrixValues(currentMatrix);
            LogUtil2.logDebug(TAG, "matrix values :  scalex:" + values[0]
                    + " scaley: " + values[4] + " ; translatex:" + values[2]
                    + ",translatey:" + values[5]);
            // 绘画墙壁和门窗
            mHouseRender.draw(canvas);
            // 绘画家私模型
            mFurnitureRender.draw(canvas, modelLifeManager);
            // 绘画临时模型(添加)
            mFurnitureRender.drawTmpModel(canvas, addModel);

        }
    }


    /**
     * 获取当前编辑中的模型
     * @return
     */
    private FurnitureModel getCurrentEditModel() {
        // Null-safe form of modelAlgorithm.getCurrentEditModel for the touch paths.
        return this.modelAlgorithm == null ? null : this.modelAlgorithm.getCurrentEditModel();
    }

    /**
     * 计算移动举例
     * 
     * @param event
     * @return
     */
    private float[] getDetalDistance(MotionEvent event) {
        // Maps both the gesture start and the current touch through the inverse matrix, so the
        // offset is in model units; under a zoom of 2 a 20-pixel drag gives 10. Callers restore
        // currentMatrix from saveMatrix first, so both points use the same mapping.
        float[] startDistance = getModelPointByScreenXY(currentMatrix,
                startTouch.x, startTouch.y);
        float[] eventDistance = getModelPointByScreenXY(currentMatrix,
                event.getX(), event.getY());
        // 获取距离
        float detalX = eventDistance[0] - startDistance[0];
        float detalY = eventDistance[1] - startDistance[1];
        return new float[] { detalX, detalY };
    }

    // 初始化
    private void init() {
        // 添加回调
        getHolder().addCallback(this);
        // onTouchEvent feeds every event to this detector before its own switch, so onSingleTapUp
        // runs before the ACTION_UP case of the same event.
        mGesture = new GestureDetector(getContext(), new HouseGestureDector());

        mHouseRender = new HouseRender(this);
        mFurnitureRender = new FurnitureRender(this);
        modelLifeManager = new ModelLifeManager();
        modelAlgorithm = new ModelAlgorithm(this);
        // 背景
        bgColor = getResources().getColor(R.color.bg_flat_layout);
    }

    /**
     * Midpoint of the first two pointers, in screen pixels.
     */
    private PointF midPoint(MotionEvent event) {
        return GeometryUtil.midpoint(event.getX(0), event.getY(0),
                event.getX(1), event.getY(1));
    }

    // 刷新
    final void refresh() {
        // Locks on the class object, so draws from every instance of this view run one at a time.
        // lockCanvas can return null before the surface is ready, and then nothing happens. Each
        // path that gets a canvas also posts it.
        if (holder != null) {
            synchronized (FLDrawView.class) {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // 画布背景
                    canvas.drawColor(bgColor);
                    // No fit yet and no plan: post just the background.
                    if (!isLoadDataFinish && mDrawModel == null) {
                        holder.unlockCanvasAndPost(canvas);
                    } else {
                        // Short-circuit: once fitted, transalteAndScaleHouse is skipped. Otherwise
                        // it tries to fit now, and if the view size is still zero only the
                        // background is posted and a later refresh tries again.
                        if (isLoadDataFinish || transalteAndScaleHouse()) {
                            // 绘画房屋
                            drawHouse();
                            holder.unlockCanvasAndPost(canvas);
                        } else {
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            }
        }
    }
    

	// 重设触摸状态为：无
    final void resetTouchState() {
		// Keeps the edit state while a model is selected. Otherwise it clears the selection,
		// returns to idle and tells the hide listener, so the edit UI goes away.
		if (currentTouchState == TOUCH_STATE_EDIT_MODEL
				|| modelAlgorithm.getCurrentEditModel() != null) {
			// 设置触摸状态
			currentTouchState = TOUCH_STATE_EDIT_MODEL;
			
		} else {
			currentTouchState = TOUCH_STATE_NO;
			this.modelAlgorithm.clearEditModel();
			// hide view
			if (mModelHideListener != null) {
				mModelHideListener.onHideModelView();
			}
		}
        // Add mode always ends here. By ACTION_UP checkAddModle has already handed the model over,
        // so dropping the reference only stops the temporary drawing.
        addModelFlag = false;
        addModel = null;

        // 刷新
        refresh();
    }

    /**
     * 移动，缩放(含模型)
     */
    private boolean transalteAndScaleHouse() {
        // Fits the plan once: scale so its bounds fit the view less 40 px wide and 200 px high,
        // taking the smaller factor, then centre it. For a 1080x1920 view and bounds 520x430,
        // scaleW = 1040/520 = 2 and scaleH = 1720/430 = 4, so the zoom is 2. A plan centre of
        // (300, 400) gives a delta of (-240, -560), and the translate of (240, 560) puts it at
        // (540, 960), the pivot of the scale. Returns false, with nothing changed, when there is
        // no plan or the size is unknown.
        boolean scaledFinish = false;
        if (mDrawModel != null && mViewWidth > 0 && mViewHeight > 0) {
            if (isLoadDataFinish) {
                scaledFinish = true;
            } else {
                // 缩放
                float[] wh = mDrawModel.getBoundsSize();
                float w = wh[0];
                float h = wh[1];
                // w
                float scaleW = (mViewWidth - 40) / w;
                scaleW = scaleW <= 0 ? 1 : scaleW;
                // h
                float scaleH = (mViewHeight - 200) / h;
                scaleH = scaleH <= 0 ? 1 : scaleH;
                // min scale for compute
                float compute = scaleW < scaleH ? scaleW : scaleH;
                PointF centerPoint = mDrawModel.getCenter();
                LogUtil2.logDebug(TAG, "viewwidth: " + mViewWidth
                        + ", viewHeight:" + mViewHeight);
                float detalX = centerPoint.x - (mViewWidth / 2);
                float detalY = centerPoint.y - (mViewHeight / 2);

                LogUtil2.logDebug(TAG, "detalX: " + detalX + ", detalY: "
                        + detalY);

                // Resetting the matrix and currentZoom together makes the relative factor in
                // setCurrentZoom equal to the fit zoom itself.
                currentMatrix.reset();
                currentZoom = 1.0f;
                // 移动
                translate(-detalX, -detalY);
                // 缩放
                setCurrentZoom(compute);
                isLoadDataFinish = true;
                scaledFinish = true;
            }

        }
        return scaledFinish;
    }

    /**
     * 收回模型编辑
     */
    public void clearEditModel() {
        if (modelAlgorithm != null) {
            modelAlgorithm.clearEditModel();
        }
    }

    /**
     * Returns the live matrix; changes made through it alter what refresh draws and how touches
     * are mapped.
     */
    public Matrix getCurrentMatirx() {
        return this.currentMatrix;
    }

    // 缩放比例
    public float getCurrentZoom() {
        return this.currentZoom;
    }

    /**
     * 获取绘画模型
     * 
     * @return
     */
    public FloorPlan getDrawModel() {
        return this.mDrawModel;
    }

    /**
     * 模型生命周期管理者
     * 
     * @return
     */
    public ModelLifeManager getLifeManager() {
        return modelLifeManager;
    }

    /**
     * 查找拖动后的按实际图形的坐标点求点矩阵中的值
     * 
     * @param matrix
     * @param x
     * @param y
     * @return
     */
    public float[] getModelPointByScreenXY(Matrix matrix, float x, float y) {
        // Maps a screen point to model coordinates through the inverse of the matrix. For a matrix
        // that scales by 2 and then moves by (100, 50), screen (300, 250) gives model (100, 100).
        // temp starts as identity, so a matrix that cannot be inverted returns the point
        // unchanged.
        Matrix temp = new Matrix();
        float[] values = new float[] { x, y };
        // 逆矩阵
        matrix.invert(temp);
        // 根据逆矩阵获取坐标点值
        temp.mapPoints(values);
        return values;
    }

    /**
     * 屏幕xy坐标转换
     * 
     * @param matrix
     * @param p
     * @return
     */
    public float[] getScreenXYByModelPoint(Matrix matrix, PointF p) {
        // Forward mapping, the reverse of getModelPointByScreenXY: model (100, 100) under the same
        // matrix gives screen (300, 250).
        float[] values = new float[] { p.x, p.y };
        // 根据矩阵获取屏幕坐标点值
        matrix.mapPoints(values);
        return values;
    }

	// 返回
	@Override
	public void onBack() {
		// 更新模型状态
		currentTouchState = TOUCH_STATE_NO;
		// Drops the selection and goes idle; unlike resetTouchState it does not call the hide
		// listener.
		modelAlgorithm.clearEditModel();
		// 刷新
		refresh();
	}

    // center
    @Override
    public void onCentered() {
        // The next refresh refits and recentres the plan through transalteAndScaleHouse; until
        // then touches are ignored.
        isLoadDataFinish = false;
        refresh();
    }

    // 删除
    @Override
    public void onDelete() {
        // 判断模型
        FurnitureModel model = modelAlgorithm.getCurrentEditModel();
        // The selection is cleared before the model is deleted, so the deleted model is no longer
        // selected.
        if (model != null) {
            modelAlgorithm.clearEditModel();
            modelLifeManager.deleteModel(model);
            refresh();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stores the size the first fit needs.
        mViewWidth = this.getWidth();
        mViewHeight = this.getHeight();
    }

    // 撤销
    @Override
    public void onRepeal() {
        // Undo; shows a toast when modelLifeManager reports nothing to undo.
        if (modelLifeManager.canRepeal()) {
            modelLifeManager.doRepeal();
            refresh();
        } else {
            showToast("不可以撤销");
        }
    }

    // reset
    @Override
    public void onReset() {
        modelLifeManager.doReset();
        refresh();
        showToast("重置成功");
    }

    // 恢复
    @Override
    public void onRetreat() {
        // Redo, guarded like onRepeal by modelLifeManager.
        if (modelLifeManager.canRetreat()) {
            modelLifeManager.doRetreat();
            refresh();
        } else {
            showToast("不可以恢复");
        }
    }

    // 顺时针旋转
    @Override
    public void onRotate() {
        // 获取操作的模型
        FurnitureModel model = modelAlgorithm.getCurrentEditModel();
        if (model != null) {
            // Rotates the selected model by 15; onRotateAnti uses -15. Both do nothing but log
            // when no model is selected.
            modelLifeManager.rotateModel(model, 15.0f);
            refresh();
            LogUtil2.logDebug(TAG, " model: " + model.name + " , rotate : 15");
        } else {
            LogUtil2.logDebug(TAG, " rotate failed , model can not found ");
        }
    }

    // 逆时针旋转
    @Override
    public void onRotateAnti() {
        // 获取操作的模型
        FurnitureModel model = modelAlgorithm.getCurrentEditModel();
        if (model != null) {
            modelLifeManager.rotateModel(model, -15.0f);
            refresh();
            LogUtil2.logDebug(TAG, " model: " + model.name + " , rotate : -15");
        } else {
            LogUtil2.logDebug(TAG, " rotate failed , model can not found ");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means the rest of that gesture is not delivered either,
        // so all input waits until the first fit.
        if (!isLoadDataFinish) {
            return false;
        }
        // 手势识别类
        mGesture.onTouchEvent(event);
        // 根据动作的掩码（时间）
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        // 点击屏幕
        case MotionEvent.ACTION_DOWN:
            // At each new gesture the matrix is saved and the start point set. While editing, a
            // press inside the selected model keeps TOUCH_STATE_EDIT_MODEL so a move drags it; a
            // press outside pans the view and keeps the selection.
            saveMatrix.set(currentMatrix);
            // 点击的坐标
            startTouch.set(event.getX(), event.getY());
            // 增加模型(添加模型移动)
            if (addModelFlag) {
                // 移动
                currentTouchState = TOUCH_STATE_ADD_MODEL;
            } else if (currentTouchState == TOUCH_STATE_EDIT_MODEL) {// 正在编辑模型
                // 获取点击点
                float[] tp = getModelPointByScreenXY(currentMatrix,
                        event.getX(), event.getY());
                // 是否在编辑模型内
                if (!modelAlgorithm.isInEditModel(tp)) {//点击在模型外
                    // 移动
                    currentTouchState = TOUCH_STATE_SCROLL;
                }
            } else {//非模型编辑状态
                // 移动(缩放)
                currentTouchState = TOUCH_STATE_SCROLL;
            }
            break;
        // 松开事件
        case MotionEvent.ACTION_UP:
            // 假如是模型移动，需重新设置模型中心点
            if (currentTouchState == TOUCH_STATE_EDIT_MODEL) {
                // 获取移动距离
                float[] detals = getDetalDistance(event);
                // Commits the drag only when it reaches 10 model units on either axis (20 px at
                // zoom 2); shorter moves count as taps. The pending added model is committed
                // afterwards, and resetTouchState then picks the next state.
                if (Math.abs(detals[0]) >= 10 || Math.abs(detals[1]) >= 10) {
                    // 移动模型
                    modelLifeManager
                            .doMove(modelAlgorithm.getCurrentEditModel(),
                                    detals[0], detals[1]);
                    // 更新状态
                    modelAlgorithm.setCurrentEditModel(modelAlgorithm
                            .getCurrentEditModel());
                }
            }
            // 检测当前的修改是否生效
            checkAddModle();
            // 重设触摸状态
            resetTouchState();
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // Only the second finger starts a pinch. With a model selected the pinch will scale
            // that model from its saved scale; otherwise it saves the matrix and zoom to scale the
            // plan about the midpoint.
            if (event.getPointerCount() == 2) {
                if (modelAlgorithm.getCurrentEditModel() != null) {
                    currentTouchState = TOUCH_STATE_TWO_POINTED;
                    // 存储当前缩放比例
                    modelSaveZoom = modelAlgorithm.getCurrentEditModel().scale;
                    // 获取双指触摸事件
                    mid = midPoint(event);
                    oldDist = distance(event, mid);
                } else {
                    // 存储当前模具集合
                    saveMatrix.set(currentMatrix);
                    // 存储之前的缩放比例
                    saveZoom = currentZoom;
                    startTouch.set(event.getX(0), event.getY(0));
                    // 双指
                    currentTouchState = TOUCH_STATE_TWO_POINTED;
                    // 获取双指触摸事件
                    mid = midPoint(event);
                    oldDist = distance(event, mid);
                }
            }
            break;
        // 手指离开
        case MotionEvent.ACTION_POINTER_UP:
            // Commits a model pinch as a ratio to its start scale: from 1.0 to 1.5 passes 1.5 to
            // scaleModelByTouch. Any lifted finger sends the view to idle, so the remaining finger
            // does nothing until the next ACTION_DOWN.
            if (currentTouchState == TOUCH_STATE_SCALE_MODEL){
                FurnitureModel fm = getCurrentEditModel();
                if (fm != null && fm.scale != modelSaveZoom){
                    float s = fm.scale / modelSaveZoom;
                    this.modelLifeManager.scaleModelByTouch(fm,s);
                }

            }
            currentTouchState = TOUCH_STATE_NO;
            break;
        // 滑动事件
        case MotionEvent.ACTION_MOVE:
            // 缩放状态
            switch (currentTouchState) {
            // Restores the gesture-start matrix so getDetalDistance maps both points the same way,
            // then moves the model.
            case TOUCH_STATE_EDIT_MODEL:// 模型修改
                currentMatrix.set(saveMatrix);// 设置移动模型的矩阵
                doModelEdit(startTouch, event);// 修改模型
                break;
            // The first move after a two-finger press only re-measures oldDist and picks model or
            // plan scaling; later moves do the scaling.
            case TOUCH_STATE_TWO_POINTED:// 两指放大
                oldDist = distance(event, mid);
                if (modelAlgorithm.getCurrentEditModel() != null) {//编辑模型
                    currentTouchState = TOUCH_STATE_SCALE_MODEL;
                } else {//设计缩放
                    currentTouchState = TOUCH_STATE_SCALE;
                }
                break;
            case TOUCH_STATE_SCALE_MODEL:// 两指放大
                // The model's absolute scale is held between 0.5 and 2: a start of 1.5 with a
                // ratio of 1.6 would give 2.4, so the ratio becomes 2/1.5 and the scale 2.
                float newDist = distance(event, mid);
                // 防止背离(模型放大)
                float newZoom = newDist / oldDist;// 获取缩放比例

                if (modelSaveZoom * newZoom < 0.5f) {
                    newZoom = 0.5f / modelSaveZoom;
                } else if (modelSaveZoom * newZoom > 2f) {
                    newZoom = 2f / modelSaveZoom;
                }

                // 获取用户编辑模型
                FurnitureModel model = getCurrentEditModel();
                if (model != null) {
                    model.scale = modelSaveZoom * newZoom;
                    // 刷新
                    refresh();
                }
                break;
            // The plan zoom is held between minZoom and maxZoom: saveZoom 4 with a ratio of 3
            // would give 12, so the ratio becomes 2.5 and currentZoom 10. The scale is applied to
            // the snapshot about the fixed midpoint.
            case TOUCH_STATE_SCALE:// 两指放大
                currentMatrix.set(saveMatrix);// 设置缩放的模型
                // 缩放
                float newDist1 = distance(event, mid);
                // 防止背离(图纸放大)
                float newZoom1 = newDist1 / oldDist;
                if (saveZoom * newZoom1 < minZoom) {
                    newZoom1 = minZoom / saveZoom;
                } else if (saveZoom * newZoom1 > maxZoom) {
                    newZoom1 = maxZoom / saveZoom;
                }
                // 设置当前的缩放值
                currentZoom = saveZoom * newZoom1;
                // 利用矩阵进行缩放
                currentMatrix.postScale(newZoom1, newZoom1, mid.x, mid.y);
                // 刷新
                refresh();
                break;
            // The pan is the finger offset from the gesture start, applied to the snapshot, so
            // currentMatrix never drifts from one event to the next.
            case TOUCH_STATE_SCROLL:// 移动
                // 重新设置移动矩阵
                currentMatrix.set(saveMatrix);// 重设移动矩阵
                // 计算坐标点，利用矩阵完成
                currentMatrix.postTranslate(event.getX() - startTouch.x, event
                        .getY() - startTouch.y);
                // 刷新
                refresh();
                break;
            // Only moves the pending model; the view itself is not panned in add mode.
            case TOUCH_STATE_ADD_MODEL: // 增加模型中心点
                currentMatrix.set(saveMatrix);// 重设移动矩阵
                // 判断是否需要调整模型的中心点
                changeAddModelCenter(event);
                // 刷新
                refresh();
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        // Other events are consumed too, so the whole gesture keeps arriving here.
        return true;
    }

    // 选择现实种类(点击图标后)
    @Override
    public void onViewSelected(TextView view, int selType) {
        // Arms add mode; the new model is placed after the next press and move, or by a tap, and
        // committed on release.
        this.addModelFlag = true;
        addModel = FurnitureModel.createModleByType(selType);
    }

    /**
     * 放大变换，模型大小同步按比例变换
     */
    @Override
    public void onZoomIn() {

        // 获取操作的模型
        FurnitureModel model = modelAlgorithm.getCurrentEditModel();
        if (model != null) {
            // Hands 2 to scaleModel (onZoomOut passes 1); the scaling itself is done by
            // modelLifeManager.
            modelLifeManager.scaleModel(model, 2);
            // 刷新
            refresh();
            LogUtil2.logDebug(TAG, " model: " + model.name + " , scale : 0.9f");
            // 假如不存在家私
        } else {
            LogUtil2.logDebug(TAG, " scale failed , model can not found ");
        }
    }

    /**
     * 缩小变换，模型大小同步按比例变换
     */
    @Override
    public void onZoomOut() {
        // 获取操作的模型
        FurnitureModel model = modelAlgorithm.getCurrentEditModel();
        if (model != null) {
            modelLifeManager.scaleModel(model, 1);
            // 刷新
            refresh();
            LogUtil2.logDebug(TAG, " model: " + model.name + " , scale : 1.1f");
            // 假如不存在家私
        } else {
            LogUtil2.logDebug(TAG, " scale failed , model can not found ");
        }
    }

    /**
     * 设置当前缩放比例（默认焦点为中心点）
     * 
     * @param zoom
     */
    public void setCurrentZoom(float zoom) {
        // Uses the view centre as the pivot, which keeps the plan centred after the fit translate.
        setCurrentZoom(zoom, getWidth() / 2, getHeight() / 2);
    }

    /**
     * 设置当前缩放比及焦点坐标
     * 
     * @param zoom
     * @param x
     * @param y
     */
    public void setCurrentZoom(float zoom, float x, float y) {
        // Applies only the change from the current zoom: from 2 to 3 it post-scales by 1.5 about
        // (x, y).
        currentMatrix.postScale(zoom / currentZoom, zoom / currentZoom, x, y);
        currentZoom = zoom;
    }

    // 模型隐藏事件监听器
    private OnModelHideListener mModelHideListener;

    /**
     * 设置隐藏模型监听器
     * 
     * @param hideModelListener
     */
    public void setOnModelHideListener(OnModelHideListener hideModelListener) {
        mModelHideListener = hideModelListener;
    }

    /**
     * Told from onSingleTapUp whether a tap selected a model.
     */
    OnModelSelectChangedListener modelListener;

    public void setOnModelSelectChangedListener(OnModelSelectChangedListener listener) {
        this.modelListener = listener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder h) {
        // The surface is usable from here, so the first draw, and the first fit when a plan is
        // already set, happens now.
        holder = h;
        LogUtil2.logDebug(TAG, "surfaceCreated");
        refresh();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {

    }

    /**
     * 移动矩阵
     * 
     * @param x
     * @param y
     */
    public void translate(float x, float y) {
        // Post-translation, so x and y are screen pixels applied after the existing scale.
        currentMatrix.postTranslate(x, y);
    }

    /**
     * 显示模型
     * 
     * @param model
     * @param flDrawModel
     */
    public void show(FloorPlan model, FLDrawModel flDrawModel) {
        // Fits only while isLoadDataFinish is false; once fitted, later calls keep the current pan
        // and zoom and just redraw. If the view has no size yet, the fit is left to a later
        // refresh.
        mDrawModel = model;
        mFlDrawModel = flDrawModel;
        // 给生命周期管理者设置布局数据
        this.modelLifeManager.setFlatDrawModels(mFlDrawModel);
        // 每次显示前，居中并缩放
        if (transalteAndScaleHouse()) {
            refresh();
        }
    }

    // 显示toast
    public void showToast(String content) {
        Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
    }

    /**
     * 内部类，手势识别类
     */
    class HouseGestureDector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // In add mode the tap only places the pending model, using the same offset as a drag;
            // the commit follows in the ACTION_UP case. Otherwise the tap is hit-tested in model
            // coordinates: a hit selects that model and enters edit state, which resetTouchState
            // keeps; a miss clears the selection and resetTouchState calls the hide listener.
            LogUtil2.logDebug(TAG, "onSingleTapUp");
            // 添加模型中，交给ACTION_UP处理
            if (addModelFlag) {
                changeAddModelCenter(e);
                return true;
            }
            // 判断当前点击点所属模型
            float[] xy = getModelPointByScreenXY(currentMatrix, e.getX(), e
                    .getY());
            FurnitureModel model = modelAlgorithm.getClickModelByTapPoint(
                    canvas, xy);

            if (model != null) {
                LogUtil2.logDebug(TAG, model.toString());
                //清除旧编辑模型
                modelAlgorithm.clearEditModel();
                // 显示编辑界面
                model.isEdit = true;// 修改为编辑模式
                modelAlgorithm.setCurrentEditModel(model);

                currentTouchState = TOUCH_STATE_EDIT_MODEL;
                resetTouchState();
                //事件监听
                if(modelListener!=null){
                	modelListener.onModelSelectChanged(modelAlgorithm.getCurrentEditModel(), true);
                }
                refresh();
            } else {
                // 不显示底部
                modelAlgorithm.clearEditModel();
                currentTouchState = TOUCH_STATE_NO;
                //事件监听
                if(modelListener!=null){
                	modelListener.onModelSelectChanged(modelAlgorithm.getCurrentEditModel(), false);
                }
                resetTouchState();
            }
            return true;
        }
    }

    /**
     * 模型隐藏Listener
     */
    public interface OnModelHideListener {
        /**
         * 隐藏模型
         */
        void onHideModelView();
    }

    /**
     * selected is true when a tap chose a model and false when a tap missed every model.
     */
    public interface OnModelSelectChangedListener {
        void onModelSelectChanged(FurnitureModel furnitureModel, boolean selected);
    }
}
