/*
 * Renders an editable floor-plan sketch on a view much larger than the screen, and keeps that view
 * placed so the drawing sits at screen center. The committed walls, rooms, openings, structures
 * and labels come from the FloorPlan that the SketchTouchListener exposes through getmDrawModel.
 * The transient temp, edit and delete models, the close markers and the quick-room outline are
 * pushed in through setters and drawn on top, all rotated around the model center by the rotation
 * field. Layout code shifts the view with offsetLeftAndRight/offsetTopAndBottom and saves the
 * shift so later layouts keep it. EventBus2 events 18 and 26 are registered in init and removed on
 * detach.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.floorplan.CornerPoint;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.floorplan.Opening;
import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.floorplan.StructureModel;
import com.teltedor.measure.floorplan.TextLabel;
import com.teltedor.measure.floorplan.WallModel;
import com.teltedor.measure.util.Event;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.ui.helper.SimpleAnimatorListener;
import com.teltedor.measure.view.draw.SketchTouchListener;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class DrawView extends View implements com.teltedor.measure.util.EventListener {
  private final String tag = "DrawView";
  private int screenWidth;
  private int screenHeight;
  /**
   * Created in init with this view, and set as its touch listener. Nearly every draw and layout
   * method reads the draw model through it.
   */
  SketchTouchListener touchListener;
  public PointF center;
  private boolean isTouched;
  public float rotation;
  private int measuredWidth;
  private int measuredHeight;
  public ArrayList<RectF> closeRects;
  public ArrayList<RectF> dimensionRects;
  /**
   * Corner where the next wall starts. While no touch is active, onDraw marks it with a round
   * marker, and drawTempLine draws from it.
   */
  CornerPoint startPoint;
  /**
   * Current touch position. It is drawn as the touch point only while isTouched is true.
   */
  private PointF endPoint;
  /**
   * When non-null, drawTempLine draws the rubber-band line to this point instead of to endPoint.
   */
  private PointF closePoint;
  /**
   * Raw list whose elements are cast to ArrayList<PointF>, one polyline per element. Each one is
   * drawn with markers in drawCloseRects.
   */
  private ArrayList tempCloseList;
  private WallModel tempArcWall;
  private WallModel diagonalWall;
  private WallModel deleteArcWall;
  // helper model
  private Opening tempOpeningModel;
  private StructureModel tempBoxModel;
  private Opening deleteOpeningModel;
  private StructureModel deleteBoxModel;
  private Opening editOpeningModel;
  private StructureModel editBoxModel;
  private WallModel deleteWall;
  private TextLabel tempTextModel;
  private TextLabel deleteTextModel;
  private TextLabel editTextModel;
  private float[] asymPLine;
  // temp
  private Room tempQuickRoom;
  private Room editAreaModel;
  private boolean quickRoomShown;
  private ArrayList quickErrorWalls;
  // quick measure
  private boolean quickMeasureShown;
  /**
   * Set once, by the first adjustInitialLayout pass that centers the view. It stops that centering
   * from running again.
   */
  private boolean offsetApplied;
  /**
   * Left and top shifts reapplied after every layout, so the position chosen on the first pass
   * survives later layouts. Both start at 0, so the first pass shifts nothing.
   */
  int offsetX = 0;
  int offsetY = 0;
  private boolean initialized = false;
  private boolean refreshPending = false;
  private boolean showQuickMeasureLine = true;

  public com.teltedor.measure.floorplan.TextLabel getEditTextModel() {
    return editTextModel;
  }

  public void setDeleteArcWall(WallModel deleteArcWall) {
    this.deleteArcWall = deleteArcWall;
  }

  public void setDeleteOpeningModel(Opening deleteOpeningModel) {
    this.deleteOpeningModel = deleteOpeningModel;
  }

  public void setDeleteBoxModel(StructureModel deleteBoxModel) {
    this.deleteBoxModel = deleteBoxModel;
  }
  public Opening getTempOpeningModel() {
    return tempOpeningModel;
  }

  public StructureModel getTempBoxModel() {
    return tempBoxModel;
  }

  public com.teltedor.measure.floorplan.TextLabel getTempTextModel() {
    return tempTextModel;
  }

  public void setQuickRoomShown(boolean quickRoomShown) {
    this.quickRoomShown = quickRoomShown;
  }

  public void setTempQuickRoom(Room tempQuickRoom) {
    this.tempQuickRoom = tempQuickRoom;
  }

  public Room getTempQuickRoom() {
    return tempQuickRoom;
  }

  public void setTempTextMode(TextLabel tempTextModel) {
    this.tempTextModel = tempTextModel;
  }

  public void setDeleteTextModel(TextLabel deleteTextModel) {
    this.deleteTextModel = deleteTextModel;
  }

  public void setEditTextModel(TextLabel editTextModel) {
    this.editTextModel = editTextModel;
  }

  public void setDeleteWall(WallModel deleteWall) {
    this.deleteWall = deleteWall;
  }

  private int fixedOffset = 0;
  int scaleEnable = 0;

  private Handler handler = new Handler();

  public SketchTouchListener getTouchListener() {
    return touchListener;
  }

  public float getScreenWidth() {
    return screenWidth;
  }

  public float getScreentHeight() {
    return screenHeight;
  }

  public WallModel getTempArcWall() {
    return tempArcWall;
  }

  /**
   * Returns the polyline at position, or null when no list was set. Position must be within the
   * list's size.
   */
  public ArrayList<PointF> getTempCloseItem(int position) {
    if (tempCloseList != null) {
      return (ArrayList<PointF>) tempCloseList.get(position);
    }
    return null;
  }

  public void setTempArcWall(WallModel tempArcWall) {
    this.tempArcWall = tempArcWall;
  }

  public void setQuickErrorWalls(ArrayList quickErrorWalls) {
    this.quickErrorWalls = quickErrorWalls;
  }


  public ArrayList<RectF> getCloseRects() {
    return closeRects;
  }

  public DrawView(Context context) {
    super(context);
    init();
  }

  public DrawView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public void setTempCloseList(ArrayList tempCloseList) {
    this.tempCloseList = tempCloseList;
  }

  private void drawOpening(Canvas canvas, Opening opening, boolean select,
      boolean isDelete) {
    // Dispatches on openingType. Types 1001 and 1003 share drawOpeningView, and an unmatched type
    // draws nothing. The trailing false passed to each drawer is the same for every type.
    if (opening.openingType == 1001) {
      FloorPlanDrawer.drawOpeningView(canvas, opening, select, isDelete,
          false);
    } else if (opening.openingType == 1005) {
      FloorPlanDrawer.drawOpeningFrame(canvas, opening, select,
          isDelete, false);
    } else if (opening.openingType == 1002) {
      FloorPlanDrawer.drawFlutterWindow(canvas, opening, select,
          isDelete, false);
    } else if (opening.openingType == 1004) {
      // 绘制门窗附件
      FloorPlanDrawer.drawFixtureSymbol(canvas, opening, false, select,
          isDelete);
    } else if (opening.openingType == 1003) {
      FloorPlanDrawer.drawOpeningView(canvas, opening, select, isDelete,
          false);
    }
  }

  private void drawBoxModel(Canvas canvas, StructureModel structureModel,
      boolean select, boolean isDelete, boolean showWallArea) {
    // showWallArea decides between the plain symbol or crossed-rect drawers and the name-based
    // ones. onDraw passes true only for tempBoxModel. Type 2004 ignores the flag, and any
    // unmatched type draws nothing.
    if (structureModel.boxesType == 2003) {
      FloorPlanDrawer.drawFydItem(canvas, structureModel, select, isDelete,
          false);
    } else if (structureModel.boxesType == 2001) {
      if (showWallArea) {
        FloorPlanDrawer.drawItemSymbol(canvas, structureModel, select, isDelete,
            false, touchListener.getmDrawModel());
      } else {
        FloorPlanDrawer.drawSymbolByName(canvas, structureModel, select, isDelete,
                    false, touchListener.getmDrawModel());
      }
    } else if (structureModel.boxesType == 2002) {
      if (showWallArea) {
        FloorPlanDrawer.drawCrossedRectItem(canvas, structureModel,
            select, isDelete, false, false);
      } else {
        if ("圆柱".equals(structureModel.boxName) || "裸管道".equals(structureModel.boxName)) {
          FloorPlanDrawer.drawColumnItem(canvas, structureModel,
                  select, isDelete, false, false);
        } else if ("方柱、风道、包管道".contains(structureModel.boxName)) {
          FloorPlanDrawer.drawPipeItem(canvas, structureModel,
                  select, isDelete, false, false);
        } else {
          FloorPlanDrawer.drawCrossedRectItem(canvas, structureModel,
                  select, isDelete, false, false);
        }
      }
    } else if (structureModel.boxesType == 2004) {
      FloorPlanDrawer.drawItemSymbol(canvas, structureModel, select, isDelete,
          false, touchListener.getmDrawModel());
    }
  }

  public void setTempOpendingMode(Opening tempOpeningModel) {
    this.tempOpeningModel = tempOpeningModel;
  }

  public void setTempBoxMode(StructureModel boxModel) {
    this.tempBoxModel = boxModel;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Every draw helper below calls getmDrawModel() without a null check, so drawing stops here
    // until a model exists.
    if (touchListener.getmDrawModel() == null) {
      return;
    }
    canvas.save();
    // The center is refreshed on each draw, so rotation always pivots around the current model
    // center. canvas.restore() at the end undoes the rotation.
    center = touchListener.getmDrawModel().getCenter();
    canvas.rotate(rotation, center.x, center.y);
    // Order sets stacking: rooms at the bottom, then walls, openings, boxes and labels. drawWalls
    // must run before drawOpenings because it sets quickMeasureShown, which drawOpenings reads in
    // the same frame.
    drawQuickRooms(canvas);
    drawWalls(canvas);
    drawOpenings(canvas);
    drawBoxes(canvas);
    drawTextModels(canvas);
    drawTempLine(canvas);
    if (diagonalWall != null) {
      FloorPlanDrawer.drawWallSafe(canvas, diagonalWall);
    }
    // A live touch shows the touch point; otherwise the pending start corner is marked.
    if (isTouched && endPoint != null) {
      FloorPlanDrawer.drawTouchPoint(canvas, endPoint);
    } else if (startPoint != null) {
      FloorPlanDrawer.drawRoundMarker(canvas, new PointF(startPoint.posX, startPoint.posY));
    }
    if (deleteWall != null) {
      FloorPlanDrawer.drawWallLine(canvas, deleteWall);
    }
    // Transient models are drawn after the committed ones so they appear on top. The select and
    // isDelete flags tell the drawers which state to render: temp is (true, false), delete is
    // (false, true), edit is (true, true).
    if (tempOpeningModel != null) {
      drawOpening(canvas, tempOpeningModel, true, false);
    }
    if (deleteOpeningModel != null) {
      drawOpening(canvas, deleteOpeningModel, false, true);
    }
    if (editOpeningModel != null) {
      drawOpening(canvas, editOpeningModel, true, true);
    }
    if (tempBoxModel != null) {
      drawBoxModel(canvas, tempBoxModel, true, false, true);
    }
    if (deleteBoxModel != null) {
      drawBoxModel(canvas, deleteBoxModel, false, true, false);
    }
    if (editBoxModel != null) {
      drawBoxModel(canvas, editBoxModel, true, true, false);
    }
    if (tempTextModel != null) {
      FloorPlanDrawer.drawCircleLabel(canvas, tempTextModel, false, false, -1, rotation);
    }
    if (deleteTextModel != null) {
      FloorPlanDrawer.drawCircleLabel(canvas, deleteTextModel, true, true, -1, rotation);
    }
    if (editTextModel != null) {
      FloorPlanDrawer.drawCircleLabel(canvas, editTextModel, true, true, -1, rotation);
    }
    // Receives the field isTouched, so quick-measure buttons are hidden during a touch.
    drawCloseRects(canvas, isTouched);
    if (tempArcWall != null) {
      drawWall(canvas, tempArcWall, true, false);
    }
    if (deleteArcWall != null) {
      drawWall(canvas, deleteArcWall, false, true);
    }
    if (tempQuickRoom != null) {
      FloorPlanDrawer.drawRegionOutline(canvas, tempQuickRoom, quickRoomShown, rotation,
          quickErrorWalls);
    }
    canvas.restore();
  }

  private void drawCloseRects(Canvas canvas, boolean isTouched) {
    // Each polyline's returned rect is appended to closeRects on every draw. Only clearCache
    // empties that list.
    if (tempCloseList != null && tempCloseList.size() > 0) {
      for (int i = 0; i < tempCloseList.size(); i++) {
        ArrayList<PointF> list = (ArrayList<PointF>) tempCloseList.get(i);
        RectF rect = FloorPlanDrawer.drawPolylineWithMarkers(canvas, list, rotation);
        closeRects.add(rect);
      }
    } else if (!isTouched && showQuickMeasureLine) {
      ArrayList<WallModel> walls = touchListener.getmDrawModel().getWalls();
      // Quick-measure buttons are shown only when the start point sits on the end corner of the
      // most recently added wall. That wall must also not be type 1 and must be exactly vertical
      // or horizontal. A slanted wall gets no buttons.
      if (walls == null || walls.size() < 1 || getStartPoint() == null) {
        return;
      }
      WallModel wallModel = walls.get(walls.size() - 1);
      if (getStartPoint().equals(wallModel.endCorner)) {
        if (wallModel.type != 1) {
          // Equal x means a vertical wall, so the H variant places buttons to its left and right.
          // Equal y means a horizontal wall, so the V variant places them above and below.
          if (wallModel.startCorner.posX == wallModel.endCorner.posX) {

            drawWallDimensionsH(canvas, wallModel);
          } else if (wallModel.startCorner.posY == wallModel.endCorner.posY) {
            drawWallDimensionsV(canvas, wallModel);
          }
        }
      }
    }
  }

  private void drawQuickRooms(Canvas canvas) {
    if (touchListener.getmDrawModel() != null
        && touchListener.getmDrawModel().getRooms().size() > 0) {
      for (Room room : touchListener.getmDrawModel().getRooms()) {
        FloorPlanDrawer.drawRegionWithLabel(canvas, room, true, touchListener.getmDrawModel(), rotation);
      }
    }
  }

  private void drawTextModels(Canvas canvas) {
    ArrayList<TextLabel> textLabels = touchListener.getmDrawModel().getLabels();
    if (textLabels.size() > 0) {
      for (int i = 0; i < textLabels.size(); i++) {
        TextLabel textLabel = textLabels.get(i);
        // Labels are numbered from 1 in list order, passed as i + 1. The transient labels in
        // onDraw pass -1 instead.
        FloorPlanDrawer
            .drawCircleLabel(canvas, textLabel, true, false, i + 1, rotation);
      }
    }
  }

  /**
   * Event 18 saves the sketch 1200 ms later. Event 26 rebuilds the draw model and posts the
   * centering, so it runs after the current event finishes.
   */
  @Override
  public void onEvent(int type, Event arg) {
    switch (type) {
      case 18:
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(
            new DrawViewSaveTask(DrawView.this),
            1200);
        break;
      case 26:
        touchListener.initDrawModel();
        handler.post(new DrawViewCenterTask(DrawView.this));
        break;
    }
  }

  public void setEndPoint(PointF endPoint) {
    this.endPoint = endPoint;
  }

  private void init() {
    // The touch listener must exist before setOnTouchListener and calClosePoints use it.
    touchListener = new SketchTouchListener(getContext(), this);
    this.setOnTouchListener(touchListener);
    WindowManager wm = (WindowManager) getContext().getSystemService(
        Context.WINDOW_SERVICE);
    // Display size in pixels. It drives the measured size in onMeasure and all centering math.
    screenWidth = wm.getDefaultDisplay().getWidth();
    screenHeight = wm.getDefaultDisplay().getHeight();
    closeRects = new ArrayList<RectF>();
    // Matched by removeListener calls in onDetachedFromWindow.
    EventBus2.addListener(18, this);
    EventBus2.addListener(26, this);
    touchListener.calClosePoints();
  }

  /**
   * Distance from the view's middle to the screen's middle. Example: screenWidth 1080 gives a
   * measured width of 12580 (1080 + 11500), so offsetX = 6290 − 540 = 5750. It also caches the
   * measured size that getCenterPoints reads.
   */
  public int[] getCenterPointOffset() {
    measuredWidth = getMeasuredWidth();
    measuredHeight = getMeasuredHeight();
    int offsetX = (measuredWidth / 2) - (screenWidth / 2);
    int offsetY = (measuredHeight / 2) - (screenHeight / 2);
    LogUtil2.logDebug(tag, "offx:" + offsetX + ";offy" + offsetY);
    return new int[]{offsetX, offsetY};
  }
 public void setYouhuaState(boolean state) {
    this.youhuaState = state;
  }
  public boolean getYouhuaState() {
    return  youhuaState;
  }

  public void recenter() {
     // Each offset call adds to the current position, so passing −offset − left moves the left
     // edge to exactly −offset[0]. With the numbers above, left becomes −5750 and the view's
     // middle lands at screen center.
     int[] offset = getCenterPointOffset();
    int left = getLeft();
    int top = getTop();
    offsetLeftAndRight(-offset[0] - left);
    offsetTopAndBottom(-offset[1] - top);
    resetScale();
    // Must run after getCenterPointOffset, because it uses the measuredWidth and measuredHeight
    // cached there.
    getCenterPoints();
  }

  private void resetScale() {
    ViewHelper.setScaleX(this, 1.0f);
    ViewHelper.setScaleY(this, 1.0f);
    // Clears the touch listener's own zoom state to match the reset view scale.
    touchListener.restScaleState();
  }

  private boolean youhuaState = true;


  private void drawTempLine(Canvas canvas) {
    // The rubber-band line needs both ends.
    if (endPoint == null || startPoint == null) {
      return;
    }
    //添加闭合距离
    if (closePoint != null) {
      drawWallLengthLine(canvas, new PointF(startPoint.posX, startPoint.posY), closePoint,
          startPoint.name);
      FloorPlanDrawer.drawLineSegment(canvas, new PointF(startPoint.posX, startPoint.posY),
          closePoint);
    } else {
      drawWallLengthLine(canvas, new PointF(startPoint.posX, startPoint.posY), endPoint,
          startPoint.name);
      FloorPlanDrawer.drawLineSegment(canvas, new PointF(startPoint.posX, startPoint.posY),
          endPoint);
    }
    // The dashed guide is drawn only when a non-empty point array was set.
    if (asymPLine != null && asymPLine.length > 0) {
      FloorPlanDrawer.drawDashedFloatLine(canvas, asymPLine);
    }
  }

  private void drawBoxes(Canvas canvas) {
    ArrayList<StructureModel> structureModels = touchListener
        .getmDrawModel().getLineSegments();
    if (structureModels.size() > 0) {
      for (StructureModel boxes : structureModels) {
        this.drawBoxModel(canvas, boxes, false, false, false);
      }
    }
  } 

 
  private void drawOpenings(Canvas canvas) {
    ArrayList<Opening> referenceLineModels = touchListener
        .getmDrawModel().getFixtures();
    // A missing or empty fixture list draws nothing.
    if (referenceLineModels == null || referenceLineModels.size() <= 0) {
      return;
    }
    for (Opening item : referenceLineModels) {
      if (item.openingType == 1001) {
        FloorPlanDrawer.drawOpeningView(canvas, item, false, false,
            false);
      } else if (item.openingType == 1002) {
        FloorPlanDrawer.drawFlutterWindow(canvas, item, false,
            false, false);
      } else if (item.openingType == 1004) {
        // 绘制门窗附件
        FloorPlanDrawer.drawFixtureSymbol(canvas, item, false, false,
            false);
      } else if (item.openingType == 1003) {
        FloorPlanDrawer.drawOpeningView(canvas, item, false, false,
            false);
        // End dots are added only for types 1003 and 1005, and only when drawWalls found no open
        // wall end in this frame.
        if (!quickMeasureShown) {
          drawOpeningPoints(canvas, item);
        }
      } else if (item.openingType == 1005) {
        FloorPlanDrawer.drawOpeningFrame(canvas, item, false, false,
            false);
        if (!quickMeasureShown) {
          drawOpeningPoints(canvas, item);
        }
      }
    }
  }

private void drawOpeningPoints(Canvas canvas, Opening model) {
  // Requires at least six points. The midpoint of points 4 and 5 is pushed out by the vector from
  // point 0 to point 4. Example: p0 (0,0), p4 (0,10), p5 (20,10) give midpoint (10,10) plus
  // (0,10), so p = (10,20).
  FloorPlan drawModel = getTouchListener().getmDrawModel();
  float x = (model.points.get(4).x + model.points.get(5).x) / 2;
  float y = (model.points.get(4).y + model.points.get(5).y) / 2;
  PointF p = new PointF(x, y);
  float offsetX = model.points.get(4).x - model.points.get(0).x;
  float offsetY = model.points.get(4).y - model.points.get(0).y;
  Vector2D direction = new Vector2D(offsetX, offsetY);
  p.x += direction.x;
  p.y += direction.y;
  // no end dots when the point beside the opening already lies inside a room
  ArrayList<Room> rooms = drawModel.getRooms();
  if (rooms != null) {
    for (int i = 0; i < rooms.size(); i++) {
      Room r = rooms.get(i);
      if (GeometryUtil.isPointInPolygon(r.points, p)) {
        return;
      }
    }
  }
  // Red dots mark points 4 and 5, the two ends the midpoint was taken from.
  FloorPlanDrawer.drawRedDot(canvas, model.points.get(4));
  FloorPlanDrawer.drawRedDot(canvas, model.points.get(5));
}

/**
 * Scans from the newest wall backward. The first type-0 wall whose end corner touches exactly one
 * wall gets a corner dot, and the method returns true. It returns false when no wall qualifies,
 * including an empty list.
 */
protected boolean drawMeasureFor(Canvas canvas, ArrayList<WallModel> walls) {
  for (int i = walls.size() - 1; i >= 0; i--) {
    WallModel wallModel = walls.get(i);
    if (wallModel.type == 0) {
      FloorPlan drawModel = getTouchListener().getmDrawModel();
      CornerPoint cornerPoint = wallModel.endCorner;
      ArrayList<WallModel> wallModels = drawModel.linesAt(cornerPoint);
      if (wallModels != null && wallModels.size() == 1) {
        FloorPlanDrawer.drawCornerDot(canvas, cornerPoint);
        return true;
      }
    }
  }
  return false;
}
 

  private void drawWallDimensionsH(Canvas canvas, WallModel wallModel) {
    if (dimensionRects == null) {
      dimensionRects = new ArrayList<RectF>();
    }
    // The arm length d is 100 passed through ScreenUtil.doubleDimension.
    int wd = 100;
    int d = (int) ScreenUtil.doubleDimension(wd, getContext());
    PointF end = wallModel.endCorner.toPointF();
    FloorPlanDrawer.drawDashedSegment(canvas,end, new PointF(end.x - d, end.y));
    // The left button sits an extra 60 past the dashed arm's end, while the right one starts at
    // the arm's end. Both are raised by 20.
    RectF rectLeft = FloorPlanDrawer.drawMeasureButton(canvas, end.x
        - d - 60, end.y - 20);
    // Rects are appended on every draw. clearCache is what empties dimensionRects.
    dimensionRects.add(rectLeft);
    FloorPlanDrawer.drawDashedSegment(canvas,end, new PointF(end.x + d, end.y));
    RectF rectrRight = FloorPlanDrawer.drawMeasureButton(canvas, end.x
        + d, end.y - 20);
    dimensionRects.add(rectrRight);
  }

  private void drawWallDimensionsV(Canvas canvas, WallModel wallModel) {
    if (dimensionRects == null) {
      dimensionRects = new ArrayList<RectF>();
    }
    int wd = 100;
    int d = (int) ScreenUtil.doubleDimension(wd, getContext());
    PointF end = wallModel.endCorner.toPointF();
    FloorPlanDrawer.drawDashedSegment(canvas,end, new PointF(end.x, end.y - d));
    // Both buttons are shifted 30 left. The top one sits a further 40 above its arm, and the
    // bottom one starts at its arm's end.
    RectF rectTop = FloorPlanDrawer.drawMeasureButton(canvas, end.x
        - 30, end.y - d - 40);
    dimensionRects.add(rectTop);
    FloorPlanDrawer.drawDashedSegment(canvas,end, new PointF(end.x, end.y + d));
    RectF rectrBottom = FloorPlanDrawer.drawMeasureButton(canvas, end.x
        - 30, end.y + d);
    dimensionRects.add(rectrBottom);
  }

  private void drawWallLengthLine(Canvas canvas, PointF start,
 PointF end, String startCornerName) {
  FloorPlan drawModel = touchListener.getmDrawModel();
  // Despite the method's name, it draws only an angle mark. It marks the angle between the wall
  // found at the start corner and the new segment, and does nothing when no wall has that corner.
  WallModel lineModel = drawModel.findWallByCornerName(startCornerName);
    if (lineModel == null) {
    return;
    }
  PointF p = null;
  // The wall's far corner is chosen: its end when the start corner is its start corner, otherwise
  // its start.
  if (startCornerName.equals(lineModel.startCornerName)) {
    p = lineModel.endCorner.toPointF();
    } else {
    p = lineModel.startCorner.toPointF();
    }
  int angle = drawModel.angleBetweenSegments(start, p, start, end);
  // Only a positive angle from the model is drawn.
  if (angle > 0) {
    FloorPlanDrawer.drawAngleMark(canvas, angle, start, p, start, end,
          rotation);
    }
  }

  private void drawWall(Canvas canvas, WallModel wallModel,
      boolean select, boolean isDelete) {
    FloorPlanDrawer.drawWallWithAnnotation(canvas, wallModel, select, isDelete);
  }

  private void drawWalls(Canvas canvas) {
    ArrayList<WallModel> wallList = touchListener.getmDrawModel().getWalls();
    if (wallList != null && wallList.size() > 0) {
      for (int i = 0; i < wallList.size(); i++) {
        // Each wall is split by the model before drawing, and the pieces are passed to
        // drawWallsAuto.
        FloorPlanDrawer.drawWallsAuto(canvas, touchListener.getmDrawModel().splitWall(wallList.get(i)), touchListener.getmDrawModel(),
                false);
      }
      // Left unchanged when the wall list is null or empty.
      quickMeasureShown = drawMeasureFor(canvas, wallList);
    }
  }

  public void getCenterPoints() {
    startPoint = new CornerPoint();
    // The new start corner is placed at the view's middle, 150 below center. Each call gets a
    // fresh id from generateUuid.
    startPoint.posX = measuredWidth / 2;
    startPoint.posY = measuredHeight / 2 +150;
    startPoint.name = CommonUtils.generateUuid();
    startPoint.type = 1;
  }

  public ArrayList getQuickErrorWalls() {
    return quickErrorWalls;
  }

  public boolean hasMultipleWalls() {
    // Counts corners, not walls. It is true for two or more corners, and false when the list is
    // null or has fewer.
    if (touchListener.getmDrawModel().getCorners() != null
        && touchListener.getmDrawModel().getCorners().size() > 1) {
      return true;
    }
    return false;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    adjustInitialLayout(left, top);
  }

  public void adjustInitialLayout(int left, int top) {
    // Reapplies the saved shift after the parent positions the view. On the first pass both values
    // are still 0.
    offsetLeftAndRight(offsetX);
    offsetTopAndBottom(offsetY);
    // The first pass runs only while the laid-out left or top is 0. It centers the view, may
    // enlarge it, and then stores the resulting position as the shift to reapply.
    if (!offsetApplied && (left == 0 || top == 0)) {
      setViewOffset();
      // Half the screen density. Example: density 3 gives 1.5 > 1, so an unscaled view is enlarged
      // to 1.2; density 2 gives 1.0, so there is no scaling.
      float l = ScreenUtil.getDensity(MeasureApi.mContext) / 2f;
      if (l > 1 && getScaleX() <= 1) {
        this.setScaleX(1.2f);
        this.setScaleY(1.2f);
      }
      offsetApplied = true;
      offsetX = getLeft();
      offsetY = getTop();
    }
  }
  public void setAsymPLine(float[] pts) {
    asymPLine = pts;
  }
  
  private void setViewOffset() {
    // An empty model centers the view's middle on screen; a model with corners centers its
    // geometric center instead.
    if (touchListener.getmDrawModel() != null
        && touchListener.getmDrawModel().getCorners().size() == 0) {
      int[] offset = getCenterPointOffset();
      offsetLeftAndRight(-offset[0]);
      offsetTopAndBottom(-offset[1]);
    } else if (touchListener.getmDrawModel() != null) {
      centerOnModel();
    } else {
      LogUtil2.logDebug("draw", "setViewOffset -----------drawmodel is null ");
    }
  }
  public void rotateCounterClockwise(final ImageView pivot,
      SimpleAnimatorListener listener) {
    float deg = rotation;
    // Animates from the current rotation to 90 degrees less over 500 ms. Each animated value goes
    // to RotationUpdateListener, together with this view and pivot.
    ValueAnimator animator = ValueAnimator.ofFloat(deg, deg - 90);
    animator.setDuration(500);
    animator.addUpdateListener(new RotationUpdateListener(this, pivot));
    animator.addListener(listener);
    animator.start();
  }

  public void rotateClockwise(ImageView pivot,
      SimpleAnimatorListener listener) {
    float deg = rotation;
    // Same as rotateCounterClockwise, but the target is 90 degrees more.
    ValueAnimator animator = ValueAnimator.ofFloat(deg, deg + 90);
    animator.setDuration(500);
    animator.addUpdateListener(new RotationUpdateListener(this, pivot));
    animator.addListener(listener);
    animator.start();
  }

  public void setIsTouched(boolean flag) {
    isTouched = flag;
  }

  public void setShowQuickMeasureLine(boolean enable) {
    showQuickMeasureLine = enable;
  }
  public void centerOnModel() {
    if (touchListener.getmDrawModel() != null) {
      PointF pt = touchListener.getmDrawModel().getCenter();
      // Shift that brings the model center to screen center. Example: left −5750, screenWidth 1080
      // and center x 6000 give 5750 + 540 − 6000 = 290. Left becomes −5460, and x 6000 then shows
      // at 540.
      float deltaX = Math.abs(getLeft()) + screenWidth / 2 - pt.x;
      float deltaY = Math.abs(getTop()) + screenHeight / 2 - pt.y;
      offsetLeftAndRight((int) deltaX);
      offsetTopAndBottom((int) deltaY);
    }
  }

  public PointF getClosePoint() {
    return closePoint;
  }

  /** The room whose name is being edited, null when none. */
  public void setEditAreaModel(Room room) {
    editAreaModel = room;
  }

  public void setEditOpeningModel(Opening opening) {
    editOpeningModel = opening;
  }

  public void setEditBoxModel(StructureModel boxModel) {
    this.editBoxModel = boxModel;
  }

  public PointF getEndPoint() {
    return endPoint;
  }

  public CornerPoint getStartPoint() {
    return startPoint;
  }

  public void setClosePoint(PointF closePoint) {
    this.closePoint = closePoint;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Screens shorter than 1920 px get 500 px less extra width. The extra height is 13000 in both
    // cases.
    if (screenHeight < 1920) {
      setMeasuredDimension(screenWidth + 11500, screenHeight + 13000);
    } else {
      setMeasuredDimension(screenWidth + 12000, screenHeight + 13000);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    EventBus2.removeListener(18, this);
    EventBus2.removeListener(26, this);
    // Matches the registrations made in init.
    touchListener.removeListener();
  }

  public void setStartPoint(CornerPoint startPoint) {
    this.startPoint = startPoint;
  }

  public void clearCache() {
    if (tempCloseList != null) {
      // Clears in place, so the list object passed to setTempCloseList is emptied as well.
      tempCloseList.clear();
    }
    if (closeRects != null) {
      closeRects.clear();
    }
    if (dimensionRects != null) {
      dimensionRects.clear();
    }
  }

  public void setDiagoanlWall(WallModel diagonalWall) {
    this.diagonalWall = diagonalWall;
  }
  /**
   * Sets the shift that adjustInitialLayout reapplies on the next layout.
   */
  public void setOffset(int x, int y) {
    offsetX = x;
    offsetY = y;
  }

  final void saveInBackground() {
    // Every call starts a new thread.
    new Thread(new SketchSaveRunnable(this)).start();
  }

  public float getRorate() {
    return rotation;
  }


}
