/*
 * Holds one nation's state in memory: members and leadership, ally, enemy and pact sets, claimed
 * chunks packed into longs, villages, an unrest value, and per-member role and home-village
 * assignments. The constructor makes the leader a member and loads a fresh copy of every default
 * role, and getPlayerPriority resolves a player's priority through the assignment maps and that
 * role map. removeMember clears a player from members, co-leaders, both role maps and home
 * villages at once. Collection getters hand out the live internal sets and maps, so callers that
 * edit them change the nation directly.
 */
package com.lanvefen.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Nation {

    private final String id;
    private String name;
    private UUID leader;
    private final Set<UUID> coLeaders = new HashSet<>();
    private final Set<UUID> members = new HashSet<>();
    private final Set<String> allies = new HashSet<>();
    private final Set<String> enemies = new HashSet<>();
    private final Set<Long> claimedChunks = new HashSet<>();
    private final Set<String> villageIds = new HashSet<>();
    /**
     * Defaults to construction time; setCreatedAt lets a caller replace it.
     */
    private long createdAt = System.currentTimeMillis();

    /** Unruhe-Index 0–100. */
    private double uprise = 0.0;
    /** Zeitstempel des letzten internen Mordes (ms); 0 = keiner. */
    private long lastIntraKill = 0L;

    // ── Role/permission system ────────────────────────────────────────────────
    /** Custom roles defined in this nation (id → NationRole). */
    private final Map<String, NationRole> roles = new LinkedHashMap<>();
    /** Military role assignments: memberUUID → roleId. */
    private final Map<UUID, String> militaryRoles = new HashMap<>();
    /** Civil role assignments: memberUUID → roleId. */
    private final Map<UUID, String> civilRoles = new HashMap<>();
    /** Home village assignments: memberUUID → villageId. */
    private final Map<UUID, String> homeVillages = new HashMap<>();
    /** Non-aggression pact partners. */
    private final Set<String> napPartners = new HashSet<>();

    /**
     * The leader gets no entry in the role maps; leader rank comes from isLeader instead.
     */
    public Nation(String id, String name, UUID leader) {
        this.id = id;
        this.name = name;
        this.leader = leader;
        members.add(leader);
        // Each preset is stored under its own id, and the LinkedHashMap keeps the order
        // defaultRoles returns them in.
        for (NationRole r : NationRole.defaultRoles()) roles.put(r.getId(), r);
    }

    public static long encodeChunk(int x, int z) {
        // Both coordinates are shifted by 1,000,000, and x goes in the high 32 bits and z in the
        // low 32, so x=-5, z=3 packs to (999995 << 32) | 1000003.
        return ((long)(x + 1000000) << 32) | ((z + 1000000) & 0xFFFFFFFFL);
    }

    /**
     * These return the Set result, so claimChunk is true only for a new claim and unclaimChunk
     * only when the chunk was held.
     */
    public boolean claimChunk(int chunkX, int chunkZ)   { return claimedChunks.add(encodeChunk(chunkX, chunkZ)); }
    public boolean unclaimChunk(int chunkX, int chunkZ) { return claimedChunks.remove(encodeChunk(chunkX, chunkZ)); }
    public boolean ownsChunk(int chunkX, int chunkZ)    { return claimedChunks.contains(encodeChunk(chunkX, chunkZ)); }
    public int getChunkCount() { return claimedChunks.size(); }

    // ── Role management ───────────────────────────────────────────────────────
    public Map<String, NationRole> getRoles() { return roles; }
    public NationRole getRole(String id) { return roles.get(id); }
    public void addRole(NationRole r) { roles.put(r.getId(), r); }
    public boolean removeRole(String id) { return roles.remove(id) != null; }

    public String getMilitaryRoleId(UUID p) { return militaryRoles.get(p); }
    public String getCivilRoleId(UUID p) { return civilRoles.get(p); }
    public void setMilitaryRole(UUID p, String roleId) {
        if (roleId == null) militaryRoles.remove(p); else militaryRoles.put(p, roleId);
    }
    public void setCivilRole(UUID p, String roleId) {
        if (roleId == null) civilRoles.remove(p); else civilRoles.put(p, roleId);
    }
    public Map<UUID, String> getMilitaryRoles() { return militaryRoles; }
    public Map<UUID, String> getCivilRoles() { return civilRoles; }

    public String getHomeVillage(UUID p) { return homeVillages.get(p); }
    public void setHomeVillage(UUID p, String vid) {
        if (vid == null) homeVillages.remove(p); else homeVillages.put(p, vid);
    }
    public Map<UUID, String> getHomeVillages() { return homeVillages; }

    /** Returns the effective priority of a player (max of military + civil roles). */
    public int getPlayerPriority(UUID p) {
        // isLeader also matches co-leaders, so both get 100, above the 1–99 range setPriority
        // allows for roles.
        if (isLeader(p)) return 100;
        // An assignment whose role id was removed from the map resolves to null and counts as 0.
        NationRole mil = militaryRoles.containsKey(p) ? roles.get(militaryRoles.get(p)) : null;
        NationRole civ = civilRoles.containsKey(p) ? roles.get(civilRoles.get(p)) : null;
        int mp = mil != null ? mil.getPriority() : 0;
        int cp = civ != null ? civ.getPriority() : 0;
        // With officer (60) as military role and mayor (50) as civil role the result is 60; with
        // neither it is 0.
        return Math.max(mp, cp);
    }

    public Set<String> getNapPartners() { return napPartners; }
    public void addNap(String nationId) { napPartners.add(nationId); }
    public void removeNap(String nationId) { napPartners.remove(nationId); }
    public boolean hasNap(String nationId) { return napPartners.contains(nationId); }

    public String getId()       { return id; }
    public String getName()     { return name; }
    public void setName(String name) { this.name = name; }
    public UUID getLeader()     { return leader; }
    /**
     * Adds the new leader to members and drops it from co-leaders; the previous leader stays a
     * member.
     */
    public void setLeader(UUID newLeader) {
        this.leader = newLeader;
        members.add(newLeader);
        coLeaders.remove(newLeader);
    }
    public long getCreatedAt()  { return createdAt; }
    public void setCreatedAt(long t) { this.createdAt = t; }

    public Set<UUID>   getCoLeaders() { return coLeaders; }
    /**
     * Unlike isLeader, this matches only the leader and not co-leaders.
     */
    public boolean isFounder(UUID player) { return leader.equals(player); }
    public boolean isCoLeader(UUID player) { return coLeaders.contains(player); }
    public void addCoLeader(UUID player) {
        // The current leader is never added as a co-leader.
        if (!leader.equals(player)) coLeaders.add(player);
    }
    public void removeCoLeader(UUID player) { coLeaders.remove(player); }

    public double getUprise() { return uprise; }
    /**
     * Clamps to 0–100, so addUprise(10) at 95 gives 100 and a negative total gives 0.
     */
    public void setUprise(double v) { this.uprise = Math.max(0, Math.min(100, v)); }
    public void addUprise(double v) { setUprise(this.uprise + v); }
    public long getLastIntraKill() { return lastIntraKill; }
    public void setLastIntraKill(long t) { this.lastIntraKill = t; }

    public Set<UUID>  getMembers()        { return members; }
    public Set<String> getAllies()         { return allies; }
    public Set<String> getEnemies()        { return enemies; }
    public Set<Long>   getClaimedChunks()  { return claimedChunks; }
    public Set<String> getVillageIds()     { return villageIds; }

    public void addVillageId(String id)    { villageIds.add(id); }
    public void removeVillageId(String id) { villageIds.remove(id); }

    public boolean isLeader(UUID player) { return leader.equals(player) || coLeaders.contains(player); }
    public boolean isMember(UUID player) { return members.contains(player); }
    public void addMember(UUID p)    { members.add(p); }
    /**
     * Clears the player from every per-member collection so no stale role or home village remains.
     */
    public void removeMember(UUID p) {
        members.remove(p);
        coLeaders.remove(p);
        militaryRoles.remove(p);
        civilRoles.remove(p);
        homeVillages.remove(p);
    }

    public void addAlly(String id)    { allies.add(id); }
    public void removeAlly(String id) { allies.remove(id); }
    /**
     * Declaring war also removes the alliance; endWar does not restore it.
     */
    public void declareWar(String id) { enemies.add(id); allies.remove(id); }
    public void endWar(String id)     { enemies.remove(id); }
}
