/*
 * Registers the /claim command tree and carries out its handlers. Nation members can claim and
 * release chunks around where they stand, file claim requests for the nation or for one of its
 * villages, and let permitted members accept or deny those requests. Each handler looks up the
 * calling player, loads NationSavedData from the server and finds the player's nation. Handlers
 * that check rights do so through can() before they touch chunk ownership. Ownership changes go
 * through NationSavedData, followed by a full BlueMap refresh when LanveFen.BLUEMAP_PRESENT is
 * set. requestClaimAt and acceptRequestsOf are public, so they can be called without going through
 * command parsing.
 */
package com.lanvefen.commands;

import com.lanvefen.LanveFen;
import com.lanvefen.bluemap.BlueMapIntegration;
import com.lanvefen.data.CaptureManager;
import com.lanvefen.data.ClaimRequest;
import com.lanvefen.data.Nation;
import com.lanvefen.data.NationSavedData;
import com.lanvefen.data.Permission;
import com.lanvefen.data.Village;
import com.lanvefen.data.VillageTier;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/**
 * Only static members; no state is kept here between calls, because everything lives in
 * NationSavedData and in each player's persistent data.
 */
public class ClaimCommands {

    /**
     * Upper bound for every radius argument; radius 5 covers an 11x11 square, so one call handles
     * at most 121 chunks.
     */
    private static final int MAX_RADIUS = 5;

    /**
     * A nation's leader passes without any stored permission entry; other members need the given
     * Permission recorded in data for this nation id.
     */
    private static boolean can(Nation nation, ServerPlayer player, NationSavedData data, Permission perm) {
        return nation.isLeader(player.m_20148_()) || data.hasPermission(player.m_20148_(), nation.getId(), perm);
    }

    /**
     * The radius arguments are limited by IntegerArgumentType to 0..MAX_RADIUS, so out-of-range
     * values are rejected before a handler runs. Bare /claim reuses claimArea with radius 0, which
     * is the single chunk under the player.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("claim")
                // /claim -> sofort EIN Chunk
                .executes(ctx -> claimArea(ctx.getSource(), 0))
                // /claim radius <r>
                .then(Commands.m_82127_("radius")
                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(0, MAX_RADIUS))
                                .executes(ctx -> claimArea(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "radius")))))
                // /claim unclaim + /claim unclaim radius <r> [confirm]
                .then(Commands.m_82127_("unclaim")
                        .executes(ctx -> unclaimSingle(ctx.getSource()))
                        .then(Commands.m_82127_("radius")
                                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(0, MAX_RADIUS))
                                        .executes(ctx -> unclaimArea(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "radius"), false))
                                        .then(Commands.m_82127_("confirm")
                                                .executes(ctx -> unclaimArea(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "radius"), true))))))
                // /claim edit -> Claim-Bearbeitungsmodus an/aus
                .then(Commands.m_82127_("edit")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            CompoundTag pData = player.getPersistentData();
                            // Flips the flag stored under "lanvefen_claimedit" in the player's
                            // persistent data; any other code that reads this key sees the new
                            // value straight away.
                            boolean now = !pData.m_128471_("lanvefen_claimedit");
                            pData.m_128379_("lanvefen_claimedit", now);
                            player.m_213846_(Component.m_237113_(now
                                    ? "\u00a7aClaim-Bearbeitungsmodus \u00a72AN \u00a77- Chunk-Grenzen & Live-Infos sichtbar. Nochmal \u00a7e/claim edit \u00a77zum Ausschalten."
                                    : "\u00a7eClaim-Bearbeitungsmodus \u00a7cAUS\u00a7e."));
                            return 1;
                        }))
                // /claim request [dorf]
                .then(Commands.m_82127_("request")
                        .executes(ctx -> claimRequest(ctx.getSource(), null))
                        .then(Commands.m_82127_("village")
                                .then(Commands.m_82129_("village", StringArgumentType.word())
                                        .suggests(LanveFenSuggestions.OWN_VILLAGES)
                                        .executes(ctx -> claimRequest(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "village"))))))
                // /claim accept|deny <spieler>
                .then(Commands.m_82127_("accept")
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .suggests(LanveFenSuggestions.ONLINE_PLAYERS)
                                .executes(ctx -> resolveRequests(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player"), true))))
                .then(Commands.m_82127_("deny")
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .suggests(LanveFenSuggestions.ONLINE_PLAYERS)
                                .executes(ctx -> resolveRequests(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player"), false))))
                // /claim requests
                .then(Commands.m_82127_("requests")
                        .executes(ctx -> listRequests(ctx.getSource())))
                // /claim info
                .then(Commands.m_82127_("info")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            NationSavedData data = NationSavedData.get(player.m_20194_());
                            ChunkPos pos = player.m_146902_();
                            // Both owner lookups are made; if the chunk somehow has a nation owner
                            // and a village owner, only the nation is shown, because the nation
                            // branch is checked first.
                            Nation nationOwner = data.getChunkOwner(pos.f_45578_, pos.f_45579_);
                            Village village = data.getVillageChunkOwner(pos.f_45578_, pos.f_45579_);
                            // Fetched before the ownership branches so that the capture line is
                            // added after whichever ownership line is printed, including unowned
                            // chunks.
                            String captureInfo = CaptureManager.getInstance().getCaptureInfo(pos.f_45578_, pos.f_45579_, data);

                            if (nationOwner == null && village == null) {
                                player.m_213846_(Component.m_237113_("\u00a77Chunk \u00a7f[" + pos.f_45578_ + "," + pos.f_45579_ + "]\u00a77: Niemandsland."));
                            } else if (nationOwner != null) {
                                player.m_213846_(Component.m_237113_("\u00a77Chunk \u00a7f[" + pos.f_45578_ + "," + pos.f_45579_ + "]\u00a77: Nation \u00a7e" + nationOwner.getName()));
                            } else {
                                // Only a village's main claim chunk gets a tag, and a capital-city
                                // village gets its own tag instead of the plain main-claim one.
                                String mainTag = village.isMainClaim(pos.f_45578_, pos.f_45579_)
                                        ? (village.getTier() == VillageTier.CAPITAL_CITY ? "\u00a76[HAUPTSTADT] " : "\u00a7c[MAINCLAIM] ")
                                        : "";
                                // Villages inside a nation show the raw nation id, not the
                                // nation's name; a null nation id marks a standalone village.
                                String owner = village.getNationId() != null
                                        ? "Dorf \u00a7e" + village.getName() + " \u00a77(Nation: \u00a7f" + village.getNationId() + "\u00a77)"
                                        : "Standalone Dorf \u00a7e" + village.getName();
                                player.m_213846_(Component.m_237113_("\u00a77Chunk \u00a7f[" + pos.f_45578_ + "," + pos.f_45579_ + "]\u00a77: " + mainTag + owner));
                            }
                            // A null capture info means nothing is being captured here, so no
                            // extra line is sent.
                            if (captureInfo != null) {
                                player.m_213846_(Component.m_237113_("\u00a7c  Einnahme im Gange: \u00a7f" + captureInfo));
                            }
                            return 1;
                        }))
                // /claim list - direkte und gesamte Chunks der Nation
                .then(Commands.m_82127_("list")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            NationSavedData data = NationSavedData.get(player.m_20194_());
                            Nation nation = data.getPlayerNation(player.m_20148_());
                            if (nation == null) {
                                player.m_213846_(Component.m_237113_("\u00a7cDu bist in keiner Nation."));
                                return 0;
                            }
                            // The direct count comes from the Nation object, while the total comes
                            // from data.getTotalChunkCount, so the two numbers can differ.
                            player.m_213846_(Component.m_237113_("\u00a7e" + nation.getName()
                                    + ": \u00a7f" + nation.getChunkCount() + " \u00a77direkte Chunks"
                                    + " | \u00a7fGesamt: " + data.getTotalChunkCount(nation.getId())));
                            return 1;
                        })));
    }

    // -------- massenclaim --------

    private static int claimArea(CommandSourceStack source, int radius) throws CommandSyntaxException {
        // Tries every chunk in the (2r+1)x(2r+1) square centred on the player's chunk; for
        // example, radius 2 checks 25 chunks from dx,dz = -2..2. It returns 1 if at least one
        // chunk was claimed, otherwise 0.
        ServerPlayer player = source.m_81375_();
        NationSavedData data = NationSavedData.get(player.m_20194_());
        Nation nation = data.getPlayerNation(player.m_20148_());
        if (nation == null) {
            player.m_213846_(Component.m_237113_("\u00a7cDu musst in einer Nation sein!"));
            return 0;
        }
        if (!can(nation, player, data, Permission.CLAIM_CHUNKS)) {
            player.m_213846_(Component.m_237113_("\u00a7cKeine Berechtigung Chunks zu beanspruchen."));
            return 0;
        }

        ChunkPos center = player.m_146902_();
        int claimed = 0, skipped = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int cx = center.f_45578_ + dx;
                int cz = center.f_45579_ + dz;
                // Any existing owner counts as skipped, including the player's own nation, so
                // running the command again over the same area claims nothing. A claimNationChunk
                // call that returns false is counted neither as claimed nor as skipped.
                if (data.getChunkOwner(cx, cz) != null || data.getVillageChunkOwner(cx, cz) != null) {
                    skipped++;
                } else if (data.claimNationChunk(nation.getId(), cx, cz)) {
                    claimed++;
                }
            }
        }
        // The map is redrawn only when something actually changed.
        if (claimed > 0 && LanveFen.BLUEMAP_PRESENT) {
            BlueMapIntegration.getInstance().refreshAll();
        }
        // Example: radius 1 where all 9 chunks are owned gives claimed 0 and skipped 9, and this
        // error is shown. The same message appears if claimNationChunk refused every free chunk.
        if (claimed == 0) {
            player.m_213846_(Component.m_237113_("\u00a7cKein Chunk beansprucht (alle bereits vergeben)."));
            return 0;
        }
        // The skipped note is added only when skipped > 0; the totals are read after the loop, so
        // they already include the new claims.
        String skip = skipped > 0 ? " \u00a77(" + skipped + " \u00fcbersprungen)" : "";
        player.m_213846_(Component.m_237113_("\u00a7a" + claimed + " Chunk(s) beansprucht!" + skip
                + " \u00a77(Direkte Chunks: " + nation.getChunkCount()
                + " | Gesamt: " + data.getTotalChunkCount(nation.getId()) + ")"));
        return 1;
    }

    /**
     * Releases only the chunk the player stands in, and only when the nation owns it directly.
     * Village chunks of the nation cannot be released here, unlike in unclaimArea.
     */
    private static int unclaimSingle(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        NationSavedData data = NationSavedData.get(player.m_20194_());
        Nation nation = data.getPlayerNation(player.m_20148_());
        if (nation == null) {
            player.m_213846_(Component.m_237113_("\u00a7cDu bist in keiner Nation."));
            return 0;
        }
        if (!can(nation, player, data, Permission.UNCLAIM_CHUNKS)) {
            player.m_213846_(Component.m_237113_("\u00a7cKeine Berechtigung Chunks freizugeben."));
            return 0;
        }
        ChunkPos pos = player.m_146902_();
        if (!nation.ownsChunk(pos.f_45578_, pos.f_45579_)) {
            player.m_213846_(Component.m_237113_("\u00a7cDieser Chunk gehoert nicht direkt deiner Nation."));
            return 0;
        }
        // BlueMap is refreshed unconditionally afterwards, since this path always removes exactly
        // one chunk.
        data.unclaimNationChunk(nation.getId(), pos.f_45578_, pos.f_45579_);
        if (LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
        player.m_213846_(Component.m_237113_("\u00a7eChunk \u00a77[" + pos.f_45578_ + "," + pos.f_45579_ + "] \u00a7efreigegeben."));
        return 1;
    }

    /**
     * Works in two passes over the same square. The first pass only looks for main claims of the
     * nation's own villages and changes nothing, so a call stopped for confirmation leaves all
     * data untouched. The second pass does the releasing.
     */
    private static int unclaimArea(CommandSourceStack source, int radius, boolean confirm)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        NationSavedData data = NationSavedData.get(player.m_20194_());
        Nation nation = data.getPlayerNation(player.m_20148_());
        if (nation == null) {
            player.m_213846_(Component.m_237113_("\u00a7cDu bist in keiner Nation."));
            return 0;
        }
        if (!can(nation, player, data, Permission.UNCLAIM_CHUNKS)) {
            player.m_213846_(Component.m_237113_("\u00a7cKeine Berechtigung Chunks freizugeben."));
            return 0;
        }

        ChunkPos center = player.m_146902_();

        // Vorwarnung wenn ein eigener Mainclaim im Radius liegt
        boolean mainclaimInRange = false;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int cx = center.f_45578_ + dx;
                int cz = center.f_45579_ + dz;
                Village v = data.getVillageChunkOwner(cx, cz);
                // The null check on getNationId comes before equals so that standalone villages,
                // whose nation id is null, are passed over without an exception.
                if (v != null && v.getNationId() != null
                        && v.getNationId().equals(nation.getId())
                        && v.isMainClaim(cx, cz)) {
                    mainclaimInRange = true;
                }
            }
        }
        // Without confirm, a single own main claim anywhere in the square stops the whole
        // operation. With confirm, main claims are still kept, because the second pass skips them.
        if (mainclaimInRange && !confirm) {
            player.m_213846_(Component.m_237113_("\u00a7c\u26a0 Achtung: Im Radius liegt eine \u00a7eDorfmitte\u00a7c."));
            player.m_213846_(Component.m_237113_("\u00a77Dorfmitten bleiben bestehen. Zum Fortfahren: \u00a7e/claim unclaim radius "
                    + radius + " confirm"));
            return 0;
        }

        int removed = 0, skippedMain = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int cx = center.f_45578_ + dx;
                int cz = center.f_45579_ + dz;
                // Direct nation ownership is checked first. Only chunks the nation does not own
                // directly are tested as village chunks of the player's nation.
                if (nation.ownsChunk(cx, cz)) {
                    data.unclaimNationChunk(nation.getId(), cx, cz);
                    removed++;
                } else {
                    // Dorf-Chunks eigener Dorfer (Mainclaim bleibt geschuetzt)
                    Village v = data.getVillageChunkOwner(cx, cz);
                    if (v != null && v.getNationId() != null && v.getNationId().equals(nation.getId())) {
                        // Main-claim chunks are counted but never released, so a village always
                        // keeps its centre through this command.
                        if (v.isMainClaim(cx, cz)) {
                            skippedMain++;
                        } else if (data.unclaimVillageChunk(v.getId(), cx, cz)) {
                            removed++;
                        }
                    }
                }
            }
        }
        if (removed > 0 && LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
        // Example: radius 0 with confirm while standing on an own main claim gives skippedMain 1
        // and removed 0. The handler returns here with the "nothing to release" message, and the
        // protected-centre note is never shown.
        if (removed == 0) {
            player.m_213846_(Component.m_237113_("\u00a77Nichts freizugeben in diesem Radius."));
            return 0;
        }
        String skip = skippedMain > 0 ? " \u00a77(" + skippedMain + " Dorfmitte(n) gesch\u00fctzt)" : "";
        player.m_213846_(Component.m_237113_("\u00a7e" + removed + " Chunk(s) freigegeben." + skip));
        return 1;
    }

    // -------- claim request --------

    private static int claimRequest(CommandSourceStack source, String villageName) throws CommandSyntaxException {
        // Command entry point that passes the chunk the player currently stands in to
        // requestClaimAt.
        ServerPlayer player = source.m_81375_();
        ChunkPos pos = player.m_146902_();
        return requestClaimAt(player, villageName, pos.f_45578_, pos.f_45579_);
    }

    /** Claim-Anfrage fuer EINEN bestimmten Chunk. */
    public static int requestClaimAt(ServerPlayer player, String villageName, int cx, int cz) {
        // The steps run in a fixed order: find the nation, work out the target village, check
        // rights against that target, check the chunk's current owner, then store the request.
        // Changing the order would change who may file a request. It returns 1 when a request was
        // stored, otherwise 0.
        NationSavedData data = NationSavedData.get(player.m_20194_());
        Nation nation = data.getPlayerNation(player.m_20148_());
        if (nation == null) {
            player.m_213846_(Component.m_237113_("\u00a7cDu bist in keiner Nation."));
            return 0;
        }

        String villageId = null;
        // A named village must exist and belong to the player's nation; standalone villages and
        // those of other nations get the same "not found" message.
        if (villageName != null) {
            Village village = data.getVillageByName(villageName);
            if (village == null || village.getNationId() == null
                    || !village.getNationId().equals(nation.getId())) {
                player.m_213846_(Component.m_237113_("\u00a7cDorf der eigenen Nation nicht gefunden."));
                return 0;
            }
            villageId = village.getId();
        } else if (!nation.isLeader(player.m_20148_())) {
            // Leiter genau eines Dorfes darf ohne Angabe fuer sein Dorf anfragen
            Village led = data.getSoleLedVillageIn(player.m_20148_(), nation.getId());
            if (led != null) villageId = led.getId();
        }

        // A village leader may request chunks for their own village even without REQUEST_CLAIM, as
        // long as a village target was found above.
        boolean allowed = can(nation, player, data, Permission.REQUEST_CLAIM)
                || (villageId != null && data.isVillageLeader(player.m_20148_(), villageId));
        if (!allowed) {
            player.m_213846_(Component.m_237113_("\u00a7cKeine Berechtigung Claims anzufragen."));
            return 0;
        }

        Nation curN = data.getChunkOwner(cx, cz);
        Village curV = data.getVillageChunkOwner(cx, cz);
        // A chunk held directly by another nation is refused outright; chunks held directly by the
        // player's own nation pass this check.
        if (curN != null && !curN.getId().equals(nation.getId())) {
            player.m_213846_(Component.m_237113_("\u00a7cDieser Chunk gehoert einer anderen Nation."));
            return 0;
        }
        // Chunks of standalone villages or of another nation's villages are refused.
        if (curV != null && (curV.getNationId() == null || !curV.getNationId().equals(nation.getId()))) {
            player.m_213846_(Component.m_237113_("\u00a7cDieser Chunk gehoert einem fremden Dorf."));
            return 0;
        }
        // Requesting a chunk for the village that already owns it is refused. A chunk of a sibling
        // village, or a chunk held directly by the nation, may still be requested for a village.
        if (villageId != null && curV != null && curV.getId().equals(villageId)) {
            player.m_213846_(Component.m_237113_("\u00a77Dieser Chunk gehoert bereits diesem Dorf."));
            return 0;
        }
        // A nation-level request for a chunk the nation already holds directly is refused. A chunk
        // inside one of the nation's villages can still be requested at nation level.
        if (villageId == null && curN != null) {
            player.m_213846_(Component.m_237113_("\u00a77Dieser Chunk gehoert bereits direkt der Nation."));
            return 0;
        }

        // A false result from addClaimRequest is reported as a duplicate request for this chunk.
        if (!data.addClaimRequest(player.m_20148_(), nation.getId(), villageId, cx, cz)) {
            player.m_213846_(Component.m_237113_("\u00a77Diesen Chunk hast du bereits angefragt."));
            return 0;
        }
        // getVillage is read without a null check; villageId came from a village lookup earlier in
        // this call.
        String target = villageId != null ? ("Dorf \u00a7e" + data.getVillage(villageId).getName()) : "die \u00a7eNation";
        player.m_213846_(Component.m_237113_("\u00a7aClaim-Anfrage für \u00a77[" + cx + "," + cz + "] \u00a7afür " + target + " \u00a7agesendet."));
        return 1;
    }

    // -------- accept / deny --------

    private static int resolveRequests(CommandSourceStack source, String targetName, boolean accept)
            throws CommandSyntaxException {
        // Accepts or denies every pending request that one requester has made to the caller's
        // nation. It needs ACCEPT_CLAIM or leadership, and returns 1 once a requester has been
        // found, whatever the number of requests handled.
        ServerPlayer player = source.m_81375_();
        NationSavedData data = NationSavedData.get(player.m_20194_());
        Nation nation = data.getPlayerNation(player.m_20148_());
        if (nation == null) {
            player.m_213846_(Component.m_237113_("\u00a7cDu bist in keiner Nation."));
            return 0;
        }
        if (!can(nation, player, data, Permission.ACCEPT_CLAIM)) {
            player.m_213846_(Component.m_237113_("\u00a7cKeine Berechtigung Claim-Anfragen zu bearbeiten."));
            return 0;
        }

        ServerPlayer target = player.m_20194_().m_6846_().m_11255_(targetName);
        // Offline-Antragsteller: ueber den ID-Anfang aus /claim requests
        UUID targetId = target != null ? target.m_20148_() : data.getClaimRequesters(nation.getId()).stream()
                .filter(u -> u.toString().startsWith(targetName)).findFirst().orElse(null);
        // This message is shown both for an unknown online name and for a prefix that matches no
        // requester of this nation.
        if (targetId == null) {
            player.m_213846_(Component.m_237113_("\u00a7cSpieler nicht online: " + targetName));
            return 0;
        }

        if (accept) {
            acceptRequestsOf(player, nation, data, targetId, targetName);
        } else {
            // Denial always reports a count, even 0, and skips the BlueMap refresh because no
            // ownership changes.
            int count = data.denyClaimRequestsOf(targetId, nation.getId());
            player.m_213846_(Component.m_237113_("\u00a7e" + count + " Anfrage(n) von \u00a7f" + targetName + " \u00a7eabgelehnt."));
        }
        return 1;
    }

    /** Nimmt alle (noch gueltigen) Anfragen eines Spielers an und benachrichtigt beide Seiten. */
    public static void acceptRequestsOf(ServerPlayer accepter, Nation nation, NationSavedData data,
                                        UUID requesterId, String requesterName) {
        // Only requests addressed to this nation are handled, and the returned count is used as
        // the number of chunks taken over. With a count of 0, only the accepter gets a message and
        // the map is left alone.
        int count = data.acceptClaimRequestsOf(requesterId, nation.getId());
        if (count == 0) {
            accepter.m_213846_(Component.m_237113_("\u00a77Keine (gültigen) Anfragen von \u00a7e" + requesterName + "\u00a77."));
            return;
        }
        if (LanveFen.BLUEMAP_PRESENT) {
            BlueMapIntegration.getInstance().refreshAll();
        }
        accepter.m_213846_(Component.m_237113_("\u00a7a" + count + " Chunk(s) aus den Anfragen von \u00a7e" + requesterName + " \u00a7aübernommen."));
        // The requester is found by id and told only if online; offline requesters get no notice
        // later from this code.
        ServerPlayer requester = accepter.m_20194_().m_6846_().m_11259_(requesterId);
        if (requester != null) {
            requester.m_213846_(Component.m_237113_("\u00a76[LanveFen] \u00a7a" + count + " deiner Claim-Anfragen wurden angenommen."));
        }
    }

    /**
     * Shows open requests to the caller. Members with ACCEPT_CLAIM see one line per requester with
     * a ready-made accept command. Every member sees a count of their own requests to this nation.
     */
    private static int listRequests(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        NationSavedData data = NationSavedData.get(player.m_20194_());
        Nation nation = data.getPlayerNation(player.m_20148_());
        if (nation == null) {
            player.m_213846_(Component.m_237113_("\u00a7cDu bist in keiner Nation."));
            return 0;
        }
        player.m_213846_(Component.m_237113_("\u00a76=== Offene Claim-Anfragen ==="));

        boolean canAccept = can(nation, player, data, Permission.ACCEPT_CLAIM);
        boolean any = false;
        if (canAccept) {
            for (UUID req : data.getClaimRequesters(nation.getId())) {
                int count = 0;
                // Each requester's request list is filtered by nationId, so requests that player
                // sent to other nations are not counted here.
                for (ClaimRequest request : data.getClaimRequestsOf(req)) {
                    if (request.nationId.equals(nation.getId())) count++;
                }
                // Requesters left with no request for this nation are skipped, so no line with "0
                // Chunk(s)" is printed.
                if (count == 0) continue;
                ServerPlayer playerEntity = player.m_20194_().m_6846_().m_11259_(req);
                // Offline requesters are shown by the first 8 characters of their UUID, which
                // resolveRequests accepts in place of a name.
                String name = playerEntity != null ? playerEntity.m_7755_().getString() : req.toString().substring(0, 8);
                player.m_213846_(Component.m_237113_("\u00a7e" + name + "\u00a77: \u00a7f" + count + " Chunk(s) \u00a77- \u00a7e/claim accept " + name));
                any = true;
            }
        }
        // The caller's own requests are counted even when they already appeared in the requester
        // list above, so a permitted member can see their requests twice.
        int own = 0;
        for (ClaimRequest request : data.getClaimRequestsOf(player.m_20148_())) {
            if (request.nationId.equals(nation.getId())) own++;
        }
        if (own > 0) {
            player.m_213846_(Component.m_237113_("\u00a77Deine offenen Anfragen: \u00a7f" + own));
            any = true;
        }
        // The "no open requests" line appears only if neither the requester list nor the own count
        // printed anything.
        if (!any) {
            player.m_213846_(Component.m_237113_("\u00a77Keine offenen Anfragen."));
        }
        return 1;
    }
}
