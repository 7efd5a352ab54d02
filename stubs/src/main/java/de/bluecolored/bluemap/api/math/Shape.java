// Stand-in for BlueMap API 2 (de.bluecolored.bluemap.api.math.Shape): a 2-D polygon (x, z).
package de.bluecolored.bluemap.api.math;

import com.flowpowered.math.vector.Vector2d;
import java.util.ArrayList;
import java.util.List;

public class Shape {
    private final Vector2d[] points;

    private Shape(Vector2d[] points) { this.points = points; }

    public Vector2d[] getPoints() { return points.clone(); }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final List<Vector2d> points = new ArrayList<>();

        public Builder addPoint(Vector2d point) {
            points.add(point);
            return this;
        }

        public Shape build() {
            if (points.size() < 3) throw new IllegalStateException("A shape needs at least 3 points");
            return new Shape(points.toArray(new Vector2d[0]));
        }
    }
}
