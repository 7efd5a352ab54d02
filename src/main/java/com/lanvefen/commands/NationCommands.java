/*
 * Registers the nation command tree with Brigadier and implements each subcommand against the
 * server's NationSavedData: founding, renaming, resigning, handing over, disbanding with a timed
 * confirmation, inviting and joining, leaving, showing info, listing and opening the menu screen.
 * Most handlers resolve the calling player, look up that player's nation, check membership and
 * rank, and only then change data. Each returns 1 on success or 0 after sending a red error
 * message. Two static maps carry state from one command to a later one: disband requests wait for
 * confirm, and invites wait for join. Since they are plain in-memory maps, pending requests do not
 * outlive a server restart.
 */
package com.lanvefen.commands;

import com.lanvefen.LanveFen;
import com.lanvefen.bluemap.BlueMapIntegration;
import com.lanvefen.config.LanveFenConfig;
import com.lanvefen.data.Nation;
import com.lanvefen.data.NationSavedData;
import com.lanvefen.data.Permission;
import com.lanvefen.data.Village;
import com.lanvefen.gui.LanveFenMenu;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkHooks;

/**
 * Holds only static state and helpers and is not instantiated here; other code uses it through
 * register and addInvite.
 */
public class NationCommands {

    // Players who ran "/nation disband", mapped to the time of the request
    private static final Map<UUID, Long> PENDING_DISBAND = new HashMap<>();

    // Players who were invited via "/nation invite", mapped to the ids of the inviting nations
    private static final Map<UUID, Set<String>> PENDING_INVITES = new HashMap<>();

    // Einladung vormerken (von /nation invite und der GUI-Mitgliederseite genutzt)
    public static void addInvite(UUID player, String nationId) {
        // The set is created on the player's first invite and reused for later ones.
        PENDING_INVITES.computeIfAbsent(player, k -> new HashSet<>()).add(nationId);
    }

    /**
     * Called once with the server's dispatcher. The whole tree sits under one literal, and the
     * order of the then calls does not change which branch runs, because Brigadier matches by
     * literal name.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("nation")
            .then(Commands.m_82127_("create").then(Commands.m_82129_("name", StringArgumentType.word()).executes(ctx -> {
                ServerPlayer player = ctx.getSource().m_81375_();
                String name = StringArgumentType.getString(ctx, "name");
                // The config switch blocks only founding; the other subcommands ignore it.
                if (!LanveFenConfig.NATIONS_ENABLED.get()) { player.m_213846_(Component.m_237113_("§cDas Gründen von Nationen ist derzeit deaktiviert.")); return 0; }
                NationSavedData data = NationSavedData.get(player.m_20194_());
                // A player may belong to at most one nation, so membership is checked before the
                // name.
                if (data.getPlayerNation(player.m_20148_()) != null) { player.m_213846_(Component.m_237113_("§cDu bist bereits in einer Nation!")); return 0; }
                // Bounds are inclusive: a 3-character name is accepted, while 2 or 25 characters
                // fall through to the length error below.
                if (name.length() >= 3 && name.length() <= 24) {
                    // createNation returns false when the name is taken, and the message below
                    // relies on that being the only failure.
                    boolean ok = data.createNation(name, player.m_20148_());
                    if (ok) ctx.getSource().m_81377_().m_6846_().m_240416_(
                        Component.m_237113_("§6[LanveFen] §a" + player.m_7755_().getString() + " hat die Nation §e" + name + " §agegründet!"), false);
                    else player.m_213846_(Component.m_237113_("§cNation mit diesem Namen existiert bereits."));
                    // The Brigadier result is 1 only when the nation was actually created.
                    return ok ? 1 : 0;
                }
                player.m_213846_(Component.m_237113_("§cNationsname muss 3-24 Zeichen lang sein."));
                return 0;
            })))
            .then(Commands.m_82127_("rename").then(Commands.m_82129_("newName", StringArgumentType.word()).executes(ctx -> {
                ServerPlayer player = ctx.getSource().m_81375_();
                String newName = StringArgumentType.getString(ctx, "newName");
                NationSavedData data = NationSavedData.get(player.m_20194_());
                Nation nation = data.getPlayerNation(player.m_20148_());
                if (nation == null) { player.m_213846_(Component.m_237113_("§cDu bist in keiner Nation.")); return 0; }
                // Rename is gated by the RENAME_NATION permission rather than by leader rank, so
                // whoever holds that permission may rename.
                if (!data.hasPermission(player.m_20148_(), nation.getId(), Permission.RENAME_NATION)) {
                    player.m_213846_(Component.m_237113_("§cKeine Berechtigung die Nation umzubenennen.")); return 0;
                }
                // Same inclusive 3 to 24 range as create, checked here after the permission check.
                if (newName.length() < 3 || newName.length() > 24) {
                    player.m_213846_(Component.m_237113_("§cNationsname muss 3-24 Zeichen lang sein.")); return 0;
                }
                // The old name is read before renaming, because the announcement needs both names.
                String old = nation.getName();
                if (!data.renameNation(nation.getId(), newName)) { player.m_213846_(Component.m_237113_("§cName bereits vergeben.")); return 0; }
                // The map integration is refreshed only when the map mod was detected, so the code
                // also works without it.
                if (LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
                ctx.getSource().m_81377_().m_6846_().m_240416_(
                    Component.m_237113_("§6[LanveFen] §eDie Nation §f" + old + " §eheisst jetzt §f" + newName + "§e!"), false);
                return 1;
            })))
            .then(Commands.m_82127_("resign").executes(ctx -> {
                ServerPlayer player = ctx.getSource().m_81375_();
                NationSavedData data = NationSavedData.get(player.m_20194_());
                Nation nation = data.getPlayerNation(player.m_20148_());
                if (nation == null) { player.m_213846_(Component.m_237113_("§cDu bist in keiner Nation.")); return 0; }
                // Only leaders may resign; plain members get this error instead.
                if (!nation.isLeader(player.m_20148_())) { player.m_213846_(Component.m_237113_("§cDu bist kein Anfuehrer.")); return 0; }
                // The founder is excluded, so a nation is never left without its founder through
                // this command.
                if (nation.isFounder(player.m_20148_())) {
                    player.m_213846_(Component.m_237113_("§cAls Gruender kannst du nicht zuruecktreten. Nutze §e/nation disband§c."));
                    return 0;
                }
                // The founder counts as one leader, plus every co-leader. Example: a founder and
                // one co-leader give 2, which is enough, while no co-leaders give 1 and the
                // command is refused.
                int leaderCount = 1 + nation.getCoLeaders().size();
                if (leaderCount < 2) {
                    player.m_213846_(Component.m_237113_("§cRuecktritt nur moeglich, wenn es mindestens 2 Anfuehrer gibt."));
                    return 0;
                }
                // resignLeadership may still refuse; its false result is reported by the generic
                // message further down.
                if (data.resignLeadership(nation.getId(), player.m_20148_())) {
                    player.m_213846_(Component.m_237113_("§eDu hast deinen Anfuehrer-Rang aufgegeben und bist jetzt normales Mitglied."));
                    return 1;
                }
                player.m_213846_(Component.m_237113_("§cRuecktritt nicht moeglich."));
                return 0;
            }))
            .then(Commands.m_82127_("transfer").then(Commands.m_82129_("player", StringArgumentType.word()).suggests(LanveFenSuggestions.ONLINE_PLAYERS).executes(ctx -> {
                ServerPlayer player = ctx.getSource().m_81375_();
                String targetName = StringArgumentType.getString(ctx, "player");
                NationSavedData data = NationSavedData.get(player.m_20194_());
                Nation nation = data.getPlayerNation(player.m_20148_());
                if (nation == null) { player.m_213846_(Component.m_237113_("§cDu bist in keiner Nation.")); return 0; }
                // Handing over needs the founder rank, which is stricter than the leader check
                // used by other subcommands.
                if (!nation.isFounder(player.m_20148_())) {
                    player.m_213846_(Component.m_237113_("§cNur der Gruender kann die Nation uebergeben.")); return 0;
                }
                // The target is looked up by exact name among online players, so an offline member
                // cannot receive the nation.
                ServerPlayer target = player.m_20194_().m_6846_().m_11255_(targetName);
                if (target == null || !nation.isMember(target.m_20148_())) {
                    player.m_213846_(Component.m_237113_("§cSpieler ist nicht online oder kein Mitglied.")); return 0;
                }
                // The former founder's new co-leader rank comes from transferLeadership; the
                // message below only reports it.
                if (!data.transferLeadership(nation.getId(), target.m_20148_(), player.m_20148_())) {
                    player.m_213846_(Component.m_237113_("§cUebergabe fehlgeschlagen.")); return 0;
                }
                ctx.getSource().m_81377_().m_6846_().m_240416_(
                    Component.m_237113_("§6[LanveFen] §e" + targetName + " §aist jetzt Gruender/Anfuehrer von §e" + nation.getName() + "§a."), false);
                player.m_213846_(Component.m_237113_("§7Du bist jetzt Co-Anfuehrer."));
                return 1;
            })))
            .then(Commands.m_82127_("disband").executes(ctx -> {
                ServerPlayer player = ctx.getSource().m_81375_();
                NationSavedData data = NationSavedData.get(player.m_20194_());
                Nation nation = data.getPlayerNation(player.m_20148_());
                if (nation == null) { player.m_213846_(Component.m_237113_("§cDu bist in keiner Nation.")); return 0; }
                // Any leader, not just the founder, may start a disband.
                if (!nation.isLeader(player.m_20148_())) {
                    player.m_213846_(Component.m_237113_("§cNur der Anfuehrer kann die Nation aufloesen.")); return 0;
                }
                // The request is stamped with wall-clock milliseconds; the confirm branch compares
                // against this value.
                PENDING_DISBAND.put(player.m_20148_(), System.currentTimeMillis());
                player.m_213846_(Component.m_237113_("§c⚠ Willst du §e" + nation.getName() + " §cwirklich aufloesen? Das ist endgueltig!"));
                player.m_213846_(Component.m_237113_("§7Bestaetige innerhalb 30s mit §e/nation disband confirm"));
                return 1;
            }).then(Commands.m_82127_("confirm").executes(ctx -> {
                ServerPlayer player = ctx.getSource().m_81375_();
                NationSavedData data = NationSavedData.get(player.m_20194_());
                Nation nation = data.getPlayerNation(player.m_20148_());
                if (nation == null) { player.m_213846_(Component.m_237113_("§cDu bist in keiner Nation.")); return 0; }
                // Rank is rechecked, because the player may have lost leadership since the
                // request.
                if (!nation.isLeader(player.m_20148_())) {
                    player.m_213846_(Component.m_237113_("§cNur der Anfuehrer kann die Nation aufloesen.")); return 0;
                }
                // The entry is removed before the time check, so an expired request is used up and
                // the player has to run /nation disband again.
                Long requestedAt = PENDING_DISBAND.remove(player.m_20148_());
                // The window is 30000 ms inclusive. Example: a request at t=0 confirmed at 31000
                // gives 31000 > 30000 and is rejected, while a confirm at exactly 30000 succeeds.
                if (requestedAt == null || System.currentTimeMillis() - requestedAt > 30000) {
                    player.m_213846_(Component.m_237113_("§cKeine ausstehende Bestaetigung. Nutze zuerst §e/nation disband§c."));
                    return 0;
                }
                // The name is captured first, because the nation is dissolved before the
                // announcement.
                String nationName = nation.getName();
                data.disbandNation(nation.getId());
                if (LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
                ctx.getSource().m_81377_().m_6846_().m_240416_(
                    Component.m_237113_("§6[LanveFen] §cDie Nation §e" + nationName + " §cwurde aufgeloest!"), false);
                return 1;
            })))
            .then(Commands.m_82127_("invite").then(Commands.m_82129_("player", StringArgumentType.word()).suggests(LanveFenSuggestions.ONLINE_PLAYERS).executes(ctx -> {
                ServerPlayer leader = ctx.getSource().m_81375_();
                String targetName = StringArgumentType.getString(ctx, "player");
                NationSavedData data = NationSavedData.get(leader.m_20194_());
                Nation nation = data.getPlayerNation(leader.m_20148_());
                // A null nation and a non-leader share one message, since neither may invite.
                if (nation == null || !nation.isLeader(leader.m_20148_())) {
                    leader.m_213846_(Component.m_237113_("§cNur Anfuehrer koennen einladen.")); return 0;
                }
                ServerPlayer target = leader.m_20194_().m_6846_().m_11255_(targetName);
                if (target == null) { leader.m_213846_(Component.m_237113_("§cSpieler nicht online: " + targetName)); return 0; }
                // Players already in a nation are not invited, matching the one-nation rule
                // enforced on join.
                if (data.getPlayerNation(target.m_20148_()) != null) { leader.m_213846_(Component.m_237113_("§c" + targetName + " ist bereits in einer Nation.")); return 0; }
                // The invite is keyed by nation id, so it stays valid if the nation is renamed
                // before the player joins.
                addInvite(target.m_20148_(), nation.getId());
                // The hint tells the target to join by the current name, which join resolves back
                // to an id.
                target.m_213846_(Component.m_237113_("§6[LanveFen] §aDu wurdest eingeladen der Nation §e" + nation.getName() + " §abei zutreten! Tippe §e/nation join " + nation.getName()));
                leader.m_213846_(Component.m_237113_("§aEinladung an §e" + targetName + " §agesendet."));
                return 1;
            })))
            .then(Commands.m_82127_("join").then(Commands.m_82129_("name", StringArgumentType.word()).suggests(LanveFenSuggestions.NATIONS).executes(ctx -> {
                ServerPlayer player = ctx.getSource().m_81375_();
                String name = StringArgumentType.getString(ctx, "name");
                NationSavedData data = NationSavedData.get(player.m_20194_());
                if (data.getPlayerNation(player.m_20148_()) != null) { player.m_213846_(Component.m_237113_("§cDu bist bereits in einer Nation!")); return 0; }
                // Join looks the nation up by name, but the invite check below compares ids.
                Nation nation = data.getNationByName(name);
                if (nation == null) { player.m_213846_(Component.m_237113_("§cNation '§e" + name + "§c' nicht gefunden.")); return 0; }
                Set<String> invites = PENDING_INVITES.get(player.m_20148_());
                // Missing map entry and missing id are both treated as not invited.
                if (invites == null || !invites.contains(nation.getId())) {
                    player.m_213846_(Component.m_237113_("§cDu wurdest nicht in die Nation §e" + nation.getName() + " §ceingeladen."));
                    return 0;
                }
                // All of the player's invites are dropped, not just the accepted one, so invites
                // from other nations are lost too.
                PENDING_INVITES.remove(player.m_20148_());
                data.addPlayerToNation(player.m_20148_(), nation.getId());
                ctx.getSource().m_81377_().m_6846_().m_240416_(
                    Component.m_237113_("§6[LanveFen] §a" + player.m_7755_().getString() + " ist der Nation §e" + nation.getName() + " §abeigetreten!"), false);
                return 1;
            })))
            .then(Commands.m_82127_("leave").executes(ctx -> {
                ServerPlayer player = ctx.getSource().m_81375_();
                NationSavedData data = NationSavedData.get(player.m_20194_());
                Nation nation = data.getPlayerNation(player.m_20148_());
                if (nation == null) { player.m_213846_(Component.m_237113_("§cDu bist in keiner Nation.")); return 0; }
                // The founder cannot leave; co-leaders and members can.
                if (nation.isFounder(player.m_20148_())) {
                    player.m_213846_(Component.m_237113_("§cAls Gruender kannst du nicht austreten. Nutze §e/nation disband"));
                    return 0;
                }
                // The removal works from the player id alone; the nation object is still used
                // afterwards for its name in the message.
                data.removePlayerFromNation(player.m_20148_());
                player.m_213846_(Component.m_237113_("§aDu hast die Nation §e" + nation.getName() + " §averlassen."));
                return 1;
            }))
            .then(Commands.m_82127_("info").executes(ctx -> {
                ServerPlayer player = ctx.getSource().m_81375_();
                NationSavedData data = NationSavedData.get(player.m_20194_());
                Nation nation = data.getPlayerNation(player.m_20148_());
                // With no own nation, the player is pointed to the variant that takes a name
                // argument.
                if (nation == null) { player.m_213846_(Component.m_237113_("§cDu bist in keiner Nation. Nutze §e/nation info <Name>")); return 0; }
                sendNationInfo(player, nation, data);
                return 1;
            }).then(Commands.m_82129_("name", StringArgumentType.word()).suggests(LanveFenSuggestions.NATIONS).executes(ctx -> {
                ServerPlayer player = ctx.getSource().m_81375_();
                String name = StringArgumentType.getString(ctx, "name");
                NationSavedData data = NationSavedData.get(player.m_20194_());
                Nation nation = data.getNationByName(name);
                if (nation == null) { player.m_213846_(Component.m_237113_("§cNation '§e" + name + "§c' nicht gefunden.")); return 0; }
                sendNationInfo(player, nation, data);
                return 1;
            })))
            .then(Commands.m_82127_("list").executes(ctx -> {
                ServerPlayer player = ctx.getSource().m_81375_();
                NationSavedData data = NationSavedData.get(player.m_20194_());
                Collection<Nation> all = data.getAllNations();
                // An empty list counts as failure and returns 0.
                if (all.isEmpty()) { player.m_213846_(Component.m_237113_("§eNoch keine Nationen.")); return 0; }
                player.m_213846_(Component.m_237113_("§6=== Alle Nationen ==="));
                for (Nation n : all) {
                    // Chunks use the saved data's total count, which is distinct from the nation's
                    // own direct count shown by info.
                    player.m_213846_(Component.m_237113_("§e" + n.getName() +
                        " §7| Mitglieder: §f" + n.getMembers().size() +
                        " §7| Chunks: §f" + data.getTotalChunkCount(n.getId()) +
                        " §7| Doerfer: §f" + n.getVillageIds().size()));
                }
                return 1;
            }))
            .then(Commands.m_82127_("gui").executes(ctx -> {
                ServerPlayer player = ctx.getSource().m_81375_();
                NationSavedData data = NationSavedData.get(player.m_20194_());
                // The menu opens only for nation members.
                if (data.getPlayerNation(player.m_20148_()) == null) {
                    player.m_213846_(Component.m_237113_("§cDu bist in keiner Nation!"));
                    return 0;
                }
                // Forge's NetworkHooks.openScreen builds the menu on the server through the
                // provider and sends the buffer written below to the client.
                NetworkHooks.openScreen(player, new MenuProvider() {
                    @Override public Component m_5446_() {
                        return Component.m_237113_("LanveFen");
                    }
                    @Override public AbstractContainerMenu m_7208_(int id, Inventory inv, Player viewer) {
                        // The server-side menu opens on the "main" page for the viewing player.
                        return new LanveFenMenu(id, inv, (ServerPlayer) viewer, "main");
                    }
                }, buf -> buf.m_130070_("main"));
                return 1;
            }))
        );
    }

    /**
     * Sends one chat line per fact. The village, ally and enemy lines are skipped entirely when
     * their lists are empty, and the capital shows "Keine" when none is set.
     */
    private static void sendNationInfo(ServerPlayer player, Nation nation, NationSavedData data) {
        player.m_213846_(Component.m_237113_("§6=== Nation: §e" + nation.getName() + " §6==="));
        player.m_213846_(Component.m_237113_("§7Mitglieder: §f" + nation.getMembers().size()));
        // Shows the nation's direct chunk count next to the total from the saved data, so the two
        // can differ.
        player.m_213846_(Component.m_237113_("§7Chunks (direkt): §f" + nation.getChunkCount() + " §7| Gesamt: §f" + data.getTotalChunkCount(nation.getId())));

        Village capital = data.getCapitalVillage(nation.getId());
        // Example: a capital named Nord with main chunk 4, -2 prints as Nord [4, -2].
        String capitalStr = capital != null ? capital.getName() + " §7[" + capital.getMainChunkX() + ", " + capital.getMainChunkZ() + "]" : "Keine";
        player.m_213846_(Component.m_237113_("§7Hauptstadt: §f" + capitalStr));

        if (!nation.getVillageIds().isEmpty()) {
            StringBuilder vNames = new StringBuilder();
            for (String vid : nation.getVillageIds()) {
                Village v = data.getVillage(vid);
                // Village ids with no stored village are skipped. The separator is added only
                // after a name has been written, so skipped ids leave no stray commas; for example
                // ids a, b (missing) and c yield two entries.
                if (v != null) {
                    if (vNames.length() > 0) vNames.append(", ");
                    vNames.append(v.getName()).append(" (").append(v.getVillageClaimCount()).append(" Chunks)");
                }
            }
            player.m_213846_(Component.m_237113_("§7Doerfer: §f" + vNames));
        }

        if (!nation.getAllies().isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String allyId : nation.getAllies()) {
                // An ally id with no stored nation is shown as the raw id instead of being
                // dropped.
                Nation ally = data.getNation(allyId);
                if (sb.length() > 0) sb.append(", ");
                sb.append(ally != null ? ally.getName() : allyId);
            }
            player.m_213846_(Component.m_237113_("§aVerbuendete: §f" + sb));
        }

        if (!nation.getEnemies().isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String enemyId : nation.getEnemies()) {
                // Enemies follow the same rule: an unknown id is printed as-is.
                Nation enemy = data.getNation(enemyId);
                if (sb.length() > 0) sb.append(", ");
                sb.append(enemy != null ? enemy.getName() : enemyId);
            }
            player.m_213846_(Component.m_237113_("§cKrieg mit: §f" + sb));
        }
    }
}
