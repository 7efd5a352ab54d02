/*
 * Keeps the global state of nations, villages, chunk claims, wars, diplomacy and rebellions in one
 * SavedData object, keyed by string ids and player UUIDs. Mutating methods change the Nation,
 * Village, War or Rebellion objects and the side maps that mirror them in the same call, then call
 * m_77762_. Chunk ownership is read through two indexes from encoded chunk longs to nation or
 * village ids, so claim methods must update these indexes together with the owner's own claim set.
 * Wars and cooldowns use a sorted pair key, so either order of two ids finds the same entry. load
 * fills a fresh instance from a CompoundTag and m_7176_ writes every map back, so both must use
 * the same key names and tag types.
 */
package com.lanvefen.data;

import com.lanvefen.config.LanveFenConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Haupt-Persistenzschicht (Overworld, global).
 * - Nationen + Dorf-/Chunk-Indizes
 * - Standalone-Dörfer, Rollen-/Heimdorf-Zuweisungen
 * - Claim-Anfragen von Mitgliedern
 * - Kriegsverwaltung + Kriegsruf + Friedensverhandlungen
 * - Nicht-Angriffspakt (NAP)-Verwaltung
 * - Rebellionen
 */
public class NationSavedData extends SavedData {

    /**
     * Name passed to the storage lookup in get; load and the constructor are reached only through
     * that lookup.
     */
    private static final String DATA_NAME = "lanvefen_nations";

    // ── Maps ─────────────────────────────────────────────────────
    private final Map<String, Nation>     nations        = new HashMap<>();
    /**
     * Reverse index from player to nation id. It must stay in step with each Nation's member set.
     * createNation, addPlayerToNation and ensureMemberOf refuse or skip players already listed
     * here, so through those paths a player belongs to at most one nation.
     */
    private final Map<UUID, String>       playerNation   = new HashMap<>();
    /**
     * Holds both nation villages and standalone villages; a standalone village is one whose nation
     * id is null.
     */
    private final Map<String, Village>    allVillages    = new HashMap<>();
    /**
     * Maps an encoded chunk to the id of the village that claimed it. Every village claim or
     * unclaim in this class updates it, and load rebuilds it from the saved village claims.
     */
    private final Map<Long, String>       villageChunkIndex = new HashMap<>();
    /**
     * Maps an encoded chunk to the owning nation id. It is not written by m_7176_; load rebuilds
     * it through rebuildNationChunkIndex from each nation's claimed chunks.
     */
    private final Map<Long, String>       nationChunkIndex  = new HashMap<>();

    /** claim requests: member UUID → list of pending chunk requests */
    private final Map<UUID, List<ClaimRequest>> claimRequests = new HashMap<>();
    /**
     * Membership in standalone villages only. Nation village membership lives on the Village
     * itself, and the chosen home village is stored on the Nation.
     */
    private final Map<UUID, String>       playerVillage  = new HashMap<>();
    /** Laufende Kriege: key = sortierter warKey(id1, id2) */
    private final Map<String, War>        activeWars     = new HashMap<>();
    /** Aktive Rebellionen: rebellionId → Rebellion (vor Ausbruch) */
    private final Map<String, Rebellion>  rebellions      = new HashMap<>();

    /** Offene Allianz-Anfragen */
    private final Map<String, String>     pendingAlliances  = new HashMap<>();
    /** Offene NAP-Anfragen */
    private final Map<String, String>     pendingNapReqs    = new HashMap<>();
    /** Kriegsrufe: key = allyNationId */
    private final Map<String, WarCall>    pendingWarCalls   = new HashMap<>();
    /** Friedensverhandlungen */
    private final Map<String, PeaceProposal> peaceProposals = new HashMap<>();
    /** Kriegs-Genehmigungen: key=requestingNationId value=targetNationId */
    private final Map<String, String>     pendingWarApprovals = new HashMap<>();
    /** Kriegs-Cooldown bis (ms) */
    private final Map<String, Long>       warCooldowns     = new HashMap<>();
    /** Kriegs-Verlaufhistorie (nur letzte 10) */
    private final List<WarHistoryEntry>   warHistory       = new ArrayList<>();
    /** Wann wurde der Krieg gestartet? key=warKey */
    private final Map<String, Long>       warStartTimes    = new HashMap<>();

    /**
     * Looks the instance up in the storage of the level returned by m_129783_, passing load to
     * read existing data and the no-argument constructor for a fresh start.
     */
    public static NationSavedData get(MinecraftServer server) {
        DimensionDataStorage storage = server.m_129783_().m_8895_();
        return storage.m_164861_(NationSavedData::load, NationSavedData::new, DATA_NAME);
    }

    // ── Berechtigungen ───────────────────────────────────────────

    public boolean hasPermission(UUID player, String nationId, Permission perm) {
        // An unknown nation grants nothing. Otherwise the leader is allowed everything, and anyone
        // else needs the permission on the military role or the civil role; one of the two is
        // enough.
        Nation n = nations.get(nationId);
        if (n == null) return false;
        if (n.isLeader(player)) return true;
        NationRole mil = getRoleOf(n, n.getMilitaryRoleId(player));
        NationRole civ = getRoleOf(n, n.getCivilRoleId(player));
        return (mil != null && mil.hasPermission(perm))
                || (civ != null && civ.hasPermission(perm));
    }

    /**
     * A null role id means the player holds no role in that category, so the caller's null check
     * skips it.
     */
    private NationRole getRoleOf(Nation n, String roleId) {
        return roleId == null ? null : n.getRole(roleId);
    }

    /**
     * Returns 0 when the nation does not exist; otherwise the Nation computes the priority.
     */
    public int getPlayerPriority(UUID player, String nationId) {
        Nation n = nations.get(nationId);
        return n != null ? n.getPlayerPriority(player) : 0;
    }

    // ── Nation — Grundlogik ──────────────────────────────────────

    public boolean createNation(String name, UUID leader) {
        // A player who is already in a nation cannot found another, and names clash ignoring case,
        // so "Nord" and "NORD" cannot both exist.
        if (playerNation.containsKey(leader)) return false;
        if (nations.values().stream().anyMatch(n -> n.getName().equalsIgnoreCase(name))) return false;
        // The id is the lower-cased name with every character outside a to z, 0 to 9 and
        // underscore turned into an underscore; "Nord Reich!" becomes "nord_reich_" and "Köln"
        // becomes "k_ln".
        String id = name.toLowerCase().replaceAll("[^a-z0-9_]", "_");
        // Different names can map to the same id, as "A-B" and "A B" both give "a_b". The second
        // then gets the current milliseconds modulo 10000 appended, such as "a_b_1234".
        if (nations.containsKey(id)) id = id + "_" + System.currentTimeMillis() % 10000;
        nations.put(id, new Nation(id, name, leader));
        playerNation.put(leader, id);
        m_77762_();
        return true;
    }

    /**
     * Removes the nation and undoes its traces in the other maps. Its villages stay in allVillages
     * but lose their nation id, which makes them standalone.
     */
    public boolean disbandNation(String nationId) {
        Nation n = nations.remove(nationId);
        if (n == null) return false;
        // Every member's reverse entry is removed, so these players can join or found a nation
        // again.
        n.getMembers().forEach(playerNation::remove);
        for (String vid : n.getVillageIds()) {
            Village v = allVillages.get(vid);
            if (v != null) v.setNationId(null);
        }
        // Each active war involving the nation is dropped, and every remaining nation has its
        // enemy entry for this id cleared through endWar. No history entry or cooldown is
        // recorded.
        activeWars.entrySet().removeIf(e -> e.getValue().involves(nationId));
        nations.values().forEach(o -> o.endWar(nationId));
        // Removing by value drops all index entries of this nation at once, however many chunks it
        // held.
        nationChunkIndex.values().removeIf(id -> id.equals(nationId));
        claimRequests.values().forEach(list -> list.removeIf(r -> r.nationId.equals(nationId)));
        // Lists left empty by the line above are removed, so getClaimRequesters and m_7176_ do not
        // see empty players.
        claimRequests.values().removeIf(List::isEmpty);
        m_77762_();
        return true;
    }

    /**
     * If two nations list the same chunk, the one visited last in HashMap order ends up in the
     * index.
     */
    public void rebuildNationChunkIndex() {
        nationChunkIndex.clear();
        for (Nation n : nations.values())
            for (long c : n.getClaimedChunks()) nationChunkIndex.put(c, n.getId());
    }

    /**
     * The index is updated only when Nation.claimChunk accepts the chunk. This method does not
     * consult the village index; applyClaimRequest checks both owners before it gets here.
     */
    public boolean claimNationChunk(String nationId, int x, int z) {
        Nation n = nations.get(nationId);
        if (n == null) return false;
        if (!n.claimChunk(x, z)) return false;
        nationChunkIndex.put(Nation.encodeChunk(x, z), nationId);
        m_77762_(); return true;
    }

    public boolean unclaimNationChunk(String nationId, int x, int z) {
        Nation n = nations.get(nationId);
        if (n == null) return false;
        if (!n.unclaimChunk(x, z)) return false;
        nationChunkIndex.remove(Nation.encodeChunk(x, z));
        m_77762_(); return true;
    }

    // ── Nation — Karte: Chunk-Abgabe ─────────────────────────────

    /**
     * Übergibt einen Chunk an die Nation, ohne den bisherigen Besitzer zu prüfen.
     */
    public void transferChunkToNation(String nationId, int x, int z) {
        // The index entry is overwritten whatever it held before, and the result of claimChunk is
        // not checked.
        Nation n = nations.get(nationId);
        if (n == null) return;
        n.claimChunk(x, z);
        nationChunkIndex.put(Nation.encodeChunk(x, z), nationId);
        m_77762_();
    }

    /**
     * Entfernt einen Chunk komplett.
     */
    public void removeNationChunk(Nation n, int chunkX, int chunkZ) {
        // A null nation is ignored; otherwise the chunk leaves the nation's set and the index.
        if (n == null) return;
        n.unclaimChunk(chunkX, chunkZ);
        nationChunkIndex.remove(Nation.encodeChunk(chunkX, chunkZ));
        m_77762_();
    }

    // ── Nation — Führung ─────────────────────────────────────────

    /** Gründer übergibt die Führung, der alte Gründer wird Co-Leader */
    public boolean transferLeadership(String nationId, UUID newLeader, UUID by) {
        // Only the founder may hand over leadership, and only to another member who is not already
        // founder.
        Nation n = nations.get(nationId);
        if (n == null) return false;
        if (!n.isFounder(by)) return false;
        if (!n.isMember(newLeader)) return false;
        if (n.isFounder(newLeader)) return false;
        // The old leader is read before setLeader replaces it, then kept on as co-leader.
        UUID old = n.getLeader(); n.setLeader(newLeader); n.addCoLeader(old); m_77762_(); return true;
    }

    // ── Getters — Nation / Dorf ──────────────────────────────────

    public Nation       getNation(String id)       { return nations.get(id); }
    /**
     * Linear scan, matching the name ignoring case and returning the first hit. createNation and
     * renameNation keep names unique in this sense.
     */
    public Nation       getNationByName(String n)  { return nations.values().stream().filter(x -> x.getName().equalsIgnoreCase(n)).findFirst().orElse(null); }
    public Nation       getPlayerNation(UUID p)     { String id = playerNation.get(p); return id != null ? nations.get(id) : null; }
    public String       getPlayerNationId(UUID p)   { return playerNation.get(p); }
    /**
     * Returns the map's live values view; changes to the map show through it.
     */
    public Collection<Nation> getAllNations()        { return nations.values(); }

    // ── Nation — Mitgliedschaft ──────────────────────────────────

    public boolean addPlayerToNation(UUID player, String nationId) {
        // Refuses a player already listed in any nation, so a player must leave before joining
        // elsewhere.
        if (playerNation.containsKey(player)) return false;
        Nation n = nations.get(nationId);
        if (n == null) return false;
        n.addMember(player);
        playerNation.put(player, nationId);
        m_77762_(); return true;
    }

    public boolean removePlayerFromNation(UUID player) {
        // The reverse entry decides the result; if the player has none, nothing changes and false
        // is returned. Roles, home village and village memberships are not touched here.
        String id = playerNation.remove(player);
        if (id == null) return false;
        Nation n = nations.get(id);
        if (n != null) n.removeMember(player);
        m_77762_(); return true;
    }

    /** Nations-Chunks plus Chunks aller Dörfer der Nation */
    public int getTotalChunkCount(String nationId) {
        // Sums the nation's own chunks with the claims of each of its villages. For example 5
        // nation chunks plus villages holding 3 and 2 claims give 10. Village ids with no Village
        // in allVillages add nothing.
        Nation n = nations.get(nationId);
        if (n == null) return 0;
        int c = n.getChunkCount();
        for (String vid : n.getVillageIds()) {
            Village v = allVillages.get(vid);
            if (v != null) c += v.getVillageClaimCount();
        }
        return c;
    }

    /**
     * Reads the Nation's enemy set, not activeWars; declareWar and endWar keep the two in step.
     */
    public boolean isNationAtWar(String nationId) {
        Nation n = nations.get(nationId);
        return n != null && !n.getEnemies().isEmpty();
    }

    /** Leader ernennt ein Mitglied zum Co-Leader; dessen Rollen werden entfernt */
    public boolean promoteToLeader(String nationId, UUID target, UUID by) {
        // Any leader may raise a member to co-leader. Both roles are cleared because leaders do
        // not use them for permissions in hasPermission.
        Nation n = nations.get(nationId);
        if (n == null) return false;
        if (!n.isLeader(by)) return false;
        if (!n.isMember(target)) return false;
        if (n.isLeader(target)) return false;
        n.addCoLeader(target);
        n.setMilitaryRole(target, null);
        n.setCivilRole(target, null);
        m_77762_(); return true;
    }

    /**
     * The founder can never be demoted, and the target must currently be a co-leader.
     */
    public boolean demoteLeader(String nationId, UUID target, UUID by) {
        Nation n = nations.get(nationId);
        if (n == null) return false;
        if (!n.isLeader(by)) return false;
        if (n.isFounder(target)) return false;
        if (!n.isCoLeader(target)) return false;
        n.removeCoLeader(target);
        m_77762_(); return true;
    }

    /** Co-Leader tritt zurück und erhält die niedrigste zivile Rolle */
    public boolean resignLeadership(String nationId, UUID player) {
        // Only co-leaders may resign through this method.
        Nation n = nations.get(nationId);
        if (n == null) return false;
        if (!n.isCoLeader(player)) return false;
        // Counts the founder as one leader plus the co-leaders; resignation is refused when that
        // total is below two.
        if (1 + n.getCoLeaders().size() < 2) return false;
        n.removeCoLeader(player);
        // Picks the civil or both-category role with the smallest priority, skipping
        // preset_leader. With priorities 10, 3 and 7 the role with 3 is given. On a tie the first
        // role met in map order wins. If no such role exists the player is left without a civil
        // role.
        NationRole lowest = null;
        for (NationRole r : n.getRoles().values()) {
            if (r.getId().equals("preset_leader")) continue;
            if (r.getCategory() != NationRole.RoleCategory.CIVIL && r.getCategory() != NationRole.RoleCategory.BOTH) continue;
            if (lowest == null || r.getPriority() < lowest.getPriority()) lowest = r;
        }
        if (lowest != null) n.setCivilRole(player, lowest.getId());
        m_77762_(); return true;
    }

    // ── Admin-Overrides ──────────────────────────────────────────

    public enum AdminRoleResult { OK, NO_NATION, IN_OTHER_NATION, ALREADY, INVALID }

    /** Stellt sicher, dass target Mitglied dieser Nation ist (false, wenn in einer anderen Nation). */
    private boolean ensureMemberOf(Nation n, UUID target) {
        // Adds the target to the nation as a side effect. The admin methods call it before their
        // status checks, so a player pulled in here stays a member even when the result is ALREADY
        // or INVALID.
        String cur = playerNation.get(target);
        if (cur != null && !cur.equals(n.getId())) return false; // in anderer Nation
        if (cur == null) playerNation.put(target, n.getId());
        n.addMember(target);
        return true;
    }

    /** Admin-Override: target wird Gruender, alter Gruender wird zum Co-Leader. */
    public AdminRoleResult adminSetFounder(String nationId, UUID target) {
        // Unlike transferLeadership, no caller check is made, and the target is made a member
        // first if needed.
        Nation n = nations.get(nationId);
        if (n == null) return AdminRoleResult.NO_NATION;
        if (!ensureMemberOf(n, target)) return AdminRoleResult.IN_OTHER_NATION;
        if (n.isFounder(target)) return AdminRoleResult.ALREADY;
        UUID old = n.getLeader();
        n.setLeader(target);
        // The previous leader becomes co-leader only if one existed and it is a different player.
        if (old != null && !old.equals(target)) n.addCoLeader(old);
        m_77762_();
        return AdminRoleResult.OK;
    }

    /** Admin-Override: Person als Co-Leader setzen. Militär- und Zivilrolle werden entfernt. */
    public AdminRoleResult adminSetCoLeader(String nationId, UUID target) {
        // The founder cannot be made co-leader. Roles are cleared as in promoteToLeader.
        Nation n = nations.get(nationId);
        if (n == null) return AdminRoleResult.NO_NATION;
        if (!ensureMemberOf(n, target)) return AdminRoleResult.IN_OTHER_NATION;
        if (n.isFounder(target)) return AdminRoleResult.INVALID;
        if (n.isCoLeader(target)) return AdminRoleResult.ALREADY;
        n.addCoLeader(target);
        n.setMilitaryRole(target, null);
        n.setCivilRole(target, null);
        m_77762_();
        return AdminRoleResult.OK;
    }

    /** Admin-Override: Führungsstatus entziehen, Person zum normalen Mitglied machen. */
    public AdminRoleResult adminRemoveLeadership(String nationId, UUID target) {
        // This override does not pull the target in; a non-member gets INVALID, as does the
        // founder.
        Nation n = nations.get(nationId);
        if (n == null) return AdminRoleResult.NO_NATION;
        if (!n.isMember(target)) return AdminRoleResult.INVALID;
        if (n.isFounder(target)) return AdminRoleResult.INVALID;
        if (!n.isCoLeader(target)) return AdminRoleResult.ALREADY;
        n.removeCoLeader(target);
        m_77762_();
        return AdminRoleResult.OK;
    }

    // ── Nations-Dorf — Beitritt ──────────────────────────────────

    public boolean joinNationVillage(UUID player, String villageId) {
        // The player's nation must equal the village's nation; a standalone village or a player
        // without a nation gives false. The village also becomes the player's home village, but
        // playerVillage is not touched because it only tracks standalone villages.
        Village v = allVillages.get(villageId);
        if (v == null) return false;
        String nid = playerNation.get(player);
        if (nid == null || v.getNationId() == null || !v.getNationId().equals(nid)) return false;
        v.addMember(player);
        Nation n = nations.get(nid);
        if (n != null) n.setHomeVillage(player, villageId);
        m_77762_();
        return true;
    }

    // ── Renaming ─────────────────────────────────────────────────

    public boolean renameNation(String nationId, String newName) {
        // The nation being renamed is excluded from the clash check, so it may change only the
        // case of its own name.
        Nation n = nations.get(nationId);
        if (n == null) return false;
        if (nations.values().stream().anyMatch(o -> !o.getId().equals(nationId) && o.getName().equalsIgnoreCase(newName))) return false;
        n.setName(newName); m_77762_(); return true;
    }

    /**
     * Village names only clash within the same nation. Objects.equals also treats two null nation
     * ids as equal, so standalone villages share one name space.
     */
    public boolean renameVillage(String villageId, String newName) {
        Village v = allVillages.get(villageId);
        if (v == null) return false;
        boolean dup = allVillages.values().stream().anyMatch(o -> !o.getId().equals(villageId)
                && o.getName().equalsIgnoreCase(newName) && Objects.equals(o.getNationId(), v.getNationId()));
        if (dup) return false; v.setName(newName); m_77762_(); return true;
    }

    // ── Rebellion ────────────────────────────────────────────────

    private String genRebellionId(String name) {
        // Same id scheme as nation ids, but clashes get a counter: if "freiheit" is taken the id
        // becomes "freiheit_1", then "freiheit_2", and so on.
        String base = name.toLowerCase().replaceAll("[^a-z0-9_]","_"), id = base;
        int i = 1; while (rebellions.containsKey(id)) id = base + "_" + i++;
        return id;
    }

    /**
     * Returns the live values view of the rebellion map.
     */
    public Collection<Rebellion> getAllRebellions() { return rebellions.values(); }
    public Rebellion getRebellion(String id) { return rebellions.get(id); }

    public Rebellion getRebellionByName(String name) {
        return rebellions.values().stream().filter(r -> r.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Rebellion gegen diese Nation (noch kein Ausbruch) */
    public Rebellion getRebellionForNation(String nationId) {
        // First rebellion whose target is this nation; createRebellion allows only one per target,
        // so at most one should match.
        return rebellions.values().stream().filter(r -> r.getTargetNationId().equals(nationId)).findFirst().orElse(null);
    }

    /** Rebellion, in der der angegebene Spieler Mitglied ist */
    public Rebellion getRebellionByPlayer(UUID p) {
        return rebellions.values().stream().filter(r -> r.isMember(p)).findFirst().orElse(null);
    }

    /** Startet neue Rebellion gegen die Ziel-Nation */
    public Rebellion createRebellion(String name, UUID leader, String targetNationId) {
        // Returns null instead of a Rebellion when the leader already takes part in one, when the
        // target nation already faces one, or when the name is taken ignoring case.
        if (getRebellionByPlayer(leader) != null) return null;
        if (getRebellionForNation(targetNationId) != null) return null;
        if (rebellions.values().stream().anyMatch(r -> r.getName().equalsIgnoreCase(name))) return null;
        String id = genRebellionId(name);
        Rebellion r = new Rebellion(id, name, leader, targetNationId);
        rebellions.put(id, r); m_77762_();
        return r;
    }

    /** Spieler in die Rebellion einladen → pending */
    public boolean inviteToRebellion(String rebellionId, UUID target) {
        // Adds the player to the pending invites. It does not check other rebellions;
        // joinRebellion refuses players already in one.
        Rebellion r = rebellions.get(rebellionId); if (r == null) return false;
        if (r.isMember(target)) return false;
        r.getPendingInvites().add(target); m_77762_(); return true;
    }

    /** Spieler akzeptiert Rebellionseinladung */
    public Rebellion joinRebellion(UUID player) {
        // A player may belong to only one rebellion. The rebellion joined is the first one, in map
        // iteration order, whose invite set contains the player.
        if (getRebellionByPlayer(player) != null) return null; // schon in einer
        Rebellion r = rebellions.values().stream().filter(x -> x.getPendingInvites().contains(player)).findFirst().orElse(null);
        if (r == null) return null;
        r.addMember(player); m_77762_(); return r;
    }

    /** Dorf schließt sich Rebellion an, der Dorf-Leader wird Mitglied */
    public boolean villageJoinRebellion(String rebellionId, String villageId, UUID villageLeader) {
        // Only villages of the rebellion's target nation may join. The village leader passed in
        // becomes a member; the other village members are only taken along at outbreak.
        Rebellion r = rebellions.get(rebellionId); if (r == null) return false;
        Village v = allVillages.get(villageId); if (v == null) return false;
        // Nur Dörfer der Ziel-Nation
        if (v.getNationId() == null || !v.getNationId().equals(r.getTargetNationId())) return false;
        r.getJoinedVillages().add(villageId); r.addMember(villageLeader); m_77762_(); return true;
    }

    /** Rebellion aufgeben / löschen */
    public boolean abandonRebellion(String rebellionId) {
        // Same removal as removeRebellion, but reports whether anything was removed.
        boolean ok = rebellions.remove(rebellionId) != null; if (ok) m_77762_(); return ok;
    }

    /** Rebellion-Start: setzt den Startzeitpunkt */
    public boolean startRebellion(String rebellionId) {
        // A rebellion can be started only once; the start time is the current clock in
        // milliseconds.
        Rebellion r = rebellions.get(rebellionId); if (r == null) return false;
        if (r.isStarted()) return false;
        r.setStartedAt(System.currentTimeMillis());
        m_77762_(); return true;
    }

    /**
     * Entfernt eine Rebellion.
     */
    public void removeRebellion(String rebellionId) {
        // Marks the data only when a rebellion was actually removed.
        if (rebellions.remove(rebellionId) != null) m_77762_();
    }

    /**
     * AUSBRUCH! Alle Rebell-Mitglieder und Dörfer verlassen ihre alte Nation.
     * NEUE Nation wird gegrundet. Originalnation geht in Krieg.
     */
    public Nation outbreakRebellion(Rebellion r, MinecraftServer server) {
        // If the target nation no longer exists, the rebellion is dropped and null is returned
        // without creating anything.
        Nation origin = nations.get(r.getTargetNationId());
        if (origin == null) { rebellions.remove(r.getId()); m_77762_(); return null; }

        // Builds the new nation id from the rebellion name as in createNation; an empty result
        // becomes "rebellion", and a clash appends the clock in milliseconds modulo 100000.
        String base = r.getName().toLowerCase().replaceAll("[^a-z0-9_]","_");
        if (base.isEmpty()) base = "rebellion";
        String id = base;
        if (nations.containsKey(id)) id += "_" + System.currentTimeMillis() % 100000;

        UUID leader = r.getLeader();
        // The rebel nation is put into the map before members move, so the playerNation entries
        // written below always point to an existing nation.
        Nation rebel = new Nation(id, r.getName(), leader);
        nations.put(id, rebel);

        // ── Alle Rebell-Mitglieder verlassen alte Nation ────────────────
        Set<UUID> newMembers = new HashSet<>(r.getMembers());
        for (String vid : r.getJoinedVillages()) {
            Village v = allVillages.get(vid);
            if (v != null) newMembers.addAll(v.getMembers());
        }
        for (UUID m : newMembers) {
            // Spieler aus bisheriger Nation entfernen, in neue Rebellionsnation.
            Nation cur = getPlayerNation(m);
            if (cur != null) cur.removeMember(m);
            rebel.addMember(m);
            playerNation.put(m, id);
        }
        // The leader is added explicitly, so they end up in the rebel nation even if the
        // rebellion's member set did not list them.
        rebel.addMember(leader);
        playerNation.put(leader, id);

        // ── Dörfer wechseln zur neuen Nation ────────────────────────────
        for (String vid : r.getJoinedVillages()) {
            // Each joined village is removed from its previous nation's village list and
            // reassigned to the rebel nation, so villages are never listed by two nations.
            Village v = allVillages.get(vid); if (v==null) continue;
            if (v.getNationId() != null) {
                Nation old = nations.get(v.getNationId());
                if (old!=null) old.removeVillageId(vid);
            }
            v.setNationId(id); rebel.addVillageId(vid);
        }

        // ── Uprise-Werte zuruecksetzen ───────────────────────────────────
        origin.setUprise(0);
        rebel.setUprise(0);
        rebellions.remove(r.getId());

        // ── Leere Originalnation auflösen, sonst Gründer ersetzen ────────
        if (origin.getMembers().isEmpty()) { disbandNation(origin.getId()); m_77762_(); return rebel; }
        // When the founder left with the rebels, the first co-leader who is still a member takes
        // over; with none, the first member the set's iterator yields. The set is not empty, since
        // the line above returned in that case.
        if (!origin.isMember(origin.getLeader())) {
            UUID newF = origin.getCoLeaders().stream().filter(origin::isMember).findFirst()
                    .orElse(origin.getMembers().iterator().next());
            origin.setLeader(newF);
        }
        // Kriegszustand
        declareWar(id, origin.getId());
        m_77762_(); return rebel;
    }

    // ── Rollen ───────────────────────────────────────────────────

    /** Maximal 20 eigene (nicht voreingestellte) Rollen pro Nation */
    public boolean addCustomRole(String nationId, NationRole role) {
        Nation n = nations.get(nationId);
        if (n == null) return false;
        // Preset roles do not count toward the limit. With 20 custom roles already present a 21st
        // is refused.
        long customCount = n.getRoles().values().stream().filter(r -> !r.isPreset()).count();
        if (customCount >= 20) return false;
        n.addRole(role);
        m_77762_(); return true;
    }

    public boolean deleteRole(String nationId, String roleId) {
        Nation n = nations.get(nationId);
        if (n == null) return false;
        NationRole r = n.getRole(roleId);
        // Preset roles cannot be deleted.
        if (r == null || r.isPreset()) return false;
        // Assignments pointing at the role are cleared first, so no player keeps a role id that no
        // longer resolves.
        n.getMilitaryRoles().entrySet().removeIf(e -> e.getValue().equals(roleId));
        n.getCivilRoles().entrySet().removeIf(e -> e.getValue().equals(roleId));
        n.removeRole(roleId);
        m_77762_(); return true;
    }

    /** Nicht-Leader dürfen nur Rollen mit niedrigerer Priorität als ihre eigene vergeben */
    public boolean assignMilitaryRole(String nationId, UUID target, String roleId, UUID assigner) {
        Nation n = nations.get(nationId);
        if (n == null) return false;
        if (!n.isMember(target)) return false;
        if (roleId != null && n.getRole(roleId) == null) return false;
        if (!n.isLeader(assigner)) {
            int assignerPrio = n.getPlayerPriority(assigner);
            if (n.getPlayerPriority(target) >= assignerPrio) return false;
            NationRole targetRole = roleId != null ? n.getRole(roleId) : null;
            if (targetRole != null && targetRole.getPriority() >= assignerPrio) return false;
        }
        n.setMilitaryRole(target, roleId);
        m_77762_(); return true;
    }

    /**
     * Same checks as assignMilitaryRole, applied to the civil role slot.
     */
    public boolean assignCivilRole(String nationId, UUID target, String roleId, UUID assigner) {
        Nation n = nations.get(nationId);
        if (n == null) return false;
        if (!n.isMember(target)) return false;
        if (roleId != null && n.getRole(roleId) == null) return false;
        if (!n.isLeader(assigner)) {
            int assignerPrio = n.getPlayerPriority(assigner);
            if (n.getPlayerPriority(target) >= assignerPrio) return false;
            NationRole targetRole = roleId != null ? n.getRole(roleId) : null;
            if (targetRole != null && targetRole.getPriority() >= assignerPrio) return false;
        }
        n.setCivilRole(target, roleId);
        m_77762_(); return true;
    }

    /**
     * Sets the home village without checking that the village exists or belongs to the nation;
     * unknown nations are ignored.
     */
    public void setHomeVillage(UUID player, String nationId, String villageId) {
        Nation n = nations.get(nationId);
        if (n == null) return;
        n.setHomeVillage(player, villageId);
        m_77762_();
    }

    // ── Chunk-Besitz ─────────────────────────────────────────────

    public Nation getChunkOwner(int x, int z) {
        // Uses only the index, so the answer depends on nationChunkIndex being kept in step with
        // the nations' claim sets.
        String id = nationChunkIndex.get(Nation.encodeChunk(x, z));
        return id != null ? nations.get(id) : null;
    }

    /**
     * Same lookup for villages through villageChunkIndex; ids with no matching Village give null.
     */
    public Village getVillageChunkOwner(int x, int z) {
        String vid = villageChunkIndex.get(Nation.encodeChunk(x, z));
        return vid != null ? allVillages.get(vid) : null;
    }

    // ── Dörfer ───────────────────────────────────────────────────

    private String genVillageId(String name) {
        // Same counter scheme as genRebellionId, checked against allVillages.
        String base = name.toLowerCase().replaceAll("[^a-z0-9_]","_"), id = base;
        int i = 1; while (allVillages.containsKey(id)) id = base + "_" + i++;
        return id;
    }

    /**
     * The name must be unique among this nation's villages, and the main chunk must be free of
     * both nation and village claims. The founding position is null for nation villages.
     */
    public boolean createNationVillage(String name, UUID leader, String nationId, int cx, int cz) {
        Nation n = nations.get(nationId);
        if (n == null) return false;
        if (allVillages.values().stream().anyMatch(v -> v.getNationId() != null && v.getNationId().equals(nationId) && v.getName().equalsIgnoreCase(name))) return false;
        if (getChunkOwner(cx, cz) != null || getVillageChunkOwner(cx, cz) != null) return false;
        String id = genVillageId(name);
        Village v = new Village(id, name, leader, null, cx, cz);
        v.setNationId(nationId);
        allVillages.put(id, v);
        // The main chunk is indexed here directly, which presumes the Village constructor records
        // it among its own claims.
        villageChunkIndex.put(Nation.encodeChunk(cx, cz), id);
        n.addVillageId(id); m_77762_(); return true;
    }

    /**
     * A player may lead or belong to only one standalone village, and standalone names must be
     * unique among villages without a nation.
     */
    public boolean createStandaloneVillage(String name, UUID leader, BlockPos pos, int cx, int cz) {
        if (playerVillage.containsKey(leader)) return false;
        if (allVillages.values().stream().anyMatch(v -> v.getNationId() == null && v.getName().equalsIgnoreCase(name))) return false;
        if (getChunkOwner(cx, cz) != null || getVillageChunkOwner(cx, cz) != null) return false;
        String id = genVillageId(name);
        Village v = new Village(id, name, leader, pos, cx, cz);
        allVillages.put(id, v);
        villageChunkIndex.put(Nation.encodeChunk(cx, cz), id);
        playerVillage.put(leader, id); m_77762_(); return true;
    }

    /**
     * A village at its limit can claim nothing more: with a maximum of 9 and 9 claims the claim is
     * refused. The chunk must also be free of both nation and village owners.
     */
    public boolean claimVillageChunk(String vid, int x, int z) {
        Village v = allVillages.get(vid);
        if (v == null) return false;

        if (v.getVillageClaimCount() >= v.getMaxChunks()) return false;
        if (getChunkOwner(x, z) != null || getVillageChunkOwner(x, z) != null) return false;
        boolean ok = v.claimVillageChunk(x, z);
        // The index is updated only when the Village accepted the claim.
        if (ok) { villageChunkIndex.put(Nation.encodeChunk(x, z), vid); m_77762_(); }
        return ok;
    }

    /** Hat das Dorf sein Chunk-Limit erreicht? */
    public boolean isVillageAtChunkLimit(String vid) {
        // Unknown village ids report false, not at limit.
        Village v = allVillages.get(vid); return v != null && v.getVillageClaimCount() >= v.getMaxChunks();
    }

    /** Findet die Capitale einer Nation (null wenn keine). */
    public Village getCapitalVillage(String nationId) {
        // Returns the first capital found in the scan; promoteVillage keeps one capital per
        // nation, so at most one should exist.
        for (Village v : allVillages.values())
            if (v.getTier() == VillageTier.CAPITAL_CITY && nationId.equals(v.getNationId())) return v;
        return null;
    }

    /**
     * Stuft den Tier eines Dorfs eine Stufe hoch.
     * Pro Nation gibt es maximal EINE Capital: Upgrade auf CAPITAL_CITY
     * schlaegt fehl, wenn die Nation bereits eine andere Capital besitzt.
     * @return true wenn hochgestuft wurde, false wenn bereits auf Maximal-Tier oder Capital vergeben
     */
    public boolean promoteVillage(String vid) {
        // Promotion refuses at the top tier and refuses CAPITAL_CITY while another village of the
        // same nation holds that tier. Standalone villages skip the capital check.
        Village v = allVillages.get(vid); if (v == null) return false;
        if (v.getTier().isMax()) return false;
        VillageTier next = v.getTier().next();
        if (next == VillageTier.CAPITAL_CITY && v.getNationId() != null) {
            Village existingCapital = getCapitalVillage(v.getNationId());
            if (existingCapital != null && !existingCapital.getId().equals(vid)) return false;
        }
        v.setTier(next);
        m_77762_(); return true;
    }

    /** Stuft den Tier eines Dorfs eine Stufe runter. */
    public boolean demoteVillage(String vid) {
        // Demotion refuses at the bottom tier; no capital bookkeeping is needed because
        // getCapitalVillage scans tiers directly.
        Village v = allVillages.get(vid); if (v == null) return false;
        if (v.getTier().isMin()) return false;
        v.setTier(v.getTier().prev());
        m_77762_(); return true;
    }

    /**
     * Setzt einen neuen Leader fuer ein Dorf.
     * Der neue Leader wird automatisch Dorfmitglied, der alte bleibt Mitglied.
     */
    public boolean setVillageLeader(String vid, UUID newLeader) {
        // The new leader is added as member before becoming leader, so the leader is always among
        // the members. playerVillage is not changed here.
        Village v = allVillages.get(vid); if (v == null) return false;
        v.addMember(newLeader);
        v.setLeader(newLeader);
        m_77762_(); return true;
    }

    /**
     * Entfernt einen Spieler aus einem Dorf.
     * Der Leader kann nicht entfernt werden.
     */
    public boolean removeVillageMember(String vid, UUID player) {
        // The leader is protected from removal.
        Village v = allVillages.get(vid);
        if (v == null || v.isLeader(player)) return false;
        v.removeMember(player);
        // The two-argument remove only clears the entry if the player is mapped to this village,
        // leaving a mapping to another village intact.
        playerVillage.remove(player, vid);
        if (v.getNationId() != null) {
            Nation n = nations.get(v.getNationId());
            // The nation's home village for the player is cleared only when it pointed at this
            // village.
            if (n != null && vid.equals(n.getHomeVillage(player))) n.setHomeVillage(player, null);
        }
        m_77762_(); return true;
    }

    /** Mitglied beantragt einen Chunk-Claim (pro Chunk nur eine Anfrage) */
    public boolean addClaimRequest(UUID player, String nationId, String villageId, int x, int z) {
        // Requests are per player; a second request for the same chunk coordinates is refused,
        // even if it names another nation or village.
        List<ClaimRequest> list = claimRequests.computeIfAbsent(player, k -> new ArrayList<>());
        for (ClaimRequest r : list)
            if (r.chunkX == x && r.chunkZ == z) return false;
        list.add(new ClaimRequest(x, z, nationId, villageId));
        m_77762_();
        return true;
    }

    public List<ClaimRequest> getClaimRequestsOf(UUID player) {
        // Returns the live list when one exists, otherwise an immutable empty list, so callers
        // must not add to the result.
        return claimRequests.getOrDefault(player, Collections.emptyList());
    }

    /**
     * Collects each player who has at least one request addressed to this nation.
     */
    public Set<UUID> getClaimRequesters(String nationId) {
        Set<UUID> out = new HashSet<>();
        for (Map.Entry<UUID, List<ClaimRequest>> e : claimRequests.entrySet())
            if (e.getValue().stream().anyMatch(r -> r.nationId.equals(nationId))) out.add(e.getKey());
        return out;
    }

    /**
     * Returns the first player, in map order, whose request for this nation covers the chunk; null
     * if none does.
     */
    public UUID getClaimRequesterAt(String nationId, int x, int z) {
        for (Map.Entry<UUID, List<ClaimRequest>> e : claimRequests.entrySet())
            for (ClaimRequest r : e.getValue())
                if (r.nationId.equals(nationId) && r.chunkX == x && r.chunkZ == z) return e.getKey();
        return null;
    }

    /** Nimmt alle Claim-Anfragen des Spielers für diese Nation an und überträgt die Chunks.
     * @return Anzahl tatsächlich übernommener Chunks
     */
    public int acceptClaimRequestsOf(UUID player, String nationId) {
        // Every request for this nation is removed whether or not it could be applied; only
        // successful ones are counted. With three requests of which one is blocked, 2 is returned
        // and all three are gone.
        List<ClaimRequest> list = claimRequests.get(player);
        if (list == null) return 0;
        int claimed = 0;
        Iterator<ClaimRequest> it = list.iterator();
        while (it.hasNext()) {
            ClaimRequest r = it.next();
            if (!r.nationId.equals(nationId)) continue;
            if (applyClaimRequest(r)) claimed++;
            it.remove();
        }
        // The player's entry is dropped when no requests remain, matching the rule that
        // claimRequests holds no empty lists.
        if (list.isEmpty()) claimRequests.remove(player);
        m_77762_();
        return claimed;
    }

    /**
     * A chunk owned by another nation, or by a village outside the requesting nation, blocks the
     * request entirely.
     */
    private boolean applyClaimRequest(ClaimRequest r) {
        Nation n = nations.get(r.nationId);
        if (n == null) return false;
        int x = r.chunkX, z = r.chunkZ;
        Nation curN = getChunkOwner(x, z);
        Village curV = getVillageChunkOwner(x, z);
        if (curN != null && !curN.getId().equals(r.nationId)) return false;
        if (curV != null && (curV.getNationId() == null || !curV.getNationId().equals(r.nationId)))
            return false;
        // With no village named, the chunk goes to the nation itself. A chunk the nation already
        // owns is refused, and one held by its own village is taken from that village unless it is
        // the village's main claim.
        if (r.villageId == null) {
            if (curN != null) return false;
            if (curV != null) {
                if (curV.isMainClaim(x, z)) return false;
                unclaimVillageChunk(curV.getId(), x, z);
            }
            return claimNationChunk(r.nationId, x, z);
        } else {
            // With a village named, that village must belong to the requesting nation, must not
            // already own the chunk and must be under its limit.
            Village target = allVillages.get(r.villageId);
            if (target == null || target.getNationId() == null || !target.getNationId().equals(r.nationId))
                return false;
            if (curV != null && curV.getId().equals(r.villageId)) return false;
            // The limit is checked before anything is released, so a full village does not cause a
            // chunk to be taken from its current holder.
            if (target.getVillageClaimCount() >= target.getMaxChunks()) return false;
            // The current holder is released first, because claimVillageChunk refuses chunks still
            // present in either index. A sibling village keeps its main claim.
            if (curN != null) {
                unclaimNationChunk(r.nationId, x, z);
            } else if (curV != null) {
                if (curV.isMainClaim(x, z)) return false;
                unclaimVillageChunk(curV.getId(), x, z);
            }
            return claimVillageChunk(r.villageId, x, z);
        }
    }

    /**
     * Returns how many requests for this nation were dropped; the data is marked only when that
     * count is above zero.
     */
    public int denyClaimRequestsOf(UUID player, String nationId) {
        List<ClaimRequest> list = claimRequests.get(player);
        if (list == null) return 0;
        int before = list.size();
        list.removeIf(r -> r.nationId.equals(nationId));
        int removed = before - list.size();
        if (list.isEmpty()) claimRequests.remove(player);
        if (removed > 0) m_77762_();
        return removed;
    }

    public boolean unclaimVillageChunk(String vid, int x, int z) {
        Village v = allVillages.get(vid); if (v == null) return false;
        // The index entry is removed only when the Village reports that it actually held the
        // chunk.
        boolean ok = v.unclaimVillageChunk(x, z);
        if (ok) { villageChunkIndex.remove(Nation.encodeChunk(x, z)); m_77762_(); }
        return ok;
    }

    public boolean setVillageMainClaim(String vid, int x, int z) {
        Village v = allVillages.get(vid);
        // A village can only move its main claim onto a chunk it already owns.
        if (v != null && v.ownsChunk(x, z)) { v.setMainClaim(x, z); m_77762_(); return true; }
        return false;
    }

    public boolean joinStandaloneVillage(UUID player, String vid) {
        // Only standalone villages can be joined here, and only by players not already in one.
        if (playerVillage.containsKey(player)) return false;
        Village v = allVillages.get(vid);
        if (v == null || v.getNationId() != null) return false;
        v.addMember(player); playerVillage.put(player, vid); m_77762_(); return true;
    }

    public boolean leaveVillage(UUID player) {
        // Only the standalone membership is undone; nation village membership and home villages
        // are not touched.
        String vid = playerVillage.remove(player); if (vid == null) return false;
        Village v = allVillages.get(vid); if (v != null) v.removeMember(player);
        m_77762_(); return true;
    }

    /**
     * Looks up the standalone village through playerVillage, so a nation village never comes back
     * from here.
     */
    public Village  getPlayerStandaloneVillage(UUID p) { String id = playerVillage.get(p); return id != null ? allVillages.get(id) : null; }
    public Village  getVillage(String id)              { return allVillages.get(id); }
    /**
     * Village names are unique only within a nation, so this returns the first village in map
     * order with that name.
     */
    public Village  getVillageByName(String name)      { return allVillages.values().stream().filter(v -> v.getName().equalsIgnoreCase(name)).findFirst().orElse(null); }
    /**
     * Returns the live values view of allVillages.
     */
    public Collection<Village> getAllVillages()         { return allVillages.values(); }

    // ── Dörfer — Führung ───────────────────────────────────────────────────

    /** Ob der Spieler Leader der angegebenen Stadt ist */
    public boolean isVillageLeader(UUID player, String villageId) {
        // Unknown village ids report false.
        Village v = allVillages.get(villageId); return v != null && v.isLeader(player);
    }

    /**
     * Findet die einzige Stadt, in der der Spieler Leader in einer bestimmten Nation ist.
     * Wenn er in keiner oder mehr als einer Stadt führt, null.
     */
    public Village getSoleLedVillageIn(UUID player, String nationId) {
        // Scans all villages of the nation: the first led village is remembered and a second one
        // makes the answer null. Leading Nordtal only returns Nordtal; leading Nordtal and Südhain
        // returns null.
        Village found = null;
        for (Village v : allVillages.values()) {
            if (nationId.equals(v.getNationId()) && v.isLeader(player)) {
                if (found != null) return null;   // mehrdeutig
                found = v;
            }
        }
        return found;
    }

    public boolean deleteVillage(String vid) {
        // Removes the village from its nation's list, frees all its claims from the index and
        // clears every player mapped to it as a standalone village.
        Village v = allVillages.remove(vid); if (v == null) return false;
        if (v.getNationId() != null) { Nation n = nations.get(v.getNationId()); if (n != null) n.removeVillageId(vid); }
        v.getVillageClaims().forEach(villageChunkIndex::remove);
        playerVillage.entrySet().removeIf(e -> e.getValue().equals(vid));
        m_77762_(); return true;
    }

    /** Conquer standalone village */
    public void conquestStandaloneVillage(String vid, String attackerNationId) {
        // The village keeps its claims and index entries but loses all members and its standalone
        // mappings, then joins the attacker's village list.
        Village v = allVillages.get(vid); Nation a = nations.get(attackerNationId);
        if (v == null || a == null) return;
        playerVillage.entrySet().removeIf(e -> e.getValue().equals(vid));
        v.getMembers().clear();
        v.setNationId(attackerNationId);
        a.addVillageId(vid);
        m_77762_();
    }

    // ── Diplomatie ───────────────────────────────────────────────

    public void requestAlliance(String from, String to) {
        // One pending request per requesting nation; a new request replaces the previous target.
        pendingAlliances.put(from, to); m_77762_();
    }
    public boolean hasIncomingAllianceRequest(String from, String to) {
        // Pending requests are keyed by requester, so this checks the request sent from "from" to
        // "to".
        return to.equals(pendingAlliances.get(from));
    }
    public boolean acceptAlliance(String responder, String requester) {
        // The responder must be the stored target of the requester's request; both nations then
        // list each other as ally and the request is consumed.
        String pending = pendingAlliances.get(requester);
        if (pending == null || !pending.equals(responder)) return false;
        Nation n1 = nations.get(requester), n2 = nations.get(responder);
        if (n1 == null || n2 == null) return false;
        n1.addAlly(responder); n2.addAlly(requester);
        pendingAlliances.remove(requester); m_77762_(); return true;
    }
    public void breakAlliance(String id1, String id2) {
        // Removes the alliance on both sides; missing nations are skipped, so this also tidies
        // one-sided leftovers.
        Nation n1 = nations.get(id1), n2 = nations.get(id2);
        if (n1 != null) n1.removeAlly(id2);
        if (n2 != null) n2.removeAlly(id1);
        m_77762_();
    }
    public void formVillageAlliance(String vid1, String vid2) {
        // Forms the village alliance on both sides at once, without a request step; it does
        // nothing if either village is missing.
        Village v1 = allVillages.get(vid1), v2 = allVillages.get(vid2);
        if (v1 == null || v2 == null) return;
        v1.addVillageAlly(vid2); v2.addVillageAlly(vid1); m_77762_();
    }
    public void breakVillageAlliance(String vid1, String vid2) {
        Village v1 = allVillages.get(vid1), v2 = allVillages.get(vid2);
        if (v1 != null) v1.removeVillageAlly(vid2);
        if (v2 != null) v2.removeVillageAlly(vid1);
        m_77762_();
    }

    // ── NAP — Nicht-Angriffspakt ─────────────────────────────────

    private String napKey(String a, String b) {
        return a.compareTo(b) < 0 ? a+"|"+b : b+"|"+a;
    }

    public void requestNap(String from, String to) {
        // Like alliances, one pending NAP request per requester, replaced by a newer one.
        pendingNapReqs.put(from, to); m_77762_();
    }

    public boolean hasIncomingNapRequest(String from, String to) {
        return to.equals(pendingNapReqs.get(from));
    }

    public boolean acceptNap(String responder, String requester) {
        // Both nations record the pact and the request is consumed, mirroring acceptAlliance.
        String pending = pendingNapReqs.get(requester);
        if (pending == null || !pending.equals(responder)) return false;
        Nation n1 = nations.get(requester), n2 = nations.get(responder);
        if (n1 == null || n2 == null) return false;
        n1.addNap(responder); n2.addNap(requester);
        pendingNapReqs.remove(requester); m_77762_(); return true;
    }

    public void breakNap(String id1, String id2) {
        Nation n1 = nations.get(id1), n2 = nations.get(id2);
        if (n1 != null) n1.removeNap(id2);
        if (n2 != null) n2.removeNap(id1);
        m_77762_();
    }

    public boolean hasNap(String id1, String id2) {
        // Checks only the first nation's side; acceptNap and breakNap change both sides together.
        Nation n1 = nations.get(id1); return n1 != null && n1.hasNap(id2);
    }
    public String getPendingNapRequester(String targetId) {
        // Returns the first requester, in map order, whose request targets this nation, or null.
        return pendingNapReqs.entrySet().stream()
                .filter(e -> e.getValue().equals(targetId)).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    // ── Kriegsverwaltung ─────────────────────────────────────────

    private String warKey(String a, String b) {
        // Sorts the two ids so both orders give one key: warKey("west", "ost") and warKey("ost",
        // "west") both yield "ost:west".
        return a.compareTo(b) < 0 ? a+":"+b : b+":"+a;
    }

    /**
     * Refused when a NAP exists, when the pair is already at war, when a cooldown from the last
     * war is still running, or when either nation is missing.
     */
    public boolean declareWar(String attackerId, String defenderId) {
        // NAP hindert Krieg
        if (hasNap(attackerId, defenderId)) return false;
        String key = warKey(attackerId, defenderId);
        if (activeWars.containsKey(key)) return false;
        // Cooldown nach Kriegsende
        Long cd = warCooldowns.get(key);
        if (cd != null && System.currentTimeMillis() < cd)
            return false;
        Nation att = nations.get(attackerId), def = nations.get(defenderId);
        if (att == null || def == null) return false;
        // Each side lists the other as enemy, which isNationAtWar reads.
        att.declareWar(defenderId); def.declareWar(attackerId);
        // The defender's total chunks and each defender village's claim count are recorded as the
        // War's starting figures.
        int sc = getTotalChunkCount(defenderId);
        War war = new War(attackerId, defenderId, sc);
        for (String vid : def.getVillageIds()) {
            Village v = allVillages.get(vid);
            if (v != null) war.initVillage(vid, v.getVillageClaimCount());
        }
        activeWars.put(key, war);
        // The start time is kept under the same key so recordWarEnd can compute the war's span.
        warStartTimes.put(key, System.currentTimeMillis());
        m_77762_(); return true;
    }

    /** Ob Krieg zwischen diesen Nationen wegen Cooldown nach Kriegsende nicht erlaubt ist */
    public boolean isWarOnCooldown(String id1, String id2) {
        // A cooldown whose end time has passed no longer blocks, even though its entry stays in
        // the map.
        Long cd = warCooldowns.get(warKey(id1, id2));
        return cd != null && System.currentTimeMillis() < cd;
    }

    public long getWarCooldownMinutes(String id1, String id2) {
        Long cd = warCooldowns.get(warKey(id1, id2));
        if (cd == null) return 0;
        // Remaining minutes are truncated: 150000 ms left gives 2. A cooldown already past gives 0
        // instead of a negative value.
        return Math.max(0, (cd - System.currentTimeMillis()) / 60000L);
    }

    // ── Kriegs-Genehmigung ───────────────────────────────────────

    /** Angreifer-Nation beantragt Genehmigung für Krieg gegen target */
    public void requestWarApproval(String attackerId, String defenderId) {
        // One pending approval per attacker; a new request replaces the target.
        pendingWarApprovals.put(attackerId, defenderId);
        m_77762_();
    }

    public boolean hasPendingWarApproval(String attackerId) {
        return pendingWarApprovals.containsKey(attackerId);
    }

    public String getPendingWarApprovalTarget(String attackerId) {
        return pendingWarApprovals.get(attackerId);
    }

    /** Genehmige Kriegserklärung */
    public boolean approveWarDeclaration(String attackerId) {
        // The request is consumed before declareWar runs, so a refused declaration still removes
        // it.
        String defenderId = pendingWarApprovals.remove(attackerId);
        if (defenderId == null) return false;
        m_77762_();
        return declareWar(attackerId, defenderId);
    }

    /** Lehne Genehmigungsantrag ab */
    public void denyWarDeclaration(String attackerId) {
        pendingWarApprovals.remove(attackerId);
        m_77762_();
    }

    /** Alle offenen Kriegs-Genehmigungsanträge */
    public Map<String, String> getAllPendingWarApprovals() {
        // Returns the live map, so callers see and can change the pending requests.
        return pendingWarApprovals;
    }

    // ── Kriegsverlaufshistorie ───────────────────────────────────

    public List<WarHistoryEntry> getWarHistory() {
        // Live list, newest entry first.
        return warHistory;
    }

    /** Krieg beenden und Verlaufhistorie speichern */
    public void recordWarEnd(String key, String winnerId, String loserId, String condition) {
        // Without a recorded start, the war is treated as having started one minute ago.
        long start = warStartTimes.getOrDefault(key, System.currentTimeMillis() - 60000);
        warStartTimes.remove(key);
        warHistory.add(0, new WarHistoryEntry(winnerId, loserId, start, System.currentTimeMillis(), condition));
        // Nur 10 Eintraege behalten
        if (warHistory.size() > 10) warHistory.subList(10, warHistory.size()).clear();
        // Cooldown setzen
        long cooldownHours = LanveFenConfig.WAR_COOLDOWN_HOURS.get();
        // Converted to milliseconds: 24 hours gives 86400000 ms after now. With 0 or less no new
        // cooldown is stored.
        if (cooldownHours > 0) warCooldowns.put(key, System.currentTimeMillis() + cooldownHours * 3600_000L);
        m_77762_();
    }

    public War getWar(String id1, String id2) { return activeWars.get(warKey(id1, id2)); }
    public boolean areAtWar(String id1, String id2) { return activeWars.containsKey(warKey(id1, id2)); }

    /**
     * Ends the war state on both sides without recording history or a cooldown; endWarWithResult
     * and endWarAsPeace call recordWarEnd first.
     */
    public void endWar(String id1, String id2) {
        activeWars.remove(warKey(id1, id2));
        Nation n1 = nations.get(id1), n2 = nations.get(id2);
        if (n1 != null) n1.endWar(id2);
        if (n2 != null) n2.endWar(id1);
        m_77762_();
    }

    /**
     * Beendet den Krieg mit einem Ergebnis: setzt Cooldown + speichert Historie.
     * @param winnerId Sieger
     * @param loserId Verlierer
     * @param condition Beschreibung des Kriegsendes
     */
    public void endWarWithResult(String winnerId, String loserId, String condition) {
        // History and cooldown are recorded before endWar removes the war; the key is rebuilt from
        // the same pair.
        recordWarEnd(warKey(winnerId, loserId), winnerId, loserId, condition);
        // Krieg beenden
        endWar(winnerId, loserId);
    }

    /** Frieden ohne Sieger — Historie als Unentschieden */
    public void endWarAsPeace(String id1, String id2) {
        // A peace is stored with "draw" as both winner and loser, and the condition text names
        // both nation ids.
        recordWarEnd(warKey(id1, id2), "draw", "draw", "Frieden geschlossen (" + id1 + " vs " + id2 + ")");
        endWar(id1, id2);
    }
    public Collection<War> getAllWars() { return activeWars.values(); }

    // ── Kriegsruf — Allianz ruft in den Krieg ─────────────────────

    public boolean sendWarCall(String callerNationId, String targetNationId, String allyNationId) {
        // Only a nation at war may call an ally it actually lists, and only when that ally is not
        // already at war with the same target.
        if (!areAtWar(callerNationId, targetNationId)) return false;
        Nation caller = nations.get(callerNationId), ally = nations.get(allyNationId);
        if (caller == null || ally == null) return false;
        if (!caller.getAllies().contains(allyNationId)) return false;
        if (areAtWar(allyNationId, targetNationId)) return false;
        // Calls are keyed by the ally, so each ally holds at most one pending call and a newer
        // call replaces an older one.
        pendingWarCalls.put(allyNationId, new WarCall(callerNationId, targetNationId, allyNationId));
        m_77762_(); return true;
    }

    public WarCall getPendingWarCall(String allyNationId) {
        // Expired calls are removed when read, so callers never receive them.
        WarCall wc = pendingWarCalls.get(allyNationId);
        if (wc != null && wc.isExpired()) { pendingWarCalls.remove(allyNationId); m_77762_(); return null; }
        return wc;
    }

    public boolean acceptWarCall(String allyNationId) {
        // Going through getPendingWarCall drops an expired call before use. The call is consumed
        // and the ally becomes the attacker against the caller's target.
        WarCall wc = getPendingWarCall(allyNationId); if (wc == null) return false;
        pendingWarCalls.remove(allyNationId);
        return declareWar(allyNationId, wc.getTargetNationId());
    }

    public void declineWarCall(String allyNationId) {
        pendingWarCalls.remove(allyNationId); m_77762_();
    }

    // ── Friedensverhandlungen ─────────────────────────────────────

    public void proposePeace(String proposerId, String targetId, PeaceProposal.PeaceTerm term) {
        // One proposal per proposing nation; a new one replaces the old.
        peaceProposals.put(proposerId, new PeaceProposal(proposerId, targetId, term));
        m_77762_();
    }

    /**
     * Expired proposals are removed when read, as with war calls.
     */
    public PeaceProposal getPeaceProposal(String proposerId) {
        PeaceProposal p = peaceProposals.get(proposerId);
        if (p != null && p.isExpired()) { peaceProposals.remove(proposerId); m_77762_(); return null; }
        return p;
    }

    public PeaceProposal getIncomingProposal(String myNationId, String fromNationId) {
        // Returns the proposal from fromNationId only when it is addressed to myNationId, dropping
        // it if expired.
        PeaceProposal p = peaceProposals.get(fromNationId);
        if (p == null || !p.targetId.equals(myNationId)) return null;
        if (p.isExpired()) { peaceProposals.remove(fromNationId); m_77762_(); return null; }
        return p;
    }

    /**
     * Akzeptiert einen Friedensvorschlag und führt den Bedingungsgehalt durch.
     * @return true bei Erfolg
     */
    public boolean acceptPeaceProposal(String acceptorId, String proposerId, MinecraftServer server) {
        // The terms are applied before the war ends, because applyPeaceTerm reads the War through
        // getWar and endWarAsPeace removes it from activeWars. The proposer's terms run with the
        // proposer in the winner position.
        PeaceProposal proposal = getIncomingProposal(acceptorId, proposerId);
        if (proposal == null) return false;
        applyPeaceTerm(proposerId, acceptorId, proposal.proposerTerm, server);
        peaceProposals.remove(proposerId);
        endWarAsPeace(proposerId, acceptorId);
        m_77762_(); return true;
    }

    public void cancelPeaceProposal(String proposerId) {
        peaceProposals.remove(proposerId); m_77762_();
    }

    /**
     * WHITE_PEACE changes nothing, and terms other than RETURN_VILLAGES also change nothing in
     * this method.
     */
    private void applyPeaceTerm(String winnerId, String loserId, PeaceProposal.PeaceTerm term, MinecraftServer server) {
        if (term == PeaceProposal.PeaceTerm.WHITE_PEACE) return;
        if (term == PeaceProposal.PeaceTerm.RETURN_VILLAGES) {
            // Eroberte Dörfer auf neutral setzen
            War war = getWar(winnerId, loserId); if (war == null) return;
            Nation winner = nations.get(winnerId), loser = nations.get(loserId);
            // Villages the War lists as conquered, and that the winner still holds, lose their
            // nation and become standalone. Players mapped to them as standalone villages are
            // unmapped.
            for (String vid : new HashSet<>(war.getConqueredVillages())) {
                Village v = allVillages.get(vid);
                if (v == null) continue;
                if (v.getNationId() == null || !v.getNationId().equals(winnerId)) continue;
                if (winner != null) winner.removeVillageId(vid);
                v.setNationId(null);
                playerVillage.entrySet().removeIf(e -> e.getValue().equals(vid));
            }
        }
    }

    /**
     * Löst die besiegte Nation auf: alle Mitglieder werden benachrichtigt,
     * danach wird die Nation aufgelöst.
     */
    public void dissolveConqueredNation(String nationId, MinecraftServer server) {
        // Each member found online through the server's player list gets a chat message; others
        // get none. The nation is then disbanded as in disbandNation.
        Nation nation = nations.get(nationId);
        if (nation == null) return;
        String name = nation.getName();
        // Online-Mitglieder benachrichtigen
        for (UUID memberId : nation.getMembers()) {
            ServerPlayer member = server.m_6846_().m_11259_(memberId);
            if (member != null)
                member.m_213846_(Component.m_237113_(
                        "§c[LanveFen] §eDeine Nation §f" + name + " §ewurde durch Krieg aufgeloest!"
                        + " Benutze §e/nation join <Name> §eum einer anderen Nation beizutreten."));
        }
        disbandNation(nationId);
    }

    // ── SERIALISIERUNG ────────────────────────────────────────────

    public static NationSavedData load(CompoundTag tag) {
        // Reads the sections in order: nations, playerNations, villages, the village index,
        // standalone mappings, wars, cooldowns, start times, history, pending requests,
        // rebellions, claim requests. The nation index is rebuilt last.
        NationSavedData data = new NationSavedData();
        // Nationen
        for (Tag t : tag.m_128437_("nations", 10)) {
            CompoundTag nt = (CompoundTag) t;
            String id = nt.m_128461_("id"), name = nt.m_128461_("name");
            UUID leader = UUID.fromString(nt.m_128461_("leader"));
            Nation n = new Nation(id, name, leader);
            // These keys are optional; a tag without them keeps the values the Nation constructor
            // sets.
            if (nt.m_128441_("createdAt")) n.setCreatedAt(nt.m_128454_("createdAt"));
            if (nt.m_128441_("uprise")) n.setUprise(nt.m_128459_("uprise"));
            if (nt.m_128441_("lastIntraKill")) n.setLastIntraKill(nt.m_128454_("lastIntraKill"));
            for (Tag cl : nt.m_128437_("coLeaders", 8)) n.addCoLeader(UUID.fromString(cl.m_7916_()));
            for (Tag m  : nt.m_128437_("members", 8)) n.addMember(UUID.fromString(m.m_7916_()));
            for (long c : nt.m_128467_("chunks")) n.getClaimedChunks().add(c);
            for (Tag a  : nt.m_128437_("allies", 8)) n.addAlly(a.m_7916_());
            for (Tag e  : nt.m_128437_("enemies", 8)) n.declareWar(e.m_7916_());
            for (Tag nap: nt.m_128437_("naps", 8)) n.addNap(nap.m_7916_());
            for (Tag v  : nt.m_128437_("villageIds", 8)) n.addVillageId(v.m_7916_());
            // Rollen
            for (Tag rt : nt.m_128437_("roles", 10)) {
                CompoundTag rc = (CompoundTag) rt;
                NationRole role = new NationRole(
                        rc.m_128461_("id"), rc.m_128461_("name"),
                        NationRole.RoleCategory.valueOf(rc.m_128461_("cat")),
                        rc.m_128451_("priority"), rc.m_128471_("preset"));
                // Permission names that no longer match a constant are skipped through the catch,
                // so the rest of the role still loads.
                for (Tag p : rc.m_128437_("perms", 8))
                    try { role.grantPermission(Permission.valueOf(p.m_7916_())); } catch (Exception ignored){}
                n.addRole(role);
            }
            // Nations saved without the preset_beamter role receive it on load.
            if (n.getRole("preset_beamter") == null) n.addRole(NationRole.beamterPreset());
            // Rollenzuweisungen
            CompoundTag mr = nt.m_128469_("militaryRoles");
            // Role assignments are keyed by UUID text, matching how m_7176_ writes them.
            for (String k : mr.m_128431_()) n.setMilitaryRole(UUID.fromString(k), mr.m_128461_(k));
            CompoundTag cr = nt.m_128469_("civilRoles");
            for (String k : cr.m_128431_()) n.setCivilRole(UUID.fromString(k), cr.m_128461_(k));
            CompoundTag hv = nt.m_128469_("homeVillages");
            for (String k : hv.m_128431_()) n.setHomeVillage(UUID.fromString(k), hv.m_128461_(k));
            data.nations.put(id, n);
        }
        CompoundTag pn = tag.m_128469_("playerNations");
        for (String k : pn.m_128431_()) data.playerNation.put(UUID.fromString(k), pn.m_128461_(k));
        // Dörfer
        for (Tag t : tag.m_128437_("villages", 10)) {
            CompoundTag vt = (CompoundTag) t;
            String id = vt.m_128461_("id"), name = vt.m_128461_("name");
            UUID leader = UUID.fromString(vt.m_128461_("leader"));
            // m_7176_ writes 0, 64, 0 for a null founding position, so after a reload a nation
            // village has that position instead of null.
            BlockPos pos = new BlockPos(vt.m_128451_("posX"), vt.m_128451_("posY"), vt.m_128451_("posZ"));
            Village v = new Village(id, name, leader, pos, vt.m_128451_("mcx"), vt.m_128451_("mcz"));
            if (vt.m_128441_("nationId")) v.setNationId(vt.m_128461_("nationId"));
            // The tier is stored as its ordinal and read back through byIndex; missing tiers keep
            // the constructor's value.
            if (vt.m_128441_("tier"))     v.setTier(VillageTier.byIndex(vt.m_128451_("tier")));

            for (Tag m : vt.m_128437_("members", 8)) v.addMember(UUID.fromString(m.m_7916_()));
            for (long c : vt.m_128467_("claims")) v.getVillageClaims().add(c);
            for (Tag a2 : vt.m_128437_("vAllies", 8)) v.addVillageAlly(a2.m_7916_());
            for (Tag np : vt.m_128437_("vNaps", 8)) v.addNap(np.m_7916_());
            data.allVillages.put(id, v);
        }
        // The village index is rebuilt from the loaded claims and never stored itself.
        for (Village v : data.allVillages.values())
            for (long ck : v.getVillageClaims()) data.villageChunkIndex.put(ck, v.getId());
        // Standalone
        CompoundTag pv = tag.m_128469_("playerVillages");
        for (String k : pv.m_128431_()) data.playerVillage.put(UUID.fromString(k), pv.m_128461_(k));
        // Kriege
        for (Tag t : tag.m_128437_("wars", 10)) {
            CompoundTag wt = (CompoundTag) t;
            // The war's figures, peace request, per-village counts and conquered villages are
            // restored from the tag.
            War war = new War(wt.m_128461_("attacker"), wt.m_128461_("defender"), wt.m_128451_("startChunks"));
            if (wt.m_128441_("peaceReq")) war.requestPeace(wt.m_128461_("peaceReq"));
            CompoundTag vsc = wt.m_128469_("vsc"), vcc = wt.m_128469_("vcc");
            for (String vid : vsc.m_128431_()) {
                war.getVillageStartChunks().put(vid, vsc.m_128451_(vid));
                // Villages with a start count but no captured count get 0 captured.
                war.getVillageChunksCaptured().put(vid, vcc.m_128441_(vid) ? vcc.m_128451_(vid) : 0);
            }
            for (Tag v : wt.m_128437_("conqueredVillages", 8)) war.getConqueredVillages().add(v.m_7916_());
            // The map key is rebuilt with warKey from the saved ids, so it matches the key used by
            // getWar and areAtWar.
            data.activeWars.put(data.warKey(war.getAttackerId(), war.getDefenderId()), war);
        }
        // Kriegs-Cooldowns, Startzeiten, Verlauf
        CompoundTag wcd = tag.m_128469_("warCooldowns");
        for (String k : wcd.m_128431_()) data.warCooldowns.put(k, wcd.m_128454_(k));
        CompoundTag wst = tag.m_128469_("warStartTimes");
        for (String k : wst.m_128431_()) data.warStartTimes.put(k, wst.m_128454_(k));
        for (Tag t : tag.m_128437_("warHistory", 10)) {
            CompoundTag ht = (CompoundTag) t;
            data.warHistory.add(new WarHistoryEntry(ht.m_128461_("winner"), ht.m_128461_("loser"),
                    ht.m_128454_("start"), ht.m_128454_("end"), ht.m_128461_("condition")));
        }
        // NAP Anfragen
        CompoundTag napReqs = tag.m_128469_("pendingNapReqs");
        for (String k : napReqs.m_128431_()) data.pendingNapReqs.put(k, napReqs.m_128461_(k));
        // Allianz-Anfragen, Kriegs-Genehmigungen
        CompoundTag allyReqs = tag.m_128469_("pendingAlliances");
        for (String k : allyReqs.m_128431_()) data.pendingAlliances.put(k, allyReqs.m_128461_(k));
        CompoundTag warAppr = tag.m_128469_("pendingWarApprovals");
        for (String k : warAppr.m_128431_()) data.pendingWarApprovals.put(k, warAppr.m_128461_(k));
        // Rebellionen
        for (Tag t : tag.m_128437_("rebellions", 10)) {
            CompoundTag rt = (CompoundTag) t;
            // Creation and start times are passed straight to the constructor; m_7176_ always
            // writes both.
            Rebellion r = new Rebellion(
                    rt.m_128461_("id"), rt.m_128461_("name"),
                    UUID.fromString(rt.m_128461_("leader")),
                    rt.m_128461_("target"), rt.m_128454_("createdAt"), rt.m_128454_("startedAt"));
            for (Tag m : rt.m_128437_("members", 8)) r.getMembers().add(UUID.fromString(m.m_7916_()));
            for (Tag i : rt.m_128437_("invites", 8)) r.getPendingInvites().add(UUID.fromString(i.m_7916_()));
            for (Tag v : rt.m_128437_("villages", 8)) r.getJoinedVillages().add(v.m_7916_());
            data.rebellions.put(r.getId(), r);
        }
        // claim requests
        for (Tag t : tag.m_128437_("claimRequests", 10)) {
            CompoundTag ct = (CompoundTag) t;
            UUID player = UUID.fromString(ct.m_128461_("player"));
            List<ClaimRequest> list = new ArrayList<>();
            for (Tag rt : ct.m_128437_("reqs", 10)) {
                CompoundTag rq = (CompoundTag) rt;
                list.add(new ClaimRequest(rq.m_128451_("x"), rq.m_128451_("z"), rq.m_128461_("nation"),
                        rq.m_128441_("village") ? rq.m_128461_("village") : null));
            }
            // Players whose request list is empty are not added, keeping claimRequests free of
            // empty lists.
            if (!list.isEmpty()) data.claimRequests.put(player, list);
        }
        // Rebuilt after all nations are loaded from each nation's claimed chunks.
        data.rebuildNationChunkIndex();
        return data;
    }

    /**
     * Writes every map under the keys load reads; the two chunk indexes are left out because load
     * rebuilds them.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Nationen
        ListTag nationList = new ListTag();
        for (Nation n : nations.values()) {
            CompoundTag nt = new CompoundTag();
            nt.m_128359_("id", n.getId()); nt.m_128359_("name", n.getName());
            // The leader is written as UUID text; load parses it without a presence check, so
            // every saved nation carries one.
            nt.m_128359_("leader", n.getLeader().toString());
            nt.m_128356_("createdAt", n.getCreatedAt());
            nt.m_128347_("uprise", n.getUprise());
            nt.m_128356_("lastIntraKill", n.getLastIntraKill());
            ListTag coLeaders = new ListTag(); n.getCoLeaders().forEach(u -> coLeaders.add(StringTag.m_129297_(u.toString()))); nt.m_128365_("coLeaders", coLeaders);
            ListTag members = new ListTag(); n.getMembers().forEach(u -> members.add(StringTag.m_129297_(u.toString()))); nt.m_128365_("members", members);
            // Claims are stored as a long array of the encoded chunk values, the same encoding the
            // index uses.
            nt.m_128388_("chunks", n.getClaimedChunks().stream().mapToLong(Long::longValue).toArray());
            ListTag allies = new ListTag(); n.getAllies().forEach(a -> allies.add(StringTag.m_129297_(a))); nt.m_128365_("allies", allies);
            ListTag enemies = new ListTag(); n.getEnemies().forEach(e -> enemies.add(StringTag.m_129297_(e))); nt.m_128365_("enemies", enemies);
            ListTag naps = new ListTag(); n.getNapPartners().forEach(np -> naps.add(StringTag.m_129297_(np))); nt.m_128365_("naps", naps);
            ListTag vids = new ListTag(); n.getVillageIds().forEach(v -> vids.add(StringTag.m_129297_(v))); nt.m_128365_("villageIds", vids);
            // Rollen
            ListTag roleList = new ListTag();
            for (NationRole r : n.getRoles().values()) {
                CompoundTag rc = new CompoundTag();
                rc.m_128359_("id", r.getId()); rc.m_128359_("name", r.getDisplayName());
                rc.m_128359_("cat", r.getCategory().name()); rc.m_128405_("priority", r.getPriority());
                rc.m_128379_("preset", r.isPreset());
                ListTag perms = new ListTag(); r.getPermissions().forEach(p -> perms.add(StringTag.m_129297_(p.name()))); rc.m_128365_("perms", perms);
                roleList.add(rc);
            }
            nt.m_128365_("roles", roleList);
            CompoundTag mr = new CompoundTag(); n.getMilitaryRoles().forEach((u, rid) -> mr.m_128359_(u.toString(), rid)); nt.m_128365_("militaryRoles", mr);
            CompoundTag cr = new CompoundTag(); n.getCivilRoles().forEach((u, rid) -> cr.m_128359_(u.toString(), rid));      nt.m_128365_("civilRoles", cr);
            CompoundTag hv = new CompoundTag(); n.getHomeVillages().forEach((u, vid) -> hv.m_128359_(u.toString(), vid));    nt.m_128365_("homeVillages", hv);
            nationList.add(nt);
        }
        tag.m_128365_("nations", nationList);
        CompoundTag pn = new CompoundTag(); playerNation.forEach((u, id) -> pn.m_128359_(u.toString(), id)); tag.m_128365_("playerNations", pn);
        // Dörfer
        ListTag villageList = new ListTag();
        for (Village v : allVillages.values()) {
            CompoundTag vt = new CompoundTag();
            vt.m_128359_("id", v.getId()); vt.m_128359_("name", v.getName());
            vt.m_128359_("leader", v.getLeader().toString());
            BlockPos p = v.getFoundingPos();
            // Villages without a founding position are saved with 0, 64, 0, since load reads the
            // three coordinates unconditionally.
            if (p != null) { vt.m_128405_("posX", p.m_123341_()); vt.m_128405_("posY", p.m_123342_()); vt.m_128405_("posZ", p.m_123343_()); }
            else { vt.m_128405_("posX",0); vt.m_128405_("posY",64); vt.m_128405_("posZ",0); }
            vt.m_128405_("mcx", v.getMainChunkX()); vt.m_128405_("mcz", v.getMainChunkZ());
            if (v.getNationId() != null) vt.m_128359_("nationId", v.getNationId());
            // The ordinal pairs with VillageTier.byIndex in load, so the enum order must stay
            // stable.
            vt.m_128405_("tier", v.getTier().ordinal());

            ListTag vm = new ListTag(); v.getMembers().forEach(u -> vm.add(StringTag.m_129297_(u.toString()))); vt.m_128365_("members", vm);
            vt.m_128388_("claims", v.getVillageClaims().stream().mapToLong(Long::longValue).toArray());
            ListTag va = new ListTag(); v.getVillageAllies().forEach(a -> va.add(StringTag.m_129297_(a))); vt.m_128365_("vAllies", va);
            ListTag vn = new ListTag(); v.getNapPartners().forEach(n -> vn.add(StringTag.m_129297_(n))); vt.m_128365_("vNaps", vn);
            villageList.add(vt);
        }
        tag.m_128365_("villages", villageList);
        CompoundTag pv = new CompoundTag(); playerVillage.forEach((u, id) -> pv.m_128359_(u.toString(), id)); tag.m_128365_("playerVillages", pv);
        // Kriege
        ListTag warList = new ListTag();
        for (War war : activeWars.values()) {
            CompoundTag wt = new CompoundTag();
            wt.m_128359_("attacker", war.getAttackerId()); wt.m_128359_("defender", war.getDefenderId());
            wt.m_128405_("startChunks", war.getDefenderStartChunks());
            // The peace request is written only when one is pending; load checks for the key
            // before applying it.
            if (war.hasPendingPeaceRequest()) wt.m_128359_("peaceReq", war.getPeaceRequesterId());
            CompoundTag vsc = new CompoundTag(); war.getVillageStartChunks().forEach((vid, c) -> vsc.m_128405_(vid, c));     wt.m_128365_("vsc", vsc);
            CompoundTag vcc = new CompoundTag(); war.getVillageChunksCaptured().forEach((vid, c) -> vcc.m_128405_(vid, c));  wt.m_128365_("vcc", vcc);
            ListTag cv = new ListTag(); war.getConqueredVillages().forEach(v -> cv.add(StringTag.m_129297_(v)));             wt.m_128365_("conqueredVillages", cv);
            warList.add(wt);
        }
        tag.m_128365_("wars", warList);
        // Kriegs-Cooldowns, Startzeiten, Verlauf
        CompoundTag wcd = new CompoundTag(); warCooldowns.forEach(wcd::m_128356_);   tag.m_128365_("warCooldowns", wcd);
        CompoundTag wst = new CompoundTag(); warStartTimes.forEach(wst::m_128356_);  tag.m_128365_("warStartTimes", wst);
        ListTag histList = new ListTag();
        for (WarHistoryEntry e : warHistory) {
            CompoundTag ht = new CompoundTag();
            ht.m_128359_("winner", e.getWinnerId()); ht.m_128359_("loser", e.getLoserId());
            ht.m_128356_("start", e.getStartTime()); ht.m_128356_("end", e.getEndTime());
            ht.m_128359_("condition", e.getWinCondition());
            histList.add(ht);
        }
        tag.m_128365_("warHistory", histList);
        // NAP Anfragen
        CompoundTag napReqs = new CompoundTag(); pendingNapReqs.forEach(napReqs::m_128359_); tag.m_128365_("pendingNapReqs", napReqs);
        // Allianz-Anfragen, Kriegs-Genehmigungen
        CompoundTag allyReqs = new CompoundTag(); pendingAlliances.forEach(allyReqs::m_128359_);    tag.m_128365_("pendingAlliances", allyReqs);
        CompoundTag warAppr = new CompoundTag();  pendingWarApprovals.forEach(warAppr::m_128359_); tag.m_128365_("pendingWarApprovals", warAppr);
        // Rebellionen
        ListTag rebList = new ListTag();
        for (Rebellion r : rebellions.values()) {
            CompoundTag rt = new CompoundTag();
            rt.m_128359_("id", r.getId()); rt.m_128359_("name", r.getName());
            rt.m_128359_("leader", r.getLeader().toString()); rt.m_128359_("target", r.getTargetNationId());
            rt.m_128356_("createdAt", r.getCreatedAt()); rt.m_128356_("startedAt", r.getStartedAt());
            ListTag rm = new ListTag(); r.getMembers().forEach(u -> rm.add(StringTag.m_129297_(u.toString()))); rt.m_128365_("members", rm);
            ListTag ri = new ListTag(); r.getPendingInvites().forEach(u -> ri.add(StringTag.m_129297_(u.toString()))); rt.m_128365_("invites", ri);
            ListTag rv = new ListTag(); r.getJoinedVillages().forEach(v -> rv.add(StringTag.m_129297_(v))); rt.m_128365_("villages", rv);
            rebList.add(rt);
        }
        tag.m_128365_("rebellions", rebList);
        // claim requests
        ListTag crList = new ListTag();
        for (Map.Entry<UUID, List<ClaimRequest>> e : claimRequests.entrySet()) {
            // Empty lists are skipped, matching the rule that claimRequests holds no empty
            // entries.
            if (e.getValue().isEmpty()) continue;
            CompoundTag ct = new CompoundTag();
            ct.m_128359_("player", e.getKey().toString());
            ListTag reqs = new ListTag();
            for (ClaimRequest r : e.getValue()) {
                CompoundTag rq = new CompoundTag();
                rq.m_128405_("x", r.chunkX); rq.m_128405_("z", r.chunkZ);
                rq.m_128359_("nation", r.nationId);
                // The village is written only when set; load turns a missing key back into null,
                // meaning a nation chunk request.
                if (r.villageId != null) rq.m_128359_("village", r.villageId);
                reqs.add(rq);
            }
            ct.m_128365_("reqs", reqs);
            crList.add(ct);
        }
        tag.m_128365_("claimRequests", crList);
        return tag;
    }
}
