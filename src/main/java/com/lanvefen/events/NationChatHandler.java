/*
 * Routes chat lines that start with "!" to the sender's nation instead of everyone. The line is
 * cancelled first, even for senders without a nation, who get a notice instead. The prefix is then
 * stripped, and the formatted text goes to each listed member who is online. The number of
 * deliveries decides whether the sender is told that nobody else got it.
 */
package com.lanvefen.events;

import com.lanvefen.data.Nation;
import com.lanvefen.data.NationSavedData;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Nationschat: Nachricht beginnt mit "!" → nur für Nationsmitglieder sichtbar.
 */
public class NationChatHandler {

    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        String raw = event.getMessage().getString();
        if (!raw.startsWith("!")) return;

        event.setCanceled(true); // Nachricht nicht global senden

        ServerPlayer sender = event.getPlayer();
        NationSavedData data = NationSavedData.get(sender.m_20194_());
        Nation nation = data.getPlayerNation(sender.m_20148_());

        if (nation == null) {
            sender.m_213846_(Component.m_237113_("§cDu bist in keiner Nation. Nationschat nicht verfuegbar."));
            return;
        }

        // Only the first "!" is removed, so "!!hi" sends "!hi". A bare "!" or "!   " sends nothing
        // and gives no notice.
        String message = raw.substring(1).trim();
        if (message.isEmpty()) return;

        String formatted = "§6[" + nation.getName() + "] §e"
                + sender.m_7755_().getString()
                + "§7: §f" + message;

        // Nur an Online-Mitglieder senden
        int sent = 0;
        // Offline members yield null and are skipped. The sender counts toward sent when listed as
        // a member, which is why the check below uses <= 1.
        for (UUID memberId : nation.getMembers()) {
            ServerPlayer member = sender.m_20194_().m_6846_().m_11259_(memberId);
            if (member != null) {
                member.m_213846_(Component.m_237113_(formatted));
                sent++;
            }
        }

        // Hinweis wenn keiner außer dem Sender online ist
        if (sent <= 1) {
            // For example, the sender plus one online member gives sent = 2 and no hint, while the
            // sender alone gives 1.
            sender.m_213846_(Component.m_237113_("§7(Kein anderes Mitglied online)"));
        }
    }
}
