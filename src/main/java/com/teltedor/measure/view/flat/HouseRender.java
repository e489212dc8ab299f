/*
 * Draws the floor plan: room areas filled white and outlined, room names, then openings and box
 * outlines on top. PathBuildHelper builds each of the three paths once, on first draw, from the
 * floor plan given then, and keeps it in a field. On every draw each path is mapped into screen
 * coordinates with the view's current matrix.
 */
package com.teltedor.measure.view.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.teltedor.measure.R;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.util.DensityUtil;

public class HouseRender {

	
	private Paint mRoomPaint;
	private Paint mOpeningPaint;
	private int mPaintWidth;
	private int lineColor, roomColor;

	private Context mContext;
	private FLDrawView mDrawView;

	private Path boxPath;
	private Path openingPath;
	private Path roomPath;

	public HouseRender(FLDrawView drawView) {
		mDrawView = drawView;
		mContext = drawView.getContext().getApplicationContext();
		init();
	}

	private void drawBox(Canvas canvas, FloorPlan floorPlan) {

		// 获取当前的矩阵
		Matrix matrix = mDrawView.getCurrentMatirx();

		// Built only while still null; nothing in this class sets it back to null.
		if (boxPath == null) {
			boxPath = new Path();
			PathBuildHelper.buildBoxPath(boxPath, floorPlan, mContext);
		}

		canvas.save();
		Path newPath = new Path();
		boxPath.transform(matrix, newPath);

		canvas.drawPath(newPath, mOpeningPaint);
		canvas.restore();

	}

	private void drawOpening(Canvas canvas, FloorPlan floorPlan) {

		if (openingPath == null) {
			openingPath = new Path();
			PathBuildHelper.buildOpeningPath(openingPath, floorPlan);
		}

		canvas.save();

		Matrix matrix = mDrawView.getCurrentMatirx();

		Path newPath = new Path();
		openingPath.transform(matrix, newPath);

		canvas.drawPath(newPath, mOpeningPaint);
		canvas.restore();

	}

	private void drawRoom(Canvas canvas, FloorPlan floorPlan) {

		// 获取当前的矩阵
		Matrix matrix = mDrawView.getCurrentMatirx();

		if (roomPath == null) {
			roomPath = new Path();
			PathBuildHelper.buildRoomPath(roomPath, floorPlan);
		}

		Path newPath = new Path();
		// Mapping the path rather than the canvas keeps stroke widths at 1 dp on screen at any
		// zoom.
		roomPath.transform(matrix, newPath);

		// The same path is filled white first and stroked second, so the outline stays on top of
		// the fill.
		reset2RoomInnerPaint();
		canvas.drawPath(newPath, mRoomPaint);

		reset2RoomLinePaint();
		canvas.drawPath(newPath, mRoomPaint);

		reset2RoomNamePaint();

		canvas.save();
		// Names are drawn with the view matrix on the canvas, so their size of 20 scales with the
		// zoom; each starts 20 units left of the room's label point.
		canvas.setMatrix(matrix);
		for (int i = 0; i < floorPlan.getRooms().size(); i++) {

			canvas.drawText(floorPlan.getRooms().get(i).funcName, floorPlan
					.getRooms().get(i).labelX - 20,
					floorPlan.getRooms().get(i).labelY, mRoomPaint);

		}
		canvas.restore();

	}

	private void init() {
		lineColor = mContext.getResources().getColor(R.color.c666);
		roomColor = 0xffffffff;

		// mRoomPaint is switched between fill, line and text setups by the reset2 methods, each
		// starting from reset(), so none inherits another's settings.
		mRoomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWidth = (int) DensityUtil.dip2px(1, mContext);

		mOpeningPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mOpeningPaint.setStrokeCap(Paint.Cap.BUTT);
		mOpeningPaint.setStrokeWidth(mPaintWidth);
		mOpeningPaint.setStyle(Paint.Style.STROKE);
		mOpeningPaint.setColor(lineColor);

	}

	private void reset2RoomLinePaint() {

		mRoomPaint.reset();
		mRoomPaint.setColor(lineColor);
		mRoomPaint.setStrokeCap(Paint.Cap.BUTT);
		mRoomPaint.setStrokeWidth(mPaintWidth);
		mRoomPaint.setStyle(Paint.Style.STROKE);

	}

	public void draw(Canvas canvas) {

		if (canvas == null) {
			return;
		}

		FloorPlan floorPlan = mDrawView.getDrawModel();

		// Nothing is drawn without at least one room.
		if (floorPlan ==null || floorPlan.getRooms() == null
				|| floorPlan.getRooms().size() == 0) {
			return;
		}

		drawRoom(canvas, floorPlan);
		drawOpening(canvas, floorPlan);
		drawBox(canvas, floorPlan);

	}

	public void reset2RoomInnerPaint() {
		mRoomPaint.reset();
		mRoomPaint.setStyle(Paint.Style.FILL);
		mRoomPaint.setColor(roomColor);
	}

	public void reset2RoomNamePaint() {
		mRoomPaint.reset();
		mRoomPaint.setColor(lineColor);
		mRoomPaint.setTextSize(20);
		mRoomPaint.setStyle(Paint.Style.FILL);
	}
}
