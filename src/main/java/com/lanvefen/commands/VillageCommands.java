/*
 * Registers the /village command tree and runs each subcommand against the server's
 * NationSavedData, which every handler fetches per call and uses as its only store. A player who
 * belongs to a nation acts on that nation's villages through nation leadership or nation
 * permissions; a player without one acts on standalone villages, which are governed by their own
 * leader. Claim, unclaim and main-claim changes share resolveVillage to choose the target village
 * and apply its permission rules, then act on the chunk position taken from the player. Deletion
 * takes two steps: a plain delete records the village id per player in PENDING_DELETE, and only a
 * later confirm call for the same village carries it out. After create, rename, claim, unclaim,
 * main-claim and delete succeed, BlueMap markers are refreshed when LanveFen.BLUEMAP_PRESENT is
 * set.
 */
package com.lanvefen.commands;

import com.lanvefen.LanveFen;
import com.lanvefen.bluemap.BlueMapIntegration;
import com.lanvefen.data.Nation;
import com.lanvefen.data.NationSavedData;
import com.lanvefen.data.Permission;
import com.lanvefen.data.Village;
import com.lanvefen.data.VillageTier;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/**
 * Has only static members; none of the handlers below can be reached until register has been
 * called with the server's dispatcher.
 */
public class VillageCommands {

    /**
     * Maps a player's UUID to the village id that player asked to delete. An unconfirmed delete
     * writes the entry, a later unconfirmed delete by the same player replaces it, and any confirm
     * call removes it, matching or not. Because it is an in-memory static map, pending requests do
     * not survive a restart.
     */
    private static final Map<UUID, String> PENDING_DELETE = new HashMap<>();

    /**
     * Builds a single literal root with one child per subcommand. A subcommand with an optional
     * village argument registers two executes, and the one without the argument passes null so
     * that resolveVillage falls back to the player's own village. Checked exceptions from the
     * helpers are wrapped in RuntimeException because the lambdas cannot throw them.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("village")

            // /village create <name>
            .then(Commands.m_82127_("create")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().m_81375_();
                        String name = StringArgumentType.getString(ctx, "name");
                        NationSavedData data = NationSavedData.get(player.m_20194_());
                        Nation myNation = data.getPlayerNation(player.m_20148_());
                        ChunkPos pos = player.m_146902_();
                        // A nation member founds a village owned by their nation. A player without
                        // a nation founds a standalone village, and the check below limits that to
                        // one village the player leads.
                        if (myNation != null) {
                            // Leaders skip the permission lookup; any other member needs
                            // FOUND_VILLAGE in their own nation.
                            if (!myNation.isLeader(player.m_20148_())
                                && !data.hasPermission(player.m_20148_(), myNation.getId(), Permission.FOUND_VILLAGE)) {
                                player.m_213846_(Component.m_237113_("§cKeine Berechtigung Doerfer zu gruenden."));
                                return 0;
                            }
                            // A false result is reported as an already claimed chunk or a
                            // duplicate name, and the map is not refreshed in that case.
                            boolean ok = data.createNationVillage(name, player.m_20148_(), myNation.getId(), pos.f_45578_, pos.f_45579_);
                            if (!ok) { player.m_213846_(Component.m_237113_("§cKonnte Dorf nicht erstellen. Chunk evtl. bereits beansprucht oder Name doppelt.")); return 0; }
                            if (LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
                            player.m_213846_(Component.m_237113_("§aDorf §e" + name + " §ain Nation §e" + myNation.getName() + " §agegründet!"));
                        } else {
                            // The one-village limit applies only to standalone founding; the
                            // nation path has no such check, so a member may found several nation
                            // villages.
                            if (data.getPlayerStandaloneVillage(player.m_20148_()) != null) {
                                player.m_213846_(Component.m_237113_("§cDu bist bereits Anfuehrer eines Dorfes."));
                                return 0;
                            }
                            // Unlike the nation path, this call also receives a block position
                            // taken from the player, along with the two chunk coordinates.
                            boolean ok = data.createStandaloneVillage(name, player.m_20148_(), player.m_20183_(), pos.f_45578_, pos.f_45579_);
                            if (!ok) { player.m_213846_(Component.m_237113_("§cKonnte Dorf nicht erstellen. Chunk evtl. bereits beansprucht oder Name doppelt.")); return 0; }
                            if (LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
                            ctx.getSource().m_81377_().m_6846_().m_240416_(Component.m_237113_("§6[LanveFen] §aDas standalone Dorf §e" + name + " §awurde gegründet!"), false);
                        }
                        // 1 tells the dispatcher the command succeeded; every failure path sends a
                        // message and returns 0.
                        return 1;
                    })))

            // /village claim [village]
            .then(Commands.m_82127_("claim")
                .executes(ctx -> { try { return claimForVillage(ctx.getSource(), null); } catch (Exception e) { throw new RuntimeException(e); } })
                .then(Commands.m_82129_("village", StringArgumentType.word())
                    .executes(ctx -> { try { return claimForVillage(ctx.getSource(), StringArgumentType.getString(ctx, "village")); } catch (Exception e) { throw new RuntimeException(e); } })))

            // /village unclaim [village]
            .then(Commands.m_82127_("unclaim")
                .executes(ctx -> { try { return unclaimForVillage(ctx.getSource(), null); } catch (Exception e) { throw new RuntimeException(e); } })
                .then(Commands.m_82129_("village", StringArgumentType.word())
                    .executes(ctx -> { try { return unclaimForVillage(ctx.getSource(), StringArgumentType.getString(ctx, "village")); } catch (Exception e) { throw new RuntimeException(e); } })))

            // /village setmainclaim [village]
            .then(Commands.m_82127_("setmainclaim")
                .executes(ctx -> { try { return setMainClaim(ctx.getSource(), null); } catch (Exception e) { throw new RuntimeException(e); } })
                .then(Commands.m_82129_("village", StringArgumentType.word())
                    .executes(ctx -> { try { return setMainClaim(ctx.getSource(), StringArgumentType.getString(ctx, "village")); } catch (Exception e) { throw new RuntimeException(e); } })))

            // /village delete <name> [confirm]
            .then(Commands.m_82127_("delete")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                    .suggests(LanveFenSuggestions.OWN_VILLAGES)
                    .executes(ctx -> { try { return deleteVillage(ctx.getSource(), StringArgumentType.getString(ctx, "name"), false); } catch (Exception e) { throw new RuntimeException(e); } })
                    .then(Commands.m_82127_("confirm")
                        .executes(ctx -> { try { return deleteVillage(ctx.getSource(), StringArgumentType.getString(ctx, "name"), true); } catch (Exception e) { throw new RuntimeException(e); } }))))

            // /village promote <name> / /village demote <name>
            .then(Commands.m_82127_("promote")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                    .suggests(LanveFenSuggestions.OWN_VILLAGES)
                    .executes(ctx -> { try { return changeTier(ctx.getSource(), StringArgumentType.getString(ctx, "name"), true); } catch (Exception e) { throw new RuntimeException(e); } })))
            .then(Commands.m_82127_("demote")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                    .suggests(LanveFenSuggestions.OWN_VILLAGES)
                    .executes(ctx -> { try { return changeTier(ctx.getSource(), StringArgumentType.getString(ctx, "name"), false); } catch (Exception e) { throw new RuntimeException(e); } })))

            // /village list
            .then(Commands.m_82127_("list")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    NationSavedData data = NationSavedData.get(player.m_20194_());
                    Nation myNation = data.getPlayerNation(player.m_20148_());
                    // Nation members see only their own nation's villages. Players without a
                    // nation see every village whose nation id is null, not just ones they belong
                    // to.
                    if (myNation != null) {
                        if (myNation.getVillageIds().isEmpty()) { player.m_213846_(Component.m_237113_("§7Deine Nation hat noch keine Doerfer.")); return 0; }
                        player.m_213846_(Component.m_237113_("§6=== Doerfer von §e" + myNation.getName() + " §6==="));
                        for (String vid : myNation.getVillageIds()) {
                            // Ids that no longer resolve to a stored village are skipped without
                            // any notice.
                            Village v = data.getVillage(vid);
                            if (v != null) player.m_213846_(Component.m_237113_("§e" + v.getName() + " §7| Mainclaim: §f[" + v.getMainChunkX() + "," + v.getMainChunkZ() + "] §7| Chunks: §f" + v.getVillageClaimCount()));
                        }
                    } else {
                        player.m_213846_(Component.m_237113_("§6=== Standalone Doerfer ==="));
                        // found decides whether the empty notice is printed after the loop; the
                        // header is printed in either case.
                        boolean found = false;
                        for (Village v : data.getAllVillages()) {
                            if (v.getNationId() == null) {
                                player.m_213846_(Component.m_237113_("§e" + v.getName() + " §7| Chunks: §f" + v.getVillageClaimCount() + " §7| Mitglieder: §f" + v.getMembers().size()));
                                found = true;
                            }
                        }
                        if (!found) player.m_213846_(Component.m_237113_("§7Keine standalone Doerfer."));
                    }
                    // Returns 1 even when no standalone village exists, whereas a nation with no
                    // villages returns 0 above.
                    return 1;
                }))

            // /village info <name>
            .then(Commands.m_82127_("info")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                    .suggests(LanveFenSuggestions.ALL_VILLAGES)
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().m_81375_();
                        String name = StringArgumentType.getString(ctx, "name");
                        NationSavedData data = NationSavedData.get(player.m_20194_());
                        // The lookup is by name only, so any player may inspect any village,
                        // whether nation-owned or standalone.
                        Village v = data.getVillageByName(name);
                        if (v == null) { player.m_213846_(Component.m_237113_("§cDorf '§e" + name + "§c' nicht gefunden.")); return 0; }
                        player.m_213846_(Component.m_237113_("§6=== Dorf: §e" + v.getName() + " §6==="));
                        player.m_213846_(Component.m_237113_("§7Rang: §f" + v.getTier().displayName + " §7(Chunk-Limit: §f" + v.getMaxChunks() + "§7)"));
                        // Prints the raw nation id, not the nation's name.
                        player.m_213846_(Component.m_237113_("§7Status: §f" + (v.getNationId() != null ? "Teil von Nation " + v.getNationId() : "Standalone")));
                        player.m_213846_(Component.m_237113_("§7Mainclaim: §f[" + v.getMainChunkX() + ", " + v.getMainChunkZ() + "]"));
                        // Shows the same limit as the rank line as used over maximum, for example
                        // 3/8.
                        player.m_213846_(Component.m_237113_("§7Village-Chunks: §f" + v.getVillageClaimCount() + "/" + v.getMaxChunks()));
                        player.m_213846_(Component.m_237113_("§7Mitglieder: §f" + v.getMembers().size()));
                        return 1;
                    })))

            // /village join <name>
            .then(Commands.m_82127_("join")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                    .suggests(LanveFenSuggestions.ALL_VILLAGES)
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().m_81375_();
                        String name = StringArgumentType.getString(ctx, "name");
                        NationSavedData data = NationSavedData.get(player.m_20194_());
                        Village v = data.getVillageByName(name);
                        if (v == null) { player.m_213846_(Component.m_237113_("§cDorf '§e" + name + "§c' nicht gefunden.")); return 0; }
                        Nation myNation = data.getPlayerNation(player.m_20148_());
                        // In the nation path the target must belong to the player's own nation. A
                        // standalone village fails this test as well, because its nation id is
                        // null.
                        if (myNation != null) {
                            if (v.getNationId() == null || !v.getNationId().equals(myNation.getId())) { player.m_213846_(Component.m_237113_("§cDu kannst nur Doerfern deiner eigenen Nation beitreten.")); return 0; }
                            // Existing membership is checked here only on the nation path. On the
                            // standalone path the join call decides, and its failure message
                            // suggests the player is already in a village.
                            if (v.isMember(player.m_20148_())) { player.m_213846_(Component.m_237113_("§cDu bist bereits Bewohner dieses Dorfes.")); return 0; }
                            boolean ok = data.joinNationVillage(player.m_20148_(), v.getId());
                            if (!ok) { player.m_213846_(Component.m_237113_("§cBeitreten fehlgeschlagen.")); return 0; }
                            player.m_213846_(Component.m_237113_("§aDu bist dem Dorf §e" + v.getName() + " §abeigetreten!"));
                        } else {
                            // A nation village is reported as not found here, because a player
                            // without a nation can only join standalone villages.
                            if (v.getNationId() != null) { player.m_213846_(Component.m_237113_("§cStandalone Dorf '§e" + name + "§c' nicht gefunden.")); return 0; }
                            boolean ok = data.joinStandaloneVillage(player.m_20148_(), v.getId());
                            if (!ok) { player.m_213846_(Component.m_237113_("§cBeitreten fehlgeschlagen. Bist du bereits in einem Dorf?")); return 0; }
                            player.m_213846_(Component.m_237113_("§aDu bist dem Dorf §e" + v.getName() + " §abeigetreten!"));
                        }
                        return 1;
                    })))

            // /village rename <village> <newName>
            .then(Commands.m_82127_("rename")
                .then(Commands.m_82129_("village", StringArgumentType.word())
                    .suggests(LanveFenSuggestions.OWN_VILLAGES)
                    .then(Commands.m_82129_("newName", StringArgumentType.word())
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            String vName = StringArgumentType.getString(ctx, "village");
                            String newName = StringArgumentType.getString(ctx, "newName");
                            NationSavedData data = NationSavedData.get(player.m_20194_());
                            Village v = data.getVillageByName(vName);
                            if (v == null) { player.m_213846_(Component.m_237113_("§cDorf '§e" + vName + "§c' nicht gefunden.")); return 0; }
                            // The bounds are inclusive: names of 3 and 24 characters pass, while 2
                            // or 25 fail. This check runs before the permission check, so even
                            // players who may not rename are told about a bad length.
                            if (newName.length() < 3 || newName.length() > 24) { player.m_213846_(Component.m_237113_("§cDorfname muss 3-24 Zeichen lang sein.")); return 0; }
                            Nation myNation = data.getPlayerNation(player.m_20148_());
                            boolean canRename = false;
                            if (v.getNationId() != null) {
                                // A nation village is checked through hasPermission with
                                // RENAME_VILLAGE alone, with no separate leader shortcut like the
                                // ones in deleteVillage and changeTier.
                                canRename = myNation != null && myNation.getId().equals(v.getNationId())
                                    && data.hasPermission(player.m_20148_(), myNation.getId(), Permission.RENAME_VILLAGE);
                            } else {
                                // A standalone village may be renamed only by its leader.
                                canRename = v.isLeader(player.m_20148_());
                            }
                            if (!canRename) { player.m_213846_(Component.m_237113_("§cKeine Berechtigung dieses Dorf umzubenennen.")); return 0; }
                            // The old name is captured before the rename so the confirmation can
                            // show both names.
                            String old = v.getName();
                            // Any false result is reported as the name already being taken.
                            if (!data.renameVillage(v.getId(), newName)) {
                                player.m_213846_(Component.m_237113_("§cName bereits vergeben."));
                                return 0;
                            }
                            if (LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
                            player.m_213846_(Component.m_237113_("§aDorf §e" + old + " §aheisst jetzt §e" + newName + "§a."));
                            return 1;
                        }))))

            // /village leave
            .then(Commands.m_82127_("leave")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    NationSavedData data = NationSavedData.get(player.m_20194_());
                    // Only standalone villages can be left with this command; nation villages are
                    // never looked up here.
                    Village v = data.getPlayerStandaloneVillage(player.m_20148_());
                    if (v == null) { player.m_213846_(Component.m_237113_("§cDu bist in keinem standalone Dorf.")); return 0; }
                    // Leaders are refused and pointed to /village delete, so leave never removes a
                    // standalone village's leader.
                    if (v.isLeader(player.m_20148_())) { player.m_213846_(Component.m_237113_("§cAls Anfuehrer kannst du nicht austreten. Benutze §e/village delete §cum das Dorf aufzuloesen.")); return 0; }
                    data.leaveVillage(player.m_20148_());
                    player.m_213846_(Component.m_237113_("§aDu hast das Dorf §e" + v.getName() + " §averlassen."));
                    return 1;
                }))
        );
    }

    /**
     * Claims the player's chunk position for the village picked by resolveVillage. That lookup
     * also applies the permission rules, so a null village covers both an unknown name and a
     * missing right.
     */
    private static int claimForVillage(CommandSourceStack source, String villageName) throws Exception {
        ServerPlayer player = source.m_81375_();
        NationSavedData data = NationSavedData.get(player.m_20194_());
        ChunkPos pos = player.m_146902_();
        Village v = resolveVillage(player, data, villageName);
        if (v == null) {
            player.m_213846_(Component.m_237113_("§cKein Dorf gefunden oder keine Berechtigung. Gib den Dorfnamen an oder gründe zuerst ein Dorf."));
            return 0;
        }
        // The tier limit is checked before claiming so the message can say how to raise it; for
        // example, 8/8 at the current tier points the player to /village promote.
        if (data.isVillageAtChunkLimit(v.getId())) {
            player.m_213846_(Component.m_237113_("§cDorf-Rang-Limit erreicht (§e" + v.getVillageClaimCount() + "/" + v.getMaxChunks() + "§c, " + v.getTier().displayName + "). Befördere das Dorf mit §e/village promote " + v.getName() + "§c."));
            return 0;
        }
        // A false result is reported as the chunk already being claimed or another failure, and
        // the map is refreshed only on success.
        boolean ok = data.claimVillageChunk(v.getId(), pos.f_45578_, pos.f_45579_);
        if (!ok) { player.m_213846_(Component.m_237113_("§cChunk bereits beansprucht oder Fehler.")); return 0; }
        if (LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
        player.m_213846_(Component.m_237113_("§aChunk §e[" + pos.f_45578_ + "," + pos.f_45579_ + "] §afuer Dorf §e" + v.getName() + " §abeansprucht! (Gesamt: " + v.getVillageClaimCount() + ")"));
        return 1;
    }

    /**
     * Releases the player's chunk position from the village that resolveVillage picks, under the
     * same name and permission rules as claiming.
     */
    private static int unclaimForVillage(CommandSourceStack source, String villageName) throws Exception {
        ServerPlayer player = source.m_81375_();
        NationSavedData data = NationSavedData.get(player.m_20194_());
        ChunkPos pos = player.m_146902_();
        Village v = resolveVillage(player, data, villageName);
        if (v == null) { player.m_213846_(Component.m_237113_("§cKein Dorf gefunden.")); return 0; }
        // Ownership is checked against the resolved village, so a chunk of any other village is
        // refused before anything changes.
        if (!v.ownsChunk(pos.f_45578_, pos.f_45579_)) {
            player.m_213846_(Component.m_237113_("§cDieser Chunk gehoert nicht dem Dorf §e" + v.getName() + "§c."));
            return 0;
        }
        // The main chunk cannot be released directly. It must first be moved with setmainclaim,
        // and only then can the old chunk be released.
        if (v.isMainClaim(pos.f_45578_, pos.f_45579_)) {
            player.m_213846_(Component.m_237113_("§cDer Mainclaim kann nicht freigegeben werden. Setze zuerst einen neuen Mainclaim."));
            return 0;
        }
        boolean ok = data.unclaimVillageChunk(v.getId(), pos.f_45578_, pos.f_45579_);
        // The refresh and the message both depend on ok, and the return value mirrors it.
        if (ok && LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
        player.m_213846_(ok
            ? Component.m_237113_("§eChunk §7[" + pos.f_45578_ + "," + pos.f_45579_ + "] §efreigegeben.")
            : Component.m_237113_("§cFreigabe fehlgeschlagen."));
        return ok ? 1 : 0;
    }

    /**
     * Moves the resolved village's main claim to the player's chunk position.
     */
    private static int setMainClaim(CommandSourceStack source, String villageName) throws Exception {
        ServerPlayer player = source.m_81375_();
        NationSavedData data = NationSavedData.get(player.m_20194_());
        ChunkPos pos = player.m_146902_();
        Village v = resolveVillage(player, data, villageName);
        if (v == null) { player.m_213846_(Component.m_237113_("§cKein Dorf gefunden.")); return 0; }
        // The new main chunk must already be claimed by this village; claiming stays a separate
        // step.
        if (!v.ownsChunk(pos.f_45578_, pos.f_45579_)) {
            player.m_213846_(Component.m_237113_("§cDieser Chunk muss zuerst als Village-Chunk beansprucht werden."));
            return 0;
        }
        // No result from this call is checked, so the refresh and the success message always
        // follow it.
        data.setVillageMainClaim(v.getId(), pos.f_45578_, pos.f_45579_);
        if (LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
        player.m_213846_(Component.m_237113_("§aMainclaim von §e" + v.getName() + " §aauf §f[" + pos.f_45578_ + "," + pos.f_45579_ + "] §agesetzt!"));
        return 1;
    }

    /**
     * Grants the nation-level right to manage village claims to the nation's leader or a
     * CLAIM_VILLAGE_CHUNKS holder, and returns false for a player with no nation. It looks at no
     * particular village, so callers must also confirm that the village belongs to myNation.
     */
    private static boolean canManageVillage(ServerPlayer player, NationSavedData data, Nation myNation) {
        return myNation != null && (myNation.isLeader(player.m_20148_())
            || data.hasPermission(player.m_20148_(), myNation.getId(), Permission.CLAIM_VILLAGE_CHUNKS));
    }

    /** Ermittelt das Ziel-Dorf: per Name ODER das eigene standalone/Nation-Village des Spielers. */
    private static Village resolveVillage(ServerPlayer player, NationSavedData data, String name) {
        // Looked up once and reused by both the named and the unnamed paths.
        Nation myNation = data.getPlayerNation(player.m_20148_());
        // With a name, the village is returned only if the player may manage it: either a village
        // of their own nation plus the manage right, or a standalone village they lead. Every
        // other case returns null, exactly as an unknown name does.
        if (name != null) {
            Village v = data.getVillageByName(name);
            if (v == null) return null;
            // Eigenes Nation-Dorf mit Rechten
            if (v.getNationId() != null && myNation != null && myNation.getId().equals(v.getNationId())
                    && canManageVillage(player, data, myNation)) return v;
            // Standalone Dorf das der Spieler anfuehrt
            if (v.getNationId() == null && v.isLeader(player.m_20148_())) return v;
            return null;
        }
        // Kein Name -> erst eigenes standalone
        Village sv = data.getPlayerStandaloneVillage(player.m_20148_());
        // Without a name, a standalone village the player leads is tried first; a plain member
        // falls through to the nation case.
        if (sv != null && sv.isLeader(player.m_20148_())) return sv;
        // Dann Nation-Dorf wenn Spieler berechtigt und genau eines existiert
        if (myNation != null && canManageVillage(player, data, myNation)
                && myNation.getVillageIds().size() == 1) {
            // Reached only when the nation has exactly one village, so the iterator's first
            // element is that village. With villages A and B, the unnamed form returns null and
            // the player has to name one.
            String vid = myNation.getVillageIds().iterator().next();
            // Can still be null if the id does not resolve to a stored village.
            return data.getVillage(vid);
        }
        return null;
    }

    /**
     * Handles both steps of deletion; confirm selects whether the call only records the request or
     * carries it out.
     */
    private static int deleteVillage(CommandSourceStack source, String name, boolean confirm) throws Exception {
        ServerPlayer player = source.m_81375_();
        NationSavedData data = NationSavedData.get(player.m_20194_());
        Village v = data.getVillageByName(name);
        if (v == null) { player.m_213846_(Component.m_237113_("§cDorf '§e" + name + "§c' nicht gefunden.")); return 0; }
        Nation myNation = data.getPlayerNation(player.m_20148_());
        // A nation village may be deleted by its own nation's leader or by a DELETE_VILLAGE holder
        // there; a standalone village may be deleted only by its leader.
        boolean canDelete = (v.getNationId() != null && myNation != null && myNation.getId().equals(v.getNationId()) && (myNation.isLeader(player.m_20148_()) || data.hasPermission(player.m_20148_(), myNation.getId(), Permission.DELETE_VILLAGE)))
            || (v.getNationId() == null && v.isLeader(player.m_20148_()));
        // Because the permission check runs on both steps, rights lost between the request and the
        // confirm stop the deletion.
        if (!canDelete) { player.m_213846_(Component.m_237113_("§cKeine Berechtigung dieses Dorf zu loeschen.")); return 0; }
        // Without confirm, the request is only recorded, and returning 1 makes this first step
        // count as success.
        if (!confirm) {
            PENDING_DELETE.put(player.m_20148_(), v.getId());
            player.m_213846_(Component.m_237113_("§c⚠ Dorf §e" + v.getName() + " §cwirklich loeschen? Bestaetige mit §e/village delete " + v.getName() + " confirm"));
            return 1;
        }
        // The entry is removed before the comparison, so a confirm that names another village also
        // consumes it. For example, after delete A, the call delete B confirm fails and clears A's
        // pending request too.
        String pend = PENDING_DELETE.remove(player.m_20148_());
        if (pend != null && pend.equals(v.getId())) {
            data.deleteVillage(v.getId());
            if (LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
            player.m_213846_(Component.m_237113_("§eDorf §7" + v.getName() + " §egeloescht."));
            return 1;
        }
        player.m_213846_(Component.m_237113_("§cKeine ausstehende Bestaetigung. Nutze zuerst §e/village delete " + v.getName() + "§c."));
        return 0;
    }

    /**
     * Raises or lowers a village's tier by one step, with up choosing the direction.
     */
    private static int changeTier(CommandSourceStack source, String name, boolean up) throws Exception {
        ServerPlayer player = source.m_81375_();
        NationSavedData data = NationSavedData.get(player.m_20194_());
        Village v = data.getVillageByName(name);
        if (v == null) { player.m_213846_(Component.m_237113_("§cDorf '§e" + name + "§c' nicht gefunden.")); return 0; }
        Nation myNation = data.getPlayerNation(player.m_20148_());
        // The permission checked depends on the direction, and nation leaders pass either way.
        Permission needed = up ? Permission.PROMOTE_VILLAGE : Permission.DEMOTE_VILLAGE;
        boolean canChange = false;
        if (v.getNationId() != null) {
            canChange = myNation != null && myNation.getId().equals(v.getNationId())
                && (myNation.isLeader(player.m_20148_()) || data.hasPermission(player.m_20148_(), myNation.getId(), needed));
        } else {
            // A standalone village's tier can be changed only by its leader.
            canChange = v.isLeader(player.m_20148_());
        }
        if (!canChange) { player.m_213846_(Component.m_237113_("§cKeine Berechtigung dieses Dorf " + (up ? "hochzustufen" : "runterzustufen") + ".")); return 0; }

        if (up) {
            // isMax and isMin guard the two ends of the tier order, so this command never steps
            // past either end.
            if (v.getTier().isMax()) { player.m_213846_(Component.m_237113_("§cHoechster Rang bereits erreicht (Capital City).")); return 0; }
            // Capital City nur einmal pro Nation
            if (v.getTier().next() == VillageTier.CAPITAL_CITY && v.getNationId() != null) {
                Village existingCapital = data.getCapitalVillage(v.getNationId());
                // Comparing ids lets the village that is already the capital pass this check.
                if (existingCapital != null && !existingCapital.getId().equals(v.getId())) {
                    player.m_213846_(Component.m_237113_("§cDeine Nation hat bereits eine Capital City: §e" + existingCapital.getName() + "§c. Stufe diese zuerst herunter."));
                    return 0;
                }
            }
            data.promoteVillage(v.getId());
            // The new tier and its chunk limit are read from v after promoteVillage returns.
            player.m_213846_(Component.m_237113_("§aDorf §e" + v.getName() + " §aist jetzt §e" + v.getTier().displayName + " §7(Chunk-Limit: " + v.getMaxChunks() + ")."));
        } else {
            if (v.getTier().isMin()) { player.m_213846_(Component.m_237113_("§cNiedrigster Rang bereits erreicht (Hamlet).")); return 0; }
            data.demoteVillage(v.getId());
            player.m_213846_(Component.m_237113_("§eDorf §f" + v.getName() + " §eist jetzt §f" + v.getTier().displayName + " §7(Chunk-Limit: " + v.getMaxChunks() + ")."));
        }
        // Both directions return 1 once the tier call has been made.
        return 1;
    }
}
