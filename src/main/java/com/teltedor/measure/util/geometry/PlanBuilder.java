package com.teltedor.measure.util.geometry;

import com.teltedor.measure.bean.PointF;

import java.util.ArrayList;

/**
 * Finds the closed regions (rooms) that a set of points and segments encloses: the bounded faces
 * of the plane graph, each as a PointSet. Segments are split where another segment ends on them,
 * and segments hanging free are left out. A point no segment ends at (an opening's corner on a
 * wall) splits nothing, so each side of a room is one whole wall.
 */
public class PlanBuilder {

    public ArrayList<PointSet> polygons = new ArrayList<PointSet>();

    private final ArrayList<PointF> points = new ArrayList<PointF>();
    private final ArrayList<int[]> segments = new ArrayList<int[]>();

    public void addPoint(PointF point) {
        indexOf(point);
    }

    public void addSegment(PointF start, PointF end) {
        int a = indexOf(start);
        int b = indexOf(end);
        if (a != b) {
            segments.add(new int[]{a, b});
        }
    }

    private int indexOf(PointF point) {
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).equals(point)) {
                return i;
            }
        }
        points.add(new PointF(point.x, point.y));
        return points.size() - 1;
    }

    public void build() {
        polygons.clear();
        int n = points.size();
        boolean[][] adj = new boolean[n][n];
        boolean[] ends = new boolean[n];
        for (int[] s : segments) {
            ends[s[0]] = ends[s[1]] = true;
        }
        for (int[] s : segments) {
            // the points strictly inside the segment, ordered from its start
            ArrayList<Integer> chain = new ArrayList<Integer>();
            chain.add(s[0]);
            PointF a = points.get(s[0]);
            PointF b = points.get(s[1]);
            ArrayList<Integer> inner = new ArrayList<Integer>();
            for (int i = 0; i < n; i++) {
                if (ends[i] && i != s[0] && i != s[1] && GeometryUtil.isOnSegmentPrecise(a, b, points.get(i))) {
                    inner.add(i);
                }
            }
            while (!inner.isEmpty()) {
                int best = 0;
                for (int k = 1; k < inner.size(); k++) {
                    if (GeometryUtil.distance(a, points.get(inner.get(k))) < GeometryUtil.distance(a, points.get(inner.get(best)))) {
                        best = k;
                    }
                }
                chain.add(inner.remove(best));
            }
            chain.add(s[1]);
            for (int k = 0; k + 1 < chain.size(); k++) {
                adj[chain.get(k)][chain.get(k + 1)] = true;
                adj[chain.get(k + 1)][chain.get(k)] = true;
            }
        }
        // leave out the segments hanging free
        boolean pruned = true;
        while (pruned) {
            pruned = false;
            for (int i = 0; i < n; i++) {
                int degree = 0;
                int other = -1;
                for (int j = 0; j < n; j++) {
                    if (adj[i][j]) {
                        degree++;
                        other = j;
                    }
                }
                if (degree == 1) {
                    adj[i][other] = false;
                    adj[other][i] = false;
                    pruned = true;
                }
            }
        }
        // walk each directed edge once, turning at each point to the next edge clockwise from the
        // way back; a walk that encloses positive area is a bounded face
        boolean[][] used = new boolean[n][n];
        for (int u = 0; u < n; u++) {
            for (int v = 0; v < n; v++) {
                if (!adj[u][v] || used[u][v]) {
                    continue;
                }
                PointSet face = new PointSet();
                int from = u;
                int to = v;
                int guard = 0;
                while (!used[from][to] && guard++ <= n * n) {
                    used[from][to] = true;
                    face.vertices.add(points.get(from));
                    int next = nextEdge(adj, from, to);
                    from = to;
                    to = next;
                }
                if (face.vertices.size() >= 3 && face.area() > 1e-3f) {
                    polygons.add(face);
                }
            }
        }
    }

    /** At point v, reached from u: the neighbour whose edge comes next clockwise after v->u. */
    private int nextEdge(boolean[][] adj, int u, int v) {
        PointF pv = points.get(v);
        double back = angle(pv, points.get(u));
        int best = u;
        double bestTurn = Double.MAX_VALUE;
        for (int w = 0; w < adj.length; w++) {
            if (!adj[v][w] || w == u) {
                continue;
            }
            double turn = back - angle(pv, points.get(w));
            while (turn <= 0) {
                turn += 2 * Math.PI;
            }
            if (turn < bestTurn) {
                bestTurn = turn;
                best = w;
            }
        }
        return best;
    }

    private static double angle(PointF from, PointF to) {
        return Math.atan2(to.y - from.y, to.x - from.x);
    }
}
