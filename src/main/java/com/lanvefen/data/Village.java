/*
 * Holds one village's identity, leader, members, chunk claims, size tier and village-level
 * diplomacy. Claims are stored as longs produced by Nation.encodeChunk, so every chunk query goes
 * through that same encoding. The constructor makes the leader a member and claims the main chunk,
 * and unclaiming refuses that main chunk. The tier's maxChunks is exposed as the chunk cap, while
 * the claim methods themselves never check it.
 */
package com.lanvefen.data;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

public class Village {

    private final String id;
    private String name;
    private String nationId;
    private UUID leader;
    private final Set<UUID> members = new HashSet<>();

    // Starting area
    private BlockPos foundingPos;
    /**
     * Main chunk coordinates; this chunk is protected from unclaiming.
     */
    private int mainChunkX;
    private int mainChunkZ;

    // Dynamic chunk claims
    private final Set<Long> villageClaims = new HashSet<>();

    // Tier system
    private VillageTier tier = VillageTier.HAMLET;

    // Diplomacy — alliances with other villages
    private final Set<String> villageAllies = new HashSet<>();
    /**
     * Keys are stored exactly as given to addNap, with no format imposed here.
     */
    private final Set<String> napPartners   = new HashSet<>();  // non-aggression pacts

    public Village(String id, String name, UUID leader, BlockPos foundingPos,
                   int mainChunkX, int mainChunkZ) {
        this.id = id;
        this.name = name;
        this.leader = leader;
        this.foundingPos = foundingPos;
        this.mainChunkX = mainChunkX;
        this.mainChunkZ = mainChunkZ;
        members.add(leader);
        // The main chunk is claimed from the start, so a new village has a claim count of 1.
        villageClaims.add(Nation.encodeChunk(mainChunkX, mainChunkZ));
    }

    // ── Chunk helpers ────────────────────────────────────────────────────────

    public boolean claimVillageChunk(int x, int z) {
        // Returns false if the chunk was already claimed; neither getMaxChunks nor ownership by
        // other villages is consulted.
        return villageClaims.add(Nation.encodeChunk(x, z));
    }

    public boolean unclaimVillageChunk(int x, int z) {
        if (isMainClaim(x, z)) return false; // cannot remove the starting area
        // Returns false for a chunk that was never claimed.
        return villageClaims.remove(Nation.encodeChunk(x, z));
    }

    public boolean ownsChunk(int x, int z) {
        return villageClaims.contains(Nation.encodeChunk(x, z));
    }

    public boolean isMainClaim(int x, int z) {
        return x == mainChunkX && z == mainChunkZ;
    }

    public void setMainClaim(int x, int z) {
        this.mainChunkX = x;
        this.mainChunkZ = z;
        // The previous main chunk stays in the claims and is no longer protected; for example,
        // moving from (0,0) to (2,3) leaves (0,0) claimed but unclaimable no more.
        villageClaims.add(Nation.encodeChunk(x, z));
    }

    /**
     * Includes the main chunk.
     */
    public int getVillageClaimCount() { return villageClaims.size(); }

    // ── Diplomacy ─────────────────────────────────────────────────────────────

    public Set<String> getVillageAllies() { return villageAllies; }
    /**
     * Alliance is one-sided here; the other village's set is not touched.
     */
    public void addVillageAlly(String vid)    { villageAllies.add(vid); }
    public void removeVillageAlly(String vid) { villageAllies.remove(vid); }
    public boolean isAlliedWith(String vid)   { return villageAllies.contains(vid); }

    public Set<String> getNapPartners()       { return napPartners; }
    public void addNap(String key)            { napPartners.add(key); }
    public void removeNap(String key)         { napPartners.remove(key); }
    public boolean hasNap(String key)         { return napPartners.contains(key); }

    // ── Getters & Setters ────────────────────────────────────────────────────

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNationId() { return nationId; }
    /**
     * Null until assigned, since the constructor does not set a nation.
     */
    public void setNationId(String nationId) { this.nationId = nationId; }
    public UUID getLeader() { return leader; }
    public void setLeader(UUID leader) { this.leader = leader; }
    /**
     * Returns the live set, so changes through it alter the village directly.
     */
    public Set<UUID> getMembers() { return members; }
    /**
     * Fixed at construction and not moved by setMainClaim.
     */
    public BlockPos getFoundingPos() { return foundingPos; }
    public int getMainChunkX() { return mainChunkX; }
    public int getMainChunkZ() { return mainChunkZ; }
    /**
     * Live set of encoded chunk keys, not coordinate pairs.
     */
    public Set<Long> getVillageClaims() { return villageClaims; }
    public VillageTier getTier() { return tier; }
    public void setTier(VillageTier t) { this.tier = t; }
    /**
     * The cap follows the current tier, so changing the tier changes the allowed chunk count at
     * once.
     */
    public int getMaxChunks() { return tier.maxChunks; }
    public boolean isLeader(UUID player) { return leader.equals(player); }
    public boolean isMember(UUID player) { return members.contains(player); }
    public void addMember(UUID player) { members.add(player); }
    /**
     * Removing the leader here does not clear or change the leader field.
     */
    public void removeMember(UUID player) { members.remove(player); }
}
