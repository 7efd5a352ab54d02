// Stand-in for BlueMap API 2 (de.bluecolored.bluemap.api.BlueMapMap): a map and its marker sets.
package de.bluecolored.bluemap.api;

import de.bluecolored.bluemap.api.markers.MarkerSet;
import java.util.Map;

public interface BlueMapMap {
    String getId();

    /** Mutable: id -> marker set. */
    Map<String, MarkerSet> getMarkerSets();
}
