// Stand-in for BlueMap API 2 (de.bluecolored.bluemap.api.markers.ObjectMarker): a marker with an HTML detail text (not kept: nothing reads it).
package de.bluecolored.bluemap.api.markers;

public abstract class ObjectMarker extends Marker {
    protected ObjectMarker(String label) {
        super(label);
    }

    public abstract static class Builder<T extends ObjectMarker, B extends Builder<T, B>> extends Marker.Builder<T, B> {
        @SuppressWarnings("unchecked")
        public B detail(String detail) {
            return (B) this;
        }
    }
}
