// Stand-in for BlueMap API 2 (de.bluecolored.bluemap.api.markers.ObjectMarker): a marker with an HTML detail text.
package de.bluecolored.bluemap.api.markers;

public abstract class ObjectMarker extends Marker {
    private final String detail;

    protected ObjectMarker(String label, String detail) {
        super(label);
        this.detail = detail != null ? detail : label;
    }

    public abstract static class Builder<T extends ObjectMarker, B extends Builder<T, B>> extends Marker.Builder<T, B> {
        protected String detail;

        @SuppressWarnings("unchecked")
        public B detail(String detail) {
            this.detail = detail;
            return (B) this;
        }
    }
}
