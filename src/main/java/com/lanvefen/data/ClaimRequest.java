/*
 * Immutable record of a chunk claim request naming the target chunk, the nation and the village.
 */
package com.lanvefen.data;

public class ClaimRequest {
    public final int     chunkX, chunkZ;
    public final String  nationId;
    public final String  villageId;

    public ClaimRequest(int chunkX, int chunkZ, String nationId, String villageId) {
        this.chunkX = chunkX; this.chunkZ = chunkZ;
        this.nationId = nationId; this.villageId = villageId;
    }
}
