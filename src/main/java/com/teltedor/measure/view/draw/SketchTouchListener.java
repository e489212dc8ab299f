/*
 * Turns touches on the sketch canvas into edits of a FloorPlan: pinch zoom, walls typed in on a
 * length keyboard, openings, boxes, arc walls, text, quick rooms and closed wall outlines. onTouch
 * handles each event according to mMode and then passes it to a gesture detector. On finger up it
 * opens a dialog; the dialog's callback checks the input against mDrawModel, inserts the model and
 * records an undo step. Commands from EventBus2 arrive in onEvent. storeOldStep pushes a copy onto
 * mHistoryDrawList, empties mStackDrawList, hands mDrawModel to SketchActivity and saves its JSON
 * on a new thread, while undo and redo swap in copies taken from these two lists.
 */
package com.teltedor.measure.view.draw;

import com.nineoldandroids.animation.Animator;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.config.MeasureConfig;
import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.teltedor.measure.floorplan.CornerPoint;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.floorplan.KeyBoardModel;
import com.teltedor.measure.floorplan.Opening;
import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.floorplan.StructureModel;
import com.teltedor.measure.floorplan.TextLabel;
import com.teltedor.measure.floorplan.WallModel;
import com.teltedor.measure.util.CountEvent;
import com.teltedor.measure.util.DeviceInfo;
import com.teltedor.measure.util.Event;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.EventListener;
import com.teltedor.measure.util.IntEvent;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.ModelEvent;
import com.teltedor.measure.util.PreferenceHelper;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.UrlEvent;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.ui.helper.ViewAnimations;
import com.teltedor.measure.widget.ConfirmDialog;
import com.teltedor.measure.widget.RoomNameCallback;
import com.teltedor.measure.widget.ModelNameCallback;
import com.teltedor.measure.widget.ConfirmCallback;
import com.teltedor.measure.widget.SaveCallback;
import com.teltedor.measure.widget.DrawView;
import com.teltedor.measure.widget.KeyboardDialogFragment;
import com.teltedor.measure.widget.ModelNameDialog;
import com.teltedor.measure.widget.RoomNameDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts both as the canvas touch listener and as an EventBus2 listener. The constructor registers
 * it for eleven event ids, and removeListener must be called to unregister it again.
 */
public class SketchTouchListener implements View.OnTouchListener, EventListener {

    private static final String TAG = "SketchTouchListener";

    /**
     * -1 means no gesture mode. A second finger sets MODE_ZOOM, and event 6 sets
     * MODE_DRAW_OPENING. onTouch resets the field to -1 on every ACTION_UP, so each placement
     * needs a fresh tool event.
     */
    public int mMode = -1;
    private static final int MODE_DRAW_LINE = 1;

    private static final int MODE_TRANSLATE = 2;
    private static final int MODE_ZOOM = 3;

    private static final int MODE_DRAW_OPENING = 4;//绘制门窗等

    /**
     * Set to MODE_DRAW_OPENING once an opening-type placement reaches finger up. The opening, arc
     * and box dialogs set it back to -1 when they fail or are cancelled.
     */
    int mOldMode = -1;
    private static final int MODE_TEXT_TRANSLATE = 5;
    /**
     * checkMaxScale keeps the product mCurrentScale * scale inside the range from MIN_SCALE to
     * MAX_SCALE, so the total zoom of the view stays between 0.3 and 3.
     */
    private static final float MAX_SCALE = 3f;
    private static final float MIN_SCALE = (float) 0.3;
    /**
     * Total scale now applied to drawView. Each zoom call multiplies it by the step ratio, and
     * restScaleState sets it back to 1 without touching the view.
     */
    float mCurrentScale = 1f;
    /**
     * The plan being edited. Undo, redo and reset may replace this reference, so every change of
     * it is handed back to SketchActivity through setDrawModel.
     */
    FloorPlan mDrawModel;
    Context mContext;
    /**
     * Parsed from the "flag" string of the last preview map. A value of 1 on finger up opens the
     * input dialog for the current tool, and any other value discards the preview. -1 means no
     * pending preview.
     */
    int mTempOpeningFlag = -1;
    DrawView drawView;
    /**
     * mHistoryDrawList holds a copy of each committed plan, with the current state last.
     * mStackDrawList holds the plans taken off by undo; redo takes from its end, and every new
     * step clears it.
     */
    ArrayList<FloorPlan> mHistoryDrawList = new ArrayList<FloorPlan>();
    ArrayList<FloorPlan> mStackDrawList = new ArrayList<FloorPlan>();

    /**
     * Set by event 22. A value of 1 makes the length keyboard callback place the wall end through
     * circleIntersection, and sendLineChangeEvent sets it back to 0 after each wall.
     */
    int mLineType = 0;                //当前线的类型
    /**
     * Wall returned by the last opening, box or arc preview. It is passed on to buildOpeningData,
     * buildSegmentData or validateWallMove, and cleared after each dialog.
     */
    WallModel mTempWall;
    PointF tEndPoint;
    /**
     * Tool code taken from the CountEvent size of event 6. On finger up it picks which dialog
     * opens, and it is also passed on as the dialog's "type" argument.
     */
    int tempOpeningType;
    private GestureDetector mGestureDector;
    private MyGestureDectorListener mGestureListener;
    /**
     * Finger distance at the previous pinch move. Zero means the next move takes its own distance
     * as the base, so the first step of a pinch has a ratio of 1.
     */
    private float mStartDis;
    /**
     * Pivot for the current pinch. It is fixed at the first move and cleared when a pointer lifts
     * or the gesture ends.
     */
    private PointF zoomCenter;
    /**
     * Ratio of the previous zoom step. setZoomMatrix uses it to damp a sudden change between
     * growing and shrinking.
     */
    private float lastScale;
    /**
     * 1 asks for side lengths before a close is performed; 0 closes at once and merges collinear
     * end walls in performCloseRect.
     */
    private int mCloseType = 1;//默认为封闭模式

    /**
     * True once setHistoryAndStack(true) has stored the initial snapshot. It is saved under
     * "hasDataFlag" and restored from there. While it is true, undo keeps the single remaining
     * history entry.
     */
    boolean hasDataFlag;// 履历状态
    /**
     * Takes the plan from SketchActivity before anything else, so the listeners registered next
     * see a model. It then starts a background load of the saved undo history by calling
     * setHistoryAndStack(false).
     */
    public SketchTouchListener(Context context, DrawView drawView) {
        this.mContext = context;
        initDrawModel();
        // The gesture listener gets this instance so that its scroll and tap handlers can call the
        // package-private preview and hit-test methods here.
        mGestureListener = new MyGestureDectorListener(this);
        mGestureDector = new GestureDetector(context, mGestureListener);
        this.drawView = drawView;
        this.drawView = drawView;

        initEventListener();
        setHistoryAndStack(false);

    }

    /**
     * 从本地，传递到另外一个页面
     */
    public void initDrawModel() {
        // Only a SketchActivity context supplies the plan; with any other context mDrawModel keeps
        // its current value.
        if (mContext instanceof SketchActivity) {
            mDrawModel = ((SketchActivity) mContext).getDrawModel();
        }
    }

    public FloorPlan getmDrawModel() {
        return mDrawModel;
    }

    /**
     * Each id registered here has a case in onEvent, and removeListener removes the same ids
     * again.
     */
    private void initEventListener() {
        EventBus2.addListener(2, this);
        EventBus2.addListener(4, this);
        EventBus2.addListener(1, this);
        EventBus2.addListener(3, this);
        EventBus2.addListener(6, this);
        EventBus2.addListener(22, this);
        EventBus2.addListener(23, this);
        EventBus2.addListener(24, this);
        EventBus2.addListener(25, this);
        EventBus2.addListener(50, this);
        EventBus2.addListener(52, this);
    }

    /**
     * 对触屏事件进行分发
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getActionMasked keeps a second finger's down and up events separate from the first
        // finger's, whatever the pointer index is.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                LogUtil2.logDebug(TAG, event.getX() + "");
                // With a tool chosen the finger shows it at once, so a tap places it as a drag
                // does. Without a start point the next wall starts where the finger is put down.
                if (mMode == MODE_DRAW_OPENING) {
                    mGestureListener.onScroll(event, event, 0, 0);
                } else if (drawView.getStartPoint() == null) {
                    // The position is first converted by getNewEvent into the unrotated drawing
                    // space, then passed through getOrCreatePoint to become a plan corner.
                    drawView.setStartPoint(mDrawModel.getOrCreatePoint(getNewEvent(event)));
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtil2.logDebug("test3", "ACTION_POINTER_DOWN");
                // A second finger starts a zoom only when no opening placement and no line drawing
                // is in progress, so a stray touch does not break those.
                if (mMode != MODE_DRAW_OPENING && mMode != MODE_DRAW_LINE) {
                    mMode = MODE_ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Scaling runs only with exactly two pointers down; with a third finger the moves
                // are ignored.
                if (mMode == MODE_ZOOM && event.getPointerCount() == 2) {
                    setZoomMatrix(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtil2.logDebug("test3", "ACTION_POINTER_UP");
                // Resetting the pivot and base distance makes the next pinch start fresh. mMode
                // stays MODE_ZOOM until the last finger lifts.
                zoomCenter = null;
                mStartDis = 0;
                break;

            case MotionEvent.ACTION_UP:
                // Finishing a drag in line mode asks for the wall length, and the wall is built in
                // the keyboard callback.
                if (mMode == MODE_DRAW_LINE) {
                    //连续绘制墙另一条线
                    showKeyBoardFragment(event);
                } else if (mMode == MODE_DRAW_OPENING) {
                    // A flag of 1 means the preview is ready to commit. Codes 2001, 2002 and 2003
                    // open the box dialog, 3001 opens the text dialog, 3002 the arc wall dialog
                    // and 4001 the quick room dialog, and any other code opens the opening dialog.
                    // For example, tempOpeningType 2002 leads to showBoxModeFragment.
                    if (mTempOpeningFlag == 1) {
                        if (tempOpeningType != 2001 && tempOpeningType != 2003 && tempOpeningType != 2002) {
                            if (tempOpeningType == 3001) {
                                showTextFragment(event);
                            } else if (tempOpeningType == 3002) {
                                showArcWallFragment(event);
                            } else if (tempOpeningType == 4001) {
                                showRoomFragment(event);
                            } else {
                                showOpeningModeFragment(event);
                            }
                        } else {
                            showBoxModeFragment(event);
                        }
                    } else {
                        // Any other flag clears all four temporary previews, drops the captured
                        // wall and sends event 8.
                        drawView.setTempOpendingMode(null);
                        drawView.setTempBoxMode(null);
                        drawView.setTempArcWall(null);
                        drawView.setTempQuickRoom(null);
                        drawView.invalidate();
                        mTempOpeningFlag = -1;
                        mTempWall = null;
                        if (mMode == MODE_DRAW_OPENING) {
                            EventBus2.sendEvent(8);
                        }
                    }
                    // These run right away after either branch, before any dialog just opened has
                    // returned, so the close candidates reflect the plan as it was before the
                    // dialog.
                    mOldMode = MODE_DRAW_OPENING;
                    calClosePoints();
                } else if (mMode == MODE_TEXT_TRANSLATE) {
                    drawView.setEditTextModel(null);
                    drawView.invalidate();
                }
                // Every finger up ends the current mode, whatever it was.
                mMode = -1;


                zoomCenter = null;

                break;

            case MotionEvent.ACTION_CANCEL:
                LogUtil2.logDebug("test3", "ACTION_CANCEL");
                zoomCenter = null;
                mStartDis = 0;
                break;
            default:
                break;
        }
        // Every event also reaches the gesture detector, and its result is returned. Its onDown
        // returns true, so the view keeps receiving the rest of the gesture.
        return mGestureDector.onTouchEvent(event);
    }

    /**
     * Pinch zoom works in steps. Each move divides the current finger distance by the previous
     * one, and the scale is then multiplied into mCurrentScale. For example, a base of 200 and a
     * current distance of 220 give a step of 1.1, and the base becomes 220 for the next move.
     */
    private void setZoomMatrix(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }
        // 假如两个手指就控制图片做缩放
        float endis = distance(event);// 结束距离
        if (mStartDis <= 0) {
            mStartDis = endis;
        }
        LogUtil2.logDebug("endis", "------" + endis);
        // Below 10 px the ratio is not reliable, so such moves are ignored.
        if (endis > 10f) {// 两个手指之间的距离大于10像素

            float scale = endis / mStartDis;// 得到缩放倍数

            // When the direction flips (the last step grew and this one shrinks, or the reverse),
            // this step is set to 1. A finger wobble therefore cannot jerk the zoom back and
            // forth.
            if (lastScale > 1.0f && scale < 1.0f || lastScale < 1.0f
                    && scale > 1.0f) {
                scale = 1.0f;

            }
            mStartDis = endis;

            scale = checkMaxScale(scale);

            // The pivot is taken from the first move of a pinch and then kept, so the view does
            // not drift while the fingers move.
            if (zoomCenter == null) {
                //两个手指的中点作为缩放中心
                float px = (event.getX(1) + event.getX(0)) / 2;
                float py = (event.getY(1) + event.getY(0)) / 2;
                zoomCenter = new PointF(px, py);
            }
            zoom(scale, zoomCenter);
        }
    }

    /**
     * 计算两个手指之间的距离
     */
    private float distance(MotionEvent event) {
        // Plain Euclidean distance between pointer 0 and pointer 1. For example, offsets of 30 and
        // 40 give 50.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Sets an absolute view scale of mCurrentScale * scale around the given pivot, then stores the
     * product. For example, a current scale of 1.5 and a step of 1.2 give 1.8.
     */
    private void zoom(float scale, PointF center) {
        ViewHelper.setPivotX(drawView, center.x);
        ViewHelper.setPivotY(drawView, center.y);
        ViewHelper.setScaleX(drawView, mCurrentScale * scale);
        ViewHelper.setScaleY(drawView, mCurrentScale * scale);
        mCurrentScale *= scale;
        LogUtil2.logDebug("scale", "scaleX: " + mCurrentScale);
        this.lastScale = scale;
    }

    /**
     * Scroll deltas point against the finger motion, so the view moves by their negatives, cut to
     * whole pixels (dx 12.7 moves it 12 px left). The new left and top are then passed to
     * setOffset so drawing follows the view.
     */
    final void translate(float dx, float dy) {
        drawView.offsetLeftAndRight(-(int) dx);
        drawView.offsetTopAndBottom(-(int) dy);
        drawView.setOffset(drawView.getLeft(), drawView.getTop());
    }

    /**
     * Handles the commands registered in initEventListener: 1 reset, 2 undo, 3 redo, 4 centre, 6
     * tool choice, 22 line type, 23 door start, 24 and 25 close mode, 50 room snap, 52 remeasure.
     */
    @Override
    public void onEvent(int eventId, Event evt) {
        switch (eventId) {
            case 1:
                doRestDraw();
                break;
            case 2:
                doRevokeDraw();
                break;
            case 3:
                doBackDraw();
                break;
            case 4:
                doCenterDraw();
                break;
            case 6:
                // The CountEvent size carries the tool code. Placement starts with the next touch,
                // not with this event.
                tempOpeningType = ((CountEvent) evt).size;
                mMode = MODE_DRAW_OPENING;
                LogUtil2.logDebug("save", "onEvent---mode" + mMode);
                break;

            case 22:
                if (evt != null) {
                    changeLineType(((IntEvent) evt).count);
                }
                break;
            case 23:
                if (evt != null) {
                    CornerPoint startPoint = ((ModelEvent) evt).model;
                    if (startPoint != null) {
                        // addDoorWall reads the current start point, so it must run before the
                        // start point is switched to the corner carried by the event.
                        addDoorWall();
                        drawView.setStartPoint(startPoint);
                    }
                }
                break;
            case 24://封闭模式
                mCloseType = 1;
                break;
            case 25:
                mCloseType = 0;
                break;
            case 50://矫正快速绘制的房间
                correctQuickRoom();
                break;
            case 52:
                remearsureRoom();
                break;
            default:
                break;
        }
    }

    /**
     * 改变线的类型
     */
    private void changeLineType(int lineType) {
        // Only stores the value; the keyboard callback in showKeyBoardFragment reads it when the
        // next wall is committed.
        mLineType = lineType;
    }

    /**
     * 恢复为直线类型
     */
    final void sendLineChangeEvent() {
        // Informs every listener on id 22 that the type is straight again, and also sets the field
        // here directly.
        IntEvent ie = new IntEvent();
        ie.count = 0;
        EventBus2.dispatchEvent(22, ie);
        mLineType = 0;
    }

    /**
     * 重新测量用户绘制后的房间
     */
    private void remearsureRoom() {
        // extraPoints was filled from points when the room dialog opened. Assigning it back
        // returns the room to that outline and hides the conflict overlay. Without a temp room,
        // the quick room state is reset.
        Room tempQuickRoom = drawView.getTempQuickRoom();
        if (tempQuickRoom != null) {
            tempQuickRoom.points = tempQuickRoom.extraPoints;
            drawView.setQuickRoomShown(false);
            drawView.setQuickErrorWalls(null);
            drawView.invalidate();
        } else {
            showToast("矫正房间异常,请重新绘制");
            restDrawQuickRoom();
            drawView.invalidate();
        }
    }

    /**
     * 用户绘制不准确的情形 点击射线，将房间通过射线进行矫正处理
     */
    private void correctQuickRoom() {
        // Snaps the temp room onto the walls marked in error. Only when snapAreaEdges reports an
        // adjustment is the room added, rooms rebuilt and an undo step stored; any other result
        // resets the quick room state with a toast.
        Room tempQuickRoom = drawView.getTempQuickRoom();
        if (tempQuickRoom != null) {
            boolean adjusted = mDrawModel.snapAreaEdges(tempQuickRoom, drawView.getQuickErrorWalls());
            if (adjusted) {
                showToast("房间矫正完成,请继续绘制哦");
                mDrawModel.addRoomModel(tempQuickRoom, adjusted);
                mDrawModel.rebuildRooms();
                restDrawQuickRoom();
                drawView.invalidate();
                storeOldStep(mDrawModel);
            } else {
                showToast("矫正房间异常,请重新绘制");
                restDrawQuickRoom();
                drawView.invalidate();
            }
        } else {
            showToast("矫正房间异常,请重新绘制");
            restDrawQuickRoom();
            drawView.invalidate();
        }
    }

    /**
     * 绘制房间模型
     */
    final void onDrawRoomPre(MotionEvent evt) {
        // Previews a quick room at the unrotated touch point. On an empty or single-corner plan
        // the flag is forced to 1, so the dialog opens even when buildModelAt reports otherwise.
        EventBus2.sendEvent(5);
        PointF point = getNewEvent(evt);
        Room tempQuickRoom = drawView.getTempQuickRoom();
        HashMap<String, Object> map = mDrawModel.buildModelAt(point, tempQuickRoom);
        if (map != null) {
            mTempOpeningFlag = Integer.parseInt((String) map.get("flag"));
            if (mDrawModel.getCorners().size() <= 1) {//没有一点绘制线的时候，不用显示长度
                mTempOpeningFlag = 1;
            }
            Room opening = (Room) map.get("model");
            if (opening != null) {
                drawView.setTempQuickRoom(opening);
                drawView.setQuickRoomShown(false);
                drawView.postInvalidate();
            }
        }
    }

    /**
     * 绘制波形和直形 及其specificWay
     */
    final void onDrawBoxPre(MotionEvent evt) {
        // The flag is read from the map before the box model is checked, so a map without a box
        // still changes mTempOpeningFlag. The preview is drawn only when the box has points.
        PointF point = getNewEvent(evt);
        EventBus2.sendEvent(5);
        HashMap<String, Object> map = (HashMap<String, Object>) mDrawModel.findByType(point, tempOpeningType);
        if (map != null) {
            mTempOpeningFlag = Integer.parseInt((String) map.get("flag"));
            mTempWall = (WallModel) map.get("wall");
            StructureModel opening = (StructureModel) map.get("boxModel");
            if (opening != null) {
                mTempOpeningFlag = Integer.parseInt((String) map.get("flag"));
                if (opening.points != null) {
                    drawView.setTempBoxMode(opening);
                    drawView.invalidate();
                }
            }
        }
    }

    /**
     * 根据画布的旋转换算触摸点
     */
    final PointF getNewEvent(MotionEvent event) {
        // Maps a screen touch into drawing space by rotating its offset from drawView.center by
        // the negated canvas rotation. With a rotation of 0 the raw (x, y) comes back unchanged.
        float rotate = drawView.getRorate();
        PointF pointF = new PointF(event.getX(), event.getY());
        if (rotate != 0f) {
            PointF moveCenter = drawView.center;//获得中心点
            float sourceX = event.getX();
            float sourceY = event.getY();
            Vector2D vec = new Vector2D(sourceX - moveCenter.x, sourceY - moveCenter.y).rotate(-rotate);
            pointF.x = vec.getX() + moveCenter.x;
            pointF.y = vec.getY() + moveCenter.y;
        }
        return pointF;
    }

    /**
     * 门窗等
     */
    final void onDrawOpeningPre(MotionEvent evt) {
        // The flag and wall are updated only when computeByMode returns an opening; otherwise
        // mTempOpeningFlag keeps its previous value for the coming finger up.
        PointF point = getNewEvent(evt);
        EventBus2.sendEvent(5);
        HashMap<String, Object> map = mDrawModel.computeByMode(point, tempOpeningType);
        Opening opening = (Opening) map.get("openModel");
        if (opening != null) {
            mTempOpeningFlag = Integer.parseInt((String) map.get("flag"));
            mTempWall = (WallModel) map.get("wall");
            if (opening.points != null) {
                drawView.setTempOpendingMode(opening);
                drawView.invalidate();
            }
        }
    }

    /**
     * 弧形墙
     */
    final void onDrawArcWallPre(MotionEvent evt) {
        // Only a wall whose isArcwall field is 0x01 is shown as a preview, though the flag and
        // wall are taken from any returned arcWall.
        PointF point = getNewEvent(evt);
        EventBus2.sendEvent(5);
        HashMap<String, Object> map = mDrawModel.createArcWall(point, tempOpeningType);
        WallModel arcWall = (WallModel) map.get("arcWall");
        if (arcWall != null) {
            mTempOpeningFlag = Integer.parseInt((String) map.get("flag"));
            mTempWall = (WallModel) map.get("wall");
            if (arcWall.isArcwall == 0x01) {
                drawView.setTempArcWall(arcWall);
                drawView.invalidate();
            }
        }
    }

    /**
     * 文字
     */
    final void onDrawTextPre(MotionEvent evt) {
        // Unlike the other previews, this one always takes its flag from the map, even when no
        // label was built.
        PointF point = getNewEvent(evt);
        EventBus2.sendEvent(5);
        HashMap<String, Object> map = mDrawModel.createTextModel(point);
        mTempOpeningFlag = Integer.parseInt((String) map.get("flag"));
        TextLabel opening = (TextLabel) map.get("textModel");
        if (opening != null) {
            drawView.setTempTextMode(opening);
            drawView.invalidate();
        }
    }

    /**
     * 显示键盘中间 绘制线
     */
    private void showKeyBoardFragment(MotionEvent event) {
        // Opens the length keyboard (type 31) for the wall from the start point to the finger,
        // after checkDrawSameDirection has had a chance to refuse a wall that doubles back. The
        // captured x and y come from getNewEvent, so they are already unrotated.
        PointF point = getNewEvent(event);
        final float x = point.x;
        final float y = point.y;
        boolean change = checkDrawSameDirection(x, y);
        if (change) {
            KeyboardDialogFragment keyboardDialogFragment = new KeyboardDialogFragment();
            Bundle arg = new Bundle();
            arg.putInt("type", 31);
            arg.putInt("linetype", mLineType);
            keyboardDialogFragment.setArguments(arg);
            FragmentManager manager = ((FragmentActivity) mContext).getFragmentManager();
            keyboardDialogFragment.show(manager, "keyboardfragment");
            keyboardDialogFragment.setCallback(new SaveCallback() {
                /**
                 * Keyboard callback that finishes a straight wall from the current start point. The
                 * captured x and y are the raw touch position.
                 */
                @Override
                public void onCancel() {
                    keyboardDialogFragment.dismiss();
                    canelDrawWall();
                    calClosePoints();
                    sendLineChangeEvent();
                }

                @Override
                public void onSaveData(KeyBoardModel keyBoard) {
                    keyboardDialogFragment.dismiss();
                    // A snap target set by a dimension tap or the gesture listener takes
                    // precedence over the finger position.
                    PointF point = drawView.getClosePoint();
                    if (point == null) {
                        point = new PointF(x, y);
                    }
                    Map hashMap;
                    Object flag;
                    PointF centerPoint;
                    CornerPoint cornerPoint;
                    HashMap<String, Object> openingMap;
                    Opening opening;
                    // With the close option set, snapToWall decides the end. Flag "2" replaces the
                    // typed length with the returned one, cut to an int (312.7 becomes 312),
                    // builds the wall, rebuilds rooms and clears the start point to end the chain.
                    // Flag "1" shows a toast first; every other flag only cancels.
                    if (keyBoard.isClose) {
                        hashMap = mDrawModel.snapToWall(point, new PointF(drawView.getStartPoint().posX, drawView.getStartPoint().posY), keyBoard.wallLength, keyBoard.wallAngel);
                        flag = hashMap.get("flag");
                        if ("2".equals(flag)) {
                            keyBoard.wallLength = (int) ((Float) hashMap.get("length")).floatValue();
                            caluWalls((PointF) hashMap.get("centerPoint"), keyBoard);
                            mDrawModel.rebuildRooms();
                            drawView.setStartPoint(null);
                            drawView.invalidate();
                            storeOldStep(mDrawModel);
                        } else {
                            if ("1".equals(flag)) {
                                Toast.makeText(mContext, "误差过大", 0).show();
                            }
                            canelDrawWall();
                        }
                        LogUtil2.logDebug("tags", "wallsize:" + mDrawModel.getWalls().size() + ";cornersize:" + mDrawModel.getCorners().size() + ";opensize:" + mDrawModel.getFixtures().size());
                    } else {
                        ArrayList<WallModel> list;
                        WallModel wallModel;
                        float referenceLength;
                        PointF diagonalPoint;
                        // Diagonal mode. The far end of the first wall at the start corner, with
                        // that wall's distance, serves as the reference. With no such wall, the
                        // door partner point and a length of halveDimension(pixels) / 0.05 are
                        // used instead, so a value of 1.5 becomes 30.
                        if (mLineType == 1) {
                            PointF referencePoint;
                            list = mDrawModel.getWallsOfCorner(drawView.getStartPoint());
                            if (list == null || list.size() <= 0) {
                                referencePoint = mDrawModel.findDoorPartner(drawView.getStartPoint().toPointF());
                                referenceLength = referencePoint != null ? ScreenUtil.halveDimension(GeometryUtil.distance(referencePoint, drawView.getStartPoint().toPointF()), mContext) / 0.05F : 0.0f;
                            } else {
                                wallModel = list.get(0);
                                referencePoint = wallModel.startCornerName.equals(drawView.getStartPoint().name) ? wallModel.endCorner.toPointF() : wallModel.startCorner.toPointF();
                                referenceLength = wallModel.distance;
                            }
                            diagonalPoint = referencePoint != null ? mDrawModel.circleIntersection(new PointF(drawView.getStartPoint().posX, drawView.getStartPoint().posY), referencePoint, point, keyBoard.wallDiagonal, keyBoard.wallLength, referenceLength) : null;
                            // A null diagonal aborts before checkNewWall. The toast depends on whether any wall
                            // exists yet.
                            if (diagonalPoint == null) {
                                if (mDrawModel.getWalls().size() == 0) {
                                    Toast.makeText(mContext, "第一堵墙不可以画斜边", 0).show();
                                } else {
                                    Toast.makeText(mContext, "参考边长度有误", 0).show();
                                }
                                canelDrawWall();
                                sendLineChangeEvent();
                                return;
                            }
                            point = diagonalPoint;
                        }
                        // The wall is checked with the typed length, angle and thickness and with
                        // the optimisation switch. "1" builds a normal wall, "2" tries a snap, and
                        // any other flag refuses it as crossing another wall.
                        hashMap = mDrawModel.checkNewWall(point, new PointF(drawView.getStartPoint().posX, drawView.getStartPoint().posY), keyBoard.wallLength, keyBoard.wallAngel, keyBoard.wallThick, drawView.getYouhuaState());
                        flag = hashMap.get("flag");
                        WallModel wall;
                        int i;
                        if ("1".equals(flag)) {
                            centerPoint = (PointF) hashMap.get("centerPoint");
                            // Looking the corner up by name makes the new wall attach to the
                            // plan's own instance rather than to the view's copy.
                            cornerPoint = mDrawModel.findCornerByName(drawView.getStartPoint().name);
                            if (cornerPoint == null) {
                                cornerPoint = drawView.getStartPoint();
                            }
                            // At a door end corner (type 3), door points 4 and 5 are its two ends.
                            // A wall that starts at one end and heads the same way as the other
                            // end would run through the door, so it is refused.
                            if (cornerPoint.type == 3) {
                                openingMap = mDrawModel.findOpeningAt(drawView.getStartPoint());
                                if (openingMap != null) {
                                    opening = (Opening) openingMap.get("open");
                                    if (opening.points.get(4).equals(cornerPoint.posX, cornerPoint.posY)) {
                                        if (GeometryUtil.isSameDirection(opening.points.get(4), centerPoint, opening.points.get(5))) {
                                            Toast.makeText(mContext, "与门有冲突", 0).show();
                                            canelDrawWall();
                                            return;
                                        }
                                    } else if (opening.points.get(5).equals(cornerPoint.posX, cornerPoint.posY) && GeometryUtil.isSameDirection(opening.points.get(5), centerPoint, opening.points.get(4))) {
                                        Toast.makeText(mContext, "与门有冲突", 0).show();
                                        canelDrawWall();
                                        return;
                                    }
                                }
                            }
                            // A wall from a door end needs the type 1 wall across the door. The
                            // loop scans from the newest wall and sets i to 1 once such a wall
                            // touches the start corner; otherwise addDoorWall creates it first.
                            if (cornerPoint.type == 3) {
                                list = mDrawModel.getWalls();
                                // look for a wall of type 1 already attached to the start corner
                                i = 0;
                                for (int size = list.size() - 1; size >= 0; size--) {
                                    wall = list.get(size);
                                    if (wall.type == 1) {
                                        if (wall.startCorner.name.equals(drawView.getStartPoint().name) || wall.endCorner.name.equals(drawView.getStartPoint().name)) {
                                            i = 1;
                                            break;
                                        }
                                    }
                                }
                                if (i == 0) {
                                    addDoorWall();
                                }
                            }
                            // If the new end splits an existing wall, that split already joins the
                            // plan: the newest corner becomes the start point and no separate wall
                            // is built. Both paths store an undo step and refresh the close
                            // candidates.
                            if (mDrawModel.splitLineWithPoint(drawView.getStartPoint(), centerPoint)) {
                                drawView.setStartPoint(mDrawModel.getCorners().get(mDrawModel.getCorners().size() - 1));
                                canelDrawWall();
                            } else {
                                caluWalls((PointF) hashMap.get("centerPoint"), keyBoard);
                            }
                            storeOldStep(mDrawModel);
                            calClosePoints();
                        } else if ("2".equals(flag)) {
                            // A successful snap moves the start point to the newest corner and
                            // stores a step; a failed one only shows a toast. The preview is
                            // cleared in both cases.
                            if (mDrawModel.trySnapPoint(new PointF(drawView.getStartPoint().posX, drawView.getStartPoint().posY), (PointF) hashMap.get("centerPoint"), keyBoard)) {
                                drawView.setStartPoint(mDrawModel.getCorners().get(mDrawModel.getCorners().size() - 1));
                                storeOldStep(mDrawModel);
                            } else {
                                Toast.makeText(mContext, "与其他墙冲突", 0).show();
                            }
                            canelDrawWall();
                        } else {
                            Toast.makeText(mContext, "与其他墙相交", 0).show();
                            canelDrawWall();
                        }
                    }
                    // Every path that reaches this line ends with the line type set back to
                    // straight for the next wall.
                    sendLineChangeEvent();
                }
            });
        }
    }

    /**
     * Returns false and cancels only when the start point is the end of the newest wall and the
     * new direction turns almost straight back along it. An empty plan, or a start point
     * elsewhere, always passes.
     */
    private boolean checkDrawSameDirection(float x, float y) {
        CornerPoint startPoint = drawView.getStartPoint();
        ArrayList<WallModel> walls = mDrawModel.getWalls();
        if (walls == null || walls.size() <= 0) {
            return true;
        }
        WallModel wallModel = walls.get(walls.size() - 1);
        if (wallModel.endCorner.posX == startPoint.posX && wallModel.endCorner.posY == startPoint.posY) {
            PointF point = drawView.getClosePoint();
            if (point == null) {
                point = new PointF(x, y);
            }
            if (isVectorContrary(wallModel.startCorner, wallModel.endCorner, point)) {
                showToast("与其它墙相交");
                canelDrawWall();
                return false;
            }
        } else {
            return true;
        }
        return true;
    }

    /**
     * A cosine below -0.984 means the angle between the last wall and the new segment is over
     * about 170 degrees. For example, last wall (0,0) to (100,0) and point (50,1): the new vector
     * (-50,1) has a cosine of about -0.9998, so it counts as contrary.
     */
    private boolean isVectorContrary(CornerPoint lastStartCorner, CornerPoint lastEndCorner, PointF currentPoint) {
        Vector2D lastVector = new Vector2D(lastEndCorner.posX - lastStartCorner.posX, lastEndCorner.posY - lastStartCorner.posY);
        Vector2D vector = new Vector2D(currentPoint.x - lastEndCorner.posX, currentPoint.y - lastEndCorner.posY);
        if (lastVector.cosine(vector) < -0.984F) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears every piece of quick room preview state. The start point is cleared only when the
     * plan has more than one corner, so a lone first point is kept.
     */
    final void restDrawQuickRoom() {
        drawView.setTempQuickRoom(null);
        mTempOpeningFlag = -1;
        drawView.setQuickRoomShown(false);
        drawView.setQuickErrorWalls(null);
        if (mDrawModel.getCorners().size() > 1) {
            drawView.setStartPoint(null);
        }
    }

    /**
     * The first close rectangle that contains the point wins, and its index selects the matching
     * point list in drawView.
     */
    final boolean checkClickCloseRect(PointF point) {
        LogUtil2.logDebug("close", "checkClickCloseRect");
        ArrayList<RectF> closeRects = drawView.getCloseRects();
        if (closeRects != null && closeRects.size() > 0) {
            for (int i = 0; i < closeRects.size(); i++) {
                if (closeRects.get(i).contains(point.x, point.y)) {
                    doCloseRect(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * In mode 1 the dialog type depends on the number of points in the list; in mode 0 the close
     * runs at once with no keyboard values.
     */
    private void doCloseRect(int index) {
        LogUtil2.logDebug("close", "doCloseRect");
        ArrayList<PointF> wallList = drawView.getTempCloseItem(index);
        if (mCloseType == 1) {
            showWallLengthDialogFragment(wallList.size(), wallList);
        } else {
            performCloseRect(wallList, null);
        }
    }

    private void showWallLengthDialogFragment(final int currentRectIndex, final ArrayList<PointF> wallList) {
        KeyboardDialogFragment keyboardDialogFragment = new KeyboardDialogFragment();
        Bundle arg = new Bundle();
        // A three-point close gets dialog type 33 and asks for two lengths; any other count gets
        // 32.
        int type = currentRectIndex == 3 ? 33 : 32;
        arg.putInt("type", type);
        keyboardDialogFragment.setArguments(arg);
        FragmentManager manager = ((FragmentActivity) mContext).getFragmentManager();
        keyboardDialogFragment.show(manager, "keyboardfragment");
        keyboardDialogFragment.setCallback(new SaveCallback() {

            @Override
            public void onSaveData(KeyBoardModel keyboardModel) {
                keyboardDialogFragment.dismiss();
                performCloseRect(wallList, keyboardModel);
            }

            @Override
            public void onCancel() {
                keyboardDialogFragment.dismiss();
            }
        });
    }

    /**
     * 绘制闭合的墙
     */
    final void performCloseRect(ArrayList<PointF> wallList, KeyBoardModel keyBoardModel) {
        // Builds walls through the candidate points after adjusting them. A three-point close in a
        // plan that already has rooms may move its middle point when the optimisation switch is
        // on; a two-point close trims the newest wall to where it meets the new line; in mode 0,
        // collinear end walls are stretched instead of gaining new segments.
        if (wallList == null) {
            return;
        }

        if (wallList.size() == 3 && mDrawModel.getRooms().size() >= 1) {
            PointF firtOrNextPt = wallList.get(0);
            int length;
            PointF finalTaget;
            // If the first point is a door corner (type 3), the last point and closeLength2 are
            // used; otherwise the first point and closeLength1. Without keyboard values,
            // MeasureConfig.wallThickness is used in either case.
            if (mDrawModel.findCornerAt(firtOrNextPt).type == 3) {
                finalTaget = wallList.get(2);
                if (keyBoardModel != null) {
                    length = keyBoardModel.closeLength2;
                } else {
                    length = MeasureConfig.wallThickness;
                }
            } else {
                finalTaget = wallList.get(0);
                if (keyBoardModel != null) {
                    length = keyBoardModel.closeLength1;
                } else {
                    length = MeasureConfig.wallThickness;
                }
            }

            //优化开关已经开启
            if (drawView.getYouhuaState()) {
                HashMap<String, Object> euhua = mDrawModel.findSnapPoint(wallList.get(1), finalTaget, length, true);
                PointF projectPoint = (PointF) euhua.get("centerPoint");
                // Only a found snap point replaces the middle point; a missing centerPoint leaves
                // the list as it is.
                if (projectPoint != null) {
                    wallList.set(1, projectPoint);
                }
            }
        } else if (wallList.size() == 2) {
            //与最后一堵墙求交点，把墙的近端移到交点上
            ArrayList<WallModel> copyModels = mDrawModel.getWalls();
            if (copyModels != null && copyModels.size() > 0) {
                WallModel lastmodel = copyModels.get(copyModels.size() - 1);
                PointF start = lastmodel.startCorner.toPointF();
                PointF end = lastmodel.endCorner.toPointF();
                // The trim applies only when neither point of the list is already an end of the
                // newest wall.
                if (!start.equals(wallList.get(0)) && !end.equals(wallList.get(0))
                        && !start.equals(wallList.get(1))
                        && !end.equals(wallList.get(1))
                        ) {
                    PointF lineP = GeometryUtil.computeIntersection(start, end, wallList.get(0), wallList.get(1));
                    // Results of (0,0) and (-1,-1) from computeIntersection are skipped as no
                    // meeting point. Otherwise the nearer end moves there: for a wall
                    // (0,0)-(100,0) and a line through x=90, the meeting point is (90,0), ds is 90
                    // and de is 10, so the end corner moves to (90,0).
                    if (!lineP.equals(0f, 0f) && !lineP.equals(-1f, -1f)
                            ) {
                        double ds = GeometryUtil.distance(lineP, start);
                        double de = GeometryUtil.distance(lineP, end);
                        if (ds < de) {
                            lastmodel.startCorner.posX = lineP.x;
                            lastmodel.startCorner.posY = lineP.y;
                        } else {
                            lastmodel.endCorner.posX = lineP.x;
                            lastmodel.endCorner.posY = lineP.y;
                        }
                        // Unlike getWallModel, this distance is stored without rounding.
                        lastmodel.distance = ScreenUtil.halveDimension(GeometryUtil.distance(lastmodel.startCorner.toPointF(), lastmodel.endCorner.toPointF()), mContext) / 0.05f;
                    }
                }
            }
        }

        if (wallList.size() == 3 && mCloseType != 1) {//模拟闭合模式
            PointF startP = wallList.get(0);
            PointF endP = wallList.get(1);
            PointF opPoint = wallList.get(2);
            CornerPoint checkStart = mDrawModel.getOrCreatePoint(startP);
            CornerPoint checkEnd = mDrawModel.getOrCreatePoint(opPoint);
            boolean changed = false;
            CornerPoint useP = null;
            // If the first point is a plain corner (type 1) with exactly one wall, and that wall
            // is collinear with the first segment, the wall's near end is moved onto the middle
            // point. The first point then leaves the list, so no new segment is built there. useP
            // remembers the moved plan corner.
            if (checkStart.type == 1) {
                ArrayList<WallModel> startLines = mDrawModel.getWallsOfCorner(checkStart);
                if (startLines != null && startLines.size() == 1) {
                    WallModel wModel = startLines.get(0);
                    if (GeometryUtil.areCoincident(wModel.startCorner.toPointF(), wModel.endCorner.toPointF(), startP, wallList.get(1))) {
                        if (GeometryUtil.isNear(startP, wModel.startCorner.toPointF())) {//开始线点
                            wModel.startCorner.posX = endP.x;
                            wModel.startCorner.posY = endP.y;

                            useP = mDrawModel.findCornerByName(wModel.startCornerName);
                            if (useP != null) {
                                useP.posX = endP.x;
                                useP.posY = endP.y;
                                wModel.startCorner = useP;
                            }
                            // Distance is recomputed from the unmoved end to the middle point,
                            // rounded, using the same halveDimension / 0.05 rule as new walls.
                            wModel.distance = Math.round(ScreenUtil.halveDimension(GeometryUtil.distance(wModel.endCorner.toPointF(), endP), mContext) / 0.05f);
                            changed = true;
                            wallList.remove(0);
                        } else if (GeometryUtil.isNear(startP, wModel.endCorner.toPointF())) {
                            wModel.endCorner.posX = endP.x;
                            wModel.endCorner.posY = endP.y;

                            useP = mDrawModel.findCornerByName(wModel.stopCornerName);
                            if (useP != null) {
                                useP.posX = endP.x;
                                useP.posY = endP.y;
                                wModel.endCorner = useP;
                            }
                            wModel.distance = Math.round(ScreenUtil.halveDimension(GeometryUtil.distance(wModel.startCorner.toPointF(), endP), mContext) / 0.05f);
                            changed = true;
                            wallList.remove(0);
                        }
                    }
                }
            }
            // The same stretch is tried for the third point's single wall. If both walls now meet
            // at the same corner useP, this wall reuses that corner and its own old corner is
            // removed, so the two walls join.
            if (checkEnd.type == 1) {
                ArrayList<WallModel> opLines = mDrawModel.getWallsOfCorner(checkEnd);
                if (opLines != null && opLines.size() == 1) {
                    WallModel wModel = opLines.get(0);
                    if (GeometryUtil.areCoincident(wModel.startCorner.toPointF(), wModel.endCorner.toPointF(), opPoint, endP)) {
                        if (GeometryUtil.isNear(opPoint, wModel.startCorner.toPointF())) {
                            if (changed && useP != null && endP.equals(useP.posX, useP.posY)) {
                                mDrawModel.removePointFrom(wModel.startCorner, mDrawModel.getCorners());
                                wModel.startCorner = useP;
                                wModel.startCornerName = useP.name;
                            } else {
                                wModel.startCorner.posX = endP.x;
                                wModel.startCorner.posY = endP.y;
                                CornerPoint pointFrom = mDrawModel.findCornerByName(wModel.startCornerName);
                                if (pointFrom != null) {
                                    pointFrom.posX = endP.x;
                                    pointFrom.posY = endP.y;
                                    wModel.startCorner = pointFrom;
                                }
                            }

                            wModel.distance = Math.round(ScreenUtil.halveDimension(GeometryUtil.distance(wModel.endCorner.toPointF(), endP), mContext) / 0.05f);
                            // After the first stretch the list has two points and the third is at
                            // index 1; otherwise it is still at index 2. For example, [A,B,C] with
                            // both stretches leaves [B], and the loop below adds no wall.
                            if (wallList.size() == 3) {
                                wallList.remove(2);
                            } else if (wallList.size() == 2) {
                                wallList.remove(1);
                            }

                        } else if (GeometryUtil.isNear(opPoint, wModel.endCorner.toPointF())) {
                            if (changed && useP != null && endP.equals(useP.posX, useP.posY)) {
                                mDrawModel.removePointFrom(wModel.endCorner, mDrawModel.getCorners());
                                wModel.endCorner = useP;
                                wModel.stopCornerName = useP.name;
                            } else {
                                wModel.endCorner.posX = endP.x;
                                wModel.endCorner.posY = endP.y;
                                CornerPoint pointFrom = mDrawModel.findCornerByName(wModel.stopCornerName);
                                if (pointFrom != null) {
                                    pointFrom.posX = endP.x;
                                    pointFrom.posY = endP.y;
                                    wModel.endCorner = pointFrom;
                                }
                            }

                            wModel.distance = Math.round(ScreenUtil.halveDimension(GeometryUtil.distance(wModel.startCorner.toPointF(), endP), mContext) / 0.05f);
                            if (wallList.size() == 3) {
                                wallList.remove(2);
                            } else if (wallList.size() == 2) {
                                wallList.remove(1);
                            }
                        }
                    }
                }
            }
        }

        //依次连接各点生成墙
        for (int i = 0; i < wallList.size() - 1; i++) {
            addCloseWall(wallList.get(i), wallList.get(i + 1), keyBoardModel, i);
        }
        // Rooms are rebuilt before the step is stored, so the undo copy already contains any room
        // the close produced.
        drawView.clearCache();
        mDrawModel.rebuildRooms();
        drawView.setStartPoint(null);
        storeOldStep(mDrawModel);
        drawView.invalidate();
    }

    /**
     * Adds one wall of a close. Segments shorter than 1 px are skipped. In mode 1 the length field
     * takes closeLength1 for index 0 and closeLength2 after that, which assumes keyBoardModel is
     * present in that mode.
     */
    private void addCloseWall(PointF wStartP, PointF wEndP, KeyBoardModel keyBoardModel, int forWho) {
        double distance = GeometryUtil.distance(wStartP, wEndP);
        if (distance < 1) {
            return;
        }
        WallModel wall = getWallModel(wStartP, wEndP);
        wall.height = MeasureConfig.ceilingHeight;
        if (mCloseType == 1) {//封闭模式
            wall.length = forWho == 0 ? keyBoardModel.closeLength1 : keyBoardModel.closeLength2;
        } else {
            wall.length = MeasureConfig.wallThickness;
        }
        ArrayList<WallModel> lines = null;
        // At a door end corner, a collinear wall already attached there passes its length value
        // on, so both walls line up.
        if (wall.startCorner.type == 3) {
            lines = mDrawModel.linesAt(wall.startCorner);
        } else if (wall.endCorner.type == 3) {
            lines = mDrawModel.linesAt(wall.endCorner);
        }
        if (lines != null && lines.size() > 0) {
            WallModel wall1 = lines.get(0);
            if (GeometryUtil.areCoincident(wall1.startCorner.toPointF(), wall1.endCorner.toPointF(), wall.startCorner.toPointF(), wall.endCorner.toPointF())) {
                wall.length = lines.get(0).length;
            }
        }
        mDrawModel.addWall(wall);
        mDrawModel.addPoint(wall.startCorner);

        mDrawModel.addPoint(wall.endCorner);

        wall.vector = new Vector2D(wall.endCorner.posX - wall.startCorner.posX, wall.endCorner.posY - wall.startCorner.posY);
    }

    /**
     * 获取一堵墙
     *
     * @param wStartP 线开始点
     * @param wEndP   线结束点
     */
    private WallModel getWallModel(final PointF wStartP, final PointF wEndP) {
        // Both ends go through getOrCreatePoint before the wall links them by object and by name.
        // Distance is halveDimension(pixels) / 0.05 rounded, so a value of 2.37 gives 47.4 and is
        // stored as 47.
        final CornerPoint startPoint = mDrawModel.getOrCreatePoint(wStartP);
        final CornerPoint endPoint = mDrawModel.getOrCreatePoint(wEndP);
        WallModel wall = new WallModel();
        wall.startCorner = startPoint;
        wall.endCorner = endPoint;
        wall.name = CommonUtils.generateUuid();
        wall.startCornerName = startPoint.name;
        wall.stopCornerName = endPoint.name;
        wall.distance = Math.round(ScreenUtil.halveDimension(GeometryUtil.distance(wStartP, wEndP), mContext) / 0.05f);
        return wall;
    }

    final void addDoorWall() {
        // Builds a wall from the current start point to the door centre found next to it. It takes
        // the door width as its distance, plus the height and thickness of the door's wall, and is
        // marked type 1. Its name is stored on the opening as ownWallName. With no door found,
        // the plan is unchanged.
        HashMap<String, Object> map = mDrawModel.findOpeningAt(drawView.getStartPoint());
        if (map != null) {
            PointF centerPoint = (PointF) map.get("centerPoint");
            CornerPoint endPoint = mDrawModel.getOrCreatePoint(centerPoint);
            Opening opening = (Opening) map.get("open");
            WallModel wall = new WallModel();
            wall.name = CommonUtils.generateUuid();
            wall.distance = opening.width;
            wall.startCorner = drawView.getStartPoint();
            wall.endCorner = endPoint;
            wall.startCornerName = wall.startCorner.name;
            wall.stopCornerName = wall.endCorner.name;
            wall.height = opening.scaleReferWall.height;
            // The thickness comes from the opening's host wall, found through its wallName.
            wall.length = mDrawModel.findWallByName(opening.wallName).length;
            wall.type = 1;
            wall.vector = new Vector2D();
            wall.vector.x = wall.endCorner.posX - wall.startCorner.posX;
            wall.vector.y = wall.endCorner.posY - wall.startCorner.posY;
            mDrawModel.addWall(wall);
            opening.ownWallName = wall.name;
        }
    }

    /**
     * Handles a tap on a dimension prompt box. If the box centre lines up with the start point
     * within 1 px, the snap target is set 200 px from the start in that direction; for example,
     * start (100,100) and centre (100.5,300) give (100,300). The length keyboard then opens and
     * the view slides the touch to the screen centre.
     */
    final boolean checkClickPromptRect(final PointF point, MotionEvent evt) {
        if (drawView.dimensionRects == null) {
            return false;
        }
        Iterator<RectF> iterator = drawView.dimensionRects.iterator();
        while (iterator.hasNext()) {
            RectF rect = iterator.next();
            if (rect.contains(point.x, point.y)) {
                float x = drawView.getStartPoint().posX;
                float y = drawView.getStartPoint().posY;
                float px = rect.centerX();
                float py = rect.centerY();
                // A box centre that lines up with neither axis leaves any earlier close point
                // unchanged.
                if (Math.abs(px - x) < 1) {
                    if (py > y + 1) {
                        drawView.setClosePoint(new PointF(x, y + 200));
                    } else {
                        drawView.setClosePoint(new PointF(x, y - 200));
                    }
                } else if (Math.abs(py - y) < 1) {
                    if (px > x + 1) {
                        drawView.setClosePoint(new PointF(x + 200, y));
                    } else {
                        drawView.setClosePoint(new PointF(x - 200, y));
                    }
                }
                drawView.setShowQuickMeasureLine(false);
                drawView.setEndPoint(drawView.getClosePoint());
                drawView.invalidate();
                showKeyBoardFragment(evt);

                translateDrawView(evt);
                return true;
            }
        }
        return false;
    }

    /**
     * Raw screen coordinates are used, because the offset is measured against the screen centre.
     * For example, a 1080 x 1920 screen and a touch at (900,400) give offsets of -360 and 560.
     */
    private void translateDrawView(MotionEvent event) {
        final float touchX = event.getRawX();
        final float touchY = event.getRawY();
        float left = DeviceInfo.getScreenWidth(drawView.getContext());
        float stop = DeviceInfo.getScreenHeight(drawView.getContext());
        final int offSetX = (int) (left * 0.5 - touchX);
        final int offSetY = (int) (stop * 0.5 - touchY);
        //拖动图纸到中间
        ViewAnimations.animateOffsets(drawView, offSetX, offSetY, new Animator.AnimatorListener() {
            /**
             * Once the animation ends, the view's final left and top are passed to setOffset, so drawing
             * follows where the view ended up.
             */
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                drawView.setOffset(drawView.getLeft(), drawView.getTop());
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Undo has three cases. With one entry and no stored initial snapshot, that entry moves to the
     * redo stack and a new empty plan replaces the model. With more than one entry, the last moves
     * to the stack and a copy of the new last becomes the model. With one entry and hasDataFlag
     * set, nothing is removed.
     */
    private void doRevokeDraw() {
        //撤销：从履历中取出上一步
        if (mHistoryDrawList.size() == 1 && !hasDataFlag) {
            FloorPlan floorPlan = mHistoryDrawList.get(mHistoryDrawList.size() - 1);
            mStackDrawList.add(floorPlan);
            mHistoryDrawList.remove(floorPlan);
            mDrawModel = null;
            mDrawModel = new FloorPlan();
            drawView.recenter();
            drawView.clearCache();
        } else if (mHistoryDrawList.size() > 1) {
            FloorPlan floorPlan = mHistoryDrawList.get(mHistoryDrawList.size() - 1);
            mStackDrawList.add(floorPlan);
            mHistoryDrawList.remove(floorPlan);
            if (mHistoryDrawList.size() == 0) {
                mDrawModel = null;
                mDrawModel = new FloorPlan();
                drawView.recenter();
            } else {
                // A copy is used, so later edits do not change the stored history entry.
                mDrawModel = mHistoryDrawList.get(mHistoryDrawList.size() - 1).copy();
                mDrawModel.getCorners().size();
                LogUtil2.logDebug("history", "revoke---" + mDrawModel.toString());
            }
            drawView.setStartPoint(null);
            drawView.clearCache();
            calClosePoints();
        }
        ((SketchActivity) mContext).setDrawModel(mDrawModel);
        // The activity must receive the plan every time, because undo replaces mDrawModel rather
        // than editing it; the stored plan that the house details save follows it too.
        saveSketchToPrefres(mDrawModel);
        drawView.invalidate();
    }

    /**
     * Redo moves the newest undone plan back onto the history list as the same instance and edits
     * a copy of it. With an empty stack it only redraws and hands the current plan to the activity
     * and preferences again.
     */
    private void doBackDraw() {
        if (mStackDrawList.size() > 0) {
            FloorPlan plan = mStackDrawList.get(mStackDrawList.size() - 1);
            mHistoryDrawList.add(plan);
            mStackDrawList.remove(plan);
            mDrawModel = plan.copy();
            mDrawModel.getCorners().size();
            drawView.setStartPoint(null);
            drawView.clearCache();
            calClosePoints();
        }
        drawView.invalidate();
        ((SketchActivity) mContext).setDrawModel(mDrawModel);
        saveSketchToPrefres(mDrawModel);
    }

    /**
     * Clears the plan in place, so the activity keeps the same instance, and empties both lists
     * and the view state. Saving runs on a worker thread: the now empty history, the
     * quotation_data column cleared for the row whose "no" matches the sketch number, the empty
     * plan JSON, and blank history and stack keys.
     */
    private void doRestDraw() {
        if (mDrawModel == null) {
            return;
        }
        // 必须清 不然会缓存数据
        mDrawModel.clearAll();
        mHistoryDrawList.clear();
        mStackDrawList.clear();
        drawView.recenter();
        drawView.clearCache();
        drawView.setDeleteBoxModel(null);
        drawView.setAsymPLine(null);
        drawView.rotation = 0;
        drawView.invalidate();//重新绘制
        hasDataFlag = false;
        ((SketchActivity) mContext).setChangeed(true);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Writes the cleared lists and hasDataFlag, which is now false; the two list keys
                // are then overwritten with empty strings below.
                saveHistoryData();
                String mSketchNo = ((SketchActivity) mContext).getSketchNo();
                if (!TextUtils.isEmpty(mSketchNo)) {
                    // 如果平面图关联了报价单，则清除报价单的数据
                    BaseDao dao = new BaseDao<>();
                    ContentValues values = new ContentValues();
                    values.put("quotation_data", "");
                    dao.updateWhere(HouseLayoutEntity.class, values, "no", mSketchNo);
                }
                PreferenceHelper.getInstance().setString("sketch_data", mDrawModel.toJson().toString());
                PreferenceHelper.getInstance().setString("histroy", "");
                PreferenceHelper.getInstance().setString("stack", "");
            }
        }).start();


        ((SketchActivity) mContext).setDrawModel(mDrawModel);
        // Configured defaults are reset last, after the plan has been handed back to the activity.
        MeasureConfig.resetDefaults();
    }

    /**
     * 在撤销和反撤销时，要判断闭合线
     */
    public void calClosePoints() {
        // Looks for the close candidates from the newest loose end. It walks the corners from the
        // last one down to index 1, for example [c0,c1,c2] with c2 used by a room and c1 a free
        // type 1 corner picks c1. Index 0 is never picked, and with no match the earlier candidate
        // list is left as it is.
        HashMap<String, Object> mapRect = null;
        if (mDrawModel != null && mDrawModel.getCorners().size() > 1) {
            int current = mDrawModel.getCorners().size() - 1;
            PointF start = null;
            //从后往前找第一个不属于面积的墙端点
            while (current > 0) {
                start = new PointF(mDrawModel.getCorners().get(current).posX, mDrawModel.getCorners().get(current).posY);
                if (mDrawModel.getCorners().get(current).type == 1 && !mDrawModel.isCornerUsed(start)) {//不属于面积的点
                    break;
                }
                current--;
            }
            if (current <= 0) {
                start = null;
            }
            if (start != null) {
                mapRect = mDrawModel.probeArcWall(start);
                LogUtil2.logDebug("points", mapRect.toString());
            } else {
                return;
            }
            // Type "1" from probeArcWall supplies the points to draw; any other result falls back
            // to detectRoom in calSpecialPoints.
            if ("1".equals(mapRect.get("type"))) {
                final ArrayList<PointF> mTempClosePoints = (ArrayList<PointF>) mapRect.get("pointLists");
                LogUtil2.logDebug("points", mTempClosePoints.toString());
                if (mTempClosePoints.size() > 0) {
                    drawView.setTempCloseList(mTempClosePoints);
                    drawView.invalidate();
                }
                return;
            } else {
                calSpecialPoints();
                return;
            }
        }
    }

    /**
     * 返回到中心点
     */
    public void doCenterDraw() {
        // Fits the whole plan on screen. Because restScaleState sets mCurrentScale to 1 first,
        // zoom applies fitScale as an absolute scale. The view is then shifted so the plan centre
        // lands at the screen centre in x and 200 px above the centre in y; with width 1080,
        // centre x 700 and left 20, the shift is -180, so left becomes -160.
        if (mDrawModel != null && mDrawModel.getCorners() != null) {
            if (mDrawModel.getCorners().size() <= 1) {
                drawView.recenter();
                drawView.invalidate();
            } else {
                restScaleState();
                float fitScale = mDrawModel.computeFitScale();
                PointF center = mDrawModel.getCenter();
                zoom(fitScale, center);
                float screenCenterX = drawView.getScreenWidth() / 2.0F;
                float dx = screenCenterX - center.x;
                float screenCetnerY = drawView.getScreentHeight() / 2.0F - 200.0F;
                float dy = screenCetnerY - center.y;
                drawView.offsetLeftAndRight((int) dx - drawView.getLeft());
                drawView.offsetTopAndBottom((int) dy - drawView.getTop());
                drawView.invalidate();
            }
        }
    }

    /**
     * 重置缩放的状态
     */
    public void restScaleState() {
        // Resets only the bookkeeping; the view keeps its scale until zoom is called again.
        mCurrentScale = 1f;
        lastScale = 1f;
    }

    /**
     * 移除所有监听
     */
    public void removeListener() {
        // Must be called when the sketch screen goes away, because the constructor registered this
        // instance with EventBus2.
        EventBus2.removeListener(2, this);
        EventBus2.removeListener(4, this);
        EventBus2.removeListener(1, this);
        EventBus2.removeListener(3, this);
        EventBus2.removeListener(6, this);
        EventBus2.removeListener(22, this);
        EventBus2.removeListener(22, this);
        EventBus2.removeListener(23, this);
        EventBus2.removeListener(24, this);
        EventBus2.removeListener(25, this);
        EventBus2.removeListener(50, this);
        EventBus2.removeListener(52, this);
    }

    /**
     * 删除线段
     */
    final void removeWall(WallModel curWall) {
        // Removes everything that depends on the wall before the wall itself: openings in its
        // groups, linked dimensions, its place in rooms and corners no other wall uses. The start
        // point then moves to the last remaining corner, or the view recentres when none is left.
        // The caller stores the undo step.
        LogUtil2.logDebug("remove", "oldremoveWall" + mDrawModel.getCorners().size());

        ArrayList wallGroups = mDrawModel.groupsByName(curWall.name);
        if (wallGroups != null && wallGroups.size() > 0) {
            mDrawModel.removeOpenings(wallGroups);

        }
        ArrayList<StructureModel> boxModels = mDrawModel.getLinesByKey(curWall.name);
        if (boxModels != null && boxModels.size() > 0) {
            mDrawModel.removeDimensions(boxModels);
        }
        ArrayList<StructureModel> deleteModels = mDrawModel.findDimensions(curWall.name);
        if (deleteModels.size() > 0) {
            mDrawModel.discardDimensions(deleteModels);
        }
        ArrayList areaModels = mDrawModel.findRoomsContainingWall(curWall);
        if (areaModels != null && areaModels.size() > 0) {
            mDrawModel.detachLineFromAreas(areaModels, curWall);
        }
        mDrawModel.removeUnsharedCorners(curWall);
        mDrawModel.getWalls().remove(curWall);
        int size = mDrawModel.getCorners().size();
        if (size > 0) {
            drawView.setStartPoint(mDrawModel.getCorners().get(size - 1));
        } else {
            drawView.recenter();
        }
    }

    /**
     * A null plan starts a thread that writes nothing.
     */
    public void saveSketchToPrefres(final FloorPlan drawModel) {

        // The plan is written out here, so later edits cannot change it while it is being saved.
        final String str = drawModel == null ? null : drawModel.toJson().toString();
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                if(drawModel != null){
                    PreferenceHelper.getInstance().setString("sketch_data", str);
                }


            }
        });
        thread.start();
    }

    /**
     * Parses the saved history and stack with Gson on a worker thread, then posts the assignment
     * to the main thread. If steps were recorded while loading, the restored history is placed
     * before them (saved [A,B] and live [C] give [A,B,C]) and the saved stack is dropped. Empty
     * strings give empty lists.
     */
    final void initHistroyAndStackData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //从sp中取数据
                String histroy = PreferenceHelper.getInstance().getString("histroy");
                String stack = PreferenceHelper.getInstance().getString("stack");
                final boolean storedHasData = PreferenceHelper.getInstance().getBoolean("hasDataFlag", false);
                final ArrayList<FloorPlan> history;
                final ArrayList<FloorPlan> stackList;
                if (!TextUtils.isEmpty(histroy)) {
                    final Gson gson = new Gson();
                    history = gson.fromJson(histroy, new TypeToken<ArrayList<FloorPlan>>() {
                    }.getType());
                } else {
                    history = new ArrayList<>();
                }
                if (!TextUtils.isEmpty(stack)) {
                    final Gson gson = new Gson();
                    stackList = gson.fromJson(stack, new TypeToken<ArrayList<FloorPlan>>() {
                    }.getType());
                } else {
                    stackList = new ArrayList<>();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hasDataFlag = storedHasData;
                        // Steps recorded while loading follow the restored ones.
                        if (mHistoryDrawList != null && !mHistoryDrawList.isEmpty()) {
                            history.addAll(mHistoryDrawList);
                            mHistoryDrawList = history;
                        } else {
                            mHistoryDrawList = history;
                            mStackDrawList = stackList;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Passing true records the plan as the first history snapshot on a background thread; passing
     * false reads the saved history instead.
     */
    public void setHistoryAndStack(final boolean swicth) {
        // The thread body is the only place the two lists are created when null, so storeInit can
        // add the first snapshot.
        new Thread(new Runnable() {
            /**
             * With swicth set, creates any missing history lists, stores the current model as the first
             * entry and sets hasDataFlag. Otherwise it defers to initHistroyAndStackData.
             */
            @Override
            public void run() {
                //保存下初始化时的绘图区域数据
                if (swicth) {
                    if (mHistoryDrawList == null) {
                        mHistoryDrawList = new ArrayList<>();
                    }
                    if (mStackDrawList == null) {
                        mStackDrawList = new ArrayList<>();
                    }
                    storeInit(mDrawModel);
                    hasDataFlag = true;
                    return;
                }
                initHistroyAndStackData();
            }
        }).start();

    }

    /**
     * Replaces the reference only; no undo step is recorded and the activity is not told.
     */
    public void setTempDrawModel(FloorPlan drawModel) {
        this.mDrawModel = drawModel;
    }

    /**
     * 历史数据进行存储
     */
    public void saveHistoryData() {
        // Runs on the calling thread. Both lists are serialized whole under the keys "histroy" and
        // "stack", which initHistroyAndStackData reads back.
        String historyData = new Gson().toJson(mHistoryDrawList);
        String stackData = new Gson().toJson(mStackDrawList);
        PreferenceHelper.getInstance().setString("histroy", historyData);
        PreferenceHelper.getInstance().setString("stack", stackData);
        PreferenceHelper.getInstance().setBoolean("hasDataFlag", hasDataFlag);
    }

    /**
     * Short toast in the listener's context, used for the messages in this listener.
     */
    final void showToast(String content) {
        Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置正确的门的模型数据
     */
    final Opening setOpeningData(KeyBoardModel dataModel, Opening opening) {
        // Copies the keyboard values that belong to the opening's type. 1003 and 1005 share the
        // door fields, but only 1003 sets offGroundHeight. 1001 and 1002 also set stretchLength
        // from the thickness or depth field. Any other type comes back unchanged.
        if (opening.openingType == 1003) {//门
            opening.height = dataModel.doorHeight;
            opening.width = dataModel.doorWidth;
            opening.offGroundHeight = dataModel.doorStageHeight;
            opening.step = dataModel.doorMargin;
        } else if (opening.openingType == 1005) {
            opening.height = dataModel.doorHeight;
            opening.width = dataModel.doorWidth;
            opening.step = dataModel.doorMargin;
        } else if (opening.openingType == 1001) {//直线窗
            opening.height = dataModel.straightWinHeight;
            opening.width = dataModel.straightWinWidth;
            opening.offGroundHeight = dataModel.straightWinGround;
            opening.step = dataModel.straightWinMargin;
            opening.stretchLength = dataModel.straightWinThick;
        } else if (opening.openingType == 1002) {//波形窗
            opening.height = dataModel.waveWinHeight;
            opening.width = dataModel.waveWinWidth;
            opening.offGroundHeight = dataModel.waveWinGround;
            opening.step = dataModel.waveWinMargin;
            opening.stretchLength = dataModel.waveWinDepth;
        } else if (opening.openingType == 1004) {//洞
            // For type 1004 the typed name picks a fixed size from a few built-in name lists, and
            // a name matching none of them takes boxWidth and boxLength. The contains checks match
            // any part of a list string, not only whole names.
            opening.openingName = dataModel.name;
            if ("\u5f3a\u63d2 \u5f31\u63d2 \u63d2\u5ea7 \u5f00\u5173".contains(opening.openingName)) {
                opening.height = 100;
                opening.width = 100;
            } else if ("\u71c3\u6c14\u8868  ".contains(opening.openingName)) {
                opening.height = 300;
                opening.width = 250;
            } else if ("\u95e8\u7981".contains(opening.openingName)) {
                opening.height = 250;
                opening.width = 250;
            } else if ("\u6c34\u8868".equals(opening.openingName)) {
                opening.width = 120;
            } else if ("\u4e0a\u6c34\u53e3".equals(opening.openingName)) {
                opening.height = 200;
                opening.width = 40;
            } else {
                opening.height = dataModel.boxWidth;
                opening.width = dataModel.boxLength;
            }
            opening.offGroundHeight = dataModel.boxGround;
            opening.step = dataModel.boxMargin;
        }
        return opening;
    }

    /**
     * 设置快房间的数据
     */
    final Room setQuickRoom(KeyBoardModel dataModel, Room quickRoom) {
        // Copies the four room values from the keyboard. Thickness comes from the wall of the
        // room's opening, or from MeasureConfig.wallThickness if that wall is not found, and from
        // roomWallDistance when the room has no opening. Either argument null gives null.
        if (dataModel != null && quickRoom != null) {
            quickRoom.area = dataModel.roomWallLength1;//得到面积
            quickRoom.perimeter = dataModel.roomWallLength2;
            quickRoom.ceilingHeight = dataModel.roomWallDistance;
            quickRoom.floorHeight = dataModel.roomWallHeight;

            if (quickRoom.opening != null) {
                String openingAid = quickRoom.opening.wallName;
                WallModel openParent = mDrawModel.findWallByName(openingAid);
                if (openParent == null) {
                    quickRoom.thickness = MeasureConfig.wallThickness;
                } else {
                    quickRoom.thickness = openParent.length;
                }
            } else {
                quickRoom.thickness = dataModel.roomWallDistance;
            }
            return quickRoom;
        } else {
            return null;
        }
    }

    /**
     * 设置弧形墙
     */
    final WallModel setArcWall(KeyBoardModel dataModel, WallModel arcWall) {
        // Marks the wall as an arc (0x01) and copies the reserved keyboard fields into its
        // distance, stretch, length and step.
        arcWall.isArcwall = 0x01;
        arcWall.distance = dataModel.reservedScale;
        arcWall.stretchLength = dataModel.reserved1;
        arcWall.length = dataModel.reserved3;
        arcWall.step = dataModel.reserved2;
        return arcWall;
    }

    /**
     * 设置柜子、洞、梁柱的数据
     */
    final StructureModel setBoxData(KeyBoardModel dataModel, StructureModel boxModel) {
        // Fills the box from the keyboard by box type. Type 2001 with one fixed name is turned
        // into type 2004 and given pillar values; any other 2001 name defaults when empty and gets
        // a fixed diameter or size from name lists, or the typed diameter.
        if (boxModel.boxesType == 2003) {
            boxModel.width = dataModel.beamWidth;
            boxModel.offGroundHeight = dataModel.beamGround;
            boxModel.step = dataModel.beamMargin;
        } else if (boxModel.boxesType == 2001) {
            if ("\u67f1\u5b50".equals(dataModel.name)) {//柱子
                boxModel.length = dataModel.pillarLength;
                boxModel.width = dataModel.pillarWidth;
                boxModel.droopDistance = dataModel.pillarDis1;
                boxModel.contraryDistance = dataModel.pillarDis2;
                boxModel.boxName = dataModel.name;
                boxModel.boxesType = 2004;
            } else {
                boxModel.droopDistance = dataModel.stinkpotDis1;
                boxModel.contraryDistance = dataModel.stinkpotDis2;
                boxModel.boxName = TextUtils.isEmpty(dataModel.name) ? "\u9a6c\u6876" : dataModel.name;

                if ("\u9a6c\u6876 \u4e0b\u6c34\u4f4d".contains(boxModel.boxName)) {
                    boxModel.diameter = 110;
                } else if ("\u5730\u6f0f ".equals(boxModel.boxName)) {
                    boxModel.diameter = 50;
                } else if ("\u5730\u63d2 \u63d2\u5ea7".contains(boxModel.boxName)) {
                    boxModel.length = 100;
                    boxModel.width = 100;
                } else if ("\u4e0a\u6c34\u4f4d".contains(boxModel.boxName)) {
                    boxModel.length = 40;
                    boxModel.width = 200;
                } else {
                    boxModel.diameter = dataModel.diameter;
                }
            }
        } else if (boxModel.boxesType == 2002) {
            boxModel.boxName = TextUtils.isEmpty(dataModel.name) ? "\u65b9\u67f1" : dataModel.name;
            boxModel.droopDistance = dataModel.stinkpotDis1;
            boxModel.contraryDistance = dataModel.stinkpotDis2;
            boxModel.length = dataModel.specificwayLength;
            boxModel.width = dataModel.specificwayWidth;
            boxModel.diameter = dataModel.diameter;
        } else if (boxModel.boxesType == 2004) {    //梁柱
            boxModel.length = dataModel.pillarLength;
            boxModel.width = dataModel.pillarWidth;
            boxModel.droopDistance = dataModel.pillarDis1;
            boxModel.contraryDistance = dataModel.pillarDis2;
            boxModel.boxName = dataModel.name;
        }
        return boxModel;
    }

    /**
     * 把缩放倍数限制在 MIN_SCALE 与 MAX_SCALE 之间
     */
    private float checkMaxScale(float scale) {
        // Cuts a step that would push the total past a limit down to exactly that limit. For
        // example, a total of 2.8 and a step of 1.2 give 3.36, so the step becomes 3 / 2.8, about
        // 1.071; a total of 0.35 and a step of 0.8 give 0.28, so the step becomes 0.3 / 0.35,
        // about 0.857.
        if (mCurrentScale * scale >= MAX_SCALE) {
            scale = MAX_SCALE / mCurrentScale;
        } else if (mCurrentScale * scale <= MIN_SCALE) {
            scale = MIN_SCALE / mCurrentScale;
        }
        LogUtil2.logDebug("scale", "templeScale : " + mCurrentScale);
        return scale;
    }

    /**
     * Same as storeOldStep, but the activity is not marked as changed, since this stores the state
     * loaded at start.
     */
    final void storeInit(FloorPlan lastStep) {
        ((SketchActivity) mContext).setDrawModel(mDrawModel);
        FloorPlan plan = lastStep.copy();
        mHistoryDrawList.add(plan);
        mStackDrawList.clear();
        saveSketchToPrefres(mDrawModel);
    }

    /**
     * The copy keeps the history entry separate from later edits of mDrawModel. Clearing the stack
     * makes redo impossible after any new change.
     */
    final void storeOldStep(FloorPlan lastStep) {
        ((SketchActivity) mContext).setDrawModel(mDrawModel);
        FloorPlan plan = lastStep.copy();
        mHistoryDrawList.add(plan);
        mStackDrawList.clear();
        saveSketchToPrefres(mDrawModel);
        ((SketchActivity) mContext).setChangeed(true);
    }


    /**
     * 判断门窗柜子墙是否改了
     */
    final boolean isOpeningChange(Opening openingOld, Opening openingNew) {
        // Any difference in size, depth, height above the floor, step or name counts as a change,
        // so the edit dialog stores an undo step only when something moved.
        if (openingOld.width != openingNew.width || openingOld.height != openingNew.height
                || openingOld.stretchLength != openingNew.stretchLength
                || openingOld.offGroundHeight != openingNew.offGroundHeight
                || openingOld.step != openingNew.step
                || !openingOld.openingName.equals(openingNew.openingName)) {
            return true;
        }
        return false;
    }

    final boolean isBoxChange(StructureModel model1, StructureModel model2) {
        // Compared fields are width, height, length, height above the floor, step, the two
        // distances and the name; any difference counts as a change.
        if (model1.width != model2.width || model1.height != model2.height
                || model1.length != model2.length
                || model1.offGroundHeight != model2.offGroundHeight
                || model1.step != model2.step
                || model1.droopDistance != model2.droopDistance
                || model1.contraryDistance != model2.contraryDistance
                || !model2.boxName.equals(model1.boxName)
                ) {
            return true;
        }

        return false;
    }

    /**
     * Type 0 reads the opening names; any other type reads the box names. The list is cast element
     * by element, so it must hold that class.
     */
    private ArrayList<String> getModelNames(ArrayList<?> list, int type) {
        ArrayList<String> names = new ArrayList<>();
        if (type == 0) {
            for (int i = 0; i < list.size(); i++) {
                names.add(((Opening) list.get(i)).openingName);
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                names.add(((StructureModel) list.get(i)).boxName);
            }
        }
        return names;
    }

    /**
     * 删除墙对话框
     */
    private void showDelWallConfirmDialog(final WallModel curWall) {
        // An arc wall (0x01) is removed through createRoomFromWall, and a step is stored only when
        // that returns true. A straight wall is removed through removeWall.
        drawView.clearCache();
        FragmentManager managerDel = ((FragmentActivity) mContext).getFragmentManager();
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        if (curWall.isArcwall == 0x01) {
            args.putString("message", "确定要删除弧形墙吗?");
        } else {
            args.putString("message", "确定要删除该墙吗?");
        }
        dialog.setArguments(args);
        dialog.setCallback(new ConfirmCallback() {

            @Override
            public void onOK() {
                drawView.setDeleteBoxModel(null);
                drawView.clearCache();
                dialog.dismiss();
                if (curWall.isArcwall == 1) {
                    boolean created = mDrawModel.createRoomFromWall(curWall);
                    if (created) {
                        storeOldStep(mDrawModel);
                    } else {
                        Toast.makeText(mContext, "弧形墙删除异常", Toast.LENGTH_SHORT).show();
                    }
                    drawView.setDeleteArcWall(null);
                    drawView.invalidate();
                } else {
                    // Straight walls always store an undo step and recompute close points. An empty wall
                    // list recentres the view.
                    removeWall(curWall);
                    storeOldStep(mDrawModel);
                    calClosePoints();
                    drawView.setDeleteWall(null);
                    drawView.setStartPoint(null);
                    if (mDrawModel.getWalls().size() == 0) {
                        drawView.recenter();
                    }
                    drawView.invalidate();
                }
            }

            @Override
            public void onCancel() {
                drawView.setDeleteBoxModel(null);
                drawView.clearCache();
                dialog.dismiss();
                drawView.setDeleteWall(null);
                drawView.setDeleteArcWall(null);
                drawView.invalidate();
            }
        });
        dialog.show(managerDel, "deleteFragment");
    }

    /**
     * 编辑键盘改变后，房间中门窗柜子墙也会改变
     */
    private void showEditOpeningFragment(final Opening openingOld) {
        // Edit without a room context; the room-free branches of the main overload apply.
        showEditOpeningFragment(openingOld, null);
    }

    /**
     * 编辑键盘改变后，房间中门窗柜子墙也会改变
     */
    private void showEditOpeningFragment(final Opening openingOld, final Room curRoom) {
        // Two copies are made. openingTemp is given to the dialog and then filled with the typed
        // values, and openingBak is put back if the new placement fails. The original is removed
        // before the rebuild, so it cannot collide with its own new shape.
        final Opening openingTemp = openingOld.copy();
        final Opening openingBak = openingOld.copy();
        KeyboardDialogFragment keyboardDialogFragment = new KeyboardDialogFragment();
        Bundle arg = new Bundle();
        arg.putInt("type", openingOld.openingType);
        arg.putSerializable("open_model", openingTemp);
        keyboardDialogFragment.setArguments(arg);
        FragmentManager manager = ((FragmentActivity) mContext).getFragmentManager();
        keyboardDialogFragment.show(manager, "keyboardfragment");
        keyboardDialogFragment.setCallback(new SaveCallback() {

            @Override
            public void onSaveData(KeyBoardModel keyboardModel) {
                keyboardDialogFragment.dismiss();
                drawView.setEditAreaModel(null);
                Opening openModel;
                mDrawModel.removeOpening(openingOld, curRoom == null);
                openModel = setOpeningData(keyboardModel, openingTemp);
                HashMap buildOpeningData;
                if (curRoom != null) {
                    buildOpeningData = mDrawModel.placeOpening(mDrawModel.findWallByName(openingOld.wallName), openModel, curRoom);
                } else {
                    buildOpeningData = (HashMap) mDrawModel.buildOpeningData(mDrawModel.findWallByName(openingOld.wallName), openModel, true);
                }
                // Flag "2" commits the rebuilt opening. Its corners come from points 0 and 1, and
                // type 1004 marks each end 1 when the corner list contains it and 2 otherwise,
                // while other types use 0.
                if ("2".equals((String) buildOpeningData.get("flag"))) {
                    openModel = (Opening) buildOpeningData.get("openModel");
                    mDrawModel.addOpening(openModel);
                    openModel.startCorner = mDrawModel.getOrCreatePoint(openModel.points.get(0));
                    openModel.endCorner = mDrawModel.getOrCreatePoint(openModel.points.get(1));
                    if (openModel.openingType == 1004) {
                        if (mDrawModel.getCorners().contains(openModel.startCorner)) {
                            openModel.startCorner.type = 1;
                        } else {
                            openModel.startCorner.type = 2;
                        }
                        if (mDrawModel.getCorners().contains(openModel.endCorner)) {
                            openModel.endCorner.type = 1;
                        } else {
                            openModel.endCorner.type = 2;
                        }
                    } else {
                        openModel.startCorner.type = 0;
                        openModel.endCorner.type = 0;
                    }
                    // Doors (1003, 1005) edited outside a room get corners from points 1 and 0,
                    // door end corners of type 3 from points 4 and 5, and a type 1 wall across
                    // those ends with the door width as its distance. A straight window (1001) is
                    // rebuilt from points 0 and 1 with its centre set between them.
                    if ((openModel.openingType != 1003 && openModel.openingType != 1005) || curRoom != null) {
                        if (openModel.openingType == 1001) {
                            PointF pointF = openModel.points.get(0);
                            PointF pointF2 = openModel.points.get(1);
                            CornerPoint point1 = mDrawModel.getOrCreatePoint(pointF);
                            CornerPoint point2 = mDrawModel.getOrCreatePoint(pointF2);
                            point1.type = 0;
                            point2.type = 0;
                            mDrawModel.addPoint(point1);
                            mDrawModel.addPoint(point2);
                            openModel.startCorner = point1;
                            openModel.endCorner = point2;
                            openModel.x = (openModel.startCorner.posX + openModel.endCorner.posX) / 2.0f;
                            openModel.y = (openModel.startCorner.posY + openModel.endCorner.posY) / 2.0f;
                        } else {
                            mDrawModel.addPoint(openModel.startCorner);
                            mDrawModel.addPoint(openModel.endCorner);
                        }
                    } else {
                        PointF pointF3 = openModel.points.get(1);
                        PointF pointF4 = openModel.points.get(0);
                        CornerPoint point3 = mDrawModel.getOrCreatePoint(pointF3);
                        CornerPoint point4 = mDrawModel.getOrCreatePoint(pointF4);
                        point3.type = 0;
                        point4.type = 0;
                        mDrawModel.addPoint(point3);
                        mDrawModel.addPoint(point4);
                        openModel.startCorner = point3;
                        openModel.endCorner = point4;
                        openModel.x = (openModel.startCorner.posX + openModel.endCorner.posX) / 2.0f;
                        openModel.y = (openModel.startCorner.posY + openModel.endCorner.posY) / 2.0f;
                        PointF pointF5 = openModel.points.get(4);
                        PointF pointF6 = openModel.points.get(5);
                        CornerPoint point5 = mDrawModel.getOrCreatePoint(pointF5);
                        CornerPoint point6 = mDrawModel.getOrCreatePoint(pointF6);
                        mDrawModel.addPoint(point5);
                        mDrawModel.addPoint(point6);
                        point5.type = 3;
                        point6.type = 3;
                        WallModel wallModel = new WallModel();
                        wallModel.name = CommonUtils.generateUuid();
                        wallModel.distance = openModel.width;
                        wallModel.startCorner = point5;
                        wallModel.endCorner = point6;
                        wallModel.startCornerName = point5.name;
                        wallModel.stopCornerName = point6.name;
                        wallModel.height = openModel.scaleReferWall.height;
                        wallModel.length = openModel.scaleReferWall.length;
                        wallModel.type = 1;
                        wallModel.vector = new Vector2D();
                        wallModel.vector.x = wallModel.endCorner.posX - wallModel.startCorner.posX;
                        wallModel.vector.y = wallModel.endCorner.posY - wallModel.startCorner.posY;
                        mDrawModel.addWall(wallModel);
                        openModel.ownWallName = wallModel.name;
                    }
                    if (openModel.openingType == 1002) {
                        openModel.rotationZ = mDrawModel.getLineAngle(openModel);
                        LogUtil2.logDebug("angle", openModel.rotationZ + "");
                    } else {
                        openModel.rotationZ = mDrawModel.computeAngle(openModel);
                        LogUtil2.logDebug("angle", openModel.rotationZ + "");
                    }
                    // The undo step is stored only when the values really changed, compared with
                    // the backup taken before the dialog.
                    boolean bl = isOpeningChange(openingBak, openModel);
                    if (bl) {
                        storeOldStep(mDrawModel);
                    }
                } else if ("1".equals((String) buildOpeningData.get("flag"))) {
                    Toast.makeText(mContext, "与其他模型有冲突", Toast.LENGTH_SHORT).show();
                    mDrawModel.addOpening(openingBak);
                    mDrawModel.addPoint(openingBak.startCorner);
                    mDrawModel.addPoint(openingBak.endCorner);
                } else if ("0".equals((String) buildOpeningData.get("flag"))) {
                    Toast.makeText(mContext, "数据输入不正确", Toast.LENGTH_SHORT).show();
                    mDrawModel.addOpening(openingBak);
                    mDrawModel.addPoint(openingBak.startCorner);
                    mDrawModel.addPoint(openingBak.endCorner);
                } else if ("3".equals((String) buildOpeningData.get("flag"))) {
                    Toast.makeText(mContext, (openingBak.openingType == 1003 ? "门洞" : "垭口") + "超出房间墙的范围", Toast.LENGTH_SHORT).show();
                    mDrawModel.addOpening(openingBak);
                    mDrawModel.addPoint(openingBak.startCorner);
                    mDrawModel.addPoint(openingBak.endCorner);
                }
                drawView.setEditOpeningModel(null);
                drawView.setDeleteOpeningModel(null);
                drawView.setStartPoint(null);
                drawView.invalidate();
                LogUtil2.logDebug("tags", "wallsize:" + mDrawModel.getWalls().size() + ";cornersize:" + mDrawModel.getCorners().size() + ";opensize:" + mDrawModel.getFixtures().size());
            }

            @Override
            public void onCancel() {
                drawView.setEditAreaModel(null);
                keyboardDialogFragment.dismiss();
                drawView.setStartPoint(null);
                drawView.setDeleteOpeningModel(null);
                drawView.setEditOpeningModel(null);
                drawView.invalidate();
            }
        });
    }

    /**
     * 房间删除
     */
    private void showDelRoomDialog(final Room room) {
        // When removeRoom succeeds, the room's name is added to labels before the step is stored,
        // and the view recentres once no corner is left.
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("message", "确定要删除" + room.funcName + "吗?");
        dialog.setArguments(args);
        dialog.setCallback(new ConfirmCallback() {

            @Override
            public void onOK() {
                drawView.setEditAreaModel(null);
                dialog.dismiss();
                boolean b = mDrawModel.removeRoom(room);
                if (b) {
                    Toast.makeText(mContext, room.funcName + "删除成功", Toast.LENGTH_SHORT).show();
                    mDrawModel.labels.add(room.name);
                    storeOldStep(mDrawModel);
                    // If the last corner is gone, the view is recentred before it is refreshed.
                    if (mDrawModel.getCorners().size() == 0) {
                        drawView.recenter();
                    }
                    drawView.clearCache();
                    drawView.setStartPoint(null);
                    drawView.invalidate();
                } else {
                    Toast.makeText(mContext, room.funcName + "删除失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                drawView.setEditAreaModel(null);
                drawView.invalidate();
            }
        });
        dialog.show(((FragmentActivity) mContext).getFragmentManager(), "deleteRoomDialog");
    }

    /**
     * 输入快速绘制房间的尺寸
     */
    private void showRoomFragment(final MotionEvent evt) {
        // Without a temp room only a toast appears. Otherwise the current outline is kept in
        // extraPoints for remearsureRoom. The dialog gets "showLength" on an empty or
        // single-corner plan, or else the door width cut to an int when the room has an opening.
        if (drawView.getTempQuickRoom() == null) {
            showToast("房间绘制异常，请重试！");
        } else {
            getNewEvent(evt);
            ArrayList<PointF> temp = drawView.getTempQuickRoom().points;
            drawView.getTempQuickRoom().extraPoints = temp;
            final KeyboardDialogFragment keyboardDialogFragment = new KeyboardDialogFragment();
            Bundle arg = new Bundle();
            arg.putInt("type", tempOpeningType);
            if (mDrawModel.getCorners().size() <= 1) {
                arg.putInt("showLength", 1);
            } else if (drawView.getTempQuickRoom().opening != null) {
                int width = (int) drawView.getTempQuickRoom().opening.width;
                arg.putInt("doorLength", width);
            }
            keyboardDialogFragment.setArguments(arg);
            FragmentManager manager = ((FragmentActivity) mContext).getFragmentManager();
            keyboardDialogFragment.show(manager, "keyboardfragment");
            keyboardDialogFragment.setCallback(new SaveCallback() {
                @Override
                public void onCancel() {
                    keyboardDialogFragment.dismiss();
                    restDrawQuickRoom();
                    drawView.invalidate();
                }

                @Override
                public void onSaveData(KeyBoardModel keyBoard) {
                    if (drawView.getTempQuickRoom() == null) {
                        restDrawQuickRoom();
                        showToast("绘制房间异常,请重新绘制");
                    } else {
                        Room room = setQuickRoom(keyBoard, drawView.getTempQuickRoom());
                        HashMap<String, Object> map = mDrawModel.checkRoom(room, drawView.getYouhuaState());
                        String flag = (String) map.get("flag");
                        if ("1".equals(flag)) {
                            keyboardDialogFragment.dismiss();
                            // This adds the temp room itself, not the room returned by setQuickRoom.
                            // storeOldStep runs last, after rebuildRooms.
                            mDrawModel.addRoomModel(drawView.getTempQuickRoom(), false);
                            mDrawModel.rebuildRooms();
                            restDrawQuickRoom();
                            drawView.invalidate();
                            storeOldStep(mDrawModel);
                        } else if ("0".equals(flag)) {
                            restDrawQuickRoom();
                            drawView.invalidate();
                            keyboardDialogFragment.dismiss();
                            showToast("绘制房间长宽不符合要求");
                        } else if ("2".equals(flag)) {
                            drawView.setQuickRoomShown(true);
                            drawView.invalidate();
                            EventBus2.dispatchEvent(51, new UrlEvent(String.format("房间墙长度(或边距)测量误差较大,与%s存在冲突,重新测量?", new Object[]{(String) map.get("conflitRooms")})));
                        } else if ("3".equals(flag)) {
                            ArrayList errorWall = (ArrayList) map.get("errorWall");
                            drawView.setQuickErrorWalls(errorWall);
                            drawView.setQuickRoomShown(true);
                            drawView.invalidate();
                            EventBus2.sendEvent(49);
                        }
                    }
                }
            });

            translateDrawView(evt);
        }
    }

    /**
     * 编辑房间
     */
    private void showRoomEditDialog(final Room curRoom) {
        // A new name is passed through checkSameName before it is stored, so duplicates get
        // numbered, and an undo step is recorded for the rename.
        RoomNameDialog dl = new RoomNameDialog();
        dl.show(((FragmentActivity) mContext).getFragmentManager(), "roomFragment");
        dl.setCallback(new RoomNameCallback() {

            @Override
            public void changeName(String str) {
                final String name = checkSameName(curRoom.name, str);
                curRoom.funcName = name;
                storeOldStep(mDrawModel);
                drawView.invalidate();
            }

            @Override
            public void cancel() {
                drawView.setEditAreaModel(null);
                drawView.invalidate();
            }
        });
    }

    /**
     * Strips every digit from each room's name, then renumbers the other rooms with the same base
     * and numbers the new name after them. For example, naming a room "Kitchen" while others are
     * "Kitchen" and "Kitchen2" renames them to Kitchen1 and Kitchen2 and returns Kitchen3. With no
     * match the name is returned unchanged.
     */
    final String checkSameName(String curName, String name) {
        if (mDrawModel != null && mDrawModel.getRooms().size() > 0) {
            int sameIndex = 0;
            ArrayList<Room> rooms = new ArrayList<Room>();
            String regEx = "[0123456789]";
            Pattern p = Pattern.compile(regEx);
            for (Room area : mDrawModel.getRooms()) {
                Matcher m = p.matcher(area.funcName);
                String temp = m.replaceAll("").trim();
                if (temp.equals(name) && !area.name.equals(curName)) {
                    sameIndex++;
                    rooms.add(area);
                }
            }
            for (int i = 0; i < rooms.size(); i++) {
                rooms.get(i).funcName = name + (i + 1);
            }
            if (rooms.size() > 0) {
                sameIndex++;
                name = name + sameIndex;
            }
        }
        return name;
    }

    /**
     * 绘制弧形墙，预留宽度 然后确定圆心
     */
    private void showArcWallFragment(final MotionEvent evt) {
        // The dialog gets the wall the arc is attached to. validateWallMove checks the typed arc:
        // "2" merges it through mergeLine, "0", "1", "3" and "4" each show their toast, and any
        // other flag or a null map only clears the preview.
        final KeyboardDialogFragment keyboardDialogFragment = new KeyboardDialogFragment();
        Bundle arg = new Bundle();

        arg.putInt("type", tempOpeningType);
        arg.putSerializable("wall_model", mTempWall);
        LogUtil2.logDebug("type", tempOpeningType + "");
        keyboardDialogFragment.setArguments(arg);
        FragmentManager manager = ((FragmentActivity) mContext).getFragmentManager();
        keyboardDialogFragment.show(manager, "keyboardfragment");
        keyboardDialogFragment.setCallback(new SaveCallback() {
            @Override
            public void onCancel() {
                keyboardDialogFragment.dismiss();
                drawView.setTempArcWall(null);
                drawView.invalidate();
                mTempOpeningFlag = -1;
                mTempWall = null;
            }

            @Override
            public void onSaveData(KeyBoardModel keyBoard) {
                keyboardDialogFragment.dismiss();
                if (drawView.getTempArcWall() == null) {
                    drawView.setTempArcWall(null);
                    mTempOpeningFlag = -1;
                    mTempWall = null;
                    drawView.invalidate();
                    Toast.makeText(mContext, "绘制模型异常,请重新绘制", 0).show();
                    mOldMode = -1;
                    return;
                }
                WallModel arcWallModel = setArcWall(keyBoard, drawView.getTempArcWall());
                HashMap<String, Object> map = mDrawModel.validateWallMove(mTempWall, arcWallModel);
                if (map != null) {
                    if ("2".equals(map.get("flag"))) {
                        // History is stored only when mergeLine reports success, so a failed add never
                        // becomes an undo step.
                        if (mDrawModel.mergeLine(mTempWall, arcWallModel)) {
                            storeOldStep(mDrawModel);
                        } else {
                            Toast.makeText(mContext, "绘制模型异常,请重新绘制", 0).show();
                        }
                        drawView.setTempArcWall(null);
                        drawView.invalidate();
                        mTempWall = null;
                        mTempOpeningFlag = -1;
                        return;
                    }
                    if ("3".equals(map.get("flag"))) {
                        Toast.makeText(mContext, "弧形墙与模型冲突,请重新绘制", 0).show();
                    } else if ("0".equals(map.get("flag"))) {
                        Toast.makeText(mContext, "绘制模型异常,请重新绘制", 0).show();
                    } else if ("1".equals(map.get("flag"))) {
                        Toast.makeText(mContext, "弧形墙进深过大,超出范围,请重新绘制", 0).show();
                    } else if ("4".equals(map.get("flag"))) {
                        Toast.makeText(mContext, "弧形墙不可以相交,请重新绘制", 0).show();
                    }
                    drawView.setTempArcWall(null);
                    drawView.invalidate();
                    mTempOpeningFlag = -1;
                    mTempWall = null;
                    return;
                }
                drawView.setTempArcWall(null);
                drawView.invalidate();
                mTempOpeningFlag = -1;
                mTempWall = null;
            }
        });

        translateDrawView(evt);
    }

    /**
     * 输入文字
     */
    private void showTextFragment(final MotionEvent evt) {
        // Without a temp label no dialog opens. An empty committed text discards the label without
        // storing a step.
        final TextLabel textModel = drawView.getTempTextModel();
        if (textModel != null) {
            ModelNameDialog fragment = new ModelNameDialog();
            fragment.show(((FragmentActivity) mContext).getFragmentManager(), "edittextfragment");
            fragment.setCallback(new ModelNameCallback() {

                @Override
                public void onCommit(String modelName) {
                    drawView.setEditTextModel(null);
                    fragment.dismiss();
                    if (!TextUtils.isEmpty(modelName)) {
                        textModel.textString = modelName;
                        mDrawModel.addGuide(textModel);
                        storeOldStep(mDrawModel);
                    }
                    drawView.setTempTextMode(null);
                    drawView.invalidate();
                }

                @Override
                public void onCancel() {
                    drawView.setEditTextModel(null);
                    drawView.setTempTextMode(null);
                    drawView.invalidate();
                }
            });

        }
    }

    /**
     * 文字编辑
     */
    private void showEditTextFragment(final TextLabel model) {
        // An empty text is refused with a long toast, and the label keeps its old text; a
        // non-empty one is stored with an undo step.
        ModelNameDialog fragment = new ModelNameDialog();
        Bundle arg = new Bundle();
        arg.putString("message", model.textString);
        fragment.setArguments(arg);
        fragment.show(((FragmentActivity) mContext).getFragmentManager(), "edittextfragment");
        fragment.setCallback(new ModelNameCallback() {

            @Override
            public void onCancel() {
                drawView.setEditTextModel(null);
                drawView.invalidate();
            }

            @Override
            public void onCommit(String modelName) {
                fragment.dismiss();

                if (TextUtils.isEmpty(modelName)) {
                    Toast.makeText(mContext, "输入内容不可以为空", 1).show();
                } else {
                    model.textString = modelName;
                    storeOldStep(mDrawModel);
                    ((SketchActivity) mContext).setChangeed(true);
                }
                drawView.setEditTextModel(null);
                drawView.invalidate();
            }
        });

    }

    /**
     * 删除文字
     */
    private void showDelTextConfirmDialog(final TextLabel textModel) {
        // Removes the label and stores a step; the start point is cleared only when the plan still
        // has corners.
        drawView.clearCache();
        FragmentManager managerDel = ((FragmentActivity) mContext).getFragmentManager();
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("message", "确定要删除文本吗?");
        dialog.setArguments(args);
        dialog.setCallback(new ConfirmCallback() {

            @Override
            public void onOK() {
                dialog.dismiss();
                mDrawModel.removeLabel(textModel);
                storeOldStep(mDrawModel);
                drawView.setDeleteTextModel(null);
                drawView.setEditTextModel(null);
                if(mDrawModel.getCorners().size() > 0){
                    drawView.setStartPoint(null);
                }
                drawView.invalidate();
            }

            @Override
            public void onCancel() {
                drawView.setEditTextModel(null);
                dialog.dismiss();
                drawView.setDeleteTextModel(null);
                drawView.setDeleteBoxModel(null);
                drawView.invalidate();
            }
        });
        dialog.show(managerDel, "deleteFragment");
    }

    /**
     * 删除洞
     */
    private void showDelBoxConfirmDialog(final StructureModel curBox) {
        // The box is removed only on OK. Both buttons clear mTempOpeningFlag and the delete
        // highlight.
        drawView.clearCache();
        FragmentManager managerDel = ((FragmentActivity) mContext).getFragmentManager();
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("message", "确定要删除" + curBox.getTypeName() + "吗?");
        dialog.setArguments(args);
        dialog.setCallback(new ConfirmCallback() {

            @Override
            public void onOK() {
                drawView.clearCache();
                mTempOpeningFlag = -1;
                dialog.dismiss();
                mDrawModel.removeBox(curBox);
                storeOldStep(mDrawModel);
                drawView.setDeleteBoxModel(null);
                drawView.invalidate();
            }

            @Override
            public void onCancel() {
                drawView.clearCache();
                mTempOpeningFlag = -1;
                dialog.dismiss();
                drawView.setDeleteBoxModel(null);
                drawView.invalidate();
            }
        });
        dialog.show(managerDel, "deleteFragment");
    }

    /**
     * 删除门窗
     */
    private void showDelOpeningConfirmDialog(final Opening curOpening) {
        // The opening is removed through deleteLine on OK, followed by an undo step and a cleared
        // start point.
        drawView.clearCache();
        FragmentManager managerDel = ((FragmentActivity) mContext).getFragmentManager();
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("message", "确定要删除" + curOpening.typeName() + "吗?");
        dialog.setArguments(args);
        dialog.setCallback(new ConfirmCallback() {

            @Override
            public void onOK() {
                drawView.setEditOpeningModel(null);
                drawView.clearCache();
                mTempOpeningFlag = -1;
                dialog.dismiss();
                mDrawModel.deleteLine(curOpening);
                storeOldStep(mDrawModel);
                drawView.setDeleteOpeningModel(null);
                drawView.setStartPoint(null);
                drawView.invalidate();
            }

            @Override
            public void onCancel() {
                drawView.setEditOpeningModel(null);
                drawView.clearCache();
                mTempOpeningFlag = -1;
                dialog.dismiss();
                drawView.setDeleteOpeningModel(null);
                drawView.invalidate();
            }
        });
        dialog.show(managerDel, "deleteFragment");

    }

    /**
     * 编辑柜子
     */
    private void showEditBoxFragment(final StructureModel curBox) {
        //在弹出框时将当前图形删掉，便于后面的判断
        mDrawModel.removeBox(curBox);
        // Two copies are made: oldModel is put back whenever the edit fails or is cancelled, and
        // newModel is handed to the dialog and filled with the typed values. It is placed again
        // against its first reference wall.
        final StructureModel oldModel = curBox.copy();
        final StructureModel newModel = curBox.copy();
        KeyboardDialogFragment keyboardDialogFragment = new KeyboardDialogFragment();
        Bundle arg = new Bundle();
        arg.putInt("type", curBox.boxesType);
        arg.putSerializable("box_model", newModel);
        keyboardDialogFragment.setArguments(arg);
        FragmentManager manager = ((FragmentActivity) mContext).getFragmentManager();
        keyboardDialogFragment.show(manager, "keyboardfragment");
        keyboardDialogFragment.setCallback(new SaveCallback() {

            @Override
            public void onSaveData(KeyBoardModel keyboardModel) {
                keyboardDialogFragment.dismiss();
                StructureModel boxModel = setBoxData(keyboardModel, newModel);
                HashMap buildSegmentData = (HashMap) mDrawModel.buildSegmentData(boxModel.referWall1, boxModel);
                // A null result or an unknown flag re-adds the old box.
                if (buildSegmentData != null) {
                    // Flag "2" adds the rebuilt box and rebuilds rooms. A type 2003 box gets its
                    // angle, and a step is stored only when isBoxChange reports a difference.
                    // Every other outcome restores oldModel.
                    if ("2".equals((String) buildSegmentData.get("flag"))) {
                        StructureModel boxModel2 = (StructureModel) buildSegmentData.get("boxModel");
                        mDrawModel.addShape(boxModel2);
                        mDrawModel.rebuildRooms();
                        if (boxModel2.boxesType == 2003) {
                            boxModel2.rotationZ = mDrawModel.arcAngle(boxModel2);
                        }
                        boolean isBoxChange = isBoxChange(oldModel, boxModel2);
                        if (isBoxChange) {
                            storeOldStep(mDrawModel);
                        }
                    } else if ("1".equals((String) buildSegmentData.get("flag"))) {
                        Toast.makeText(mContext, "与其他模型有冲突", Toast.LENGTH_SHORT).show();
                        mDrawModel.addShape(oldModel);
                    } else if ("0".equals((String) buildSegmentData.get("flag"))) {
                        Toast.makeText(mContext, "数据输入不正确", Toast.LENGTH_SHORT).show();
                        mDrawModel.addShape(oldModel);
                    } else {
                        mDrawModel.addShape(oldModel);
                    }
                } else {
                    mDrawModel.addShape(oldModel);
                }
                drawView.setStartPoint(null);
                drawView.setEditBoxModel(null);
                drawView.invalidate();
                drawView.setEditAreaModel(null);
                ((SketchActivity) mContext).setChangeed(true);
                LogUtil2.logDebug("tags", "wallsize:" + mDrawModel.getWalls().size() + ";cornersize:" + mDrawModel.getCorners().size() + ";opensize:" + mDrawModel.getFixtures().size());
            }

            @Override
            public void onCancel() {
                drawView.setStartPoint(null);
                drawView.setEditBoxModel(null);
                mDrawModel.addShape(oldModel);
                drawView.setEditAreaModel(null);
                keyboardDialogFragment.dismiss();
                drawView.invalidate();
            }
        });
    }

    /**
     * 绘制门,窗,洞
     */
    private void showOpeningModeFragment(MotionEvent event) {
        // Opens the opening keyboard for the current tool. On save the preview is filled by
        // setOpeningData and placed on mTempWall through buildOpeningData; flags "1", "0" and "3"
        // only show a toast, and every path clears the preview afterwards.
        event.getX();
        event.getY();
        //弹出keyboard
        KeyboardDialogFragment keyboardDialogFragment = new KeyboardDialogFragment();
        Bundle arg = new Bundle();
        arg.putInt("type", tempOpeningType);

        LogUtil2.logDebug("type", tempOpeningType + "");
        keyboardDialogFragment.setArguments(arg);
        FragmentManager manager = ((FragmentActivity) mContext).getFragmentManager();
        keyboardDialogFragment.show(manager, "keyboardfragment");
        keyboardDialogFragment.setCallback(new SaveCallback() {
            @Override
            public void onCancel() {
                keyboardDialogFragment.dismiss();
                drawView.setTempOpendingMode(null);
                drawView.invalidate();
                mTempOpeningFlag = -1;
                mOldMode = -1;
                mTempWall = null;
            }

            @Override
            public void onSaveData(KeyBoardModel keyBoard) {
                keyboardDialogFragment.dismiss();
                if (drawView.getTempOpeningModel() == null) {
                    drawView.setTempOpendingMode(null);
                    mTempOpeningFlag = -1;
                    mTempWall = null;
                    drawView.invalidate();
                    Toast.makeText(mContext, "绘制模型异常,请重新绘制", 0).show();
                    mOldMode = -1;
                    return;
                }
                Opening openingModel = setOpeningData(keyBoard, drawView.getTempOpeningModel());
                HashMap<String, Object> map = (HashMap) mDrawModel.buildOpeningData(mTempWall, openingModel, false);
                if ("2".equals(map.get("flag"))) {
                    openingModel = (Opening) map.get("openModel");
                    mDrawModel.addOpening(openingModel);
                    openingModel.startCorner = mDrawModel.getOrCreatePoint(openingModel.points.get(0));
                    openingModel.endCorner = mDrawModel.getOrCreatePoint(openingModel.points.get(1));
                    // Corner types follow the same rule as in the edit dialog: for type 1004 an
                    // end already in the corner list is marked 1 and otherwise 2, and other types
                    // use 0.
                    if (openingModel.openingType == 1004) {
                        if (mDrawModel.getCorners().contains(openingModel.startCorner)) {
                            openingModel.startCorner.type = 1;
                        } else {
                            openingModel.startCorner.type = 2;
                        }
                        if (mDrawModel.getCorners().contains(openingModel.endCorner)) {
                            openingModel.endCorner.type = 1;
                        } else {
                            openingModel.endCorner.type = 2;
                        }
                    } else {
                        openingModel.startCorner.type = 0;
                        openingModel.endCorner.type = 0;
                    }
                    // Door corners come from points 1 and 0, and the door ends (points 4 and 5)
                    // are marked type 3. No wall is built across the door here; the length
                    // keyboard adds one through addDoorWall when a wall is continued from a type 3
                    // corner without one. A start point, if set, moves to the first door end.
                    if (openingModel.openingType == 1003 || openingModel.openingType == 1005) {
                        PointF pointF3 = openingModel.points.get(1);
                        PointF pointF4 = openingModel.points.get(0);
                        CornerPoint cornerPoint3 = mDrawModel.getOrCreatePoint(pointF3);
                        CornerPoint cornerPoint4 = mDrawModel.getOrCreatePoint(pointF4);
                        cornerPoint3.type = 0;
                        cornerPoint4.type = 0;
                        mDrawModel.addPoint(cornerPoint3);
                        mDrawModel.addPoint(cornerPoint4);
                        openingModel.startCorner = cornerPoint3;
                        openingModel.endCorner = cornerPoint4;
                        openingModel.x = (openingModel.startCorner.posX + openingModel.endCorner.posX) / 2.0f;
                        openingModel.y = (openingModel.startCorner.posY + openingModel.endCorner.posY) / 2.0f;
                        PointF pointF5 = openingModel.points.get(4);
                        PointF pointF6 = openingModel.points.get(5);
                        CornerPoint cornerPoint5 = mDrawModel.getOrCreatePoint(pointF5);
                        CornerPoint cornerPoint6 = mDrawModel.getOrCreatePoint(pointF6);
                        cornerPoint5.type = 3;
                        cornerPoint6.type = 3;
                        mDrawModel.addPoint(cornerPoint5);
                        mDrawModel.addPoint(cornerPoint6);
                        if (drawView.getStartPoint() != null) {
                            drawView.setStartPoint(cornerPoint5);
                        }
                    } else if (openingModel.openingType == 1001) {
                        PointF pointF1 = openingModel.points.get(0);
                        PointF pointF2 = openingModel.points.get(1);
                        CornerPoint cornerPoint1 = mDrawModel.getOrCreatePoint(pointF1);
                        CornerPoint cornerPoint2 = mDrawModel.getOrCreatePoint(pointF2);
                        cornerPoint1.type = 0;
                        cornerPoint2.type = 0;
                        mDrawModel.addPoint(cornerPoint1);
                        mDrawModel.addPoint(cornerPoint2);
                        openingModel.startCorner = cornerPoint1;
                        openingModel.endCorner = cornerPoint2;
                        openingModel.x = (openingModel.startCorner.posX + openingModel.endCorner.posX) / 2.0f;
                        openingModel.y = (openingModel.startCorner.posY + openingModel.endCorner.posY) / 2.0f;
                    } else {
                        mDrawModel.addPoint(openingModel.startCorner);
                        mDrawModel.addPoint(openingModel.endCorner);
                    }
                    // Type 1002 uses getLineAngle and every other type uses computeAngle. Both run
                    // after the corners are set and before storeOldStep.
                    if (openingModel.openingType == 1002) {
                        float angle = mDrawModel.getLineAngle(openingModel);
                        openingModel.rotationZ = angle;
                        LogUtil2.logWarn("angle", "" + angle);
                    } else {
                        float angle = mDrawModel.computeAngle(openingModel);
                        openingModel.rotationZ = angle;
                        LogUtil2.logDebug("angle", "" + angle);
                    }
                    storeOldStep(mDrawModel);
                } else if ("1".equals(map.get("flag"))) {
                    Toast.makeText(mContext, "与其他模型有冲突", 0).show();
                } else if ("0".equals(map.get("flag"))) {
                    Toast.makeText(mContext, "数据输入不正确", 0).show();
                } else if ("3".equals(map.get("flag"))) {
                    Toast.makeText(mContext, "边距应至少等于墙厚！", 0).show();
                }
                drawView.setTempOpendingMode(null);
                mTempOpeningFlag = -1;
                mTempWall = null;
                drawView.invalidate();
                mOldMode = -1;
                LogUtil2.logDebug("tags", "wallsize:" + mDrawModel.getWalls().size() + ";cornersize:" + mDrawModel.getCorners().size() + ";opensize:" + mDrawModel.getFixtures().size());
            }
        });
        translateDrawView(event);
    }


    /**
     * Fallback for calClosePoints: detectRoom supplies the candidate points when its type is "1";
     * otherwise the earlier candidates are left as they are.
     */
    private void calSpecialPoints() {
        HashMap<String, Object> mapRect;
        if (mDrawModel.getCorners().size() > 1) {
            mapRect = mDrawModel.detectRoom();
            if ("1".equals(mapRect.get("type"))) {
                final ArrayList<PointF> mTempClosePoints = (ArrayList<PointF>) mapRect.get("pointLists");
                LogUtil2.logDebug("points", mTempClosePoints.toString());
                if (mTempClosePoints.size() > 0) {
                    drawView.setTempCloseList(mTempClosePoints);
                    drawView.invalidate();
                }
            }
        }
    }

    /**
     * Clears only the preview of the wall being drawn and turns the quick measure line back on;
     * the start point is left as it is.
     */
    final void canelDrawWall() {
        drawView.setAsymPLine(null);
        drawView.setClosePoint(null);
        drawView.setEndPoint(null);
        drawView.setIsTouched(false);
        drawView.setDiagoanlWall(null);
        drawView.setShowQuickMeasureLine(true);
        drawView.invalidate();
    }

    /**
     * Builds a wall from the start point to the given point and makes its end the next start
     * point, so walls chain. Distance uses halveDimension / 0.05 rounded, and at a door end a
     * collinear attached wall passes on its length value.
     */
    final void caluWalls(PointF point, KeyBoardModel model) {
        CornerPoint tP = mDrawModel.findCornerByName(drawView.getStartPoint().name);
        if (tP == null) {
            tP = drawView.getStartPoint();
        }

        WallModel tWallModel = new WallModel();
        tWallModel.startCorner = tP;
        tWallModel.startCornerName = tWallModel.startCorner.name;

        //绘制点
        CornerPoint pePoint = mDrawModel.getOrCreatePoint(point);
        pePoint.type = 1;
        tWallModel.endCorner = pePoint;
        tWallModel.stopCornerName = tWallModel.endCorner.name;

        double distance = GeometryUtil.distance(tP.toPointF(), point);
        //一个米分为20格
        tWallModel.distance = Math.round(ScreenUtil.halveDimension((float) distance, mContext) / 0.05f);
        tWallModel.height = model.wallHeight;
        tWallModel.length = model.wallThick;
        if (tWallModel.startCorner.type == 3) {
            tWallModel.length = model.wallThick;
            ArrayList<WallModel> lines = mDrawModel.linesAt(tWallModel.startCorner);
            if (lines != null && lines.size() > 0) {
                WallModel wall1 = lines.get(0);
                if (GeometryUtil.areCoincident(wall1.startCorner.toPointF(), wall1.endCorner.toPointF(), tWallModel.startCorner.toPointF(), tWallModel.endCorner.toPointF())) {
                    tWallModel.length = wall1.length;
                }
            }
        }
        tWallModel.name = CommonUtils.generateUuid();
        tWallModel.vector = new Vector2D();
        tWallModel.vector.x = tWallModel.endCorner.posX - tWallModel.startCorner.posX;
        tWallModel.vector.y = tWallModel.endCorner.posY - tWallModel.startCorner.posY;
        mDrawModel.addWall(tWallModel);
        mDrawModel.addPoint(tWallModel.startCorner);
        mDrawModel.addPoint(tWallModel.endCorner);
        drawView.setStartPoint(tWallModel.endCorner);

        canelDrawWall();
    }

    /**
     * A corner with no walls passes and one with two or more fails. A type 1 corner passes only
     * when its single type 0 wall ends at the newest corner. A type 3 corner passes only when its
     * single type 1 wall is also the only wall at the other end. Everything else fails.
     */
    private boolean checkCorner(CornerPoint model) {
        ArrayList<WallModel> areaModels = mDrawModel.getWallsOfCorner(model);
        if (areaModels.size() == 0) {
            return true;
        } else if (areaModels.size() >= 2) {
            return false;
        } else if (model.type == 1) {
            if (areaModels.size() == 1 && areaModels.get(0).type == 0) {
                CornerPoint pointFirtst = mDrawModel.getCorners().get(mDrawModel.getCorners().size() - 1);
                if (pointFirtst.equals(model)) {
                    return true;
                } else {
                    return false;
                }
            }
        } else if (model.type == 3) {
            if (areaModels.size() == 1 && areaModels.get(0).type == 1) {
                CornerPoint other = null;
                if (areaModels.get(0).endCorner.name.equals(model.name)) {
                    other = areaModels.get(0).startCorner;
                } else {
                    other = areaModels.get(0).endCorner;
                }
                ArrayList<WallModel> opModel = mDrawModel.getWallsOfCorner(other);
                if (opModel.size() == 1 && opModel.get(0).name.equals(areaModels.get(0).name)) {
                    return true;
                }
            }
            return false;


        }
        return false;
    }

    /**
     * Previews the diagonal side from the far end of the first wall at the start corner, or from
     * the door partner when the start has no wall, to the snap point or the finger. An empty plan,
     * or no reference point, draws nothing.
     */
    final void setDiagnoalLine(MotionEvent event) {
        ArrayList<WallModel> walls = mDrawModel.getWalls();
        if (walls.size() == 0) {
            return;
        }
        ArrayList<WallModel> lineModels = mDrawModel.getWallsOfCorner(drawView.getStartPoint());
        PointF start = null;
        if (lineModels != null && lineModels.size() > 0) {
            WallModel wModel = lineModels.get(0);
            String pointName = drawView.getStartPoint().name;
            if (wModel.startCornerName.equals(pointName)) {
                start = wModel.endCorner.toPointF();
            } else {
                start = wModel.startCorner.toPointF();
            }
        } else {
            //查找门的另外一个点做相连接
            start = mDrawModel.findDoorPartner(drawView.getStartPoint().toPointF());
        }

        if (start != null) {
            PointF endPoint = drawView.getClosePoint();
            if (endPoint == null) {
                endPoint = getNewEvent(event);
            }
            WallModel pWall = new WallModel();
            pWall.startCorner = new CornerPoint(start.x, start.y);
            pWall.endCorner = new CornerPoint(endPoint.x, endPoint.y);
            drawView.setDiagoanlWall(pWall);
        }
    }

    /**
     * The dialog gets the preview box. On save it is filled by setBoxData and checked by
     * buildSegmentData: flag "2" adds it, rebuilds rooms, sets the angle of a type 2003 box and
     * stores a step, while "1" and "0" only show a toast. The preview is cleared afterwards in
     * every case.
     */
    private void showBoxModeFragment(MotionEvent event) {
        KeyboardDialogFragment keyboardDialogFragment = new KeyboardDialogFragment();
        Bundle arg = new Bundle();
        arg.putInt("type", tempOpeningType);
        LogUtil2.logDebug("type", tempOpeningType + "");
        StructureModel boxModel = drawView.getTempBoxModel();
        arg.putSerializable("box_model", boxModel);
        keyboardDialogFragment.setArguments(arg);
        FragmentManager manager = ((FragmentActivity) mContext).getFragmentManager();
        keyboardDialogFragment.show(manager, "keyboardfragment");
        keyboardDialogFragment.setCallback(new SaveCallback() {
            @Override
            public void onCancel() {
                keyboardDialogFragment.dismiss();
                drawView.setTempOpendingMode(null);
                drawView.setTempBoxMode(null);
                drawView.invalidate();
                mTempOpeningFlag = -1;
                mTempWall = null;
            }

            @Override
            public void onSaveData(KeyBoardModel keyBoard) {
                keyboardDialogFragment.dismiss();
                if (drawView.getTempBoxModel() == null) {
                    drawView.setTempBoxMode(null);
                    mTempOpeningFlag = -1;
                    mTempWall = null;
                    drawView.invalidate();
                    Toast.makeText(mContext, "绘制模型异常,请重新绘制", 0).show();
                    mOldMode = -1;
                    return;
                }
                StructureModel boxModel = setBoxData(keyBoard, drawView.getTempBoxModel());
                HashMap<String, Object> map = (HashMap) mDrawModel.buildSegmentData(mTempWall, boxModel);
                if (map != null) {
                    if ("2".equals(map.get("flag"))) {
                        boxModel = (StructureModel) map.get("boxModel");
                        mDrawModel.addShape(boxModel);
                        mDrawModel.rebuildRooms();
                        // Only box type 2003 gets a computed angle. It is set after addShape on the
                        // same instance, and before storeOldStep runs.
                        if (boxModel.boxesType == 2003) {
                            float angle = mDrawModel.arcAngle(boxModel);
                            LogUtil2.logDebug("angle", "" + angle);
                            boxModel.rotationZ = angle;
                        }
                        storeOldStep(mDrawModel);
                        drawView.invalidate();
                        ((SketchActivity) mContext).setChangeed(true);
                    } else if ("1".equals(map.get("flag"))) {
                        Toast.makeText(mContext, "与其他模型有冲突", 0).show();
                    } else if ("0".equals(map.get("flag"))) {
                        Toast.makeText(mContext, "数据输入不正确", 0).show();
                    }
                }
                drawView.setTempBoxMode(null);
                mTempOpeningFlag = -1;
                mTempWall = null;
                drawView.invalidate();
                LogUtil2.logDebug("tags", "wallsize:" + mDrawModel.getWalls().size() + ";cornersize:" + mDrawModel.getCorners().size() + ";opensize:" + mDrawModel.getFixtures().size());
            }
        });
        translateDrawView(event);
    }


}
