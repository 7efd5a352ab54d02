/*
 * Walks through the nation GUI by simulated clicks on inventory slots and reads menus back as
 * lines of the form [name menu] slot text. The slot helper finds where an entry sits, so positions
 * that depend on list order are not hard-coded. Fixed slots serve for navigation (10 info, 13
 * members, 34 wars, 37 roles, 49 back) and for buttons whose place the test checks. Results are
 * then confirmed in NationSavedData by nation id.
 */
package com.lanvefen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Nation-GUI ueber Klicks wie im Konsolen-Host: Knoepfe, Einladungen, Frieden und Kriegsaufrufe (Jobs 19 und 25). */
class GuiTest {

    /** Slot, in dem das offene Menue von {@code who} einen Eintrag zeigt, der mit {@code text} beginnt. */
    private static String slot(Host h, String who, String text) {
        // Reads the menu fresh on each call, and Pattern.quote keeps every character of text
        // literal. The first match wins, and a failed find shows the whole menu.
        String menu = h.run(who + " menu");
        Matcher m = Pattern.compile("\\[" + who + " menu\\] (\\d+) " + Pattern.quote(text)).matcher(menu);
        assertTrue(m.find(), menu);
        return m.group(1);
    }

    /**
     * War state is keyed by nation id, not by display name, so the asserts translate the name
     * first.
     */
    private static String id(Host h, String nation) { return h.data().getNationByName(nation).getId(); }

    // job 19: Annehmen auf dem sichtbaren Knopf 11
    @Test
    void allyAcceptsWarCallOnVisibleButton() throws Exception {
        try (Host h = new Host()) {
            h.run("join Anna", "join Bert", "join Cora",
                    "Anna /nation create Annaland", "Bert /nation create Bertland", "Cora /nation create Coraland",
                    "Anna /diplomacy ally Bertland", "Bert /diplomacy accept Annaland", "Anna /war declare Coraland",
                    "Anna /nation gui", "Anna click 31");
            // Opens the war against Coraland and then slot 15 of that page, after which Bertland
            // appears as an entry and clicking it sends the call.
            h.run("Anna click " + slot(h, "Anna", "Coraland"), "Anna click 15");
            String out = h.run("Anna click " + slot(h, "Anna", "Bertland"));
            assertTrue(out.contains("[Anna] Kriegsaufruf an Bertland gesendet."), out);

            // Bert, leader of the ally, sees the pending call on the war page with accept at slot
            // 11.
            out = h.run("Bert /nation gui", "Bert click 34", "Bert menu");
            assertTrue(out.contains("[Bert menu] 11 Annehmen"), out);
            out = h.run("Bert click 11");
            assertTrue(out.contains("[all] [LanveFen] [KRIEG] Bertland at der Seite von Annaland den Krieg gegen Coraland beigetreten!"), out);
            assertTrue(h.data().areAtWar(id(h, "Bertland"), id(h, "Coraland")));
        }
    }

    // Ablehnen auf dem sichtbaren Knopf 13
    @Test
    void allyDeclinesWarCallOnVisibleButton() throws Exception {
        try (Host h = new Host()) {
            h.run("join Dora", "join Emil", "join Finn",
                    "Dora /nation create Doraland", "Emil /nation create Emilland", "Finn /nation create Finnland",
                    "Dora /diplomacy ally Emilland", "Emil /diplomacy accept Doraland", "Dora /war declare Finnland");
            // The call is placed directly through NationSavedData with caller, enemy and ally, and
            // the test needs it to return true.
            assertTrue(h.data().sendWarCall(id(h, "Doraland"), id(h, "Finnland"), id(h, "Emilland")));
            String out = h.run("Emil /nation gui", "Emil click 34", "Emil click 13", "Emil menu");
            // Declining on 13 clears the pending call and starts no war. Emil stays on the war
            // page, whose title sits at slot 4.
            assertNull(h.data().getPendingWarCall(id(h, "Emilland")));
            assertFalse(h.data().areAtWar(id(h, "Emilland"), id(h, "Finnland")));
            assertTrue(out.contains("[Emil menu] 4 Kriege"), out);
        }
    }

    // Zurueck (49) ist kein Einladungsplatz
    @Test
    void backOnMembersPageInvitesNobody() throws Exception {
        try (Host h = new Host()) {
            // Five players online give the members page invite entries after Back at 49, the first
            // being Kai at 50.
            h.run("join Gina", "join Hans", "join Ida", "join Jan", "join Kai",
                    "Gina /nation create Ginaland", "Gina /nation gui", "Gina click 13");
            String menu = h.run("Gina menu");
            // The menu was captured before the click, so the asserts check the page layout first.
            // Then they check that 49 led back to the main page with members at 13 and sent no
            // invite.
            String out = h.run("Gina click 49", "Gina menu");
            assertFalse(out.contains("Einladung an"), out);
            assertTrue(out.contains("[Gina menu] 13 Mitglieder"), out);
            assertTrue(menu.contains("[Gina menu] 49 « Zurueck"), menu);
            assertTrue(menu.contains("[Gina menu] 50 Einladen: Kai"), menu);
        }
    }

    // GUI-Einladung wird wie /nation invite vorgemerkt
    @Test
    void playerInvitedFromMembersPageJoins() throws Exception {
        try (Host h = new Host()) {
            h.run("join Lara", "join Mia", "Lara /nation create Laraland", "Lara /nation gui", "Lara click 13");
            String out = h.run("Lara click " + slot(h, "Lara", "Einladen: Mia"));
            assertTrue(out.contains("[Lara] Einladung an Mia gesendet."), out);
            out = h.run("Mia /nation join Laraland");
            assertTrue(out.contains("[all] [LanveFen] Mia ist der Nation Laraland beigetreten!"), out);
        }
    }

    // Friedensangebot mit Bedingungen ueber die GUI, danach Eintrag in /war history
    @Test
    void whitePeaceOfferedAndAcceptedInGui() throws Exception {
        try (Host h = new Host()) {
            h.run("join Nora", "join Olaf", "Nora /nation create Noraland", "Olaf /nation create Olafland",
                    "Nora /war declare Olafland", "Nora /nation gui", "Nora click 31");
            // On the war against Olafland, 13 opens the peace page, and 20 sends the offer that
            // Olaf is told is a white peace.
            String out = h.run("Nora click " + slot(h, "Nora", "Olafland"), "Nora click 13", "Nora menu");
            assertTrue(out.contains("[Nora menu] 4 Frieden mit Olafland"), out);
            out = h.run("Nora click 20");
            assertTrue(out.contains("[Olaf] [LanveFen] Noraland bietet Frieden an (Weisser Frieden)! Oeffne /nation gui → Krieg"), out);

            h.run("Olaf /nation gui", "Olaf click 34");
            // Olaf reaches the offer from his war entry, and 20 on that page accepts it, ending
            // the war on the agreed terms.
            out = h.run("Olaf click " + slot(h, "Olaf", "Krieg gegen Noraland"), "Olaf menu");
            assertTrue(out.contains("[Olaf menu] 4 Friedensangebot von Noraland"), out);
            out = h.run("Olaf click 20");
            assertTrue(out.contains("[all] [LanveFen] Frieden: Olafland & Noraland – Bedingungen vereinbart."), out);
            assertFalse(h.data().areAtWar(id(h, "Noraland"), id(h, "Olafland")));
            out = h.run("Olaf /war history");
            // An agreed peace is recorded in the history as a draw (Unentschieden).
            assertTrue(out.contains("Unentschieden"), out);
        }
    }

    // blosser Friedensantrag der Gegenseite, in der GUI angenommen
    @Test
    void bareRequestAcceptedInGuiLeavesHistory() throws Exception {
        try (Host h = new Host()) {
            h.run("join Paul", "join Quin", "Paul /nation create Paulland", "Quin /nation create Quinland",
                    "Paul /war declare Quinland", "Quin /war peace Paulland", "Paul /nation gui", "Paul click 31");
            // A bare /war peace from Quin makes Paul's war page show accept at 13.
            String out = h.run("Paul click " + slot(h, "Paul", "Quinland"), "Paul menu");
            assertTrue(out.contains("[Paul menu] 13 Frieden annehmen"), out);
            out = h.run("Paul click 13");
            assertTrue(out.contains("[all] [LanveFen] Der Krieg zwischen Paulland und Quinland ist vorbei!"), out);
            out = h.run("Paul /war history");
            assertTrue(out.contains("Unentschieden"), out);
        }
    }

    // eine verweigerte Kriegserklaerung (Cooldown) wird nicht als Krieg verkuendet
    @Test
    void refusedGuiDeclarationIsNotBroadcast() throws Exception {
        try (Host h = new Host()) {
            // A declaration and then a peace request from each side end the war and start the
            // post-war cooldown, so the GUI declaration through 31, 10 and 15 is refused.
            h.run("join Sara", "join Tom", "Sara /nation create Saraland", "Tom /nation create Tomland",
                    "Sara /war declare Tomland", "Sara /war peace Tomland", "Tom /war peace Saraland",
                    "Sara /nation gui", "Sara click 31", "Sara click 10");
            String out = h.run("Sara click 15");
            // A refused declaration must not reach the [KRIEG] broadcast and must start no war.
            assertFalse(out.contains("[KRIEG]"), out);
            assertFalse(h.data().areAtWar(id(h, "Saraland"), id(h, "Tomland")));
        }
    }

    // Kriegsaufruf annehmen nur mit dem Recht ACCEPT_WAR_CALL; der Anfuehrer hat es
    @Test
    void acceptingWarCallNeedsPermission() throws Exception {
        try (Host h = new Host()) {
            // Xena joins Veraland as an ordinary member, while Vera founded it.
            h.run("join Uwe", "join Vera", "join Wim", "join Xena",
                    "Uwe /nation create Uweland", "Vera /nation create Veraland", "Wim /nation create Wimland",
                    "Vera /nation invite Xena", "Xena /nation join Veraland",
                    "Uwe /diplomacy ally Veraland", "Vera /diplomacy accept Uweland", "Uwe /war declare Wimland");
            assertTrue(h.data().sendWarCall(id(h, "Uweland"), id(h, "Wimland"), id(h, "Veraland")));
            // Xena lacks the right and gets the no-permission reply, and the leader Vera then
            // accepts on the same button.
            String out = h.run("Xena /nation gui", "Xena click 34", "Xena click 11");
            assertTrue(out.contains("[Xena] Keine Berechtigung."), out);
            assertFalse(h.data().areAtWar(id(h, "Veraland"), id(h, "Wimland")));
            h.run("Vera /nation gui", "Vera click 34", "Vera click 11");
            assertTrue(h.data().areAtWar(id(h, "Veraland"), id(h, "Wimland")));
        }
    }

    // job 25
    @Test
    void nationGuiPagesShowLanguageTexts() throws Exception {
        try (Host h = new Host()) {
            // Without a nation the GUI does not open.
            String out = h.run("join Rita", "Rita /nation gui");
            assertTrue(out.contains("[Rita] Du bist in keiner Nation!"), out);
            // Each page (10, 13, 34, 37) is opened from the main page and left with 49 before the
            // next one, and 37 is opened last and not left.
            out = h.run("Rita /nation create Ritaland", "Rita /nation gui", "Rita menu",
                    "Rita click 10", "Rita menu", "Rita click 49",
                    "Rita click 13", "Rita menu", "Rita click 49",
                    "Rita click 34", "Rita menu", "Rita click 49",
                    "Rita click 37", "Rita menu");
            assertTrue(out.contains("[Rita menu] 4 Ritaland"), out);
            assertTrue(out.contains("[Rita menu] 4 Nation: Ritaland"), out);
            assertTrue(out.contains("[Rita menu] 4 Mitglieder von Ritaland"), out);
            assertTrue(out.contains("[Rita menu] 4 Kriege"), out);
            assertTrue(out.contains("[Rita menu] 4 Rollen von Ritaland"), out);
            // No raw language key may show, so every title was resolved to text.
            assertFalse(out.contains("lanvefen.gui."), out);
        }
    }
}
