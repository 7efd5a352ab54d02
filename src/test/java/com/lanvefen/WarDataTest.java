/*
 * Checks war outcomes and nation bookkeeping by feeding a Host scripted lines (joins, player
 * commands, teleports, ticks, admin commands) and asserting on the text each run returns and on
 * the data from h.data(). Chunk coordinates in the expected messages are block coordinates divided
 * by 16, so tp 20 64 5 is in chunk [1,0].
 */
package com.lanvefen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.lanvefen.config.LanveFenConfig;

/** Kriegs- und Nationsdaten. */
class WarDataTest {

    // der Verteidiger holt einen Chunk zurueck, der Krieg laeuft weiter
    @Test
    void defenderRecapturingOneChunkDoesNotEndWar() throws Exception {
        // try-with-resources closes the host even when an assertion fails.
        try (Host h = new Host()) {
            // With a one-second capture time, each tick 20 below (twenty ticks, one second) is
            // enough for one chunk to change hands.
            LanveFenConfig.CAPTURE_SECONDS_NORMAL.set(1.0);
            // Anna alone in chunk [1,0] takes it for Annaland in the first tick 20. Then she
            // leaves and Bob stands there alone, so the next tick 20 moves it back.
            h.run("join Anna", "join Bob", "Anna /nation create Annaland", "Bob /nation create Bobland",
                    "Bob /claim radius 1", "Anna /war declare Bobland", "Anna tp 20 64 5", "tick 20",
                    "Anna tp 200 64 200", "Bob tp 20 64 5");
            String out = h.run("tick 20");
            // The ✗ line names the previous and the new owner: [1,0] goes from Annaland back to
            // Bobland, yet no victory follows and the war stays open.
            assertTrue(out.contains("[all] ✗ Annaland→Bobland [1,0]"), out);
            assertFalse(out.contains("[SIEG]"), out);
            assertTrue(h.data().areAtWar("annaland", "bobland"));
        }
    }

    // alle Doerfer + Hauptstadt erobert -> Sieg
    // job 16
    @Test
    void conqueringAllVillagesWithCapitalWinsTheWar() throws Exception {
        try (Host h = new Host()) {
            LanveFenConfig.CAPTURE_SECONDS_MAIN_CLAIM.set(1.0);
            // Feld is in chunk [2,0] and Burg in [3,0]. Dirk then leaves, so Cora meets no
            // defender.
            h.run("join Cora", "join Dirk", "Cora /nation create Coraland", "Dirk /nation create Dirkland",
                    "Dirk /claim radius 1", "Dirk tp 40 64 8", "Dirk /village create Feld",
                    "Dirk tp 56 64 8", "Dirk /village create Burg");
            // Eight promotions, the count WarTest uses to raise Burg to the Capital City tier, so
            // the win reason counts Burg as the capital.
            for (int i = 0; i < 8; i++) h.run("Dirk /village promote Burg");
            h.run("Dirk tp 200 64 200", "Cora /war declare Dirkland", "Cora tp 40 64 8");
            String first = h.run("tick 20", "Cora tp 56 64 8");
            assertTrue(first.contains("[Cora boss]") && first.contains("[all] ✗ Feld→Coraland [2,0]"), first);
            assertTrue(first.contains("[all] ⌂ Feld → Coraland") && !first.contains("[SIEG]"), first);
            String out = h.run("tick 20", "Cora /war history");
            assertTrue(out.contains("[all] [SIEG] Coraland > Dirkland (Alle Doerfer + Hauptstadt)"), out);
            assertTrue(out.contains("Coraland besiegte Dirkland | Alle Doerfer + Hauptstadt"), out);
        }
    }

    // eine aufgeloeste Nation bleibt nicht Feind ihrer Gegner
    @Test
    void deletedNationLeavesNoWarBehind() throws Exception {
        try (Host h = new Host()) {
            h.run("join Ida", "join Jan", "Ida /nation create Idaland", "Jan /nation create Janland",
                    "Ida /war declare Janland", "/lanvefen nation delete Janland");
            assertFalse(h.data().isNationAtWar("idaland"));
        }
    }

    // BlueMap zeigt nach einer Eroberung auch die uebrigen Dorf-Chunks beim Angreifer
    @Test
    void blueMapShowsConquestResult() throws Exception {
        try (Host h = new Host(Files.createTempDirectory("lanvefen").toFile(), true)) {
            LanveFenConfig.CAPTURE_SECONDS_MAIN_CLAIM.set(1.0);
            // Muehle's second chunk is [1,0]. Emil takes only the main claim at [0,0], so a marker
            // at block (16,0) shows the rest of the village passing to Emilland.
            h.run("join Emil", "join Finn", "Emil /nation create Emilland", "Finn /nation create Finnland",
                    "Finn /village create Muehle", "Finn tp 20 64 5", "Finn /village claim Muehle",
                    "Finn tp 200 64 200", "Emil /war declare Finnland", "Emil tp 8 64 8", "tick 20");
            String out = h.run("markers");
            assertTrue(out.contains("[markers]   Emilland (16,0)"), out);
        }
    }

    // Dorfleiter ohne Dorfangabe fragt fuer sein Dorf an und die Antwort nennt es
    @Test
    void villageLeaderRequestNamesTheVillage() throws Exception {
        try (Host h = new Host()) {
            // After handing the nation to Lea and resigning, Kai leads only Eiche, so /claim
            // request in [1,0] is sent for that village.
            String out = h.run("join Kai", "join Lea", "Kai /nation create Kailand",
                    "/lanvefen player setnation Lea Kailand", "Kai /village create Eiche",
                    "Kai /nation transfer Lea", "Kai /nation resign", "Kai tp 20 64 5", "Kai /claim request");
            assertTrue(out.contains("[Kai] Claim-Anfrage für [1,0] für Dorf Eiche gesendet."), out);
        }
    }
}
