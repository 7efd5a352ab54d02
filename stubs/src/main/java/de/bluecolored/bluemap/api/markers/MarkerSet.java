// Stand-in for BlueMap API 2 (de.bluecolored.bluemap.api.markers.MarkerSet): a labelled layer of markers by key.
package de.bluecolored.bluemap.api.markers;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class MarkerSet {
    private final String label;
    private final Map<String, Marker> markers = new LinkedHashMap<>();

    private MarkerSet(String label) { this.label = Objects.requireNonNull(label, "label"); }

    public String getLabel() { return label; }

    /** Mutable: key -> marker. */
    public Map<String, Marker> getMarkers() { return markers; }

    /** Adds or replaces; returns the previous marker under key. */
    public Marker put(String key, Marker marker) { return markers.put(key, marker); }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private String label;

        public Builder label(String label) { this.label = label; return this; }
        /** Toggleable / default-hidden are accepted but not kept: nothing reads them. */
        public Builder toggleable(Boolean on) { return this; }
        public Builder defaultHidden(Boolean on) { return this; }

        public MarkerSet build() { return new MarkerSet(label); }
    }
}
