/*
 * Runs a server-side, 54-slot chest-style menu through which a player, or an admin acting for one
 * stored nation, browses and manages that nation's members, roles, villages, claimed chunks,
 * diplomacy and wars. The current screen is the page string. buildPage() covers every slot with
 * filler, clears the per-slot action tables and hands off to one build method per page; that
 * method paints buttons and records what each content slot means. Clicks enter through the click
 * override at the end of the class and reach handleClick or the members handler. Those either
 * change NationSavedData and rebuild the same page, or call navigate(), which switches page and
 * resets pagination to zero.
 */
package com.lanvefen.gui;

import com.lanvefen.LanveFen;
import com.lanvefen.bluemap.BlueMapIntegration;
import com.lanvefen.commands.ClaimCommands;
import com.lanvefen.commands.NationCommands;
import com.lanvefen.config.LanveFenConfig;
import com.lanvefen.data.ColorUtil;
import com.lanvefen.data.Nation;
import com.lanvefen.data.NationRole;
import com.lanvefen.data.NationSavedData;
import com.lanvefen.data.PeaceProposal;
import com.lanvefen.data.Permission;
import com.lanvefen.data.Village;
import com.lanvefen.data.VillageTier;
import com.lanvefen.data.War;
import com.lanvefen.data.WarCall;
import com.lanvefen.events.ChatInputHandler;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;

/**
 * One instance exists per opened GUI. The server-side instance owns the page key, the page offset,
 * the 54-item backing container and the two slot-action tables, and answers every click. The
 * client-side instance carries only the page key and the empty slot grid.
 */
public class LanveFenMenu extends AbstractContainerMenu {


    // ============================================================
    // KONSTANTEN
    // ============================================================

    private static final int ROWS = 6;
    private static final int COLS = 9;
    /**
     * 54 is 6 rows of 9. CONTENT below lists the 28 slots inside the frame (rows 1 to 4, columns 1
     * to 7), and every paged list shows CONTENT.length entries per page. PERM_SLOTS uses columns
     * 1, 3, 5 and 7 of those rows, giving 16 permission buttons per page.
     */
    private static final int SIZE = ROWS * COLS; // 54

    /** Inhaltsslots (Rahmen-umschlossene Zone) – immer 28 nutzbar */
    private static final int[] CONTENT = {
            10,11,12,13,14,15,16,
            19,20,21,22,23,24,25,
            28,29,30,31,32,33,34,
            37,38,39,40,41,42,43
    };

    /** Permission-Slots (4×4 Grid innerhalb des Rahmens) */
    private static final int[] PERM_SLOTS = {
            10,12,14,16,
            19,21,23,25,
            28,30,32,34,
            37,39,41,43
    };

    // ============================================================
    // FELDER
    // ============================================================

    private final SimpleContainer inv = new SimpleContainer(SIZE);
    /**
     * This stays null on the client-side instance, and so does data. The click override returns
     * early when serverPlayer is null, which is why no build or handle method below checks either
     * field before use.
     */
    private ServerPlayer serverPlayer;
    private NationSavedData data;
    /**
     * This key drives both rendering and click routing. It is either a fixed name such as
     * "members" or a prefix plus an argument such as "diplo:<nationId>", "mbr_role:<uuid>" or
     * "map:CX:CZ:TOOL". Build and handle methods strip the prefix by its exact character length,
     * so renaming a prefix means changing every substring offset that goes with it.
     */
    private String page;
    /**
     * This is the zero-based page of the current list. navigate() resets it to 0, the prev/next
     * buttons change it and rebuild in place, and list builders show entries from pageOffset*28 up
     * to 28 further (16 further on the permission page).
     */
    private int pageOffset = 0;

    /** Ein Eintrag je belegtem Inhaltsslot der aktuellen Seite (z.B. "member:UUID", "cell:GX:GZ") */
    private final List<String> slotData = new ArrayList<>();

    /** Aktionen, die NICHT über slotData laufen (z.B. Einladungen auf members-Seite) */
    private final Map<Integer, String> slotActions = new HashMap<>();

    /** Toggle für Blinken der Anfrage-Buttons auf der Karte. */
    private boolean  mapBlinkOn  = false;

    // Wenn gesetzt, laeuft diese Instanz als Admin-Ansicht: das Menue zeigt und
    // verwaltet die hinterlegte Nation mit VOLLEN Rechten (Leader-Ebene,
    // alle Rollen/Berechtigungen), ohne dass der echte Spieler in der Nation
    // waere.
    private String adminNationId = null;

    // ── Chunk-Karte (abgespeckte Map-GUI) ────────────────────────────────────
    // page = "map:CX:CZ:TOOL", TOOL ∈ {inspect,claim,unclaim,request,accept}
    private static final int MAP_COLS = 7;
    /**
     * 7 columns by 4 rows equals the 28 CONTENT slots, so chunk cell i is always painted into
     * CONTENT[i]. The pan buttons shift the map centre by one whole width (7) or height (4), so
     * consecutive views never overlap.
     */
    private static final int MAP_ROWS = 4;            // 7x4 = 28 = CONTENT.length
    /**
     * The tool buttons fill column 0 (slots 0, 9, 18, 27 and 36), outside the framed grid.
     * handleMapClick compares clicked slots against these constants, so moving a button here moves
     * its click target as well.
     */
    private static final int T_INSPECT = 0, T_CLAIM = 9, T_UNCLAIM = 18,
            T_REQUEST = 27, T_ACCEPT = 36;            // Tool-Buttons links vom Rahmen
    /**
     * Slot 8 is the top-right header showing the centre coordinates and the active tool.
     */
    private static final int M_INFO = 8;              // Info-Kopf
    /**
     * Column 8 holds the four pan arrows. Slot 53 is the recenter button on this page, which is
     * why handleClick skips the shared next-page check whenever the page starts with "map:".
     */
    private static final int M_NORTH = 17, M_WEST = 26, M_EAST = 35, M_SOUTH = 44, M_RECENTER = 53;

    // ============================================================
    // KONSTRUKTOREN
    // ============================================================

    /** Client-seitig. */
    public LanveFenMenu(int id, Inventory playerInv, FriendlyByteBuf buf) {
        super(LanveFenMenus.LANVEFEN_MENU.get(), id);
        // Only the page key is taken from the opening buffer. serverPlayer and data stay null and
        // buildPage() is never called, so this instance holds the slot layout and nothing else.
        this.page = buf.m_130277_();
        addGuiSlots();
    }

    /** Server-seitig. */
    public LanveFenMenu(int id, Inventory playerInv, ServerPlayer player, String page) {
        // This is the normal player view. It passes a null admin nation, so the viewer* helpers
        // fall back to the player's own membership, leadership and permissions.
        this(id, playerInv, player, page, null);
    }

    /** Admin-Ansicht: {@code adminNationId != null} -> volle Rechte ueber diese Nation. */
    public LanveFenMenu(int id, Inventory playerInv, ServerPlayer player, String page, String adminNationId) {
        super(LanveFenMenus.LANVEFEN_MENU.get(), id);
        this.serverPlayer = player;
        // Data is looked up once per menu. Build and handle methods then query this object on
        // every call instead of keeping Nation or Village references between clicks.
        this.data         = NationSavedData.get(player.m_20194_());
        this.page         = page;
        this.adminNationId = adminNationId;
        addGuiSlots();
        // The first page is painted straight away, so the menu opens with its content already in
        // place. A page that needs a nation the viewer lacks redirects itself during this call.
        buildPage();
    }

    // ============================================================
    // KONTEXT-AUFLOESUNG (normal: Spieler-statt-Admin)
    // ============================================================

    /** True wenn diese Instanz die Admin-Ansicht ist. */
    private boolean adminMode() { return adminNationId != null; }

    /** Nation des Betrachters (Admin: die hinterlegte Nation). */
    private Nation viewerNation() {
        // In admin mode the nation is looked up by its stored id; otherwise the player's
        // membership decides. Either path may yield null (nation deleted, player in no nation),
        // and most build methods answer null by navigating back.
        if (adminNationId != null) return data.getNation(adminNationId);
        return data.getPlayerNation(serverPlayer.m_20148_());
    }

    /** Permission-Pruefung (Admin: immer wahr). */
    private boolean viewerHasPerm(String nationId, Permission perm) {
        // An admin passes every permission check, for any nation id passed in.
        if (adminNationId != null) return true;
        return data.hasPermission(serverPlayer.m_20148_(), nationId, perm);
    }

    /** Leader-Pruefung gegen die betrachtete Nation (Admin: immer wahr). */
    private boolean viewerIsLeader(Nation n) {
        // Co-leaders are not counted here; only the viewer's leadership of n is, and n may be
        // null.
        if (adminNationId != null) return true;
        return n != null && n.isLeader(serverPlayer.m_20148_());
    }

    /** Co-Leader-Pruefung gegen die betrachtete Nation (Admin: immer wahr). */
    private boolean viewerIsCoLeader(Nation n) {
        if (adminNationId != null) return true;
        return n != null && n.isCoLeader(serverPlayer.m_20148_());
    }

    /** Rangprioritaet des Betrachters (Admin: MAX). */
    private int viewerPriority(Nation n) {
        // Integer.MAX_VALUE puts an admin above every role priority in buildMemberRole's
        // strict-less-than comparison.
        if (adminNationId != null) return Integer.MAX_VALUE;
        return n.getPlayerPriority(serverPlayer.m_20148_());
    }

    /** Handelnde Identitaet: Admin = Leader der Nation. */
    private UUID actingUuid() {
        // In admin mode, data-layer calls that take an acting UUID (role assignment and removal,
        // leader promotion and demotion) run as the nation's leader. If the stored nation no
        // longer resolves, the real player's UUID is used instead.
        if (adminNationId != null) {
            Nation n = data.getNation(adminNationId);
            if (n != null) return n.getLeader();
        }
        return serverPlayer.m_20148_();
    }

    // ============================================================
    // SLOT-AUFBAU
    // ============================================================

    private void addGuiSlots() {
        // Adds 54 slots in row-major order, slot index row*9+col, placed on an 18-pixel grid
        // starting at (8,18). Container index and menu slot index are therefore the same number,
        // which every handler relies on when it compares slotId with fixed slot numbers and reads
        // inv by that id.
        for (int row = 0; row < ROWS; row++)
            for (int col = 0; col < COLS; col++)
                m_38897_(new Slot(inv, row * COLS + col, 8 + col * 18, 18 + row * 18) {
                    // Both overridden checks return false for any player and any stack, so the
                    // slots are display-only. All interaction is routed through the click override
                    // that receives slotId, button and ClickType at the end of the class.
                    @Override public boolean m_8010_(Player p) { return false; }
                    @Override public boolean m_5857_(ItemStack s) { return false; }
                });
    }

    // ============================================================
    // SEITEN AUFBAU
    // ============================================================

    private void buildPage() {
        // The order matters. fillAll() covers all 54 slots so buttons from the previous page
        // disappear. Both action tables are cleared because each builder appends entries whose
        // list index must equal the CONTENT index of the slot it painted.
        fillAll();
        slotData.clear();
        slotActions.clear();

        // Exact names are tested first, then prefixes. Each substring offset equals its prefix
        // length; for example "diplo:" is 6 characters and "village_members:" is 16. A key that
        // matches nothing leaves the menu as pure filler.
        if      (page.equals("main"))        buildMain();
        else if (page.equals("nation_info")) buildNationInfo();
        else if (page.equals("members"))     buildMembers();
        else if (page.equals("claims"))      buildClaims();
        else if (page.equals("villages"))    buildVillages();
        else if (page.equals("diplomacy"))   buildDiplomacy();
        else if (page.equals("war"))         buildWar();
        else if (page.equals("roles"))       buildRoles();
        else if (page.startsWith("diplo:"))        buildDiploDetail(page.substring(6));
        else if (page.startsWith("call_ally:"))    buildCallAlly(page.substring(10));
        else if (page.startsWith("role_edit:"))    buildRoleEdit(page.substring(10));
        else if (page.startsWith("role_perms:"))   buildRolePerms(page.substring(11));
        else if (page.startsWith("mbr_role:"))     buildMemberRole(page.substring(9));
        else if (page.startsWith("peace_propose:"))buildPeacePropose(page.substring(14));
        else if (page.startsWith("peace_review:")) buildPeaceReview(page.substring(13));
        else if (page.startsWith("village_detail:")) buildVillageDetail(page.substring(15));
        else if (page.startsWith("village_members:")) buildVillageMembers(page.substring(16));
        else if (page.startsWith("village_leader:"))  buildVillageLeaderPick(page.substring(15));
        else if (page.startsWith("map:"))       buildMap(page.substring(4));
    }

    // ── Hauptmenü ────────────────────────────────────────────────────────────

    private void buildMain() {
        // The main menu works without a nation and then shows the generic title. Its button slots
        // are mirrored in handleMain, so moving a button here needs the same change there.
        Nation n = viewerNation();
        set(4,  titem(Items.f_42686_, tr("main.title", n != null ? n.getName() : "LanveFen"),
                adminMode() ? tr("main.admin_mode") : tr("main.subtitle")));

        set(10, titem(Items.f_42615_,  tr("main.nation_info"), tr("main.nation_info_desc")));
        set(13, titem(Items.f_42680_,  tr("main.members"),     tr("main.members_desc")));
        set(16, titem(Items.f_42573_,  tr("main.chunks"),   tr("main.chunks_desc")));
        set(28, titem(Items.f_42799_, tr("main.villages"),    tr("main.villages_desc")));
        set(31, titem(Items.f_42436_, tr("main.diplomacy"),    tr("main.diplomacy_desc")));
        set(34, titem(Items.f_42383_,    tr("main.war"),          tr("main.war_desc")));
        set(37, titem(Items.f_42656_, tr("main.roles"),        tr("main.roles_desc")));
        set(22, titem(Items.f_42573_, tr("main.map"),       tr("main.map_desc")));

        set(49, titem(Items.f_42127_, tr("main.close"), tr("main.close_desc")));
    }

    // ── Nation-Info ──────────────────────────────────────────────────────────

    private void buildNationInfo() {
        Nation n = viewerNation();
        // Pages that need a nation send the viewer to main. navigate() rebuilds from inside this
        // build call, which is harmless because buildPage starts by wiping the container and both
        // tables.
        if (n == null) { navigate("main"); return; }

        // The leader is looked up among online players by UUID. An offline leader is shown as the
        // first 8 characters of the UUID plus an ellipsis, the same fallback used throughout the
        // menu.
        ServerPlayer ldr = serverPlayer.m_20194_().m_6846_().m_11259_(n.getLeader());
        String ldrName = ldr != null ? ldr.m_7755_().getString()
                : n.getLeader().toString().substring(0, 8) + "...";

        set(4,  titem(Items.f_42615_,  tr("nation_info.title", n.getName())));
        set(10, playerHeadT(n.getLeader(), tr("nation_info.leader"),
                tr("common.plain", ldrName)));
        set(13, titem(Items.f_42616_, tr("nation_info.members"),
                tr("nation_info.members_count", n.getMembers().size())));
        set(16, titem(Items.f_42573_,    tr("nation_info.territory"),
                tr("nation_info.territory_direct", n.getChunkCount()),
                tr("nation_info.territory_total", data.getTotalChunkCount(n.getId()))));
        // Whichever village data reports as the nation's capital supplies its name and main-chunk
        // coordinates for the lore; without one the "none" text is shown.
        Village capitalVillage = data.getCapitalVillage(n.getId());
        Component cap = capitalVillage != null
                ? tr("nation_info.capital_value", capitalVillage.getName(),
                capitalVillage.getMainChunkX(), capitalVillage.getMainChunkZ())
                : tr("nation_info.capital_none");
        set(22, titem(Items.f_42522_, tr("nation_info.capital"), cap));

        // Aufstand-Druck
        boolean brewing = data.getRebellionForNation(n.getId()) != null;
        // Uprise is rounded to a whole number and placed in one of three colour bands: 75 or more,
        // 40 to 74, below 40. For example 39.6 rounds to 40 and lands in the middle band. The icon
        // and last lore line depend on whether a rebellion record exists for the nation, not on
        // this number.
        int upr = (int) Math.round(n.getUprise());
        String uprColor = upr >= 75 ? "§c" : upr >= 40 ? "§e" : "§a";
        set(24, titem(brewing ? Items.f_42613_ : Items.f_42716_,
                tr("nation_info.uprise"),
                tr("nation_info.uprise_pressure", uprColor, upr),
                brewing ? tr("nation_info.uprise_brewing")
                        : tr("nation_info.uprise_stable")));

        set(29, titem(Items.f_42799_, tr("nation_info.villages"),
                tr("nation_info.villages_count", n.getVillageIds().size())));

        // Zurückgetretene Leader (isCoLeader) können Leadership aufgeben
        if (!adminMode() && n.isCoLeader(serverPlayer.m_20148_())) {
            set(40, titem(Items.f_42341_, tr("nation_info.resign"),
                    tr("nation_info.resign_l1"),
                    tr("nation_info.resign_l2")));
        }

        // Relation lists are drawn only when non-empty. Ids whose nation no longer resolves are
        // listed by raw id instead of being dropped, so the count shown matches the stored set.
        if (!n.getAllies().isEmpty()) {
            Component[] al = n.getAllies().stream()
                    .map(id -> { Nation a = data.getNation(id); return tr("common.plain_a", a != null ? a.getName() : id); })
                    .toArray(Component[]::new);
            set(31, titem(Items.f_42110_, tr("nation_info.allies"), al));
        }
        // Non-aggression partners follow the same pattern, in their own lore colour at slot 33.
        if (!n.getNapPartners().isEmpty()) {
            Component[] naps = n.getNapPartners().stream()
                    .map(id -> { Nation a = data.getNation(id); return tr("common.plain_e", a != null ? a.getName() : id); })
                    .toArray(Component[]::new);
            set(33, titem(Items.f_42614_, tr("nation_info.naps"), naps));
        }
        // Enemies follow the same pattern at slot 35.
        if (!n.getEnemies().isEmpty()) {
            Component[] en = n.getEnemies().stream()
                    .map(id -> { Nation e = data.getNation(id); return tr("common.plain_c", e != null ? e.getName() : id); })
                    .toArray(Component[]::new);
            set(35, titem(Items.f_42613_, tr("nation_info.enemies"), en));
        }

        // Slot 49 on this page falls through handleClick's back chain to main.
        backBtn();
    }

    // ── Mitglieder ───────────────────────────────────────────────────────────

    private void buildMembers() {
        Nation n = viewerNation();
        if (n == null) { navigate("main"); return; }

        set(4, titem(Items.f_42680_, tr("members.title", n.getName()),
                tr("members.total", n.getMembers().size()),
                tr("members.click_roles")));

        // The member set is copied into a list so it can be indexed by position. Page boundaries
        // follow getMembers' iteration order.
        List<UUID> members = new ArrayList<>(n.getMembers());
        // Worked example: with 40 members and pageOffset 1, start is 28 and end is min(56, 40) =
        // 40, so 12 heads fill CONTENT[0..11] and pagination shows a prev arrow but no next arrow.
        int start = pageOffset * CONTENT.length;
        int end   = Math.min(start + CONTENT.length, members.size());

        for (int i = start; i < end; i++) {
            UUID uuid     = members.get(i);
            // Online status decides both the display name and the online/offline lore line.
            ServerPlayer online = serverPlayer.m_20194_().m_6846_().m_11259_(uuid);
            String name   = online != null ? online.m_7755_().getString()
                    : uuid.toString().substring(0, 8) + "...";
            boolean leader = n.isLeader(uuid);

            // Military and civil roles are separate assignments. A missing role id, or an id no
            // longer among the nation's roles, is shown as a dash.
            String milRoleId = n.getMilitaryRoleId(uuid);
            String civRoleId = n.getCivilRoleId(uuid);
            NationRole milRole = milRoleId != null ? n.getRole(milRoleId) : null;
            NationRole civRole = civRoleId != null ? n.getRole(civRoleId) : null;
            String milName = milRole != null ? milRole.formattedName() : "§7-";
            String civName = civRole != null ? civRole.formattedName() : "§7-";

            set(CONTENT[i - start], playerHeadT(uuid,
                    tr(leader ? "members.leader_name" : "common.plain_f", name),
                    online != null ? tr("members.online") : tr("members.offline"),
                    tr("members.military", milName),
                    tr("members.civil", civName),
                    tr("members.click_change_roles")));
            // The slotData index i-start matches CONTENT[i-start]. handleMembersClick reads the
            // UUID back from this entry to open mbr_role:<uuid>.
            slotData.add("member:" + uuid);
        }
        // pagination() writes the 45/53 arrows. When the viewer may invite, slot 45 is then
        // repainted below with the invite header.
        pagination(members.size(), start, end);

        // Einladung: Slots 45–52 dauerhaft reserviert, nur auf dieser Seite beschrieben.
        if (viewerHasPerm(n.getId(), Permission.INVITE_MEMBERS)) {
            set(45, titem(Items.f_42516_, tr("members.invite_btn"), tr("members.invite_hint")));
            // Freie Slots mit Online-Spielern ohne Nation füllen
            int invSlot = 46;
            // Walks the online players and fills at most six slots: 46, 47, 48, 50, 51 and 52. The
            // jump over 49 is tested before the upper bound, so after 48 the next button lands on
            // 50, and the loop stops once invSlot passes 52. Players who are already members here
            // or in any other nation are skipped and use no slot.
            for (ServerPlayer online : serverPlayer.m_20194_().m_6846_().m_11314_()) {
                if (invSlot == 49) invSlot++; // 49 ist der Zurueck-Knopf
                if (invSlot > 52) break;
                if (!n.isMember(online.m_20148_())
                        && data.getPlayerNation(online.m_20148_()) == null) {
                    set(invSlot, titem(Items.f_42540_,
                            tr("members.invite_player", online.m_7755_().getString()),
                            tr("members.invite_click")));
                    // Invitations go into slotActions keyed by raw slot number, because these
                    // slots lie outside CONTENT and have no slotData index.
                    slotActions.put(invSlot, "invite:" + online.m_20148_());
                    invSlot++;
                }
            }
        }

        backBtn();
    }

    // ── Chunk-Statistiken ─────────────────────────────────────────────────────

    private void buildClaims() {
        Nation n = viewerNation();
        if (n == null) { navigate("main"); return; }

        // The total includes village chunks, so the village share is total minus direct. For
        // example, total 35 and direct 20 give 15 village chunks.
        int total  = data.getTotalChunkCount(n.getId());
        int direct = n.getChunkCount();
        // The war threshold line shows ceil(total × WAR_WIN_PERCENTAGE). With 35 chunks and a
        // percentage of 0.5 that is ceil(17.5) = 18.
        int village = total - direct;

        set(4,  titem(Items.f_42573_,    tr("claims.title", n.getName())));
        set(13, titem(Items.f_42276_,  tr("claims.direct"), tr("claims.direct_count", direct)));
        set(22, titem(Items.f_42799_, tr("claims.village"), tr("claims.village_count", village)));
        set(31, titem(Items.f_42616_, tr("claims.total"), tr("claims.total_value", total),
                tr("claims.war_threshold", (int)Math.ceil(total * LanveFenConfig.WAR_WIN_PERCENTAGE.get()))));

        backBtn();
    }

    // ── Dörfer ───────────────────────────────────────────────────────────────

    private void buildVillages() {
        Nation n = viewerNation();
        if (n == null) { navigate("main"); return; }

        // Village ids are copied into a list for positional paging. Each id is resolved through
        // data when painted.
        List<String> vids = new ArrayList<>(n.getVillageIds());
        set(4, titem(Items.f_42799_, tr("villages.title", n.getName()),
                tr("villages.click_manage")));

        // The empty hint uses slot 22 and carries no slotData entry, so clicking it does nothing.
        if (vids.isEmpty()) {
            set(22, titem(Items.f_42127_, tr("villages.none"),
                    tr("villages.none_hint")));
        }

        int start = pageOffset * CONTENT.length;
        int end   = Math.min(start + CONTENT.length, vids.size());
        for (int i = start; i < end; i++) {
            Village v = data.getVillage(vids.get(i));
            // An id whose village no longer resolves still gets an empty slotData entry, which
            // keeps later entries aligned with their CONTENT slots. handleVillageList ignores it
            // because it lacks the "village:" prefix, and the slot itself stays filler.
            if (v == null) { slotData.add(""); continue; }
            ServerPlayer leaderP = serverPlayer.m_20194_().m_6846_().m_11259_(v.getLeader());
            String leaderName = leaderP != null ? leaderP.m_7755_().getString()
                    : v.getLeader().toString().substring(0, 8) + "...";
            set(CONTENT[i - start], titem(Items.f_41837_, tr("common.plain_e", v.getName()),
                    tr("villages.rank", v.getTier().displayName),
                    tr("villages.chunks", v.getVillageClaimCount()),
                    tr("villages.leader", leaderName),
                    tr("villages.members", v.getMembers().size()),
                    tr("villages.click_manage2")));
            // handleVillageList turns this into village_detail:<id>.
            slotData.add("village:" + v.getId());
        }
        pagination(vids.size(), start, end);
        backBtn();
    }

    private void buildVillageDetail(String vid) {
        Nation n = viewerNation();
        Village v = data.getVillage(vid);
        // The guard also requires the village to be listed under the viewer's nation, so a detail
        // page for a foreign or removed village falls back to the village list.
        if (n == null || v == null || !n.getVillageIds().contains(vid)) { navigate("villages"); return; }
        // Leadership alone grants every village action; otherwise each button needs its own
        // permission. These flags only choose labels here, and handleVillageDetail recomputes them
        // before acting.
        boolean canPromote       = viewerIsLeader(n) || viewerHasPerm(n.getId(), Permission.PROMOTE_VILLAGE);
        boolean canDemote        = viewerIsLeader(n) || viewerHasPerm(n.getId(), Permission.DEMOTE_VILLAGE);
        boolean canManageMembers = viewerIsLeader(n) || viewerHasPerm(n.getId(), Permission.MANAGE_VILLAGE_MEMBERS);
        boolean canAssignLeader  = viewerIsLeader(n) || viewerHasPerm(n.getId(), Permission.ASSIGN_VILLAGE_LEADER);

        ServerPlayer leaderP = serverPlayer.m_20194_().m_6846_().m_11259_(v.getLeader());
        String leaderName = leaderP != null ? leaderP.m_7755_().getString()
                : v.getLeader().toString().substring(0, 8) + "...";

        set(4,  titem(Items.f_42799_, tr("village_detail.title", v.getName()),
                tr("village_detail.rank", v.getTier().displayName),
                tr("village_detail.chunks", v.getVillageClaimCount(), v.getMaxChunks()),
                tr("village_detail.leader", leaderName),
                tr("village_detail.members", v.getMembers().size())));

        set(11, titem(Items.f_42436_,
                canPromote ? tr("village_detail.promote") : tr("village_detail.promote_off"),
                v.getTier().isMax() ? tr("village_detail.promote_max") : tr("village_detail.promote_next"),
                canPromote ? tr("village_detail.click_promote") : tr("village_detail.no_permission")));

        set(13, titem(Items.f_42675_,
                canDemote ? tr("village_detail.demote") : tr("village_detail.demote_off"),
                v.getTier().isMin() ? tr("village_detail.demote_min") : tr("village_detail.demote_desc"),
                canDemote ? tr("village_detail.click_demote") : tr("village_detail.no_permission")));

        set(20, titem(Items.f_42680_, tr("village_detail.manage_members"),
                tr("village_detail.members_count", v.getMembers().size()),
                canManageMembers ? tr("village_detail.manage_members_click") : tr("village_detail.view_only")));

        // The leader-assignment button is hidden without permission, whereas promote and demote
        // stay visible with their "off" labels.
        if (canAssignLeader)
            set(24, titem(Items.f_42476_, tr("village_detail.assign_leader"),
                    tr("village_detail.assign_leader_current", leaderName),
                    tr("village_detail.assign_leader_click")));

        set(49, titem(Items.f_42412_, tr("village_detail.back")));
    }

    private void buildVillageMembers(String vid) {
        Nation n = viewerNation();
        Village v = data.getVillage(vid);
        if (n == null || v == null || !n.getVillageIds().contains(vid)) { navigate("villages"); return; }
        // Without permission the member list is still shown, with view-only lore.
        boolean canManage = viewerIsLeader(n) || viewerHasPerm(n.getId(), Permission.MANAGE_VILLAGE_MEMBERS);

        set(4, titem(Items.f_42680_, tr("village_members.title", v.getName()),
                tr("village_members.total", v.getMembers().size()),
                canManage ? tr("village_members.click_kick") : tr("village_members.view_only")));

        // Same paging scheme as the nation member list: 28 heads per page starting at
        // pageOffset*28.
        List<UUID> members = new ArrayList<>(v.getMembers());
        int start = pageOffset * CONTENT.length;
        int end   = Math.min(start + CONTENT.length, members.size());
        for (int i = start; i < end; i++) {
            UUID uuid = members.get(i);
            ServerPlayer online = serverPlayer.m_20194_().m_6846_().m_11259_(uuid);
            String name = online != null ? online.m_7755_().getString()
                    : uuid.toString().substring(0, 8) + "...";
            // The village leader is flagged as protected in the lore, and
            // handleVillageMembersClick refuses to kick that UUID.
            boolean isLeader = v.isLeader(uuid);
            set(CONTENT[i - start], playerHeadT(uuid,
                    tr(isLeader ? "village_members.leader_name" : "common.plain_f", name),
                    online != null ? tr("village_members.online") : tr("village_members.offline"),
                    isLeader ? tr("village_members.leader_protected")
                             : (canManage ? tr("village_members.click_kick2") : tr("village_members.no_permission"))));
            // Entries use the same member:<uuid> form as the nation member list, and both village
            // click handlers parse the UUID back from it.
            slotData.add("member:" + uuid);
        }
        pagination(members.size(), start, end);
        set(49, titem(Items.f_42412_, tr("village_members.back", v.getName())));
    }

    private void buildVillageLeaderPick(String vid) {
        Nation n = viewerNation();
        Village v = data.getVillage(vid);
        if (n == null || v == null || !n.getVillageIds().contains(vid)) { navigate("villages"); return; }
        // Viewers without permission are sent to the detail page instead of seeing the picker, and
        // handleVillageLeaderClick checks again on every click.
        if (!viewerIsLeader(n) && !viewerHasPerm(n.getId(), Permission.ASSIGN_VILLAGE_LEADER)) {
            navigate("village_detail:" + vid); return;
        }

        set(4, titem(Items.f_42476_, tr("village_leader.title"),
                tr("village_leader.for", v.getName()),
                tr("village_leader.hint")));

        List<UUID> members = new ArrayList<>(v.getMembers());
        int start = pageOffset * CONTENT.length;
        int end   = Math.min(start + CONTENT.length, members.size());
        for (int i = start; i < end; i++) {
            UUID uuid = members.get(i);
            ServerPlayer online = serverPlayer.m_20194_().m_6846_().m_11259_(uuid);
            String name = online != null ? online.m_7755_().getString()
                    : uuid.toString().substring(0, 8) + "...";
            // The current leader stays in the list but is labelled as such; clicking that head
            // does nothing.
            boolean isLeader = v.isLeader(uuid);
            set(CONTENT[i - start], playerHeadT(uuid,
                    tr(isLeader ? "village_leader.current_name" : "common.plain_f", name),
                    isLeader ? tr("village_leader.already") : tr("village_leader.click_appoint")));
            slotData.add("member:" + uuid);
        }
        pagination(members.size(), start, end);
        set(49, titem(Items.f_42412_, tr("village_leader.back", v.getName())));
    }

    // ── Chunk-Karte (abgespeckte Map-GUI) ────────────────────────────────────

    private void buildMap(String rest) {
        // rest is "CX:CZ:TOOL". Both values are chunk coordinates and may be negative, for example
        // "-3:12:claim", which splits into three parts.
        String[] parts = rest.split(":");
        int cx = Integer.parseInt(parts[0]);
        int cz = Integer.parseInt(parts[1]);
        String tool = parts[2];

        Nation my = viewerNation();
        // These flags only choose the hint on each tool button. Selecting any tool is always
        // possible, and the claim, unclaim and accept actions check permission again on every cell
        // click.
        boolean canClaim   = my != null && (viewerIsLeader(my) || viewerHasPerm(my.getId(), Permission.CLAIM_CHUNKS));
        boolean canUnclaim = my != null && (viewerIsLeader(my) || viewerHasPerm(my.getId(), Permission.UNCLAIM_CHUNKS));
        boolean canAccept  = my != null && (viewerIsLeader(my) || viewerHasPerm(my.getId(), Permission.ACCEPT_CLAIM));

        // Tool-Buttons (Auswahl per Klick = Page-Navigation)
        set(T_INSPECT, mapToolButton(Items.f_151059_,  tr("map.tool_inspect"),  tool.equals("inspect"), true));
        set(T_CLAIM,   mapToolButton(Items.f_42540_,          tr("map.tool_claim"),    tool.equals("claim"),    canClaim));
        set(T_UNCLAIM, mapToolButton(Items.f_42127_,   tr("map.tool_unclaim"),  tool.equals("unclaim"),  canUnclaim));
        set(T_REQUEST, mapToolButton(Items.f_42676_, tr("map.tool_request"), tool.equals("request"), my != null));
        set(T_ACCEPT,  mapToolButton(Items.f_42573_,     tr("map.tool_accept"),   tool.equals("accept"),   canAccept));

        // Info-Kopf
        set(M_INFO, titem(Items.f_42686_, tr("map.title"),
                tr("map.coords", cx, cz),
                tr("map.active_tool", tr("map.tool_" + tool))));

        // Scroll-Pfeile und Zentrieren
        set(M_NORTH,    titem(Items.f_42412_, tr("map.pan_north")));
        set(M_WEST,     titem(Items.f_42412_, tr("map.pan_west")));
        set(M_EAST,     titem(Items.f_42412_, tr("map.pan_east")));
        set(M_SOUTH,    titem(Items.f_42412_, tr("map.pan_south")));
        set(M_RECENTER, titem(Items.f_42522_, tr("map.recenter")));

        // Chunk-Raster 7x4 um den Kartenmittelpunkt (cx, cz)
        for (int i = 0; i < CONTENT.length; i++) {
            // Worked example with centre (100, -50): i = 0 is column 0, row 0, giving chunk (97,
            // -52); i = 27 is column 6, row 3, giving chunk (103, -49). The grid spans cx-3 to
            // cx+3 and cz-2 to cz+1, so the centre chunk is CONTENT[17], slot 31.
            int col = i % MAP_COLS;
            int row = i / MAP_COLS;
            int gx = cx + (col - MAP_COLS / 2);
            int gz = cz + (row - MAP_ROWS / 2);
            set(CONTENT[i], mapCell(my, gx, gz, tool));
            // The chunk coordinates are stored per slot so that a click acts on the chunk actually
            // drawn there, not on one recomputed from the page key.
            slotData.add("cell:" + gx + ":" + gz);
        }

        set(49, titem(Items.f_42127_, tr("main.close")));
    }

    private ItemStack mapToolButton(Item icon, Component label,
                                    boolean active, boolean allowed) {
        // The active tool gets a wrapped label and its own hint; inactive tools show either the
        // select hint or the no-permission hint.
        Component name = active ? tr("map.tool_active", label) : label;
        Component hint = active ? tr("map.tool_active_hint")
                : (allowed ? tr("map.tool_select_hint") : tr("map.tool_no_permission"));
        return titem(icon, name, hint);
    }

    /** Farbzelle fuer einen Chunk der Karte. */
    private ItemStack mapCell(Nation my, int gx, int gz, String tool) {
        // Offene Anfrage fuer MICH -> blinkender Knopf
        UUID requester = tool.equals("accept") && my != null
                ? data.getClaimRequesterAt(my.getId(), gx, gz) : null;
        // An open claim request at this chunk overrides the ownership colour, and it is only
        // looked up under the accept tool. The item alternates with mapBlinkOn, which tickMapBlink
        // flips on each call.
        if (requester != null) {
            Item blinkItem = mapBlinkOn
                    ? Items.f_42180_    // gelbe Glasscheibe
                    : Items.f_42190_;          // rote Glasscheibe
            ServerPlayer rp = serverPlayer.m_20194_().m_6846_().m_11259_(requester);
            String rName = rp != null ? rp.m_7755_().getString()
                    : requester.toString().substring(0, 8) + "...";
            return titem(blinkItem, tr("map.cell_coords", gx, gz),
                    tr("map.cell_request_by", rName), tr("map.cell_request_hint"));
        }

        // Nation ownership is tested before village ownership, so a chunk reported by both is
        // drawn as nation land. A chunk with neither is wilderness.
        Nation   nOwner = data.getChunkOwner(gx, gz);
        Village  vOwner = data.getVillageChunkOwner(gx, gz);
        if (nOwner == null && vOwner == null)
            return titem(Items.f_42183_, tr("map.cell_coords", gx, gz), tr("map.cell_wild"));

        if (nOwner != null) {
            // The colour comes from the nation id through ColorUtil, so a nation keeps the same
            // colour on every rebuild. Nation cells use mapPaneItem while village cells use
            // mapBlockItem, which keeps the two kinds apart even when their colours match.
            DyeColor dc =
                    ColorUtil.nearestDyeColor(nOwner.getId());
            return titem(mapPaneItem(dc), tr("map.cell_coords", gx, gz),
                    tr("map.cell_nation", nOwner.getName()));
        }

        // The "v_" prefix gives a village a different colour input from a nation whose id equals
        // the village id.
        DyeColor dc =
                ColorUtil.nearestDyeColor("v_" + vOwner.getId());
        // A main-claim chunk names the village as capital when its tier is CAPITAL_CITY, otherwise
        // as a main claim. Every other village chunk gets the plain village text.
        boolean isMain = vOwner.isMainClaim(gx, gz);
        Component detail = isMain
                ? (vOwner.getTier() == VillageTier.CAPITAL_CITY
                   ? tr("map.cell_capital", vOwner.getName())
                   : tr("map.cell_mainclaim", vOwner.getName()))
                : tr("map.cell_village", vOwner.getName());
        return titem(mapBlockItem(dc), tr("map.cell_coords", gx, gz), detail);
    }

    private void handleMapClick(int slot, String rest) {
        String[] parts = rest.split(":");
        int cx = Integer.parseInt(parts[0]);
        int cz = Integer.parseInt(parts[1]);
        String tool = parts[2];

        // Tool buttons keep the current centre and only swap the tool. The pan buttons below keep
        // the tool and move by a whole grid: east from cx 100 goes to 107 and south from cz -50
        // goes to -46.
        if (slot == T_INSPECT) { navigate("map:" + cx + ":" + cz + ":inspect"); return; }
        if (slot == T_CLAIM)   { navigate("map:" + cx + ":" + cz + ":claim");   return; }
        if (slot == T_UNCLAIM) { navigate("map:" + cx + ":" + cz + ":unclaim"); return; }
        if (slot == T_REQUEST) { navigate("map:" + cx + ":" + cz + ":request"); return; }
        if (slot == T_ACCEPT)  { navigate("map:" + cx + ":" + cz + ":accept");  return; }
        if (slot == M_WEST)    { navigate("map:" + (cx - MAP_COLS) + ":" + cz + ":" + tool); return; }
        if (slot == M_EAST)    { navigate("map:" + (cx + MAP_COLS) + ":" + cz + ":" + tool); return; }
        if (slot == M_NORTH)   { navigate("map:" + cx + ":" + (cz - MAP_ROWS) + ":" + tool); return; }
        if (slot == M_SOUTH)   { navigate("map:" + cx + ":" + (cz + MAP_ROWS) + ":" + tool); return; }
        if (slot == M_RECENTER) {
            // Recentering uses the player's current chunk and keeps the active tool.
            ChunkPos p = serverPlayer.m_146902_();
            navigate("map:" + p.f_45578_ + ":" + p.f_45579_ + ":" + tool);
            return;
        }

        // Chunk-Zelle: Aktion ausfuehren, Seite danach NEU aufbauen (Farben aktualisieren)
        int idx = contentIndex(slot);
        if (idx < 0 || idx >= slotData.size()) return;
        String entry = slotData.get(idx);
        if (!entry.startsWith("cell:")) return;
        String[] cp = entry.substring(5).split(":");
        int gx = Integer.parseInt(cp[0]);
        int gz = Integer.parseInt(cp[1]);
        Nation my = viewerNation();

        // The action follows the tool encoded in the page key. A tool name matching no case falls
        // through the switch and only triggers the rebuild.
        switch (tool) {
            case "inspect" -> mapInspect(gx, gz);
            case "claim"   -> mapClaim(my, gx, gz);
            case "unclaim" -> mapUnclaim(my, gx, gz);
            // Requests are delegated to ClaimCommands with the acting player and the cell
            // coordinates; that call handles membership and messaging itself.
            case "request" -> ClaimCommands.requestClaimAt(serverPlayer, null, gx, gz);
            case "accept"  -> mapAccept(my, gx, gz);
        }
        // buildPage() rather than navigate(), so the view stays on the same centre and tool while
        // cell colours and request markers refresh.
        buildPage(); // Karte neu zeichnen, nach Besitzaenderung/Auswahl
    }

    // ── Karten-Tool-Logik (delegiert an Befehls-Helfer wo moeglich) ──────────

    private void mapInspect(int gx, int gz) {
        // Inspect only reports to the player in chat and changes nothing. As on the map, nation
        // ownership takes precedence over village ownership.
        Nation n = data.getChunkOwner(gx, gz);
        Village v = data.getVillageChunkOwner(gx, gz);
        if (n == null && v == null) {
            serverPlayer.m_213846_(Component.m_237113_("§7Chunk §f[" + gx + "," + gz + "]§7: Niemandsland."));
        } else if (n != null) {
            serverPlayer.m_213846_(Component.m_237113_(
                    "§7Chunk §f[" + gx + "," + gz + "]§7: Nation §e" + n.getName()));
        } else {
            serverPlayer.m_213846_(Component.m_237113_(
                    "§7Chunk §f[" + gx + "," + gz + "]§7: Dorf §e" + v.getName()));
        }
    }

    private void mapClaim(Nation my, int gx, int gz) {
        // Checks run in order: membership, permission, then the chunk must be free of both nation
        // and village ownership. Only then is the claim attempted, and a false result from
        // claimNationChunk produces no message.
        if (my == null) { serverPlayer.m_213846_(Component.m_237113_("§cDu bist in keiner Nation.")); return; }
        if (!viewerIsLeader(my) && !viewerHasPerm(my.getId(), Permission.CLAIM_CHUNKS)) {
            serverPlayer.m_213846_(Component.m_237113_("§cKeine Berechtigung Chunks zu beanspruchen."));
            return;
        }
        if (data.getChunkOwner(gx, gz) != null || data.getVillageChunkOwner(gx, gz) != null) {
            serverPlayer.m_213846_(Component.m_237113_("§cChunk bereits beansprucht.")); return;
        }
        if (data.claimNationChunk(my.getId(), gx, gz)) {
            // BlueMap markers are refreshed only when LanveFen.BLUEMAP_PRESENT is set, so the
            // integration class is touched only in that case.
            if (LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
            serverPlayer.m_213846_(Component.m_237113_(
                    "§aChunk §7[" + gx + "," + gz + "] §abeansprucht."));
        }
    }

    private void mapUnclaim(Nation my, int gx, int gz) {
        if (my == null) { serverPlayer.m_213846_(Component.m_237113_("§cDu bist in keiner Nation.")); return; }
        if (!viewerIsLeader(my) && !viewerHasPerm(my.getId(), Permission.UNCLAIM_CHUNKS)) {
            serverPlayer.m_213846_(Component.m_237113_("§cKeine Berechtigung Chunks freizugeben."));
            return;
        }
        // A chunk the nation owns directly is released at once. Otherwise it must be a village
        // chunk of a village belonging to this nation, and that village's main claim can never be
        // released from the map.
        if (my.ownsChunk(gx, gz)) {
            data.unclaimNationChunk(my.getId(), gx, gz);
        } else {
            Village v = data.getVillageChunkOwner(gx, gz);
            if (v == null || v.getNationId() == null || !v.getNationId().equals(my.getId())) {
                serverPlayer.m_213846_(Component.m_237113_("§cDieser Chunk gehoert nicht deiner Nation."));
                return;
            }
            if (v.isMainClaim(gx, gz)) {
                serverPlayer.m_213846_(Component.m_237113_("§cDie Dorfmitte kann nicht freigegeben werden."));
                return;
            }
            data.unclaimVillageChunk(v.getId(), gx, gz);
        }
        // Both successful paths end here with the map refresh and the confirmation; the failure
        // paths have already returned.
        if (LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
        serverPlayer.m_213846_(Component.m_237113_(
                "§eChunk §7[" + gx + "," + gz + "] §efreigegeben."));
    }

    private void mapAccept(Nation my, int gx, int gz) {
        // Without a nation the click does nothing, not even a message. The requester's name uses
        // the usual online-or-shortened-UUID fallback and is passed with the requester to
        // ClaimCommands.acceptRequestsOf.
        if (my == null) return;
        if (!viewerIsLeader(my) && !viewerHasPerm(my.getId(), Permission.ACCEPT_CLAIM)) {
            serverPlayer.m_213846_(Component.m_237113_("§cKeine Berechtigung Claim-Anfragen zu bearbeiten."));
            return;
        }
        UUID requester = data.getClaimRequesterAt(my.getId(), gx, gz);
        if (requester == null) {
            serverPlayer.m_213846_(Component.m_237113_("§7Hier liegt keine offene Anfrage.")); return;
        }
        ServerPlayer rp = serverPlayer.m_20194_().m_6846_().m_11259_(requester);
        String rName = rp != null ? rp.m_7755_().getString()
                : requester.toString().substring(0, 8) + "...";
        ClaimCommands.acceptRequestsOf(serverPlayer, my, data, requester, rName);
    }

    /** Schaltet das Blinken offener Anfragen um (nur beim Annahme-Werkzeug). */
    public void tickMapBlink() {
        // Only pages of the exact form map:CX:CZ:accept react. Each call flips mapBlinkOn and
        // repaints the whole page, so the blink rate equals the call rate. Any other page is left
        // untouched, including its blink state.
        if (!page.startsWith("map:")) return;
        String[] parts = page.substring(4).split(":");
        if (parts.length != 3 || !parts[2].equals("accept")) return;
        mapBlinkOn = !mapBlinkOn;
        buildPage();
    }

    private static Item mapPaneItem(DyeColor c) {
        // Maps each of the sixteen DyeColor constants to its own item for nation cells. The switch
        // expression is exhaustive over the enum, so it needs no default branch.
        return switch (c) {
            case WHITE      -> Items.f_42176_;
            case ORANGE     -> Items.f_42177_;
            case MAGENTA    -> Items.f_42178_;
            case LIGHT_BLUE -> Items.f_42179_;
            case YELLOW     -> Items.f_42180_;
            case LIME       -> Items.f_42181_;
            case PINK       -> Items.f_42182_;
            case GRAY       -> Items.f_42183_;
            case LIGHT_GRAY -> Items.f_42184_;
            case CYAN       -> Items.f_42185_;
            case PURPLE     -> Items.f_42186_;
            case BLUE       -> Items.f_42187_;
            case BROWN      -> Items.f_42188_;
            case GREEN      -> Items.f_42189_;
            case RED        -> Items.f_42190_;
            case BLACK      -> Items.f_42191_;
        };
    }

    private static Item mapBlockItem(DyeColor c) {
        // Village counterpart of mapPaneItem, with one item per DyeColor constant, so a village
        // and a nation sharing a colour still show different items.
        return switch (c) {
            case WHITE      -> Items.f_42212_;
            case ORANGE     -> Items.f_42213_;
            case MAGENTA    -> Items.f_42214_;
            case LIGHT_BLUE -> Items.f_42215_;
            case YELLOW     -> Items.f_42216_;
            case LIME       -> Items.f_42217_;
            case PINK       -> Items.f_42218_;
            case GRAY       -> Items.f_42219_;
            case LIGHT_GRAY -> Items.f_42220_;
            case CYAN       -> Items.f_42221_;
            case PURPLE     -> Items.f_42222_;
            case BLUE       -> Items.f_42171_;
            case BROWN      -> Items.f_42172_;
            case GREEN      -> Items.f_42173_;
            case RED        -> Items.f_42174_;
            case BLACK      -> Items.f_42175_;
        };
    }

    // ── Diplomatie ───────────────────────────────────────────────────────────

    private void buildDiplomacy() {
        Nation my = viewerNation();
        if (my == null) { navigate("main"); return; }

        set(4, titem(Items.f_42436_, tr("diplomacy.title"),
                tr("diplomacy.hint")));

        // Every nation except the viewer's, in getAllNations order, feeds the paged list.
        List<Nation> others = data.getAllNations().stream()
                .filter(n -> !n.getId().equals(my.getId()))
                .collect(Collectors.toList());

        int start = pageOffset * CONTENT.length;
        int end   = Math.min(start + CONTENT.length, others.size());

        // The empty hint at slot 22 has no slotData entry and does nothing when clicked.
        if (others.isEmpty()) {
            set(22, titem(Items.f_42516_, tr("diplomacy.none")));
        }

        for (int i = start; i < end; i++) {
            Nation o        = others.get(i);
            boolean ally    = my.getAllies().contains(o.getId());
            boolean atWar   = data.areAtWar(my.getId(), o.getId());
            boolean nap     = my.hasNap(o.getId());

            // Status precedence is alliance, then war, then NAP, then neutral. A nation that is
            // both allied and at war is therefore shown as allied.
            Item icon       = ally  ? Items.f_42616_
                    : atWar ? Items.f_42613_
                    : nap   ? Items.f_42614_
                    :         Items.f_42516_;
            Component rel   = ally  ? tr("diplomacy.status_allied")
                    : atWar ? tr("diplomacy.status_war")
                    : nap   ? tr("diplomacy.status_nap")
                    :         tr("diplomacy.status_neutral");

            set(CONTENT[i - start], titem(icon, tr("common.plain_f", o.getName()),
                    tr("diplomacy.status", rel),
                    tr("diplomacy.members", o.getMembers().size()),
                    tr("diplomacy.click_options")));
            // handleList reads this entry and opens diplo:<id>.
            slotData.add("nation:" + o.getId());
        }
        pagination(others.size(), start, end);
        backBtn();
    }

    private void buildDiploDetail(String targetId) {
        Nation my  = viewerNation();
        Nation tgt = data.getNation(targetId);
        if (my == null || tgt == null) { navigate("diplomacy"); return; }

        boolean ally          = my.getAllies().contains(targetId);
        boolean atWar         = data.areAtWar(my.getId(), targetId);
        boolean nap           = my.hasNap(targetId);
        // The same query with its two nation ids swapped gives the incoming and outgoing flags;
        // the NAP pair below works the same way. Each slot's button then picks one of four states:
        // existing relation, request to accept, pending own request, or a fresh request.
        boolean incomingAlly  = data.hasIncomingAllianceRequest(targetId, my.getId());
        boolean outgoingAlly  = data.hasIncomingAllianceRequest(my.getId(), targetId);
        boolean incomingNap   = data.hasIncomingNapRequest(targetId, my.getId());
        boolean outgoingNap   = data.hasIncomingNapRequest(my.getId(), targetId);
        War war = atWar ? data.getWar(my.getId(), targetId) : null;

        // Header
        set(4, titem(Items.f_42516_, tr("common.plain_e", tgt.getName()),
                tr("diplo_detail.members", tgt.getMembers().size()),
                tr("diplo_detail.chunks", data.getTotalChunkCount(targetId))));

        // The peace and war layouts share slots 13 and 15 but give them different meanings, and
        // handleDiploDetail branches on the same atWar test, so both must change together. In war,
        // slot 13 offers a peace proposal when none is pending, acceptance when the other side
        // proposed, and a waiting notice when this nation proposed.
        if (!atWar) {
            // ── Friedenszustand: Bündnis + NAP + Krieg ─────────────────────

            // Bündnis (11)
            if (ally) {
                set(11, titem(Items.f_42110_, tr("diplo_detail.allied"),
                        tr("diplo_detail.break_ally")));
            } else if (incomingAlly) {
                set(11, titem(Items.f_42616_, tr("diplo_detail.accept_ally"),
                        tr("diplo_detail.accept_ally_desc", tgt.getName()),
                        tr("diplo_detail.click_accept")));
            } else if (outgoingAlly) {
                set(11, titem(Items.f_42490_, tr("diplo_detail.pending_ally"),
                        tr("diplo_detail.pending_ally_wait", tgt.getName())));
            } else {
                set(11, titem(Items.f_42616_, tr("diplo_detail.request_ally"),
                        tr("diplo_detail.request_ally_desc")));
            }

            // NAP (13)
            if (nap) {
                set(13, titem(Items.f_42517_, tr("diplo_detail.nap_active"),
                        tr("diplo_detail.break_nap")));
            } else if (incomingNap) {
                set(13, titem(Items.f_42614_, tr("diplo_detail.accept_nap"),
                        tr("diplo_detail.accept_nap_desc", tgt.getName()),
                        tr("diplo_detail.click_accept")));
            } else if (outgoingNap) {
                set(13, titem(Items.f_42490_, tr("diplo_detail.pending_nap"),
                        tr("diplo_detail.pending_nap_wait", tgt.getName())));
            } else {
                set(13, titem(Items.f_42614_, tr("diplo_detail.request_nap"),
                        tr("diplo_detail.request_nap_desc")));
            }

            // Krieg erklaeren (15)
            set(15, titem(Items.f_42383_, tr("diplo_detail.declare_war"),
                    nap ? tr("diplo_detail.declare_war_nap_blocked")
                        : tr("diplo_detail.declare_war_desc")));

        } else if (war != null) {
            // ── Kriegszustand: Fortschritt + Friedensoption + Call Allies ─
            boolean amDefender = my.getId().equals(war.getDefenderId());
            // The defender's starting count is stored on the war and the remaining count is the
            // live total, so captured = start - remaining.
            int defStart        = war.getDefenderStartChunks();
            int defRem          = data.getTotalChunkCount(war.getDefenderId());
            int defCaptured     = defStart - defRem;
            int neededPct       = (int) Math.round(LanveFenConfig.WAR_WIN_PERCENTAGE.get() * 100);
            // Worked example: 40 start chunks and 30 remaining give 10 captured and round(25.0) =
            // 25 percent; with WAR_WIN_PERCENTAGE 0.6, neededPct is 60. The value is capped at 100
            // and is 0 when the defender started with no chunks, which also avoids dividing by
            // zero.
            int currentPct      = defStart > 0
                    ? (int)Math.min(100, Math.round(100.0 * defCaptured / defStart))
                    : 0;
            // Verteidiger sieht Kapitulation, Angreifer den Eroberungsfortschritt
            Component progressLabel = amDefender
                    ? tr("diplo_detail.capitulation")
                    : tr("diplo_detail.conquest_progress");

            // Info-Knopf (22)
            set(22, titem(Items.f_42573_, tr("diplo_detail.war_status"),
                    tr("diplo_detail.progress_line", progressLabel, currentPct, neededPct),
                    tr("diplo_detail.captured", defCaptured, defStart)));

            // Friedensangebot (13)
            if (!war.hasPendingPeaceRequest()) {
                set(13, titem(Items.f_42503_, tr("diplo_detail.propose_peace"),
                        tr("diplo_detail.propose_peace_desc")));
            } else if (!my.getId().equals(war.getPeaceRequesterId())) {
                set(13, titem(Items.f_42503_, tr("diplo_detail.accept_peace"),
                        tr("diplo_detail.accept_peace_desc", tgt.getName())));
            } else {
                set(13, titem(Items.f_42490_, tr("diplo_detail.peace_pending"),
                        tr("diplo_detail.peace_pending_time", war.getPeaceMinutesLeft())));
            }

            // Verbündete rufen (15)
            if (!my.getAllies().isEmpty())
                set(15, titem(Items.f_42430_, tr("diplo_detail.call_ally"),
                        tr("diplo_detail.call_ally_desc")));
        }

        set(49, titem(Items.f_42412_, tr("diplo_detail.back")));
    }

    // ── Verbündeten in den Krieg rufen ───────────────────────────────────────

    private void buildCallAlly(String targetId) {
        Nation my  = viewerNation();
        Nation tgt = data.getNation(targetId);
        if (my == null || tgt == null) { navigate("diplomacy"); return; }

        set(4, titem(Items.f_42430_, tr("call_ally.title", tgt.getName()),
                tr("call_ally.hint")));

        // slot counts painted allies, not allies iterated. An ally id that no longer resolves is
        // skipped without leaving a gap or a slotData entry, and at most 28 allies are shown, with
        // no pagination.
        int slot = 0;
        for (String allyId : my.getAllies()) {
            if (slot >= CONTENT.length) break;
            Nation ally = data.getNation(allyId);
            if (ally == null) continue;
            boolean already = data.areAtWar(allyId, targetId); // schon im Krieg mit dem Ziel?
            set(CONTENT[slot], titem(already ? Items.f_42490_ : Items.f_42616_,
                    tr("common.plain_a", ally.getName()),
                    already ? tr("call_ally.already")
                            : tr("call_ally.click_call")));
            // An ally already at war with the target gets an empty entry, so its slot keeps its
            // place in the list but does nothing in handleCallAlly.
            slotData.add(already ? "" : "callally:" + allyId);
            slot++;
        }
        // The "none" hint depends on the ally set, not on how many slots were painted.
        if (my.getAllies().isEmpty()) {
            set(22, titem(Items.f_42127_, tr("call_ally.none")));
        }
        set(49, titem(Items.f_42412_, tr("call_ally.back")));
    }

    private void handleCallAlly(int slot, String targetId) {
        Nation my = viewerNation();
        if (my == null) return;
        // Clicks without leadership or CALL_ALLIES_TO_WAR are ignored silently.
        if (!viewerIsLeader(my) && !viewerHasPerm(my.getId(), Permission.CALL_ALLIES_TO_WAR)) return;

        int idx = contentIndex(slot);
        if (idx < 0 || idx >= slotData.size()) return;
        String entry = slotData.get(idx);
        if (!entry.startsWith("callally:")) return;

        String allyId = entry.substring(9);
        // A false result from sendWarCall is reported as a generic failure. Either way the view
        // returns to the diplo page for the target.
        if (data.sendWarCall(my.getId(), targetId, allyId)) {
            Nation ally = data.getNation(allyId);
            Nation target = data.getNation(targetId);
            // Verbündeten-Anführer benachrichtigen
            if (ally != null) notifyLeader(ally, "§cKriegsaufruf von §e" + my.getName()
                    + " §cgegen §e" + (target != null ? target.getName() : targetId)
                    + "§c! Siehe /nation gui → Krieg");
            serverPlayer.m_213846_(Component.m_237113_(
                    "§aKriegsaufruf an §e" + (ally != null ? ally.getName() : allyId) + " §agesendet."));
        } else {
            serverPlayer.m_213846_(Component.m_237113_("§cKriegsaufruf fehlgeschlagen (schon im Krieg?)."));
        }
        navigate("diplo:" + targetId);
    }

    // ── Krieg-Seite ──────────────────────────────────────────────────────────

    private void buildWar() {
        Nation my = viewerNation();
        if (my == null) { navigate("main"); return; }

        set(4, titem(Items.f_42383_, tr("war.title")));

        // Aktive Kriege sammeln
        List<War> myWars = data.getAllWars().stream()
                .filter(w -> w.involves(my.getId()))
                .collect(Collectors.toList());

        // Ausstehenden Kriegsaufruf anzeigen (statt der normalen Liste)
        WarCall wc = data.getPendingWarCall(my.getId());
        // A pending war call replaces the war list until it is answered. handleWarPage tests slots
        // 11 and 13 directly while the call exists, so the buttons and that handler must use the
        // same slot numbers.
        if (wc != null) {
            Nation caller = data.getNation(wc.getCallerNationId());
            Nation target = data.getNation(wc.getTargetNationId());
            String cn = caller != null ? caller.getName() : wc.getCallerNationId();
            String tn = target != null ? target.getName() : wc.getTargetNationId();
            set(4, titem(Items.f_42777_, tr("war.call_title", cn),
                    tr("war.call_against", tn),
                    tr("war.call_time", wc.getMinutesLeft())));
            // Annehmen / Ablehnen Buttons
            set(11, titem(Items.f_42616_, tr("war.accept"),
                    tr("war.accept_desc", tn)));
            set(13, titem(Items.f_42127_, tr("war.decline"),
                    tr("war.decline_desc")));
            slotData.add("accept_warcall");     // CONTENT[0] → slot 10
            slotData.add("");                    // CONTENT[1] → 11
            slotData.add("");                    // CONTENT[2] → 12
            slotData.add("");                    // CONTENT[3] → 13
            slotData.add("");                    // CONTENT[4] → 14
            slotData.add("");                    // CONTENT[5] → 15
            slotData.add("");                    // CONTENT[6] → 16
            slotData.add("decline_warcall");     // CONTENT[7] → 19
            backBtn();
            return;  // Normale Kriegsliste nicht anzeigen solange Aufruf offen
        }

        if (myWars.isEmpty()) {
            set(22, titem(Items.f_42540_, tr("war.none"),
                    tr("war.none_desc")));
        } else {
            // Wars are paged like the other lists, 28 per page from pageOffset*28.
            int start = pageOffset * CONTENT.length;
            int end   = Math.min(start + CONTENT.length, myWars.size());
            for (int i = start; i < end; i++) {
                War w       = myWars.get(i);
                String oppId= w.getOpponent(my.getId());
                Nation opp  = data.getNation(oppId);
                String oppName = opp != null ? opp.getName() : oppId;
                // Progress is worked out the same way as on the diplo detail page; only the label
                // differs between defender and attacker.
                boolean amDefender = my.getId().equals(w.getDefenderId());
                int defStart   = w.getDefenderStartChunks();
                int defRem     = data.getTotalChunkCount(w.getDefenderId());
                int defCaptured= defStart - defRem;
                int neededPct  = (int) Math.round(LanveFenConfig.WAR_WIN_PERCENTAGE.get() * 100);
                int currentPct = defStart > 0
                        ? (int)Math.min(100, Math.round(100.0 * defCaptured / defStart))
                        : 0;
                Component progressLabel = amDefender
                        ? tr("diplo_detail.capitulation")
                        : tr("diplo_detail.conquest_progress");
                Component peace  = w.hasPendingPeaceRequest()
                        ? tr("war.peace_pending", w.getPeaceMinutesLeft())
                        : tr("war.click_options");

                set(CONTENT[i - start], titem(Items.f_42383_,
                        tr("war.entry_title", oppName),
                        tr("diplo_detail.progress_line", progressLabel, currentPct, neededPct),
                        tr("war.chunks_captured", defCaptured, defStart),
                        peace));
                // The entry stores the opponent id, so handleWarPage can open either the peace
                // review or the diplo page for that nation.
                slotData.add("nation:" + oppId);
            }
            pagination(myWars.size(), start, end);
        }
        backBtn();
    }

    // ── Rollen-Übersicht ─────────────────────────────────────────────────────

    private void buildRoles() {
        Nation n = viewerNation();
        if (n == null) { navigate("main"); return; }
        // canManage only changes the header text here; role edits are checked again in their own
        // handlers.
        boolean canManage = viewerIsLeader(n) || viewerHasPerm(n.getId(), Permission.ASSIGN_ROLES);

        set(4, titem(Items.f_42656_, tr("roles.title", n.getName()),
                tr("roles.hint"),
                canManage ? tr("roles.can_manage") : tr("roles.view_only")));

        // Neue Rolle erstellen
        if (viewerIsLeader(n)) {
            // Only non-preset roles count against MAX_CUSTOM_ROLES. handleRolesPage repeats the
            // same count before it creates a role.
            long custom = n.getRoles().values().stream().filter(r -> !r.isPreset()).count();
            int maxRoles = LanveFenConfig.MAX_CUSTOM_ROLES.get();
            if (custom < maxRoles)
                set(8, titem(Items.f_42540_, tr("roles.new_role"),
                        tr("roles.new_role_desc", custom, maxRoles)));
        }

        List<NationRole> roles = new ArrayList<>(n.getRoles().values());
        // Sorted by descending priority, so roles with priorities 20, 90 and 50 are listed as 90,
        // 50, 20.
        roles.sort((a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
        int start = pageOffset * CONTENT.length;
        int end   = Math.min(start + CONTENT.length, roles.size());

        for (int i = start; i < end; i++) {
            NationRole r = roles.get(i);
            // The count is shown against Permission.values().length, the total number of
            // permissions.
            Component permCount = tr("roles.perm_count", r.getPermissions().size(), Permission.values().length);
            Component preset = r.isPreset() ? tr("roles.preset") : tr("roles.custom");
            // The switch expression covers all three categories and needs no default.
            Item icon = switch (r.getCategory()) {
                case MILITARY -> Items.f_42383_;
                case CIVIL    -> Items.f_42405_;
                case BOTH     -> Items.f_42686_;
            };
            set(CONTENT[i - start], titem(icon,
                    tr("common.plain_role", r.formattedName(), r.getPriority()),
                    permCount, preset, tr("roles.click_edit")));
            slotData.add("role:" + r.getId());
        }
        pagination(roles.size(), start, end);
        backBtn();
    }

    // ── Rolle bearbeiten ─────────────────────────────────────────────────────

    private void buildRoleEdit(String roleId) {
        Nation n = viewerNation();
        if (n == null) { navigate("roles"); return; }
        NationRole role = n.getRole(roleId);
        if (role == null) { navigate("roles"); return; }
        // Leadership gates renaming and deleting. The category and priority buttons are shown to
        // everyone, but handleRoleEdit acts on them only for leaders or holders of ASSIGN_ROLES.
        boolean isLeader = viewerIsLeader(n);

        set(4, titem(Items.f_42656_, tr("role_edit.title", role.formattedName()),
                role.isPreset() ? tr("role_edit.preset") : tr("role_edit.custom"),
                tr("role_edit.category", role.getCategory().name()),
                tr("role_edit.priority", role.getPriority())));

        // Name ändern (nur Leader)
        if (isLeader)
            set(10, titem(Items.f_42614_, tr("role_edit.name_change"),
                    tr("role_edit.name_current", role.getDisplayName()),
                    tr("role_edit.name_hint")));

        // Kategorie zyklen
        set(12, titem(Items.f_42517_, tr("role_edit.category_btn", role.getCategory().name()),
                tr("role_edit.category_hint"),
                tr("role_edit.category_options")));

        // Priorität
        set(14, titem(Items.f_42412_, tr("role_edit.priority_up"),
                tr("role_edit.priority_current", role.getPriority()),
                tr("role_edit.priority_higher")));
        set(16, titem(Items.f_42412_, tr("role_edit.priority_down"),
                tr("role_edit.priority_current", role.getPriority())));

        // Berechtigungen
        set(22, titem(Items.f_42690_, tr("role_edit.manage_perms"),
                tr("role_edit.active_count", role.getPermissions().size()),
                tr("role_edit.perms_hint")));

        // Löschen (nur custom, nur Leader)
        if (!role.isPreset() && isLeader)
            set(31, titem(Items.f_42127_, tr("role_edit.delete"),
                    tr("role_edit.delete_desc")));

        set(49, titem(Items.f_42412_, tr("role_edit.back")));
    }

    // ── Berechtigungen vergeben ───────────────────────────────────────────────

    private void buildRolePerms(String roleId) {
        Nation n = viewerNation();
        if (n == null) { navigate("roles"); return; }
        NationRole role = n.getRole(roleId);
        // A role id that no longer resolves redirects to the role editor, which in turn falls back
        // to the role list.
        if (role == null) { navigate("role_edit:" + roleId); return; }

        // With 16 PERM_SLOTS, pages = ceil(count / 16). For example 20 permissions give (20 + 15)
        // / 16 = 2 pages, the second showing permissions 16 to 19 in the first four slots. An
        // out-of-range pageOffset is reset to 0.
        Permission[] perms = Permission.values();
        int per   = PERM_SLOTS.length;
        int pages = (perms.length + per - 1) / per;
        if (pageOffset >= pages) pageOffset = 0;
        int startIdx = pageOffset * per;

        set(4, titem(Items.f_42690_, tr("role_perms.title", role.formattedName()),
                tr("role_perms.hint"),
                tr("role_perms.legend"),
                tr("role_perms.page", pageOffset + 1, pages)));

        // Stops at the 16th slot or at the end of the enum, whichever comes first; unused
        // permission slots stay filler.
        for (int i = 0; i < per && startIdx + i < perms.length; i++) {
            Permission perm = perms[startIdx + i];
            boolean active  = role.hasPermission(perm);
            Item icon       = active ? Items.f_42540_ : Items.f_42497_;
            Component status = active ? tr("role_perms.active") : tr("role_perms.inactive");
            Component cat   = perm.category == Permission.Category.MILITARY
                    ? tr("role_perms.cat_military")
                    : tr("role_perms.cat_civil");
            set(PERM_SLOTS[i], titem(icon,
                    tr(active ? "common.plain_a" : "common.plain_c", perm.displayName), cat,
                    tr("common.plain_desc", perm.description),
                    status));
        }

        // These arrows use the same slots and item as pagination(), so handleClick's shared 45/53
        // handling pages through permissions. Its next check depends on this item being in slot
        // 53.
        if (pageOffset > 0) set(45, titem(Items.f_42412_, tr("role_perms.prev_page")));
        if (startIdx + per < perms.length) set(53, titem(Items.f_42412_, tr("role_perms.next_page")));
        set(49, titem(Items.f_42412_, tr("role_perms.back")));
    }

    // ── Rolle + Leader-Aktionen für Mitglied ─────────────────────────────────

    private void buildMemberRole(String uuidStr) {
        // The target is parsed from the page key. An offline target is shown by the first 8
        // characters of that key.
        UUID target = UUID.fromString(uuidStr);
        Nation n    = viewerNation();
        if (n == null) { navigate("members"); return; }
        ServerPlayer tp = serverPlayer.m_20194_().m_6846_().m_11259_(target);
        String tName = tp != null ? tp.m_7755_().getString() : uuidStr.substring(0, 8) + "...";

        NationRole curMil = n.getMilitaryRoleId(target) != null
                ? n.getRole(n.getMilitaryRoleId(target)) : null;
        NationRole curCiv = n.getCivilRoleId(target) != null
                ? n.getRole(n.getCivilRoleId(target)) : null;

        // Kopf
        set(4, playerHeadT(target, tr("member_role.title", tName),
                tr("member_role.military",
                    curMil != null ? curMil.formattedName() : tr("member_role.military_none")),
                tr("member_role.civil",
                    curCiv != null ? curCiv.formattedName() : tr("member_role.civil_none"))));

        // Vergebbare Rollen (ohne Leader-Preset), nach Priorität absteigend
        List<NationRole> roles = new ArrayList<>(n.getRoles().values());
        roles.sort((a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
        // The viewer's own priority bounds which roles are labelled assignable below.
        int myPriority = viewerPriority(n);
        int slot = 0;
        for (NationRole r : roles) {
            if (slot >= CONTENT.length) break;
            // The leader preset is never listed, so it cannot be assigned here; leadership changes
            // only through slot 51.
            if (r.getId().equals("preset_leader")) continue; // nicht direkt vergeben
            // canAssign only picks the label. Leaders and admins may assign any listed role;
            // others only roles with a strictly lower priority, so priority 50 may assign 40 but
            // not 50. The data-layer call decides the real outcome on click.
            boolean canAssign = viewerIsLeader(n)
                    || r.getPriority() < myPriority;
            Component canStr = canAssign ? tr("member_role.can_assign") : tr("member_role.cannot_assign");
            set(CONTENT[slot], titem(
                    r.getCategory() == NationRole.RoleCategory.MILITARY ? Items.f_42383_
                    : r.getCategory() == NationRole.RoleCategory.CIVIL ? Items.f_42405_ : Items.f_42686_,
                    tr("member_role.role_priority", r.formattedName(), r.getPriority()), canStr));
            // One entry per role serves both assignments: the mouse button at click time chooses
            // military or civil, whatever the prefix says. handleMemberRole reads only the role id
            // from this entry and takes the target from the page key.
            slotData.add("assign_mil:" + r.getId() + ":" + uuidStr);
            slot++;
        }

        // Rollen entfernen
        set(45, titem(Items.f_42500_, tr("member_role.remove_military"),
                tr("member_role.remove_military_desc")));
        set(47, titem(Items.f_42500_, tr("member_role.remove_civil"),
                tr("member_role.remove_civil_desc")));

        // Leader-Aktionen (nur Leader)
        if (viewerIsLeader(n) && !target.equals(serverPlayer.m_20148_())) {
            // Leader actions are hidden from non-leaders and on the viewer's own head. A co-leader
            // target gets a demote button, any other target except the founder gets a promote
            // button, and the founder gets neither.
            if (n.isCoLeader(target)) {
                set(51, titem(Items.f_42476_, tr("member_role.remove_leader"),
                        tr("member_role.remove_leader_desc", tName)));
            } else if (!n.isFounder(target)) {
                set(51, titem(Items.f_42476_, tr("member_role.make_leader"),
                        tr("member_role.make_leader_desc1", tName),
                        tr("member_role.make_leader_desc2")));
            }
        }

        // Kicken
        set(44, titem(Items.f_42127_, tr("member_role.kick"),
                tr("member_role.kick_desc", tName)));

        set(49, titem(Items.f_42412_, tr("member_role.back")));
    }

    // ── Frieden vorschlagen ───────────────────────────────────────────────────

    private void buildPeacePropose(String targetId) {
        Nation my  = viewerNation();
        Nation tgt = data.getNation(targetId);
        if (my == null || tgt == null) { navigate("war"); return; }

        set(4, titem(Items.f_42503_, tr("peace_propose.title", tgt.getName()),
                tr("peace_propose.hint")));

        set(20, titem(Items.f_42540_, tr("peace_propose.white_peace"),
                tr("peace_propose.white_peace_l1"),
                tr("peace_propose.white_peace_l2"),
                tr("peace_propose.click_offer")));

        set(24, titem(Items.f_42616_, tr("peace_propose.return_villages"),
                tr("peace_propose.return_villages_l1"),
                tr("peace_propose.return_villages_l2", tgt.getName()),
                tr("peace_propose.click_offer")));

        // Laufende Vorschläge der Gegenseite anzeigen
        PeaceProposal incoming = data.getIncomingProposal(my.getId(), targetId);
        // An open counter-proposal from the target is shown for information only; it has no click
        // action on this page.
        if (incoming != null) {
            set(31, titem(Items.f_42516_, tr("peace_propose.incoming", tgt.getName()),
                    tr("peace_propose.incoming_term", incoming.proposerTerm.displayName),
                    tr("peace_propose.incoming_time", incoming.getMinutesLeft()),
                    tr("peace_propose.incoming_hint")));
        }

        set(49, titem(Items.f_42412_, tr("peace_propose.back")));
    }

    // ── Friedensvorschlag prüfen ──────────────────────────────────────────────

    private void buildPeaceReview(String proposerNationId) {
        Nation my      = viewerNation();
        Nation proposer= data.getNation(proposerNationId);
        // The proposal is only looked up when the proposer nation exists. Any missing piece sends
        // the viewer back to the war page.
        PeaceProposal proposal = proposer != null
                ? data.getIncomingProposal(my != null ? my.getId() : "", proposerNationId)
                : null;

        if (my == null || proposer == null || proposal == null) { navigate("war"); return; }

        set(4, titem(Items.f_42503_, tr("peace_review.title", proposer.getName()),
                tr("peace_review.term", proposal.proposerTerm.displayName),
                tr("peace_review.desc", proposal.proposerTerm.description),
                tr("peace_review.time", proposal.getMinutesLeft())));

        set(20, titem(Items.f_42540_, tr("peace_review.accept"),
                tr("peace_review.accept_desc", proposal.proposerTerm.displayName)));

        set(24, titem(Items.f_42539_, tr("peace_review.counter"),
                tr("peace_review.counter_desc")));

        set(28, titem(Items.f_42497_, tr("peace_review.decline"),
                tr("peace_review.decline_desc")));

        set(49, titem(Items.f_42412_, tr("peace_review.back")));
    }

    // ============================================================
    // KLICK-HANDLER
    // ============================================================

    private void handleClick(int slot, int button) {

        // ── Globale Heim- und Zurück-Buttons (Slot 49) ──────────────────────
        if (slot == 49) {
            // Slot 49 means back on every page. Main and the map close the menu, detail pages
            // return to their parent, and any other page, including top-level lists and the peace
            // pages, returns to main.
            if (page.equals("main"))                             serverPlayer.m_6915_();
            else if (page.startsWith("diplo:"))                  navigate("diplomacy");
            else if (page.startsWith("call_ally:"))              navigate("diplo:" + page.substring(10));
            else if (page.startsWith("role_edit:"))              navigate("roles");
            else if (page.startsWith("role_perms:"))             navigate("role_edit:" + page.substring(11));
            else if (page.startsWith("mbr_role:"))               navigate("members");
            else if (page.startsWith("village_detail:"))         navigate("villages");
            else if (page.startsWith("village_members:"))        navigate("village_detail:" + page.substring(16));
            else if (page.startsWith("village_leader:"))         navigate("village_detail:" + page.substring(15));
            else if (page.startsWith("map:"))                    serverPlayer.m_6915_(); // Map → schliessen
            else                                                 navigate("main");
            return;
        }

        // ── Globale Paginierungs-Buttons (Slots 45/53) ──────────────────────
        // Auf der Karte ist 53 der Zentrieren-Knopf; dort keine Paginierung.
        if (!page.startsWith("map:")) {
            // Prev works whenever pageOffset > 0, whatever slot 45 shows. Next fires only when
            // slot 53 holds the arrow item that pagination() or buildRolePerms put there, so
            // filler in slot 53 on the last page does nothing.
            if  (slot == 45 && pageOffset > 0)  { pageOffset--; buildPage(); return; }
            if  (slot == 53 && inv.m_8020_(53).m_41720_() == Items.f_42412_) { pageOffset++; buildPage(); return; }
        }

        // ── Seitenspezifische Handler ────────────────────────────────────────
        switch (page) {
            // "members" has no case because the click override handles that page before
            // handleClick is reached. "claims" has none either, so only its back button reacts.
            case "main"        -> handleMain(slot);
            case "nation_info" -> handleNationInfo(slot);
            case "diplomacy"   -> handleList(slot, "nation:");
            case "villages"    -> handleVillageList(slot);
            case "war"         -> handleWarPage(slot);
            case "roles"       -> handleRolesPage(slot);
            default -> {
                if      (page.startsWith("diplo:"))           handleDiploDetail(slot, page.substring(6));
                else if (page.startsWith("call_ally:"))       handleCallAlly(slot, page.substring(10));
                else if (page.startsWith("role_edit:"))       handleRoleEdit(slot, page.substring(10), button);
                else if (page.startsWith("role_perms:"))      handleRolePerms(slot, page.substring(11));
                else if (page.startsWith("mbr_role:"))        handleMemberRole(slot, button);
                else if (page.startsWith("peace_propose:"))   handlePeacePropose(slot, page.substring(14));
                else if (page.startsWith("peace_review:"))    handlePeaceReview(slot, page.substring(13));
                else if (page.startsWith("village_detail:"))  handleVillageDetail(slot, page.substring(15));
                else if (page.startsWith("village_members:")) handleVillageMembersClick(slot, page.substring(16));
                else if (page.startsWith("village_leader:"))  handleVillageLeaderClick(slot, page.substring(15));
                else if (page.startsWith("map:"))              handleMapClick(slot, page.substring(4));
            }
        }
    }

    // ── Hauptmenü ────────────────────────────────────────────────────────────

    private void handleMain(int slot) {
        switch (slot) {
            // These slots mirror the buttons placed in buildMain.
            case 10 -> navigate("nation_info");
            case 13 -> navigate("members");
            case 16 -> navigate("claims");
            // The map opens centred on the player's current chunk with the inspect tool, which
            // needs no permission.
            case 22 -> { // Chunk-Karte: zentriert auf Spielerposition, Info-Tool
                ChunkPos p = serverPlayer.m_146902_();
                navigate("map:" + p.f_45578_ + ":" + p.f_45579_ + ":inspect");
            }
            case 28 -> navigate("villages");
            case 31 -> navigate("diplomacy");
            case 34 -> navigate("war");
            case 37 -> navigate("roles");
        }
    }

    // ── Nation-Info Handler ──────────────────────────────────────────────────

    private void handleNationInfo(int slot) {
        Nation n = viewerNation();
        if (n == null) return;
        // Anführer-Rang aufgeben
        if (slot == 40 && !adminMode() && n.isCoLeader(serverPlayer.m_20148_())) {
            if (data.resignLeadership(n.getId(), serverPlayer.m_20148_())) {
                serverPlayer.m_213846_(Component.m_237113_("§eDu hast deinen Anfuehrer-Rang aufgegeben."));
                navigate("nation_info");
            } else {
                serverPlayer.m_213846_(Component.m_237113_("§cRuecktritt nicht moeglich."));
            }
        }
    }

    // ── Listen mit PageOffset (Villages, Diplomacy) ──────────────────────────

    private void handleList(int slot, String prefix) {
        // Content clicks on the diplomacy list open the detail page for the stored nation id.
        // Filler or out-of-range slots are ignored.
        int idx = contentIndex(slot);
        if (idx < 0 || idx >= slotData.size()) return;
        String entry = slotData.get(idx);
        if (entry.startsWith("nation:"))
            navigate("diplo:" + entry.substring(7));
    }

    private void handleVillageList(int slot) {
        // Only entries with the "village:" prefix react, so the empty placeholders for missing
        // villages stay inert.
        int idx = contentIndex(slot);
        if (idx < 0 || idx >= slotData.size()) return;
        String entry = slotData.get(idx);
        if (!entry.startsWith("village:")) return;
        navigate("village_detail:" + entry.substring(8));
    }

    private void handleVillageDetail(int slot, String vid) {
        Nation n = viewerNation();
        Village v = data.getVillage(vid);
        if (n == null || v == null) return;
        // Permissions are recomputed here instead of trusting the labels painted earlier.
        boolean canPromote = viewerIsLeader(n) || viewerHasPerm(n.getId(), Permission.PROMOTE_VILLAGE);
        boolean canDemote  = viewerIsLeader(n) || viewerHasPerm(n.getId(), Permission.DEMOTE_VILLAGE);
        boolean canAssignLeader = viewerIsLeader(n) || viewerHasPerm(n.getId(), Permission.ASSIGN_VILLAGE_LEADER);

        if (slot == 11) {
            if (!canPromote) { serverPlayer.m_213846_(Component.m_237113_("§cKeine Berechtigung.")); return; }
            if (v.getTier().isMax()) { serverPlayer.m_213846_(Component.m_237113_("§cHoechster Rang bereits erreicht.")); return; }
            // Capital City nur 1x pro Nation
            if (v.getTier().next() == VillageTier.CAPITAL_CITY && v.getNationId() != null) {
                // Promotion into CAPITAL_CITY is refused while a different village of the same
                // nation already holds that tier; the village reported as capital itself passes.
                Village existingCapital = data.getCapitalVillage(v.getNationId());
                if (existingCapital != null && !existingCapital.getId().equals(vid)) {
                    serverPlayer.m_213846_(Component.m_237113_(
                            "§cDeine Nation hat bereits eine Capital City: §e" + existingCapital.getName() + "§c."));
                    return;
                }
            }
            // After promoting or demoting, the page is rebuilt in place so the tier line and the
            // max/min texts refresh.
            data.promoteVillage(vid);
            serverPlayer.m_213846_(Component.m_237113_(
                    "§aDorf ist jetzt §e" + v.getTier().displayName + "§a."));
            buildPage();
        } else if (slot == 13) {
            if (!canDemote) { serverPlayer.m_213846_(Component.m_237113_("§cKeine Berechtigung.")); return; }
            if (v.getTier().isMin()) { serverPlayer.m_213846_(Component.m_237113_("§cNiedrigster Rang bereits erreicht.")); return; }
            data.demoteVillage(vid);
            serverPlayer.m_213846_(Component.m_237113_(
                    "§eDorf ist jetzt §f" + v.getTier().displayName + "§e."));
            buildPage();
        } else if (slot == 20) {
            navigate("village_members:" + vid);
        } else if (slot == 24 && canAssignLeader) {
            // The leader-pick page is opened only with permission, matching the button hidden in
            // buildVillageDetail.
            navigate("village_leader:" + vid);
        }
    }

    private void handleVillageMembersClick(int slot, String vid) {
        Nation n = viewerNation();
        Village v = data.getVillage(vid);
        if (n == null || v == null) return;
        boolean canManage = viewerIsLeader(n) || viewerHasPerm(n.getId(), Permission.MANAGE_VILLAGE_MEMBERS);
        // The entry is parsed before the permission check, so clicks on filler stay silent and
        // only real member clicks produce the permission message.
        int idx = contentIndex(slot);
        if (idx < 0 || idx >= slotData.size()) return;
        String entry = slotData.get(idx);
        if (!entry.startsWith("member:")) return;
        UUID target = UUID.fromString(entry.substring(7));
        if (!canManage) { serverPlayer.m_213846_(Component.m_237113_("§cKeine Berechtigung.")); return; }
        // The village leader can never be kicked from here; a new leader has to be assigned first.
        if (v.isLeader(target)) { serverPlayer.m_213846_(Component.m_237113_("§cDer Dorfvorsteher kann nicht gekickt werden.")); return; }
        ServerPlayer kicked = serverPlayer.m_20194_().m_6846_().m_11259_(target);
        // The fallback name is entry.substring(7, 15): the first 8 UUID characters after the
        // 7-character "member:" prefix.
        String kickedName = kicked != null ? kicked.m_7755_().getString() : entry.substring(7, 15);
        data.removeVillageMember(vid, target);
        if (kicked != null) kicked.m_213846_(Component.m_237113_("§c[LanveFen] Du wurdest aus §e" + v.getName() + " §cgekickt."));
        serverPlayer.m_213846_(Component.m_237113_("§e" + kickedName + " §7wurde aus §f" + v.getName() + " §7gekickt."));
        buildPage();
    }

    private void handleVillageLeaderClick(int slot, String vid) {
        Nation n = viewerNation();
        Village v = data.getVillage(vid);
        if (n == null || v == null) return;
        if (!viewerIsLeader(n) && !viewerHasPerm(n.getId(), Permission.ASSIGN_VILLAGE_LEADER)) return;
        int idx = contentIndex(slot);
        if (idx < 0 || idx >= slotData.size()) return;
        String entry = slotData.get(idx);
        if (!entry.startsWith("member:")) return;
        UUID target = UUID.fromString(entry.substring(7));
        // Clicking the current leader is a no-op. A successful change notifies the new leader if
        // online and returns to the detail page.
        if (v.isLeader(target)) return;
        data.setVillageLeader(vid, target);
        ServerPlayer newLeader = serverPlayer.m_20194_().m_6846_().m_11259_(target);
        String name = newLeader != null ? newLeader.m_7755_().getString() : entry.substring(7, 15);
        if (newLeader != null) newLeader.m_213846_(Component.m_237113_(
                "§6[LanveFen] §aDu bist jetzt Dorfvorsteher von §e" + v.getName() + "§a!"));
        serverPlayer.m_213846_(Component.m_237113_(
                "§a" + name + " §7ist jetzt Dorfvorsteher von §f" + v.getName() + "§7."));
        navigate("village_detail:" + vid);
    }

    // ── Krieg-Seite ──────────────────────────────────────────────────────────

    private void handleWarPage(int slot) {
        Nation my = viewerNation();
        if (my == null) return;

        // Kriegsaufruf-Buttons
        WarCall wc = data.getPendingWarCall(my.getId());
        if (wc != null) {
            // Accepting needs ACCEPT_WAR_CALL; leadership alone is not tested here. A successful
            // accept is announced to every player, and the page reloads either way.
            if (slot == 11) { // Annehmen
                if (!viewerHasPerm(my.getId(), Permission.ACCEPT_WAR_CALL)) {
                    serverPlayer.m_213846_(Component.m_237113_("§cKeine Berechtigung.")); return;
                }
                if (data.acceptWarCall(my.getId())) {
                    Nation tgt = data.getNation(wc.getTargetNationId());
                    serverPlayer.m_20194_().m_6846_().m_240416_(
                            Component.m_237113_("§6[LanveFen] §c[KRIEG] §e" + my.getName()
                            + " §cat der Seite von §e" + data.getNation(wc.getCallerNationId()).getName()
                            + " §cden Krieg gegen §e" + (tgt != null ? tgt.getName() : "?")
                            + " §cbeigetreten!"), false);
                }
                navigate("war");
            } else if (slot == 13) { // Ablehnen
                // Declining returns to the war page, which then shows the normal list again once
                // the call is gone.
                data.declineWarCall(my.getId());
                navigate("war");
            }
            // While a call is pending, every other click on this page is swallowed.
            return;
        }

        int idx = contentIndex(slot);
        if (idx < 0 || idx >= slotData.size()) return;
        String entry = slotData.get(idx);
        if (!entry.startsWith("nation:")) return;
        String oppId = entry.substring(7);

        // Eingehenden Frieden direkt bearbeiten
        PeaceProposal incoming = data.getIncomingProposal(my.getId(), oppId);
        // An open proposal from that opponent takes priority and opens the review page; otherwise
        // the diplo detail page opens.
        if (incoming != null) {
            navigate("peace_review:" + oppId);
        } else {
            navigate("diplo:" + oppId);
        }
    }

    // ── Rollen-Übersicht Handler ─────────────────────────────────────────────

    private void handleRolesPage(int slot) {
        Nation n = viewerNation();
        if (n == null) return;
        // Slot 8 creates a role only for leaders and only below MAX_CUSTOM_ROLES, matching the
        // button's visibility in buildRoles.
        if (slot == 8 && viewerIsLeader(n)) {
            long custom = n.getRoles().values().stream().filter(r -> !r.isPreset()).count();
            if (custom < LanveFenConfig.MAX_CUSTOM_ROLES.get()) {
                // The id comes from the current time in milliseconds. The new role starts as
                // CIVIL, priority 20 and non-preset, and its editor opens straight away.
                String newId = "custom_" + System.currentTimeMillis();
                NationRole newRole = new NationRole(newId, "Neue Rolle",
                        NationRole.RoleCategory.CIVIL, 20, false);
                data.addCustomRole(n.getId(), newRole);
                navigate("role_edit:" + newId);
            }
            return;
        }
        int idx = contentIndex(slot);
        if (idx < 0 || idx >= slotData.size()) return;
        String entry = slotData.get(idx);
        if (entry.startsWith("role:")) navigate("role_edit:" + entry.substring(5));
    }

    // ── Rolle bearbeiten Handler ─────────────────────────────────────────────

    private void handleRoleEdit(int slot, String roleId, int button) {
        Nation n = viewerNation();
        if (n == null) return;
        NationRole role = n.getRole(roleId);
        if (role == null) return;
        boolean leader = viewerIsLeader(n);
        boolean canManage = leader || viewerHasPerm(n.getId(), Permission.ASSIGN_ROLES);

        if (slot == 10 && leader) {
            // Name ändern
            serverPlayer.m_6915_();
            ChatInputHandler.PENDING_ROLE_NAME.put(serverPlayer.m_20148_(), n.getId() + ":" + roleId);
            serverPlayer.m_213846_(Component.m_237113_(
                    "§eTippe den neuen Rollennamen im Chat (oder §7'abbrechen'§e):"));
        } else if (slot == 12 && canManage) {
            // Kategorie zyklen: MILITARY → CIVIL → BOTH → MILITARY
            NationRole.RoleCategory next = switch (role.getCategory()) {
                // Cycles MILITARY to CIVIL to BOTH and back to MILITARY.
                case MILITARY -> NationRole.RoleCategory.CIVIL;
                case CIVIL    -> NationRole.RoleCategory.BOTH;
                case BOTH     -> NationRole.RoleCategory.MILITARY;
            };
            // The role object is changed in place, then data.m_77762_() is called and the page
            // rebuilt. The priority and permission changes follow the same pattern.
            role.setCategory(next);
            data.m_77762_();
            buildPage();
        } else if (slot == 14 && canManage) {
            // Steps of 5 clamped to the range 1 to 99: 97 goes up to 99 and 3 goes down to 1.
            role.setPriority(Math.min(99, role.getPriority() + 5));
            data.m_77762_();
            buildPage();
        } else if (slot == 16 && canManage) {
            role.setPriority(Math.max(1, role.getPriority() - 5));
            data.m_77762_();
            buildPage();
        } else if (slot == 22) {
            navigate("role_perms:" + roleId);
        } else if (slot == 31 && !role.isPreset() && leader) {
            // Deleting is limited to custom roles and leaders, matching the button's visibility,
            // and returns to the role list.
            data.deleteRole(n.getId(), roleId);
            navigate("roles");
        }
    }

    // ── Berechtigungen vergeben Handler ──────────────────────────────────────

    private void handleRolePerms(int slot, String roleId) {
        Nation n = viewerNation();
        if (n == null) return;
        NationRole role = n.getRole(roleId);
        if (role == null) return;
        // Clicks without leadership or ASSIGN_ROLES are ignored silently.
        if (!viewerIsLeader(n) && !viewerHasPerm(n.getId(), Permission.ASSIGN_ROLES)) return;

        Permission[] perms = Permission.values();
        for (int i = 0; i < PERM_SLOTS.length; i++) {
            if (PERM_SLOTS[i] == slot) {
                // Index = pageOffset * 16 + position in PERM_SLOTS. For example page 1, slot 12
                // (position 1) toggles permission 17. Positions past the last permission do
                // nothing.
                int idx = pageOffset * PERM_SLOTS.length + i;
                if (idx < perms.length) {
                    role.togglePermission(perms[idx]);
                    data.m_77762_();
                    buildPage();
                }
                return;
            }
        }
    }

    // ── Rolle + Aktionen Handler ─────────────────────────────────────────────

    private void handleMemberRole(int slot, int button) {
        Nation n = viewerNation();
        if (n == null) return;
        // The page is "mbr_role:<uuid>"; stripping the 9-character prefix leaves the target UUID.
        String pageStr = page.substring(9);

        UUID target = UUID.fromString(pageStr);

        // Rollen entfernen
        if (slot == 45) { // Militärrolle entfernen
            // A null role id clears the assignment. The change runs under actingUuid(), so the
            // data layer applies its own rank checks.
            data.assignMilitaryRole(n.getId(), target, null, actingUuid());
            buildPage(); return;
        }
        if (slot == 47) { // Zivilrolle entfernen
            data.assignCivilRole(n.getId(), target, null, actingUuid());
            buildPage(); return;
        }

        // Leader-Aktionen
        if (slot == 51) { // Zum Leader machen / Leader absetzen
            // The same conditions that show slot 51 in buildMemberRole are checked again. Whether
            // the target is a co-leader decides between demotion and promotion.
            if (viewerIsLeader(n) && !target.equals(serverPlayer.m_20148_())) {
                if (n.isCoLeader(target)) {
                    if (data.demoteLeader(n.getId(), target, actingUuid()))
                        serverPlayer.m_213846_(Component.m_237113_("§eLeader-Rang entfernt."));
                } else {
                    if (data.promoteToLeader(n.getId(), target, actingUuid())) {
                        serverPlayer.m_213846_(Component.m_237113_("§aZum Leader ernannt."));
                        // Neuen Leader benachrichtigen
                        ServerPlayer tp = serverPlayer.m_20194_().m_6846_().m_11259_(target);
                        if (tp != null) tp.m_213846_(Component.m_237113_(
                                "§6[LanveFen] §aDu bist jetzt Leader von §e" + n.getName() + "§a!"));
                    } else {
                        serverPlayer.m_213846_(Component.m_237113_("§cBefoerderung nicht moeglich."));
                    }
                }
                buildPage();
            }
            return;
        }

        // Kicken
        if (slot == 44) {
            // Kicking needs KICK_MEMBERS through viewerHasPerm, and the leader can never be
            // kicked. Success returns to the member list.
            if (!viewerHasPerm(n.getId(), Permission.KICK_MEMBERS)) {
                serverPlayer.m_213846_(Component.m_237113_("§cKeine Berechtigung.")); return;
            }
            if (n.isLeader(target)) { serverPlayer.m_213846_(Component.m_237113_("§cKann den Anfuehrer nicht kicken.")); return; }
            ServerPlayer kicked = serverPlayer.m_20194_().m_6846_().m_11259_(target);
            String kickedName = kicked != null ? kicked.m_7755_().getString() : pageStr.substring(0, 8);
            data.removePlayerFromNation(target);
            if (kicked != null) kicked.m_213846_(Component.m_237113_(
                    "§c[LanveFen] Du wurdest aus §e" + n.getName() + " §cgekickt."));
            serverPlayer.m_213846_(Component.m_237113_("§e" + kickedName + " §7wurde gekickt."));
            navigate("members");
            return;
        }

        // CONTENT-Slots: Linksklick = Militärrolle, sonst Zivilrolle zuweisen
        int idx = contentIndex(slot);
        if (idx < 0 || idx >= slotData.size()) return;
        String entry = slotData.get(idx);
        if (!entry.startsWith("assign_mil:")) return;
        String[] parts = entry.split(":");
        String roleId  = parts[1];

        // Button 0 assigns the role as military; any other button assigns it as civil. A false
        // result is reported as missing permission.
        if (button == 0) {
            boolean ok = data.assignMilitaryRole(n.getId(), target, roleId, actingUuid());
            serverPlayer.m_213846_(ok
                    ? Component.m_237113_("§aMilitaer-Rang vergeben.")
                    : Component.m_237113_("§cKeine Berechtigung."));
        } else {
            boolean ok = data.assignCivilRole(n.getId(), target, roleId, actingUuid());
            serverPlayer.m_213846_(ok
                    ? Component.m_237113_("§aZivil-Rang vergeben.")
                    : Component.m_237113_("§cKeine Berechtigung."));
        }
        buildPage();
    }

    // ── Diplomatie Detail Handler ────────────────────────────────────────────

    private void handleDiploDetail(int slot, String targetId) {
        Nation my  = viewerNation();
        Nation tgt = data.getNation(targetId);
        if (my == null || tgt == null) return;

        boolean ally  = my.getAllies().contains(targetId);
        boolean atWar = data.areAtWar(my.getId(), targetId);
        boolean nap   = my.hasNap(targetId);

        // Berechtigungen
        boolean hasAllyManagePerm = viewerHasPerm(my.getId(), Permission.MANAGE_ALLIANCES);
        // Accepting an alliance is allowed with either permission, because MANAGE_ALLIANCES
        // implies acceptance. Every other action here needs its own permission.
        boolean hasAllyAcceptPerm = hasAllyManagePerm
                || viewerHasPerm(my.getId(), Permission.ACCEPT_ALLIANCE);
        boolean hasNapPerm        = viewerHasPerm(my.getId(), Permission.MANAGE_NAP);
        boolean hasWarPerm        = viewerHasPerm(my.getId(), Permission.DECLARE_WAR);
        boolean hasPeacePerm      = viewerHasPerm(my.getId(), Permission.NEGOTIATE_PEACE);
        boolean hasCallPerm       = viewerHasPerm(my.getId(), Permission.CALL_ALLIES_TO_WAR);

        if (slot == 11) {
            boolean incomingAlly = data.hasIncomingAllianceRequest(targetId, my.getId());
            boolean outgoingAlly = data.hasIncomingAllianceRequest(my.getId(), targetId);
            // Branches are tried in order: break an existing alliance, accept an incoming request,
            // or send a new request when neither side has one open. Any other combination only
            // rebuilds the page.
            if (ally && hasAllyManagePerm) {
                data.breakAlliance(my.getId(), targetId);
                broadcast("§c" + my.getName() + " hat das Buendnis mit " + tgt.getName() + " aufgeloest!");
            } else if (incomingAlly && hasAllyAcceptPerm) {
                if (data.acceptAlliance(my.getId(), targetId))
                    broadcast("§aDie Nationen §e" + my.getName() + " §aund §e"
                            + tgt.getName() + " §asind jetzt Verbuendete!");
            } else if (!ally && !incomingAlly && !outgoingAlly && hasAllyManagePerm) {
                data.requestAlliance(my.getId(), targetId);
                notifyLeader(tgt, "§e" + my.getName() + " §abietet ein Buendnis an! Oeffne §e/nation gui §a→ Diplomatie");
                serverPlayer.m_213846_(Component.m_237113_("§aBuilndnisanfrage gesendet."));
            }
            buildPage();

        } else if (slot == 13) {
            // In peace slot 13 handles the NAP the same way as alliances in slot 11. In war it
            // handles peace, and only with NEGOTIATE_PEACE.
            if (!atWar) {
                boolean incomingNap = data.hasIncomingNapRequest(targetId, my.getId());
                boolean outgoingNap = data.hasIncomingNapRequest(my.getId(), targetId);
                if (nap && hasNapPerm) {
                    data.breakNap(my.getId(), targetId);
                    broadcast("§e" + my.getName() + " hat den NAP mit " + tgt.getName() + " aufgeloest.");
                } else if (incomingNap && hasNapPerm) {
                    if (data.acceptNap(my.getId(), targetId))
                        broadcast("§e" + my.getName() + " §aund §e" + tgt.getName() + " §ahaben einen NAP geschlossen.");
                } else if (!nap && !incomingNap && !outgoingNap && hasNapPerm) {
                    data.requestNap(my.getId(), targetId);
                    notifyLeader(tgt, "§e" + my.getName() + " §amoechte einen NAP! Oeffne §e/nation gui §a→ Diplomatie");
                    serverPlayer.m_213846_(Component.m_237113_("§eNAP-Anfrage gesendet."));
                }
                buildPage();
            } else if (atWar && hasPeacePerm) {
                War war = data.getWar(my.getId(), targetId);
                if (war == null) return;
                // An open request from the other side ends the war directly. With none open, the
                // terms page opens. When this nation's own request is pending, the page is only
                // rebuilt.
                if (war.hasPendingPeaceRequest() && !my.getId().equals(war.getPeaceRequesterId())) {
                    data.endWarAsPeace(my.getId(), targetId);
                    broadcast("§aDer Krieg zwischen §e" + my.getName() + " §aund §e" + tgt.getName() + " §aist vorbei!");
                } else if (!war.hasPendingPeaceRequest()) {
                    navigate("peace_propose:" + targetId); // Bedingungen waehlen
                    return;
                }
                buildPage();
            }

        } else if (slot == 15) {
            // In war slot 15 opens the ally picker. In peace it declares war, which an active NAP
            // blocks with a message.
            if (atWar) {
                if (hasCallPerm && !my.getAllies().isEmpty()) {
                    navigate("call_ally:" + targetId);
                } else {
                    serverPlayer.m_213846_(Component.m_237113_("§cKeine Verbuendeten zum Rufen oder keine Berechtigung."));
                }
            } else if (hasWarPerm && !nap) {
                if (data.declareWar(my.getId(), targetId)) {
                    int sc = data.getTotalChunkCount(targetId);
                    // The announced target is ceil(target chunks × WAR_WIN_PERCENTAGE); with 30
                    // chunks and 0.5 that is 15.
                    broadcast("§c[KRIEG] §e" + my.getName() + " §cerklaert §e" + tgt.getName() + " §cden Krieg! (Ziel: " + (int)Math.ceil(sc * LanveFenConfig.WAR_WIN_PERCENTAGE.get()) + " Chunks)");
                }
                buildPage();
            } else if (nap) {
                serverPlayer.m_213846_(Component.m_237113_("§cNAP muss zuerst aufgeloest werden!"));
            }
        }
    }

    // ── Mitglieder: Einladung + Rollenseite ──────────────────────────────────

    private void handleMembersClick(int slot) {
        // Einladung: Slots 46–52 → slotActions
        String action = slotActions.get(slot);
        // Invites come from slotActions, since those slots lie outside CONTENT. Permission is
        // checked again, and an invitee who went offline meanwhile is skipped silently.
        if (action != null && action.startsWith("invite:")) {
            Nation n = viewerNation();
            if (n == null || !viewerHasPerm(n.getId(), Permission.INVITE_MEMBERS)) return;
            UUID targetId = UUID.fromString(action.substring(7));
            ServerPlayer target = serverPlayer.m_20194_().m_6846_().m_11259_(targetId);
            if (target != null) {
                NationCommands.addInvite(targetId, n.getId());
                target.m_213846_(Component.m_237113_(
                        "§6[LanveFen] §aDu wurdest in §e" + n.getName() + " §aeingeladen! "
                        + "§e/nation join " + n.getName()));
                serverPlayer.m_213846_(Component.m_237113_(
                        "§aEinladung an §e" + target.m_7755_().getString() + " §agesendet."));
                buildPage();
            }
            return;
        }
        // Klick auf Mitglied → Rollenseite
        int idx = contentIndex(slot);
        if (idx >= 0 && idx < slotData.size()) {
            String entry = slotData.get(idx);
            if (entry.startsWith("member:"))
                navigate("mbr_role:" + entry.substring(7));
        }
    }

    // ── Friedensangebot senden ────────────────────────────────────────────────

    private void handlePeacePropose(int slot, String targetId) {
        Nation my  = viewerNation();
        if (my == null) return;
        if (!viewerHasPerm(my.getId(), Permission.NEGOTIATE_PEACE)) {
            serverPlayer.m_213846_(Component.m_237113_("§cKeine Berechtigung."));
            return;
        }

        // Slot 20 offers white peace and slot 24 the return of villages; any other slot leaves
        // term null and does nothing.
        PeaceProposal.PeaceTerm term = null;
        if (slot == 20) term = PeaceProposal.PeaceTerm.WHITE_PEACE;
        if (slot == 24) term = PeaceProposal.PeaceTerm.RETURN_VILLAGES;

        if (term == null) return;

        // The proposal is stored before the target leader is notified, and the view returns to the
        // war page.
        data.proposePeace(my.getId(), targetId, term);
        Nation tgt = data.getNation(targetId);
        if (tgt != null) {
            ServerPlayer tl = serverPlayer.m_20194_().m_6846_().m_11259_(tgt.getLeader());
            if (tl != null) tl.m_213846_(Component.m_237113_(
                    "§6[LanveFen] §e" + my.getName() + " §abietet Frieden an "
                    + "(§f" + term.displayName + "§a)! Oeffne §e/nation gui §a→ Krieg"));
        }
        serverPlayer.m_213846_(Component.m_237113_(
                "§aFriedensangebot (" + term.displayName + ") an §e"
                + (tgt != null ? tgt.getName() : targetId) + " §agesendet."));
        navigate("war");
    }

    // ── Friedensvorschlag annehmen/ablehnen ──────────────────────────────────

    private void handlePeaceReview(int slot, String proposerNationId) {
        Nation my = viewerNation();
        if (my == null) return;

        if (slot == 20) {
            if (!viewerHasPerm(my.getId(), Permission.ACCEPT_PEACE)) {
                serverPlayer.m_213846_(Component.m_237113_("§cKeine Berechtigung.")); return;
            }
            // Acceptance needs ACCEPT_PEACE and passes the server to the data layer. Success is
            // announced to every player, and the view returns to the war page either way.
            boolean ok = data.acceptPeaceProposal(my.getId(), proposerNationId, serverPlayer.m_20194_());
            if (ok) {
                Nation prop = data.getNation(proposerNationId);
                serverPlayer.m_20194_().m_6846_().m_240416_(Component.m_237113_(
                        "§6[LanveFen] §aFrieden: §e" + my.getName() + " §7& §e"
                        + (prop != null ? prop.getName() : "?") + " §a– Bedingungen vereinbart."), false);
            }
            navigate("war");

        } else if (slot == 24) {
            // Gegenangebot: zur Friedensangebotsseite
            navigate("peace_propose:" + proposerNationId);

        } else if (slot == 28) {
            // Ablehnen
            data.cancelPeaceProposal(proposerNationId);
            serverPlayer.m_213846_(Component.m_237113_("§7Friedensangebot abgelehnt."));
            navigate("war");
        }
    }

    // ============================================================
    // HILFSMETHODEN
    // ============================================================

    private void fillAll() {
        // Every slot gets a fresh filler stack, so no ItemStack instance is shared between slots.
        for (int i = 0; i < SIZE; i++) inv.m_6836_(i, glass());
    }

    /**
     * Writes go straight into the backing container. Nothing here touches slotData, which each
     * builder manages itself.
     */
    private void set(int slot, ItemStack item) { inv.m_6836_(slot, item); }

    /**
     * The generic back button at slot 49; handleClick decides where it leads from the page key.
     */
    private void backBtn() { set(49, titem(Items.f_42412_, tr("common.back"))); }

    private void pagination(int total, int start, int end) {
        // Prev appears only after the first page and next only while entries remain past end. With
        // 28 entries exactly, end equals total, so no next arrow appears.
        if (pageOffset > 0)  set(45, titem(Items.f_42412_,  tr("common.prev_page")));
        if (end < total)     set(53, titem(Items.f_42412_, tr("common.next_page")));
    }

    private int contentIndex(int slot) {
        // A linear search mapping a container slot to its CONTENT index, or -1 for frame and side
        // slots. Slot 10 gives 0 and slot 43 gives 27.
        for (int i = 0; i < CONTENT.length; i++)
            if (CONTENT[i] == slot) return i;
        return -1;
    }

    private void navigate(String p) {
        // Every page switch resets pageOffset, so a new list always opens on its first page.
        this.page = p; this.pageOffset = 0; buildPage();
    }

    private void broadcast(String msg) {
        // Sends the prefixed message to every player on the server, not only the nation.
        serverPlayer.m_20194_().m_6846_().m_240416_(
                Component.m_237113_("§6[LanveFen] " + msg), false);
    }

    private void notifyLeader(Nation n, String msg) {
        // Reaches only the nation's main leader and only while that player is online; co-leaders
        // are not notified.
        ServerPlayer ldr = serverPlayer.m_20194_().m_6846_().m_11259_(n.getLeader());
        if (ldr != null) ldr.m_213846_(Component.m_237113_("§6[LanveFen] " + msg));
    }

    private ItemStack glass() {
        // Filler is a plain item renamed to a single space.
        ItemStack s = new ItemStack(Items.f_42183_);
        s.m_41714_(Component.m_237113_(" "));
        return s;
    }

    /** Uebersetzbarer GUI-Text: "lanvefen.gui.&lt;key&gt;". */
    private static Component tr(String key, Object... args) {
        // Builds a translatable component under "lanvefen.gui.", passing args through for the
        // language file's placeholders.
        return Component.m_237110_("lanvefen.gui." + key, args);
    }

    // ── Spielerkopf mit Custom-Namen ──────────────────────────────────────────

    private ItemStack playerHeadT(UUID uuid, Component name, Component... lore) {
        // Starts from the generic titem so name and lore styling match the other buttons.
        ItemStack stack = titem(Items.f_42680_, name, lore);
        ServerPlayer online = serverPlayer.m_20194_().m_6846_().m_11259_(uuid);
        GameProfile profile;
        // An online player's full profile is used; an offline one gets a profile holding only the
        // UUID.
        if (online != null) {
            profile = online.m_36316_();
        } else {
            // Offline: nur UUID, leerer Name
            profile = new GameProfile(uuid, "");
        }
        // The profile is written into the stack's SkullOwner tag, which decides whose head the
        // item shows.
        stack.m_41784_().m_128365_("SkullOwner",
                NbtUtils.m_129230_(new CompoundTag(), profile));
        return stack;
    }

    /** Erstellt einen ItemStack mit benanntem Anzeigenamen und optionalen Lore-Zeilen. */
    private ItemStack titem(Item icon, Component name,
                            Component... lore) {
        // The display name is set directly; lore lines are added only when at least one is passed.
        ItemStack stack = new ItemStack(icon);
        stack.m_41714_(name);
        if (lore.length > 0) {
            ListTag loreTag = new ListTag();
            for (Component line : lore) {
                // Null lore lines are skipped, so callers may pass conditional lines that are
                // absent.
                if (line == null) continue;
                // Setzt Italic explizit auf false für alle Lore-Zeilen
                Component styled = line.m_6881_().m_130938_(
                        s -> s.m_131155_(false));
                // Each line is serialized and stored as a string tag, then the whole list is
                // placed under the display tag's Lore entry.
                loreTag.add(StringTag.m_129297_(
                        Component.Serializer.m_130703_(styled)));
            }
            stack.m_41698_("display").m_128365_("Lore", loreTag);
        }
        return stack;
    }

    // ============================================================
    // CONTAINER-PROTOKOLL
    // ============================================================

    @Override
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        // Clicks are ignored on the client-side instance (serverPlayer null) and outside the 54
        // GUI slots.
        if (serverPlayer == null || slotId < 0 || slotId >= SIZE) return;
        // Mitglieder-Seite: Klicks an eigenen Handler weiterleiten
        if (page.equals("members")) {
            // The members page runs its own handler first, then shared navigation: 49 goes to
            // main, 45 pages back, 53 pages forward.
            handleMembersClick(slotId);
            // Navigation trotzdem behandeln
            if (slotId == 49)      navigate("main");
            else if (slotId == 45 && pageOffset > 0) { pageOffset--; buildPage(); }
            else if (slotId == 53) { pageOffset++; buildPage(); }
            return;
        }
        // Every other page goes through handleClick, which passes the mouse button on for pages
        // that use it.
        handleClick(slotId, button);
    }

    @Override public ItemStack m_7648_(Player p, int i) { return ItemStack.f_41583_; }
    @Override public boolean    m_6875_(Player p)         { return true; }

}
