package com.teltedor.measure.util.geometry;

import com.jalnolio.c.AppTest;
import com.teltedor.measure.bean.PointF;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The geometry the drawing rests on: rooms found from walls, turning, and line crossings.
 */
public class GeometryRulesTest extends AppTest {

    private static PointF p(float x, float y) {
        return new PointF(x, y);
    }

    @Test
    public void twoRoomsSharingAWallAreFoundAndAHangingWallIsNot() {
        PlanBuilder builder = new PlanBuilder();
        // a 4 x 3 rectangle split by a wall at x = 2, plus a wall hanging off the right side
        builder.addSegment(p(0, 0), p(4, 0));
        builder.addSegment(p(4, 0), p(4, 3));
        builder.addSegment(p(4, 3), p(0, 3));
        builder.addSegment(p(0, 3), p(0, 0));
        builder.addPoint(p(2, 0));
        builder.addPoint(p(2, 3));
        builder.addSegment(p(2, 0), p(2, 3));
        builder.addSegment(p(4, 1), p(6, 1));
        builder.build();
        assertEquals(2, builder.polygons.size());
        int corners = 0;
        for (PointSet room : builder.polygons) {
            assertEquals(6f, room.area(), 0.01f);
            corners += room.vertices.size();
        }
        // the hanging wall's foot splits the right room's side: 4 + 5 corners
        assertEquals(9, corners);
    }

    @Test
    public void turningIsFromXTowardsYAndTheReverseTurnsBack() {
        Vector2D v = new Vector2D(1, 0);
        Vector2D left = v.rotate(90);
        assertEquals(0f, left.x, 1e-5f);
        assertEquals(1f, left.y, 1e-5f);
        Vector2D back = left.rotateReverse(90);
        assertEquals(1f, back.x, 1e-5f);
        assertEquals(0f, back.y, 1e-5f);
    }

    @Test
    public void crossingsOfLinesTellParallelAndCoincidentApart() {
        PointF cross = GeometryUtil.computeIntersection(p(0, 0), p(4, 0), p(2, -1), p(2, 1));
        assertEquals(2f, cross.x, 1e-4f);
        assertEquals(0f, cross.y, 1e-4f);
        assertTrue(GeometryUtil.isSamePoint(new PointF(0, 0), GeometryUtil.computeIntersection(p(0, 0), p(4, 0), p(0, 1), p(4, 1))));
        assertTrue(GeometryUtil.isSamePoint(new PointF(-1, -1), GeometryUtil.computeIntersection(p(0, 0), p(4, 0), p(1, 0), p(3, 0))));
        assertTrue(GeometryUtil.isOnSegment(p(0, 0), p(10, 0), p(5, 0.1f)));
        assertFalse(GeometryUtil.isOnSegment(p(0, 0), p(10, 0), p(12, 0)));
        PointF foot = GeometryUtil.projectPointOntoLine(p(3, 5), p(0, 0), p(10, 0));
        assertEquals(3f, foot.x, 1e-4f);
        assertEquals(0f, foot.y, 1e-4f);
    }

    // Mend PointF.java: a model's points are kept through Java serialization (a dialog's saved arguments)
    @Test
    public void pointsKeepTheirCoordinatesThroughSerialization() throws Exception {
        com.teltedor.measure.floorplan.Room room = new com.teltedor.measure.floorplan.Room();
        room.points.add(p(6500, 7400));
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        new java.io.ObjectOutputStream(bytes).writeObject(room);
        com.teltedor.measure.floorplan.Room back = (com.teltedor.measure.floorplan.Room)
                new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(p(6500, 7400), back.points.get(0));
    }

    // Mend GeometryUtil.java: slanted lines from one corner are coincident; a parallel whose offsets mirror is not
    @Test
    public void slantedLinesFromOneCornerCoincideAndAMirroredParallelDoesNot() {
        assertTrue(GeometryUtil.isSamePoint(new PointF(-1, -1), GeometryUtil.computeIntersection(p(0, 0), p(4, 4), p(0, 0), p(2, 2))));
        // y = x - 3 beside y = x: the offsets of (2,-1) and (6,3) from (0,0) give cross terms 6 and -6
        assertTrue(GeometryUtil.isSamePoint(new PointF(0, 0), GeometryUtil.computeIntersection(p(0, 0), p(1, 1), p(2, -1), p(6, 3))));
    }

    // Mend FloorPlan.java: three pieces of one room wall merge into a wall of their thickness and summed length
    @Test
    public void threePiecesOfOneRoomWallMergeIntoOneWallOfTheirSummedLength() {
        com.teltedor.measure.app.MeasureApi.measureInit(org.robolectric.RuntimeEnvironment.getApplication());
        com.teltedor.measure.floorplan.FloorPlan plan = new com.teltedor.measure.floorplan.FloorPlan();
        com.teltedor.measure.floorplan.Room room = new com.teltedor.measure.floorplan.Room();
        // a 4000 x 3000 room whose bottom side was drawn as pieces of 1000, 2000 and 1000
        PointF[] at = {p(0, 0), p(100, 0), p(300, 0), p(400, 0), p(400, 300), p(0, 300)};
        float[] lengths = {1000, 2000, 1000, 3000, 4000, 3000};
        for (int i = 0; i < at.length; i++) {
            room.points.add(at[i]);
            com.teltedor.measure.floorplan.WallModel wall = new com.teltedor.measure.floorplan.WallModel();
            wall.startCorner = new com.teltedor.measure.floorplan.CornerPoint(at[i].x, at[i].y);
            wall.endCorner = new com.teltedor.measure.floorplan.CornerPoint(at[(i + 1) % at.length].x, at[(i + 1) % at.length].y);
            wall.length = 240;
            wall.distance = lengths[i];
            room.realityWalls.add(wall);
        }
        room.realityWalls.get(1).mergeFlag = 1;
        plan.mergeWallSegment(room);
        assertEquals(4, room.realityWalls.size());
        assertEquals(240f, room.realityWalls.get(0).length, 0f);
        assertEquals(4000f, room.realityWalls.get(0).distance, 0f);
    }
}
