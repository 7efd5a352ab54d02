// Stand-in for BlueMap API 2 (de.bluecolored.bluemap.api.markers.Marker): a labelled map marker.
package de.bluecolored.bluemap.api.markers;

import java.util.Objects;

public abstract class Marker {
    /**
     * Fixed once built here. BlueMap's Marker also lets setLabel change it.
     */
    private final String label;

    protected Marker(String label) { this.label = Objects.requireNonNull(label, "label"); }

    public String getLabel() { return label; }

    public abstract static class Builder<T extends Marker, B extends Builder<T, B>> {
        protected String label;

        @SuppressWarnings("unchecked")
        public B label(String label) {
            this.label = label;
            return (B) this;
        }
    }
}
