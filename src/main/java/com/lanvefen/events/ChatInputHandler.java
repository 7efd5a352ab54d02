/*
 * Turns the next chat line of a player with a pending role rename into that role's new display
 * name instead of public chat. PENDING_ROLE_NAME holds, per player id, a "nationId:roleId" value.
 * onChat removes that value on the player's first message, so each entry is consumed by exactly
 * one line, whatever it says. After every outcome the LanveFen menu is reopened on its "roles"
 * page.
 */
package com.lanvefen.events;

import com.lanvefen.data.Nation;
import com.lanvefen.data.NationRole;
import com.lanvefen.data.NationSavedData;
import com.lanvefen.gui.LanveFenMenu;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.NetworkHooks;

/**
 * Fängt Chat-Nachrichten ab, wenn der Spieler auf die Eingabe eines neuen
 * Rollennamens wartet.
 */
public class ChatInputHandler {

    /** Spieler-UUID → "nationId:roleId" für laufende Umbenennungen */
    public static final Map<UUID, String> PENDING_ROLE_NAME = new HashMap<>();

    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        UUID playerId = event.getPlayer().m_20148_();
        // The entry is removed rather than read, so it is cleared even when the input is rejected.
        // A cancelled or too long name ends the rename, and the player must start it again.
        String pending = PENDING_ROLE_NAME.remove(playerId);
        if (pending == null) return;

        // This is cancelled before any check, so the typed name never reaches public chat,
        // including the "abbrechen" case.
        event.setCanceled(true);
        ServerPlayer player = event.getPlayer();
        String input = event.getMessage().getString().trim();

        // Text that is empty after trim, or the word "abbrechen" in any case, cancels without
        // touching data. For example, "  ABBRECHEN " trims to "ABBRECHEN" and matches.
        if (input.equalsIgnoreCase("abbrechen") || input.isEmpty()) {
            player.m_213846_(Component.m_237113_("§7Eingabe abgebrochen."));
        } else if (input.length() > 24) {
            player.m_213846_(Component.m_237113_("§cRollenname zu lang (max 24 Zeichen)."));
        } else {
            // The pending value must hold a colon between nation id and role id; "a:b" splits into
            // ["a", "b"].
            String[] parts = pending.split(":");
            String nationId = parts[0];
            String roleId   = parts[1];
            NationSavedData data = NationSavedData.get(player.m_20194_());
            Nation nation = data.getNation(nationId);
            // If the nation or role no longer exists, nothing is changed and no confirmation is
            // sent, but the menu still reopens below.
            if (nation != null) {
                NationRole role = nation.getRole(roleId);
                if (role != null) {
                    role.setDisplayName(input);
                    data.m_77762_();
                    player.m_213846_(Component.m_237113_("§aRollenname auf §e" + input + " §agesetzt!"));
                }
            }
        }

        // Menü neu öffnen auf Rollen-Seite
        NetworkHooks.openScreen(player, new MenuProvider() {
            public Component m_5446_() {
                return Component.m_237113_("LanveFen");
            }
            public AbstractContainerMenu m_7208_(int id,
                    Inventory inv,
                    Player pl) {
                // The menu is built for the "roles" page, and the lambda after this provider
                // writes the same "roles" string into the buffer.
                return new LanveFenMenu(id, inv, (ServerPlayer) pl, "roles");
            }
        }, buf -> {buf.m_130070_("roles");});
    }
}
