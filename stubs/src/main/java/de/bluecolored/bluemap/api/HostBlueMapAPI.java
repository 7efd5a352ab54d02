// Stand-in for BlueMap API 2 (host's BlueMapAPI): one world "world" with one map "overworld".
package de.bluecolored.bluemap.api;

import de.bluecolored.bluemap.api.markers.MarkerSet;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HostBlueMapAPI extends BlueMapAPI {
    private final BlueMapMap map = new BlueMapMap() {
        private final Map<String, MarkerSet> sets = new LinkedHashMap<>();
        // A fixed map id. BlueMap takes map ids from its configuration.
        public String getId() { return "overworld"; }
        public Map<String, MarkerSet> getMarkerSets() { return sets; }
    };
    private final BlueMapWorld world = new BlueMapWorld() {
        public Collection<BlueMapMap> getMaps() { return List.of(map); }
    };

    public Collection<BlueMapWorld> getWorlds() { return List.of(world); }
}
