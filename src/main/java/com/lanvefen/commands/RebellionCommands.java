/*
 * Builds and registers the rebellion command tree: create, invite, join, villagejoin, abandon,
 * start and info, each an executes lambda over the calling player's state in NationSavedData.
 * Every handler fetches NationSavedData from the player's server on each call and keeps no state
 * of its own. Most handlers run guard checks in order and return 0 on the first one that fails,
 * after calling m_213846_ on the player with a German text, or return 1 after changing the data.
 * The subcommands depend on each other through that shared data: create makes the caller a leader,
 * which invite, abandon and start require, and join only succeeds after a stored invite.
 */
package com.lanvefen.commands;

import com.lanvefen.config.LanveFenConfig;
import com.lanvefen.data.Nation;
import com.lanvefen.data.NationSavedData;
import com.lanvefen.data.Rebellion;
import com.lanvefen.data.Village;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class RebellionCommands {

    /**
     * Registers the tree under the literal rebellion, with all branches attached by build.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(build(Commands.m_82127_("rebellion")));
    }

    /**
     * Chains every subcommand onto the given root with then() and returns that same builder, so
     * the order of the then() calls only affects the order in which branches are attached.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> build(LiteralArgumentBuilder<CommandSourceStack> root) {
        return root
                // /rebellion create <name> — secretly incite a rebellion against your own nation
                .then(Commands.m_82127_("create")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    String name = StringArgumentType.getString(ctx, "name");

                    // The config switch is checked before any data lookup, so while it is off
                    // create fails even for players who would otherwise qualify.
                    if (!LanveFenConfig.REBELLIONS_ENABLED.get()) {
                        player.m_213846_(Component.m_237113_("§cAufstände sind derzeit deaktiviert."));
                        return 0;
                    }
                    NationSavedData data = NationSavedData.get(player.m_20194_());
                    Nation nation = data.getPlayerNation(player.m_20148_());
                    if (nation == null) {
                        player.m_213846_(Component.m_237113_("§cDu musst in einer Nation sein, um einen Aufstand anzuzetteln."));
                        return 0;
                    }
                    // A player who already belongs to a rebellion, as leader or member, cannot
                    // found a second one.
                    if (data.getRebellionByPlayer(player.m_20148_()) != null) {
                        player.m_213846_(Component.m_237113_("§cDu bist bereits Teil eines Aufstands."));
                        return 0;
                    }
                    // Only one rebellion may target a given nation at a time, whoever founded it.
                    if (data.getRebellionForNation(nation.getId()) != null) {
                        player.m_213846_(Component.m_237113_("§cGegen deine Nation läuft bereits ein Aufstand."));
                        return 0;
                    }
                    // Bounds are inclusive: a 2-character name is rejected and names of 3 or 24
                    // characters pass. StringArgumentType.word() already limits the argument to
                    // one unquoted word, so it can never contain spaces.
                    if (name.length() < 3 || name.length() > 24) {
                        player.m_213846_(Component.m_237113_("§cAufstandsname muss 3-24 Zeichen lang sein."));
                        return 0;
                    }
                    // The rebellion always targets the founder's own nation; a null result counts
                    // as failure, and the cause is decided inside createRebellion.
                    Rebellion r = data.createRebellion(name, player.m_20148_(), nation.getId());
                    if (r == null) {
                        player.m_213846_(Component.m_237113_("§cAufstand konnte nicht erstellt werden (Name doppelt?)."));
                        return 0;
                    }
                    player.m_213846_(Component.m_237113_("§aDu hast heimlich den Aufstand §e" + name + " §agegen §e" + nation.getName() + " §aangezettelt! Lade mit §e/rebellion invite §aMitstreiter ein."));
                    return 1;
                })))
                // /rebellion invite <player> — leader invites a member of the target nation
                .then(Commands.m_82127_("invite")
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .suggests(LanveFenSuggestions.ONLINE_PLAYERS)
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    String targetName = StringArgumentType.getString(ctx, "player");
                    NationSavedData data = NationSavedData.get(player.m_20194_());
                    // A member who is not the leader gets the same rejection as a player with no
                    // rebellion at all.
                    Rebellion r = data.getRebellionByPlayer(player.m_20148_());
                    if (r == null || !r.getLeader().equals(player.m_20148_())) {
                        player.m_213846_(Component.m_237113_("§cNur der Anführer des Aufstands kann einladen."));
                        return 0;
                    }
                    // The target is looked up by the typed name, and a null result is reported as
                    // the player not being online.
                    ServerPlayer target = player.m_20194_().m_6846_().m_11255_(targetName);
                    if (target == null) {
                        player.m_213846_(Component.m_237113_("§cSpieler nicht online: " + targetName));
                        return 0;
                    }
                    // A target in no nation yields null and falls into the same rejection as a
                    // member of some other nation.
                    Nation tn = data.getPlayerNation(target.m_20148_());
                    // only members of the target nation can be invited
                    if (tn == null || !tn.getId().equals(r.getTargetNationId())) {
                        player.m_213846_(Component.m_237113_("§cNur Mitglieder der betroffenen Nation können mitmachen."));
                        return 0;
                    }
                    // Only existing membership is checked here; any rules about repeated invites
                    // are left to inviteToRebellion.
                    if (r.isMember(target.m_20148_())) {
                        player.m_213846_(Component.m_237113_("§c" + targetName + " ist bereits dabei."));
                        return 0;
                    }
                    // The invite is stored before either message is sent, and the invited player
                    // must answer with /rebellion join.
                    data.inviteToRebellion(r.getId(), target.m_20148_());
                    target.m_213846_(Component.m_237113_("§6[Aufstand] §eDu wurdest heimlich zum Aufstand §f"
                            + r.getName() + " §eeingeladen! Tippe §f/rebellion join §ezum Beitreten."));
                    player.m_213846_(Component.m_237113_("§aEinladung an §e" + targetName + " §agesendet."));
                    return 1;
                })))
                // /rebellion join — accept an invite
                .then(Commands.m_82127_("join")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    NationSavedData data = NationSavedData.get(player.m_20194_());
                    // joinRebellion takes only the player's UUID, so it chooses which invite to
                    // accept; null is reported as having no open invite.
                    Rebellion r = data.joinRebellion(player.m_20148_());
                    if (r == null) {
                        player.m_213846_(Component.m_237113_("§cDu hast keine offene Aufstands-Einladung."));
                        return 0;
                    }
                    player.m_213846_(Component.m_237113_("§aDu bist dem Aufstand §e" + r.getName() + " §abeigetreten!"));
                    return 1;
                }))
                // /rebellion villagejoin <name> — a village leader of the target nation joins with the village
                .then(Commands.m_82127_("villagejoin")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    String name = StringArgumentType.getString(ctx, "name");
                    NationSavedData data = NationSavedData.get(player.m_20194_());
                    // Rebellions are found by name here, not by the caller's membership, so a
                    // village leader can join without an invite.
                    Rebellion r = data.getRebellionByName(name);
                    if (r == null) {
                        player.m_213846_(Component.m_237113_("§cAufstand '§e" + name + "§c' nicht gefunden."));
                        return 0;
                    }
                    // find a village of the target nation led by this player
                    Village owned = null;
                    // Linear scan over all villages; the first village that belongs to the target
                    // nation and is led by the caller wins, so a leader of several such villages
                    // cannot choose which one joins. The null check comes first so villages
                    // without a nation are skipped instead of failing on equals.
                    for (Village v : data.getAllVillages()) {
                        if (v.getNationId() != null && v.getNationId().equals(r.getTargetNationId())
                                && v.isLeader(player.m_20148_())) { owned = v; break; }
                    }
                    if (owned == null) {
                        player.m_213846_(Component.m_237113_("§cDu bist kein Dorfvorsteher in der betroffenen Nation."));
                        return 0;
                    }
                    // Any further rules, such as a village joining twice, are decided by
                    // villageJoinRebellion; a false result gets only a generic failure text.
                    if (!data.villageJoinRebellion(r.getId(), owned.getId(), player.m_20148_())) {
                        player.m_213846_(Component.m_237113_("§cBeitritt fehlgeschlagen."));
                        return 0;
                    }
                    player.m_213846_(Component.m_237113_("§aDein Dorf §e" + owned.getName()
                            + " §aschließt sich dem Aufstand §e" + r.getName() + " §aan!"));
                    return 1;
                })))
                // /rebellion abandon — leader calls off the rebellion
                .then(Commands.m_82127_("abandon")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    NationSavedData data = NationSavedData.get(player.m_20194_());
                    Rebellion r = data.getRebellionByPlayer(player.m_20148_());
                    // Same leader guard as invite: only the founder can abandon the rebellion.
                    if (r == null || !r.getLeader().equals(player.m_20148_())) {
                        player.m_213846_(Component.m_237113_("§cNur der Anführer kann den Aufstand abbrechen."));
                        return 0;
                    }
                    data.abandonRebellion(r.getId());
                    player.m_213846_(Component.m_237113_("§eDer Aufstand §f" + r.getName() + " §ewurde abgebrochen."));
                    return 1;
                }))
                // /rebellion start — leader launches the uprising
                .then(Commands.m_82127_("start")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    NationSavedData data = NationSavedData.get(player.m_20194_());
                    Rebellion r = data.getRebellionByPlayer(player.m_20148_());
                    if (r == null || !r.getLeader().equals(player.m_20148_())) {
                        player.m_213846_(Component.m_237113_("§cNur der Anführer kann den Ausbruch starten."));
                        return 0;
                    }
                    // Starting twice is rejected, so the announcement below goes out only once per
                    // rebellion.
                    if (r.isStarted()) {
                        player.m_213846_(Component.m_237113_("§cDer Ausbruch wurde bereits gestartet."));
                        return 0;
                    }
                    data.startRebellion(r.getId());
                    // mins is read from config only for the announcement text; the countdown is
                    // not driven from this handler.
                    int mins = LanveFenConfig.REBELLION_START_MINUTES.get();
                    // Members are read from r, fetched before startRebellion; each UUID is looked
                    // up on the server and members for whom the lookup returns null get no
                    // message.
                    for (UUID u : r.getMembers()) {
                        ServerPlayer m = player.m_20194_().m_6846_().m_11259_(u);
                        if (m != null) m.m_213846_(Component.m_237113_("§6[Aufstand] §cDer Ausbruch von §e" + r.getName()
                                + " §cbeginnt in §e" + mins + " Minuten§c! Macht euch bereit!"));
                    }
                    return 1;
                }))
                // /rebellion info
                .then(Commands.m_82127_("info")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    NationSavedData data = NationSavedData.get(player.m_20194_());
                    // Nation and own rebellion are looked up independently, so a player with
                    // neither gets no output yet the command still returns 1.
                    Nation nation = data.getPlayerNation(player.m_20148_());
                    Rebellion mine = data.getRebellionByPlayer(player.m_20148_());
                    if (nation != null) {
                        player.m_213846_(Component.m_237113_("§6=== Aufstand / Uprise ==="));
                        player.m_213846_(Component.m_237113_("§7Uprise deiner Nation §e" + nation.getName()
                                + "§7: §c" + (int) Math.round(nation.getUprise()) + "%"));
                        // Any member of a targeted nation sees the name of the rebellion against
                        // it, whether or not they take part in it.
                        Rebellion against = data.getRebellionForNation(nation.getId());
                        if (against != null) {
                            player.m_213846_(Component.m_237113_("§cGegen deine Nation braut sich der Aufstand §e"
                                    + against.getName() + " §czusammen!"));
                        }
                    }
                    // Member count and joined village count come from the sizes of the rebellion's
                    // two collections; the started flag adds a running marker.
                    if (mine != null) {
                        player.m_213846_(Component.m_237113_("§7Du bist Teil von §e" + mine.getName()
                                + " §7| Mitglieder: §f" + mine.getMembers().size()
                                + " §7| Dörfer: §f" + mine.getJoinedVillages().size()
                                + (mine.isStarted() ? " §c(Ausbruch läuft!)" : "")));
                    }
                    return 1;
                }));
    }
}
