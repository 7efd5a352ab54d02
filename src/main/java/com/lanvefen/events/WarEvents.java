/*
 * Drives war-related server behaviour from tick and combat events. Server start stores the server
 * and resets CaptureManager, whose tick then runs once every 20 server ticks. Damage between
 * members of two different nations is cancelled unless those nations are at war. Each player tick
 * refreshes the map blink of an open LanveFenMenu every 10 ticks. Every 20 ticks it shows either
 * the claim-edit view or the territory view: an action bar line about the current chunk, plus dust
 * particles on borders with the four adjacent chunks, colored by their owner's relation to the
 * player's nation.
 */
package com.lanvefen.events;

import com.lanvefen.LanveFen;
import com.lanvefen.data.CaptureManager;
import com.lanvefen.data.Nation;
import com.lanvefen.data.NationRole;
import com.lanvefen.data.NationSavedData;
import com.lanvefen.data.Village;
import com.lanvefen.data.VillageTier;
import com.lanvefen.gui.LanveFenMenu;

import java.util.Objects;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;

public class WarEvents {

    // ── Partikel-Farben ─────────────────────────────────────────────────────
    private static final DustParticleOptions BLUE   =
        new DustParticleOptions(new Vector3f(0.1f, 0.4f, 1.0f), 1.2f);
    /**
     * RED marks war. BLUE, CYAN, WHITE and PURPLE mark own nation, ally, other and an own-nation
     * village. The float after each color is the dust size.
     */
    private static final DustParticleOptions RED    =
        new DustParticleOptions(new Vector3f(1.0f, 0.1f, 0.1f), 1.2f);
    private static final DustParticleOptions CYAN   =
        new DustParticleOptions(new Vector3f(0.1f, 0.9f, 0.9f), 1.0f);
    private static final DustParticleOptions WHITE  =
        new DustParticleOptions(new Vector3f(0.95f, 0.95f, 0.95f), 1.0f);
    private static final DustParticleOptions PURPLE =
        new DustParticleOptions(new Vector3f(0.7f, 0.2f, 0.9f), 1.1f);

    /**
     * Counts server END ticks between capture updates and returns to 0 each time it reaches 20.
     */
    private int            tickCounter = 0;
    /**
     * This stays null until onServerStarting runs, and onServerTick does nothing before then.
     */
    private MinecraftServer server     = null;

    // ── Server-Start: CaptureManager zurücksetzen ────────────────────────────
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        this.server = event.getServer();
        // The reset happens on every server start, before any tick can reach the manager.
        CaptureManager.reset();
    }

    // ── Server-Tick → CaptureManager ────────────────────────────────────────
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (server == null) return;
        tickCounter++;
        // For example, the counter runs 1 to 19 and returns early each time. The 20th END tick
        // sets it back to 0 and runs tick.
        if (tickCounter < 20) return;
        tickCounter = 0;
        // Exceptions are logged by message only and swallowed, so one failing tick does not stop
        // later ones.
        try { CaptureManager.getInstance().tick(server); }
        catch (Exception e) { LanveFen.LOGGER.error("[LanveFen] CaptureManager error: " + e.getMessage()); }
    }

    // ── PvP-Schutz ──────────────────────────────────────────────────────────
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer target)) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;
        NationSavedData data = NationSavedData.get(attacker.m_20194_());
        Nation an = data.getPlayerNation(attacker.m_20148_());
        Nation tn = data.getPlayerNation(target.m_20148_());
        // Hits involving a player without a nation are never blocked, and hits within one nation
        // are allowed too. Only members of two different nations reach the war check.
        if (an == null && tn == null) return;
        if (an != null && tn != null && an.getId().equals(tn.getId())) return;
        if (an == null || tn == null) return;
        // Krieg erlaubt
        if (data.areAtWar(an.getId(), tn.getId())) return;
        // The refusal goes to the attacker's action bar, and then the damage event is cancelled.
        attacker.f_8906_.m_9829_(new ClientboundSetActionBarTextPacket(
            Component.m_237113_("§cKein Krieg mit §e" + tn.getName() + "§c!")));
        event.setCanceled(true);
    }

    // ── Spieler-Tick ─────────────────────────────────────────────────────────
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // The blink runs only while the open container is a LanveFenMenu, on every multiple of 10
        // of player.f_19797_.
        if (player.f_19797_ % 10 == 0
                && player.f_36096_ instanceof LanveFenMenu menu)
            menu.tickMapBlink();

        // The remaining steps run only when player.f_19797_ is a multiple of 20, such as 20, 40 or
        // 60.
        if (player.f_19797_ % 20 != 0) return;

        // Prüfen ob Spieler im Claim-Edit-Modus ist
        boolean editMode = player.getPersistentData().m_128471_("lanvefen_claimedit");
        // In edit mode the action bar is resent every time this runs. The territory view sends
        // only when the owner changes.
        if (editMode) {
            updateClaimEditActionbar(player);
            renderEditBorders(player);
        } else {
            updateTerritoryActionbar(player);
            renderChunkBorders(player);
        }
    }

    // ── ActionBar im Claim-Edit-Modus ────────────────────────────────────────
    private void updateClaimEditActionbar(ServerPlayer player) {
        // A nation claim is shown first; otherwise the village claim with its tier and claim usage
        // is shown, and otherwise no man's land. For example, a village using 5 of 9 chunks shows
        // "5/9".
        NationSavedData data = NationSavedData.get(player.m_20194_());
        ChunkPos  pos = player.m_146902_();
        Nation    cn  = data.getChunkOwner(pos.f_45578_, pos.f_45579_);
        Village   cv  = data.getVillageChunkOwner(pos.f_45578_, pos.f_45579_);
        Nation    my  = data.getPlayerNation(player.m_20148_());

        StringBuilder sb = new StringBuilder("§b✎ §7[" + pos.f_45578_ + "," + pos.f_45579_ + "] ");

        if (cn != null) {
            sb.append("§eNation: §f").append(cn.getName());
            sb.append(" §7| §fdirekt ").append(cn.getChunkCount());
        } else if (cv != null) {
            sb.append("§eDorf: §f").append(cv.getName())
              .append(" §7(").append(cv.getTier().displayName).append(")");
            // The main claim of a CAPITAL_CITY village gets the capital label; the main claim of
            // any other tier gets the centre label.
            if (cv.isMainClaim(pos.f_45578_, pos.f_45579_))
                sb.append(cv.getTier() == VillageTier.CAPITAL_CITY ? " §6[Hauptstadt]" : " §d[Mitte]");
            sb.append(" §7| §f").append(cv.getVillageClaimCount())
              .append("/").append(cv.getMaxChunks());
        } else {
            sb.append("§7Niemandsland");
            // The "claimbar" hint depends only on the player having a nation; no other condition
            // is checked.
            if (my != null) sb.append(" §8(claimbar)");
        }

        // Capture progress on this chunk is appended only when it is above 0 percent.
        int pct = CaptureManager.getInstance().getProgressPercent(pos.f_45578_, pos.f_45579_);
        if (pct > 0) sb.append(" §c⚔ ").append(pct).append("%");

        player.f_8906_.m_9829_(new ClientboundSetActionBarTextPacket(
            Component.m_237113_(sb.toString())));
    }

    // ── Chunk-Grenzen im Edit-Modus ──────────────────────────────────────────
    private void renderEditBorders(ServerPlayer player) {
        NationSavedData data = NationSavedData.get(player.m_20194_());
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        Nation my = data.getPlayerNation(player.m_20148_());
        ChunkPos cp = player.m_146902_();
        int cx = cp.f_45578_, cz = cp.f_45579_;
        double y = player.m_20186_();

        // Gleicher Owner wie aktueller Chunk → kein Border
        String hereOwnerId = data.getChunkOwner(cx, cz) != null
            ? data.getChunkOwner(cx, cz).getId()
            : (data.getVillageChunkOwner(cx, cz) != null
                ? data.getVillageChunkOwner(cx, cz).getId() : null);

        // Only the four edge-sharing neighbours are checked. A neighbour whose owner id equals the
        // current one draws nothing, and that includes two unclaimed chunks, where both ids are
        // null.
        int[][] neighbors = {{cx+1, cz}, {cx-1, cz}, {cx, cz+1}, {cx, cz-1}};
        for (int[] nb : neighbors) {
            int nx = nb[0], nz = nb[1];
            Nation  nn = data.getChunkOwner(nx, nz);
            Village nv = data.getVillageChunkOwner(nx, nz);
            String  nbId = nn != null ? nn.getId() : (nv != null ? nv.getId() : null);
            if (Objects.equals(nbId, hereOwnerId)) continue;

            // For a village neighbour, its nation id is used, and that id may be null.
            String nbNationId = nn != null ? nn.getId()
                : (nv != null ? nv.getNationId() : null);

            DustParticleOptions color;
            // The order of tests matters. A village of the player's own nation would also match
            // the BLUE test, so PURPLE is checked first. A player without a nation reaches WHITE
            // for every differing border.
            if (nv != null && my != null && nv.getNationId() != null
                    && nv.getNationId().equals(my.getId())) {
                color = PURPLE; // Dorf innerhalb eigener Nation
            } else if (nbNationId != null && my != null && nbNationId.equals(my.getId())) {
                color = BLUE;
            } else if (nbNationId != null && my != null && data.areAtWar(my.getId(), nbNationId)) {
                color = RED;
            } else if (nbNationId != null && my != null && my.getAllies().contains(nbNationId)) {
                color = CYAN;
            } else {
                color = WHITE; // neutral / fremde Nation
            }
            drawBorder(level, player, cx, cz, nx, nz, y, color);
        }
    }

    // ── Territory ActionBar (NICHT-Edit-Modus) ───────────────────────────────
    private void updateTerritoryActionbar(ServerPlayer player) {
        // The line is sent only when the owner key differs from the one stored under
        // "lanvefen_territory". It therefore appears on entering new territory, not every 20
        // ticks.
        NationSavedData data = NationSavedData.get(player.m_20194_());
        ChunkPos pos = player.m_146902_();
        Nation    chunkNation  = data.getChunkOwner(pos.f_45578_, pos.f_45579_);
        Village   chunkVillage = data.getVillageChunkOwner(pos.f_45578_, pos.f_45579_);
        Nation    playerNation = data.getPlayerNation(player.m_20148_());

        // The key is "n:" plus the nation id, "v:" plus the village id, or "" for no man's land.
        // The prefixes keep a nation and a village with equal ids apart. Walking between unclaimed
        // chunks yields "" each time, so nothing is sent.
        String current = chunkNation != null ? "n:" + chunkNation.getId()
                       : chunkVillage != null ? "v:" + chunkVillage.getId() : "";
        CompoundTag tag = player.getPersistentData();
        if (current.equals(tag.m_128461_("lanvefen_territory"))) return;
        tag.m_128359_("lanvefen_territory", current);

        String capInfo = "";
        // Because of the early return above, capture progress is shown only at the moment of
        // entering and is not refreshed while the player stays.
        int pct = CaptureManager.getInstance().getProgressPercent(pos.f_45578_, pos.f_45579_);
        if (pct > 0) capInfo = " §8(" + pct + "%)";

        String locationTag = "";
        if (chunkVillage != null && chunkVillage.isMainClaim(pos.f_45578_, pos.f_45579_))
            locationTag = chunkVillage.getTier() == VillageTier.CAPITAL_CITY
                ? " §6[Hauptstadt]" : " §d[Dorfmitte]";

        String msg;
        if (chunkNation == null && chunkVillage == null) {
            msg = "§7≡ Niemandsland" + capInfo;
        } else {
            String ownerName = chunkNation != null ? chunkNation.getName()
                : chunkVillage.getName();
            // For a village without a nation this is null, which selects the house-symbol branch
            // below.
            String ownerNationId = chunkNation != null ? chunkNation.getId()
                : (chunkVillage != null && chunkVillage.getNationId() != null
                    ? chunkVillage.getNationId() : null);

            // The branches are tested in order: own nation, war, ally, nation-less village, other.
            // The ally test reads the owner's ally list, while the border colors read the player's
            // own list.
            if (ownerNationId != null && playerNation != null
                    && playerNation.getId().equals(ownerNationId)) {
                msg = "§a▶ §e" + ownerName + locationTag + capInfo;
            } else if (ownerNationId != null && playerNation != null
                    && data.areAtWar(playerNation.getId(), ownerNationId)) {
                msg = "§c⚔ §e" + ownerName + locationTag + capInfo;
            } else if (ownerNationId != null && playerNation != null
                    && data.getNation(ownerNationId) != null
                    && data.getNation(ownerNationId).getAllies().contains(playerNation.getId())) {
                msg = "§b▶ §e" + ownerName + locationTag + " §b(Verb.)" + capInfo;
            } else if (ownerNationId == null) {
                msg = "§e⌂ §f" + ownerName + locationTag + capInfo;
            } else {
                msg = "§7▶ §f" + ownerName + locationTag + capInfo;
            }
        }
        player.f_8906_.m_9829_(new ClientboundSetActionBarTextPacket(Component.m_237113_(msg)));
    }

    // ── Chunk-Grenzen Rendering (NICHT-Edit-Modus) ───────────────────────────
    private void renderChunkBorders(ServerPlayer player) {
        // Outside edit mode, borders appear only for members of a nation that has at least one
        // enemy and only if the member holds a military position.
        NationSavedData data = NationSavedData.get(player.m_20194_());
        Nation playerNation = data.getPlayerNation(player.m_20148_());
        // An empty enemy list means nothing is drawn, even next to own or allied chunks.
        if (playerNation == null || playerNation.getEnemies().isEmpty()) return;
        // Leaders always qualify. Other members need a military role id whose role exists and is
        // not CIVIL.
        boolean hasMilRole = playerNation.isLeader(player.m_20148_());
        if (!hasMilRole) {
            String milId = playerNation.getMilitaryRoleId(player.m_20148_());
            if (milId != null) {
                var role = playerNation.getRole(milId);
                hasMilRole = role != null && role.getCategory() != NationRole.RoleCategory.CIVIL;
            }
        }
        if (!hasMilRole) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        ChunkPos cp = player.m_146902_();
        int cx = cp.f_45578_, cz = cp.f_45579_;
        double y = player.m_20186_();

        int[][] neighbors = {{cx+1, cz}, {cx-1, cz}, {cx, cz+1}, {cx, cz-1}};
        for (int[] nb : neighbors) {
            int nx = nb[0], nz = nb[1];
            Nation  neighbor   = data.getChunkOwner(nx, nz);
            Village nbVillage  = data.getVillageChunkOwner(nx, nz);
            String  nbNationId = neighbor != null ? neighbor.getId()
                : (nbVillage != null ? nbVillage.getNationId() : null);
            // Chunks with no nation, including nation-less villages, get no border here.
            if (nbNationId == null) continue;

            DustParticleOptions color;
            // Unlike edit mode, neutral nations are skipped instead of drawn WHITE.
            if (nbNationId.equals(playerNation.getId()))                         color = BLUE;
            else if (data.areAtWar(playerNation.getId(), nbNationId))            color = RED;
            else if (playerNation.getAllies().contains(nbNationId))              color = CYAN;
            else continue;

            drawBorder(level, player, cx, cz, nx, nz, y, color);
        }
    }

    /**
     * Particles are placed on the edge shared by chunk (cx, cz) and the given neighbour; chunk
     * coordinates times 16 give block coordinates. Along the edge, columns stand at offsets 0, 3,
     * 6, 9, 12 and 15, each plus 0.5, and each column is 4 particles high from the player's y,
     * giving 24 per edge. For example, cx = 2 with neighbour 3 puts the edge at x = 48.
     */
    private void drawBorder(ServerLevel level, ServerPlayer player,
                             int cx, int cz, int nx, int nz, double y,
                             DustParticleOptions color) {
        if (nx == cx + 1) {
            double bx = (cx + 1) * 16.0;
            for (int dz = 0; dz < 16; dz += 3) {
                double bz = cz * 16.0 + dz + 0.5;
                for (int yo = 0; yo < 4; yo++)
                    level.m_8624_(player, color, true, bx, y + yo, bz, 1, 0, 0, 0, 0);
            }
        } else if (nx == cx - 1) {
            // The west edge is this chunk's own minimum x; for example, cx = 2 gives x = 32.
            double bx = cx * 16.0;
            for (int dz = 0; dz < 16; dz += 3) {
                double bz = cz * 16.0 + dz + 0.5;
                for (int yo = 0; yo < 4; yo++)
                    level.m_8624_(player, color, true, bx, y + yo, bz, 1, 0, 0, 0, 0);
            }
        } else if (nz == cz + 1) {
            // The south edge lies at (cz + 1) * 16, and its columns step along x instead of z.
            double bz = (cz + 1) * 16.0;
            for (int dx = 0; dx < 16; dx += 3) {
                double bx = cx * 16.0 + dx + 0.5;
                for (int yo = 0; yo < 4; yo++)
                    level.m_8624_(player, color, true, bx, y + yo, bz, 1, 0, 0, 0, 0);
            }
        } else if (nz == cz - 1) {
            double bz = cz * 16.0;
            for (int dx = 0; dx < 16; dx += 3) {
                double bx = cx * 16.0 + dx + 0.5;
                for (int yo = 0; yo < 4; yo++)
                    level.m_8624_(player, color, true, bx, y + yo, bz, 1, 0, 0, 0, 0);
            }
        }
    }
}
