/*
 * Tests village behaviour through scripted Host commands and then checks the output lines and the
 * saved Village data. The tests cover claiming and moving the main claim, the Hamlet claim limit
 * and promotion, the lowest and highest tier bounds, one Capital City per nation, and membership
 * rules between standalone villages and nation villages.
 */
package com.lanvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.lanvefen.data.Village;

class VillageTest {

    /**
     * Only the full output is shown when an expected line is missing.
     */
    private static void has(String out, String line) { assertTrue(out.contains(line), out); }

    /**
     * Repeats one command n times, so that it runs as a single script.
     */
    private static String[] times(int n, String line) { return Collections.nCopies(n, line).toArray(new String[0]); }

    // job 12
    @Test
    void nationVillageClaimsMovesAndProtectsMainClaim() throws Exception {
        try (Host h = new Host()) {
            // Linden is founded at spawn in chunk 0,0. Block 20,5 adds chunk 1,0 for a total of 2,
            // and setmainclaim moves the main claim there. That makes unclaiming 1,0 fail, while
            // 0,0 is released, leaving one claim.
            String out = h.run("join Anna", "Anna /nation create Dorfland", "Anna /village create Linden",
                    "Anna tp 20 64 5", "Anna /village claim", "Anna /village setmainclaim", "Anna /village unclaim",
                    "Anna tp 5 64 5", "Anna /village unclaim");
            has(out, "[Anna] Dorf Linden in Nation Dorfland gegründet!");
            has(out, "[Anna] Chunk [1,0] fuer Dorf Linden beansprucht! (Gesamt: 2)");
            has(out, "[Anna] Mainclaim von Linden auf [1,0] gesetzt!");
            has(out, "[Anna] Der Mainclaim kann nicht freigegeben werden. Setze zuerst einen neuen Mainclaim.");
            has(out, "[Anna] Chunk [0,0] freigegeben.");
            Village v = h.data().getVillageByName("Linden");
            assertEquals(1, v.getVillageClaimCount());
            assertTrue(v.isMainClaim(1, 0));
            // Deleting a village needs the confirm step.
            has(h.run("Anna /village delete Linden", "Anna /village delete Linden confirm"), "[Anna] Dorf Linden geloescht.");
            assertNull(h.data().getVillageByName("Linden"));
        }
    }

    // job 13
    @Test
    void fullHamletMustBePromotedToClaimMore() throws Exception {
        try (Host h = new Host()) {
            h.run("join Anna", "Anna /nation create Rangland", "Anna /village create Eiche");
            // Claims at x = i*16+5 take chunks 1 to 8, which together with the founding chunk 0
            // reach the Hamlet limit of 9.
            for (int i = 1; i <= 8; i++) h.run("Anna tp " + (i * 16 + 5) + " 64 5", "Anna /village claim");
            // Block 150 lies in chunk 9, the tenth claim, which is refused until the village is
            // promoted.
            String out = h.run("Anna tp 150 64 5", "Anna /village claim");
            has(out, "[Anna] Dorf-Rang-Limit erreicht (9/9, Hamlet). Befördere das Dorf mit /village promote Eiche.");
            out = h.run("Anna /village promote Eiche", "Anna /village claim");
            has(out, "[Anna] Dorf Eiche ist jetzt Village (Chunk-Limit: 16).");
            has(out, "[Anna] Chunk [9,0] fuer Dorf Eiche beansprucht! (Gesamt: 10)");
        }
    }

    // villages: tiers stop at Hamlet and Capital City; a standalone village may become Capital City
    @Test
    void tiersStopAtHamletAndCapitalCity() throws Exception {
        try (Host h = new Host()) {
            h.run("join Bob", "Bob /village create Einsam");
            // A new village starts at Hamlet, the lowest tier, so demotion is refused.
            has(h.run("Bob /village demote Einsam"), "[Bob] Niedrigster Rang bereits erreicht (Hamlet).");
            // Eight promotions take a village from Hamlet to Capital City, nine tiers in all.
            has(h.run(times(8, "Bob /village promote Einsam")), "[Bob] Dorf Einsam ist jetzt Capital City (Chunk-Limit: 250).");
            has(h.run("Bob /village promote Einsam"), "[Bob] Hoechster Rang bereits erreicht (Capital City).");
        }
    }

    // villages: one Capital City per nation
    @Test
    void nationKeepsOnlyOneCapitalCity() throws Exception {
        try (Host h = new Host()) {
            h.run("join Anna", "Anna /nation create Krone", "Anna /village create Alt", "Anna tp 40 64 5", "Anna /village create Neu");
            // Alt reaches Capital City after 8 promotions, while Neu stops one tier below after 7.
            h.run(times(8, "Anna /village promote Alt"));
            h.run(times(7, "Anna /village promote Neu"));
            has(h.run("Anna /village promote Neu"),
                    "[Anna] Deine Nation hat bereits eine Capital City: Alt. Stufe diese zuerst herunter.");
            // Once Alt is demoted, Neu's eighth promotion succeeds.
            has(h.run("Anna /village demote Alt", "Anna /village promote Neu"), "[Anna] Dorf Neu ist jetzt Capital City (Chunk-Limit: 250).");
            assertEquals("Neu", h.data().getCapitalVillage(h.data().getNationByName("Krone").getId()).getName());
        }
    }

    // villages: standalone villages take nationless players, nation villages only their nation's members
    @Test
    void standaloneAndNationVillagesKeepMembersApart() throws Exception {
        try (Host h = new Host()) {
            // Anna's Hof belongs to Reich, while nationless Bob founds the standalone Weiler in
            // chunk 2,0. His second village, Zweit, is refused because he already leads Weiler.
            // Cara is blocked from breaking blocks in Weiler and cannot join Hof, but she can join
            // Weiler; Anna, a nation member, cannot join Weiler. Bob may not leave as leader, and
            // Cara then leaves.
            String out = h.run("join Anna", "join Bob", "join Cara", "Anna /nation create Reich", "Anna /village create Hof",
                    "Bob tp 40 64 5", "Bob /village create Weiler", "Bob tp 80 64 5", "Bob /village create Zweit",
                    "Cara break 40 64 5", "Anna break 40 64 5", "Cara /village join Hof", "Cara /village join Weiler",
                    "Anna /village join Weiler", "Bob /village leave", "Cara /village leave");
            has(out, "[all] [LanveFen] Das standalone Dorf Weiler wurde gegründet!");
            has(out, "[Bob] Du bist bereits Anfuehrer eines Dorfes.");
            has(out, "[Cara break] cancelled");
            has(out, "[Cara] Dieser Chunk gehoert dem Dorf Weiler!");
            has(out, "[Anna break] allowed");
            has(out, "[Cara] Standalone Dorf 'Hof' nicht gefunden.");
            has(out, "[Cara] Du bist dem Dorf Weiler beigetreten!");
            has(out, "[Anna] Du kannst nur Doerfern deiner eigenen Nation beitreten.");
            has(out, "[Bob] Als Anfuehrer kannst du nicht austreten. Benutze /village delete um das Dorf aufzuloesen.");
            has(out, "[Cara] Du hast das Dorf Weiler verlassen.");
            Village w = h.data().getVillageByName("Weiler");
            assertNull(w.getNationId());
            // After Cara leaves, only one member remains in Weiler.
            assertEquals(1, w.getMembers().size());
            assertNull(h.data().getVillageByName("Zweit"));
        }
    }
}
