/*
 * Sorts corner points by the distance GeometryUtil.distance reports from a fixed origin corner,
 * farthest first. compare casts both raw arguments to CornerPoint and hands them to
 * compareDistance.
 */
package com.teltedor.measure.floorplan;

import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.geometry.GeometryUtil;

import java.util.Comparator;

class CornerDistanceComparator implements Comparator {
    final FloorPlan layout;
    final CornerPoint origin;

    CornerDistanceComparator(FloorPlan layout, CornerPoint origin) {
        this.layout = layout;
        this.origin = origin;
    }

    public int compareDistance(final CornerPoint corner1, final CornerPoint corner2) {
        float distance1 = GeometryUtil.distance(new PointF(origin.posX, origin.posY), new PointF(corner1.posX, corner1.posY));
        float distance2 = GeometryUtil.distance(new PointF(origin.posX, origin.posY), new PointF(corner2.posX, corner2.posY));
        // The arguments are swapped so the sort runs in descending order. Distances 5 and 3 give
        // Float.compare(3, 5) = -1, so the farther corner comes first.
        return Float.compare(distance2, distance1);
    }


    @Override
    public int compare(Object lhs, Object rhs) {

        return compareDistance((CornerPoint) lhs, (CornerPoint) rhs);
    }
}
