package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.teltedor.measure.R;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.floorplan.CornerPoint;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.floorplan.Opening;
import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.floorplan.StructureModel;
import com.teltedor.measure.floorplan.TextLabel;
import com.teltedor.measure.floorplan.WallModel;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.PreferenceHelper;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FloorPlanDrawer {

	/**
	 * Read once when the class is initialized, so it keeps whatever MeasureApi.mContext held at
	 * that moment; a later assignment to mContext is not seen through this field, while several
	 * methods read MeasureApi.mContext directly on each call.
	 */
	private static final Context appContext = MeasureApi.mContext;
	/**
	 * Color constants are parsed once at class load; Color.parseColor throws
	 * IllegalArgumentException for a malformed string, which would make initialization of the
	 * whole class fail.
	 */
	private static final int REGION_COLOR = Color.parseColor("#186BC8");
	private static final int FLUTTER_LINE_COLOR = Color.parseColor("#ffff00");
	private static final int FLUTTER_FRAME_COLOR = Color.parseColor("#03c77b");
	private static final int WALL_STROKE_COLOR = Color.parseColor("#666666");
	private static final int ACCENT_COLOR_1 = Color.parseColor("#ffff00");
	private static final int ACCENT_COLOR_2 = Color.parseColor("#ffff00");
	private static final int OPENING_LINE_COLOR = Color.parseColor("#ffff00");
	private static final int WINDOW_COLOR = Color.parseColor("#03c77b");
	private static final int ACCENT_COLOR_3 = Color.parseColor("#ffff00");
	private static final int DEFAULT_STROKE_COLOR = Color.parseColor("#666666");
	/**
	 * Preference accessor used by both length-label methods to read the "precision" setting; it is
	 * captured once at class load, whereas the "num_switch" checks call
	 * PreferenceHelper.getInstance() each time.
	 */
	private static final PreferenceHelper settings = PreferenceHelper.getInstance();
	private static final int ROOM_FILL_COLOR = Color.parseColor("#ec971e");
	private static final int OPENING_STROKE_COLOR = Color.parseColor("#666666");

	/**
	 * Colors of the two dashed guides in drawFixtureMarks: INSIDE_WALL_COLOR for the line and dot
	 * at droopPoint, OUTSIDE_WALL_COLOR for those at contraryPoint.
	 */
	private static final int INSIDE_WALL_COLOR = Color.parseColor("#00cc00");
	private static final int OUTSIDE_WALL_COLOR = Color.parseColor("#2fc8e9");

	/**
	 * Returns the full line height of the paint's current font: ascent is negative above the
	 * baseline, so descent - ascent adds both parts, e.g. ascent -26 and descent 7 give 33. The
	 * result depends on the text size set before the call.
	 */
	public static float getTextHeight(Paint p) {

		Paint.FontMetrics fm = p.getFontMetrics();

		return fm.descent - fm.ascent;

	}

	/**
	 * Draws a 60 by 40 filled button with its top-left corner at (left, top) and a centered label,
	 * and returns that rectangle so the caller can hit-test touches; bx and by are derived from
	 * left and top, so the result is (left, top, left + 60, top + 40).
	 */
	static RectF drawMeasureButton(Canvas canvas, float left, float top) {

		Paint paint = new Paint();

		paint.setColor(Color.parseColor("#FA8100"));
		float ax = left;
		float ay = top;
		float bx = left;
		float by = top + 40;
		canvas.drawRect(ax, ay, ax + 60, ay + 40, paint);

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);

		paint.setTextSize(22);
		Rect target = new Rect();
		String measureText = "测量";
		// Measures the label so it can be centered: its left edge goes half its width before x =
		// left + 29, close to the button's horizontal middle at 30, and the baseline at top + 28
		// sits a little below the vertical middle at 20.
		paint.getTextBounds(measureText, 0, measureText.length(), target);

		canvas.drawText(measureText, 29 + left - (target.width() / 2), top + 20 + 8, paint);

		return new RectF(ax, ay, bx + 60, by);

	}

	/**
	 * Draws a dashed polyline through points and a close icon at its middle, plus numbered badges
	 * on each segment when there are exactly three points, and returns the icon's unrotated hit
	 * rectangle. points must hold at least one entry because the first is read unconditionally;
	 * the middle stays at (0, 0) for any count other than two or three.
	 */
	public static RectF drawPolylineWithMarkers(Canvas canvas, ArrayList<PointF> points, float degree) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		// Dash pattern of 10 on and 10 off, repeated, with phase 1; the same pattern is used for
		// the other green dashed guides below.
		paint.setPathEffect(new DashPathEffect(new float[] { 10, 10, 10, 10 }, 1));
		Path path = new Path();
		path.moveTo(points.get(0).x, points.get(0).y);
		float middleX1 = 0;
		float middleY1 = 0;
		for (int i = 1; i < points.size(); i++) {

			PointF pointDraw = points.get(i);
			path.lineTo(pointDraw.x, pointDraw.y);
		}
		canvas.drawPath(path, paint);

		// With two points the icon goes to the segment midpoint, e.g. (0, 0) and (100, 40) give
		// (50, 20); with three it goes to the shared middle vertex.
		if (points.size() == 2) {
			float aX = points.get(0).x;
			float bX = points.get(1).x;
			float aY = points.get(0).y;
			float bY = points.get(1).y;

			middleX1 = (aX + bX) / 2;
			middleY1 = (aY + bY) / 2;
		} else if (points.size() == 3) {
			middleX1 = points.get(1).x;
			middleY1 = points.get(1).y;
		}

		// The bitmap is looked up from resources on each call, and the cast requires the drawable
		// to be a BitmapDrawable.
		Bitmap close = ((BitmapDrawable) MeasureApi.mContext.getResources().getDrawable(R.drawable.close)).getBitmap();

		// The icon's top-left corner is 40 left of and 30 above the middle point; the canvas is
		// turned by -degree about the middle only between save and restore, so the rotation
		// affects nothing drawn later.
		PointF closePoint = new PointF(middleX1 - 40, middleY1 - 30);
		canvas.save();
		canvas.rotate(-degree, middleX1, middleY1);
		canvas.drawBitmap(close, closePoint.x, closePoint.y, paint);
		canvas.restore();


		// With three points each segment gets a disc of radius 27.5 at its midpoint, carrying "1"
		// on the first segment and "2" on the second.
		if (points.size() == 3) {
			paint.setStyle(Paint.Style.FILL);
			float midianCircleRadius = 55;
			float firstMiddleX = (points.get(0).x + points.get(1).x) / 2;
			float firstMiddleY = (points.get(0).y + points.get(1).y) / 2;
			paint.setColor(Color.parseColor("#ffa500"));
			canvas.drawCircle(firstMiddleX, firstMiddleY, midianCircleRadius / 2, paint);
			float secondMiddleX = (points.get(1).x + points.get(2).x) / 2;
			float secondMiddleY = (points.get(1).y + points.get(2).y) / 2;
			canvas.drawCircle(secondMiddleX, secondMiddleY, midianCircleRadius / 2, paint);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(35);
			// Each digit is drawn on an 80-wide horizontal path centered on its disc, so
			// Align.CENTER centers it on the disc; a vertical offset of half of (text height - 6)
			// lowers the baseline so the digit sits near the disc's middle.
			int measureBtnTextHeight = (int) getTextHeight(paint) - 6;
			path.reset();

			canvas.save();
			path.moveTo(firstMiddleX - 40, firstMiddleY);
			path.lineTo(firstMiddleX + 40, firstMiddleY);
			canvas.rotate(-degree, firstMiddleX, firstMiddleY);
			canvas.drawTextOnPath("1", path, 0, measureBtnTextHeight / 2, paint);
			canvas.restore();

			path.reset();

			canvas.save();
			path.moveTo(secondMiddleX - 40, secondMiddleY);
			path.lineTo(secondMiddleX + 40, secondMiddleY);
			canvas.rotate(-degree, secondMiddleX, secondMiddleY);
			canvas.drawTextOnPath("2", path, 0, measureBtnTextHeight / 2, paint);
			canvas.restore();

		}



		// The rectangle spans from closePoint to 40 right of and 30 below the middle, so it is 80
		// by 60 around the middle point and ignores the rotation used when drawing.
		return new RectF(closePoint.x, closePoint.y, middleX1 + 40, middleY1 + 30);

	}

	/**
	 * Returns the point handed to Path.quadTo. The arithmetic reduces to midPoint itself: 2 *
	 * center equals midPoint + (from + to) / 2, and subtracting (from + to) / 2 leaves midPoint.
	 * The int casts then drop the fraction toward zero, e.g. from (0, 0), mid (10.7, 5.3), to (20,
	 * 0) gives center (10.35, 2.65) and control (10, 5).
	 */
	private static PointF getControlPoint(PointF fromPoint, PointF midPoint, PointF toPoint) {
		// 点与点之间的中间值
		PointF centerPoint = new PointF();
		centerPoint.x = (midPoint.x + (fromPoint.x + toPoint.x) / 2.0f) / 2;
		centerPoint.y = (midPoint.y + (fromPoint.y + toPoint.y) / 2.0f) / 2;
		PointF controlPointF = new PointF();
		controlPointF.x = (float) (2 * centerPoint.x - fromPoint.x * 0.5 - toPoint.x * 0.5);
		controlPointF.y = (float) (2 * centerPoint.y - fromPoint.y * 0.5 - toPoint.y * 0.5);
		int xController = (int) controlPointF.x;
		int yController = (int) controlPointF.y;
		controlPointF = new PointF(xController, yController);
		return controlPointF;
	}

	/**
	 * Picks the middle point that drawSegmentsSplit hands to drawCurvedArc for an arc-wall piece:
	 * the segment midpoint moved sideways by 98 percent of stretchLength * 0.05 converted through
	 * ScreenUtil.doubleDimension. When the room lookup reports type "1" for that point, the offset
	 * is reversed so the bulge goes to the other side. findRoomContaining must return a non-null
	 * map, since get is called on it directly.
	 */
	private static PointF computeLabelPosition(BoxModel arcWallLine, WallModel arcWallModel, FloorPlan fp) {
		PointF middle = arcWallLine.start;
		PointF arcPoint = arcWallLine.end;
		PointF middlePoint = new PointF((middle.x + arcPoint.x) / 2, (middle.y + arcPoint.y) / 2);
		// The vector runs from the midpoint back to the start, i.e. half the segment; rotating it
		// by 90, normalizing and scaling gives the sideways offset.
		Vector2D vector2D = new Vector2D(middle.x - middlePoint.x, middle.y - middlePoint.y);

		// The 0.05 factor also appears in filterWallsNearSegment, where a pixel distance is
		// converted back with halveDimension and divided by 0.05, so the two places apply it in
		// opposite directions.
		float lineLenth = ScreenUtil.doubleDimension(arcWallModel.stretchLength * 0.05f, MeasureApi.mContext);

		Vector2D offsetVector = vector2D.rotate(90).normalize().scale(lineLenth * 98 / 100);

		float x = (middle.x + arcPoint.x) / 2 + offsetVector.getX();
		float y = (middle.y + arcPoint.y) / 2 + offsetVector.getY();

		PointF labelPosition = new PointF(x, y);

		Map<?, ?> lengthLabelRoom = fp.findRoomContaining(labelPosition, fp.getRooms());

		String type = (String) lengthLabelRoom.get("type");

		if ("1".equals(type)) {

			// the label fell inside a room: flip it to the other side
			Vector2D oppositeVector = offsetVector.rotate(180);
			x = (middle.x + arcPoint.x) / 2 + oppositeVector.getX();
			y = (middle.y + arcPoint.y) / 2 + oppositeVector.getY();
			labelPosition = new PointF(x, y);

		}

		return labelPosition;

	}

	/**
	 * Returns two points on the line through pStart and pEnd, each 400 from their midpoint on its
	 * own side, so a short segment gets a text path 800 long. Example: (0, 0) and (100, 0) have
	 * midpoint (50, 0) and come back as (-350, 0) and (450, 0). Because the labels use
	 * Align.CENTER, the text stays centered on the same midpoint and only the path it is laid out
	 * on grows.
	 */
	private static ArrayList<PointF> computeOffsetEndpoints(PointF pStart, PointF pEnd) {
		float midX = (pStart.x + pEnd.x) / 2;
		float midY = (pStart.y + pEnd.y) / 2;
		PointF middlePoint = new PointF(midX, midY);

		float fX = pStart.x - middlePoint.x;
		float fY = pStart.y - middlePoint.y;

		Vector2D pStartV2D = new Vector2D(fX, fY).normalize().scale(400);

		float offsetPStartX = pStartV2D.x + middlePoint.x;
		float offsetPStartY = pStartV2D.y + middlePoint.y;

		PointF offsetPStart = new PointF(offsetPStartX, offsetPStartY);

		float eX = pEnd.x - middlePoint.x;
		float eY = pEnd.y - middlePoint.y;

		Vector2D pEndV2D = new Vector2D(eX, eY).normalize().scale(400);

		float offsetPEndX = pEndV2D.x + middlePoint.x;
		float offsetPEndY = pEndV2D.y + middlePoint.y;

		PointF offsetPEnd = new PointF(offsetPEndX, offsetPEndY);

		ArrayList<PointF> result = new ArrayList<PointF>();

		result.add(offsetPStart);
		result.add(offsetPEnd);

		return result;

	}

	/**
	 * Returns four points for the named toilet-style symbol in drawItemSymbol. Points 0 and 1 are
	 * fixtureCenter plus, respectively, the normalized wall vector and the normalized
	 * lineVector.unit(lineVector), each scaled to 1 + fixtureDiameter / 2, so both lie just
	 * outside the circle; points 2 and 3 are their closest points on the wall segment. Example: a
	 * diameter of 30 puts points 0 and 1 at distance 16 from the center. drawItemSymbol joins them
	 * in the order 0-1-3-2.
	 */
	private static ArrayList<PointF> computeWallOutline(WallModel wallModel, PointF fixtureCenter, float fixtureDiameter) {

		Path path = new Path();

		Vector2D lineVector = new Vector2D();
		// The wall vector points from the end corner toward the start corner.
		lineVector.setX(wallModel.startCorner.posX - wallModel.endCorner.posX);
		lineVector.setY(wallModel.startCorner.posY - wallModel.endCorner.posY);

		Vector2D startFixtureOffsetVector = lineVector.normalize().scale((float) (1 + fixtureDiameter / 2));

		PointF startFixtureDiameterEndpoint = new PointF(
				startFixtureOffsetVector.getX() + fixtureCenter.x, startFixtureOffsetVector.getY() + fixtureCenter.y
		);

		Vector2D endFixtureOffsetVector = lineVector.unit(lineVector).normalize()
				.scale((float) (1 + fixtureDiameter / 2));

		PointF endFixtureDiameterEndpoint = new PointF(
				endFixtureOffsetVector.getX() + fixtureCenter.x, endFixtureOffsetVector.getY() + fixtureCenter.y
		);

		PointF startLineEndpoint = GeometryUtil.closestPointOnSegment(startFixtureDiameterEndpoint,
				new PointF(wallModel.startCorner.posX, wallModel.startCorner.posY), new PointF(
						wallModel.endCorner.posX, wallModel.endCorner.posY
				)
		);

		PointF endLineEndpoint = GeometryUtil.closestPointOnSegment(endFixtureDiameterEndpoint, new PointF(
				wallModel.startCorner.posX, wallModel.startCorner.posY), new PointF(wallModel.endCorner.posX,
				wallModel.endCorner.posY
		)
		);

		ArrayList<PointF> result = new ArrayList<PointF>();

		result.add(startFixtureDiameterEndpoint);
		result.add(endFixtureDiameterEndpoint);
		result.add(startLineEndpoint);
		result.add(endLineEndpoint);

		return result;

	}

	/**
	 * Splits an outer line that overlaps wallModel into pieces for drawSegmentsSplit, which draws
	 * the last entry of the list as a curve and the others straight. It returns null for an arc
	 * wall with step 0 whose length is within 50 of the line's length, and drawSegmentsSplit then
	 * curves the whole line. An arc wall with step > 0 yields three pieces with the wall's own
	 * projection last; every other case yields two pieces found by mirroring.
	 */
	public static ArrayList<BoxModel> splitSegmentByWall(WallModel wallModel, BoxModel arcWallLine, FloorPlan fp) {
		float lineLenth = GeometryUtil.distance(arcWallLine.start, arcWallLine.end);
		float wallLenth = GeometryUtil.distance(wallModel.startCorner.toPointF(), wallModel.endCorner.toPointF());

		ArrayList<BoxModel> result = null;

		if (wallModel.isArcwall == 1 && wallModel.step == 0 && (Math.abs(lineLenth - wallLenth) < 50)) {
			// the line already matches the arc wall: nothing to split
		} else if (wallModel.isArcwall == 1 && wallModel.step > 0) {
			// Both wall corners are projected onto the line, and the corner whose projection is
			// nearer the line's start decides the order, so the first piece always begins at the
			// line's start and the second always ends at the line's end.
			PointF wallStartPerpendicular = GeometryUtil.projectPointOntoLine(wallModel.startCorner.toPointF(),
					arcWallLine.start, arcWallLine.end
			);
			PointF wallEndPerpendicular = GeometryUtil.projectPointOntoLine(wallModel.endCorner.toPointF(),
					arcWallLine.start, arcWallLine.end
			);

			result = new ArrayList<BoxModel>();

			if (GeometryUtil.distance(wallStartPerpendicular, arcWallLine.start) < GeometryUtil.distance(
					wallEndPerpendicular, arcWallLine.start
			)) {

				BoxModel outsideLineOfWallLeft = new BoxModel(arcWallLine.start, wallStartPerpendicular);
				BoxModel outsideLineOfWallRight = new BoxModel(wallEndPerpendicular, arcWallLine.end);
				// The third piece runs between the two projections in wall-corner order in both
				// branches, and as the last entry it is the piece drawSegmentsSplit curves.
				BoxModel wallLine = new BoxModel(wallStartPerpendicular, wallEndPerpendicular);

				result.add(outsideLineOfWallLeft);
				result.add(outsideLineOfWallRight);
				result.add(wallLine);

			} else {

				BoxModel outsideLineOfWallLeft = new BoxModel(arcWallLine.start, wallEndPerpendicular);
				BoxModel outsideLineOfWallRight = new BoxModel(wallStartPerpendicular, arcWallLine.end);
				BoxModel wallLine = new BoxModel(wallStartPerpendicular, wallEndPerpendicular);

				result.add(outsideLineOfWallLeft);
				result.add(outsideLineOfWallRight);
				result.add(wallLine);

			}
		} else {

			// The wall's midpoint is projected onto the line, and the nearer line endpoint is
			// mirrored about that projection, so the piece between the nearer endpoint and its
			// mirror is centered on the projection. Example: line (0, 0) to (100, 0) with the
			// projection at (30, 0) mirrors the start to (60, 0), giving [(60, 0)-(100, 0), (0,
			// 0)-(60, 0)]; the last entry, centered on 30, is the curved piece.
			PointF wallMiddleWallPerpendicular = GeometryUtil.projectPointOntoLine(new PointF(
					(wallModel.startCorner.posX + wallModel.endCorner.posX) / 2, (wallModel.startCorner.posY + wallModel.endCorner.posY) / 2
			), arcWallLine.start, arcWallLine.end);

			float disPerLStart = GeometryUtil.distance(wallMiddleWallPerpendicular, arcWallLine.start);
			float disPerLEnd = GeometryUtil.distance(wallMiddleWallPerpendicular, arcWallLine.end);

			result = new ArrayList<BoxModel>();

			if (disPerLStart < disPerLEnd) {

				PointF symmetryPoint = new PointF(2 * wallMiddleWallPerpendicular.x - arcWallLine.start.x,2 * wallMiddleWallPerpendicular.y - arcWallLine.start.y);

				BoxModel outsideLineOfWallLeft = new BoxModel(symmetryPoint, arcWallLine.end);
				BoxModel outsideLineOfWallRight = new BoxModel(arcWallLine.start, symmetryPoint);

				result.add(outsideLineOfWallLeft);
				result.add(outsideLineOfWallRight);

				// If the centered piece comes out shorter than a tenth of wallModel.distance, the
				// split point is recomputed from one wall corner's projection; a corner projection
				// of exactly (0, 0) is treated as unusable, so the other corner's projection is
				// used, and when neither is (0, 0) the mirrored split is kept.
				if (GeometryUtil.distance(outsideLineOfWallRight.start, outsideLineOfWallRight.end) < wallModel.distance / 10) {
					PointF wallStartPerpendicular = GeometryUtil.projectPointOntoLine(wallModel.startCorner.toPointF(),
							arcWallLine.start, arcWallLine.end
					);
					PointF wallEndPerpendicular = GeometryUtil.projectPointOntoLine(wallModel.endCorner.toPointF(),
							arcWallLine.start, arcWallLine.end
					);

					if (wallStartPerpendicular.equals(0, 0)) {

						// The replacement keeps the list order: index 0 stays the piece toward the
						// line's end and index 1, the one drawn curved, starts at the line's
						// start.
						BoxModel outsideLineOfWallLeftRe = new BoxModel(wallEndPerpendicular, arcWallLine.end);
						BoxModel outsideLineOfWallRightRe = new BoxModel(arcWallLine.start, wallEndPerpendicular);

						result.set(0, outsideLineOfWallLeftRe);
						result.set(1, outsideLineOfWallRightRe);

					} else if (wallEndPerpendicular.equals(0, 0)) {

						BoxModel outsideLineOfWallLeftRe = new BoxModel(wallStartPerpendicular, arcWallLine.end);
						BoxModel outsideLineOfWallRightRe = new BoxModel(arcWallLine.start, wallStartPerpendicular);

						result.set(0, outsideLineOfWallLeftRe);
						result.set(1, outsideLineOfWallRightRe);

					}

				}

			} else {
				// Mirror case: the end is nearer, so it is mirrored instead. Example: projection
				// (70, 0) on (0, 0)-(100, 0) gives 2 * 70 - 100 = 40 and pieces [(0, 0)-(40, 0),
				// (40, 0)-(100, 0)], the last centered on 70.
				PointF symmetryPoint = new PointF(2 * wallMiddleWallPerpendicular.x - arcWallLine.end.x,2 * wallMiddleWallPerpendicular.y - arcWallLine.end.y);

				BoxModel outsideLineOfWallLeft = new BoxModel(arcWallLine.start, symmetryPoint);
				BoxModel outsideLineOfWallRight = new BoxModel(symmetryPoint, arcWallLine.end);

				result.add(outsideLineOfWallLeft);
				result.add(outsideLineOfWallRight);

				if (GeometryUtil.distance(outsideLineOfWallRight.start, outsideLineOfWallRight.end) < wallModel.distance / 10) {
					PointF wallStartPerpendicular = GeometryUtil.projectPointOntoLine(wallModel.startCorner.toPointF(),
							arcWallLine.start, arcWallLine.end
					);
					PointF wallEndPerpendicular = GeometryUtil.projectPointOntoLine(wallModel.endCorner.toPointF(),
							arcWallLine.start, arcWallLine.end
					);

					if (wallStartPerpendicular.equals(0, 0)) {

						// Here index 1, the curved piece, ends at the line's end, matching the
						// order of the mirrored split in this branch.
						BoxModel outsideLineOfWallLeftRe = new BoxModel(arcWallLine.start, wallEndPerpendicular);
						BoxModel outsideLineOfWallRightRe = new BoxModel(wallEndPerpendicular, arcWallLine.end);

						result.set(0, outsideLineOfWallLeftRe);
						result.set(1, outsideLineOfWallRightRe);

					} else if (wallEndPerpendicular.equals(0, 0)) {

						BoxModel outsideLineOfWallLeftRe = new BoxModel(arcWallLine.start, wallStartPerpendicular);
						BoxModel outsideLineOfWallRightRe = new BoxModel(wallStartPerpendicular, arcWallLine.end);

						result.set(0, outsideLineOfWallLeftRe);
						result.set(1, outsideLineOfWallRightRe);

					}

				}

			}

		}

		return result;

	}

	/**
	 * Returns the walls that intersect arcWallLine under intersectsWithTolerance with tolerance 3
	 * and whose distance from the segment's midpoint is close to their own length. That pixel
	 * distance is converted through ScreenUtil.halveDimension and divided by 0.05, and must differ
	 * from wallModel.length by less than 24. Order follows the input list, and an empty input
	 * gives an empty list.
	 */
	public static ArrayList<WallModel> filterWallsNearSegment(BoxModel arcWallLine, ArrayList<WallModel> wallModels) {


		ArrayList<WallModel> result = new ArrayList<WallModel>();

		for (WallModel wallModel : wallModels) {

			if(GeometryUtil.intersectsWithTolerance(wallModel.startCorner.toPointF(), wallModel.endCorner.toPointF(), arcWallLine.start, arcWallLine.end, 3)){


				PointF middleArcLine = new PointF((arcWallLine.start.x + arcWallLine.end.x) / 2, (arcWallLine.start.y + arcWallLine.end.y) / 2);
				int distanceToLineInPixel = (int) GeometryUtil.distanceToLine(middleArcLine, wallModel.startCorner.toPointF(), wallModel.endCorner.toPointF());
				// Example: if halveDimension returns 30, the value becomes 30 / 0.05 = 600, so a
				// wall of length 610 passes (difference 10) and one of 630 does not (difference
				// 30). The int casts truncate both the pixel distance and the converted value.
				int distanceToLineInDimesion = (int) (ScreenUtil.halveDimension(distanceToLineInPixel, MeasureApi.mContext) / 0.05f);

				LogUtil2.logDebug("isRelativeInnerWall", "distanceInLines=" + distanceToLineInDimesion + " , wallModel.length=" + wallModel.length);
				PointF middleWallPerpendicular = GeometryUtil.projectPointOntoLine(
						new PointF((wallModel.startCorner.posX + wallModel.endCorner.posX) / 2, (wallModel.startCorner.posY + wallModel.endCorner.posY) / 2),
						arcWallLine.start, arcWallLine.end);

				// A projected wall midpoint of exactly (0, 0) is treated as no projection and
				// excludes the wall.
				if (Math.abs(distanceToLineInDimesion - wallModel.length) < 24 && !middleWallPerpendicular.equals(0, 0)) {
					result.add(wallModel);
				}


			}

		}

		return result;

	}

	/**
	 * Draws the angle value in red with a dashed red curve near the vertex at startPoint. For 180
	 * the curve is fixed: 100 wide and bulging 50 up from startPoint when it shares a y with
	 * arcCenter, or 100 tall and bulging 50 to the right otherwise. Other angles follow the two
	 * arm directions.
	 */
	public static void drawAngleMark(Canvas canvas, int angle, PointF startPoint, PointF arcCenter, PointF endPoint,
			PointF arcEndPoint, float degree) {

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		paint.setStyle(Style.FILL);
		paint.setTextSize(28);

		if (angle == 180) {
			if (startPoint.y == arcCenter.y) {
				PointF leftEndPoint = new PointF(startPoint.x - 50, startPoint.y);
				PointF rightEndPoint = new PointF(startPoint.x + 50, startPoint.y);
				PointF tipPoint = new PointF(startPoint.x, startPoint.y - 50);
				canvas.drawText(angle + "°", startPoint.x - 30, startPoint.y + 30, paint);
				drawCurvedDashedArc(leftEndPoint, tipPoint, rightEndPoint, canvas);
			} else {
				PointF topEndPoint = new PointF(startPoint.x, startPoint.y - 50);
				PointF bottomEndPoint = new PointF(startPoint.x, startPoint.y + 50);
				PointF tipPoint = new PointF(startPoint.x + 50, startPoint.y);
				canvas.drawText(angle + "°", startPoint.x + 30, startPoint.y - 2, paint);
				drawCurvedDashedArc(topEndPoint, tipPoint, bottomEndPoint, canvas);
			}

		} else {

			// The first arm runs from startPoint toward arcCenter and the second from endPoint
			// toward arcEndPoint; each is scaled to 50, and their sum rescaled to 70 points along
			// the bisector to place the text. Example: arms along +x and +y give (50, 0) and (0,
			// 50), whose sum becomes about (49.5, 49.5).
			Vector2D arcStartPointVector = new Vector2D(arcCenter.x - startPoint.x, arcCenter.y - startPoint.y)
					.normalize().scale(50);
			Vector2D arcEndPointVector = new Vector2D(arcEndPoint.x - endPoint.x, arcEndPoint.y - endPoint.y)
					.normalize().scale(50);

			Vector2D textOffsetPositionVector = arcStartPointVector.add(arcEndPointVector).normalize().scale(70);

			canvas.save();
			canvas.rotate(-degree, startPoint.x + textOffsetPositionVector.x - 5,
					startPoint.y + textOffsetPositionVector.y - 5);
			canvas.drawText(angle + "°", startPoint.x + textOffsetPositionVector.x - 5,
					startPoint.y + textOffsetPositionVector.y - 5, paint
			);
			canvas.restore();

			// The curve passes from the first arm's point through a point 50 along the bisector to
			// the second arm's point, all measured from startPoint; drawCurvedDashedArc turns the
			// middle point into the control point.
			Vector2D textOffsetEndpointPositionVector = textOffsetPositionVector.normalize().scale(50);
			PointF startRecPoint = new PointF(
					arcStartPointVector.x + startPoint.x, arcStartPointVector.y + startPoint.y);
			PointF endRecPoint = new PointF(
					textOffsetEndpointPositionVector.x + startPoint.x, textOffsetEndpointPositionVector.y
							+ startPoint.y
			);
			PointF endRecPoint2 = new PointF(
					arcEndPointVector.x + startPoint.x, arcEndPointVector.y + startPoint.y);

			drawCurvedDashedArc(startRecPoint, endRecPoint, endRecPoint2, canvas);

		}

	}

	/**
	 * Draws a filled disc of 1.4 times the converted 15 radius with a thin red ring of 0.4 times
	 * that radius at the touch position.
	 */
	public static void drawTouchPoint(Canvas canvas, PointF point) {

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#66aaaaaa"));
		paint.setStyle(Style.FILL);
		float radius = ScreenUtil.doubleDimension(15, appContext);
		float round = radius * 1.4f;
		canvas.drawCircle(point.x, point.y, round, paint);

		paint.setStyle(Style.STROKE);
		float strokeWidth = ScreenUtil.doubleDimension(1, appContext);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.RED);
		canvas.drawCircle(point.x, point.y, radius * 0.4f, paint);

	}

	public static void drawLineSegment(Canvas canvas, PointF fromPoint, PointF toPoint) {
		drawColoredLine(canvas, fromPoint, toPoint, Color.WHITE);
	}

	/**
	 * Draws a wall's length as text along the wall, nudged to one side. A point 6 off the midpoint
	 * is tested against roomPolygonPoints when given, otherwise against fp's room lookup where
	 * type "1" counts as inside; fp must be non-null in that case. The text path is then offset by
	 * the same vector when inside and by unit(...) of it otherwise.
	 */
	public static void drawLengthLabel(Canvas canvas, PointF pStart, PointF pEnd, float lineDimension, FloorPlan fp,
			boolean isPrecisionMesurement, ArrayList<PointF> roomPolygonPoints) {

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(23);
		Path path = new Path();
		float middleX = (pStart.x + pEnd.x) / 2;
		float middleY = (pStart.y + pEnd.y) / 2;
		PointF middlePoint = new PointF(middleX, middleY);
		float fX = pStart.x - middlePoint.x;
		float fY = pStart.y - middlePoint.y;

		// 偏移距离
		float deviateLenth = 6;

		// The offset is the half-segment direction normalized, scaled to 6 and rotated by 90, a
		// short sideways step from the midpoint.
		Vector2D lengthLabelOffsetVevtor2D = new Vector2D(fX, fY)
				.normalize()
				.scale(deviateLenth)
				.rotate(90);

		PointF lengthLabelPosition = new PointF(
				middlePoint.x + lengthLabelOffsetVevtor2D.x,
				middlePoint.y + lengthLabelOffsetVevtor2D.y
		);

		boolean isInsideRoom = false;

		if (roomPolygonPoints != null) {
			isInsideRoom = GeometryUtil.isPointInPolygon(roomPolygonPoints, lengthLabelPosition);
		} else {
			Map<?, ?> lengthLabelRoom = fp.findRoomAt(fp.getRooms(), lengthLabelPosition);
			Object type = lengthLabelRoom.get("type");

			if ("1".equals(type)) {
				isInsideRoom = true;
			}
		}

		PointF tStart = new PointF(0, 0);
		PointF tEnd = new PointF(0, 0);

		if (isInsideRoom) {
			float offsetPStartX = lengthLabelOffsetVevtor2D.x + pStart.x;
			float offsetPStartY = lengthLabelOffsetVevtor2D.y + pStart.y;
			tStart = new PointF(offsetPStartX, offsetPStartY);
			float offsetPEndX = lengthLabelOffsetVevtor2D.x + pEnd.x;
			float offsetPEndY = lengthLabelOffsetVevtor2D.y + pEnd.y;
			tEnd = new PointF(offsetPEndX, offsetPEndY);
		} else {
			Vector2D lengthLabelOffsetVeHV = lengthLabelOffsetVevtor2D.unit(lengthLabelOffsetVevtor2D);
			float offsetPStartX = lengthLabelOffsetVeHV.x + pStart.x;
			float offsetPStartY = lengthLabelOffsetVeHV.y + pStart.y;
			tStart = new PointF(offsetPStartX, offsetPStartY);
			float offsetPEndX = lengthLabelOffsetVeHV.x + pEnd.x;
			float offsetPEndY = lengthLabelOffsetVeHV.y + pEnd.y;
			tEnd = new PointF(offsetPEndX, offsetPEndY);
		}

		float textOffsetPosition = 0;

		// Short walls below 200 get their text path stretched to 800 around the same midpoint
		// through computeOffsetEndpoints, so the number is laid out on a path much longer than
		// itself.
		if (lineDimension < 200) {

			//调整两点偏移，以免显示不明显
			ArrayList<PointF> offsetEndpoints = computeOffsetEndpoints(tStart, tEnd);

			tStart = offsetEndpoints.get(0);
			tEnd = offsetEndpoints.get(1);

		}

		// The path runs left to right for mostly horizontal walls and bottom to top for mostly
		// vertical ones, so the text reads the same way whichever corner the wall starts from.
		float difX = Math.abs(tStart.x - tEnd.x);
		float difY = Math.abs(tStart.y - tEnd.y);

		if (difX > difY) {

			if (tStart.x > tEnd.x) {
				path.moveTo(tEnd.x, tEnd.y);
				path.lineTo(tStart.x, tStart.y);
			} else {
				path.moveTo(tStart.x, tStart.y);
				path.lineTo(tEnd.x, tEnd.y);
			}

			// On the y-down canvas a larger y sum means the label side is below the wall. A
			// positive vertical offset on a left-to-right path moves text below the path, so 16
			// keeps the glyphs on that side instead of reaching back over the wall; on the upward
			// path for vertical walls a positive offset moves text to the right, matching the
			// x-sum test.
			if (tStart.y + tEnd.y > pStart.y + pEnd.y) {
				textOffsetPosition = 1 * 16;
			}

		} else {

			if (tStart.y > tEnd.y) {
				path.moveTo(tStart.x, tStart.y);
				path.lineTo(tEnd.x, tEnd.y);
			} else {
				path.moveTo(tEnd.x, tEnd.y);
				path.lineTo(tStart.x, tStart.y);
			}

			if (tStart.x + tEnd.x > pStart.x + pEnd.x) {
				textOffsetPosition = 1 * 16;
			}

		}

		// Precision values are divided by 10 before truncation unless "precision" is 2 (the
		// default): a stored 1234.7 shows as 1234 at precision 2 and as 123 otherwise. Other
		// labels are drawn red at their raw value, and nothing is drawn when the value is not
		// positive.
		if (isPrecisionMesurement) {
			if (settings.getInt("precision", 2) != 2) {
				lineDimension = lineDimension / 10;
			}
		} else {
			paint.setColor(Color.RED);
		}

		if (lineDimension > 0)
			canvas.drawTextOnPath((int) lineDimension + "", path, 0, textOffsetPosition, paint);

	}

	/**
	 * Same layout as drawLengthLabel without a side test: the text sits on the wall line itself in
	 * the given color, with the same stretching below 200 and the same precision scaling. Mostly
	 * horizontal walls shift it 6 back along the path, vertical ones 6 to the left of the upward
	 * path; non-precision labels are forced to red.
	 */
	public static void drawLengthTextOnLine(Canvas canvas, PointF pStart, PointF pEnd, float fLen,
			boolean isPrecisionMesurement, int color) {
		Paint fPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fPaint.setColor(color);
		fPaint.setStyle(Paint.Style.FILL);
		fPaint.setTextAlign(Paint.Align.CENTER);
		fPaint.setTextSize(23);
		Path fontPath = new Path();

		// 获取偏移量
		float difX = Math.abs(pStart.x - pEnd.x);
		float difY = Math.abs(pStart.y - pEnd.y);
		PointF tStart = pStart;
		PointF tEnd = pEnd;
		float offsetHeight = 0;
		float offsetWidth = 0;
		// Orientation uses the original endpoints; the stretched points lie on the same line with
		// the same direction, so the test would give the same answer either way.
		if (fLen < 200) {
			ArrayList<PointF> offsetEndpoints = computeOffsetEndpoints(pStart, pEnd);
			tStart = offsetEndpoints.get(0);
			tEnd = offsetEndpoints.get(1);

		}

		if (difX > difY) {
			if (tStart.x > tEnd.x) {
				fontPath.moveTo(tEnd.x, tEnd.y);
				fontPath.lineTo(tStart.x, tStart.y);
			} else {
				fontPath.moveTo(tStart.x, tStart.y);
				fontPath.lineTo(tEnd.x, tEnd.y);
			}

			offsetWidth = -6;
			offsetHeight = 0;

		} else {

			if (tStart.y > tEnd.y) {
				fontPath.moveTo(tStart.x, tStart.y);
				fontPath.lineTo(tEnd.x, tEnd.y);
			} else {
				fontPath.moveTo(tEnd.x, tEnd.y);
				fontPath.lineTo(tStart.x, tStart.y);
			}

			offsetWidth = 0;
			offsetHeight = -6;

		}

		if (isPrecisionMesurement) {
			if (settings.getInt("precision", 2) != 2) {
				fLen = fLen / 10;
			}
		} else {
			fPaint.setColor(Color.RED);
		}
		if (fLen > 0)
			canvas.drawTextOnPath((int) fLen + "", fontPath, offsetWidth, offsetHeight, fPaint);
	}

	/**
	 * Lines use a stroke width of one unit converted through ScreenUtil.doubleDimension;
	 * drawLineSegment calls this with white.
	 */
	public static void drawColoredLine(Canvas canvas, PointF pStart, PointF pEnd, int color) {

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		p.setStyle(Paint.Style.FILL);
		p.setStrokeWidth(ScreenUtil.doubleDimension(1, appContext));
		canvas.drawLine(pStart.x, pStart.y, pEnd.x, pEnd.y, p);
	}

	/**
	 * The path is only 60 wide and centered on tTextPoint, and with Align.CENTER the text is
	 * centered on that point.
	 */
	public static void drawTextAlongSegment(Canvas canvas, PointF tTextPoint, String tText) {

		Paint fPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fPaint.setColor(Color.WHITE);
		fPaint.setStyle(Paint.Style.FILL);
		fPaint.setTextAlign(Paint.Align.CENTER);
		fPaint.setTextSize(18);
		Path bfontPath = new Path();
		bfontPath.moveTo(tTextPoint.x - 30, tTextPoint.y);
		bfontPath.lineTo(tTextPoint.x + 30, tTextPoint.y);
		canvas.drawTextOnPath(tText, bfontPath, 0, 0, fPaint);
	}

	/**
	 * Draws guide marks for fixtures and structures; callers pass their hiddenLine flag as
	 * fixedLineVisibility. When droopPoint is set, not (0, 0) and visibility is on, dashed lines
	 * run from droopPoint and contraryPoint to the circle center, each ending in a dot numbered
	 * "1" or "2"; contraryPoint is read without a null check, so it must be set whenever
	 * droopPoint is. Otherwise a dashed line joins the two asymptote points when both exist and
	 * visibility is on.
	 */
	private static void drawFixtureMarks(Canvas c, StructureModel fixuteaModel, boolean isFixutureActive, boolean fixedLineVisibility) {

		float fixutureDiameter = ScreenUtil.doubleDimension(15, appContext);

		Paint asymptoteSegmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		if (isFixutureActive) {
			asymptoteSegmentPaint.setColor(Color.RED);
		} else {
			asymptoteSegmentPaint.setColor(Color.GREEN);
		}

		asymptoteSegmentPaint.setStyle(Paint.Style.STROKE);
		// Dash of 5 on and 5 off with phase 3, finer than the 10/10 pattern used for the other
		// dashed guides.
		asymptoteSegmentPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 3));

		PointF fixutureCenter = new PointF();

		fixutureCenter.x = fixuteaModel.circleCentre.x;
		fixutureCenter.y = fixuteaModel.circleCentre.y;

		if (fixuteaModel.droopPoint != null && !fixuteaModel.droopPoint.equals(0, 0) && fixedLineVisibility) {

			Path fixturemarkPath = new Path();
			asymptoteSegmentPaint.setColor(INSIDE_WALL_COLOR);
			fixturemarkPath.moveTo(fixuteaModel.droopPoint.x, fixuteaModel.droopPoint.y);
			fixturemarkPath.lineTo(fixutureCenter.x, fixutureCenter.y);
			c.drawPath(fixturemarkPath, asymptoteSegmentPaint);

			Path fixturemarkPath2 = new Path();

			asymptoteSegmentPaint.setColor(OUTSIDE_WALL_COLOR);
			fixturemarkPath2.moveTo(fixuteaModel.contraryPoint.x, fixuteaModel.contraryPoint.y);
			fixturemarkPath2.lineTo(fixutureCenter.x, fixutureCenter.y);
			c.drawPath(fixturemarkPath2, asymptoteSegmentPaint);

			// The same paint switches to FILL for the dots; when the fixture is active both dots
			// are red, otherwise each keeps its line's color.
			asymptoteSegmentPaint.setStyle(Style.FILL);
			if (isFixutureActive) {
				asymptoteSegmentPaint.setColor(Color.RED);
			} else {
				asymptoteSegmentPaint.setColor(INSIDE_WALL_COLOR);
			}

			c.drawCircle(fixuteaModel.droopPoint.x, fixuteaModel.droopPoint.y, fixutureDiameter / 2,
					asymptoteSegmentPaint
			);

			if (isFixutureActive) {
				asymptoteSegmentPaint.setColor(Color.RED);
			} else {
				asymptoteSegmentPaint.setColor(OUTSIDE_WALL_COLOR);
			}

			c.drawCircle(fixuteaModel.contraryPoint.x, fixuteaModel.contraryPoint.y, fixutureDiameter / 2,
					asymptoteSegmentPaint
			);

			asymptoteSegmentPaint.setColor(Color.WHITE);
			asymptoteSegmentPaint.setTextSize(30);
			asymptoteSegmentPaint.setTextAlign(Paint.Align.CENTER);
			asymptoteSegmentPaint.setStyle(Paint.Style.FILL);
			// Each digit is centered on a path as wide as its dot, and a quarter of the text
			// height as vertical offset lowers the baseline so the digit sits near the dot's
			// center.
			float textHeight = getTextHeight(asymptoteSegmentPaint);

			Path fontPath = new Path();
			fontPath.moveTo(fixuteaModel.droopPoint.x - (fixutureDiameter / 2), fixuteaModel.droopPoint.y);
			fontPath.lineTo(fixuteaModel.droopPoint.x + (fixutureDiameter / 2), fixuteaModel.droopPoint.y);
			c.drawTextOnPath("1", fontPath, 0, textHeight / 4, asymptoteSegmentPaint);

			Path fontPath2 = new Path();
			fontPath2.moveTo(fixuteaModel.contraryPoint.x - (fixutureDiameter / 2), fixuteaModel.contraryPoint.y);
			fontPath2.lineTo(fixuteaModel.contraryPoint.x + (fixutureDiameter / 2), fixuteaModel.contraryPoint.y);
			c.drawTextOnPath("2", fontPath2, 0, textHeight / 4, asymptoteSegmentPaint);

		} else if (fixuteaModel.asymptotePoint1 != null && fixuteaModel.asymptotePoint2 != null && fixedLineVisibility) {
			// The name test is a substring check on a combined literal, so any fragment of it
			// matches, not only a whole name.
			if ("圆柱 裸管道".contains(fixuteaModel.boxName)) {

				c.drawLine(fixuteaModel.asymptotePoint1.x, fixuteaModel.asymptotePoint1.y, fixuteaModel.asymptotePoint2.x,
						fixuteaModel.asymptotePoint2.y, asymptoteSegmentPaint
				);

			} else {
				c.drawLine(fixuteaModel.asymptotePoint1.x, fixuteaModel.asymptotePoint1.y, fixuteaModel.asymptotePoint2.x,
						fixuteaModel.asymptotePoint2.y, asymptoteSegmentPaint
				);
			}
		}

	}

	/**
	 * Draws a four-point structure as two dashed lines, from point 1 to point 2 and from point 0
	 * to point 3, with no closing edges; other point counts draw nothing. The red asymptote line
	 * is added only when hiddenLine is true.
	 */
	public static void drawFydItem(Canvas c, StructureModel fsuItem, boolean hiddenLine, boolean isActive,
			boolean finish) {

		ArrayList<PointF> points;

		if (finish) {
			points = fsuItem.points;

		} else {
			points = fsuItem.points;
		}

		if (points != null && points.size() == 4) {

			LogUtil2.logDebug("draw1", "drawFYD");

			Paint fLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			fLinePaint.setStyle(Paint.Style.FILL);
			float strokeWidth = ScreenUtil.doubleDimension(1, appContext);
			fLinePaint.setStrokeWidth(strokeWidth);

			if (isActive) {
				fLinePaint.setColor(Color.RED);
			} else {
				fLinePaint.setColor(Color.GREEN);
			}

			LogUtil2.logDebug("points-------", points.toString());

			fLinePaint.setStyle(Paint.Style.STROKE);
			fLinePaint.setPathEffect(new DashPathEffect(new float[] { 10, 10, 10, 10 }, 1));

			Path path = new Path();
			path.moveTo(points.get(1).x, points.get(1).y);
			path.lineTo(points.get(2).x, points.get(2).y);
			c.drawPath(path, fLinePaint);

			Path path2 = new Path();
			path2.moveTo(points.get(0).x, points.get(0).y);
			path2.lineTo(points.get(3).x, points.get(3).y);
			c.drawPath(path2, fLinePaint);

			fLinePaint.setColor(Color.RED);

			if (fsuItem.asymptotePoint1 != null && fsuItem.asymptotePoint2 != null && hiddenLine) {
				c.drawLine(fsuItem.asymptotePoint1.x, fsuItem.asymptotePoint1.y, fsuItem.asymptotePoint2.x,
						fsuItem.asymptotePoint2.y, fLinePaint
				);
			}

		}

	}

	/**
	 * Draws circle-based fixtures of the converted 15 diameter and then drawFixtureMarks. The name
	 * "马桶" with a referWall1 becomes a circle cut by the quad between it and the wall plus a line
	 * on the wall side; that name without referWall1 draws only the marks; any other name is a
	 * plain circle. A null or empty boxName falls back to a default literal, so the equals check
	 * never meets null.
	 */
	public static void drawItemSymbol(Canvas c, StructureModel fsuItem, boolean hiddenLine, boolean isActive,
			boolean finish, FloorPlan fp) {


		String itemType = fsuItem.boxName;

		if(TextUtils.isEmpty(itemType)){
			itemType = "地标";
		}

		float fixutureDiameter = ScreenUtil.doubleDimension(15, appContext);

		Paint fLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fLinePaint.setStyle(Paint.Style.STROKE);
		float strokeWidth = ScreenUtil.doubleDimension(1, appContext);
		fLinePaint.setStrokeWidth(strokeWidth);

		if (isActive) {
			fLinePaint.setColor(Color.RED);
		} else {
			fLinePaint.setColor(DEFAULT_STROKE_COLOR);
		}

		if (itemType.equals("马桶")) {

			if(fsuItem.referWall1 != null){

			c.save();
            // Points 0 and 1 sit just outside the circle; the line between them is drawn before
            // the clip is set, so the clip never hides it.
            ArrayList<PointF> nearLinePoints = computeWallOutline(fsuItem.referWall1, fsuItem.circleCentre, fixutureDiameter);

            c.drawLine(nearLinePoints.get(0).x, nearLinePoints.get(0).y, nearLinePoints.get(1).x, nearLinePoints.get(1).y, fLinePaint);

            PointF fixtureCenter = fsuItem.circleCentre;

            // quad between the wall and the fixture, clipped out of the circle
            Path implementPath = new Path();
            implementPath.moveTo(nearLinePoints.get(0).x, nearLinePoints.get(0).y);
            implementPath.lineTo(nearLinePoints.get(1).x, nearLinePoints.get(1).y);
            implementPath.lineTo(nearLinePoints.get(3).x, nearLinePoints.get(3).y);
            implementPath.lineTo(nearLinePoints.get(2).x, nearLinePoints.get(2).y);
            implementPath.lineTo(nearLinePoints.get(0).x, nearLinePoints.get(0).y);

            // Bounds of the circle, a square of side fixutureDiameter centered on the fixture,
            // which drawArc with a 360 sweep turns into a full circle.
            RectF fixtureRec = new RectF(fixtureCenter.x - fixutureDiameter / 2, fixtureCenter.y - fixutureDiameter / 2,
                    fixtureCenter.x + fixutureDiameter / 2, fixtureCenter.y + fixutureDiameter / 2);

            // DIFFERENCE removes the quad from the current clip, so the circle is hidden where it
            // overlaps the quad and shown elsewhere. save/restore keeps the clip from leaking into
            // later drawing.
            c.clipPath(implementPath, Region.Op.DIFFERENCE);
            c.drawArc(fixtureRec, 0, 360, false, fLinePaint);

            c.restore();

			}

		} else if (finish) {

			PointF fixtureRecCenter = fsuItem.circleCentre;
			c.drawCircle(fixtureRecCenter.x, fixtureRecCenter.y, fixutureDiameter / 2, fLinePaint);

		} else {
			PointF fixtureRecCenter = fsuItem.circleCentre;
			c.drawCircle(fixtureRecCenter.x, fixtureRecCenter.y, fixutureDiameter / 2, fLinePaint);
		}

		drawFixtureMarks(c, fsuItem, isActive, hiddenLine);
	}

	/**
	 * Draws a four-point structure as a closed quad with both diagonals. With fixedLineVisibility
	 * the guide marks follow; without it, the marks are drawn only when droopPoint and
	 * contraryPoint are both set and not (0, 0), and otherwise a red asymptote line when
	 * hiddenLine is set. Other point counts draw nothing.
	 */
	public static void drawCrossedRectItem(Canvas c, StructureModel fsuItem, boolean hiddenLine, boolean isActive,
			boolean finish, boolean fixedLineVisibility) {

		ArrayList<PointF> points;

		if (finish) {
			points = fsuItem.points;
		} else {
			points = fsuItem.points;
		}


		if (null != points && points.size() == 4) {

			Paint fPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			fPaint.setStyle(Paint.Style.STROKE);
			float strokeWidth = ScreenUtil.doubleDimension(1, appContext);
			fPaint.setStrokeWidth(strokeWidth);

			if (isActive) {
				fPaint.setColor(Color.RED);
			} else {
				fPaint.setColor(WALL_STROKE_COLOR);
			}

			Path fontPathc = new Path();
			fontPathc.moveTo(points.get(0).x, points.get(0).y);
			fontPathc.lineTo(points.get(1).x, points.get(1).y);
			fontPathc.lineTo(points.get(2).x, points.get(2).y);
			fontPathc.lineTo(points.get(3).x, points.get(3).y);
			fontPathc.lineTo(points.get(0).x, points.get(0).y);

			c.drawPath(fontPathc, fPaint);

			Path fontPathb = new Path();
			fontPathb.moveTo(points.get(0).x, points.get(0).y);
			fontPathb.lineTo(points.get(2).x, points.get(2).y);

			c.drawPath(fontPathb, fPaint);

			Path fontPathd = new Path();
			fontPathd.moveTo(points.get(1).x, points.get(1).y);
			fontPathd.lineTo(points.get(3).x, points.get(3).y);

			c.drawPath(fontPathd, fPaint);

			if (fixedLineVisibility) {

				drawFixtureMarks(c, fsuItem, isActive, hiddenLine);

			} else {

				fPaint.setColor(Color.RED);

				if (fsuItem.contraryPoint != null && !fsuItem.contraryPoint.equals(0, 0)
						&& fsuItem.droopPoint != null && !fsuItem.droopPoint.equals(0, 0)) {
					LogUtil2.logDebug("11111", "在房间不靠墙");

					drawFixtureMarks(c, fsuItem, isActive, hiddenLine);

				} else if (fsuItem.asymptotePoint1 != null && fsuItem.asymptotePoint2 != null && hiddenLine) {
					c.drawLine(fsuItem.asymptotePoint1.x, fsuItem.asymptotePoint1.y, fsuItem.asymptotePoint2.x,
							fsuItem.asymptotePoint2.y, fPaint
					);

				}

			}

		}

	}

	/**
	 * Draws a filled red dot of radius 10 at the corner's position; a null corner draws nothing,
	 * and drawRedDot does the same for a plain point.
	 */
	public static void drawCornerDot(Canvas c, CornerPoint corner) {

		if (corner != null) {

			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.RED);
			p.setStyle(Paint.Style.FILL);

			c.drawCircle(corner.posX, corner.posY, 10, p);
		}

	}

    /**
     * Draws every wall of the plan, then the outer lines listed under "outsideWalls" in
     * wallTypeTable, which must be present and hold BoxModel entries. Arc walls go through
     * drawWallWithLabel, which adds its own label from the stored distance when the setting
     * allows, and are collected for the split step; straight walls get a white segment and a label
     * of ten times the on-screen length.
     */
    public static void drawAllWalls(Canvas c, FloorPlan floorPlan, HashMap wallTypeTable) {

            ArrayList<BoxModel> outsideWallLines = (ArrayList<BoxModel>) wallTypeTable.get("outsideWalls");

            ArrayList<WallModel> drawedWallsModels = new ArrayList<WallModel>();

            for (int i = 0; i < floorPlan.getWalls().size(); i++) {

                PointF fp = new PointF(floorPlan.getWalls().get(i).startCorner.posX,
                        floorPlan.getWalls().get(i).startCorner.posY);
                PointF sp = new PointF(floorPlan.getWalls().get(i).endCorner.posX,
                        floorPlan.getWalls().get(i).endCorner.posY);

                WallModel currentWallModel = floorPlan.getWalls().get(i);

                if (currentWallModel.isArcwall == 1) {

                    FloorPlanDrawer.drawWallWithLabel(c, currentWallModel, floorPlan, false);
                    drawedWallsModels.add(currentWallModel);
                } else {

                    FloorPlanDrawer.drawLineSegment(c, fp, sp);
                }
                // Example: corners 123.4 apart are labelled 1234, or 123 when the precision
                // setting is not 2; the value is computed for every wall but only straight walls
                // use it.
                float dis = GeometryUtil.distance(fp, sp);

                dis *= 10;
                if (currentWallModel.isArcwall != 1)
                FloorPlanDrawer.drawLengthLabel(c, fp, sp, dis, floorPlan,
                        true, null);

               }

            // Only arc walls are passed on, so drawSegmentsSplit curves the parts of the outer
            // lines that run along an arc wall and draws the rest straight.
            drawSegmentsSplit(outsideWallLines, drawedWallsModels, floorPlan, c);

    }

	/**
	 * Draws a six-point opening as the closed outline 0-1-5-4, then a marker from point 2 to point
	 * 3 chosen by openingType: dashed in WINDOW_COLOR for 1003, solid in OPENING_LINE_COLOR for
	 * 1001, nothing for other types. The red asymptote line follows only when hiddenLine is true;
	 * other point counts draw nothing.
	 */
	public static void drawOpeningView(Canvas c, Opening fsuOpening, boolean hiddenLine, boolean isActive,
			boolean finish) {

		ArrayList<PointF> points = null;

		if (finish) {
			points = fsuOpening.points;

		} else {
			points = fsuOpening.points;
		}

		if (points != null && points.size() == 6) {

			LogUtil2.logDebug("draw1", "drawOpendingView");

			Paint fLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			fLinePaint.setStyle(Paint.Style.STROKE);
			float strokeWidth = ScreenUtil.doubleDimension(1, appContext);
			fLinePaint.setStrokeWidth(strokeWidth);

			if (isActive) {
				fLinePaint.setColor(Color.RED);
			} else {
				fLinePaint.setColor(WINDOW_COLOR);
			}

			Path path1 = new Path();
			path1.moveTo(points.get(0).x, points.get(0).y);
			path1.lineTo(points.get(1).x, points.get(1).y);
			path1.lineTo(points.get(5).x, points.get(5).y);
			path1.lineTo(points.get(4).x, points.get(4).y);
			path1.lineTo(points.get(0).x, points.get(0).y);
			c.drawPath(path1, fLinePaint);

			if (fsuOpening.openingType == 1003) {

				Paint WindowLineassistPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				WindowLineassistPaint.setColor(WINDOW_COLOR);

				WindowLineassistPaint.setStyle(Paint.Style.STROKE);
				WindowLineassistPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 3));
				Path asymptoteSegmentPath = new Path();
				asymptoteSegmentPath.moveTo(points.get(2).x, points.get(2).y);
				asymptoteSegmentPath.lineTo(points.get(3).x, points.get(3).y);
				c.drawPath(asymptoteSegmentPath, WindowLineassistPaint);

			} else if (fsuOpening.openingType == 1001) {

				fLinePaint.setColor(OPENING_LINE_COLOR);

				c.drawLine(points.get(2).x, points.get(2).y, points.get(3).x, points.get(3).y, fLinePaint);

			}

			fLinePaint.setColor(Color.RED);

			if (fsuOpening.asymptotePoint1 != null && fsuOpening.asymptotePoint2 != null && hiddenLine) {

				c.drawLine(fsuOpening.asymptotePoint1.x, fsuOpening.asymptotePoint1.y, fsuOpening.asymptotePoint2.x,
						fsuOpening.asymptotePoint2.y, fLinePaint
				);

			}

		}

	}

	/**
	 * Draws a room as a filled polygon with an outline, then optional numbered badges and red
	 * highlights. A null room or point list returns at once. The badges and center-to-anchor line
	 * read points 1 to 3 and the checkResult highlights read points 0 to 3, so those parts need at
	 * least four points.
	 */
	public static void drawRegionOutline(Canvas c, Room newRoom, boolean isActive, float degree,
			ArrayList checkResult) {

		if (newRoom == null) {
			return;
		}

		ArrayList<PointF> points = newRoom.points;

		if (points == null) {
			return;
		}

		Paint fillpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		if (points.size() > 0) {

			Path regionPath = new Path();
			regionPath.moveTo(points.get(0).x, points.get(0).y);

			// The loop starts again at point 0, which repeats the moveTo position as a zero-length
			// first edge; the final lineTo back to point 0 closes the outline.
			for (PointF pointF : points) {
				regionPath.lineTo(pointF.x, pointF.y);
			}

			regionPath.lineTo(points.get(0).x, points.get(0).y);

			fillpPaint.setColor(REGION_COLOR);
			// Alpha 123 out of 255 leaves the fill a little under half opaque, so what is
			// underneath shows through.
			fillpPaint.setAlpha(123);
			fillpPaint.setStyle(Paint.Style.FILL);

			c.drawPath(regionPath, fillpPaint);

			fillpPaint.setColor(Color.WHITE);
			fillpPaint.setStyle(Paint.Style.STROKE);
			fillpPaint.setStrokeWidth(3);

			// The thicker red outline appears only for an active room without a checkResult; with
			// a checkResult the outline stays white at width 3 and the red highlights below mark
			// the result.
			if (isActive && checkResult == null) {
				fillpPaint.setColor(Color.RED);
				fillpPaint.setStrokeWidth(5);
			}

			c.drawPath(regionPath, fillpPaint);

			// Badges and the center-to-anchor line need both center and anchor; the line itself is
			// drawn only for an inactive room.
			if (newRoom.center != null && newRoom.anchor != null) {

				fillpPaint.setColor(Color.RED);

				// The line is drawn 10 away from center and anchor along the direction from point
				// 2 toward point 1.
				if (!isActive) {

					Vector2D lengthLabelOffsetVevtor2D = new Vector2D(
							newRoom.points.get(1).x - newRoom.points.get(2).x, newRoom.points.get(1).y
									- newRoom.points.get(2).y
					).normalize().scale(10);

					c.drawLine(
							newRoom.center.x + lengthLabelOffsetVevtor2D.x,
							newRoom.center.y + lengthLabelOffsetVevtor2D.y,
							newRoom.anchor.x + lengthLabelOffsetVevtor2D.x,
							newRoom.anchor.y + lengthLabelOffsetVevtor2D.y,
							fillpPaint
					);
				}

				// Badge "1" sits at the midpoint of edge 2-3 and badge "2" at the midpoint of edge
				// 1-2, each a disc of radius 27.5 with its digit turned by -degree about the disc.
				float widthMiddleX = (points.get(2).x + points.get(3).x) / 2;
				float widthMiddleY = (points.get(2).y + points.get(3).y) / 2;

				float heightMiddleX = (points.get(2).x + points.get(1).x) / 2;
				float heightMiddleY = (points.get(2).y + points.get(1).y) / 2;

				float midianCircleRadius = 55;
				float radius = midianCircleRadius / 2;
				fillpPaint.setColor(Color.parseColor("#ffa500"));
				fillpPaint.setStyle(Paint.Style.FILL);

				c.drawCircle(widthMiddleX, widthMiddleY, radius, fillpPaint);
				c.drawCircle(heightMiddleX, heightMiddleY, radius, fillpPaint);

				fillpPaint.setTextAlign(Paint.Align.CENTER);
				fillpPaint.setTextSize(35);
				fillpPaint.setColor(Color.WHITE);
				int measureBtnTextHeight = (int) getTextHeight(fillpPaint) - 6;

				regionPath.reset();

				regionPath.moveTo(widthMiddleX - 40, widthMiddleY);
				regionPath.lineTo(widthMiddleX + 40, widthMiddleY);

				c.save();
				c.rotate(-degree, widthMiddleX, widthMiddleY);

				c.drawTextOnPath("1", regionPath, 0, measureBtnTextHeight / 2, fillpPaint);
				c.restore();

				regionPath.reset();

				regionPath.moveTo(heightMiddleX - 40, heightMiddleY);
				regionPath.lineTo(heightMiddleX + 40, heightMiddleY);

				c.save();
				c.rotate(-degree, heightMiddleX, heightMiddleY);

				c.drawTextOnPath("2", regionPath, 0, measureBtnTextHeight / 2, fillpPaint);
				c.restore();

			}

			// checkResult must hold three wall lists; each non-empty list is drawn in red along
			// with one room edge: the first with edge 0-1, the second with edge 1-2 and the third
			// with edge 0-3.
			if (checkResult != null) {

				ArrayList<WallModel> fzList = (ArrayList<WallModel>) checkResult.get(0);
				ArrayList<WallModel> czList = (ArrayList<WallModel>) checkResult.get(1);
				ArrayList<WallModel> zzList = (ArrayList<WallModel>) checkResult.get(2);

				fillpPaint.setColor(Color.RED);

				for (WallModel wallModel : fzList) {

					c.drawLine(wallModel.startCorner.posX, wallModel.startCorner.posY, wallModel.endCorner.posX,
							wallModel.endCorner.posY, fillpPaint
					);

				}

				if (fzList.size() > 0) {

					c.drawLine(points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y, fillpPaint);

				}

				for (WallModel wallModel : czList) {

					c.drawLine(wallModel.startCorner.posX, wallModel.startCorner.posY, wallModel.endCorner.posX,
							wallModel.endCorner.posY, fillpPaint
					);

				}

				if (czList.size() > 0) {

					c.drawLine(points.get(1).x, points.get(1).y, points.get(2).x, points.get(2).y, fillpPaint);

				}

				for (WallModel wallModel : zzList) {

					c.drawLine(wallModel.startCorner.posX, wallModel.startCorner.posY, wallModel.endCorner.posX,
							wallModel.endCorner.posY, fillpPaint
					);

				}

				if (zzList.size() > 0) {

					c.drawLine(points.get(0).x, points.get(0).y, points.get(3).x, points.get(3).y, fillpPaint);

				}

			}

		}

	}

	/**
	 * Fills the room only when isActive, curving the edges that belong to arc walls, and always
	 * draws funcName at (labelX, labelY). Walls come from newRoom.realityWalls when non-empty,
	 * otherwise from fp.findWallsForPolygon, and that result is stored back on the room so later
	 * calls reuse it. funcName must be non-null because its length is read.
	 */
	public static void drawRegionWithLabel(Canvas c, Room newRoom, boolean isActive, FloorPlan fp, float degree) {


		ArrayList<WallModel> wallModels;

		if (newRoom.realityWalls != null && newRoom.realityWalls.size() > 0) {
			wallModels = newRoom.realityWalls;
		} else {
			wallModels = fp.findWallsForPolygon(newRoom.points);
			newRoom.realityWalls = wallModels;
		}

		// Walls are matched to edges by position: entry i marks the edge from point i to point i +
		// 1, so when the arc branch runs the wall list must have at least as many entries as there
		// are points.
		int [] iswallarcs = new int[wallModels.size()];

		boolean iswallarc = false;//default straightlines

		for(int i = 0;i < wallModels.size();i++){

			 if (wallModels.get(i).isArcwall == 1) {
				 iswallarcs[i] = 1;
				 iswallarc = true;
			 }
		}

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

		ArrayList<PointF> points = newRoom.points;



		// Rooms without arc walls fill the plain polygon; any arc wall switches to the
		// edge-by-edge path below.
		if (!iswallarc) {

			if (isActive && points!=null && points.size() > 0) {
				Path regionPath = new Path();
				regionPath.moveTo(points.get(0).x, points.get(0).y);
				for (PointF pointF : points) {

					regionPath.lineTo(pointF.x, pointF.y);

				}
				regionPath.lineTo(points.get(0).x, points.get(0).y);
				p.setColor(REGION_COLOR);
				p.setAlpha(123);
				p.setStyle(Style.FILL);

				c.drawPath(regionPath, p);

			}

		} else {

			if (isActive && points !=null && points.size() > 0) {

				Path regionPath = new Path();

				regionPath.moveTo(points.get(0).x, points.get(0).y);

				// At an arc edge the path first reaches point i and then curves to the next point,
				// the index wrapping so the last edge ends at point 0, e.g. with 4 points i = 3
				// gives (3 + 1 + 4) % 4 = 0. The straight lineTo on the next pass lands where the
				// curve already ended and adds no visible edge.
				for(int i = 0;i < points.size();i++){

					if (iswallarcs[i] == 1) {

						PointF arcEndpoint1 = points.get(i);

						PointF arcEndpoint2 = points.get((i + 1 + points.size()) % points.size());


						WallModel hwallModel = wallModels.get(i);

						PointF controlPoint = hwallModel.arcControlPoint;

			            // getControlPoint returns the wall's arcControlPoint with its fractions
			            // dropped, so the curve is steered by that stored point.
			            PointF safeControlPoint = getControlPoint(arcEndpoint1, controlPoint,
								arcEndpoint2);

						regionPath.lineTo(points.get(i).x, points.get(i).y);
						regionPath.quadTo(safeControlPoint.x, safeControlPoint.y, arcEndpoint2.x, arcEndpoint2.y);


					}else{

						regionPath.lineTo(points.get(i).x, points.get(i).y);
					}

				}

				regionPath.lineTo(points.get(0).x, points.get(0).y);

				p.setColor(REGION_COLOR);
				p.setAlpha(123);
				p.setStyle(Style.FILL);

				c.drawPath(regionPath, p);

			}

		}

		// The label is drawn whether or not the room is active; rotating by -degree about the
		// label position turns the text while keeping its anchor fixed.
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		textPaint.setTextSize(30);

		textPaint.setColor(Color.WHITE);

		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);

		Path textPath = new Path();

		Rect bounds = new Rect();
		String funcName = newRoom.funcName;

		textPaint.getTextBounds(funcName, 0, funcName.length(), bounds);

		LogUtil2.logDebug(
				"tagss", "bounds width:" + bounds.width() + ";bounds height:" + bounds.height()
		);

		c.save();

		c.rotate(-degree, newRoom.labelX, newRoom.labelY);

		c.drawText(funcName, newRoom.labelX, newRoom.labelY, textPaint);

		c.restore();

	}

	/**
	 * Draws a round callout at calloutPoint with its text at textPoint. isFresh picks red over
	 * white for the ring and, when active, for the fill; an active callout also shows "T", the
	 * number unless it is -1, a second ring in red or green, and a dashed leader from textPoint to
	 * calloutPoint.
	 */
	public static void drawCircleLabel(Canvas c, TextLabel callout, boolean isActive, boolean isFresh, int number,
			float degree) {

		float lineWidth = ScreenUtil.doubleDimension(1, appContext);

		Paint calloutPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
		calloutPainter.setStyle(Paint.Style.STROKE);
		calloutPainter.setStrokeWidth(lineWidth);

		if (isFresh) {
			calloutPainter.setColor(Color.RED);
		} else {
			calloutPainter.setColor(Color.WHITE);
		}

		PointF circleCenter;

		circleCenter = callout.calloutPoint;

		c.drawCircle(circleCenter.x, circleCenter.y, callout.radius, calloutPainter);

		if (isActive) {
			Paint circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			if (isFresh) {
				circleFillPaint.setColor(Color.RED);
			} else {
				circleFillPaint.setColor(Color.WHITE);
			}

			circleFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

			// The fill radius is radius - lineWidth + 1, so the disc reaches just under the ring
			// already drawn.
			c.drawCircle(circleCenter.x, circleCenter.y, callout.radius - lineWidth + 1, circleFillPaint);

			circleFillPaint.setColor(Color.BLACK);
			circleFillPaint.setTextSize(32);
			circleFillPaint.setTextAlign(Paint.Align.CENTER);
			// The "T" baseline sits two thirds of textTHeight below the center, and the number's
			// baseline at the same height, 10 to the right of center.
			float textTHeight = getTextHeight(calloutPainter);

			c.save();
			c.rotate(-degree, circleCenter.x, circleCenter.y);
			c.drawText("T", circleCenter.x, circleCenter.y + (2 * textTHeight / 3), circleFillPaint);
			c.restore();

			if (number != -1) {
				circleFillPaint.setTextSize(18);
				c.drawText("" + number, circleCenter.x + 10, textTHeight * 2 / 3 + circleCenter.y, circleFillPaint);
			}


			if (isFresh) {
				circleFillPaint.setColor(Color.RED);
			} else {
				circleFillPaint.setColor(Color.GREEN);
			}

			circleFillPaint.setStyle(Paint.Style.STROKE);
			circleFillPaint.setStrokeWidth(lineWidth);
			c.drawCircle(circleCenter.x, circleCenter.y, callout.radius, circleFillPaint);
		}

		if (isActive) {
			LogUtil2.logDebug("temp", "drawtext");
			calloutPainter.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 3));
			Path dottedLinePath = new Path();
			dottedLinePath.moveTo(callout.textPoint.x, callout.textPoint.y);
			dottedLinePath.lineTo(callout.calloutPoint.x, callout.calloutPoint.y);
			c.drawPath(dottedLinePath, calloutPainter);
		}

		calloutPainter.setTextAlign(Paint.Align.CENTER);
		calloutPainter.setStyle(Paint.Style.FILL);
		calloutPainter.setTextSize(25);

		// The text path spans 8000 centered on textPoint, so Align.CENTER places the string
		// centered there and long text still lies on the path.
		Path textPathb = new Path();
		textPathb.moveTo(callout.textPoint.x - 4000, callout.textPoint.y);
		textPathb.lineTo(callout.textPoint.x + 4000, callout.textPoint.y);

		c.save();

		c.rotate(-degree, callout.textPoint.x, callout.textPoint.y);

		c.drawTextOnPath(callout.textString, textPathb, 0, 0, calloutPainter);

		c.restore();

	}

    /**
     * Draws the wall as a plain red line one converted unit wide, with no label.
     */
    public static void drawWallLine(Canvas c, WallModel fsuWall) {

        Paint fLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fLinePaint.setColor(Color.RED);
        fLinePaint.setStyle(Paint.Style.FILL);
        float strokeWidth = ScreenUtil.doubleDimension(1, appContext);
        fLinePaint.setStrokeWidth(strokeWidth);


        c.drawLine(fsuWall.startCorner.posX, fsuWall.startCorner.posY, fsuWall.endCorner.posX,
                fsuWall.endCorner.posY, fLinePaint
        );

   }

	/**
	 * Draws an arc wall as a curve through its arcControlPoint, red when isActive and white
	 * otherwise, then its length label when fp is non-null and "num_switch" is on (default true).
	 * A corner at (0, 0) counts as unset and skips the wall, as does a null control point.
	 */
	public static void drawWallWithLabel(Canvas c, WallModel fsuWall, FloorPlan fp,boolean isActive) {

		PointF startpoint = new PointF(fsuWall.startCorner.posX, fsuWall.startCorner.posY);
		PointF endpoint = new PointF(fsuWall.endCorner.posX, fsuWall.endCorner.posY);



		if (!startpoint.equals(0, 0) && !endpoint.equals(0, 0)) {

			PointF controlPoint = fsuWall.arcControlPoint;
			if(controlPoint!=null){

			drawCurvedArc(startpoint, controlPoint, endpoint, c,isActive);

			boolean isPrecisionMesurement = true;

			if (fp != null && PreferenceHelper.getInstance().getBoolean("num_switch", true)) {
				// The label uses fsuWall.distance as stored rather than a pixel length, and the
				// straight chord between the corners as its path.
				FloorPlanDrawer.drawLengthLabel(c, startpoint, endpoint, fsuWall.distance, fp, isPrecisionMesurement,null);
			}

			}
		}

	}

     /**
      * Passing null as the plan makes drawWallWithLabel skip the length label, so only the curve
      * is drawn; a red line between the asymptote points follows when fixutureAvaiable is set and
      * both points exist.
      */
     public static void drawWallWithAnnotation(Canvas c, WallModel fsuWall,boolean fixutureAvaiable ,boolean isActive) {

			drawWallWithLabel(c,fsuWall,null,isActive);

			if(fixutureAvaiable){

		        Paint fixtureMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				fixtureMarkPaint.setStyle(Paint.Style.FILL);
				fixtureMarkPaint.setColor(Color.RED);



                if(fsuWall.asymptotePoint1!=null&&fsuWall.asymptotePoint2!=null){
                    c.drawLine(fsuWall.asymptotePoint1.x, fsuWall.asymptotePoint1.y, fsuWall.asymptotePoint2.x, fsuWall.asymptotePoint2.y,
                            fixtureMarkPaint);
                }


			}

   }




	/**
	 * Each wall becomes its own dashed green path; a null or empty list draws nothing.
	 */
	public static void drawDashedWalls(Canvas canvas, ArrayList<WallModel> wallModels) {
		if (wallModels != null && wallModels.size() > 0) {
			Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			linePaint.setColor(Color.GREEN);
			linePaint.setStyle(Paint.Style.STROKE);

			linePaint.setPathEffect(new DashPathEffect(new float[] { 10, 10, 10, 10 }, 1));

			for (int j = 0; j < wallModels.size(); j++) {
				WallModel hw = wallModels.get(j);
				Path path = new Path();
				path.moveTo(hw.startCorner.posX, hw.startCorner.posY);
				path.lineTo(hw.endCorner.posX, hw.endCorner.posY);
				canvas.drawPath(path, linePaint);
			}
		}
	}

	/**
	 * Fills the polygon p and writes a label holding labelNumber along the line between the
	 * midpoints of edges 0-3 and 1-2; p needs at least four points. The vertical offset, half of
	 * (edge 0-3 length - text height), lowers the baseline by half the leftover space, e.g. an
	 * edge of 60 and text height 40 give 10.
	 */
	public static void drawViewLabel(Canvas c, ArrayList<PointF> p, int labelNumber) {

		Paint p1 = new Paint();
		p1.setStyle(Paint.Style.FILL);
		p1.setAntiAlias(true);
		p1.setColor(ROOM_FILL_COLOR);

		Path path = new Path();
		path.moveTo(p.get(0).x, p.get(0).y);
		for (int i = 1; i < p.size(); i++) {

			path.lineTo(p.get(i).x, p.get(i).y);

		}
		path.lineTo(p.get(0).x, p.get(0).y);
		c.drawPath(path, p1);

		float w1 = p.get(0).x - (p.get(0).x - p.get(3).x) / 2;
		float h1 = p.get(0).y - (p.get(0).y - p.get(3).y) / 2;

		float w2 = p.get(1).x - (p.get(1).x - p.get(2).x) / 2;
		float h2 = p.get(1).y - (p.get(1).y - p.get(2).y) / 2;

		p1.setColor(Color.WHITE);
		p1.setTextSize(33);
		p1.setTextAlign(Paint.Align.CENTER);

		Path p3 = new Path();
		p3.moveTo(w1, h1);
		p3.lineTo(w2, h2);
		float length = GeometryUtil.distance(p.get(0), p.get(3));
		float textHeight = getTextHeight(p1);
		float verticalOffset = (length - textHeight) / 2;

		c.drawTextOnPath("查看(" + labelNumber + ")", p3, 0, verticalOffset, p1);

	}

	/**
	 * Dispatches each structure by boxesType: 2001 to drawSymbolByName, 2003 to drawFydItem, 2004
	 * to drawItemSymbol, and 2002 by name to drawColumnItem for "圆柱" and "裸管道", drawPipeItem for
	 * names found in the combined literal, and drawCrossedRectItem for the rest. Everything is
	 * drawn inactive, and other type codes are skipped.
	 */
	public static void drawStructures(Canvas c, ArrayList<StructureModel> structures, FloorPlan fp) {

		for (StructureModel fsuItem : structures) {

			if (2001 == fsuItem.boxesType) {

				drawSymbolByName(c, fsuItem, false, false, true, fp);

			} else if (2003 == fsuItem.boxesType) {

				drawFydItem(c, fsuItem, false, false, true);

			} else if (2002 == fsuItem.boxesType) {

				if (!"圆柱".equals(fsuItem.boxName) && !"裸管道".equals(fsuItem.boxName)) {

					// contains is a substring test, so any fragment of the literal matches, not
					// only a whole name.
					if ("方柱、风道、包管道".contains(fsuItem.boxName)) {
						drawPipeItem(c, fsuItem, false, false, false, false);
					} else {
						drawCrossedRectItem(c, fsuItem, false, false, false, false);
					}

				} else {
					drawColumnItem(c, fsuItem, false, false, false, false);
				}

			} else if (fsuItem.boxesType == 2004) {

				drawItemSymbol(c, fsuItem, false, false, true, fp);

			}

		}

	}

	/**
	 * With more than one wall every wall is drawn straight with its length, arc walls included; a
	 * single wall is curved when it is an arc and straight otherwise. Null or empty lists draw
	 * nothing.
	 */
	public static void drawWallsAuto(Canvas c, ArrayList<WallModel> wallModels, FloorPlan fp,boolean isActive) {

		if (wallModels != null && wallModels.size() > 1) {
			drawWallsWithLength(c, wallModels, fp);
		} else if (wallModels != null && wallModels.size() == 1) {

			WallModel wallModel = wallModels.get(0);

			if (wallModel.isArcwall == 1) {

				FloorPlanDrawer.drawWallWithLabel(c, wallModels.get(0), fp,isActive);

			} else {
				drawWallsWithLength(c, wallModels, fp);
			}

		}

	}

	/**
	 * tWall holds x1, y1, x2, y2 in that order and needs at least four entries.
	 */
	public static void drawDashedFloatLine(Canvas c, float[] tWall) {

		LogUtil2.logDebug("SD", tWall.toString());

		Paint fLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fLinePaint.setColor(Color.GREEN);
		fLinePaint.setStyle(Paint.Style.STROKE);
		fLinePaint.setPathEffect(new DashPathEffect(new float[] { 10, 10, 10, 10 }, 1));

		Path assistantPath = new Path();
		assistantPath.moveTo(tWall[0], tWall[1]);
		assistantPath.lineTo(tWall[2], tWall[3]);
		c.drawPath(assistantPath, fLinePaint);
	}

	/**
	 * Red dashed quadratic curve from startPoint to endPoint, steered by the control point
	 * getControlPoint derives from arcCenterPoint; drawAngleMark uses it.
	 */
	public static void drawCurvedDashedArc(PointF startPoint, PointF arcCenterPoint, PointF endPoint, Canvas canvas) {
		PointF controlPoint = getControlPoint(startPoint, arcCenterPoint, endPoint);
		Path pathArc = new Path();
		pathArc.moveTo(startPoint.x, startPoint.y);
		pathArc.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
		Paint asymptoteSegmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		asymptoteSegmentPaint.setColor(Color.RED);
		asymptoteSegmentPaint.setStyle(Paint.Style.STROKE);
		asymptoteSegmentPaint.setPathEffect(new DashPathEffect(new float[] { 10, 10, 10, 10 }, 1));
		float fixutureDiameter = ScreenUtil.doubleDimension(1, appContext);
		asymptoteSegmentPaint.setStrokeWidth(fixutureDiameter);

		canvas.drawPath(pathArc, asymptoteSegmentPaint);
	}

	/**
	 * Solid quadratic curve, red when highColor is set and white otherwise, with arcCenterPoint as
	 * control point after its fractions are dropped. A quadratic curve's middle lies halfway
	 * between the chord midpoint and the control point, e.g. endpoints (0, 0) and (100, 0) with
	 * control (50, 40) give a middle at (50, 20).
	 */
	public static void drawCurvedArc(PointF startPoint, PointF arcCenterPoint, PointF endPoint, Canvas canvas,boolean highColor) {
		PointF controlPoint = getControlPoint(startPoint, arcCenterPoint, endPoint);
		Path pathArc = new Path();
		pathArc.moveTo(startPoint.x, startPoint.y);
		pathArc.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
		Paint asymptoteSegmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if(highColor){
			asymptoteSegmentPaint.setColor(Color.RED);
		}else{
			asymptoteSegmentPaint.setColor(Color.WHITE);
		}

		asymptoteSegmentPaint.setStyle(Paint.Style.STROKE);
		float fixutureDiameter = ScreenUtil.doubleDimension(1, appContext);
		asymptoteSegmentPaint.setStrokeWidth(fixutureDiameter);

		canvas.drawPath(pathArc, asymptoteSegmentPaint);
	}

	/**
	 * Draws each outer line, splitting those that run along an already drawn arc wall. With no arc
	 * walls or no overlap a line is drawn straight. Otherwise the first overlapping wall decides
	 * the split: a null or empty result curves the whole line, else the last piece is curved and,
	 * with one overlapping wall, the others are drawn straight.
	 */
	private static void drawSegmentsSplit(ArrayList<BoxModel> outsideWallLines,ArrayList<WallModel> drawedWalls,FloorPlan fp,Canvas canvas) {

		ArrayList<BoxModel> newLines = new ArrayList<BoxModel>();

	    for (BoxModel outsideWallLine : outsideWallLines) {

		    if(drawedWalls.size() > 0){

		        ArrayList<WallModel> overlapWalls = FloorPlanDrawer.filterWallsNearSegment(outsideWallLine,drawedWalls);

		    if (overlapWalls.size() > 0){

			        ArrayList<BoxModel> splitLines = FloorPlanDrawer.splitSegmentByWall(overlapWalls.get(0), outsideWallLine,fp);

			        if (splitLines == null || splitLines.size() == 0) {


					PointF arcCenterPoint = FloorPlanDrawer.computeLabelPosition(outsideWallLine, overlapWalls.get(0),fp);

					FloorPlanDrawer.drawCurvedArc(outsideWallLine.start, arcCenterPoint, outsideWallLine.end, canvas,false);

		        } else {
					for (int i = 0; i < splitLines.size(); i++) {

					    BoxModel tempOutsideWallLine = splitLines.get(i);

					    if (i == splitLines.size() - 1) {

					        PointF arcCenterPoint = FloorPlanDrawer.computeLabelPosition(tempOutsideWallLine,overlapWalls.get(0), fp);

					        FloorPlanDrawer.drawCurvedArc(tempOutsideWallLine.start, arcCenterPoint, tempOutsideWallLine.end, canvas,false);

					    } else if (overlapWalls.size() == 1) {
					             FloorPlanDrawer.drawLineSegment(canvas, tempOutsideWallLine.start, tempOutsideWallLine.end);
					    } else if (overlapWalls.size() >= 2) {

					            // With two or more overlapping walls the non-final pieces are
					            // collected and passed through this method again, so each is
					            // matched against the arc walls once more.
					            newLines.add(tempOutsideWallLine);

					         }
					}

				}

			} else {
			    FloorPlanDrawer.drawLineSegment(canvas, outsideWallLine.start, outsideWallLine.end);
			}
		}

		else {
				FloorPlanDrawer.drawLineSegment(canvas, outsideWallLine.start, outsideWallLine.end);
		}
		}
		// The recursion runs once after the loop and handles the collected pieces of all outer
		// lines together.
		if(newLines.size() > 0){

			drawSegmentsSplit(newLines,drawedWalls,fp,canvas);

		}

	}

	/**
	 * Same style as drawTouchPoint with a disc of the converted 15 radius and a red ring at 0.6 of
	 * it.
	 */
	public static void drawRoundMarker(Canvas c, PointF markPosition) {

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.parseColor("#66aaaaaa"));
		p.setStyle(Paint.Style.FILL);
		float radius = ScreenUtil.doubleDimension(15, appContext);
		c.drawCircle(markPosition.x, markPosition.y, radius, p);

		p.setStyle(Paint.Style.STROKE);
		float strokeWidth = ScreenUtil.doubleDimension(1, appContext);
		p.setStrokeWidth(strokeWidth);
		p.setColor(Color.RED);
		c.drawCircle(markPosition.x, markPosition.y, radius * 0.6f, p);

	}

	/**
	 * White dashed line, 10 on and 10 off with no phase, between two points.
	 */
	static void drawDashedSegment(Canvas canvas, PointF from, PointF to) {

		Paint minePaint = new Paint();
		minePaint.setColor(Color.WHITE);
		minePaint.setAntiAlias(true);
		minePaint.setStyle(Paint.Style.STROKE);

		minePaint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));

		Path path1 = new Path();
		path1.moveTo(from.x, from.y);
		path1.lineTo(to.x, to.y);
		canvas.drawPath(path1, minePaint);

	}

	/**
	 * Draws symbols from the converted 5.5 diameter for five names and then the guide marks. Any
	 * other name goes to drawItemSymbol and the method returns at once, because drawItemSymbol
	 * draws the marks itself and they would otherwise appear twice.
	 */
	public static void drawSymbolByName(Canvas c, StructureModel fsuItem, boolean hiddenLine, boolean isActive,
			boolean finish, FloorPlan fp) {

		String itemType = fsuItem.boxName;

		float fixutureDiameter = ScreenUtil.doubleDimension(5.5f, appContext);

		Paint fLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fLinePaint.setStyle(Paint.Style.STROKE);
		float strokeWidth = ScreenUtil.doubleDimension(1, appContext);
		fLinePaint.setStrokeWidth(strokeWidth);

		if (isActive) {
			fLinePaint.setColor(Color.RED);
		} else {
			fLinePaint.setColor(DEFAULT_STROKE_COLOR);
		}

		// Circle crossed by a horizontal diameter.
		if ("马桶".equals(itemType)) {

			PointF closestPoint = fsuItem.circleCentre;

			PointF fixtureUpoint = new PointF(closestPoint.x - fixutureDiameter / 2, closestPoint.y);
			PointF fixtureDpoint = new PointF(closestPoint.x + fixutureDiameter / 2, closestPoint.y);
			c.drawLine(fixtureUpoint.x, fixtureUpoint.y, fixtureDpoint.x, fixtureDpoint.y, fLinePaint);

			c.drawCircle(closestPoint.x, closestPoint.y, fixutureDiameter / 2, fLinePaint);

		} else if ("地漏".equals(itemType)) {

			// Circle crossed by both a horizontal and a vertical diameter.
			PointF closestPoint = fsuItem.circleCentre;

			PointF ndeditPoint_Left = new PointF(closestPoint.x - fixutureDiameter / 2, closestPoint.y);
			PointF ndeditPoint_Right = new PointF(closestPoint.x + fixutureDiameter / 2, closestPoint.y);

			PointF ndeditPoint_Up = new PointF(closestPoint.x, closestPoint.y - fixutureDiameter / 2);
			PointF ndeditPoint_Down = new PointF(closestPoint.x, closestPoint.y + fixutureDiameter / 2);

			c.drawLine(ndeditPoint_Left.x, ndeditPoint_Left.y, ndeditPoint_Right.x, ndeditPoint_Right.y, fLinePaint);

			c.drawLine(ndeditPoint_Up.x, ndeditPoint_Up.y, ndeditPoint_Down.x, ndeditPoint_Down.y, fLinePaint);

			c.drawCircle(closestPoint.x, closestPoint.y, fixutureDiameter / 2, fLinePaint);

		} else if ("下水位".equals(itemType)) {

			// A plain circle.
			PointF closestPoint = fsuItem.circleCentre;

			c.drawCircle(closestPoint.x, closestPoint.y, fixutureDiameter / 2, fLinePaint);

		} else if ("上水位".equals(itemType)) {

			// Rectangle doubleDimension(10) wide and half as tall, centered on the fixture, with
			// two circles of radius a sixth of that width at a quarter and three quarters across,
			// at mid height.
			PointF closestPoint = fsuItem.circleCentre;

			float fixutureDiameterRec = ScreenUtil.doubleDimension(10, appContext);

			PointF p1 = new PointF(closestPoint.x - fixutureDiameterRec / 2,
					closestPoint.y - fixutureDiameterRec / 4f
			);
			PointF p2 = new PointF(closestPoint.x + fixutureDiameterRec / 2,
					closestPoint.y - fixutureDiameterRec / 4f
			);
			PointF p3 = new PointF(closestPoint.x + fixutureDiameterRec / 2,
					closestPoint.y + fixutureDiameterRec / 4f
			);
			PointF p4 = new PointF(closestPoint.x - fixutureDiameterRec / 2,
					closestPoint.y + fixutureDiameterRec / 4f
			);

			Vector2D p1Vector = new Vector2D(p2.x - p1.x, p2.y - p1.y);
			float lenth = GeometryUtil.distance(p1, p2);
			Vector2D p1Vectors = p1Vector.normalize().scale(lenth / 4);

			PointF p12 = new PointF(p1.x + p1Vectors.x, p1.y + p1Vectors.y);
			Vector2D p13Vectors = p1Vectors.scale(2);
			PointF p13 = new PointF(p12.x + p13Vectors.x, p12.y + p13Vectors.y);

			Vector2D p14Vector = new Vector2D(p4.x - p1.x, p4.y - p1.y);
			lenth = GeometryUtil.distance(p1, p4);
			Vector2D p14Vectors = p14Vector.normalize().scale(lenth / 2);

			PointF p12a = new PointF(p12.x + p14Vectors.x, p12.y + p14Vectors.y);

			PointF p12b = new PointF(p13.x + p14Vectors.x, p13.y + p14Vectors.y);

			c.drawCircle(p12a.x, p12a.y, fixutureDiameterRec / 6, fLinePaint);

			c.drawCircle(p12b.x, p12a.y, fixutureDiameterRec / 6, fLinePaint);

			Path fixturemarkPath1 = new Path();
			fixturemarkPath1.moveTo(p1.x, p1.y);
			fixturemarkPath1.lineTo(p2.x, p2.y);
			fixturemarkPath1.lineTo(p3.x, p3.y);
			fixturemarkPath1.lineTo(p4.x, p4.y);
			fixturemarkPath1.lineTo(p1.x, p1.y);
			c.drawPath(fixturemarkPath1, fLinePaint);

		} else if ("地插".equals(itemType)) {

			// Fixed 30-unit square without conversion, with three short strokes: at a quarter and
			// three quarters across, each from a quarter to half the height up from the bottom
			// edge, and in the middle from half to three quarters up. Example: centered at (0, 0),
			// the strokes run x = -7.5 and x = 7.5 from y = 7.5 to 0, and x = 0 from y = 0 to
			// -7.5.
			PointF closestPoint = fsuItem.circleCentre;

			float fixutureDiameterRec = 30;

			PointF p1 = new PointF(closestPoint.x - fixutureDiameterRec / 2,
					closestPoint.y - fixutureDiameterRec / 2
			);
			PointF p2 = new PointF(closestPoint.x + fixutureDiameterRec / 2,
					closestPoint.y - fixutureDiameterRec / 2
			);
			PointF p3 = new PointF(closestPoint.x + fixutureDiameterRec / 2,
					closestPoint.y + fixutureDiameterRec / 2
			);
			PointF p4 = new PointF(closestPoint.x - fixutureDiameterRec / 2,
					closestPoint.y + fixutureDiameterRec / 2
			);

			Vector2D p1Vector = new Vector2D(p3.x - p4.x, p3.y - p4.y);
			float lenth = GeometryUtil.distance(p4, p3);
			Vector2D p1Vectors = p1Vector.normalize().scale(lenth / 4);

			PointF p12Return = new PointF(p4.x + p1Vectors.x, p4.y + p1Vectors.y);
			PointF p13 = new PointF(p12Return.x + p1Vectors.x, p12Return.y + p1Vectors.y);
			PointF p14 = new PointF(p13.x + p1Vectors.x, p13.y + p1Vectors.y);

			Vector2D p14Vector = new Vector2D(p1.x - p4.x, p1.y - p4.y);
			lenth = GeometryUtil.distance(p4, p1);
			Vector2D p14Vectors = p14Vector.normalize().scale(lenth / 4);

			PointF p12 = new PointF(p12Return.x + p14Vectors.x, p12Return.y + p14Vectors.y);
			PointF p13Return = new PointF(p12.x + p14Vectors.x, p12.y + p14Vectors.y);
			PointF p12a = new PointF(p14.x + p14Vectors.x, p14.y + p14Vectors.y);
			PointF p13a = new PointF(p12a.x + p14Vectors.x, p12a.y + p14Vectors.y);

			Vector2D p15Vectors = p14Vectors.scale(2);

			PointF p14b = new PointF(p13.x + p15Vectors.x, p13.y + p15Vectors.y);
			Vector2D p16Vectors = p15Vectors.scale(0.5f);
			PointF p15b = new PointF(p14b.x + p16Vectors.x, p14b.y + p16Vectors.y);

			c.drawLine(p12.x, p12.y, p13Return.x, p13Return.y, fLinePaint);
			c.drawLine(p14b.x, p14b.y, p15b.x, p15b.y, fLinePaint);
			c.drawLine(p12a.x, p12a.y, p13a.x, p13a.y, fLinePaint);

			Path fixturemarkPath1 = new Path();
			fixturemarkPath1.moveTo(p4.x, p4.y);
			fixturemarkPath1.lineTo(p3.x, p3.y);
			fixturemarkPath1.lineTo(p2.x, p2.y);
			fixturemarkPath1.lineTo(p1.x, p1.y);
			fixturemarkPath1.lineTo(p4.x, p4.y);
			c.drawPath(fixturemarkPath1, fLinePaint);

		} else {
			drawItemSymbol(c, fsuItem, hiddenLine, isActive, finish, fp);
			return;
		}

		drawFixtureMarks(c, fsuItem, isActive, hiddenLine);

	}

	/**
	 * Draws a round column whose diameter is fsuItem.diameter * 0.05 converted through
	 * ScreenUtil.doubleDimension, e.g. 600 becomes 30 before conversion. The outline circle is
	 * always drawn, then an X for "圆柱" or an inner circle 10 smaller in radius for "裸管道", then the
	 * guide marks.
	 */
	public static void drawColumnItem(Canvas c, StructureModel fsuItem, boolean hiddenLine, boolean isActive,
			boolean finish, boolean fixedLineVisibility) {

		String itemType = fsuItem.boxName;
		float diameterMinSize = 0.05f * fsuItem.diameter;
		float fixutureDiameter = ScreenUtil.doubleDimension(diameterMinSize, appContext);

		Paint fLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fLinePaint.setStyle(Paint.Style.STROKE);
		float strokeWidth = ScreenUtil.doubleDimension(1, appContext);
		fLinePaint.setStrokeWidth(strokeWidth);

		if (isActive) {
			fLinePaint.setColor(Color.RED);
		} else {
			fLinePaint.setColor(DEFAULT_STROKE_COLOR);
		}

		PointF recCenterPoint = fsuItem.circleCentre;

		c.drawCircle(recCenterPoint.x, recCenterPoint.y, fixutureDiameter / 2, fLinePaint);

		if ("圆柱".equals(itemType)) {

			PointF startPoint = new PointF(recCenterPoint.x - fixutureDiameter / 2, recCenterPoint.y);
			PointF endPoint = new PointF(recCenterPoint.x + fixutureDiameter / 2, recCenterPoint.y);

			// The diameter line is drawn after a 45 turn and again after a further 90, i.e. at 45
			// and 135 degrees, giving two perpendicular diagonals; restore undoes both turns.
			c.save();
			c.rotate(45, recCenterPoint.x, recCenterPoint.y);

			c.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, fLinePaint);

			c.rotate(90, recCenterPoint.x, recCenterPoint.y);
			c.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, fLinePaint);

			c.restore();

		} else if ("裸管道".equals(itemType)) {

			c.drawCircle(recCenterPoint.x, recCenterPoint.y, fixutureDiameter / 2 - 10, fLinePaint);

		}

		drawFixtureMarks(c, fsuItem, isActive, hiddenLine);

	}

	/**
	 * Draws a six-point opening as the outline 0-1-5-4 with both diagonals 0-5 and 4-1, then the
	 * red asymptote line when hiddenLine is set; other point counts draw nothing.
	 */
	public static void drawOpeningFrame(Canvas c, Opening fsuOpening, boolean hiddenLine, boolean isActive,boolean finish) {

		ArrayList<PointF> points = null;

		if (finish) {
			points = fsuOpening.points;

		} else {
			points = fsuOpening.points;
		}

		if (points != null && points.size() == 6) {

			LogUtil2.logDebug("draw1", "drawOpendingView");

			Paint fLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			fLinePaint.setStyle(Paint.Style.STROKE);
			float strokeWidth = ScreenUtil.doubleDimension(1, appContext);
			fLinePaint.setStrokeWidth(strokeWidth);

			if (isActive) {
				fLinePaint.setColor(Color.RED);
			} else {
				fLinePaint.setColor(WINDOW_COLOR);
			}

			Path path1 = new Path();
			path1.moveTo(points.get(0).x, points.get(0).y);
			path1.lineTo(points.get(1).x, points.get(1).y);
			path1.lineTo(points.get(5).x, points.get(5).y);
			path1.lineTo(points.get(4).x, points.get(4).y);
			path1.lineTo(points.get(0).x, points.get(0).y);
			c.drawPath(path1, fLinePaint);

			Path diagonalPath1 = new Path();
			diagonalPath1.moveTo(points.get(0).x, points.get(0).y);
			diagonalPath1.lineTo(points.get(5).x, points.get(5).y);
			c.drawPath(diagonalPath1, fLinePaint);

			Path diagonalPath2 = new Path();
			diagonalPath2.moveTo(points.get(4).x, points.get(4).y);
			diagonalPath2.lineTo(points.get(1).x, points.get(1).y);
			c.drawPath(diagonalPath2, fLinePaint);

			fLinePaint.setColor(Color.RED);

			if (fsuOpening.asymptotePoint1 != null && fsuOpening.asymptotePoint2 != null && hiddenLine) {

				c.drawLine(fsuOpening.asymptotePoint1.x, fsuOpening.asymptotePoint1.y, fsuOpening.asymptotePoint2.x,
						fsuOpening.asymptotePoint2.y, fLinePaint
				);

			}

		}

	}


	/**
	 * Draws the wall as a dashed guide through drawDashedFloatLine; any exception raised while
	 * reading the corners or drawing is caught and dropped, so a wall with a null corner draws
	 * nothing.
	 */
	public static void drawWallSafe(Canvas c,WallModel wallModel){

		try{

		PointF fp = wallModel.startCorner.toPointF();
        PointF sp = wallModel.endCorner.toPointF();

        FloorPlanDrawer.drawDashedFloatLine(c, new float[] { fp.x, fp.y, sp.x, sp.y });

		}catch(Exception e){

		}
	}



	/**
	 * White wall line with its stored distance on the line itself as a precision label; null or
	 * empty lists draw nothing.
	 */
	public static void drawWallLabels(Canvas c, ArrayList<WallModel> alignWalls) {
		if (alignWalls != null && alignWalls.size() > 0) {

			for (WallModel hw : alignWalls) {
				PointF fp = new PointF(hw.startCorner.posX, hw.startCorner.posY);
				PointF sp = new PointF(hw.endCorner.posX, hw.endCorner.posY);
				drawColoredLine(c, fp, sp, Color.WHITE);
				drawLengthTextOnLine(c, fp, sp, hw.distance, true, Color.WHITE);
			}
		}
	}

	/**
	 * Walls with a corner at (0, 0) are skipped as unset; the rest are drawn straight and labelled
	 * with their stored distance when "num_switch" is on.
	 */
	private static void drawWallsWithLength(Canvas c, ArrayList<WallModel> updateWalls, FloorPlan fp) {
		for (WallModel hw : updateWalls) {

			PointF start = new PointF(hw.startCorner.posX, hw.startCorner.posY);
			PointF end = new PointF(hw.endCorner.posX, hw.endCorner.posY);
			if (start.equals(0, 0) || end.equals(0, 0))
				continue;

			FloorPlanDrawer.drawLineSegment(c, start, end);
			boolean isPrecisionMesurement = true;
			if (PreferenceHelper.getInstance().getBoolean("num_switch", true)) {
				FloorPlanDrawer.drawLengthLabel(c, start, end, hw.distance, fp, isPrecisionMesurement,null);
			}
		}
	}

	public static void drawRedDot(Canvas c, PointF redPoint) {

		if (redPoint != null) {

			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.RED);
			p.setStyle(Paint.Style.FILL);

			c.drawCircle(redPoint.x, redPoint.y, 10, p);
		}

	}

	/**
	 * Draws a four-point structure as a closed quad plus a mark chosen by name: both diagonals for
	 * "方柱", a filled triangle over points 0, 2 and 3 for "风道", and for "包管道" a circle at the
	 * middle of diagonal 0-2 whose radius is half the shorter of edges 0-1 and 0-3 minus 2, e.g.
	 * edges of 40 and 60 give 18. Guide marks follow the same rules as drawCrossedRectItem.
	 */
	public static void drawPipeItem(Canvas c, StructureModel fsuItem, boolean hiddenLine, boolean isActive,
			boolean finish, boolean fixedLineVisibility) {

		ArrayList<PointF> points;

		if (finish) {
			points = fsuItem.points;

		} else {
			points = fsuItem.points;
		}

		if (points != null && points.size() == 4) {

			Paint fLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			fLinePaint.setStyle(Paint.Style.STROKE);
			float strokeWidth = ScreenUtil.doubleDimension(1, appContext);
			fLinePaint.setStrokeWidth(strokeWidth);

			if (isActive) {
				fLinePaint.setColor(Color.RED);
			} else {
				fLinePaint.setColor(WALL_STROKE_COLOR);
			}

			Path fontPathc = new Path();
			fontPathc.moveTo(points.get(0).x, points.get(0).y);
			fontPathc.lineTo(points.get(1).x, points.get(1).y);
			fontPathc.lineTo(points.get(2).x, points.get(2).y);
			fontPathc.lineTo(points.get(3).x, points.get(3).y);
			fontPathc.lineTo(points.get(0).x, points.get(0).y);

			c.drawPath(fontPathc, fLinePaint);

			if ("方柱".equals(fsuItem.boxName)) {

				Path fontPathb = new Path();
				fontPathb.moveTo(points.get(0).x, points.get(0).y);
				fontPathb.lineTo(points.get(2).x, points.get(2).y);

				c.drawPath(fontPathb, fLinePaint);

				Path fontPathd = new Path();
				fontPathd.moveTo(points.get(1).x, points.get(1).y);
				fontPathd.lineTo(points.get(3).x, points.get(3).y);

				c.drawPath(fontPathd, fLinePaint);

			} else if ("风道".equals(fsuItem.boxName)) {

				Path fontPathb = new Path();
				fontPathb.moveTo(points.get(0).x, points.get(0).y);
				fontPathb.lineTo(points.get(2).x, points.get(2).y);
				fontPathb.lineTo(points.get(3).x, points.get(3).y);

				fLinePaint.setStyle(Paint.Style.FILL);
				c.drawPath(fontPathb, fLinePaint);

			} else if ("包管道".equals(fsuItem.boxName)) {

				float dis1 = GeometryUtil.distance(points.get(0), points.get(1));
				float dis2 = GeometryUtil.distance(points.get(0), points.get(3));

				float r = dis1 < dis2 ? dis1 : dis2;

				c.drawCircle((points.get(0).x + points.get(2).x) / 2, (points.get(0).y + points.get(2).y) / 2,
						r / 2 - 2, fLinePaint
				);

			}

			// Resets the style the triangle branch changed to FILL before the paint is reused.
			fLinePaint.setStyle(Paint.Style.STROKE);

			if (fixedLineVisibility) {

				drawFixtureMarks(c, fsuItem, isActive, hiddenLine);

			} else {

				fLinePaint.setColor(Color.RED);

				if (fsuItem.contraryPoint != null && !fsuItem.contraryPoint.equals(0, 0)
						&& fsuItem.droopPoint != null && !fsuItem.droopPoint.equals(0, 0)) {

					LogUtil2.logDebug("11111", "在房间不靠墙");

					drawFixtureMarks(c, fsuItem, isActive, hiddenLine);
				} else if (fsuItem.asymptotePoint1 != null && fsuItem.asymptotePoint2 != null && hiddenLine) {

					c.drawLine(fsuItem.asymptotePoint1.x, fsuItem.asymptotePoint1.y, fsuItem.asymptotePoint2.x,
							fsuItem.asymptotePoint2.y, fLinePaint
					);

				}

			}

		}

	}

	public static void drawFlutterWindow(Canvas c, Opening fsuOpening, boolean hiddenLine, boolean isActive,
			boolean finish) {

		ArrayList<PointF> points;

		if (finish) {
			points = fsuOpening.points;
		} else {
			points = fsuOpening.points;
		}

		if (points != null && points.size() == 8) {

			LogUtil2.logDebug("draw1", "drawFlutterWindow");

			Paint fLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			fLinePaint.setStyle(Paint.Style.STROKE);
			float strokeWidth = ScreenUtil.doubleDimension(1, appContext);

			fLinePaint.setStrokeWidth(strokeWidth);

			if (isActive) {
				fLinePaint.setColor(Color.RED);
			} else {
				fLinePaint.setColor(FLUTTER_FRAME_COLOR);
			}

			Path fPath2 = new Path();
			fPath2.moveTo(points.get(0).x, points.get(0).y);
			fPath2.lineTo(points.get(4).x, points.get(4).y);
			fPath2.lineTo(points.get(5).x, points.get(5).y);
			fPath2.lineTo(points.get(1).x, points.get(1).y);
			c.drawPath(fPath2, fLinePaint);

			fLinePaint.setColor(FLUTTER_LINE_COLOR);

			Path fontpath = new Path();
			fontpath.moveTo(points.get(2).x, points.get(2).y);
			fontpath.lineTo(points.get(6).x, points.get(6).y);
			fontpath.lineTo(points.get(7).x, points.get(7).y);
			fontpath.lineTo(points.get(3).x, points.get(3).y);

			if (finish) {
				c.drawPath(fontpath, fLinePaint);
			} else {
				c.drawPath(fontpath, fLinePaint);
			}

			fLinePaint.setColor(Color.RED);

			if (fsuOpening.asymptotePoint1 != null && fsuOpening.asymptotePoint2 != null && hiddenLine) {

				c.drawLine(fsuOpening.asymptotePoint1.x, fsuOpening.asymptotePoint1.y, fsuOpening.asymptotePoint2.x,
						fsuOpening.asymptotePoint2.y, fLinePaint
				);

			}

		}

	}

    /**
     * Draws a six-point opening as the outline 0-1-4-5; for the name "墙标" the name is written
     * along the line between the midpoints of edges 0-5 and 1-4, and the red asymptote line
     * follows when foldedlinVisibility is set. A null opening or another point count draws
     * nothing.
     */
    public static void drawWallMarkedOpening(Canvas c, Opening fsuOpening, boolean finish,boolean foldedlinVisibility, boolean isActive) {

                if(fsuOpening != null){

                	ArrayList<PointF> points;

        			if(finish){
        				points = fsuOpening.points;
        			}else{
        				points = fsuOpening.points;
        			}


                    if(points != null&&points.size() == 6){


                            Paint fLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                            fLinePaint.setStyle(Style.STROKE);

                            float strokeWidth = ScreenUtil.doubleDimension(1, appContext);

                            fLinePaint.setStrokeWidth(strokeWidth);

                            if(isActive){

                                fLinePaint.setColor(Color.RED);

                            }else{

                                fLinePaint.setColor(OPENING_STROKE_COLOR);

                            }

                            Path b1 =new Path();
                            b1.moveTo(points.get(0).x, points.get(0).y);
                            b1.lineTo(points.get(1).x, points.get(1).y);
                            b1.lineTo(points.get(4).x, points.get(4).y);
                            b1.lineTo(points.get(5).x, points.get(5).y);
                            b1.lineTo(points.get(0).x, points.get(0).y);
                            c.drawPath(b1, fLinePaint);

                            if(isActive){
                                fLinePaint.setColor(Color.RED);
                            }else{
                                fLinePaint.setColor(Color.WHITE);
                            }

                            fLinePaint.setTextSize(25);
                            fLinePaint.setTextAlign(Paint.Align.CENTER);
                            fLinePaint.setStyle(Style.FILL);

                            String opendingName = fsuOpening.openingName;

                            if("墙标".equals(opendingName)){

                              // p0 - (p0 - p5) / 2 is the midpoint of edge 0-5, and likewise for
                              // edge 1-4; the quarter-height vertical offset lowers the baseline
                              // so the name sits near the middle of that line.
                              float widthMiddleX = points.get(0).x - (points.get(0).x - points.get(5).x)/2;
                              float widthMiddleY = points.get(0).y - (points.get(0).y - points.get(5).y)/2;

                              float heightMiddleX = points.get(1).x - (points.get(1).x - points.get(4).x)/2;
                              float heightMiddleY = points.get(1).y - (points.get(1).y - points.get(4).y)/2;

                              Path path1 = new Path();

                              path1.moveTo(widthMiddleX, widthMiddleY);
                              path1.lineTo(heightMiddleX,heightMiddleY );

                              float diff = GeometryUtil.distance(points.get(0),points.get(5));

                              float textHeight = getTextHeight(fLinePaint);

                              c.drawTextOnPath(opendingName, path1, 0, textHeight / 2 / 2, fLinePaint);

                            }

                            if (foldedlinVisibility && fsuOpening.asymptotePoint1 != null && fsuOpening.asymptotePoint2 != null) {
                                fLinePaint.setColor(Color.RED);
                                c.drawLine(fsuOpening.asymptotePoint1.x, fsuOpening.asymptotePoint1.y, fsuOpening.asymptotePoint2.x, fsuOpening.asymptotePoint2.y, fLinePaint);
                            }

                    }

                }

	    }

	/**
	 * Draws six-point wall fixtures by openingName. "水表" is a circle with a diagonal stroke at the
	 * box center and no outline; the other known names draw the outline 0-1-4-5 plus a mark
	 * inside, then the red asymptote line when foldedlinVisibility is set. A null opening or
	 * another point count draws nothing.
	 */
	public static void drawFixtureSymbol(Canvas c, Opening fsuOpening, boolean finish, boolean foldedlinVisibility, boolean isActive) {

		if (fsuOpening != null) {

			ArrayList<PointF> points;

			if (finish) {
				points = fsuOpening.points;
			} else {
				points = fsuOpening.points;
			}

			Path b1 = new Path();

			if (points != null && points.size() == 6) {

				Paint fLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

				fLinePaint.setStyle(Paint.Style.STROKE);
				float strokeWidth = ScreenUtil.doubleDimension(1, appContext);
				fLinePaint.setStrokeWidth(strokeWidth);

				if (isActive) {
					fLinePaint.setColor(Color.RED);
				} else {
					fLinePaint.setColor(OPENING_STROKE_COLOR);
				}

				String opendingName = fsuOpening.openingName;

				if ("水表".equals(opendingName)) {

					// Center of the box, taken as the midpoint of the midpoints of edges 0-1 and
					// 4-5.
					float middleX11 = (points.get(0).x + points.get(1).x) / 2;
					float middleY11 = (points.get(0).y + points.get(1).y) / 2;

					PointF middlePoint1 = new PointF(middleX11, middleY11);

					float middleX12 = (points.get(4).x + points.get(5).x) / 2;
					float middleY12 = (points.get(5).y + points.get(4).y) / 2;

					PointF middlePoint2 = new PointF(middleX12, middleY12);

					float middleX13 = (middlePoint1.x + middlePoint2.x) / 2;
					float middleY13 = (middlePoint1.y + middlePoint2.y) / 2;

					PointF markerCenter = new PointF(middleX13, middleY13);

					float markerDiameter = ScreenUtil.doubleDimension(6, MeasureApi.mContext);

					PointF markerUpoint = new PointF(markerCenter.x - markerDiameter / 2, markerCenter.y);

					PointF markerDpoint = new PointF(markerCenter.x + markerDiameter / 2, markerCenter.y);

					c.save();

					// Turning the canvas by -45 about the center tilts the horizontal diameter
					// into a diagonal; restore puts the canvas back before the circle is drawn.
					c.rotate(-45, markerCenter.x, markerCenter.y);

					c.drawLine(markerUpoint.x, markerUpoint.y, markerDpoint.x, markerDpoint.y, fLinePaint);

					c.restore();

					c.drawCircle(markerCenter.x, markerCenter.y, markerDiameter / 2, fLinePaint);

				} else {

					b1.moveTo(points.get(0).x, points.get(0).y);
					b1.lineTo(points.get(1).x, points.get(1).y);
					b1.lineTo(points.get(4).x, points.get(4).y);
					b1.lineTo(points.get(5).x, points.get(5).y);
					b1.lineTo(points.get(0).x, points.get(0).y);
					c.drawPath(b1, fLinePaint);

					if ("强电箱".equals(opendingName)) {

						// Filled triangle over points 0, 1 and 4.
						Path b = new Path();
						b.moveTo(points.get(0).x, points.get(0).y);
						b.lineTo(points.get(1).x, points.get(1).y);
						b.lineTo(points.get(4).x, points.get(4).y);
						fLinePaint.setStyle(Paint.Style.FILL);
						c.drawPath(b, fLinePaint);

					} else if ("弱电箱".equals(opendingName)) {

						// A single diagonal from point 0 to point 4.
						c.drawLine(points.get(0).x, points.get(0).y, points.get(4).x, points.get(4).y, fLinePaint);

					} else if ("空调口".equals(opendingName)) {
						// outline only
					} else if ("暖气片".equals(opendingName)) {

						// Three lines parallel to edge 0-5, starting a quarter, a half and three
						// quarters along edge 0-1 and ending at point 5 shifted by the same steps,
						// e.g. an edge 0-1 of 40 gives steps of 10, 20 and 30.
						Vector2D bVector3D = new Vector2D(points.get(1).x - points.get(0).x,
								points.get(1).y - points.get(0).y
						);

						float distance30 = GeometryUtil.distance(points.get(0), points.get(1));

						Vector2D endVector3D = bVector3D.normalize().scale(distance30 / 4);

						PointF bPoint0 = new PointF(points.get(0).x + endVector3D.x, points.get(0).y
								+ endVector3D.y
						);
						PointF bPoint1 = new PointF(bPoint0.x + endVector3D.x, bPoint0.y + endVector3D.y);
						PointF bPoint2 = new PointF(bPoint1.x + endVector3D.x, bPoint1.y + endVector3D.y);

						PointF bPoint5 = new PointF(points.get(5).x + endVector3D.x, points.get(5).y
								+ endVector3D.y
						);
						PointF bPoint6 = new PointF(bPoint5.x + endVector3D.x, bPoint5.y + endVector3D.y);
						PointF bPoint7 = new PointF(bPoint6.x + endVector3D.x, bPoint6.y + endVector3D.y);

						c.drawLine(bPoint0.x, bPoint0.y, bPoint5.x, bPoint5.y, fLinePaint);
						c.drawLine(bPoint1.x, bPoint1.y, bPoint6.x, bPoint6.y, fLinePaint);
						c.drawLine(bPoint2.x, bPoint2.y, bPoint7.x, bPoint7.y, fLinePaint);

					} else if ("壁挂炉".equals(opendingName)) {

						// One line parallel to edge 0-1, moved a fifth of the way along edge 0-5.
						Vector2D bVector3D = new Vector2D(points.get(5).x - points.get(0).x,
								points.get(5).y - points.get(0).y
						);

						float distance30 = GeometryUtil.distance(points.get(0), points.get(5));

						Vector2D endVector3D = bVector3D.normalize().scale(distance30 / 5);

						PointF b1Point1 = new PointF(points.get(0).x + endVector3D.x, points.get(0).y
								+ endVector3D.y
						);
						PointF b1Point2 = new PointF(points.get(1).x + endVector3D.x, points.get(1).y
								+ endVector3D.y
						);
						c.drawLine(b1Point1.x, b1Point1.y, b1Point2.x, b1Point2.y, fLinePaint);

					} else if ("燃气表".equals(opendingName)) {

						// Letter "G" centered on the line parallel to edge 0-1 halfway along edge
						// 0-5; the path runs from the point-1 side to the point-0 side, which sets
						// the letter's reading direction.
						Vector2D bVector3D = new Vector2D(points.get(5).x - points.get(0).x,
								points.get(5).y - points.get(0).y
						);

						float distance30 = GeometryUtil.distance(points.get(0), points.get(5));

						Vector2D endVector3D = bVector3D.normalize().scale(distance30 / 2);

						PointF b1Point1 = new PointF(points.get(0).x + endVector3D.x, points.get(0).y
								+ endVector3D.y
						);
						PointF b1Point2 = new PointF(points.get(1).x + endVector3D.x, points.get(1).y
								+ endVector3D.y
						);

						fLinePaint.setTextSize(20);

						fLinePaint.setTextAlign(Paint.Align.CENTER);

						Path pt = new Path();

						pt.moveTo(b1Point2.x, b1Point2.y);
						pt.lineTo(b1Point1.x, b1Point1.y);

						float textHeight = getTextHeight(fLinePaint);

						c.drawTextOnPath("G", pt, 0, textHeight / 2 / 2, fLinePaint);

					} else if ("上水口".equals(opendingName)) {

						// Two circles of radius 4 at a quarter and three quarters along edge 0-1,
						// both halfway along edge 0-5.
						Vector2D b1Vector3D = new Vector2D(points.get(1).x - points.get(0).x,
								points.get(1).y - points.get(0).y
						);
						float distance20 = GeometryUtil.distance(points.get(0), points.get(1));
						distance20 = distance20 / 4;
						Vector2D b1EndVector3D = b1Vector3D.normalize().scale(distance20);
						PointF b1Point1 = new PointF(points.get(0).x + b1EndVector3D.x, points.get(0).y
								+ b1EndVector3D.y
						);

						Vector2D b1EndVector3D2 = b1EndVector3D.scale(2);
						PointF b1Point11 = new PointF(b1Point1.x + b1EndVector3D2.x, b1Point1.y + b1EndVector3D2.y);

						Vector2D bVector3D = new Vector2D(points.get(5).x - points.get(0).x,
								points.get(5).y - points.get(0).y
						);
						float distance30 = GeometryUtil.distance(points.get(0), points.get(5));
						distance30 = distance30 / 2;

						Vector2D endVector3D = bVector3D.normalize().scale(distance30);
						PointF b1Point2 = new PointF(b1Point1.x + endVector3D.x, b1Point1.y + endVector3D.y);
						PointF b1Point3 = new PointF(b1Point11.x + endVector3D.x, b1Point11.y + endVector3D.y);

						c.drawCircle(b1Point2.x, b1Point2.y, 4, fLinePaint);
						c.drawCircle(b1Point3.x, b1Point3.y, 4, fLinePaint);

					} else if ("开关".equals(opendingName)) {

						// One line from point 4 to point 1, shifted by a fifth of edge 0-1's
						// length in the direction from point 1 toward point 0.
						Vector2D b1Vector3D = new Vector2D(points.get(0).x - points.get(1).x,
								points.get(0).y - points.get(1).y
						);

						float distance3 = GeometryUtil.distance(points.get(0), points.get(1));

						Vector2D endVector3D = b1Vector3D.normalize().scale(distance3 / 5);

						PointF b1Point1 = new PointF(points.get(4).x + endVector3D.x, points.get(4).y
								+ endVector3D.y
						);
						PointF b1Point2 = new PointF(points.get(1).x + endVector3D.x, points.get(1).y
								+ endVector3D.y
						);
						c.drawLine(b1Point1.x, b1Point1.y, b1Point2.x, b1Point2.y, fLinePaint);

					} else if ("强插".equals(opendingName)) {

						// Same three-stroke pattern as the "地插" symbol, built on the box edges: at
						// a quarter and three quarters along edge 0-1, each from a quarter to half
						// along edge 0-5, and in the middle from half to three quarters.
						Vector2D b1Vector3D = new Vector2D(points.get(1).x - points.get(0).x,
								points.get(1).y - points.get(0).y
						);

						float distance1 = GeometryUtil.distance(points.get(0), points.get(1));

						Vector2D endVector3D = b1Vector3D.normalize().scale(distance1 / 4);

						PointF b1Point0 = new PointF(points.get(0).x + endVector3D.x, points.get(0).y
								+ endVector3D.y
						);
						PointF b1Point1 = new PointF(b1Point0.x + endVector3D.x, b1Point0.y + endVector3D.y);
						PointF b1Point2 = new PointF(b1Point1.x + endVector3D.x, b1Point1.y + endVector3D.y);

						Vector2D bVector3D = new Vector2D(points.get(5).x - points.get(0).x,
								points.get(5).y - points.get(0).y
						);

						float distance2 = GeometryUtil.distance(points.get(0), points.get(5));

						Vector2D endVector3D2 = bVector3D.normalize().scale(distance2 / 4);

						PointF b1Point3 = new PointF(b1Point0.x + endVector3D2.x, b1Point0.y + endVector3D2.y);
						PointF b1Point4 = new PointF(b1Point3.x + endVector3D2.x, b1Point3.y + endVector3D2.y);

						PointF b1Point5 = new PointF(b1Point2.x + endVector3D2.x, b1Point2.y + endVector3D2.y);
						PointF b1Point6 = new PointF(b1Point5.x + endVector3D2.x, b1Point5.y + endVector3D2.y);

						Vector2D b1Vector33 = endVector3D2.scale(2);
						PointF b1Point21 = new PointF(b1Point1.x + b1Vector33.x, b1Point1.y + b1Vector33.y);

						Vector2D b1Vector333 = b1Vector33.scale(0.5f);
						PointF b1Point33 = new PointF(b1Point21.x + b1Vector333.x, b1Point21.y + b1Vector333.y);

						c.drawLine(b1Point3.x, b1Point3.y, b1Point4.x, b1Point4.y, fLinePaint);
						c.drawLine(b1Point21.x, b1Point21.y, b1Point33.x, b1Point33.y, fLinePaint);
						c.drawLine(b1Point5.x, b1Point5.y, b1Point6.x, b1Point6.y, fLinePaint);

					} else if ("弱插".equals(opendingName)) {

						// Box center as in the "水表" branch; the quad's first two corners lie 80
						// percent of the way from points 0 and 1 toward that center, and the other
						// two are points 4 and 5 offset by unit(...) of those vectors.
						float middleX11 = (points.get(0).x + points.get(1).x) / 2;
						float middleY11 = (points.get(0).y + points.get(1).y) / 2;

						float middleX12 = (points.get(4).x + points.get(5).x) / 2;
						float middleY12 = (points.get(5).y + points.get(4).y) / 2;

						float middleX13 = (middleX11 + middleX12) / 2;
						float middleY13 = (middleY11 + middleY12) / 2;

						PointF markerCenter = new PointF(middleX13, middleY13);

						Vector2D b1Vector3D11 = new Vector2D(markerCenter.x - points.get(0).x,
								markerCenter.y - points.get(0).y
						);

						Vector2D endVector3D11 = b1Vector3D11.scale(0.8f);

						PointF b1Point111 = new PointF(points.get(0).x + endVector3D11.x, points.get(0).y
								+ endVector3D11.y
						);

						Vector2D b2Vector3D11 = endVector3D11.unit(endVector3D11);

						PointF b1Point222 = new PointF(points.get(4).x + b2Vector3D11.x, points.get(4).y
								+ b2Vector3D11.y
						);

						Vector2D b1Vector3D12 = new Vector2D(markerCenter.x - points.get(1).x,
								markerCenter.y - points.get(1).y
						);

						Vector2D endVector3D12 = b1Vector3D12.scale(0.8f);

						PointF b1Point121 = new PointF(points.get(1).x + endVector3D12.x, points.get(1).y
								+ endVector3D12.y
						);

						Vector2D b2Vector3D12 = endVector3D12.unit(endVector3D12);

						PointF b1Point222222 = new PointF(points.get(5).x + b2Vector3D12.x, points.get(5).y
								+ b2Vector3D12.y
						);

						Path fontPathcu = new Path();
						fontPathcu.moveTo(b1Point111.x, b1Point111.y);
						fontPathcu.lineTo(b1Point121.x, b1Point121.y);
						fontPathcu.lineTo(b1Point222.x, b1Point222.y);
						fontPathcu.lineTo(b1Point222222.x, b1Point222222.y);
						fontPathcu.lineTo(b1Point111.x, b1Point111.y);

						c.drawPath(fontPathcu, fLinePaint);

					} else if ("门禁".equals(opendingName)) {

						// Same shifted line as the "开关" branch plus a dashed line parallel to edge
						// 0-1 a quarter of the way along edge 0-5, red when active and white
						// otherwise.
						Vector2D b1Vector3D = new Vector2D(points.get(0).x - points.get(1).x,
								points.get(0).y - points.get(1).y
						);

						float distance3 = GeometryUtil.distance(points.get(0), points.get(1));

						Vector2D endVector3D = b1Vector3D.normalize().scale(distance3 / 5);

						PointF b1Point1 = new PointF(points.get(4).x + endVector3D.x, points.get(4).y
								+ endVector3D.y
						);
						PointF b1Point2 = new PointF(points.get(1).x + endVector3D.x, points.get(1).y
								+ endVector3D.y
						);
						c.drawLine(b1Point1.x, b1Point1.y, b1Point2.x, b1Point2.y, fLinePaint);

						Vector2D bVector3D = new Vector2D(points.get(5).x - points.get(0).x,
								points.get(5).y - points.get(0).y
						);

						float distance30 = GeometryUtil.distance(points.get(0), points.get(5));

						Vector2D endVector3D2 = bVector3D.normalize().scale(distance30 / 4);

						PointF dashStartPoint = new PointF(points.get(0).x + endVector3D2.x, points.get(0).y
								+ endVector3D2.y
						);
						PointF dashEndPoint = new PointF(points.get(1).x + endVector3D2.x, points.get(1).y
								+ endVector3D2.y
						);

						Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

						if (isActive) {
							dashPaint.setColor(Color.RED);
						} else {
							dashPaint.setColor(Color.WHITE);
						}

						dashPaint.setStyle(Paint.Style.STROKE);
						dashPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 3));

						Path dashPath = new Path();
						dashPath.moveTo(dashStartPoint.x, dashStartPoint.y);
						dashPath.lineTo(dashEndPoint.x, dashEndPoint.y);
						c.drawPath(dashPath, dashPaint);

					} else {
						// drawWallMarkedOpening draws its own outline, label and asymptote line,
						// so returning here keeps the asymptote line below from being drawn a
						// second time.
						drawWallMarkedOpening(c, fsuOpening, finish, foldedlinVisibility, isActive);
						return;
					}
				}

				if (foldedlinVisibility && fsuOpening.asymptotePoint1 != null && fsuOpening.asymptotePoint2 != null) {

					fLinePaint.setColor(Color.RED);

					c.drawLine(
							fsuOpening.asymptotePoint1.x,
							fsuOpening.asymptotePoint1.y,
							fsuOpening.asymptotePoint2.x,
							fsuOpening.asymptotePoint2.y,
							fLinePaint
					);

				}

			}
		}
	}

}
