/*
 * Registers the /diplomacy command with four branches that let nation leaders offer, accept and
 * end alliances and let any nation member view allies and wars. Each branch resolves the calling
 * player, loads the shared NationSavedData from that player's server and looks up the player's
 * nation. A failed check sends a chat message and returns 0, and success returns 1. Alliances take
 * two calls in order: ally records a request through requestAlliance, then the target's leader
 * runs accept naming the offering nation, and a false result from acceptAlliance is reported as no
 * pending request. Nation arguments get tab completion from LanveFenSuggestions.
 */
package com.lanvefen.commands;

import com.lanvefen.data.Nation;
import com.lanvefen.data.NationSavedData;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class DiplomacyCommands {

    /**
     * Builds the whole tree in one dispatcher.register call; every subcommand hangs off the
     * diplomacy literal through .then, so a new branch is another .then at the same level.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("diplomacy")
            // ─── /diplomacy ally <nation> ───
            .then(Commands.m_82127_("ally")
                .then(Commands.m_82129_("nation", StringArgumentType.word()).suggests(LanveFenSuggestions.NATIONS)
                    .executes(ctx -> {
                        // The argument is a single word (StringArgumentType.word), so only names
                        // without spaces can be typed; the caller is resolved as a player because
                        // every step below needs their UUID.
                        ServerPlayer player = ctx.getSource().m_81375_();
                        String targetName = StringArgumentType.getString(ctx, "nation");
                        NationSavedData data = NationSavedData.get(player.m_20194_());

                        Nation myNation = data.getPlayerNation(player.m_20148_());
                        // Players in no nation and ordinary members get the same refusal; only the
                        // nation's leader may send offers.
                        if (myNation == null || !myNation.isLeader(player.m_20148_())) {
                            player.m_213846_(Component.m_237113_("§cNur Anführer können Bündnisse anbieten."));
                            return 0;
                        }

                        Nation target = data.getNationByName(targetName);
                        if (target == null) {
                            player.m_213846_(Component.m_237113_("§cNation '§e" + targetName + "§c' nicht gefunden."));
                            return 0;
                        }
                        // Compares ids rather than names, so the self-check does not depend on how
                        // the name was typed.
                        if (target.getId().equals(myNation.getId())) {
                            player.m_213846_(Component.m_237113_("§cDu kannst kein Bündnis mit dir selbst schließen."));
                            return 0;
                        }
                        // Only the caller's own ally set is consulted to detect an existing
                        // alliance.
                        if (myNation.getAllies().contains(target.getId())) {
                            player.m_213846_(Component.m_237113_("§cIhr seid bereits verbündet!"));
                            return 0;
                        }
                        // All rejections happen before requestAlliance, so a refused offer records
                        // nothing in the saved data.
                        if (data.areAtWar(myNation.getId(), target.getId())) {
                            player.m_213846_(Component.m_237113_("§cIhr seid im Krieg! Beende den Krieg zuerst."));
                            return 0;
                        }

                        data.requestAlliance(myNation.getId(), target.getId());

                        // The target leader's UUID is looked up among online players; it is null
                        // when the leader is offline, in which case the request is still recorded
                        // but no notice is sent, and the notice spells out the exact accept
                        // command with the offering nation's name.
                        ServerPlayer targetLeader = player.m_20194_().m_6846_().m_11259_(target.getLeader());
                        if (targetLeader != null) {
                            targetLeader.m_213846_(Component.m_237113_(
                                "§6[LanveFen] §aDie Nation §e" + myNation.getName() +
                                " §abietet euch ein Bündnis an! Tippe §e/diplomacy accept " + myNation.getName() +
                                " §aum anzunehmen."));
                        }
                        // The sender is told the request was sent whether or not the target leader
                        // was online to see it.
                        player.m_213846_(Component.m_237113_("§aBündnisanfrage an §e" + target.getName() + " §agesendet."));
                        return 1;
                    })))
            // ─── /diplomacy accept <nation> ───
            .then(Commands.m_82127_("accept")
                .then(Commands.m_82129_("nation", StringArgumentType.word()).suggests(LanveFenSuggestions.NATIONS)
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().m_81375_();
                        String requesterName = StringArgumentType.getString(ctx, "nation");
                        NationSavedData data = NationSavedData.get(player.m_20194_());

                        Nation myNation = data.getPlayerNation(player.m_20148_());
                        // Accepting is also limited to leaders, mirroring the ally branch, so
                        // either side needs its leader.
                        if (myNation == null || !myNation.isLeader(player.m_20148_())) {
                            player.m_213846_(Component.m_237113_("§cNur Anführer können Bündnisse annehmen."));
                            return 0;
                        }

                        Nation requester = data.getNationByName(requesterName);
                        if (requester == null) {
                            player.m_213846_(Component.m_237113_("§cNation nicht gefunden."));
                            return 0;
                        }

                        // Argument order matters: the accepting nation's id comes first and the
                        // requesting nation's id second; false is treated as there being no
                        // matching request.
                        boolean ok = data.acceptAlliance(myNation.getId(), requester.getId());
                        if (!ok) {
                            player.m_213846_(Component.m_237113_("§cKeine ausstehende Bündnisanfrage von §e" + requesterName + "§c."));
                            return 0;
                        }

                        // The new alliance is announced through the server's player list rather
                        // than only to the accepting leader.
                        ctx.getSource().m_81377_().m_6846_().m_240416_(
                            Component.m_237113_("§6[LanveFen] §aDie Nationen §e" + myNation.getName() +
                                " §aund §e" + requester.getName() + " §asind jetzt Verbuendete!"), false);
                        return 1;
                    })))
            // ─── /diplomacy breakally <nation> ───
            .then(Commands.m_82127_("breakally")
                .then(Commands.m_82129_("nation", StringArgumentType.word()).suggests(LanveFenSuggestions.ALLY_NATIONS)
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().m_81375_();
                        String targetName = StringArgumentType.getString(ctx, "nation");
                        NationSavedData data = NationSavedData.get(player.m_20194_());

                        Nation myNation = data.getPlayerNation(player.m_20148_());
                        if (myNation == null || !myNation.isLeader(player.m_20148_())) {
                            player.m_213846_(Component.m_237113_("§cNur Anführer können Bündnisse beenden."));
                            return 0;
                        }

                        Nation target = data.getNationByName(targetName);
                        // An unknown name and a nation that is not an ally share one message, so
                        // both cases stop here before breakAlliance runs.
                        if (target == null || !myNation.getAllies().contains(target.getId())) {
                            player.m_213846_(Component.m_237113_("§cIhr seid nicht verbündet."));
                            return 0;
                        }

                        // Only the caller's ally set was checked above; breakAlliance receives
                        // both ids to end the alliance.
                        data.breakAlliance(myNation.getId(), target.getId());

                        ctx.getSource().m_81377_().m_6846_().m_240416_(
                            Component.m_237113_("§6[LanveFen] §c" + myNation.getName() +
                                " hat das Bündnis mit " + target.getName() + " aufgelöst!"), false);
                        return 1;
                    })))
            // ─── /diplomacy status ───
            .then(Commands.m_82127_("status")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    NationSavedData data = NationSavedData.get(player.m_20194_());
                    Nation myNation = data.getPlayerNation(player.m_20148_());

                    // Status needs nation membership only, not leadership.
                    if (myNation == null) {
                        player.m_213846_(Component.m_237113_("§cDu bist in keiner Nation."));
                        return 0;
                    }

                    player.m_213846_(Component.m_237113_("§6=== Diplomatischer Status: §e" + myNation.getName() + " §6==="));

                    if (myNation.getAllies().isEmpty()) {
                        player.m_213846_(Component.m_237113_("§aVerbündete: §7keine"));
                    } else {
                        StringBuilder sb = new StringBuilder();
                        // Joins ally names with ", " by adding the separator only once the builder
                        // is non-empty; an id with no matching nation is shown raw, so allies
                        // Alpha and Beta print as "Alpha, Beta".
                        myNation.getAllies().forEach(id -> {
                            Nation a = data.getNation(id);
                            if (sb.length() > 0) sb.append(", ");
                            sb.append(a != null ? a.getName() : id);
                        });
                        player.m_213846_(Component.m_237113_("§aVerbündete: §f" + sb));
                    }

                    if (myNation.getEnemies().isEmpty()) {
                        player.m_213846_(Component.m_237113_("§cKriege: §7keine"));
                    } else {
                        StringBuilder sb = new StringBuilder();
                        // Same joining for the enemy set, which is listed under the wars heading.
                        myNation.getEnemies().forEach(id -> {
                            Nation e = data.getNation(id);
                            if (sb.length() > 0) sb.append(", ");
                            sb.append(e != null ? e.getName() : id);
                        });
                        player.m_213846_(Component.m_237113_("§cKriege: §f" + sb));
                    }
                    return 1;
                }))
        );
    }
}
