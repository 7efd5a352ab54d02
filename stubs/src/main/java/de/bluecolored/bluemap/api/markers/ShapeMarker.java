// Stand-in for BlueMap API 2 (de.bluecolored.bluemap.api.markers.ShapeMarker): a filled polygon.
package de.bluecolored.bluemap.api.markers;

import de.bluecolored.bluemap.api.math.Color;
import de.bluecolored.bluemap.api.math.Shape;
import java.util.Objects;

public class ShapeMarker extends ObjectMarker {
    private final Shape shape;

    private ShapeMarker(Builder b) {
        super(b.label);
        shape = Objects.requireNonNull(b.shape, "shape");
    }

    public Shape getShape() { return shape; }
    public static Builder builder() { return new Builder(); }

    public static class Builder extends ObjectMarker.Builder<ShapeMarker, Builder> {
        private Shape shape;

        /** The height y, colours, line width and depth test are accepted but not kept: nothing reads them. */
        public Builder shape(Shape shape, float y) { this.shape = shape; return this; }

        public Builder fillColor(Color c) { return this; }
        public Builder lineColor(Color c) { return this; }
        public Builder lineWidth(int w) { return this; }
        public Builder depthTestEnabled(boolean on) { return this; }

        public ShapeMarker build() { return new ShapeMarker(this); }
    }
}
