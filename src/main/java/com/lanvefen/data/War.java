/*
 * Records one war between an attacker and a defender nation. It tracks per-village capture
 * progress, keyed by village id, and at most one pending peace request that lapses after ten
 * minutes. Progress is a percentage of chunks captured against the count given to initVillage.
 * Time checks read the clock on each call instead of using stored expiry flags.
 */
package com.lanvefen.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class War {

    private final String attackerId;
    private final String defenderId;
    /**
     * Stored unchanged from the constructor; the methods here never use it.
     */
    private final int defenderStartChunks;

    // Per-village chunk tracking (keyed by village id)
    private final Map<String, Integer> villageStartChunks   = new HashMap<>();
    private final Map<String, Integer> villageChunksCaptured = new HashMap<>();
    private final Set<String> mainClaimCaptured             = new HashSet<>();
    private final Set<String> conqueredVillages             = new HashSet<>();

    // Pending peace request
    private static final long PEACE_TIMEOUT_MS = 10 * 60 * 1000L;
    /**
     * Only one request is kept, so a newer request from either side replaces the older one.
     */
    private String peaceRequesterId = null;
    /**
     * Stays 0 until the first request is made.
     */
    private long   peaceRequestTime = 0;

    public War(String attackerId, String defenderId, int defenderStartChunks) {
        this.attackerId = attackerId;
        this.defenderId = defenderId;
        this.defenderStartChunks = defenderStartChunks;
    }

    // ── Peace request ────────────────────────────────────────────────────────

    public void requestPeace(String nationId) {
        this.peaceRequesterId = nationId;
        // Restarts the ten-minute window on every call.
        this.peaceRequestTime = System.currentTimeMillis();
    }

    public boolean hasPendingPeaceRequest() {
        // Expiry is checked only when read; after the timeout the requester id stays set but this
        // returns false.
        return peaceRequesterId != null
                && System.currentTimeMillis() - peaceRequestTime < PEACE_TIMEOUT_MS;
    }

    public String getPeaceRequesterId() { return peaceRequesterId; }

    public long getPeaceMinutesLeft() {
        long remaining = PEACE_TIMEOUT_MS - (System.currentTimeMillis() - peaceRequestTime);
        // Whole minutes are rounded down, so 9m59s left reports 9, and an expired or never-made
        // request reports 0.
        return Math.max(0, remaining / 60_000);
    }

    /**
     * The time is left unchanged, since hasPendingPeaceRequest already returns false once the id
     * is null.
     */
    public void clearPeaceRequest() { this.peaceRequesterId = null; }

    // ── Per-village tracking ──────────────────────────────────────────────────

    public void initVillage(String villageId, int startChunks) {
        villageStartChunks.put(villageId, startChunks);
        // Calling this again for a village resets its captured count to 0.
        villageChunksCaptured.put(villageId, 0);
    }

    public void recordVillageChunkCapture(String villageId, boolean wasMainClaim) {
        // A village that was never initialized starts its count at 1.
        villageChunksCaptured.merge(villageId, 1, Integer::sum);
        if (wasMainClaim) mainClaimCaptured.add(villageId);
    }

    public boolean isMainClaimCaptured(String villageId) {
        return mainClaimCaptured.contains(villageId);
    }

    public int getVillageCapturedPercent(String villageId) {
        int start = villageStartChunks.getOrDefault(villageId, 0);
        // An unknown village or one with no start chunks counts as fully captured.
        if (start <= 0) return 100;
        int captured = villageChunksCaptured.getOrDefault(villageId, 0);
        // For example, 3 captured of 9 gives 33, and captures beyond the start count are capped at
        // 100.
        return (int) Math.min(100, Math.round(100.0 * captured / start));
    }

    public boolean isVillageConquered(String villageId) {
        return conqueredVillages.contains(villageId);
    }

    public void addConqueredVillage(String id)   { conqueredVillages.add(id); }
    public Set<String> getConqueredVillages()    { return conqueredVillages; }
    public Map<String, Integer> getVillageStartChunks()   { return villageStartChunks; }
    public Map<String, Integer> getVillageChunksCaptured() { return villageChunksCaptured; }

    // ── Getters ───────────────────────────────────────────────────────────────

    public String getAttackerId()       { return attackerId; }
    public String getDefenderId()       { return defenderId; }
    public int getDefenderStartChunks() { return defenderStartChunks; }

    public boolean involves(String nationId) {
        return attackerId.equals(nationId) || defenderId.equals(nationId);
    }

    public String getOpponent(String nationId) {
        // Any id other than the attacker, including one not in this war, yields the attacker.
        return attackerId.equals(nationId) ? defenderId : attackerId;
    }
}
