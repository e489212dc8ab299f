/*
 * Draws furniture outlines for the flat floor-plan view and, for a model being edited, its size
 * labels and distances to walls. Each furniture type's outline is loaded once from an SVG asset
 * into pathPool. It is then copied into the shared dstPath, moved to be centred on the model's
 * centerPoint, scaled, rotated and mapped by the view's current matrix before stroking. Labels are
 * built in model coordinates from the box corners of getRawModelPoints and drawn with the view
 * matrix set on the canvas. Wall distances come from projecting box points onto the walls of the
 * model's room, or of the whole plan when no room is found.
 */
package com.teltedor.measure.view.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.teltedor.measure.bean.FurnitureModel;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.floorplan.WallModel;
import com.teltedor.measure.util.DensityUtil;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.util.svg.SvgPathLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 画家具
 */
public class FurnitureRender {

    private static final String TAG = "FurnitureRender";

    private FLDrawView drawView;
    private Context mContext;
    private Paint mPaint;
    private Paint mNumberPaint;

    /**
     * Scratch path rebuilt on every drawModle and drawTmpModel call, so the cached outlines in
     * pathPool are never transformed in place.
     */
    private Path dstPath;
    /**
     * Loaded outlines keyed by furniture type; entries are shared and must stay untransformed.
     */
    private SparseArray<Path> pathPool;

    private float mPaintWidth;

    /**
     * Label text size in screen pixels; drawModelSizeNumber divides it by the zoom before each
     * use.
     */
    private int mNumberSize;

    private static final int MODLE_EDIT_COLOR = 0xffff0000;
    private static final int SIZE_NUMBER_COLOR = 0xff0000ff;
    private static final int DEFAULT_PATH_COLOR = 0xff000000;


    public FurnitureRender(FLDrawView drawView) {
        this.drawView = drawView;
        this.mContext = drawView.getContext().getApplicationContext();
        init();
    }

    /**
     * Formats points for debug logs only, e.g. {1, 2} becomes "[1.0,2.0,]"; null gives an empty
     * string.
     */
    private String arrayToString(float[] points) {
        String t = "";
        if (points != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            for (float p : points) {
                builder.append(p).append(",");
            }
            builder.append("]");
            t = builder.toString();
        }
        return t;
    }

    /**
     * 画出家具到墙体的距离数字
     */

    private void drawDisSizeNumber(Canvas canvas, FurnitureModel f, float[] modelSize) {

        // Without a floor plan that has rooms, or without a room name on the model, no distance
        // labels are drawn.
        FloorPlan drawModel = drawView.getDrawModel();
        if (drawModel == null || drawModel.getRooms() == null || drawModel.getRooms().size() == 0 || f.roomNo == null) {
            return;
        }

        float[] newPoints = getRealModelPoints(f, modelSize);

        HashMap<Integer, PointF[]> minDisPoints = null;
        // For an axis-aligned model (rotate 0, 90, 180 and so on) distances are measured from the
        // midpoints of the box edges; for any other angle, from the four corners. If
        // findRoomByName gives null, getMinDisPoints falls back to all walls of the plan.
        if (f.rotate % 90 == 0) {
            Room room = drawModel.findRoomByName(f.roomNo);
            minDisPoints = getMinDisPoints(drawModel, room, newPoints, true);
        } else {
            Room room = drawModel.findRoomByName(f.roomNo);
            minDisPoints = getMinDisPoints(drawModel, room, newPoints, false);
        }

        if (minDisPoints != null) {
            Set<Map.Entry<Integer, PointF[]>> entries = minDisPoints.entrySet();
            // Each key is a distance in model units; the label shows it multiplied by 10, so 45 is
            // drawn as "450".
            for (Map.Entry<Integer, PointF[]> entry : entries) {
                Integer distance = entry.getKey();
                PointF[] points = entry.getValue();
                int dis = distance.intValue();
                drawNumberAndPathOnPoints(canvas, mNumberPaint, dis * 10 + "", points);
            }

        }

    }

    /**
     * Strokes the segment from points[0] to points[1] and writes text along it, in model
     * coordinates with the view matrix set on the canvas. Returns without drawing unless exactly
     * two non-null points are given, which also skips a side that getMinVeticalPointsByWalls never
     * found.
     */
    private void drawNumberAndPathOnPoints(Canvas canvas, Paint paint, String text, PointF[] points) {
        if (points == null || points.length != 2 || points[0] == null || points[1] == null) {
            return;
        }

        Path path = new Path();
        path.moveTo(points[0].x, points[0].y);
        path.lineTo(points[1].x, points[1].y);

        canvas.save();
        canvas.setMatrix(new Matrix(drawView.getCurrentMatirx()));

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mPaintWidth);
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);

        // For labels up to 1000 (distances up to 100 units), the text goes on a path 200 units
        // long, centred on the segment's midpoint and running along it, rather than on the segment
        // itself. For a 45-unit gap the baseline spans 100 units each way from the midpoint. text
        // must be a decimal integer or parseInt throws.
        if (Integer.parseInt(text) <= 1000) {
            Vector2D offset;
            PointF midpoint = new PointF((points[0].x + points[1].x) / 2, (points[0].y + points[1].y) / 2);
            offset = new Vector2D(points[0].x - midpoint.x, points[0].y - midpoint.y);
            offset.normalize().scale(100);
            path.reset();
            path.moveTo(midpoint.x + offset.getX(), midpoint.y + offset.getY());
            offset.rotate(180);

            path.lineTo(midpoint.x + offset.getX(), midpoint.y + offset.getY());
        }
        canvas.drawTextOnPath(text, path, 0, 0, paint);

        canvas.restore();

    }

    /**
     * 求出家具到墙体最短的两个距离
     */
    private HashMap<Integer, PointF[]> getMinDisPoints(FloorPlan floorPlan, Room room, float[] newPoints, boolean isVertical) {

        // newPoints holds the mapped corners as x,y pairs, in the order top-left, top-right,
        // bottom-right, bottom-left before rotation. The probe points are the edge midpoints when
        // isVertical, else the corners. Walls of room are searched, or every wall of floorPlan
        // when room is null.
        HashMap<Integer, PointF[]> minDisPoints = null;

        if (isVertical) {

            PointF midPoint01 = new PointF((newPoints[0] + newPoints[2]) / 2, (newPoints[1] + newPoints[3]) / 2);
            PointF midPoint02 = new PointF((newPoints[2] + newPoints[4]) / 2, (newPoints[3] + newPoints[5]) / 2);
            PointF midPoint03 = new PointF((newPoints[4] + newPoints[6]) / 2, (newPoints[5] + newPoints[7]) / 2);
            PointF midPoint04 = new PointF((newPoints[6] + newPoints[0]) / 2, (newPoints[7] + newPoints[1]) / 2);

            if (room != null) {
                minDisPoints = getMinVeticalPointsByWalls(room.realityWalls, midPoint01, midPoint02, midPoint03, midPoint04);

            } else {
                minDisPoints = getMinVeticalPointsByWalls(floorPlan.getWalls(), midPoint01, midPoint02, midPoint03, midPoint04);
            }

        } else {

            PointF point01 = new PointF(newPoints[0], newPoints[1]);
            PointF point02 = new PointF(newPoints[2], newPoints[3]);
            PointF point03 = new PointF(newPoints[4], newPoints[5]);
            PointF point04 = new PointF(newPoints[6], newPoints[7]);

            if (room != null) {
                minDisPoints = getMinVeticalPointsByWalls(room.realityWalls, point01, point02, point03, point04);
            } else {
                minDisPoints = getMinVeticalPointsByWalls(floorPlan.getWalls(), point01, point02, point03, point04);
            }

        }
        return minDisPoints;
    }

    /**
     * 求出上下左右最短的边
     */
    @NonNull
    private HashMap<Integer, PointF[]> getMinVeticalPointsByWalls(ArrayList<WallModel> walls, PointF point01, PointF point02, PointF point03, PointF point04) {
        // Points 1 and 3 lie on opposite sides of the box, as do points 2 and 4. For each wall,
        // each point's distance to its foot from GeometryUtil.projectPointOntoLine is measured.
        // The nearer pair (1/3 or 2/4) competes only for its own running minimum, and ties go to
        // 2/4. Each minimum, truncated to int, maps to {box point, foot point}. Returns null when
        // walls is null.
        HashMap<Integer, PointF[]> minDisPoints;
        if (walls == null) {
            return null;
        }

        // These start values act as infinity; a pair that never wins keeps null points and gets
        // key Integer.MAX_VALUE from the int cast, and the drawing step skips it.
        float min01 = 100000000000f;
        float min02 = 100000000000f;
        PointF min01Point = null;
        PointF min01PointNormal = null;
        PointF min02Point = null;
        PointF min02PointNormal = null;
        float temp01;
        float temp02;
        for (WallModel wall : walls) {
            PointF normal01 = GeometryUtil.projectPointOntoLine(point01, wall.startCorner.toPointF(), wall.endCorner.toPointF());
            PointF normal03 = GeometryUtil.projectPointOntoLine(point03, wall.startCorner.toPointF(), wall.endCorner.toPointF());
            float dis01 = GeometryUtil.distance(normal01, point01);
            float dis03 = GeometryUtil.distance(normal03, point03);

            PointF normal02 = GeometryUtil.projectPointOntoLine(point02, wall.startCorner.toPointF(), wall.endCorner.toPointF());
            PointF normal04 = GeometryUtil.projectPointOntoLine(point04, wall.startCorner.toPointF(), wall.endCorner.toPointF());
            float dis02 = GeometryUtil.distance(normal02, point02);
            float dis04 = GeometryUtil.distance(normal04, point04);

            temp01 = dis01 <= dis03 ? dis01 : dis03;
            temp02 = dis02 <= dis04 ? dis02 : dis04;

            // Example: a wall 30 from point 1, 80 from point 3, 50 from point 2 and 60 from point
            // 4 gives temp01 30 and temp02 50, so this wall can only lower the 1/3 minimum, to 30
            // at point 1.
            if (temp01 < temp02) {
                if (temp01 < min01) {
                    min01 = temp01;
                    min01Point = dis01 <= dis03 ? point01 : point03;
                    min01PointNormal = dis01 <= dis03 ? normal01 : normal03;
                }
            } else {
                if (temp02 < min02) {
                    min02 = temp02;
                    min02Point = dis02 <= dis04 ? point02 : point04;
                    min02PointNormal = dis02 <= dis04 ? normal02 : normal04;
                }
            }
        }

        // Keys are distances, so when both minima truncate to the same integer the second put
        // replaces the first and only one label remains.
        minDisPoints = new HashMap<Integer, PointF[]>();
        PointF[] points01 = {min01Point, min01PointNormal};
        minDisPoints.put((int) min01, points01);
        PointF[] points02 = {min02Point, min02PointNormal};
        minDisPoints.put((int) min02, points02);

        return minDisPoints;
    }

    private void init() {
        // 0.3 dp in pixels, shared by outlines, distance lines and dimension lines.
        mPaintWidth = DensityUtil.dip2px(1, mContext) * 0.3f;
        mNumberSize = 36;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mPaintWidth);
        mPaint.setColor(DEFAULT_PATH_COLOR);

        pathPool = new SparseArray<Path>();
        dstPath = new Path();

        mNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNumberPaint.setStyle(Paint.Style.FILL);
        mNumberPaint.setStrokeWidth(mPaintWidth);
        mNumberPaint.setColor(SIZE_NUMBER_COLOR);
        // Centred alignment places the middle of each label at the middle of its path in
        // drawTextOnPath.
        mNumberPaint.setTextAlign(Paint.Align.CENTER);
        mNumberPaint.setTextSize(mNumberSize);

    }

    private void test1(Canvas canvas, FurnitureModel f) {
        float[] modelSize = FurnitureModel.getModelSize(f.type);
        PointF point = f.centerPoint;
        float[] originPoints = new float[]{point.x - modelSize[0] / 2, point.y - modelSize[1] / 2, point.x + modelSize[0] / 2,
                point.y - modelSize[1] / 2, point.x + modelSize[0] / 2, point.y + modelSize[1] / 2, point.x - modelSize[0] / 2, point.y + modelSize[1] / 2};
        Matrix matrixF = new Matrix();
        matrixF.setRotate(f.rotate, point.x, point.y);
        matrixF.postScale(f.scale, f.scale, point.x, point.y);
        matrixF.mapPoints(originPoints);

        Paint rect = new Paint();
        rect.setColor(MODLE_EDIT_COLOR);
        rect.setStyle(Paint.Style.STROKE);
        rect.setStrokeWidth(mPaintWidth);

        Path rectPath = new Path();
        for (int i = 0; i < originPoints.length; i += 2) {
            if (i == 0) {
                rectPath.moveTo(originPoints[i], originPoints[i + 1]);
            } else {
                rectPath.lineTo(originPoints[i], originPoints[i + 1]);
            }
        }

        rectPath.close();

        canvas.save();
        canvas.setMatrix(drawView.getCurrentMatirx());
        canvas.drawPath(rectPath, rect);
        canvas.restore();
    }

    /**
     * Draws each model from modelLifeManager.getDrawModels() in list order; the result is cast to
     * ArrayList, so it must be one.
     */
    public void draw(Canvas canvas, ModelLifeManager modelLifeManager) {

        if (canvas == null || modelLifeManager == null) {
            return;
        }

        ArrayList<FurnitureModel> models = (ArrayList<FurnitureModel>) modelLifeManager.getDrawModels();
        if (models.size() == 0) {
            return;
        }

        for (FurnitureModel f : models) {
            drawModle(canvas, f);
        }
    }

    /**
     * 在家具中央 画家具长宽尺寸
     */
    public void drawModelSizeNumber(Canvas canvas, FurnitureModel model, float[] modelSize) {

        // Shown sizes are length and width times scale, truncated; e.g. length 120 at scale 1.5
        // shows 180.
        int length = (int) (model.length * model.scale);
        int width = (int) (model.width * model.scale);

        // 在屏幕上永远是36
        float number_size = mNumberSize / drawView.getCurrentZoom();
        mNumberPaint.setTextSize(number_size);

        float[] originPoints = getRawModelPoints(model, modelSize);

        LogUtil2.logDebug(TAG, model.name + "  originPoints  is :" + arrayToString(originPoints));
        LogUtil2.logDebug(TAG, model.name + " scale: " + model.scale + " , rotate : " + model.rotate);

        // Dimension lines and text baselines are built on the unrotated, unscaled box and then
        // share one rotate-and-scale matrix, so they turn with the model.
        Path numberPath = getNumberPath(model, originPoints, length, width);

        Rect rectTmp = new Rect();
        getTextBounds(mNumberPaint, length + "", rectTmp);

        Rect rectTmp2 = new Rect();
        getTextBounds(mNumberPaint, width + "", rectTmp2);

        Path lengthPath = new Path();
        // The length baseline follows the top edge, raised by half the text height and extended
        // 500 units past both corners. Its midpoint stays at the edge's midpoint, so the centred
        // text lands in the gap getNumberPath leaves there.
        lengthPath.moveTo(originPoints[0] - 500, originPoints[1] - rectTmp.height() / 2);
        lengthPath.lineTo(originPoints[2] + 500, originPoints[3] - rectTmp.height() / 2);

        Path widhtPath = new Path();
        // The width baseline runs up the left side from bottom-left to top-left, shifted left by
        // half the text height, so the width reads bottom to top.
        widhtPath.moveTo(originPoints[6] - rectTmp2.height() / 2, originPoints[7] + 500);
        widhtPath.lineTo(originPoints[0] - rectTmp2.height() / 2, originPoints[1] - 500);

        Matrix matrixF = new Matrix();
        matrixF.setRotate(model.rotate, model.centerPoint.x, model.centerPoint.y);
        matrixF.postScale(model.scale, model.scale, model.centerPoint.x, model.centerPoint.y);
        matrixF.mapPoints(originPoints);
        LogUtil2.logDebug(TAG, model.name + "  newPoints is :" + arrayToString(originPoints));

        numberPath.transform(matrixF);
        lengthPath.transform(matrixF);
        widhtPath.transform(matrixF);

        canvas.save();
        canvas.setMatrix(new Matrix(drawView.getCurrentMatirx()));

        mNumberPaint.setStyle(Paint.Style.STROKE);
        mNumberPaint.setStrokeWidth(mPaintWidth);
        canvas.drawPath(numberPath, mNumberPaint);

        mNumberPaint.setStyle(Paint.Style.FILL);
        // A vertical offset of half the text height moves the glyphs down onto the dimension line.
        canvas.drawTextOnPath(length + "", lengthPath, 0, rectTmp.height() / 2, mNumberPaint);
        canvas.drawTextOnPath(width + "", widhtPath, 0, rectTmp2.height() / 2, mNumberPaint);
        canvas.restore();

    }

    /**
     * The outline is red while f.isEdit and black otherwise; an edited model also gets its size
     * and wall-distance labels, drawn after the outline. Returns silently when the SVG for f.type
     * cannot be loaded.
     */
    public void drawModle(Canvas canvas, FurnitureModel f) {

        Path myPath = getPathFromPool(f.type);

        if (myPath == null) {
            return;
        }

        if (f.isEdit) { // 正在编辑中
            mPaint.setColor(MODLE_EDIT_COLOR);
        } else {
            mPaint.setColor(DEFAULT_PATH_COLOR);
        }

        Matrix matrixF = new Matrix();
        dstPath.reset();

        // Copying the cached outline keeps the transforms below off the pool entry.
        dstPath.addPath(myPath);

        float[] modelSize = FurnitureModel.getModelSize(f.type);

        // 把模型偏移到以中心点为中心的位置

        float dx = f.centerPoint.x - modelSize[0] / 2;
        float dy = f.centerPoint.y - modelSize[1] / 2;
        // Example: centre (100,50) with model size 40x20 shifts the path by (80,40).
        dstPath.offset(dx, dy);

        // 缩放
        matrixF.setScale(f.scale, f.scale, f.centerPoint.x, f.centerPoint.y);
        dstPath.transform(matrixF);

        // 旋转
        matrixF.reset();
        matrixF.setRotate(f.rotate, f.centerPoint.x, f.centerPoint.y);
        // Scaling and rotation both pivot on centerPoint, so the model stays in place. The view
        // matrix then goes on the path, not the canvas, which keeps the stroke width in screen
        // pixels at any zoom.
        dstPath.transform(matrixF);

        canvas.save();
        Matrix drawMatrix = drawView.getCurrentMatirx();
        dstPath.transform(drawMatrix);
        canvas.drawPath(dstPath, mPaint);
        canvas.restore();

        if (f.isEdit) {
            drawModelSizeNumber(canvas, f, modelSize);
            drawDisSizeNumber(canvas, f, modelSize);
        }
    }

    /**
     * 画单个家具
     */
    public void drawTmpModel(Canvas canvas, FurnitureModel f) {
        // Draws only the outline centred on f.centerPoint, ignoring scale and rotation, with no
        // labels, in whatever colour mPaint was last set to.
        if (canvas == null || f == null) {
            return;
        }
        Path myPath = getPathFromPool(f.type);

        if (myPath == null) {
            return;
        }

        Matrix drawMatrix = drawView.getCurrentMatirx();

        dstPath.reset();
        dstPath.addPath(myPath);

        float[] size = FurnitureModel.getModelSize(f.type);

        float dx = f.centerPoint.x - size[0] / 2;
        float dy = f.centerPoint.y - size[1] / 2;
        dstPath.offset(dx, dy);

        canvas.save();
        dstPath.transform(drawMatrix);
        canvas.drawPath(dstPath, mPaint);
        canvas.restore();

    }

    /**
     * Along the top edge: a tick at each corner as tall as the length text, joined by a line at
     * half that height with a gap as wide as the text around the midpoint; the left edge gets the
     * same from the width text. Example: a top edge from x 0 to 300 with text 80 wide gives
     * segments 0 to 110 and 190 to 300.
     */
    public Path getNumberPath(FurnitureModel f, float[] originPoints, int length, int width) {
        Rect rectTmp = new Rect();
        getTextBounds(mNumberPaint, length + "", rectTmp);

        Rect rectTmp2 = new Rect();
        getTextBounds(mNumberPaint, width + "", rectTmp2);

        int lengthNum = getTextWidth(mNumberPaint, length + "");
        int widthNum = getTextWidth(mNumberPaint, width + "");

        Path myPath = new Path();
        Path tmpPath = new Path();

        // 长度尺寸线
        tmpPath.moveTo(originPoints[0], originPoints[1]);
        tmpPath.lineTo(originPoints[0], originPoints[1] - rectTmp.height());
        myPath.addPath(tmpPath);
        // rewind clears tmpPath so each addPath appends only the newest segment.
        tmpPath.rewind();

        tmpPath.moveTo(originPoints[0], originPoints[1] - rectTmp.height() / 2);
        tmpPath.lineTo((originPoints[2] + originPoints[0]) / 2 - lengthNum / 2, originPoints[3] - rectTmp.height() / 2);
        myPath.addPath(tmpPath);
        tmpPath.rewind();

        tmpPath.moveTo((originPoints[2] + originPoints[0]) / 2 + lengthNum / 2, originPoints[1] - rectTmp.height() / 2);
        tmpPath.lineTo(originPoints[2], originPoints[3] - rectTmp.height() / 2);
        myPath.addPath(tmpPath);
        tmpPath.rewind();

        tmpPath.moveTo(originPoints[2], originPoints[3]);
        tmpPath.lineTo(originPoints[2], originPoints[3] - rectTmp.height());
        myPath.addPath(tmpPath);
        tmpPath.rewind();

        // 宽度尺寸线

        tmpPath.moveTo(originPoints[0], originPoints[1]);
        tmpPath.lineTo(originPoints[0] - rectTmp2.height(), originPoints[1]);
        myPath.addPath(tmpPath);
        tmpPath.rewind();

        tmpPath.moveTo(originPoints[0] - rectTmp2.height() / 2, originPoints[1]);
        tmpPath.lineTo(originPoints[6] - rectTmp2.height() / 2, (originPoints[1] + originPoints[7]) / 2 - widthNum / 2);
        myPath.addPath(tmpPath);
        tmpPath.rewind();

        tmpPath.moveTo(originPoints[6] - rectTmp2.height() / 2, (originPoints[1] + originPoints[7]) / 2 + widthNum / 2);
        tmpPath.lineTo(originPoints[6] - rectTmp2.height() / 2, originPoints[7]);
        myPath.addPath(tmpPath);
        tmpPath.rewind();

        tmpPath.moveTo(originPoints[6], originPoints[7]);
        tmpPath.lineTo(originPoints[6] - rectTmp2.height(), originPoints[7]);
        myPath.addPath(tmpPath);

        return myPath;
    }

    /**
     * 获取路径 如果路径已经存在 就返回存在的路径，否则重新创建
     */
    public Path getPathFromPool(int type) {

        // Loads the outline from the "flatmodel/" asset named by getModelSvgName, sized with
        // getSvgAndRealSize, and caches it. A failed load is not cached, so it is retried and
        // returns null on every call.
        Path myPath = pathPool.get(type);
        if (myPath == null) {
            // 如果没有就创建好 并且添加到路径池中
            String filePath = "flatmodel/" + FurnitureModel.getModelSvgName(type);
            float[] svgAndRealSize = FurnitureModel.getSvgAndRealSize(type);

            myPath = SvgPathLoader.loadPath(mContext, filePath, svgAndRealSize);

            if (myPath == null) {
                LogUtil2.logDebug(TAG, "sparse xml fail , modelType is " + type);
                return null;
            }

            pathPool.put(type, myPath);
        }

        return myPath;
    }

    public float[] getRawModelPoints(FurnitureModel f, float[] modelSize) {
        // Gives the axis-aligned box of size modelSize centred on centerPoint, as x,y pairs
        // top-left, top-right, bottom-right, bottom-left; e.g. centre (100,50) and size 40x20 give
        // [80,40,120,40,120,60,80,60].
        PointF point = f.centerPoint;

        float[] originPoints = new float[]{point.x - modelSize[0] / 2, point.y - modelSize[1] / 2, point.x + modelSize[0] / 2,
                point.y - modelSize[1] / 2, point.x + modelSize[0] / 2, point.y + modelSize[1] / 2, point.x - modelSize[0] / 2, point.y + modelSize[1] / 2};

        return originPoints;
    }

    /**
     * 获取家具根据缩放和旋转后的新的坐标
     */
    public float[] getRealModelPoints(FurnitureModel f, float[] modelSize) {

        // Rotates by f.rotate, then scales by f.scale, both about the centre: the same transform
        // drawModle applies to the outline.
        float[] originPoints = getRawModelPoints(f, modelSize);

        Matrix matrixF = new Matrix();
        matrixF.setRotate(f.rotate, f.centerPoint.x, f.centerPoint.y);
        matrixF.postScale(f.scale, f.scale, f.centerPoint.x, f.centerPoint.y);
        matrixF.mapPoints(originPoints);

        return originPoints;

    }

    public void getTextBounds(Paint mRoomPaint, String str, Rect rectTmp) {
        // A null string leaves rectTmp unchanged.
        if (str != null) {
            mRoomPaint.getTextBounds(str, 0, str.length(), rectTmp);
        }
    }

    public int getTextWidth(Paint mRoomPaint, String str) {
        float width = 0;
        if (str == null || str.equals("")) {
            return (int) width;
        }

        // Each character's width is rounded up before summing, so widths 10.2 and 9.5 give 21; the
        // result can exceed the exact width by up to one pixel per character.
        int len = str.length();
        float[] widths = new float[len];
        mRoomPaint.getTextWidths(str, widths);
        for (int j = 0; j < len; j++) {
            width += Math.ceil(widths[j]);// 上取整
        }

        return (int) width;

    }

}
