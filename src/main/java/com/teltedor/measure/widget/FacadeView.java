/*
 * Zoomable, pannable canvas view that draws the floor plan shared with the hosting SketchActivity
 * (rooms, walls, structures, openings, numbered edge regions and dimension labels) once drawReady
 * is set. buildRoomRegions and addWallRegion turn room edges and single walls into hit regions
 * through buildWallOutline. onDraw numbers room regions first and wall regions after them, and
 * findRegionAt maps a touch point back to a room or wall index in that same order. Touches are
 * handled only while the bound SideView is hidden: two-finger moves go through setZoomMatrix,
 * clampScale and scaleAround, and every such event also reaches a GestureDetector with
 * FacadeGestureListener. Loading starts with refresh at construction, and while the view is
 * attached, EventBus2 event 26 posts FacadeInitTask onto the view's Handler.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.config.MeasureConfig;
import com.teltedor.measure.floorplan.TextLabel;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.floorplan.Opening;
import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.floorplan.WallModel;
import com.teltedor.measure.util.Event;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.EventListener;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.view.draw.SketchActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FacadeView extends View implements EventListener {

    /**
     * Display size in pixels, read once in initialize and not updated afterwards; it sizes the
     * oversized canvas and places the model on screen.
     */
    private int screenWidth;
    private int screenHeight;
    private GestureDetector gestureDetector;
    FloorPlan drawModel;
    SideView sideView;
    /**
     * Region index map handed to FloorPlanDrawer.drawAllWalls.
     */
    HashMap regionIndex;
    /**
     * Factor of the most recent zoom step, not the cumulative scale; setZoomMatrix uses it to stop
     * a pinch from reversing direction within a single event.
     */
    private float lastScale;
    /**
     * Pivot for the current pinch, fixed at its first zoom step and cleared on pointer up, up and
     * cancel so the next pinch picks a new midpoint.
     */
    private PointF zoomCenter;
    /**
     * Finger spacing at the previous zoom step; 0 means there is no baseline, which makes the next
     * step a factor of 1.
     */
    private float lastPinchDistance;
    /**
     * Gate for onDraw: nothing is drawn until this is set, because drawing reads drawModel and the
     * region lists.
     */
    boolean drawReady;
    /**
     * View position after the last pan, written by panBy.
     */
    private int savedLeft;
    private int savedTop;
    ImageView imageView;
    private int measuredWidth;
    private int measuredHeight;
    private boolean enabled = true;
    /**
     * 3 while a second finger is down, -1 when no gesture is active.
     */
    int touchMode = -1;
    /**
     * Cumulative zoom applied to the view, kept between 0.3 and 3 by clampScale.
     */
    float scale = 1f;
    ArrayList<WallModel> walls = new ArrayList<>();
    /**
     * One outline per room edge, built by buildRoomRegions; index i is labelled i + 1 and reported
     * under "room" by findRegionAt.
     */
    private ArrayList<ArrayList<PointF>> roomRegions = new ArrayList<>();
    /**
     * Outlines for single walls; index-aligned with addedWalls because addWallRegion appends to
     * both lists together.
     */
    private ArrayList<ArrayList<PointF>> wallRegions = new ArrayList<>();
    ArrayList<WallModel> addedWalls = new ArrayList<>();
    /**
     * 存放与房间各边相邻的墙
     */
    ArrayList<ArrayList<WallModel>> wallsWithRoom = new ArrayList<>();
    /**
     * Created on the constructing thread, so tasks posted to it run on that thread's looper.
     */
    Handler handler = new Handler();

    /**
     * Instantiates a new facade view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public FacadeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
        LogUtil2.logDebug("facade", "init");
    }

    /**
     * Instantiates a new facade view.
     *
     * @param context the context
     */
    public FacadeView(Context context) {
        super(context);
        initialize();
    }

    private float clampScale(float factor) {
        // Returns the step factor that keeps the cumulative scale between 0.3 and 3. Example:
        // scale 2.5 with factor 1.5 would reach 3.75, so the factor becomes 3 / 2.5 = 1.2 and the
        // scale lands on 3; scale 0.4 with factor 0.5 would reach 0.2, so the factor becomes 0.75
        // and the scale lands on 0.3.
        float nextScale = scale * factor;
        //最大缩放为3倍，最小缩放为0.3倍
        if (nextScale >= 3) {
            factor = 3 / scale;
        } else if (nextScale <= 0.3f) {
            factor = 0.3f / scale;
        }
        LogUtil2.logDebug("scaletest", "--------" + factor);
        return factor;
    }

    /*
     * 根据墙的两个端点求出墙轮廓区域的四个点
     */
    private ArrayList<PointF> buildWallOutline(PointF start, PointF end, Room room) {
        //计算中心点
        float px = start.x - (start.x - end.x) / 2f;
        float py = start.y - (start.y - end.y) / 2f;
        PointF centerPoint = new PointF(px, py);
        LogUtil2.logDebug("centerpoint", "px:" + centerPoint.x + ";py:" + centerPoint.y);
        //求出偏移的方向
        PointF oppoRotateCenter = new PointF();
        // The midpoint is shifted sideways by heightDirection, a unit perpendicular scaled by the
        // wall thickness converted through ScreenUtil. rotateVector is again a unit perpendicular,
        // because startBeyondPoint minus oppoCenterPoint equals start minus the midpoint and so
        // runs along the wall.
        PointF factor = new PointF(start.x - centerPoint.x, start.y - centerPoint.y);
        Vector2D heightDirection = new Vector2D(factor.x, factor.y).normalize().rotate(90f)
                .scale(ScreenUtil.doubleDimension(MeasureConfig.wallThickness * 0.05f, MeasureApi.mContext));
        PointF oppoCenterPoint = new PointF(centerPoint.x + heightDirection.x, centerPoint.y + heightDirection.y);//中心点的对面中心点
        PointF startBeyondPoint = new PointF(start.x + heightDirection.x, start.y + heightDirection.y);//起点的对面点
        PointF endBeyondPoint = new PointF(end.x + heightDirection.x, end.y + heightDirection.y);//终点的对面点
        Vector2D rotateVector = new Vector2D(startBeyondPoint.x - oppoCenterPoint.x, startBeyondPoint.y - oppoCenterPoint.y).normalize().rotate(90f);
        // oppoRotateCenter lies one unit off the shifted midpoint, on one side of the wall; the
        // region is anchored at this point.
        oppoRotateCenter.x = oppoCenterPoint.x + rotateVector.x;
        oppoRotateCenter.y = oppoCenterPoint.y + rotateVector.y;
        // When a room is given, the side is flipped if needed so the region lies inside that room;
        // addWallRegion passes null, so single walls keep the first side whatever it is.
        if (room != null) {
            //若不在房间内则取反方向
            if (!drawModel.containsPoint(oppoRotateCenter, room)) {
                rotateVector = rotateVector.rotate(180f);
                oppoRotateCenter.x = oppoCenterPoint.x + rotateVector.x;
                oppoRotateCenter.y = oppoCenterPoint.y + rotateVector.y;
            }
        }
        //求出四个点
        Vector2D heightVector = new Vector2D(oppoCenterPoint.x - oppoRotateCenter.x, oppoCenterPoint.y - oppoRotateCenter.y);
        heightVector.normalize();
        // The first two corners sit 60 units either side of oppoRotateCenter along the wall
        // direction, because vectorStart is turned by 90 degrees each way.
        Vector2D vectorStart = heightVector.scale(60f);
        Vector2D vectorStartNewRigth = vectorStart.rotate(90f);
        PointF sP1 = new PointF(oppoRotateCenter.x + vectorStartNewRigth.x, oppoRotateCenter.y + vectorStartNewRigth.y);
        Vector2D vectorStartNewLeft = vectorStart.rotateReverse(90f);
        PointF sP2 = new PointF(oppoRotateCenter.x + vectorStartNewLeft.x, oppoRotateCenter.y + vectorStartNewLeft.y);
        PointF oppoRotateCenterOther = new PointF();
        // vectorStart minus its 180-degree turn is twice vectorStart, so oppoRotateCenterOther
        // lies 120 units from the anchor, further from the wall. The other two corners are placed
        // around it in the same way, so the region's size does not depend on the wall's length.
        Vector2D vectorOppoPoint = vectorStart.subtract(vectorStart.rotate(180f));
        oppoRotateCenterOther.x = oppoRotateCenter.x - vectorOppoPoint.x;
        oppoRotateCenterOther.y = oppoRotateCenter.y - vectorOppoPoint.y;

        Vector2D vectorEnd = vectorOppoPoint.normalize().scale(60f);

        Vector2D vectorEndNewRight = vectorEnd.rotate(90f);
        PointF eP1 = new PointF(oppoRotateCenterOther.x + vectorEndNewRight.x, oppoRotateCenterOther.y + vectorEndNewRight.y);
        Vector2D vectorEndNewLeft = vectorEnd.rotateReverse(90f);
        PointF eP2 = new PointF(oppoRotateCenterOther.x + vectorEndNewLeft.x, oppoRotateCenterOther.y + vectorEndNewLeft.y);

        // Corners go around the shape (start pair, then end pair reversed), so the list forms a
        // polygon for isPointInPolygon and drawViewLabel.
        ArrayList<PointF> pts = new ArrayList<>();
        pts.add(sP1);
        pts.add(sP2);
        pts.add(eP2);
        pts.add(eP1);
        return pts;
    }

    /**
     * Returns a one-entry map, keyed "room" or "wall", holding the index of the first outline that
     * contains the point, or null if no outline does. Room outlines are tested first, so a point
     * inside both reports the room. The room index counts room edges, not rooms.
     */
    HashMap<String, Integer> findRegionAt(PointF point) {
        //检测房间Region
        if (roomRegions.size() > 0) {
            for (int i = 0; i < roomRegions.size(); i++) {
                if (GeometryUtil.isPointInPolygon(roomRegions.get(i), point)) {
                    HashMap regionHash = new HashMap<String, Integer>();
                    regionHash.put("room", i);
                    return regionHash;
                }
            }
        }
        //检测墙Region
        if (wallRegions.size() > 0) {
            for (int i = 0; i < wallRegions.size(); i++) {
                if (GeometryUtil.isPointInPolygon(wallRegions.get(i), point)) {
                    HashMap regionHash = new HashMap<String, Integer>();
                    regionHash.put("wall", i);
                    return regionHash;
                }
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Call order sets stacking: room fills first, then walls and structures over them, then
        // openings and the numbered region labels, and dimension labels last, on top.
        if (drawReady) {
            drawRooms(canvas);
            FloorPlanDrawer.drawAllWalls(canvas, drawModel, regionIndex); //draw all the walls
            FloorPlanDrawer.drawStructures(canvas, drawModel.getLineSegments(), drawModel);
            drawOpenings(canvas);
            drawRegions(canvas);
            drawDimensions(canvas);
        }
    }

    private void drawRooms(Canvas canvas) {
        for (Room room : drawModel.getRooms()) {
            FloorPlanDrawer.drawRegionWithLabel(canvas, room, false, drawModel, 0f);
        }
    }

    private void drawDimensions(Canvas canvas) {
        ArrayList<TextLabel> dimensions = drawModel.getLabels();
        if (dimensions.size() > 0) {
            for (int i = 0; i < dimensions.size(); i++) {
                // Dimension labels are numbered from 1 in list order.
                FloorPlanDrawer.drawCircleLabel(canvas, dimensions.get(i), true, false, i + 1, 0f);
            }
        }
    }

    private void drawRegions(Canvas canvas) {
        // Example: 4 room regions and 2 wall regions are labelled 1 to 4, then 5 and 6, which is
        // the same order findRegionAt searches.
        int roomCount = roomRegions.size();
        if (roomCount > 0) {
            for (int i = 0; i < roomRegions.size(); i++) {
                FloorPlanDrawer.drawViewLabel(canvas, roomRegions.get(i), i + 1);
            }
        }
        //墙的编号接在房间之后
        int wallCount = wallRegions.size();
        if (wallCount > 0) {
            for (int i = 0; i < wallCount; i++) {
                FloorPlanDrawer.drawViewLabel(canvas, wallRegions.get(i), roomCount + i + 1);
            }
        }
    }

    private void drawOpenings(Canvas canvas) {
        ArrayList<Opening> openings = drawModel.getFixtures();
        if (openings != null && openings.size() > 0) {
            for (Opening opening : openings) {
                // Each opening type code picks its drawer; 1001 and 1003 share drawOpeningView,
                // and any code not listed draws nothing.
                if (opening.openingType == 1001) {
                    FloorPlanDrawer.drawOpeningView(canvas, opening, false, false, true);
                } else if (opening.openingType == 1002) {
                    FloorPlanDrawer.drawFlutterWindow(canvas, opening, false, false, true);
                } else if (opening.openingType == 1004) {
                    FloorPlanDrawer.drawFixtureSymbol(canvas, opening, true, false, false);
                } else if (opening.openingType == 1003) {
                    FloorPlanDrawer.drawOpeningView(canvas, opening, false, false, true);
                } else if (opening.openingType == 1005) {
                    FloorPlanDrawer.drawOpeningFrame(canvas, opening, false, false, true);
                }
            }
        }
    }

    void panBy(float x, float y) {
        // Shifts the whole view by the negated amounts, e.g. x = 30 moves it 30 px left; the
        // resulting position is then stored.
        offsetLeftAndRight(-(int) x);
        offsetTopAndBottom(-(int) y);

        savedLeft = getLeft();
        savedTop = getTop();

    }

    void scaleAround(float factor, PointF center) {
        // The pivot is set before scaling so the point under center stays fixed on screen. The new
        // absolute scale is the cumulative scale times factor, e.g. 1.2 × 1.1 = 1.32.
        ViewHelper.setPivotX(this, center.x);
        ViewHelper.setPivotY(this, center.y);
        ViewHelper.setScaleX(this, scale * factor);
        ViewHelper.setScaleY(this, scale * factor);
        scale *= factor;
        lastScale = factor;
    }

    void addWallRegion(WallModel wall) {
        // Passing no room skips the inside-room side check, and appending to both lists keeps
        // wallRegions[i] paired with addedWalls[i].
        ArrayList<PointF> outline = buildWallOutline(new PointF(wall.startCorner.posX, wall.startCorner.posY),
                new PointF(wall.endCorner.posX, wall.endCorner.posY), null);
        wallRegions.add(outline);
        addedWalls.add(wall);
    }

    void buildRoomRegions(ArrayList<PointF> points, Room room) {
        // Walks a closed polygon in which the last point pairs with the first, so n points give n
        // edge regions; a rectangle's four corners give four.
        for (int i = 0; i < points.size(); i++) {
            PointF start = points.get(i);
            PointF end;
            if (i == points.size() - 1) {
                end = points.get(0);
            } else {
                end = points.get(i + 1);
            }
            ArrayList<PointF> outline = buildWallOutline(start, end, room);
            roomRegions.add(outline);
            ArrayList<WallModel> adjacentWalls = drawModel.findWallsAlongLine(start, end, room);
            // Only non-empty wall lists are kept, so wallsWithRoom can gain fewer entries than
            // roomRegions and its indices need not match edge indices.
            if (adjacentWalls.size() > 0) {
                wallsWithRoom.add(adjacentWalls);
            }
        }
        LogUtil2.logDebug("wallwithroom", wallsWithRoom.toString());
    }

    void removeWall(ArrayList<WallModel> list, WallModel wall) {
        // Matches by name and removes only the first match; with no match the list is unchanged.
        // Each entry's name must be non-null.
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).name.equals(wall.name)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            list.remove(index);
        }
    }

    /**
     * 将视图移动到模型中心，模型为空时移动到画布中心
     */
    private void centerOnModel() {
        if (drawModel != null) {
            // Empty model: moves the canvas center to the screen center. Otherwise the model
            // center goes to the middle of the screen horizontally and 200 px above the middle
            // vertically; e.g. left 0, screenWidth 1080 and center.x 6000 give dx = 540 − 6000 =
            // −5460.
            if (drawModel.getWalls().size() == 0) {
                int[] centerPointOffset = getCenterPointOffset();
                offsetLeftAndRight(-centerPointOffset[0]);
                offsetTopAndBottom(-centerPointOffset[1]);
            } else {
                PointF center = drawModel.getCenter();
                float dx = Math.abs(getLeft()) + screenWidth / 2 - center.x;
                float dy = Math.abs(getTop()) + screenHeight / 2 - 200 - center.y;
                offsetLeftAndRight((int) dx);
                offsetTopAndBottom((int) dy);
            }
        }
    }

    @Override
    public void onEvent(int id, Event event) {
        // Posting moves FacadeInitTask off the event dispatch and onto the handler's thread.
        if (id == 26) {
            handler.post(new FacadeInitTask(this));
        }
    }

    /**
     * Refresh the view
     */
    public void refresh() {
        if (drawModel != null) {
            // Does nothing until drawModel is set; each call starts a new thread running
            // FacadeLoadTask.
            new Thread(new FacadeLoadTask(this)).start();
        }

    }

    /**
     * Runs the wall task on a background thread.
     */
    final void refreshInBackground() {
        new Thread(new FacadeWallsTask(this)).start();
    }

    /**
     * Initializes the view and registers UI touch controls.
     */
    private void initialize() {
        final WindowManager windowManager =
                (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        gestureDetector =
                new GestureDetector(this.getContext(), new FacadeGestureListener(this));
        // The hosting context must be SketchActivity or this cast throws ClassCastException; the
        // model is shared with that activity and later passed to the side view in bindSideView.
        drawModel = ((SketchActivity) getContext()).getDrawModel();
        refresh();
    }

    private void setZoomMatrix(MotionEvent event) {
        // Needs at least two pointers; a spacing of 10 px or less is ignored.
        if (event.getPointerCount() >= 2) {
            float pinchDistance = pointerDistance(event);
            if (pinchDistance > 10f) {
                // The factor is the ratio to the previous spacing, e.g. going from 200 to 220 px
                // gives 1.1.
                float factor = lastPinchDistance > 0f ? pinchDistance / lastPinchDistance : 1f;
                // Direction lock: after a zoom-in step a shrinking factor becomes 1, and after a
                // zoom-out step a growing one becomes 1. That neutral step sets lastScale to 1, so
                // the next event may go either way.
                if (lastScale > 1.0f) {
                    if (factor < 1.0f) {
                        factor = 1.0f;
                    }
                } else {
                    if (lastScale < 1.0f) {
                        if (factor > 1.0f) {
                            factor = 1.0f;
                        }
                    }
                }
                lastPinchDistance = pinchDistance;
                factor = this.clampScale(factor);
                // The midpoint of the first two pointers at the first step stays the pivot for the
                // rest of the pinch.
                if (zoomCenter == null) {
                    float px = (event.getX(1) + event.getX(0)) / 2;
                    float py = (event.getY(1) + event.getY(0)) / 2;
                    zoomCenter = new PointF(px, py);
                }
                scaleAround(factor, zoomCenter);
            }
        }
    }

    private float pointerDistance(MotionEvent event) {
        // Distance between pointers 0 and 1; the caller must make sure there are at least two.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribed only while attached, so the bus stops calling the view once it is detached.
        EventBus2.addListener(26, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus2.removeListener(26, this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // && binds tighter than ||, so centering runs whenever left is 0, or when top is 0 while
        // imageView is invisible; imageView is read only in that second case.
        if (left == 0 || top == 0 && imageView.getVisibility() == View.INVISIBLE) {
            centerOnModel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //画布尺寸远大于屏幕
        if (screenHeight < 1920) {
            setMeasuredDimension(screenWidth + 11500, screenHeight + 13000);
        } else {
            setMeasuredDimension(screenWidth + 12000, screenHeight + 13000);
        }
        LogUtil2.logDebug("facade", "onMeasure");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the side view is visible, returning false declines the whole gesture.
        if (isSideViewHidden()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    LogUtil2.logDebug("test3", "ACTION_MOVE");

                    // Zoom runs once a second finger has gone down, or whenever exactly two
                    // pointers move.
                    if ((touchMode == 3) || (event.getPointerCount() == 2)) {
                        setZoomMatrix(event);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    LogUtil2.logDebug("test3", "ACTION_DOWN");
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting one finger clears the baseline, so the next move starts at a factor
                    // of 1 instead of jumping.
                    zoomCenter = null;
                    lastPinchDistance = 0f;
                    break;
                case MotionEvent.ACTION_UP:
                    touchMode = -1;
                    zoomCenter = null;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The baseline spacing is taken when the second finger lands.
                    touchMode = 3;
                    lastPinchDistance = pointerDistance(event);

                    break;
                case MotionEvent.ACTION_CANCEL:
                    zoomCenter = null;
                    touchMode = -1;
                    lastPinchDistance = 0f;
                    break;
            }

            // Every handled event also reaches the gesture detector, which passes it to
            // FacadeGestureListener; its result is returned.
            return gestureDetector.onTouchEvent(event);
        } else {
            return false;
        }

    }

    public void bindSideView(SideView view, ImageView imageView) {
        // Must run before touches or layouts that read sideView or imageView; it also passes the
        // shared model to the side view.
        sideView = view;
        this.imageView = imageView;
        sideView.setDrawMode(drawModel);//将model传输进去

    }

    public boolean isSideViewHidden() {
        // Hidden means INVISIBLE or GONE.
        return sideView.getVisibility() != View.VISIBLE;
    }

    public int[] getCenterPointOffset() {
        // Offset between the canvas center and the screen center; e.g. a measured width of 13080
        // on a 1080 screen gives 6540 − 540 = 6000.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        int[] centerPointOffsets = new int[2];
        centerPointOffsets[0] = measuredWidth / 2 - screenWidth / 2;
        centerPointOffsets[1] = measuredHeight / 2 - screenHeight / 2;
        return centerPointOffsets;

    }

    void fadeInSideView(final SideView sideView) {
        // Fades the given side view from transparent to opaque over 500 ms, starting immediately.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        sideView.setAnimation(animation);
        animation.startNow();
    }
}
