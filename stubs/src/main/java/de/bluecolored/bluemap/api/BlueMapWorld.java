// Stand-in for BlueMap API 2 (de.bluecolored.bluemap.api.BlueMapWorld): a world and its maps.
package de.bluecolored.bluemap.api;

import java.util.Collection;

public interface BlueMapWorld {
    Collection<BlueMapMap> getMaps();
}
