/*
 * Tests automatic disbanding of nations that have too few members. A tick below the minimum warns
 * the members with the time left, and a later tick after that time disbands the nation with a
 * broadcast. The grace period for new nations and a minimum of one member both suppress the
 * warning, and a member joining cancels it and resets the timer. The config values are set after
 * the nation is founded.
 */
package com.lanvefen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lanvefen.config.LanveFenConfig;

/** Each test uses its own nation name: NationUpkeep keeps its timers in static maps. */
class UpkeepTest {

    /**
     * This is the prefix shared by every disband warning sent to Anna.
     */
    private static final String WARNED = "[Anna] [LanveFen] Achtung! Die Nation ";

    /** Anna founds a one-member nation; at least 2 members, no grace, the given warning time. */
    private static Host lonely(String nation, int warnSeconds) throws Exception {
        Host h = new Host();
        h.run("join Anna", "Anna /nation create " + nation);
        LanveFenConfig.MIN_NATION_MEMBERS.set(2);
        // With no grace period, the freshly founded nation is checked on the very next tick.
        LanveFenConfig.NEW_NATION_GRACE_SECONDS.set(0);
        LanveFenConfig.DISBAND_WARNING_SECONDS.set(warnSeconds);
        return h;
    }

    // job 22
    @Test
    void nationBelowMinimumIsWarnedThenDisbanded() throws Exception {
        try (Host h = lonely("Einsam", 1)) {
            // The first tick finds 1 of 2 members and starts the 1-second warning.
            String out = h.run("tick 20");
            assertTrue(out.contains(WARNED + "Einsam hat zu wenige Mitglieder (1/2). Sie wird in 1 Sekunden aufgelöst,"
                    + " wenn nicht genug Spieler beitreten!"), out);
            // Waiting 1.1 seconds runs the 1-second warning out, so the next tick disbands the
            // nation.
            out = h.run("wait 1.1", "tick 20");
            assertTrue(out.contains("[all] [LanveFen] Die Nation Einsam wurde wegen zu weniger Mitglieder automatisch aufgelöst!"), out);
            assertNull(h.data().getNationByName("Einsam"));
        }
    }

    @Test
    void graceAndDisabledCheckSpareTheNation() throws Exception {
        try (Host h = new Host()) {
            h.run("join Anna", "Anna /nation create Jungland"); // defaults: 2 members, 24 h grace
            assertFalse(h.run("tick 20").contains(WARNED), "warned during the grace period");
            // 86,401,000 ms is 24 hours plus one second, just past the default grace period.
            h.data().getNationByName("Jungland").setCreatedAt(System.currentTimeMillis() - 86_401_000L);
            // With a minimum of one member, Anna alone is enough and no warning appears.
            LanveFenConfig.MIN_NATION_MEMBERS.set(1);
            assertFalse(h.run("tick 20").contains(WARNED), "warned with the check switched off");
            LanveFenConfig.MIN_NATION_MEMBERS.set(2);
            assertTrue(h.run("tick 20").contains(WARNED + "Jungland"));
        }
    }

    @Test
    void noDisbandBeforeTheWarningTimeRunsOut() throws Exception {
        try (Host h = lonely("Wartland", 60)) {
            // A 60-second warning time is shown to the members as "1 Minute".
            assertTrue(h.run("tick 20").contains("Sie wird in 1 Minute aufgelöst"));
            // More ticks within those 60 seconds must not disband the nation.
            String out = h.run("tick 100");
            assertFalse(out.contains("automatisch aufgelöst"), out);
            assertNotNull(h.data().getNationByName("Wartland"));
        }
    }

    @Test
    void joiningMemberCancelsTheWarningAndResetsTheTimer() throws Exception {
        try (Host h = lonely("Rettland", 1)) {
            // The first tick starts the warning timer before Bob joins.
            h.run("join Bob", "tick 20", "Anna /nation invite Bob", "Bob /nation join Rettland");
            String out = h.run("tick 20");
            assertTrue(out.contains("[Bob] [LanveFen] Die Nation Rettland hat wieder genug Mitglieder. Die Auflösung wurde abgebrochen."), out);
            // The old 1-second timer would have run out during the wait. After Bob leaves, the
            // next tick must give a fresh warning, not carry out the old disband.
            out = h.run("wait 1.1", "Bob /nation leave", "tick 20");
            assertTrue(out.contains(WARNED + "Rettland"), out); // a fresh warning, not the old timer's disband
            assertNotNull(h.data().getNationByName("Rettland"));
        }
    }
}
