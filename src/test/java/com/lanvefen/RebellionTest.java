/*
 * Drives rebellions and uprise through scripted Host commands, then checks the chat output and the
 * NationSavedData state. aland builds the base nation, and breakOut starts the rebellion Freiland,
 * backdates its start and runs one tick so the breakout happens without real waiting. The
 * rebellion tests cover its creation and breakout into a nation at war with its origin, a village
 * and its residents going over, the origin being disbanded when left empty, and the rule that only
 * the leader's death crushes it. The uprise tests cover the increase from a kill inside the nation
 * and decay only in calm, peaceful times.
 */
package com.lanvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.lanvefen.config.LanveFenConfig;
import com.lanvefen.data.Nation;
import com.lanvefen.data.NationSavedData;
import com.lanvefen.data.Village;

class RebellionTest {

    /** Aland (Anna) mit den Mitgliedern Bob und Cleo. */
    static Host aland() throws Exception {
        // The Host is returned open, and callers close it through try-with-resources.
        Host h = new Host();
        // Each invite has to come before the matching join.
        h.run("join Anna", "join Bob", "join Cleo", "Anna /nation create Aland",
                "Anna /nation invite Bob", "Bob /nation join Aland", "Anna /nation invite Cleo", "Cleo /nation join Aland");
        return h;
    }

    /**
     * Returns m_20148_ of the named player, which the tests use as the key for NationSavedData
     * lookups.
     */
    static UUID id(Host h, String name) { return h.player(name).m_20148_(); }

    /** Bob startet Freiland; die Startzeit wird um REBELLION_START_MINUTES zurueckgesetzt, dann ein Rebellions-Tick. */
    static String breakOut(Host h) {
        // Bob must already have created Freiland before this is called.
        h.run("Bob /rebellion start");
        // The start is moved back by the configured delay plus one millisecond. With a 10-minute
        // setting that is 600,001 ms, so the delay has fully passed when the next tick checks it.
        h.data().getRebellionByName("Freiland").setStartedAt(
                System.currentTimeMillis() - LanveFenConfig.REBELLION_START_MINUTES.get() * 60_000L - 1);
        // The tick output is returned so that callers can look for the breakout messages.
        return h.run("tick 20");
    }

    // job 20: a rebellion is created, started and breaks out
    @Test
    void rebellionBreaksOutAsNationAtWar() throws Exception {
        try (Host h = aland()) {
            // With rebellions switched off, create is refused with the deactivation message; the
            // switch is turned back on right after.
            LanveFenConfig.REBELLIONS_ENABLED.set(false);
            assertTrue(h.run("Bob /rebellion create Freiland").contains("[Bob] Aufstände sind derzeit deaktiviert."));
            LanveFenConfig.REBELLIONS_ENABLED.set(true);
            String out = h.run("Bob /rebellion create Freiland", "Bob /rebellion invite Cleo", "Cleo /rebellion join", "Bob /rebellion start");
            assertTrue(out.contains("[Bob] Du hast heimlich den Aufstand Freiland gegen Aland angezettelt! Lade mit /rebellion invite Mitstreiter ein."), out);
            assertTrue(out.contains("[Cleo] Du bist dem Aufstand Freiland beigetreten!"), out);
            assertTrue(out.contains("[Cleo] [Aufstand] Der Ausbruch von Freiland beginnt in 10 Minuten! Macht euch bereit!"), out);
            // A fixed 10 minutes is used here, matching the "10 Minuten" announced in the start
            // message.
            h.data().getRebellionByName("Freiland").setStartedAt(System.currentTimeMillis() - 10 * 60_000 - 1);
            out = h.run("tick 20");
            assertTrue(out.contains("[Anna] [LanveFen] Der Aufstand in Aland waechst! Uprise: 90%"), out);
            assertTrue(out.contains("[all] [LanveFen] AUFSTAND! Die Nation Freiland hat sich von Aland losgesagt! Beide Nationen sind automatisch im Krieg."), out);
            NationSavedData d = h.data();
            // Nation ids appear as the lowercased names: Cleo joined the rebels and is now in
            // freiland, while Anna stays in aland.
            assertEquals("freiland", d.getPlayerNationId(id(h, "Cleo")));
            assertEquals("aland", d.getPlayerNationId(id(h, "Anna")));
            assertTrue(d.areAtWar("freiland", "aland"));
        }
    }

    // job 21
    @Test
    void killInsideNationRaisesUprise() throws Exception {
        try (Host h = aland()) {
            // A single kill between two members of the same nation raises its uprise by 5 points.
            String out = h.run("Anna kill Bob");
            assertTrue(out.contains("[Cleo] [LanveFen] Spannungen in Aland steigen! Uprise: 5%"), out);
            assertEquals(5.0, h.data().getNation("aland").getUprise());
        }
    }

    @Test
    void joinedVillageGoesOverWithItsPeople() throws Exception {
        try (Host h = aland()) {
            NationSavedData d = h.data();
            // The mayor role is granted directly through the data layer, with Anna as the
            // assigner, and no command is needed.
            assertTrue(d.assignCivilRole("aland", id(h, "Cleo"), "preset_mayor", id(h, "Anna")));
            // x=40 lies in chunk 2. Dave joins the village Dorf but is never invited to the
            // rebellion.
            h.run("join Dave", "Anna /nation invite Dave", "Dave /nation join Aland", "Cleo tp 40 64 8",
                    "Cleo /village create Dorf", "Dave /village join Dorf", "Bob /rebellion create Freiland");
            String out = h.run("Cleo /rebellion villagejoin Freiland");
            assertTrue(out.contains("[Cleo] Dein Dorf Dorf schließt sich dem Aufstand Freiland an!"), out);
            breakOut(h);
            Village v = d.getVillageByName("Dorf");
            assertEquals("freiland", v.getNationId());
            assertTrue(d.getNation("freiland").getVillageIds().contains(v.getId()));
            assertFalse(d.getNation("aland").getVillageIds().contains(v.getId()));
            // Dave follows the village into freiland even without a rebellion invite.
            assertEquals("freiland", d.getPlayerNationId(id(h, "Dave"))); // Bewohner ohne Einladung
        }
    }

    @Test
    void originLeftEmptyIsDisbanded() throws Exception {
        try (Host h = aland()) {
            // All three Aland members join Freiland, so the breakout leaves the origin nation with
            // no members.
            h.run("Bob /rebellion create Freiland", "Bob /rebellion invite Anna", "Anna /rebellion join",
                    "Bob /rebellion invite Cleo", "Cleo /rebellion join");
            assertTrue(breakOut(h).contains("AUFSTAND!"));
            NationSavedData d = h.data();
            assertNull(d.getNationByName("Aland"));
            assertEquals("freiland", d.getPlayerNationId(id(h, "Anna")));
            // With Aland disbanded, Freiland has no origin nation to be at war with.
            assertFalse(d.isNationAtWar("freiland"));
        }
    }

    @Test
    void onlyTheLeadersDeathEndsRebellion() throws Exception {
        try (Host h = aland()) {
            // Killing the ordinary member Cleo leaves the rebellion intact.
            h.run("Bob /rebellion create Freiland", "Bob /rebellion invite Cleo", "Cleo /rebellion join", "Anna kill Cleo");
            assertNotNull(h.data().getRebellionByName("Freiland"));
            String out = h.run("Anna kill Bob");
            assertTrue(out.contains("[Cleo] [Aufstand] Der Anführer von Freiland wurde getötet – der Aufstand ist gescheitert!"), out);
            assertTrue(out.contains("[Anna] [Aufstand] Du hast den Aufstand Freiland niedergeschlagen!"), out);
            assertNull(h.data().getRebellionByName("Freiland"));
        }
    }

    @Test
    void upriseDecaysOnlyWhenCalmAndAtPeace() throws Exception {
        try (Host h = aland()) {
            // At 60 points per minute, one point of decay corresponds to one second.
            LanveFenConfig.UPRISE_DECAY_PER_MINUTE.set(60.0); // 1 Punkt je Sekunde
            // Olga founds Oland at x=-100, so Aland has a separate nation to declare war on.
            h.run("join Olga", "Olga tp -100 64 4", "Olga /nation create Oland", "Anna kill Bob", "tick 20");
            Nation a = h.data().getNation("aland");
            assertEquals(5.0, a.getUprise());          // Mord eben erst: nicht ruhig
            // Setting the last internal kill time to zero puts it far in the past, which meets the
            // calm condition.
            a.setLastIntraKill(0);
            h.run("Anna /war declare Oland", "tick 20");
            assertEquals(5.0, a.getUprise());          // im Krieg
            h.run("/lanvefen war end Aland Oland", "tick 20");
            // Once the war has ended, the next tick decays the uprise from 5 to 4, one point.
            assertEquals(4.0, a.getUprise(), 1e-9);
        }
    }
}
