/*
 * Tests how wars end: peace by command from both leaders, agreed peace terms, and the time windows
 * of proposals, war calls and peace requests. Each test starts from WarTest.two, where Anna leads
 * Aland and Bob leads Bland, with ids aland and bland. Timeouts are tested by ageing stored
 * timestamps through age rather than by waiting.
 */
package com.lanvefen;

import static com.lanvefen.WarTest.two;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import com.lanvefen.config.LanveFenConfig;
import com.lanvefen.data.NationSavedData;
import com.lanvefen.data.PeaceProposal.PeaceTerm;

class PeaceTest {

    /** Die Zeitfenster sind Konstanten ohne Setter: den gespeicherten Zeitstempel der Mod zuruecksetzen. */
    static void age(Object o, String field, long ms) throws Exception {
        // getDeclaredField sees only fields of the object's own class, and setLong needs a long
        // field. Subtracting ms makes the stored time look ms older, for example 900001 for 15
        // minutes plus 1 ms.
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.setLong(o, f.getLong(o) - ms);
    }

    // job 18
    @Test
    void leadersMakePeaceByCommand() throws Exception {
        try (Host h = two()) {
            // The repeated request is refused rather than resent.
            String out = h.run("Anna /war declare Bland", "Anna /war peace Bland", "Anna /war peace Bland");
            assertTrue(out.contains("[Anna] Friedensantrag an Bland gesendet. 10 Minuten Zeitfenster."), out);
            assertTrue(out.contains("[Bob] [LanveFen] Aland moechte Frieden schliessen! Tippe /war peace Aland innerhalb von 10 Minuten."), out);
            assertTrue(out.contains("[Anna] Du hast bereits einen Friedensantrag gestellt."), out);
            // Bob's matching request ends the war, and the new declaration hits the cooldown.
            out = h.run("Bob /war peace Aland", "Anna /war history", "Anna /war declare Bland");
            assertTrue(out.contains("[all] [LanveFen] Der Krieg zwischen Bland und Aland ist vorbei! Frieden geschlossen."), out);
            assertTrue(out.contains("Unentschieden | Frieden geschlossen (bland vs aland)"), out);
            // der Cooldown steht unter dem Schluessel der beiden Nationen, die Dauer ist die echte
            assertTrue(out.contains("(0 min)"), out);
            assertTrue(out.contains("[Anna] Nach dem letzten Krieg muss noch 14"), out); // 1439 oder 1440 Minuten
            assertFalse(h.data().areAtWar("aland", "bland"));
        }
    }

    // rule: an accepted proposal applies its term once; RETURN_VILLAGES gives the conquered village back
    @Test
    void acceptedProposalReturnsConqueredVillage() throws Exception {
        try (Host h = two()) {
            // Bob's village at x 168 sits in chunk 10 and he moves away to chunk 6, so Anna, alone
            // in its main claim, captures it within 20 ticks.
            LanveFenConfig.CAPTURE_SECONDS_MAIN_CLAIM.set(1.0);
            h.run("Bob tp 168 64 8", "Bob /village create Dorf", "Bob tp 100 64 4",
                    "Anna /war declare Bland", "Anna tp 168 64 8", "tick 20");
            NationSavedData d = h.data();
            assertEquals("aland", d.getVillageByName("Dorf").getNationId());
            d.proposePeace("aland", "bland", PeaceTerm.RETURN_VILLAGES);
            assertTrue(d.acceptPeaceProposal("bland", "aland", h.host.server));
            assertFalse(d.acceptPeaceProposal("bland", "aland", h.host.server)); // Vorschlag verbraucht
            // RETURN_VILLAGES took Dorf back from aland.
            assertNotEquals("aland", d.getVillageByName("Dorf").getNationId());
        }
    }

    @Test
    void proposalsCallsAndPeaceRequestsLapse() throws Exception {
        try (Host h = two()) {
            h.run("join Cleo", "Cleo tp -100 64 4", "Cleo /nation create Cland", "Anna /war declare Bland");
            NationSavedData d = h.data();

            d.proposePeace("aland", "bland", PeaceTerm.WHITE_PEACE);
            // At just over 15 minutes old, the proposal can no longer be accepted.
            age(d.getPeaceProposal("aland"), "timestamp", 15 * 60_000 + 1);
            assertFalse(d.acceptPeaceProposal("bland", "aland", h.host.server));

            d.requestAlliance("aland", "cland");
            d.acceptAlliance("cland", "aland");
            assertTrue(d.sendWarCall("aland", "bland", "cland"));
            // A war call just over 5 minutes old has lapsed, and Cland does not join the war.
            age(d.getPendingWarCall("cland"), "createdAt", 5 * 60_000 + 1);
            assertFalse(d.acceptWarCall("cland"));
            assertFalse(d.areAtWar("cland", "bland"));

            h.run("Anna /war peace Bland");
            // The request is pushed back 10 minutes plus the real time passed. Bob's answer
            // therefore does not accept it but opens a new request, and the war goes on.
            age(d.getWar("aland", "bland"), "peaceRequestTime", 10 * 60_000);
            assertTrue(h.run("Bob /war peace Aland").contains("[Bob] Friedensantrag an Aland gesendet."));
            assertTrue(d.areAtWar("aland", "bland"));
        }
    }
}
