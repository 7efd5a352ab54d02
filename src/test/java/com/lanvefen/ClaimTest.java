/*
 * Checks chunk claiming end to end: radius claims, member claim requests and their acceptance, the
 * action bar on entering foreign land, block-break protection, the map GUI's claim tool, moves
 * between nation and village ownership, radius unclaim and war capture. Positions are block
 * coordinates, and the chunk is the block coordinate shifted right by 4, so x 40 lies in chunk 2.
 * Ownership is read back from NationSavedData, nation chunks through getChunkOwner and village
 * chunks through getVillageChunkOwner.
 */
package com.lanvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lanvefen.config.LanveFenConfig;
import com.lanvefen.data.Nation;
import com.lanvefen.data.NationSavedData;

class ClaimTest {

    /**
     * Passes the whole output as the failure message, so a missing line shows what was printed
     * instead.
     */
    private static void has(String out, String line) { assertTrue(out.contains(line), out); }

    // job 8
    @Test
    void claimRadiusSkipsOwnedChunksAndNeedsNation() throws Exception {
        try (Host h = new Host()) {
            // Bob has no nation yet. Anna's single claim takes her current chunk, so the 3x3
            // radius of 9 chunks finds 1 already owned: 8 new, 1 skipped, 9 in total.
            String out = h.run("join Anna", "join Bob", "Bob /claim", "Anna /nation create Claimland",
                    "Anna /claim", "Anna /claim radius 1", "Anna /claim list");
            has(out, "[Bob] Du musst in einer Nation sein!");
            has(out, "[Anna] 8 Chunk(s) beansprucht! (1 übersprungen) (Direkte Chunks: 9 | Gesamt: 9)");
            has(out, "[Anna] Claimland: 9 direkte Chunks | Gesamt: 9");
            assertEquals(9, h.data().getNationByName("Claimland").getChunkCount());
        }
    }

    // job 9
    @Test
    void memberRequestIsAcceptedByLeader() throws Exception {
        try (Host h = new Host()) {
            h.run("join Anna", "join Bob", "Anna /nation create Reqland", "Anna /nation invite Bob", "Bob /nation join Reqland");
            Nation n = h.data().getNationByName("Reqland");
            // Bob gets the officer preset directly through NationSavedData, with the leader passed
            // as the last argument, before he sends requests.
            h.data().assignMilitaryRole(n.getId(), h.player("Bob").m_20148_(), "preset_officer", n.getLeader());
            // Standing at x 40, z 5 is chunk [2,0]. The second request for the same chunk is
            // refused, and accepting hands exactly that chunk to Reqland.
            String out = h.run("Bob tp 40 64 5", "Bob /claim request", "Bob /claim request",
                    "Anna /claim requests", "Anna /claim accept Bob");
            has(out, "[Bob] Diesen Chunk hast du bereits angefragt.");
            has(out, "[Anna] Bob: 1 Chunk(s) - /claim accept Bob");
            has(out, "[Anna] 1 Chunk(s) aus den Anfragen von Bob übernommen.");
            has(out, "[Bob] [LanveFen] 1 deiner Claim-Anfragen wurden angenommen.");
            assertSame(n, h.data().getChunkOwner(2, 0));
        }
    }

    // job 10
    @Test
    void actionBarNamesForeignOwnerOnEntryAndEditModeShowsCounts() throws Exception {
        try (Host h = new Host()) {
            // tick 20 lets the server run long enough for the action-bar check, and Bob's claim
            // makes [2,0] Bobland land.
            h.run("join Anna", "join Bob", "Bob /nation create Bobland", "Bob tp 40 64 5", "Bob /claim", "tick 20");
            has(h.run("Anna tp 40 64 5", "tick 20"), "[Anna bar] ▶ Bobland");
            // A second tick batch while Anna stays put must print no bar line, since the message
            // fires on entry only.
            assertFalse(h.run("tick 20").contains("[Anna bar]"), "only on entering");
            String out = h.run("Anna /claim edit", "tick 20");
            has(out, "[Anna] Claim-Bearbeitungsmodus AN - Chunk-Grenzen & Live-Infos sichtbar. Nochmal /claim edit zum Ausschalten.");
            has(out, "[Anna bar] ✎ [2,0] Nation: Bobland | direkt 1");
        }
    }

    // job 11
    @Test
    void foreignPlayerMayNotBreakUnlessAtWar() throws Exception {
        try (Host h = new Host()) {
            // Anna claims the chunk she stands in, which holds block 3,64,3. Bob, in another
            // nation, is cancelled until he declares war, while the owner may break.
            String out = h.run("join Anna", "join Bob", "Anna /nation create Annaland", "Anna /claim",
                    "Bob /nation create Bobland", "Bob break 3 64 3", "Anna break 3 64 3");
            has(out, "[Bob break] cancelled");
            has(out, "[Bob] Dieser Chunk gehoert Annaland!");
            has(out, "[Anna break] allowed");
            has(h.run("Bob /war declare Annaland", "Bob break 3 64 3"), "[Bob break] allowed");
        }
    }

    // job 27
    @Test
    void mapClaimToolClaimsClickedCellAndPans() throws Exception {
        try (Host h = new Host()) {
            // Click 9 picks the claim tool, which then shows as active, and click 32 claims the
            // map cell for chunk [1,0]. Click 35 later pans the map so the centre reads [7,0].
            String out = h.run("join Anna", "Anna /nation create Kartia", "Anna /map", "Anna click 9", "Anna click 32", "Anna menu");
            has(out, "[Anna menu] LanveFen");
            has(out, "[Anna] Chunk [1,0] beansprucht.");
            has(out, "[Anna menu] 9 » Beanspruchen | Aktiv");
            has(out, "[Anna menu] 32 Chunk [1, 0] | Nation: Kartia");
            assertSame(h.data().getNationByName("Kartia"), h.data().getChunkOwner(1, 0));
            has(h.run("Anna click 35", "Anna menu"), "[Anna menu] 8 Chunk-Karte | Mitte: [7, 0] | Werkzeug: Beanspruchen");
        }
    }

    // claims: nation target takes an own village chunk, village target takes a nation chunk
    @Test
    void acceptedRequestsMoveChunksBetweenNationAndOwnVillage() throws Exception {
        try (Host h = new Host()) {
            // Dorf's main claim sits at Anna's start chunk [0,0]. [1,0] becomes a village chunk
            // that she requests for the nation, and [2,0] a nation chunk she requests for Dorf.
            // Accepting both moves each chunk across, so 2 are taken and each has one owner
            // afterwards.
            String out = h.run("join Anna", "Anna /nation create Mixland", "Anna /village create Dorf",
                    "Anna tp 20 64 5", "Anna /village claim", "Anna /claim request",
                    "Anna tp 40 64 5", "Anna /claim", "Anna /claim request village Dorf", "Anna /claim accept Anna");
            has(out, "[Anna] 2 Chunk(s) aus den Anfragen von Anna übernommen.");
            NationSavedData d = h.data();
            assertSame(d.getNationByName("Mixland"), d.getChunkOwner(1, 0));
            assertNull(d.getVillageChunkOwner(1, 0));
            assertSame(d.getVillageByName("Dorf"), d.getVillageChunkOwner(2, 0));
            assertNull(d.getChunkOwner(2, 0));
        }
    }

    // claims: main claim, chunk taken by a foreign village, full village -> nothing applied, nothing lost
    @Test
    void acceptSkipsMainClaimForeignOwnerAndFullVillage() throws Exception {
        try (Host h = new Host()) {
            // The first request targets [0,0], Dorf's main claim. The loop's x = i*16+5 runs from
            // 21 to 133, chunks 1 to 8 in z chunk 2, filling Dorf with 8 more chunks.
            h.run("join Anna", "join Bob", "Anna /nation create Skipland", "Anna /village create Dorf", "Anna /claim request");
            for (int i = 1; i <= 8; i++) h.run("Anna tp " + (i * 16 + 5) + " 64 40", "Anna /village claim");
            // [2,0] is requested for the nation but then taken by Bob's village Fremd, and [3,0]
            // is Skipland's and requested for the full Dorf.
            h.run("Anna tp 40 64 5", "Anna /claim request", "Anna tp 60 64 5", "Anna /claim", "Anna /claim request village Dorf",
                    "Bob tp 100 64 5", "Bob /village create Fremd", "Bob tp 40 64 5", "Bob /village claim");
            // No request applies, so the reply is the no-valid-requests line, and the asserts show
            // that no chunk changed owner.
            has(h.run("Anna /claim accept Anna"), "[Anna] Keine (gültigen) Anfragen von Anna.");
            NationSavedData d = h.data();
            assertSame(d.getVillageByName("Dorf"), d.getVillageChunkOwner(0, 0));
            assertSame(d.getVillageByName("Fremd"), d.getVillageChunkOwner(2, 0));
            assertSame(d.getNationByName("Skipland"), d.getChunkOwner(3, 0));
        }
    }

    // claims: /claim unclaim radius warns about and keeps the village main claim
    @Test
    void unclaimRadiusKeepsVillageMainClaim() throws Exception {
        try (Host h = new Host()) {
            // Mitte's main claim is [0,0] and [1,0] is a village chunk, so the radius 1 claim
            // around [0,0] skips both and the nation gets 7 of 9.
            h.run("join Anna", "Anna /nation create Ringland", "Anna /village create Mitte",
                    "Anna tp 20 64 5", "Anna /village claim", "Anna tp 5 64 5", "Anna /claim radius 1");
            // Without confirm the command only warns, and the nation still holds 7.
            String out = h.run("Anna /claim unclaim radius 1");
            has(out, "[Anna] ⚠ Achtung: Im Radius liegt eine Dorfmitte.");
            assertEquals(7, h.data().getNationByName("Ringland").getChunkCount());
            // With confirm, the 7 nation chunks and village chunk [1,0] are freed, 8 in all, while
            // main claim [0,0] stays with Mitte.
            has(h.run("Anna /claim unclaim radius 1 confirm"), "[Anna] 8 Chunk(s) freigegeben. (1 Dorfmitte(n) geschützt)");
            NationSavedData d = h.data();
            assertEquals(0, d.getNationByName("Ringland").getChunkCount());
            assertSame(d.getVillageByName("Mitte"), d.getVillageChunkOwner(0, 0));
            assertNull(d.getVillageChunkOwner(1, 0));
        }
    }

    // claims: negative chunk coordinates survive Nation.encodeChunk as CaptureManager decodes it (BlueMap: job 29)
    @Test
    void enemyCapturesChunkAtNegativeCoordinates() throws Exception {
        try (Host h = new Host()) {
            // One second of capture fits within the 20 ticks run below at the standard 20 ticks
            // per second.
            LanveFenConfig.CAPTURE_SECONDS_NORMAL.set(1.0);
            // Block -20,-40 is chunk [-2,-3] because the shift rounds down. Anna moves back to
            // [0,0], and Bob, at war with Westland, stands in the chunk until it changes hands.
            h.run("join Anna", "join Bob", "Anna /nation create Westland", "Anna tp -20 64 -40", "Anna /claim",
                    "Anna tp 5 64 5", "Bob /nation create Ostland", "Bob /war declare Westland", "Bob tp -20 64 -40", "tick 20");
            assertSame(h.data().getNationByName("Ostland"), h.data().getChunkOwner(-2, -3));
        }
    }
}
