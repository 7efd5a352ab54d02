/*
 * Covers a nation's life through commands: founding and its name-length check, list and info,
 * invite-then-join and leaving, leadership transfer, resignation, renaming, two-step disbanding
 * and nation chat. A custom role built in the GUI then unlocks a command for a member. Player
 * UUIDs come from the online ServerPlayer, and state is read back through NationSavedData and the
 * Nation objects it returns.
 */
package com.lanvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.lanvefen.data.Nation;
import com.lanvefen.data.NationRole;
import com.lanvefen.data.Permission;

class NationTest {

    /**
     * Needs the player online, since it goes through the live ServerPlayer.
     */
    private static UUID id(Host h, String name) { return h.player(name).m_20148_(); }

    /** Starts Anna's nation and brings Bob in through invite + join. */
    private static void twoMembers(Host h, String nation) {
        h.run("join Anna", "join Bob", "Anna /nation create " + nation, "Anna /nation invite Bob", "Bob /nation join " + nation);
    }

    // job 4
    @Test
    void listAndInfoShowTheNationAndShortNamesAreRefused() throws Exception {
        try (Host h = new Host()) {
            // Founding is broadcast to all. Bob's two-letter name then breaks the 3-24 rule and
            // leaves him without a nation.
            String out = h.run("join Anna", "join Bob", "Anna /nation create Testland");
            assertTrue(out.contains("[all] [LanveFen] Anna hat die Nation Testland gegründet!"), out);
            out = h.run("Bob /nation create Ab", "Bob /nation list", "Bob /nation info Testland");
            assertTrue(out.contains("[Bob] Nationsname muss 3-24 Zeichen lang sein."), out);
            assertNull(h.data().getPlayerNation(id(h, "Bob")));
            assertTrue(out.contains("[Bob] Testland | Mitglieder: 1 | Chunks: 0 | Doerfer: 0"), out);
            assertTrue(out.contains("[Bob] === Nation: Testland ==="), out);
            assertTrue(out.contains("[Bob] Hauptstadt: Keine"), out);
        }
    }

    // job 5
    @Test
    void invitedPlayerJoinsAndLeaves() throws Exception {
        try (Host h = new Host()) {
            h.run("join Anna", "join Bob", "Anna /nation create Bundland");
            // A join without a pending invite is refused.
            String out = h.run("Bob /nation join Bundland");
            assertTrue(out.contains("[Bob] Du wurdest nicht in die Nation Bundland eingeladen."), out);
            out = h.run("Anna /nation invite Bob", "Bob /nation join Bundland");
            assertTrue(out.contains("[all] [LanveFen] Bob ist der Nation Bundland beigetreten!"), out);
            assertTrue(h.data().getNationByName("Bundland").isMember(id(h, "Bob")));
            out = h.run("Bob /nation leave");
            assertTrue(out.contains("[Bob] Du hast die Nation Bundland verlassen."), out);
            assertNull(h.data().getPlayerNation(id(h, "Bob")));
        }
    }

    // job 6
    @Test
    void leadershipPassesResignsRenamesAndDisbands() throws Exception {
        try (Host h = new Host()) {
            twoMembers(h, "Fuehrland");
            // A confirm before any disband request has nothing to confirm.
            String out = h.run("Anna /nation disband confirm");
            assertTrue(out.contains("[Anna] Keine ausstehende Bestaetigung. Nutze zuerst /nation disband."), out);
            out = h.run("Anna /nation transfer Bob");
            assertTrue(out.contains("[all] [LanveFen] Bob ist jetzt Gruender/Anfuehrer von Fuehrland."), out);
            Nation n = h.data().getNationByName("Fuehrland");
            assertEquals(id(h, "Bob"), n.getLeader());
            // After resigning, Anna falls back to the civil preset role preset_resident.
            h.run("Anna /nation resign");
            assertFalse(n.isLeader(id(h, "Anna")));
            assertEquals("preset_resident", n.getCivilRoleId(id(h, "Anna")));
            // Disbanding needs the bare command and then confirm. The rename runs first, so the
            // disband message names Neuland.
            out = h.run("Bob /nation rename Neuland", "Bob /nation disband", "Bob /nation disband confirm");
            assertTrue(out.contains("[all] [LanveFen] Die Nation Fuehrland heisst jetzt Neuland!"), out);
            assertTrue(out.contains("[all] [LanveFen] Die Nation Neuland wurde aufgeloest!"), out);
            assertNull(h.data().getNationByName("Neuland"));
        }
    }

    // job 7
    @Test
    void nationChatReachesOnlyMembers() throws Exception {
        try (Host h = new Host()) {
            twoMembers(h, "Chatland");
            h.run("join Carl");
            // A message starting with ! goes to nation chat: Bob sees it tagged [Chatland], Carl
            // does not, and it is not sent as normal chat.
            String out = h.run("Anna chat !Hallo Leute", "Carl chat !Hallo");
            assertTrue(out.contains("[Bob] [Chatland] Anna: Hallo Leute"), out);
            assertFalse(out.contains("[Carl] [Chatland]") || out.contains("[all] <Anna>"), out);
            assertTrue(out.contains("[Carl] Du bist in keiner Nation. Nationschat nicht verfuegbar."), out);
        }
    }

    // job 26
    @Test
    void customRoleIsBuiltInTheGuiAndGatesACommand() throws Exception {
        try (Host h = new Host()) {
            twoMembers(h, "Rollland");
            // Bob joined as a plain member and lacks the rename right.
            assertTrue(h.run("Bob /nation rename Rangland").contains("[Bob] Keine Berechtigung die Nation umzubenennen."));
            // Bob without ASSIGN_ROLES: category and priority buttons of "Soldat" (slot 15) do nothing
            h.run("Bob /nation gui", "Bob click 37", "Bob click 15", "Bob click 12", "Bob click 14", "Bob close");
            // Bob's clicks left the Soldier preset at MILITARY and priority 30.
            NationRole soldier = h.data().getNationByName("Rollland").getRole("preset_soldier");
            assertEquals(NationRole.RoleCategory.MILITARY, soldier.getCategory());
            assertEquals(30, soldier.getPriority());
            // roles -> new role (CIVIL, 20) -> category BOTH, priority 25 -> perms page 2 -> RENAME_NATION -> name
            h.run("Anna /nation gui", "Anna click 37", "Anna click 8", "Anna click 12", "Anna click 14",
                  "Anna click 22", "Anna click 53", "Anna click 25", "Anna click 49", "Anna click 10");
            // The name button waits for the name in chat, and 25 characters exceed the 24 limit.
            String out = h.run("Anna chat " + "x".repeat(25));
            assertTrue(out.contains("[Anna] Rollenname zu lang (max 24 Zeichen)."), out);
            // the new role (priority 25) is the 7th on the roles page
            out = h.run("Anna click 16", "Anna click 10", "Anna chat Hauptmann");
            assertTrue(out.contains("[Anna] Rollenname auf Hauptmann gesetzt!"), out);
            Nation n = h.data().getNationByName("Rollland");
            // No custom role existed before, so the first non-preset role is the one just built.
            NationRole role = n.getRoles().values().stream().filter(r -> !r.isPreset()).findFirst().orElseThrow();
            assertEquals("Hauptmann", role.getDisplayName());
            assertEquals(NationRole.RoleCategory.BOTH, role.getCategory());
            assertEquals(25, role.getPriority());
            assertTrue(role.hasPermission(Permission.RENAME_NATION));
            // members -> Bob -> right click on the 6th assignable role = civil role
            h.run("Anna click 49", "Anna click 13");
            // Bob's slot on the members page is read from the menu, because it depends on the
            // member list.
            Matcher m = Pattern.compile("\\[Anna menu\\] (\\d+) Bob").matcher(h.run("Anna menu"));
            assertTrue(m.find());
            // The trailing 1 marks a right click, and slot 15 on Bob's page is then the civil
            // role.
            h.run("Anna click " + m.group(1), "Anna click 15 1");
            assertEquals(role.getId(), n.getCivilRoleId(id(h, "Bob")));
            // With that role Bob can now rename.
            assertTrue(h.run("Bob /nation rename Rangland").contains("[all] [LanveFen] Die Nation Rollland heisst jetzt Rangland!"));
            // Deleting the role through the roles page, role 16 and button 31 also clears Bob's
            // civil role.
            h.run("Anna /nation gui", "Anna click 37", "Anna click 16", "Anna click 31");
            assertNull(n.getRole(role.getId()));
            assertNull(n.getCivilRoleId(id(h, "Bob")));
        }
    }
}
