/*
 * Builds the "lanvefen" command tree for Brigadier, with subcommands for backups, saving, nations,
 * villages, war requests, player membership, leadership roles and an admin GUI. Most executors
 * fetch NationSavedData from the source's server, turn the typed names into Nation or Village
 * objects, and on a failed lookup report an error and return 0. Otherwise they change state
 * through NationSavedData and return 1. Wherever BlueMap markers are refreshed, the call runs only
 * when LanveFen.BLUEMAP_PRESENT is true. Role changes and opening the GUI are done in the helpers
 * nationManage and openAdminGui, and nationManage relies on resolvePlayerId to accept offline
 * players.
 */
package com.lanvefen.commands;

import com.lanvefen.LanveFen;
import com.lanvefen.bluemap.BlueMapIntegration;
import com.lanvefen.config.LanveFenConfig;
import com.lanvefen.data.BackupManager;
import com.lanvefen.data.Nation;
import com.lanvefen.data.NationSavedData;
import com.lanvefen.data.Village;
import com.lanvefen.gui.LanveFenMenu;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkHooks;

public class AdminCommands {

    /**
     * Registers the whole tree in one call; the requires predicate is attached to the root literal
     * with argument 2, so every subcommand below it inherits the same gate and needs no check of
     * its own.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("lanvefen")
            .requires(src -> src.m_6761_(2))

            .then(Commands.m_82127_("backup")
                .executes(ctx -> {
                    // BackupManager is reached as a singleton; the label "manual" is passed with
                    // the server, and the returned string is shown to the sender as is, whether it
                    // reports success or an error.
                    MinecraftServer server = ctx.getSource().m_81377_();
                    String result = BackupManager.getInstance().createBackup(server, "manual");
                    ctx.getSource().m_243053_(Component.m_237113_("§6[LanveFen Admin] " + result));
                    return 1;
                })
            )

            .then(Commands.m_82127_("backups")
                .executes(ctx -> {
                    MinecraftServer server = ctx.getSource().m_81377_();
                    List<String> backups = BackupManager.getInstance().listBackups(server);
                    // An empty list returns 0 so the command result tells callers that nothing was
                    // listed; otherwise a header is followed by one line per backup name, in the
                    // order listBackups gives them.
                    if (backups.isEmpty()) {
                        ctx.getSource().m_243053_(Component.m_237113_("§7Keine Backups gefunden."));
                        return 0;
                    }
                    ctx.getSource().m_243053_(Component.m_237113_("§6[LanveFen] Backups:"));
                    backups.forEach(b -> ctx.getSource().m_243053_(Component.m_237113_("§7- §e" + b)));
                    return 1;
                })
            )

            .then(Commands.m_82127_("reload")
                .executes(ctx -> {
                    ctx.getSource().m_243053_(
                        Component.m_237113_("§6[LanveFen] Daten werden gespeichert und neu geladen..."));
                    // Saving goes through the same NationSavedData instance the other subcommands
                    // use, so changes made by earlier commands are included.
                    NationSavedData data = NationSavedData.get(ctx.getSource().m_81377_());
                    data.m_77762_();
                    // The integration singleton is touched only when the presence flag is set, the
                    // same guard used before every refreshAll call in this tree.
                    if (LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
                    ctx.getSource().m_243053_(
                        Component.m_237113_("§aDaten gespeichert und BlueMap aktualisiert."));
                    return 1;
                })
            )

            .then(Commands.m_82127_("nation")
                .then(Commands.m_82127_("delete")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .suggests(LanveFenSuggestions.NATIONS)
                        .executes(ctx -> {
                            // A word argument holds no spaces, so only single-word nation names
                            // can be matched here; the NATIONS suggestions help fill it in.
                            String name = StringArgumentType.getString(ctx, "name");
                            NationSavedData data = NationSavedData.get(ctx.getSource().m_81377_());
                            Nation nation = data.getNationByName(name);
                            if (nation == null) {
                                ctx.getSource().m_243053_(
                                    Component.m_237113_("§cNation '§e" + name + "§c' nicht gefunden."));
                                return 0;
                            }
                            // The nation is disbanded by its id, not by the typed name; the
                            // broadcast afterwards reuses the typed name, which matched through
                            // getNationByName.
                            data.disbandNation(nation.getId());
                            ctx.getSource().m_81377_().m_6846_().m_240416_(
                                Component.m_237113_("§6[LanveFen Admin] §cDie Nation §e" + name + " §cwurde von einem Admin aufgeloest."),
                                false);
                            if (LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
                            return 1;
                        })
                    )
                )
                .then(Commands.m_82127_("list")
                    .executes(ctx -> {
                        NationSavedData data = NationSavedData.get(ctx.getSource().m_81377_());
                        ctx.getSource().m_243053_(Component.m_237113_("§6=== Alle Nationen ==="));
                        // No empty check: with no nations only the header is sent and the command
                        // still returns 1. The chunk count comes from NationSavedData by id, not
                        // from the Nation object.
                        for (Nation n : data.getAllNations()) {
                            ctx.getSource().m_243053_(Component.m_237113_(
                                "§e" + n.getName() + " §7| ID: §f" + n.getId() +
                                " §7| Mitglieder: §f" + n.getMembers().size() +
                                " §7| Chunks: §f" + data.getTotalChunkCount(n.getId())));
                        }
                        return 1;
                    })
                )
            )

            .then(Commands.m_82127_("village")
                .then(Commands.m_82127_("delete")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(ctx -> {
                            String name = StringArgumentType.getString(ctx, "name");
                            NationSavedData data = NationSavedData.get(ctx.getSource().m_81377_());
                            // Unlike nation delete, this argument has no suggestion provider, so
                            // the village name must be typed in full.
                            Village v = data.getVillageByName(name);
                            if (v == null) {
                                ctx.getSource().m_243053_(
                                    Component.m_237113_("§cDorf '§e" + name + "§c' nicht gefunden."));
                                return 0;
                            }
                            // Deletion is keyed by the village id; the confirmation goes only to
                            // the sender, not to all players as for a nation.
                            data.deleteVillage(v.getId());
                            ctx.getSource().m_243053_(
                                Component.m_237113_("§aDorf §e" + name + " §agloescht."));
                            if (LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
                            return 1;
                        })
                    )
                )
            )

            .then(Commands.m_82127_("war")
                .then(Commands.m_82127_("approve")
                    .then(Commands.m_82129_("nation", StringArgumentType.word())
                        .executes(ctx -> {
                            String nName = StringArgumentType.getString(ctx, "nation");
                            NationSavedData data = NationSavedData.get(ctx.getSource().m_81377_());
                            Nation attacker = data.getNationByName(nName);
                            if (attacker == null) {
                                ctx.getSource().m_243053_(
                                    Component.m_237113_("§cNation '§e" + nName + "§c' nicht gefunden."));
                                return 0;
                            }
                            // The pending check must come before getPendingWarApprovalTarget, so
                            // the target lookup only runs for an attacker that has a request
                            // waiting.
                            if (!data.hasPendingWarApproval(attacker.getId())) {
                                ctx.getSource().m_243053_(
                                    Component.m_237113_("§cKeine ausstehende Kriegsanfrage von §e" + nName + "§c."));
                                return 0;
                            }
                            // The defender id and Nation are read before approveWarDeclaration, so
                            // the broadcast can still name the target whatever the approval
                            // changes; if the defender Nation is null, the raw id is printed
                            // instead.
                            String defId = data.getPendingWarApprovalTarget(attacker.getId());
                            Nation defender = data.getNation(defId);
                            boolean ok = data.approveWarDeclaration(attacker.getId());
                            if (ok) {
                                // The chunk goal is the defender's total chunk count times
                                // WAR_WIN_PERCENTAGE, rounded up; for example 25 chunks with a
                                // fraction of 0.5 gives ceil(12.5) = 13.
                                int sc = data.getTotalChunkCount(defId);
                                ctx.getSource().m_81377_().m_6846_().m_240416_(
                                    Component.m_237113_("§6[LanveFen] §c[KRIEG] §e" + attacker.getName() +
                                        " §chat §e" + (defender != null ? defender.getName() : defId) +
                                        " §cden Krieg erklaert! (Admin genehmigt | Ziel: " +
                                        (int)Math.ceil(sc * LanveFenConfig.WAR_WIN_PERCENTAGE.get()) + " Chunks)"), false);
                            } else {
                                // A false result from approveWarDeclaration yields this message
                                // and a return of 0; the hint about NAP or cooldown only lists
                                // possible reasons, since the method returns no detail.
                                ctx.getSource().m_243053_(
                                    Component.m_237113_("§cGenehmigung fehlgeschlagen (NAP oder Cooldown?)."));
                            }
                            return ok ? 1 : 0;
                        })
                    )
                )
                .then(Commands.m_82127_("deny")
                    .then(Commands.m_82129_("nation", StringArgumentType.word())
                        .executes(ctx -> {
                            String nName = StringArgumentType.getString(ctx, "nation");
                            NationSavedData data = NationSavedData.get(ctx.getSource().m_81377_());
                            Nation attacker = data.getNationByName(nName);
                            // A missing nation and a missing request share one message, so the
                            // sender cannot tell which check failed.
                            if (attacker == null || !data.hasPendingWarApproval(attacker.getId())) {
                                ctx.getSource().m_243053_(
                                    Component.m_237113_("§cKeine ausstehende Anfrage."));
                                return 0;
                            }
                            String defId = data.getPendingWarApprovalTarget(attacker.getId());
                            Nation defender = data.getNation(defId);
                            // The request is denied before the leader is notified; the notice is
                            // sent only if the lookup by the leader's UUID returns a player, so
                            // offline leaders get nothing.
                            data.denyWarDeclaration(attacker.getId());
                            ServerPlayer leader = ctx.getSource().m_81377_().m_6846_().m_11259_(attacker.getLeader());
                            if (leader != null) {
                                leader.m_213846_(Component.m_237113_(
                                    "§c[LanveFen] Deine Kriegserklaerung gegen §e" +
                                    (defender != null ? defender.getName() : defId) +
                                    " §cwurde von einem Admin abgelehnt."));
                            }
                            ctx.getSource().m_243053_(
                                Component.m_237113_("§eKriegsanfrage von §7" + attacker.getName() + " §eabgelehnt."));
                            return 1;
                        })
                    )
                )
                .then(Commands.m_82127_("pending")
                    .executes(ctx -> {
                        NationSavedData data = NationSavedData.get(ctx.getSource().m_81377_());
                        // Keys are attacker nation ids and values are defender ids. An empty map
                        // returns 0 before the header is sent.
                        Map<String, String> pending = data.getAllPendingWarApprovals();
                        if (pending.isEmpty()) {
                            ctx.getSource().m_243053_(
                                Component.m_237113_("§7Keine ausstehenden Kriegsanfragen."));
                            return 0;
                        }
                        ctx.getSource().m_243053_(
                            Component.m_237113_("§6=== Ausstehende Kriegsanfragen ==="));
                        // Each line falls back to the raw id when a nation lookup returns null,
                        // and ends with the approve command for the attacker, so it can be copied
                        // directly.
                        pending.forEach((attId, defId) -> {
                            Nation att = data.getNation(attId);
                            Nation def = data.getNation(defId);
                            ctx.getSource().m_243053_(Component.m_237113_(
                                "§e" + (att != null ? att.getName() : attId) +
                                " §7-> §e" + (def != null ? def.getName() : defId) +
                                " §7| /lanvefen war approve " + (att != null ? att.getName() : attId)));
                        });
                        return 1;
                    })
                )
                .then(Commands.m_82127_("end")
                    .then(Commands.m_82129_("nation1", StringArgumentType.word())
                        .then(Commands.m_82129_("nation2", StringArgumentType.word())
                            .executes(ctx -> {
                                String n1 = StringArgumentType.getString(ctx, "nation1");
                                String n2 = StringArgumentType.getString(ctx, "nation2");
                                NationSavedData data = NationSavedData.get(ctx.getSource().m_81377_());
                                Nation na1 = data.getNationByName(n1);
                                Nation na2 = data.getNationByName(n2);
                                // Both names must resolve and areAtWar must hold for this pair
                                // before endWar is called; any failure gives the same message and
                                // returns 0.
                                if (na1 == null || na2 == null || !data.areAtWar(na1.getId(), na2.getId())) {
                                    ctx.getSource().m_243053_(
                                        Component.m_237113_("§cKein aktiver Krieg zwischen diesen Nationen."));
                                    return 0;
                                }
                                data.endWar(na1.getId(), na2.getId());
                                ctx.getSource().m_81377_().m_6846_().m_240416_(
                                    Component.m_237113_("§6[LanveFen Admin] §aDer Krieg zwischen §e" + na1.getName() +
                                        " §aund §e" + na2.getName() + " §awurde von einem Admin beendet."), false);
                                return 1;
                            })
                        )
                    )
                )
            )

            .then(Commands.m_82127_("player")
                .then(Commands.m_82127_("setnation")
                    .then(Commands.m_82129_("player", StringArgumentType.word())
                        .then(Commands.m_82129_("nation", StringArgumentType.word())
                            .executes(ctx -> {
                                String pName = StringArgumentType.getString(ctx, "player");
                                String nName = StringArgumentType.getString(ctx, "nation");
                                NationSavedData data = NationSavedData.get(ctx.getSource().m_81377_());
                                // Only an online player can be moved here, because the target
                                // comes from the same name lookup that offline players fail;
                                // nationmanage resolves offline players through resolvePlayerId
                                // instead.
                                ServerPlayer target = ctx.getSource().m_81377_().m_6846_().m_11255_(pName);
                                if (target == null) {
                                    ctx.getSource().m_243053_(
                                        Component.m_237113_("§cSpieler nicht online."));
                                    return 0;
                                }
                                Nation nation = data.getNationByName(nName);
                                if (nation == null) {
                                    ctx.getSource().m_243053_(
                                        Component.m_237113_("§cNation nicht gefunden."));
                                    return 0;
                                }
                                // The result of the removal is not checked, so a player in no
                                // nation goes straight on to addPlayerToNation; the success
                                // message depends only on whether the add returns true.
                                data.removePlayerFromNation(target.m_20148_());
                                boolean ok = data.addPlayerToNation(target.m_20148_(), nation.getId());
                                ctx.getSource().m_243053_(Component.m_237113_(
                                    ok ? "§a" + pName + " wurde in Nation §e" + nName + " §aversetzt."
                                       : "§cVerschiebung fehlgeschlagen."));
                                return ok ? 1 : 0;
                            })
                        )
                    )
                )
                .then(Commands.m_82127_("removenation")
                    .then(Commands.m_82129_("player", StringArgumentType.word())
                        .executes(ctx -> {
                            String pName = StringArgumentType.getString(ctx, "player");
                            NationSavedData data = NationSavedData.get(ctx.getSource().m_81377_());
                            ServerPlayer target = ctx.getSource().m_81377_().m_6846_().m_11255_(pName);
                            if (target == null) {
                                ctx.getSource().m_243053_(
                                    Component.m_237113_("§cSpieler nicht online."));
                                return 0;
                            }
                            // The removal's boolean result drives both the message and the return
                            // value: false means the player belonged to no nation.
                            boolean ok = data.removePlayerFromNation(target.m_20148_());
                            ctx.getSource().m_243053_(Component.m_237113_(
                                ok ? "§a" + pName + " aus Nation entfernt."
                                   : "§cSpieler ist in keiner Nation."));
                            return ok ? 1 : 0;
                        })
                    )
                )
            )

            // Beliebigen Spieler (auch offline) ernennen / entlassen
            .then(Commands.m_82127_("nationmanage")
                .then(Commands.m_82129_("nation", StringArgumentType.word())
                    .suggests(LanveFenSuggestions.NATIONS)
                    .then(Commands.m_82129_("player", StringArgumentType.word())
                        .suggests(LanveFenSuggestions.ONLINE_PLAYERS)
                        .then(Commands.m_82129_("role", StringArgumentType.word())
                            .suggests(ROLE_SUGGESTIONS)
                            .executes(ctx -> nationManage(
                                ctx.getSource(),
                                StringArgumentType.getString(ctx, "nation"),
                                StringArgumentType.getString(ctx, "player"),
                                StringArgumentType.getString(ctx, "role")))
                        )
                    )
                )
            )
            // Nation-Verwaltungs-GUI oeffnen (volle Admin-Rechte)
            .then(Commands.m_82127_("gui")
                .then(Commands.m_82127_("admin")
                    .then(Commands.m_82129_("nation", StringArgumentType.word())
                        .suggests(LanveFenSuggestions.NATIONS)
                        .executes(ctx -> openAdminGui(
                            ctx.getSource(),
                            StringArgumentType.getString(ctx, "nation")))
                    )
                )
            )
        );
    }

    /**
     * Suggests only the three canonical role names; the German and other aliases accepted in
     * nationManage still work when typed. As a static final field it is set when the class
     * initializes, before register can use it.
     */
    private static final SuggestionProvider<CommandSourceStack> ROLE_SUGGESTIONS =
        (ctx, builder) -> {
            for (String s : new String[]{"leader", "coleader", "member"}) builder.suggest(s);
            return builder.buildFuture();
        };

    /** Loest einen Spielernamen zur UUID auf - auch fuer Offline-Spieler. */
    private static UUID resolvePlayerId(MinecraftServer server, String name) {
        if (server.m_129927_() != null) {
            var prof = server.m_129927_().m_10996_(name);
            if (prof.isPresent()) return prof.get().getId();
        }
        ServerPlayer online = server.m_6846_().m_11255_(name);
        return online != null ? online.m_20148_() : null;
    }

    /**
     * Resolves the nation first and the player second, so an unknown nation is reported even when
     * the player name is also wrong. It then maps the role string to one admin call on
     * NationSavedData and turns the AdminRoleResult into a message, returning 1 only for OK.
     */
    private static int nationManage(CommandSourceStack source, String nationName,
                                     String playerName, String role) {
        MinecraftServer server = source.m_81377_();
        NationSavedData data = NationSavedData.get(server);
        Nation nation = data.getNationByName(nationName);
        if (nation == null) {
            source.m_243053_(Component.m_237113_(
                "§cNation '§e" + nationName + "§c' nicht gefunden."));
            return 0;
        }
        UUID targetId = resolvePlayerId(server, playerName);
        if (targetId == null) {
            source.m_243053_(Component.m_237113_(
                "§cSpieler '§e" + playerName + "§c' nicht gefunden (nie online gewesen?)."));
            return 0;
        }

        NationSavedData.AdminRoleResult res;
        String action;
        // Matching is case-insensitive through toLowerCase; for example "CoAnfuehrer" becomes
        // "coanfuehrer" and selects adminSetCoLeader. The default branch returns before res is
        // read, so every path that reaches the second switch has both res and action assigned.
        switch (role.toLowerCase()) {
            case "leader", "anfuehrer", "founder" -> {
                res = data.adminSetFounder(nation.getId(), targetId);
                action = "§eAnfuehrer";
            }
            case "coleader", "co-leader", "coanfuehrer" -> {
                res = data.adminSetCoLeader(nation.getId(), targetId);
                action = "§eCo-Anfuehrer";
            }
            // "member" and its aliases call adminRemoveLeadership, so they strip leadership within
            // the nation rather than take the player out of it.
            case "member", "mitglied", "none", "remove" -> {
                res = data.adminRemoveLeadership(nation.getId(), targetId);
                action = "§7normales Mitglied";
            }
            default -> {
                source.m_243053_(Component.m_237113_(
                    "§cUnbekannte Rolle '§e" + role + "§c'. Erlaubt: §fleader§c, §fcoleader§c, §fmember§c."));
                return 0;
            }
        }

        // Only OK returns 1; every other handled case sends its message and falls through to the
        // final return 0.
        switch (res) {
            case OK -> {
                if (LanveFen.BLUEMAP_PRESENT)
                    BlueMapIntegration.getInstance().refreshAll();
                source.m_243053_(Component.m_237113_(
                    "§a" + playerName + " §aist jetzt " + action + " §ain §e" + nation.getName() + "§a."));
                // Online-Spieler informieren
                ServerPlayer tp = server.m_6846_().m_11259_(targetId);
                if (tp != null) {
                    tp.m_213846_(Component.m_237113_("§6[LanveFen] §7Ein Admin hat deinen Rang in §e" +
                        nation.getName() + " §7auf " + action + " §7gesetzt."));
                }
                return 1;
            }
            case NO_NATION -> source.m_243053_(Component.m_237113_("§cNation nicht gefunden."));
            // IN_OTHER_NATION points the sender to setnation with the same names, because the
            // admin role calls here do not move a player between nations.
            case IN_OTHER_NATION -> source.m_243053_(Component.m_237113_(
                "§c" + playerName + " ist in einer anderen Nation. Nutze zuerst §e/lanvefen player setnation " +
                playerName + " " + nationName + "§c."));
            case ALREADY -> source.m_243053_(Component.m_237113_(
                "§7" + playerName + " hat diesen Rang bereits."));
            // INVALID covers refused changes, such as demoting the founder; the message says to
            // assign a new founder with leader first.
            case INVALID -> source.m_243053_(Component.m_237113_(
                "§cNicht moeglich (z.B. Gruender kann nicht heruntergestuft werden - weise erst per §fleader§c einen neuen Gruender zu)."));
        }
        return 0;
    }

    /**
     * The nation is checked before the sender, so an unknown nation is reported even when the
     * command comes from a non-player source.
     */
    private static int openAdminGui(CommandSourceStack source, String nationName) {
        NationSavedData data = NationSavedData.get(source.m_81377_());
        Nation nation = data.getNationByName(nationName);
        if (nation == null) {
            source.m_243053_(Component.m_237113_(
                "§cNation '§e" + nationName + "§c' nicht gefunden."));
            return 0;
        }
        ServerPlayer player;
        // Any exception thrown while getting the player from the source becomes the player-only
        // message and a return of 0, so the GUI is never opened without a ServerPlayer.
        try { player = source.m_81375_(); }
        catch (Exception e) {
            source.m_243053_(Component.m_237113_("§cNur ein Spieler kann das GUI oeffnen."));
            return 0;
        }
        // The id is copied into a final local so the anonymous MenuProvider can capture it; the
        // menu is then tied to this nation rather than to the admin's own membership.
        final String adminNationId = nation.getId();
        // Forge's NetworkHooks.openScreen builds the server-side menu from this provider and sends
        // the extra data to the client; the buffer writes the same "main" string passed to
        // LanveFenMenu, so both sides start on the same page.
        NetworkHooks.openScreen(player, new MenuProvider() {
            @Override public Component m_5446_() {
                return Component.m_237113_("LanveFen Admin: " + nation.getName());
            }
            @Override public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                return new LanveFenMenu(id, inv, (ServerPlayer) p, "main", adminNationId);
            }
        }, buf -> buf.m_130070_("main"));
        // The confirmation is sent right after openScreen returns, and its success is not checked.
        source.m_243053_(Component.m_237113_(
            "§6[LanveFen Admin] §aVerwaltungs-GUI fuer §e" + nation.getName() +
            " §ageoeffnet (volle Rechte)."));
        return 1;
    }
}
