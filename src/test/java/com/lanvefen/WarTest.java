/*
 * Exercises diplomacy, war declaration, PvP gating, capture progress and victory through a Host
 * driven by scripted lines. two() sets up Aland with no land and Bland with nine claimed chunks,
 * and war() adds Cleo as a second Bland member plus a declared war. Tests change LanveFenConfig
 * values before the ticks they affect and read capture progress from the CaptureManager singleton.
 */
package com.lanvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lanvefen.config.LanveFenConfig;
import com.lanvefen.data.CaptureManager;
import com.lanvefen.data.NationSavedData;

class WarTest {

    /** Aland (Anna, keine Chunks) und Bland (Bob, 9 Chunks x 5..7, z -1..1). */
    static Host two() throws Exception {
        // The caller owns the returned host and closes it in its own try block.
        Host h = new Host();
        h.run("join Anna", "join Bob", "Anna /nation create Aland",
                "Bob tp 100 64 4", "Bob /nation create Bland", "Bob /claim radius 1");
        return h;
    }

    /** Aland im Krieg mit Bland (Bob und Cleo); ein Chunk braucht 4 Sekunden. */
    static Host war() throws Exception {
        Host h = two();
        // Cleo joins through invite and accept, which gives Bland two defenders for the
        // outnumbering tests.
        h.run("join Cleo", "Bob /nation invite Cleo", "Cleo /nation join Bland", "Anna /war declare Bland");
        // At 20 ticks a second, tick 40 is 2 of 4 seconds (progress 0.50) and tick 20 is 0.25.
        LanveFenConfig.CAPTURE_SECONDS_NORMAL.set(4.0);
        return h;
    }

    // job 14
    @Test
    void leadersFormAlliance() throws Exception {
        try (Host h = two()) {
            // Bob's first accept comes before any request and is refused. Only the accept after
            // Anna's ally request forms the alliance.
            String out = h.run("Bob /diplomacy accept Aland", "Anna /diplomacy ally Bland",
                    "Bob /diplomacy accept Aland", "Anna /diplomacy status");
            assertTrue(out.contains("[Bob] Keine ausstehende Bündnisanfrage von Aland."), out);
            assertTrue(out.contains("[all] [LanveFen] Die Nationen Bland und Aland sind jetzt Verbuendete!"), out);
            assertTrue(out.contains("[Anna] Verbündete: Bland"), out);
        }
    }

    // job 15
    @Test
    void leaderDeclaresWar() throws Exception {
        try (Host h = two()) {
            String out = h.run("Anna /war declare Bland", "Bob /war status");
            assertTrue(out.contains("[all] [LanveFen] [KRIEG] Aland erklaert Bland den Krieg! (Ziel: 9 Chunks)"), out);
            assertTrue(out.contains("[Bob] [Krieg] Aland vs Bland | Eingenommen: 0/9"), out);
            assertTrue(h.data().areAtWar("aland", "bland"));
        }
    }

    // job 17
    @Test
    void pvpOnlyAtWar() throws Exception {
        try (Host h = two()) {
            // Without a war the hit is cancelled and Anna is told why. After the declaration the
            // same hit is allowed.
            String out = h.run("Anna attack Bob");
            assertTrue(out.contains("[Anna bar] Kein Krieg mit Bland!"), out);
            assertTrue(out.contains("[Anna attack] cancelled"), out);
            assertTrue(h.run("Anna /war declare Bland", "Anna attack Bob").contains("[Anna attack] allowed"));
        }
    }

    @Test
    void napBlocksWar() throws Exception {
        try (Host h = two()) {
            NationSavedData d = h.data();
            // The NAP is set directly on the saved data, requested by Aland and accepted by Bland,
            // without going through commands.
            d.requestNap("aland", "bland");
            d.acceptNap("bland", "aland");
            assertTrue(h.run("Anna /war declare Bland").contains("[Anna] NAP muss zuerst aufgeloest werden!"));
            assertFalse(d.declareWar("bland", "aland")); // der Weg ueber Admin-Genehmigung und Kriegsruf
            assertFalse(d.areAtWar("aland", "bland"));
        }
    }

    @Test
    void adminApprovesDeclaredWar() throws Exception {
        try (Host h = two()) {
            // With admin approval on, a declaration only files a request. Olga joins as operator
            // to receive the notice, and a second declaration is refused while the first is
            // pending.
            LanveFenConfig.ADMIN_WAR_APPROVAL.set(true);
            String out = h.run("join Olga op", "Anna /war declare Bland", "Anna /war declare Bland");
            assertTrue(out.contains("[Olga] [LanveFen Admin] Aland moechte Bland den Krieg erklaeren!"), out);
            assertTrue(out.contains("[Anna] Kriegsanfrage gegen Bland gestellt. Wartet auf Admin-Genehmigung."), out);
            assertTrue(out.contains("[Anna] Du hast bereits eine ausstehende Kriegsanfrage. Warte auf Admin-Genehmigung."), out);
            assertFalse(h.data().areAtWar("aland", "bland"));
            // Approval names the attacking nation, and only approval starts the war.
            out = h.run("/lanvefen war approve Aland");
            assertTrue(out.contains("[all] [LanveFen] [KRIEG] Aland hat Bland den Krieg erklaert! (Admin genehmigt | Ziel: 9 Chunks)"), out);
            assertTrue(h.data().areAtWar("aland", "bland"));
        }
    }

    @Test
    void defendersOutnumberingAttackersPushProgressBack() throws Exception {
        try (Host h = war()) {
            // Anna, Bob and Cleo all stand in chunk [7,1]. One attacker against two defenders
            // starts no attack.
            String out = h.run("Bob tp 120 64 20", "Cleo tp 120 64 20", "Anna tp 120 64 20", "tick 40");
            assertFalse(out.contains("wird angegriffen") || out.contains("zurückerobert"), out); // no attack begins
            // Bob and Cleo move to chunk [0,0], outside Bland, so Anna captures alone for 2
            // seconds and reaches 0.50.
            out = h.run("Bob tp 8 64 8", "Cleo tp 8 64 8", "tick 40");
            assertTrue(out.contains("[Bob] ⚔ Bland [7,1] wird angegriffen!"), out);
            assertTrue(out.contains("[Anna boss] 1⚔ ⬆ Einnahme 0🛡  [7,1] 0.50"), out);
            // With both defenders back, one second of pushback removes 0.25 (1 of 4 seconds),
            // leaving 0.25, and the chunk stays Bland's.
            out = h.run("Bob tp 120 64 20", "Cleo tp 120 64 20", "tick 20");
            assertTrue(out.contains("[Anna boss] 1⚔ ⬅ Zurückerobern 2🛡  [7,1] 0.25"), out);
            assertEquals("bland", h.data().getChunkOwner(7, 1).getId());
        }
    }

    @Test
    void defenderAloneCountersCaptureToZero() throws Exception {
        try (Host h = war()) {
            // Anna gains 0.25 in one second. Then Bob alone on the chunk removes the same 0.25,
            // which reaches 0 and reports the recapture.
            String out = h.run("Anna tp 120 64 20", "tick 20", "Anna tp 8 64 8", "Bob tp 120 64 20", "tick 20");
            assertTrue(out.contains("[Bob] ✓ Bland [7,1] zurückerobert!"), out);
            assertEquals(0, CaptureManager.getInstance().getProgressPercent(7, 1));
        }
    }

    @Test
    void progressExpiresWithoutAttackers() throws Exception {
        try (Host h = war()) {
            // After Anna's one second, nobody stands on the chunk during the second tick 20, so
            // the 25 % is kept while within the expiry time.
            h.run("Anna tp 120 64 20", "tick 20", "Anna tp 8 64 8", "tick 20");
            assertEquals(25, CaptureManager.getInstance().getProgressPercent(7, 1)); // noch in PROGRESS_EXPIRY_MINUTES
            // With expiry at 0 minutes, the short wait leaves the stored progress old enough to be
            // dropped on the next tick.
            LanveFenConfig.PROGRESS_EXPIRY_MINUTES.set(0);
            String out = h.run("wait 0.01", "tick 20");
            assertTrue(out.contains("[Anna] ⟳ Einnahme abgebrochen [7,1]"), out);
            assertEquals(0, CaptureManager.getInstance().getProgressPercent(7, 1));
        }
    }

    @Test
    void villageFallsAtItsTiersConquestPercent() throws Exception {
        try (Host h = two()) {
            // Dorf (Hamlet, 50 %) und Burg (Capital City, 30 %), je 3 Chunks; nur der Hauptclaim faellt
            h.run("Bob tp 168 64 8", "Bob /village create Dorf", "Bob tp 184 64 8", "Bob /village claim Dorf",
                    "Bob tp 200 64 8", "Bob /village claim Dorf", "Bob tp 168 64 56", "Bob /village create Burg",
                    "Bob tp 184 64 56", "Bob /village claim Burg", "Bob tp 200 64 56", "Bob /village claim Burg");
            // Dorf holds chunks [10,0] to [12,0] and Burg holds [10,3] to [12,3], so taking one
            // chunk is 1 of 3, about 33 %.
            for (int i = 0; i < 8; i++) h.run("Bob /village promote Burg");
            LanveFenConfig.CAPTURE_SECONDS_MAIN_CLAIM.set(1.0);
            // Anna takes only Dorf's main claim [10,0], in one second.
            h.run("Anna /war declare Bland", "Anna tp 168 64 8", "tick 20");
            assertEquals("bland", h.data().getVillageByName("Dorf").getNationId()); // 33 % < 50 %
            String out = h.run("Anna tp 168 64 56", "tick 20");
            assertTrue(out.contains("[all] ⌂ Burg → Aland"), out); // 33 % >= 30 %
            assertEquals("aland", h.data().getVillageByName("Burg").getNationId());
        }
    }

    @Test
    void winPercentageEndsWarAndStartsCooldown() throws Exception {
        try (Host h = two()) {
            LanveFenConfig.WAR_WIN_PERCENTAGE.set(0.2); // 2 von 9 Chunks
            LanveFenConfig.CAPTURE_SECONDS_NORMAL.set(1.0);
            // Anna at (88,-8) takes chunk [5,-1]. That is 1 of 9, about 11 %, below 20 %, so the
            // war goes on.
            h.run("Anna /war declare Bland", "Anna tp 88 64 -8", "tick 20");
            assertTrue(h.data().areAtWar("aland", "bland"));
            // The second chunk [5,0] makes 2 of 9, about 22 %, which ends the war. The declaration
            // that follows at once hits the cooldown.
            String out = h.run("Anna tp 88 64 8", "tick 20", "Anna /war declare Bland");
            assertTrue(out.contains("[all] [SIEG] Aland > Bland"), out);
            assertTrue(out.contains("[Anna] Nach dem letzten Krieg muss noch 14"), out); // 1439 oder 1440 Minuten
            assertFalse(h.data().areAtWar("aland", "bland"));
        }
    }
}
