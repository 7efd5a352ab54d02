/*
 * Runs the /lanvefen admin commands through the console host and checks both the printed lines and
 * the state left in NationSavedData. Each test opens a fresh Host in try-with-resources, so the
 * server is stopped afterwards. Lines that start with a player name act as that player. Bare lines
 * act as the console, whose replies come back tagged [console], and the expected German texts must
 * match character for character.
 */
package com.lanvefen;

import static com.lanvefen.ServerTest.has;
import static com.lanvefen.ServerTest.id;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lanvefen.data.Nation;
import com.lanvefen.data.NationSavedData;

class AdminTest {

    // job 24
    @Test
    void adminManagesNationsVillagesWarsAndPlayers() throws Exception {
        try (Host h = new Host()) {
            // Carl joins without op, so his /lanvefen call must fail with the vanilla
            // unknown-command line and Alpha survives for the list. setnation then puts Carl into
            // Alpha so nationmanage can promote him, and 'boss' is not an allowed role.
            String out = h.run("join Anna", "join Bob", "join Carl", "Anna /nation create Alpha", "Bob /nation create Beta",
                    "Carl /lanvefen nation delete Alpha", "/lanvefen nation list", "/lanvefen player setnation Carl Alpha",
                    "/lanvefen nationmanage Alpha Carl coleader", "/lanvefen nationmanage Alpha Carl boss");
            // Alpha shows 1 member because the list runs before setnation adds Carl. The id is the
            // lower-cased name, the form areAtWar takes below.
            has(out, "[Carl] Unknown or incomplete command", "[console] Alpha | ID: alpha | Mitglieder: 1 | Chunks: 0", "[console] Beta | ID: beta",
                    "[console] Carl wurde in Nation Alpha versetzt.", "[console] Carl ist jetzt Co-Anfuehrer in Alpha.",
                    "[Carl] [LanveFen] Ein Admin hat deinen Rang in Alpha auf Co-Anfuehrer gesetzt.",
                    "[console] Unbekannte Rolle 'boss'. Erlaubt: leader, coleader, member.");
            // Undoes the setnation, then covers an admin war end, a village delete, a reload and
            // dissolving Bob's nation Beta.
            out = h.run("/lanvefen player removenation Carl", "Anna /war declare Beta", "/lanvefen war end Alpha Beta",
                    "Anna /village create Dorf", "/lanvefen village delete Dorf", "/lanvefen reload",
                    "/lanvefen nation delete Beta");
            has(out, "[console] Carl aus Nation entfernt.",
                    "[all] [LanveFen Admin] Der Krieg zwischen Alpha und Beta wurde von einem Admin beendet.",
                    "[console] Dorf Dorf gloescht.", "[console] Daten gespeichert und BlueMap aktualisiert.",
                    "[all] [LanveFen Admin] Die Nation Beta wurde von einem Admin aufgeloest.");
            NationSavedData d = h.data();
            // One assertion covers both removals: it fails if Carl is still a member or the war
            // still runs.
            assertFalse(d.getNationByName("Alpha").isMember(id("Carl")) || d.areAtWar("alpha", "beta"));
            assertNull(d.getVillageByName("Dorf"));
            assertNull(d.getPlayerNation(id("Bob")));
        }
    }

    // rule: nationmanage sets founder / co-leader / member, also for offline players, and refuses what it must
    @Test
    void nationManageBranches() throws Exception {
        // Bob quits first so the leader assignment covers an offline player, and the repeated
        // leader call hits the same-rank refusal. Bob, now founder, cannot be lowered to member,
        // Carl belongs to Gamma and Nobody never joined. Anna, no longer founder, can be demoted
        // and is told so in chat.
        try (Host h = new Host()) {
            String out = h.run("join Anna", "join Bob", "join Carl", "Anna /nation create Alpha", "Carl /nation create Gamma",
                    "quit Bob", "/lanvefen nationmanage Alpha Bob leader", "/lanvefen nationmanage Alpha Bob leader",
                    "/lanvefen nationmanage Alpha Bob member", "/lanvefen nationmanage Alpha Carl coleader",
                    "/lanvefen nationmanage Alpha Nobody coleader", "/lanvefen nationmanage Alpha Anna member");
            has(out, "[console] Bob ist jetzt Anfuehrer in Alpha.", "[console] Bob hat diesen Rang bereits.",
                    "[console] Nicht moeglich (z.B. Gruender kann nicht heruntergestuft werden - weise erst per leader einen neuen Gruender zu).",
                    "[console] Carl ist in einer anderen Nation. Nutze zuerst /lanvefen player setnation Carl Alpha.",
                    "[console] Spieler 'Nobody' nicht gefunden (nie online gewesen?).",
                    "[console] Anna ist jetzt normales Mitglied in Alpha.",
                    "[Anna] [LanveFen] Ein Admin hat deinen Rang in Alpha auf normales Mitglied gesetzt.");
            Nation a = h.data().getNationByName("Alpha");
            // The founder role passed to Bob while he was offline, and his player-to-nation entry
            // followed.
            assertEquals(id("Bob"), a.getLeader());
            assertEquals(a, h.data().getPlayerNation(id("Bob")));
            assertTrue(a.isMember(id("Anna")) && !a.isLeader(id("Anna")));
            assertFalse(a.isMember(id("Carl")));
        }
    }

    // job 28
    @Test
    void adminGuiGivesAnOpFullRightsOverANation() throws Exception {
        // Zeta does not exist, so only the Alpha call opens the admin GUI. Clicks 37 then 8 go
        // from the roles page to a new role, which the custom-role check below proves.
        try (Host h = new Host()) {
            String out = h.run("join Anna", "join Olaf op", "Anna /nation create Alpha", "Olaf /lanvefen gui admin Zeta",
                    "Olaf /lanvefen gui admin Alpha", "Olaf menu", "Olaf click 37", "Olaf click 8");
            has(out, "[Olaf] Nation 'Zeta' nicht gefunden.", "[Olaf menu] LanveFen Admin: Alpha",
                    "[Olaf] [LanveFen Admin] Verwaltungs-GUI fuer Alpha geoeffnet (volle Rechte).",
                    "[Olaf menu] 4 Alpha | Admin-Ansicht (volle Rechte)");
            assertTrue(h.data().getNationByName("Alpha").getRoles().values().stream().anyMatch(r -> !r.isPreset()));
        }
    }
}
