/*
 * Holds an ordered list of polygon vertices and derives a signed area and an area-weighted
 * centroid from them. Vertex lookup and containment compare points with PointF.equals. addVertex
 * inserts at either end, which fixes the winding and so the sign of area.
 */
package com.teltedor.measure.util.geometry;

import com.teltedor.measure.bean.PointF;

import java.util.ArrayList;

public class PointSet {

    public ArrayList<PointF> vertices;

    public PointSet() {
        this.vertices = new ArrayList<PointF>();
    }

    /**
     * Shoelace sum over every edge, closing from the last vertex back to the first. The result is
     * positive for vertices turning from +x towards +y and 0 for fewer than three.
     */
    public float area() {
        if (this.vertices.size() < 3) {
            return 0f;
        }

        int n = this.vertices.size();
        float surA = 0f;
        for (int i = 0; i<n; i++) {
            PointF j0 = this.vertices.get(i);
            PointF j1 = this.vertices.get((i+1)%n);
            surA = surA + j0.x * j1.y - j0.y * j1.x;
        }
        return 0.5f*surA;
    }

    public float triangleArea(PointF p0, PointF p1, PointF p2) {
        // Half the determinant of the three points: (0,0),(1,0),(0,1) gives 0.5, and swapping two
        // points flips the sign.
        return (p0.x * p1.y + p1.x * p2.y + p2.x * p0.y - p1.x * p0.y - p2.x * p1.y - p0.x * p2.y) / 2;
    }

    public int indexOfVertex(PointF point) {
        for (int i = 0; i < this.vertices.size(); i++) {
            PointF cpoint = this.vertices.get(i);
            if (cpoint.equals(point)) {
                return i;
            }
        }
        return -1;
    }

    public void addVertex(PointF point, boolean front) {
        if (front) {
            vertices.add(0, point);
        } else {
            vertices.add(point);
        }
    }

    /**
     * Only membership is checked, so order and repeats are ignored, and an empty polygon is always
     * contained.
     */
    public boolean containsPolygon(PointSet polygon) {
        for (int i = 0; i < polygon.vertices.size(); i++) {
            PointF cpoint = polygon.vertices.get(i);
            if (this.indexOfVertex(cpoint) == -1)
                return false;
        }
        return true;
    }

    /**
     * Fans triangles from vertex 0 and weights their centroids by signed area. Example: square
     * (0,0),(2,0),(2,2),(0,2) gives two triangles of area 2, with Gx = Gy = 12 and Ai = 4, so the
     * centroid is (1,1). A zero total area divides by zero, giving NaN or infinite coordinates.
     */
    public PointF centroid() {
        if (this.vertices.size() > 2) {
            PointF point0 = this.vertices.get(0);
            PointF point1 = this.vertices.get(1);
            PointF point2;

            float Ai = 0;
            float Gx = 0;
            float Gy = 0;

            for (int i = 2; i < this.vertices.size(); i++) {
                point2 = this.vertices.get(i);

                float Ai_new = triangleArea(point0, point1, point2);
                Ai = Ai + Ai_new;

                Gx = (float) (Gx + Ai_new * (point0.x + point1.x + point2.x));
                Gy = (float) (Gy + Ai_new * (point0.y + point1.y + point2.y));

                point1 = point2;
            }

            PointF centroid_point = new PointF();
            centroid_point.x = (float) (Gx / Ai / 3.0);
            centroid_point.y = (float) (Gy / Ai / 3.0);

            return centroid_point;

        } else {
            return null;
        }
    }
}
