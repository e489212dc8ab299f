/*
 * Draws a side elevation of one wall, or of several walls laid end to end, with openings as
 * rectangles, attached structures as dashed verticals, dimension labels, and a total-area label
 * along the top. The setters store the wall or walls and the FloorPlan; onDraw then scales the
 * canvas, builds an outline box and places every opening in it. Each opening adds its bottom
 * corners to the shared wallPoints list, and onDraw later splits the box's bottom edge at those x
 * positions into labelled segments. Openings met while drawing collect in items, which getWallArea
 * reads, so the area label is drawn last.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.floorplan.CornerPoint;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.floorplan.Opening;
import com.teltedor.measure.floorplan.StructureModel;
import com.teltedor.measure.floorplan.WallModel;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.GeometryUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * 墙面侧视图
 */
public class SideView extends View {
    /**
     * Half the measured width and height, set in onMeasure; applyScale scales about this point.
     */
    private int centerX, centerY;
    /**
     * Same centre as a point; all box and opening corners are placed relative to it, so it must be
     * set by onMeasure before onDraw.
     */
    private PointF center;
    /**
     * When set, it takes precedence over walls in getWallArea; onDraw draws it as a single-wall
     * elevation.
     */
    private WallModel singleWall;
    /**
     * Openings gathered by drawWallAndItems during drawing, without duplicates; emptied only by
     * reset or by getWallArea when no wall is set.
     */
    private ArrayList<Opening> items;
    /**
     * One entry is drawn like a single wall; two or more are drawn side by side in one outline
     * whose width is the sum of their lengths.
     */
    private ArrayList<WallModel> walls;
    /**
     * Supplies openings, fixtures, attached structures and arc lengths for a wall; drawing a wall
     * without it set dereferences null.
     */
    private FloorPlan drawMode;
    /**
     * Scratch list of bottom-edge corners filled during one onDraw pass and cleared before that
     * pass ends.
     */
    private ArrayList<CornerPoint> wallPoints = new ArrayList<>();

    /**
     * Both constructors create items, so items is never null afterwards.
     */
    public SideView(Context context) {
        super(context);
        initItems();
    }

    public SideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItems();
    }

    /**
     * Returns the wall's outline as four edges in order left, top, right, bottom, centred on
     * center; onDraw and drawWallItem rely on index 0 as the left edge, 2 as the right edge and 3
     * as the bottom edge.
     */
    private ArrayList<WallModel> buildWallBox(Canvas canvas, WallModel wall) {
        float k = 0.05f;
        float width = wall.length;
        float height = wall.height;
        // Real sizes are multiplied by 0.05 before ScreenUtil.doubleDimension; a 4000 wall length
        // is passed in as 200.
        float canvasWidth = 1.0f * ScreenUtil.doubleDimension(width * k, MeasureApi.mContext);
        float canvasHeight = 1.0f * ScreenUtil.doubleDimension(height * k, MeasureApi.mContext);
        //off
        WallModel offWall = new WallModel();
        // length keeps the real measurement rather than the canvas size, while the corners carry
        // canvas positions.
        offWall.length = height;
        offWall.startCorner = new CornerPoint(center.x - canvasWidth / 2, center.y - canvasHeight / 2);
        offWall.endCorner = new CornerPoint(center.x - canvasWidth / 2, center.y + canvasHeight / 2);
        //top
        WallModel topWall = new WallModel();
        topWall.length = width;
        // Adjacent edges share corner objects, so the four edges form a closed loop: left runs top
        // to bottom, top left to right, right top to bottom, bottom right to left.
        topWall.startCorner = offWall.startCorner;
        topWall.endCorner = new CornerPoint(center.x + canvasWidth / 2, center.y - canvasHeight / 2);
        //right
        WallModel rightWall = new WallModel();
        rightWall.length = height;
        rightWall.startCorner = topWall.endCorner;
        rightWall.endCorner = new CornerPoint(center.x + canvasWidth / 2, center.y + canvasHeight / 2);
        //bottom

        WallModel bottomWall = new WallModel();
        bottomWall.length = width;
        bottomWall.startCorner = rightWall.endCorner;
        bottomWall.endCorner = offWall.endCorner;
        ArrayList<WallModel> walls = new ArrayList<>();
        walls.add(offWall);
        walls.add(topWall);
        walls.add(rightWall);
        walls.add(bottomWall);
        return walls;
    }

    /**
     * Same four-edge outline as buildWallBox, but spanning all given walls; the list must be
     * non-empty because the height comes from its first wall.
     */
    private ArrayList<WallModel> buildOuterBox(Canvas canvas, ArrayList<WallModel> walls) {
        float wallWidth = 0.0f;
        for (int i = 0; i < walls.size(); i++) {
            // Total width is the sum of the wall lengths: walls of 3000 and 4000 give a 7000-wide
            // outline whose top and bottom edges are labelled 7000.
            wallWidth += walls.get(i).length;
        }
        // The box height comes from the first wall only, while computeScaleForWalls scales by the
        // tallest wall.
        float height = walls.get(0).height;
        float k = 0.05f;
        float canvasWidth;
        if (wallWidth >= 6000) {
            canvasWidth = 1.0f * ScreenUtil.doubleDimension(k * wallWidth, MeasureApi.mContext);
        } else {
            canvasWidth = 1.0f * ScreenUtil.doubleDimension(k * wallWidth, MeasureApi.mContext);
        }
        float canvasHeight = 1.0f * ScreenUtil.doubleDimension(k * height, MeasureApi.mContext);
        //off
        WallModel offWall = new WallModel();
        offWall.length = height;
        offWall.startCorner = new CornerPoint(center.x - canvasWidth / 2, center.y - canvasHeight / 2);
        offWall.endCorner = new CornerPoint(center.x - canvasWidth / 2, center.y + canvasHeight / 2);
        //top
        WallModel topWall = new WallModel();
        topWall.length = wallWidth;
        topWall.startCorner = offWall.startCorner;
        topWall.endCorner = new CornerPoint(center.x + canvasWidth / 2, center.y - canvasHeight / 2);
        //right
        WallModel rightWall = new WallModel();
        rightWall.length = height;
        rightWall.startCorner = topWall.endCorner;
        rightWall.endCorner = new CornerPoint(center.x + canvasWidth / 2, center.y + canvasHeight / 2);
        //bottom
        WallModel bottomWall = new WallModel();
        bottomWall.length = wallWidth;
        bottomWall.startCorner = rightWall.endCorner;
        bottomWall.endCorner = offWall.endCorner;
        ArrayList<WallModel> outWalls = new ArrayList<>();
        outWalls.add(offWall);
        outWalls.add(topWall);
        outWalls.add(rightWall);
        outWalls.add(bottomWall);
        return outWalls;
    }

    /**
     * 绘制面积
     *
     * @param canvas
     */
    private void drawWallArea(Canvas canvas) {
        float areas = getWallArea();
        // US symbols keep the decimal separator a dot, so Float.parseFloat can read the formatted
        // text in any device locale.
        DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        // Rounds to at most two decimals by formatting and parsing back: 15.5 stays 15.5, and 0
        // becomes 0.0 when concatenated into the label.
        areas = Float.parseFloat(format.format(Math.abs(areas)));
        Path path = new Path();
        // This runs after canvas.restore, so the label ignores the wall scale. The path is in the
        // view's own coordinates: the 30 px text stands on it 20 px below the view's top.
        path.moveTo(0, 50);
        path.lineTo(getWidth() - 30, 50);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(30);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextAlign(Paint.Align.CENTER);
        // The area is centred on the path because of Align.CENTER, with zero offsets along and
        // away from it.
        canvas.drawTextOnPath("墙面面积:" + areas + "㎡", path, 0, 0, paint);
    }

    /**
     * Description 绘制墙面item
     *
     * @param canvas
     * @param item   墙面item
     */
    private void drawWallItem(Canvas canvas, Opening item, WallModel fatherWall, ArrayList<WallModel> outerWalls, boolean isMutilMode) {
        // Places one opening as a rectangle inside the outline, records its bottom corners in
        // wallPoints, then draws its name and its four labelled edges; sizes are converted the
        // same way as the wall box.
        float k = 0.05f;
        float width = item.width;
        float height = item.height;
        float offHeight = item.offGroundHeight;
        float offWidth = item.step;

        float canvasWidth = 1.0f * ScreenUtil.doubleDimension(k * width, MeasureApi.mContext);
        float canvasHeight = 1.0f * ScreenUtil.doubleDimension(k * height, MeasureApi.mContext);
        float canvasOffHeight = 1.0f * ScreenUtil.doubleDimension(k * offHeight, MeasureApi.mContext);
        float canvasOffWidth = 1.0f * ScreenUtil.doubleDimension(k * offWidth, MeasureApi.mContext);

        // In multi-wall mode the horizontal offset is measured in plan coordinates from the end of
        // the wall chain, not taken from step.
        if (null != walls && isMutilMode) {
            ArrayList<CornerPoint> wallPoints = getMutilWallPoints();
            // A closed loop of walls leaves no free ends, so the opening is skipped and nothing of
            // it is drawn.
            if (null == wallPoints || wallPoints.size() < 2) {
                return;
            }
            //取最小点
            PointF min;
            // Of the first two free chain ends, the one nearer the plan origin (0,0) becomes the
            // reference point; ties pick the second.
            float min1 = GeometryUtil.distance(new PointF(wallPoints.get(0).posX, wallPoints.get(0).posY), new PointF(0, 0));
            float min2 = GeometryUtil.distance(new PointF(wallPoints.get(1).posX, wallPoints.get(1).posY), new PointF(0, 0));
            float differ;
            if (min1 < min2) {
                min = new PointF(wallPoints.get(0).posX, wallPoints.get(0).posY);
            } else {
                min = new PointF(wallPoints.get(1).posX, wallPoints.get(1).posY);
            }

            // Type 1003 openings are measured from their points at indices 4 and 5, other types
            // from indices 0 and 1, so those entries must exist.
            if (item.openingType == 1003) {
                float distance1 = GeometryUtil.distance(min, item.points.get(4));
                float distance2 = GeometryUtil.distance(min, item.points.get(5));

                if (distance1 < distance2) {
                    differ = distance1;
                } else {
                    differ = distance2;
                }

            } else {
                float distance1 = GeometryUtil.distance(min, item.points.get(0));
                float distance2 = GeometryUtil.distance(min, item.points.get(1));
                if (distance1 < distance2) {
                    differ = distance1;
                } else {
                    differ = distance2;
                }
            }
            // The nearer of the two distances becomes the offset from the outline's left edge.
            canvasOffWidth = differ;
        }

        //计算距离
        float length1 = 0;
        float length2 = 0;
        // Single-wall mode compares the anchor's distance to the wall's start and end to choose
        // which side to measure step from.
        if (!isMutilMode) {
            length1 = GeometryUtil.distance(item.anchorPoint, new PointF(fatherWall.startCorner.posX, fatherWall.startCorner.posY));
            length2 = GeometryUtil.distance(item.anchorPoint, new PointF(fatherWall.endCorner.posX, fatherWall.endCorner.posY));
        }
        //item
        WallModel itemWall = new WallModel();

        if (isMutilMode) {
            itemWall.length = height;
            // y grows downward, so subtracting offHeight from the bottom-left corner raises the
            // opening's bottom above the floor line.
            itemWall.endCorner = new CornerPoint(outerWalls.get(0).endCorner.posX + canvasOffWidth, outerWalls.get(0).endCorner.posY - canvasOffHeight);
            itemWall.startCorner = new CornerPoint(itemWall.endCorner.posX, itemWall.endCorner.posY - canvasHeight);
        } else {
            //选择哪个方向
            if (length1 <= length2) {  //离左端更近 在左端
                itemWall.length = height;
                itemWall.endCorner = new CornerPoint(outerWalls.get(0).endCorner.posX + canvasOffWidth, outerWalls.get(0).endCorner.posY - canvasOffHeight);
                itemWall.startCorner = new CornerPoint(itemWall.endCorner.posX, itemWall.endCorner.posY - canvasHeight);
            } else {
                itemWall.length = height;
                // Measured from the bottom-right corner: moving left by offset plus width makes
                // the opening's right side sit offset away from the right edge.
                itemWall.endCorner = new CornerPoint(outerWalls.get((2)).endCorner.posX - canvasOffWidth - canvasWidth, outerWalls.get((2)).endCorner.posY - canvasOffHeight);
                itemWall.startCorner = new CornerPoint(itemWall.endCorner.posX, itemWall.endCorner.posY - canvasHeight);
            }
        }

        // The rectangle's other three edges follow the same loop order as the wall box: top left
        // to right, right side down, bottom back to the left.
        WallModel itemWall2 = new WallModel();
        itemWall2.startCorner = itemWall.startCorner;
        itemWall2.endCorner = new CornerPoint(itemWall2.startCorner.posX + canvasWidth, itemWall2.startCorner.posY);

        WallModel itemWall3 = new WallModel();
        itemWall3.startCorner = itemWall2.endCorner;
        itemWall3.endCorner = new CornerPoint(itemWall3.startCorner.posX, itemWall3.startCorner.posY + canvasHeight);

        WallModel itemWall4 = new WallModel();
        itemWall4.startCorner = itemWall3.endCorner;
        itemWall4.endCorner = itemWall.endCorner;

        ArrayList<WallModel> itemWalls = new ArrayList<>();
        itemWalls.add(itemWall);
        itemWalls.add(itemWall2);
        itemWalls.add(itemWall3);
        itemWalls.add(itemWall4);
        //管理点
        CornerPoint point1 = itemWall4.startCorner.copy();
        CornerPoint point2 = itemWall4.endCorner.copy();
        wallPoints.add(point1);
        wallPoints.add(point2);

        drawItemLabel(canvas, itemWall, itemWall2, itemWall3, item);
        //绘制item
        FloorPlanDrawer.drawWallLabels(canvas, itemWalls);
    }

    private void drawItemLabel(Canvas canvas, WallModel floor1, WallModel floor2, WallModel floor3, Opening item) {
        // The label point is the midpoint between the left and right edge midpoints, which is the
        // rectangle's centre.
        PointF point12 = new PointF((floor1.startCorner.posX + floor1.endCorner.posX) / 2, (floor1.startCorner.posY + floor1.endCorner.posY) / 2);
        PointF point13 = new PointF((floor3.startCorner.posX + floor3.endCorner.posX) / 2, (floor3.startCorner.posY + floor3.endCorner.posY) / 2);
        PointF point14 = new PointF((point12.x + point13.x) / 2, (point12.y + point13.y) / 2);
        // Type 1004 is labelled instead 10 px above the middle of its top edge.
        if (item.openingType == 1004) {
            PointF point22 = new PointF((floor2.startCorner.posX + floor2.endCorner.posX) / 2, (floor2.startCorner.posY + floor2.endCorner.posY) / 2);
            point14 = new PointF(point22.x, point22.y - 10);
        }
        FloorPlanDrawer.drawTextAlongSegment(canvas, point14, item.name);
    }

    /**
     * 绘制所挂的图形
     *
     * @param canvas
     * @param wall
     * @param outWalls
     */
    private void drawAttachedItems(Canvas canvas, WallModel wall, ArrayList<WallModel> outWalls) {
        // Draws structures attached to the wall as pairs of full-height dashed verticals; only
        // boxesType 2002 produces output.
        ArrayList<StructureModel> attachedFloors = drawMode.getLinesByKey(wall.name);
        if (null != attachedFloors && attachedFloors.size() > 0) {
            for (StructureModel floor1 : attachedFloors) {

                float k = 0.05f;
                float width = floor1.width;
                float height = floor1.height;
                float offHeight = floor1.offGroundHeight;

                float canvasWidth = 1.0f * ScreenUtil.doubleDimension(k * width, MeasureApi.mContext);
                float canvasHeight = 1.0f * ScreenUtil.doubleDimension(k * height, MeasureApi.mContext);
                float canvasOffHeight = 1.0f * ScreenUtil.doubleDimension(k * offHeight, MeasureApi.mContext);
                if (floor1.boxesType == 2002) {
                    float length11 = GeometryUtil.distance(floor1.circleCentre, new PointF(wall.startCorner.posX, wall.startCorner.posY));
                    float length12 = GeometryUtil.distance(floor1.circleCentre, new PointF(wall.endCorner.posX, wall.endCorner.posY));
                    // Whichever wall end is nearer to circleCentre decides whether the structure
                    // is measured from the left or the right edge; a tie counts as the left.
                    if (length11 <= length12) {
                        WallModel staticItemWall1 = new WallModel();
                        staticItemWall1.length = canvasHeight;
                        // Both lines span the outline's full height; offGroundHeight is used here
                        // as the horizontal distance from the edge, and the second line is a
                        // further width away.
                        staticItemWall1.startCorner = new CornerPoint(outWalls.get(0).startCorner.posX + canvasOffHeight, outWalls.get(0).startCorner.posY);
                        staticItemWall1.endCorner = new CornerPoint(outWalls.get(0).endCorner.posX + canvasOffHeight, outWalls.get(0).endCorner.posY);

                        WallModel staticItemWall2 = new WallModel();
                        staticItemWall2.length = canvasHeight;
                        staticItemWall2.startCorner = new CornerPoint(outWalls.get(0).startCorner.posX + canvasOffHeight + canvasWidth, outWalls.get(0).startCorner.posY);
                        staticItemWall2.endCorner = new CornerPoint(outWalls.get(0).endCorner.posX + canvasOffHeight + canvasWidth, outWalls.get(0).endCorner.posY);

                        ArrayList<WallModel> staticWalls = new ArrayList<>();
                        staticWalls.add(staticItemWall1);
                        staticWalls.add(staticItemWall2);
                        FloorPlanDrawer.drawDashedWalls(canvas, staticWalls);
                    } else {
                        WallModel staticItemWall1 = new WallModel();
                        staticItemWall1.length = canvasHeight;
                        // Mirror case: the lines are offset leftward from the right edge, by
                        // offHeight and then offHeight plus width.
                        staticItemWall1.startCorner = new CornerPoint(outWalls.get(2).startCorner.posX - canvasOffHeight, outWalls.get(2).startCorner.posY);
                        staticItemWall1.endCorner = new CornerPoint(outWalls.get(2).endCorner.posX - canvasOffHeight, outWalls.get(2).endCorner.posY);

                        WallModel staticItemWall2 = new WallModel();
                        staticItemWall2.length = canvasHeight;
                        staticItemWall2.startCorner = new CornerPoint(outWalls.get(2).startCorner.posX - canvasOffHeight - canvasWidth, outWalls.get(2).startCorner.posY);
                        staticItemWall2.endCorner = new CornerPoint(outWalls.get(2).endCorner.posX - canvasOffHeight - canvasWidth, outWalls.get(2).endCorner.posY);

                        ArrayList<WallModel> staticWalls = new ArrayList<>();
                        staticWalls.add(staticItemWall1);
                        staticWalls.add(staticItemWall2);
                        FloorPlanDrawer.drawDashedWalls(canvas, staticWalls);
                    }
                }
            }
        }
    }

    private void applyScale(Canvas canvas, float[] scale) {
        // The translate and scale keep the view centre fixed: with width 1000 and scale 2, the
        // translate is 500 - 1000 = -500, and centre x 500 maps to -500 + 2·500 = 500.
        float canvasHeight = getMeasuredHeight() * scale[1];
        float canvasWidth = getMeasuredWidth() * scale[0];
        float dx = centerX - canvasWidth / 2;
        float dy = centerY - canvasHeight / 2;
        dx = -dx;
        dy = -dy;
        canvas.translate(-dx, -dy);
        canvas.scale(scale[0], scale[1]);
    }

    private boolean drawWallAndItems(Canvas canvas, WallModel wall, ArrayList<WallModel> outWalls, boolean isMutilMode) {
        boolean isHasItem = false;
        // Merges the openings grouped under the wall's name with the fixtures found on it, then
        // draws each one; returns whether any was drawn.
        ArrayList<Opening> baseFloors = drawMode.groupsByName(wall.name);
        ArrayList<Opening> diffFloors = drawMode.findFixturesOnWall(wall);
        //构建floors
        for (Opening window : diffFloors) {
            // contains avoids duplicates by equals, so an opening returned by both lookups is
            // drawn only once.
            if (!baseFloors.contains(window)) {
                baseFloors.add(window);
            }
        }
        for (Opening window : baseFloors) {
            // Each drawn opening is also added to items, from which getWallArea subtracts opening
            // areas.
            if (!items.contains(window)) {
                items.add(window);
            }
        }
        //绘制单独的items
        ArrayList<WallModel> outWalls2 = new ArrayList<>();
        // The opening placement reads a separate copy of the edge list, so changes to it never
        // touch the caller's outline.
        for (WallModel outWall : outWalls) {
            outWalls2.add(outWall);
        }
        if (null != baseFloors && baseFloors.size() > 0) {
            //绘制items
            for (int i = 0; i < baseFloors.size(); i++) {
                drawWallItem(canvas, baseFloors.get(i), wall, outWalls2, isMutilMode);
            }
            isHasItem = true;
        }
        return isHasItem;
    }

    private float[] computeScale(WallModel wall) {
        // Fits one wall into the view with a 200 px margin, using 90% of the available width ratio
        // and 60% of the height ratio.
        float canvasWidth = ScreenUtil.doubleDimension(0.05f * wall.length, MeasureApi.mContext);
        float canvasHeight = ScreenUtil.doubleDimension(0.05f * wall.height, MeasureApi.mContext);
        //倍数
        float k1 = (getWidth() - 200) / canvasWidth;
        float k2 = (getHeight() - 200) / canvasHeight;
        float[] scales = new float[2];
        scales[0] = k1 * 0.9f;
        scales[1] = k2 * 0.6f;
        // Each axis is capped at 2; a zero-sized wall gives an infinite positive ratio, which this
        // cap also turns into 2.
        if (scales[0] > 2.0f) {
            scales[0] = 2.0f;
        }
        if (scales[1] > 2.0f) {
            scales[1] = 2.0f;
        }
        return scales;
    }

    private void initItems() {
        // Called from both constructors, so items exists before any setter or draw.
        items = new ArrayList<>();
    }

    private float[] computeScaleForWalls(ArrayList<WallModel> walls) {
        // Same fitting as computeScale, over the walls' summed length and their greatest height.
        float wallWidth = 0;
        float wallHeight = 0;
        for (WallModel wall : walls) {
            wallWidth += wall.length;
            wallHeight = wall.height > wallHeight ? wall.height : wallHeight;
        }
        float canvasWidth = ScreenUtil.doubleDimension(wallWidth * 0.05f, MeasureApi.mContext);
        float canvasHeight = ScreenUtil.doubleDimension(wallHeight * 0.05f, MeasureApi.mContext);
        float k1 = (getWidth() - 200) / canvasWidth;
        float k2 = (getHeight() - 200) / canvasHeight;
        float[] scales = new float[2];
        scales[0] = k1 * 0.9f;
        scales[1] = k2 * 0.6f;
        if (scales[0] > 2.0f) {
            scales[0] = 2.0f;
        }
        if (scales[1] > 2.0f) {
            scales[1] = 2.0f;
        }
        return scales;
    }

    private ArrayList<CornerPoint> getMutilWallPoints() {
        // Each corner is toggled in and out of the list, so corners shared by two walls cancel and
        // only the chain's free ends remain, as CornerPoint.equals decides: A–B then B–C leaves
        // [A, C].
        ArrayList<CornerPoint> wallPoints = new ArrayList<>();
        if (null != walls) {
            for (WallModel wall : walls) {
                if (!wallPoints.contains(wall.startCorner)) {
                    wallPoints.add(wall.startCorner);
                } else {
                    wallPoints.remove(wall.startCorner);
                }
                if (!wallPoints.contains(wall.endCorner)) {
                    wallPoints.add(wall.endCorner);
                } else {
                    wallPoints.remove(wall.endCorner);
                }
            }
        }
        return wallPoints;
    }

    public float calculateWallArea(WallModel wall, ArrayList<Opening> items) {
        // Wraps a single wall so the multi-wall rule also applies to one wall.
        ArrayList<WallModel> walls = new ArrayList<>();
        walls.add(wall);
        return calculateWallsArea(walls, items);
    }

    /**
     * 计算墙体面积
     *
     * @param walls
     * @param items 墙面item
     * @return
     */
    public float calculateWallsArea(ArrayList<WallModel> walls, ArrayList<Opening> items) {
        float area = 0;
        // Opening areas are summed once, in the same units as wall length times height.
        float itemArea = calculateItemArea(items);
        for (WallModel wall : walls) {
            if (wall.type == 1) {
                // Type 1 walls use the arc length from drawMode as their width, and openings are
                // not subtracted from them.
                float outLine = drawMode.arcLength(wall.length, wall.stretchLength);
                area += wall.height * outLine;

            } else {
                float wallArea = wall.length * wall.height;
                area += (wallArea - itemArea);
                // Zeroing it makes openings subtract only from the first non-type-1 wall: walls
                // 3000×2500 and 4000×2500 with a 1000×2000 door give 7.5e6 − 2e6 + 10e6 = 15.5e6.
                itemArea = 0;

            }
        }
        return area;
    }

    public void reset() {
        // Clears both wall sources and the collected openings so the next draw starts empty.
        singleWall = null;
        walls = null;
        items.clear();
    }

    public void fadeOut(View v) {
        // Fades the given view from opaque to transparent over 500 ms, starting at once.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        v.setAnimation(alphaAnimation);
        alphaAnimation.startNow();

    }

    /**
     * 从小到大排序（插入）
     *
     * @param points
     */
    public void sortPointsByX(ArrayList<CornerPoint> points) {
        // Insertion sort of x coordinates ascending, moving only posX values between the list's
        // objects; each object keeps its own posY, so entry 0 keeps the y it was added with.
        int n = points.size();
        for (int i = 1; i < n; i++) {
            float temp = points.get(i).posX;
            int j = i;
            while (j > 0 && temp < points.get(j - 1).posX) {
                points.get(j).posX = points.get(j - 1).posX;
                j--;
            }
            points.get(j).posX = temp;
        }
        // Logs the list after sorting under the tag "sort".
        LogUtil2.log("sort", points.toString());
    }

    public float calculateItemArea(ArrayList<Opening> items) {
        // Sums width × height once per opening name; a second opening with the same name adds
        // nothing.
        HashSet<String> ids = new HashSet<>();
        float area = 0;
        for (int i = 0; i < items.size(); i++) {
            Opening floor1 = items.get(i);
            if (!ids.contains(floor1.name)) {
                ids.add(floor1.name);
                // Type 1004 openings are never counted: a 1000×2000 door plus a type 1004 opening
                // yields 2,000,000.
                if (floor1.openingType != 1004) {
                    area += (floor1.width * floor1.height);
                }
            }
        }
        return area;
    }

    public float getWallArea() {
        // Returns the wall area divided by 1,000,000 for the ㎡ label, preferring singleWall over
        // walls.
        if (null != singleWall) {
            if (null != items) {
                return calculateWallArea(singleWall, items) / 1000000;
            }
        } else if (null != walls && walls.size() > 0) {
            if (null != items) {
                return calculateWallsArea(walls, items) / 1000000;
            }
        }
        // With no wall set, the collected openings are discarded and the label shows zero.
        items.clear();
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Everything up to the restore is drawn under the wall scale; the area label after it is
        // not.
        canvas.save();
        //当前或单个墙面
        if (null != singleWall) {
            float[] scales = computeScale(singleWall);
            applyScale(canvas, scales);
            ArrayList<WallModel> outer = buildWallBox(canvas, singleWall);
            // Box bottom corners go in first, so after sorting entry 0 still holds the bottom
            // edge's y, which the segments below reuse.
            CornerPoint point1 = outer.get(3).startCorner.copy();
            CornerPoint point2 = outer.get(3).endCorner.copy();
            wallPoints.add(point1);
            wallPoints.add(point2);
            // Openings must be drawn before labelling, because drawing them fills wallPoints.
            boolean hasItems = drawWallAndItems(canvas, singleWall, outer, false);
            drawAttachedItems(canvas, singleWall, outer);
            if (!hasItems) {
                FloorPlanDrawer.drawWallLabels(canvas, outer);
            } else {
                // The whole bottom edge is replaced by segments between consecutive sorted x
                // values, one per gap between box corners and opening sides.
                outer.remove(3);
                sortPointsByX(wallPoints);
                for (int i = 0; i < wallPoints.size() - 1; i++) {
                    WallModel wall = new WallModel();
                    // Every segment is laid on the y of entry 0, the box's bottom line, whatever
                    // height the openings stand at.
                    wall.startCorner = new CornerPoint(wallPoints.get(i).posX, wallPoints.get(0).posY);
                    wall.endCorner = new CornerPoint(wallPoints.get(i + 1).posX, wallPoints.get(0).posY);
                    //计算距离
                    float length = GeometryUtil.distance(new PointF(wallPoints.get(i).posX, wallPoints.get(0).posY), new PointF(wallPoints.get(i + 1).posX, wallPoints.get(0).posY));
                    // The label length is ten times the segment's on-canvas length.
                    wall.length = 10 * (length / 1.0f);
                    outer.add(wall);
                }
                FloorPlanDrawer.drawWallLabels(canvas, outer);
            }
            // Emptied so corners do not carry into the next frame.
            wallPoints.clear();
        }
        //多个墙面
        if (null != walls) {
            // A single-entry list follows the same path as singleWall.
            if (walls.size() == 1) {
                float[] scales = computeScale(walls.get(0));
                applyScale(canvas, scales);
                ArrayList<WallModel> outer = buildWallBox(canvas, walls.get(0));
                CornerPoint point1 = outer.get(3).startCorner.copy();
                CornerPoint point2 = outer.get(3).endCorner.copy();
                wallPoints.add(point1);
                wallPoints.add(point2);
                boolean hasItems = drawWallAndItems(canvas, walls.get(0), outer, false);
                drawAttachedItems(canvas, walls.get(0), outer);
                if (!hasItems) {
                    FloorPlanDrawer.drawWallLabels(canvas, outer);
                } else {
                    outer.remove(3);
                    sortPointsByX(wallPoints);
                    for (int i = 0; i < wallPoints.size() - 1; i++) {
                        WallModel wall = new WallModel();
                        wall.startCorner = new CornerPoint(wallPoints.get(i).posX, wallPoints.get(0).posY);
                        wall.endCorner = new CornerPoint(wallPoints.get(i + 1).posX, wallPoints.get(0).posY);
                        float length = GeometryUtil.distance(new PointF(wallPoints.get(i).posX, wallPoints.get(0).posY), new PointF(wallPoints.get(i + 1).posX, wallPoints.get(0).posY));
                        wall.length = 10 * (length / 1.0f);
                        outer.add(wall);
                    }
                    FloorPlanDrawer.drawWallLabels(canvas, outer);
                    wallPoints.clear();
                }
            } else {
                //多面
                float[] scales = computeScaleForWalls(walls);

                // Several walls share one outline and scale; each wall's openings are placed in
                // multi-wall mode from the chain end.
                applyScale(canvas, scales);
                ArrayList<WallModel> outerWalls = buildOuterBox(canvas, walls);
                int count = 0;
                for (int i = 0; i < walls.size(); i++) {
                    // count records how many walls had openings; with none, the plain outline
                    // labels are drawn.
                    boolean hasItems = drawWallAndItems(canvas, walls.get(i), outerWalls, true);
                    drawAttachedItems(canvas, walls.get(i), outerWalls);
                    if (hasItems) {
                        count++;
                    }
                }
                if (count == 0) {
                    FloorPlanDrawer.drawWallLabels(canvas, outerWalls);
                } else {
                    // Here the box corners are added after the openings' points, so the bottom
                    // line's y is taken from point1 rather than entry 0.
                    CornerPoint point1 = outerWalls.get(3).startCorner.copy();
                    CornerPoint point2 = outerWalls.get(3).endCorner.copy();
                    wallPoints.add(point1);
                    wallPoints.add(point2);
                    outerWalls.remove(3);
                    sortPointsByX(wallPoints);
                    for (int i = 0; i < wallPoints.size() - 1; i++) {
                        WallModel wall = new WallModel();
                        wall.startCorner = new CornerPoint(wallPoints.get(i).posX, point1.posY);
                        wall.endCorner = new CornerPoint(wallPoints.get(i + 1).posX, point1.posY);
                        float length = GeometryUtil.distance(new PointF(wallPoints.get(i).posX, point1.posY), new PointF(wallPoints.get(i + 1).posX, point1.posY));
                        wall.length = 10 * (length / 1.0f);
                        outerWalls.add(wall);
                    }
                    FloorPlanDrawer.drawWallLabels(canvas, outerWalls);
                    wallPoints.clear();
                }
            }
            wallPoints.clear();
        }
        canvas.restore();
        // Drawn after the walls, because getWallArea reads the items filled during this pass.
        drawWallArea(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer halves: a 1081 px wide view gives centerX 540.
        centerY = getMeasuredHeight() / 2;
        centerX = getMeasuredWidth() / 2;
        center = new PointF(centerX, centerY);
    }

    /**
     * 绘制模式
     *
     * @param drawMode
     */
    public void setDrawMode(FloorPlan drawMode) {
        // Only stores the reference; it must be set before a wall is drawn.
        this.drawMode = drawMode;
    }

    /**
     * 设置当前墙面
     *
     * @param wallSelected
     */
    public void setSingalWall(WallModel wallSelected) {
        // Only stores the wall; a redraw has to be requested separately.
        this.singleWall = wallSelected;
    }

    /**
     * 设置墙面列表数据
     *
     * @param walls
     */
    public void setWallsInRoom(ArrayList<WallModel> walls) {

        // The list is kept by reference, so later changes by the caller show up in the next draw.
        this.walls = walls;
    }
}
