/*
 * Bundles a wall, three boxes, a numeric value and a position; DescendingComparator sorts records
 * by value, largest first. The constructor fills every field with fresh empty instances.
 */
package com.teltedor.measure.floorplan;

import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.Vector2D;

public class Record {

	public WallModel wall;
	public BoxModel firstExtent;
	public BoxModel secondExtent;
	public BoxModel thirdExtent;
	public float value;
	public Vector2D position;

	public Record() {
		wall = new WallModel();
		value = 0f;
		position = new Vector2D(0f, 0f);
		firstExtent = new BoxModel();
		secondExtent = new BoxModel();
		thirdExtent = new BoxModel();
	}

}
