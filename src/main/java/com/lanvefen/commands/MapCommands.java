/*
 * Registers two player commands: /map opens the LanveFen menu on a map page built from the
 * caller's current chunk, and /war history prints finished wars from NationSavedData into the
 * caller's chat. For /map the page string is passed both to the server-side menu and to the client
 * through the open-screen buffer, so both sides start on the same page. The history listing turns
 * winner and loser ids into nation names when they still exist and marks draws separately.
 */
package com.lanvefen.commands;

import com.lanvefen.data.Nation;
import com.lanvefen.data.NationSavedData;
import com.lanvefen.data.WarHistoryEntry;
import com.lanvefen.gui.LanveFenMenu;
import com.mojang.brigadier.CommandDispatcher;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.network.NetworkHooks;

public class MapCommands {

    /**
     * Formats as day.month hour:minute with no year, in the server's default time zone, so times
     * follow the server clock rather than each reader's.
     */
    private static final DateTimeFormatter DATE_FMT =
        DateTimeFormatter.ofPattern("dd.MM HH:mm").withZone(ZoneId.systemDefault());

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        dispatcher.register(Commands.m_82127_("map")
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().m_81375_();
                ChunkPos pos = player.m_146902_();
                // Uses the chunk's two coordinates, so a player in chunk 3, -2 opens the page
                // "map:3:-2:inspect".
                String initialPage = "map:" + pos.f_45578_ + ":" + pos.f_45579_ + ":inspect";
                // Forge's openScreen writes the same page string into the extra-data buffer sent
                // to the client, keeping client and server menus on one page.
                NetworkHooks.openScreen(player,
                    new MenuProvider() {
                        @Override public Component m_5446_() { return Component.m_237113_("LanveFen"); }
                        @Override
                        public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                            // The menu is created on the server side, where the opening player is
                            // a ServerPlayer, which makes this cast hold.
                            return new LanveFenMenu(id, inv, (ServerPlayer) p, initialPage);
                        }
                    },
                    buf -> buf.m_130070_(initialPage)
                );
                return 1;
            }));

        // /war history — öffentlich lesbare Kriegshistorie
        dispatcher.register(Commands.m_82127_("war")
            .then(Commands.m_82127_("history")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    NationSavedData data = NationSavedData.get(player.m_20194_());
                    List<WarHistoryEntry> history = data.getWarHistory();

                    // An empty history returns 0 after the notice, so the command counts as having
                    // no result.
                    if (history.isEmpty()) {
                        player.m_213846_(Component.m_237113_("§7Noch keine abgeschlossenen Kriege."));
                        return 0;
                    }

                    // Every entry that getWarHistory returns is printed in list order; this loop
                    // does not cap the count itself.
                    player.m_213846_(Component.m_237113_("§6=== Kriegshistorie (letzte 10) ==="));
                    for (WarHistoryEntry e : history) {
                        Nation winner = data.getNation(e.getWinnerId());
                        Nation loser  = data.getNation(e.getLoserId());
                        // When a nation has since been removed, its raw id is shown in place of a
                        // name.
                        String wName = winner != null ? winner.getName() : e.getWinnerId();
                        String lName = loser  != null ? loser.getName()  : e.getLoserId();
                        // The end time is read as epoch milliseconds before being formatted with
                        // DATE_FMT.
                        String date  = DATE_FMT.format(Instant.ofEpochMilli(e.getEndTime()));
                        // A winner id equal to "draw" marks a tie, and that line omits both nation
                        // names.
                        boolean isDraw = e.getWinnerId().equals("draw");

                        if (isDraw) {
                            player.m_213846_(Component.m_237113_(
                                "§7[" + date + "] §eUnentschieden §7| " + e.getWinCondition() +
                                " §7(" + e.getDurationMinutes() + " min)"));
                        } else {
                            player.m_213846_(Component.m_237113_(
                                "§7[" + date + "] §a" + wName + " §7besiegte §c" + lName +
                                " §7| " + e.getWinCondition() +
                                " (" + e.getDurationMinutes() + " min)"));
                        }
                    }
                    return 1;
                })));
    }
}
