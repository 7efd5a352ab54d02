/*
 * Registers the war command with declare, peace and status, all working on nation and war records
 * held in NationSavedData. Declare runs its guards in a fixed order (leadership, DECLARE_WAR
 * permission, target exists and is another nation, no war, no NAP, no cooldown), then either
 * declares the war at once or, when ADMIN_WAR_APPROVAL is on, stores a request and notifies
 * operators. Peace is a two-step handshake held in the War record: the first leader's call stores
 * a pending request, and a call from the other side ends the war. Status lists every war with
 * capture progress measured against the defender's chunk count at war start.
 */
package com.lanvefen.commands;

import com.lanvefen.config.LanveFenConfig;
import com.lanvefen.data.Nation;
import com.lanvefen.data.NationSavedData;
import com.lanvefen.data.Permission;
import com.lanvefen.data.War;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class WarCommands {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("war")
                // /war declare <nation>
                .then(Commands.m_82127_("declare")
                .then(Commands.m_82129_("nation", StringArgumentType.word())
                        .suggests(LanveFenSuggestions.NATIONS)
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    String targetName = StringArgumentType.getString(ctx, "nation");
                    NationSavedData data = NationSavedData.get(player.m_20194_());

                    Nation myNation = data.getPlayerNation(player.m_20148_());
                    // Being in a nation is not enough: the caller must be its leader, and the
                    // permission check below must also pass.
                    if (myNation == null || !myNation.isLeader(player.m_20148_())) {
                        player.m_213846_(Component.m_237113_("§cNur Anfuehrer koennen Krieg erklaeren."));
                        return 0;
                    }
                    if (!data.hasPermission(player.m_20148_(), myNation.getId(), Permission.DECLARE_WAR)) {
                        player.m_213846_(Component.m_237113_("§cDu hast keine Berechtigung Krieg zu erklaeren."));
                        return 0;
                    }

                    Nation target = data.getNationByName(targetName);
                    if (target == null) {
                        player.m_213846_(Component.m_237113_("§cNation '§e" + targetName + "§c' nicht gefunden."));
                        return 0;
                    }
                    if (target.getId().equals(myNation.getId())) {
                        player.m_213846_(Component.m_237113_("§cDu kannst dir nicht selbst Krieg erklaeren."));
                        return 0;
                    }
                    // The guards from here on are checked before any state changes, so a rejected
                    // declaration leaves no trace in the data.
                    if (data.areAtWar(myNation.getId(), target.getId())) {
                        player.m_213846_(Component.m_237113_("§cIhr seid bereits im Krieg!"));
                        return 0;
                    }
                    if (data.hasNap(myNation.getId(), target.getId())) {
                        player.m_213846_(Component.m_237113_("§cNAP muss zuerst aufgeloest werden!"));
                        return 0;
                    }
                    if (data.isWarOnCooldown(myNation.getId(), target.getId())) {
                        // The remaining wait is computed separately by getWarCooldownMinutes for
                        // the message.
                        player.m_213846_(Component.m_237113_("§cNach dem letzten Krieg muss noch §e"
                                + data.getWarCooldownMinutes(myNation.getId(), target.getId()) + " §cMinuten gewartet werden."));
                        return 0;
                    }

                    // With approval off the war starts immediately; with it on nothing is declared
                    // until an admin acts.
                    if (!LanveFenConfig.ADMIN_WAR_APPROVAL.get()) {
                        // declareWar can still refuse after the guards above pass; the text only
                        // names likely causes.
                        if (!data.declareWar(myNation.getId(), target.getId())) {
                            player.m_213846_(Component.m_237113_("§cKriegserklaerung fehlgeschlagen (NAP oder Cooldown?)."));
                            return 0;
                        }
                        // The goal uses the target's chunk count at declaration: with 25 chunks
                        // and a win percentage of 0.5 it shows ceil(12.5) = 13 chunks.
                        int sc = data.getTotalChunkCount(target.getId());
                        ctx.getSource().m_81377_().m_6846_().m_240416_(
                            Component.m_237113_("§6[LanveFen] §c[KRIEG] §e" + myNation.getName()
                                + " §cerklaert §e" + target.getName() + " §cden Krieg! (Ziel: "
                                + (int)Math.ceil(sc * LanveFenConfig.WAR_WIN_PERCENTAGE.get()) + " Chunks)"), false);
                        return 1;
                    } else {
                        // The limit is one open request per requesting nation, regardless of which
                        // nation it targets.
                        if (data.hasPendingWarApproval(myNation.getId())) {
                            player.m_213846_(Component.m_237113_("§cDu hast bereits eine ausstehende Kriegsanfrage. Warte auf Admin-Genehmigung."));
                            return 0;
                        }
                        data.requestWarApproval(myNation.getId(), target.getId());
                        // Counts the operators reached so the requester can be warned when none is
                        // online; the request is stored either way.
                        int notified = 0;
                        // notify every online operator (permission level 2)
                        for (ServerPlayer op : ctx.getSource().m_81377_().m_6846_().m_11314_()) {
                            if (op.m_20310_(2)) {
                                op.m_213846_(Component.m_237113_("§6[LanveFen Admin] §e" + myNation.getName()
                                    + " §amoechte §e" + target.getName() + " §aden Krieg erklaeren!\n"
                                    + "§7Genehmigen: §e/lanvefen war approve " + myNation.getName()
                                    + " §7| Ablehnen: §e/lanvefen war deny " + myNation.getName()));
                                notified++;
                            }
                        }
                        player.m_213846_(Component.m_237113_("§aKriegsanfrage gegen §e" + target.getName()
                            + " §agestellt. Wartet auf Admin-Genehmigung."
                            + (notified == 0 ? "§c (Kein Admin online)" : "")));
                        return 1;
                    }
                })))
                // /war peace <nation>
                .then(Commands.m_82127_("peace")
                .then(Commands.m_82129_("nation", StringArgumentType.word())
                        .suggests(LanveFenSuggestions.ENEMY_NATIONS)
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    String targetName = StringArgumentType.getString(ctx, "nation");
                    NationSavedData data = NationSavedData.get(player.m_20194_());

                    Nation myNation = data.getPlayerNation(player.m_20148_());
                    // Peace needs leadership only, with no separate permission check as in
                    // declare.
                    if (myNation == null || !myNation.isLeader(player.m_20148_())) {
                        player.m_213846_(Component.m_237113_("§cNur Anfuehrer koennen Frieden anbieten."));
                        return 0;
                    }
                    Nation target = data.getNationByName(targetName);
                    // An unknown nation and a nation not at war with the caller get the same
                    // message.
                    if (target == null || !data.areAtWar(myNation.getId(), target.getId())) {
                        player.m_213846_(Component.m_237113_("§cIhr seid nicht im Krieg mit §e" + targetName + "§c."));
                        return 0;
                    }

                    War war = data.getWar(myNation.getId(), target.getId());
                    // If no War record is found despite areAtWar, the command fails silently with
                    // 0.
                    if (war == null) return 0;
                    String myId = myNation.getId();

                    // A side cannot renew its own request; it only sees the minutes remaining from
                    // getPeaceMinutesLeft.
                    if (war.hasPendingPeaceRequest() && myId.equals(war.getPeaceRequesterId())) {
                        player.m_213846_(Component.m_237113_("§eDu hast bereits einen Friedensantrag gestellt. §7Noch ca. " + war.getPeaceMinutesLeft() + " Minuten offen."));
                        return 0;
                    }
                    // the other side already asked for peace: accepting ends the war
                    if (war.hasPendingPeaceRequest() && !myId.equals(war.getPeaceRequesterId())) {
                        data.endWarAsPeace(myNation.getId(), target.getId());
                        ctx.getSource().m_81377_().m_6846_().m_240416_(
                            Component.m_237113_("§6[LanveFen] §aDer Krieg zwischen §e" + myNation.getName()
                                + " §aund §e" + target.getName() + " §aist vorbei! Frieden geschlossen."), false);
                        return 1;
                    }
                    // The War object is changed in place rather than through a NationSavedData
                    // method, so data's m_77762_ is called right after it.
                    war.requestPeace(myId);
                    data.m_77762_();

                    // Only the target nation's leader is told; if the lookup returns null the
                    // request still stands and can be accepted later.
                    ServerPlayer targetLeader = player.m_20194_()
                        .m_6846_().m_11259_(target.getLeader());
                    if (targetLeader != null) {
                        targetLeader.m_213846_(Component.m_237113_("§6[LanveFen] §e" + myNation.getName()
                            + " §amoechte Frieden schliessen! "
                            + "Tippe §e/war peace " + myNation.getName() + " §ainnerhalb von 10 Minuten."));
                    }
                    player.m_213846_(Component.m_237113_("§aFriedensantrag an §e" + target.getName()
                        + " §agesendet. 10 Minuten Zeitfenster."));
                    return 1;
                })))
                // /war status
                .then(Commands.m_82127_("status")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    NationSavedData data = NationSavedData.get(player.m_20194_());
                    // Lists every war on the server, not only those involving the caller's nation.
                    Collection<War> wars = data.getAllWars();
                    if (wars.isEmpty()) {
                        player.m_213846_(Component.m_237113_("§aKeine aktiven Kriege."));
                        return 1;
                    }
                    player.m_213846_(Component.m_237113_("§6=== Aktive Kriege ==="));
                    for (War war : wars) {
                        Nation att = data.getNation(war.getAttackerId());
                        Nation def = data.getNation(war.getDefenderId());
                        // If a nation record is missing the raw id is shown instead, so the line
                        // still prints.
                        String aName = att != null ? att.getName() : war.getAttackerId();
                        String dName = def != null ? def.getName() : war.getDefenderId();
                        int defCurrent = data.getTotalChunkCount(war.getDefenderId());
                        int defStart = war.getDefenderStartChunks();
                        // Progress is measured from the defender's chunk count stored at war
                        // start: with 40 start chunks, 31 now and a percentage of 0.5, captured is
                        // 9 and needed is ceil(20.0) = 20, shown as 9/20. Captured goes negative
                        // if the defender has gained chunks since the war began.
                        int needed = (int)Math.ceil(defStart * LanveFenConfig.WAR_WIN_PERCENTAGE.get());
                        int captured = defStart - defCurrent;
                        String peace = war.hasPendingPeaceRequest() ? " §e[Friedensantrag offen]" : "";
                        player.m_213846_(Component.m_237113_("§c[Krieg] §e" + aName + " §cvs §e" + dName
                            + " §7| Eingenommen: §f" + captured + "/" + needed + peace));
                    }
                    return 1;
                })));
    }
}
