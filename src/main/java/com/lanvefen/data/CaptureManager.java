/*
 * Runs chunk capture during wars: on each tick call it groups overworld players by chunk and sorts
 * them into attackers and defenders of each claimed chunk. It also moves a per-chunk progress
 * counter up or down and keeps each boss bar shown to both nations. When progress reaches the
 * limit it hands the chunk, and possibly its village, to the attacking nation and checks whether
 * the war is won. The state map is the only memory between ticks. tick() must be called repeatedly
 * for captures to advance or expire. The two getters let other code read the progress.
 */
package com.lanvefen.data;

import com.lanvefen.LanveFen;
import com.lanvefen.bluemap.BlueMapIntegration;
import com.lanvefen.config.LanveFenConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class CaptureManager {

    /**
     * Lazily created shared instance; reset() swaps in a fresh manager whose state map is empty.
     */
    private static CaptureManager INSTANCE;
    public static CaptureManager getInstance() {
        if (INSTANCE == null) INSTANCE = new CaptureManager();
        return INSTANCE;
    }
    public static void reset() { INSTANCE = new CaptureManager(); }

    /**
     * Progress record for one chunk under attack. It is created when the first attacker gets a
     * foothold and discarded on capture, recapture, expiry or a change of attacking nation.
     */
    private static class CaptureState {
        final String  attackerNationId;
        final int     chunkX, chunkZ;
        final boolean isMainClaim;
        final float   maxSeconds;
        float         progressSeconds = 0f;
        /**
         * Starts at creation time and is refreshed on every tick with attackers present; the
         * expiry check in tick() measures from here.
         */
        long          lastAttackerMs  = System.currentTimeMillis();
        /**
         * Guards the one-time bell, boss bar creation and attack alert, so they fire only on the
         * first tick of a capture.
         */
        boolean       soundPlayed     = false;
        ServerBossEvent bossBar       = null;
        /**
         * UUIDs currently added to the boss bar, kept so syncBossViewers and cleanup can remove
         * exactly those players.
         */
        final Set<UUID> bossViewers   = new HashSet<>();

        CaptureState(String atk, int cx, int cz, boolean main) {
            attackerNationId = atk; chunkX = cx; chunkZ = cz; isMainClaim = main;
            // The limit is read from config once here, so a config change does not alter captures
            // already running.
            maxSeconds = main
                    ? LanveFenConfig.CAPTURE_SECONDS_MAIN_CLAIM.get().floatValue()
                    : LanveFenConfig.CAPTURE_SECONDS_NORMAL.get().floatValue();
        }
    }

    /**
     * Keyed by the encoded chunk long; a chunk has an entry only while a capture on it is in
     * progress.
     */
    private final Map<Long, CaptureState> states = new HashMap<>();

    public void tick(MinecraftServer server) {
        NationSavedData data = NationSavedData.get(server);

        // Each player is counted in exactly one chunk; chunks with no players are still handled
        // below through existing states.
        Map<Long, List<ServerPlayer>> byChunk = new HashMap<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_9236_() != server.m_129880_(Level.f_46428_)) continue; // Claims liegen in der Oberwelt
            ChunkPos cp = p.m_146902_();
            byChunk.computeIfAbsent(Nation.encodeChunk(cp.f_45578_, cp.f_45579_), k -> new ArrayList<>()).add(p);
        }

        Set<Long> toProcess = new HashSet<>(byChunk.keySet());
        // Adding the state keys lets empty chunks with a running capture keep ticking toward
        // expiry.
        toProcess.addAll(states.keySet());

        List<Long>     toRemove = new ArrayList<>();
        // Captures are collected and run only after the loop, so ownership changes do not alter
        // the owner lookups for chunks handled later in the same pass.
        List<Runnable> caps     = new ArrayList<>();

        for (long key : toProcess) {
            // Reads the key as x + 1,000,000 in the upper 32 bits and z + 1,000,000 in the lower
            // 32 bits, e.g. chunk (-3, 5) is stored as 999997 and 1000005.
            int  cx      = (int)(key >> 32) - 1_000_000;
            int  cz      = (int)(key & 0xFFFFFFFFL) - 1_000_000;

            Nation nOwner = data.getChunkOwner(cx, cz);      // kann null sein
            Village vOwner = data.getVillageChunkOwner(cx, cz); // kann null sein

            // Kein Besitzer: State bereinigen
            if (nOwner == null && vOwner == null) {
                cleanup(server, key);
                toRemove.add(key);
                continue;
            }

            // A nation claim wins over a village claim; for a village, defId is its nation id and
            // may be null.
            String defId      = nOwner != null ? nOwner.getId() : vOwner.getNationId();
            boolean isMain    = vOwner != null && vOwner.isMainClaim(cx, cz);
            // A village that has no nation id and is not under a nation claim.
            boolean standalone = nOwner == null && vOwner != null && defId == null;

            List<ServerPlayer> here      = byChunk.getOrDefault(key, Collections.emptyList());
            List<ServerPlayer> attackers  = new ArrayList<>();
            List<ServerPlayer> defenders  = new ArrayList<>();
            String             attackerNationId = null;

            for (ServerPlayer p : here) {
                Nation pn = data.getPlayerNation(p.m_20148_());
                // In a standalone village, members defend and any player belonging to some nation
                // attacks, with no war check; only the first attacker's nation is recorded.
                if (standalone) {
                    if (vOwner.isMember(p.m_20148_())) defenders.add(p);
                    else if (pn != null) {
                        attackers.add(p);
                        if (attackerNationId == null) attackerNationId = pn.getId();
                    }
                    // Wandernde ohne Nation werden ignoriert
                } else {
                    // Otherwise nationless players and nations not at war with the defender are
                    // ignored.
                    if (pn == null) continue;
                    if (pn.getId().equals(defId)) { defenders.add(p); continue; }
                    if (data.areAtWar(pn.getId(), defId)) {
                        attackers.add(p);
                        if (attackerNationId == null) attackerNationId = pn.getId();
                    }
                }
            }

            CaptureState state = states.get(key);
            long now = System.currentTimeMillis();

            // With no attackers present, an existing capture either waits, expires or rolls back.
            if (attackers.isEmpty()) {
                if (state == null) continue;
                if (defenders.isEmpty()) {
                    // Example: an expiry of 5 minutes gives 300,000 ms since the last attacker was
                    // seen.
                    long expiryMs = LanveFenConfig.PROGRESS_EXPIRY_MINUTES.get() * 60_000L;
                    if (now - state.lastAttackerMs > expiryMs) {
                        chatNations(server, data, defId, state.attackerNationId,
                                "§7⟳ Einnahme abgebrochen §8[" + cx + "," + cz + "]");
                        cleanup(server, key);
                        toRemove.add(key);
                    } else {
                        if (state.bossBar != null) state.bossBar.m_8321_(false);
                        syncBossViewers(state, server, data, state.attackerNationId, defId);
                    }
                } else if (state.progressSeconds > 0f) {
                    float counter = LanveFenConfig.COUNTER_CAPTURE_SPEED.get().floatValue();
                    state.progressSeconds = Math.max(0f, state.progressSeconds - counter);
                    if (state.bossBar != null) state.bossBar.m_8321_(true);
                    updateBossBar(state, 0, defenders.size(), "⬅ Zurückerobern");
                    syncBossViewers(state, server, data, state.attackerNationId, defId);
                    if (state.progressSeconds <= 0f) {
                        chatNations(server, data, defId, state.attackerNationId,
                                "§a✓ §e" + (nOwner != null ? nOwner.getName() : (vOwner != null ? vOwner.getName() : "?")) + " §a[" + cx + "," + cz + "] §azurückerobert!");
                        cleanup(server, key);
                        toRemove.add(key);
                    }
                } else {
                    cleanup(server, key);
                    toRemove.add(key);
                }
                continue;
            }

            // Verteidiger in der Ueberzahl: kein neuer Angriff
            if (state == null && defenders.size() > attackers.size()) continue;

            // Neuen State starten
            if (state == null || !state.attackerNationId.equals(attackerNationId)) {
                if (state != null) cleanup(server, key);
                state = new CaptureState(attackerNationId, cx, cz, isMain);
                states.put(key, state);
            }
            state.lastAttackerMs = now;

            if (!state.soundPlayed) {
                state.soundPlayed = true;
                if (LanveFenConfig.BELL_SOUND_ENABLED.get()) playBell(server, cx, cz);
                createBossBar(state, cx, cz);
                String ownerName = nOwner != null ? nOwner.getName() : (vOwner != null ? vOwner.getName() : "?");
                chatNations(server, data, defId, attackerNationId,
                        "§c⚔ §e" + ownerName + " §c[" + cx + "," + cz + "] §7wird angegriffen!");
            }

            // The column is drawn on every tick that attackers are present, whatever the head
            // count.
            drawParticleColumn(server, cx, cz);

            int attackerCount = attackers.size();
            int defenderCount = defenders.size();

            // ── Roll-back ──────────────────────────────────────────────────────────
            if (defenderCount > attackerCount) {
                if (state.bossBar != null) state.bossBar.m_8321_(true);
                float counter = LanveFenConfig.COUNTER_CAPTURE_SPEED.get().floatValue();
                state.progressSeconds = Math.max(0f, state.progressSeconds - counter);
                updateBossBar(state, attackerCount, defenderCount, "⬅ Zurückerobern");
                syncBossViewers(state, server, data, attackerNationId, defId);

                if (state.progressSeconds <= 0f) {
                    chatNations(server, data, defId, attackerNationId,
                            "§a✓ §e" + (nOwner != null ? nOwner.getName() : (vOwner != null ? vOwner.getName() : "?")) + " §a[" + cx + "," + cz + "] §azurückerobert!");
                    cleanup(server, key);
                    toRemove.add(key);
                }
                continue;
            }

            // A tie freezes progress but still refreshes who can see the bar.
            if (defenderCount == attackerCount) {
                if (state.bossBar != null) state.bossBar.m_8321_(false);
                syncBossViewers(state, server, data, attackerNationId, defId);
                continue;
            }

            // ── Roll-forward ───────────────────────────────────────────────────────
            if (state.bossBar != null) state.bossBar.m_8321_(true);
            // Each extra attacker adds the bonus, e.g. a bonus of 0.5 with 3 attackers gives 1 +
            // 0.5 × 2 = 2.0 progress per tick.
            float speed = 1.0f + LanveFenConfig.SPEED_BONUS_PER_ATTACKER.get().floatValue() * (attackerCount - 1);
            float prev  = state.progressSeconds;
            state.progressSeconds = Math.min(state.maxSeconds, state.progressSeconds + speed);
            updateBossBar(state, attackerCount, defenderCount, "⬆ Einnahme");
            syncBossViewers(state, server, data, attackerNationId, defId);

            // A milestone is announced only in the tick that crosses it, e.g. max 60 going from 14
            // (23.3%) to 16 (26.7%) announces 25%.
            for (int ms : new int[]{25, 50, 75}) {
                if ((prev / state.maxSeconds) * 100 < ms
                        && (state.progressSeconds / state.maxSeconds) * 100 >= ms) {
                    String ownerName = nOwner != null ? nOwner.getName() : (vOwner != null ? vOwner.getName() : "?");
                    chatNations(server, data, defId, attackerNationId,
                            "§c" + ms + "% §8[" + cx + "," + cz + "] §7" + ownerName
                                    + " §8(" + attackerCount + "v" + defenderCount + ")");
                }
            }

            // The final tick clamps progress to exactly maxSeconds, so this test fires once; the
            // key is removed so the state cannot fire again.
            if (state.progressSeconds >= state.maxSeconds) {
                final String atkId = attackerNationId;
                caps.add(() -> handleCapture(server, data, cx, cz, atkId, nOwner, vOwner, defId, isMain, standalone));
                toRemove.add(key);
            }
        }

        // Boss bars are torn down before the states are dropped, and captures run last on a clean
        // state map.
        toRemove.forEach(k -> { cleanup(server, k); states.remove(k); });
        caps.forEach(Runnable::run);
    }

    /**
     * The bar starts at zero with no players; syncBossViewers adds the viewers.
     */
    private void createBossBar(CaptureState state, int cx, int cz) {
        state.bossBar = new ServerBossEvent(
                Component.m_237113_("§c0⚔ §7vs §a0🛡 §8[" + cx + "," + cz + "]"),
                BossEvent.BossBarColor.YELLOW,
                BossEvent.BossBarOverlay.PROGRESS);
        state.bossBar.m_142711_(0f);
    }

    /**
     * Thresholds run top down, so 0.6 gives BLUE and anything below 0.25 gives RED.
     */
    private BossEvent.BossBarColor colorFor(float progress) {
        if (progress >= 0.75f) return BossEvent.BossBarColor.GREEN;
        if (progress >= 0.50f) return BossEvent.BossBarColor.BLUE;
        if (progress >= 0.25f) return BossEvent.BossBarColor.YELLOW;
        return BossEvent.BossBarColor.RED;
    }

    private void updateBossBar(CaptureState state, int a, int d, String status) {
        if (state.bossBar == null) return;
        // The bar value is clamped to 0–1, while the colour uses the raw ratio.
        float progress = state.progressSeconds / state.maxSeconds;
        state.bossBar.m_142711_(Math.max(0f, Math.min(1f, progress)));
        state.bossBar.m_6451_(colorFor(progress));
        state.bossBar.m_6456_(Component.m_237113_(
                "§c" + a + "⚔ §7" + status + " §a" + d + "🛡  §8[" + state.chunkX + "," + state.chunkZ + "]"));
    }

    private void syncBossViewers(CaptureState state, MinecraftServer server, NationSavedData data,
                                 String atkId, String defId) {
        if (state.bossBar == null) return;
        // Online players whose nation is the attacker or the defender should see the bar; a null
        // defId matches only attackers.
        Set<UUID> shouldSee = server.m_6846_().m_11314_().stream()
                .filter(sp -> {
                    Nation pn = data.getPlayerNation(sp.m_20148_());
                    if (pn == null) return false;
                    return pn.getId().equals(atkId) || (defId != null && pn.getId().equals(defId));
                })
                .map(Entity::m_20148_)
                .collect(Collectors.toSet());

        for (UUID id : shouldSee) {
            if (!state.bossViewers.contains(id)) {
                ServerPlayer p = server.m_6846_().m_11259_(id);
                if (p != null) { state.bossBar.m_6543_(p); state.bossViewers.add(id); }
            }
        }
        // Players no longer qualifying are dropped from the set even when offline; only online
        // ones are removed from the bar itself.
        state.bossViewers.removeIf(id -> {
            if (!shouldSee.contains(id)) {
                ServerPlayer p = server.m_6846_().m_11259_(id);
                if (p != null) state.bossBar.m_6539_(p);
                return true;
            }
            return false;
        });
    }

    private void handleCapture(MinecraftServer server, NationSavedData data,
                               int cx, int cz, String atkId,
                               Nation nOwner, Village vOwner,
                               String defId, boolean isMain, boolean standalone) {
        // If the attacking nation no longer exists, the capture ends with no change of ownership.
        Nation attacker = data.getNation(atkId);
        if (attacker == null) return;

        String ownerName = nOwner != null ? nOwner.getName() : (vOwner != null ? vOwner.getName() : "?");

        // Chunk-Besitz auf den Angreifer übertragen
        if (nOwner != null) {
            data.removeNationChunk(nOwner, cx, cz);
            data.transferChunkToNation(attacker.getId(), cx, cz);
        } else if (vOwner != null) {
            data.unclaimVillageChunk(vOwner.getId(), cx, cz);
            data.transferChunkToNation(attacker.getId(), cx, cz);
        }
        data.m_77762_();

        broadcast(server, "§c✗ §e" + ownerName + "§c→§e" + attacker.getName() + " §8[" + cx + "," + cz + "]");

        // A village chunk can go on to conquer the whole village: in a war through the war's
        // counters, standalone by its own rule.
        if (vOwner != null) {
            if (!standalone && defId != null) {
                War war = data.getWar(atkId, defId);
                if (war != null) {
                    war.recordVillageChunkCapture(vOwner.getId(), isMain);
                    // Needs both the main claim taken and the captured share at or above the
                    // threshold for the village's tier.
                    boolean conquered = war.isMainClaimCaptured(vOwner.getId())
                            && war.getVillageCapturedPercent(vOwner.getId())
                            >= LanveFenConfig.getConquestPercent(vOwner.getTier());
                    if (conquered) {
                        war.addConqueredVillage(vOwner.getId());
                        conquestVillage(server, data, vOwner, atkId, defId, attacker);
                    }
                }
            } else if (standalone) {
                // Standalone-Dorf: Hauptclaim eingenommen oder keine Village-Chunks mehr = Eroberung
                boolean conquered = isMain || (float)vOwner.getVillageClaimCount() / (vOwner.getVillageClaimCount() + 1) <= 0.25f;
                if (conquered) {
                    conquestStandalone(server, data, vOwner, atkId, attacker);
                }
            }
        }

        // Standalone captures have no defending nation, so there is no war to check.
        if (defId != null) checkWin(server, data, atkId, defId);
        if (LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
    }

    /**
     * Moves every remaining village chunk and the village itself from the defending nation to the
     * attacker, then re-checks for victory.
     */
    private void conquestVillage(MinecraftServer server, NationSavedData data,
                                 Village v, String atkId, String defId, Nation attacker) {
        transferVillageChunks(data, v, attacker);
        Nation defender = data.getNation(defId);
        if (defender != null) defender.removeVillageId(v.getId());
        v.setNationId(atkId);
        attacker.addVillageId(v.getId());
        War war = data.getWar(atkId, defId);
        if (war != null) war.addConqueredVillage(v.getId());
        data.m_77762_();
        broadcast(server, "§6⌂ §e" + v.getName() + " §6→ §e" + attacker.getName());
        checkWin(server, data, atkId, defId);
    }

    /**
     * Takes over a nationless village wholesale; the data layer handles the rest of the ownership
     * change.
     */
    private void conquestStandalone(MinecraftServer server, NationSavedData data,
                                    Village v, String atkId, Nation attacker) {
        transferVillageChunks(data, v, attacker);
        data.conquestStandaloneVillage(v.getId(), atkId);
        data.m_77762_();
        broadcast(server, "§6⌂ §e" + v.getName() + " §7(standalone) §6→ §e" + attacker.getName());
    }

    private void transferVillageChunks(NationSavedData data, Village v, Nation attacker) {
        // Iterates over a copy, since unclaiming changes the village's claims while the loop runs.
        for (long ck : new ArrayList<>(v.getVillageClaims())) {
            int vx = (int)(ck >> 32) - 1_000_000;
            int vz = (int)(ck & 0xFFFFFFFFL) - 1_000_000;
            data.unclaimVillageChunk(v.getId(), vx, vz);
            data.transferChunkToNation(attacker.getId(), vx, vz);
        }
    }

    /**
     * Counts wins only when defId is the war's defender, so a defender taking back chunks never
     * triggers victory here.
     */
    private void checkWin(MinecraftServer server, NationSavedData data, String atkId, String defId) {
        War war = data.getWar(atkId, defId);
        Nation att = data.getNation(atkId), def = data.getNation(defId);
        if (war == null || att == null || def == null || !defId.equals(war.getDefenderId())) return;

        int start    = war.getDefenderStartChunks();
        int rem      = data.getTotalChunkCount(defId);
        int cap      = start - rem;
        double winPct= LanveFenConfig.WAR_WIN_PERCENTAGE.get();
        // Example: 40 start chunks at 0.6 need ceil(24) = 24 taken; 15 remaining means 25 taken, a
        // win.
        boolean chunksWon = start > 0 && cap >= (int) Math.ceil(start * winPct);
        // True when every village recorded at war start has been conquered; an empty record never
        // counts.
        boolean allVill   = !war.getVillageStartChunks().isEmpty()
                && war.getVillageStartChunks().keySet().stream().allMatch(vid -> war.isVillageConquered(vid));
        // True when any village recorded at war start still exists with capital tier.
        boolean capitalGone    = war.getVillageStartChunks().keySet().stream()
                .anyMatch(vid -> data.getVillage(vid) != null && data.getVillage(vid).getTier() == VillageTier.CAPITAL_CITY);
        boolean villagesWon    = allVill && capitalGone;

        if (chunksWon || villagesWon) {
            String r = chunksWon ? Math.round(winPct * 100) + "% Chunks (" + cap + "/" + start + ")" : "Alle Doerfer + Hauptstadt";
            broadcast(server, "§6§l[SIEG] §e" + att.getName() + " §6> §e" + def.getName() + " §8(" + r + ")");
            data.endWarWithResult(atkId, defId, r);
            // Dissolution happens only when the defender has no chunks left after the war ends.
            if (LanveFenConfig.DISBAND_ON_CONQUEST.get() && data.getTotalChunkCount(defId) == 0) {
                data.dissolveConqueredNation(defId, server);
            }
        }
    }

    private void drawParticleColumn(MinecraftServer server, int cx, int cz) {
        if (!LanveFenConfig.PARTICLES_ENABLED.get()) return;
        ServerLevel level = server.m_129880_(Level.f_46428_);
        if (level == null) return;

        int density   = LanveFenConfig.PARTICLE_COLUMN_DENSITY.get();
        int colHeight = LanveFenConfig.PARTICLE_COLUMN_HEIGHT.get();

        // Centre of the chunk in block coordinates, with the height taken from the surface at that
        // column.
        double px = cx * 16 + 8.5;
        double pz = cz * 16 + 8.5;
        int baseY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, cx * 16 + 8, cz * 16 + 8);

        // Higher density means tighter spacing, with at least 2 blocks between layers, e.g.
        // density 4 gives a step of 6.
        int step = Math.max(2, 10 - density);

        for (int h = 2; h <= colHeight; h += step) {
            // With height 20 and density 4, layers at 2 and 8 emit 4 particles each with spread
            // 0.4, and layers at 14 and 20 emit 2 each with spread 0.8.
            int    count  = h <= colHeight / 2 ? density : Math.max(1, density / 2);
            double spread = h <= colHeight / 2 ? 0.4     : 0.8;
            level.m_8767_(ParticleTypes.f_123810_,
                    px, baseY + h, pz, count, spread, 0, spread, 0);
        }
        level.m_8767_(ParticleTypes.f_123744_,
                px, baseY + 2, pz, density, 1, 0.5, 1, 0.05);
    }

    /**
     * Only detaches viewers; removing the map entry is left to the caller.
     */
    private void cleanup(MinecraftServer server, long key) {
        CaptureState state = states.get(key);
        if (state == null || state.bossBar == null) return;
        new ArrayList<>(state.bossViewers).forEach(id -> {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p != null) state.bossBar.m_6539_(p);
        });
        state.bossViewers.clear();
    }

    private void playBell(MinecraftServer server, int cx, int cz) {
        ServerLevel l = server.m_129880_(Level.f_46428_);
        // Plays at a fixed height of 64 in the chunk centre, at volume 2.
        if (l != null) l.m_6263_(null, cx*16+8, 64, cz*16+8,
                SoundEvents.f_11699_, SoundSource.MASTER, 2f, 1f);
    }

    /**
     * Only online members of the attacking or defending nation receive the message.
     */
    private void chatNations(MinecraftServer server, NationSavedData data,
                             String defId, String atkId, String msg) {
        Component comp = Component.m_237113_(msg);
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            Nation pn = data.getPlayerNation(p.m_20148_());
            if (pn != null && (pn.getId().equals(defId) || pn.getId().equals(atkId)))
                p.m_213846_(comp);
        }
    }

    private void broadcast(MinecraftServer server, String msg) {
        server.m_6846_().m_240416_(Component.m_237113_(msg), false);
    }

    public int getProgressPercent(int cx, int cz) {
        CaptureState s = states.get(Nation.encodeChunk(cx, cz));
        // Capped at 99, so a running capture never reads as 100%; chunks with no capture read 0.
        return s == null ? 0 : Math.min(99, (int)((s.progressSeconds / s.maxSeconds) * 100));
    }

    public String getCaptureInfo(int cx, int cz, NationSavedData data) {
        CaptureState s = states.get(Nation.encodeChunk(cx, cz));
        if (s == null) return null;
        Nation an = data.getNation(s.attackerNationId);
        // Returns null when no capture is running, and uses "?" if the attacking nation is gone.
        return (an != null ? an.getName() : "?") + " " + Math.min(99, (int)((s.progressSeconds / s.maxSeconds) * 100)) + "%";
    }
}
