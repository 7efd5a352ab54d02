/*
 * Cancels block breaking and placing by server players inside claimed chunks unless
 * checkProtection allows it. Both handlers turn the block position into its chunk and pass it to
 * checkProtection. That method looks up a direct nation claim and a village claim for the chunk;
 * when a nation claim is present, it alone decides. Allowed are members of the owning nation and
 * members of a nation at war with it. For villages without a nation, village members and anyone
 * belonging to any nation are allowed. Each refusal sends a line naming the owner.
 */
package com.lanvefen.events;

import com.lanvefen.data.Nation;
import com.lanvefen.data.NationSavedData;
import com.lanvefen.data.Village;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Verhindert dass Spieler in Nation-Chunks oder Dorf-Clustern abbauen/platzieren.
 * - Nation-Chunks: nur eigene Nation oder Kriegsgegner dürfen bauen/abbauen
 * - Dorf-Cluster einer Nation: nur diese Nation oder Kriegsgegner
 * - Dorf-Cluster ohne Nation: Dorf-Mitglieder und Nationsmitglieder
 */
public class ChunkClaimEvents {

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        // Breaks not caused by a ServerPlayer pass unchanged.
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        ChunkPos pos = new ChunkPos(event.getPos());
        if (!checkProtection(player, pos)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // The check reads getEntity, so placements by entities that are not server players are
        // never blocked here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ChunkPos pos = new ChunkPos(event.getPos());
        if (!checkProtection(player, pos)) {
            event.setCanceled(true);
        }
    }

    /**
     * @return true wenn der Spieler hier bauen/abbauen darf
     */
    private boolean checkProtection(ServerPlayer player, ChunkPos pos) {
        NationSavedData data = NationSavedData.get(player.m_20194_());
        int cx = pos.f_45578_, cz = pos.f_45579_;

        Nation    nationOwner = data.getChunkOwner(cx, cz);
        Village   villageOwner = data.getVillageChunkOwner(cx, cz);

        // Niemandsland → jeder darf bauen
        if (nationOwner == null && villageOwner == null) return true;

        Nation playerNation = data.getPlayerNation(player.m_20148_());
        // ownerNationId is read only in the nation branch. The village branch reads
        // villageOwner.getNationId() directly, and that value may be null.
        String ownerNationId = nationOwner != null ? nationOwner.getId()
                             : villageOwner.getNationId();

        // A chunk carrying both a nation claim and a village claim is judged by the nation claim
        // only.
        if (nationOwner != null) {
            // Nation-eigener Chunk
            if (playerNation != null && playerNation.getId().equals(ownerNationId)) return true;
            // Krieg → erlaubt
            if (playerNation != null && data.areAtWar(playerNation.getId(), ownerNationId)) return true;
            // Sonst blockieren
            player.m_213846_(Component.m_237113_(
                    "§cDieser Chunk gehoert §e" + nationOwner.getName() + "§c!"));
            return false;

        } else {
            // Dorf-Cluster einer Nation
            if (villageOwner.getNationId() != null) {
                // These are the same two rules as for a nation chunk, applied to the nation the
                // village belongs to.
                if (playerNation != null && playerNation.getId().equals(villageOwner.getNationId()))
                    return true;
                // Krieg → erlaubt
                if (playerNation != null && data.areAtWar(playerNation.getId(), villageOwner.getNationId()))
                    return true;
                player.m_213846_(Component.m_237113_(
                        "§cDieser Chunk gehoert dem Dorf §e" + villageOwner.getName() + "§c!"));
                return false;
            }
            // Dorf-Mitglieder dürfen
            if (villageOwner.isMember(player.m_20148_())) return true;
            // Nationsmitglieder dürfen in nationslosen Dörfern bauen
            if (playerNation != null) return true;
            // Only players with no nation who are not village members reach this point. Any nation
            // member passes above, even one with no tie to this village.
            player.m_213846_(Component.m_237113_(
                    "§cDieser Chunk gehoert dem Dorf §e" + villageOwner.getName() + "§c!"));
            return false;
        }
    }
}
