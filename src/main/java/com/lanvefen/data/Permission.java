/*
 * Lists every permission a NationRole can hold, each with a German display name, a category, an
 * item used as its icon, and a German description. NationRole.leaderPreset grants every constant
 * through values(), while the other presets pick subsets by name.
 */
package com.lanvefen.data;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Fine-grained permissions that a nation role can be granted.
 */
public enum Permission {
    // ── Military nation-level ──────────────────────────────────────────────────
    CLAIM_CHUNKS("Chunks claimen",        Category.MILITARY, Items.f_42276_,      "Nationales Territorium beanspruchen"),
    UNCLAIM_CHUNKS("Chunks freigeben",    Category.MILITARY, Items.f_42329_,      "Nationales Territorium freigeben"),
    /**
     * Among the presets only the leader holds DECLARE_WAR, ACCEPT_PEACE and ACCEPT_WAR_CALL.
     */
    DECLARE_WAR("Krieg erklaeren",        Category.MILITARY, Items.f_42383_,      "Kriegserklaerung einreichen"),
    CALL_ALLIES_TO_WAR("Alliierte rufen", Category.MILITARY, Items.f_42430_,      "Verbuendete in laufende Kriege einbeziehen"),
    /**
     * This icon is also used by MANAGE_MEMBER_HOME, so icons need not be unique.
     */
    NEGOTIATE_PEACE("Frieden verhandeln", Category.MILITARY, Items.f_42503_,      "Friedensangebote senden und verwalten"),
    ACCEPT_PEACE("Frieden annehmen",      Category.MILITARY, Items.f_151013_,     "Eingehende Friedensangebote annehmen"),
    ACCEPT_WAR_CALL("Kriegsaufruf annehmen", Category.MILITARY, Items.f_42740_,   "Eingehende Kriegsaufrufe von Alliierten annehmen"),

    // ── Civil nation-level ─────────────────────────────────────────────────────
    FOUND_VILLAGE("Dorf gruenden",        Category.CIVIL, Items.f_42799_,                      "Neue Doerfer innerhalb der Nation gruenden"),
    DELETE_VILLAGE("Dorf loeschen",       Category.CIVIL, Items.f_42127_,                      "Bestehende Doerfer loeschen"),
    CLAIM_VILLAGE_CHUNKS("Dorf-Chunks claimen", Category.CIVIL, Items.f_41837_,                "Chunks fuer ein Dorf beanspruchen"),
    MANAGE_VILLAGE_MEMBERS("Dorfbewohner verwalten",          Category.CIVIL, Items.f_42680_,  "Spieler Doerfern zuweisen / entfernen"),
    PROMOTE_VILLAGE("Dorf hochstufen",                              Category.CIVIL, Items.f_42436_,  "Doerfer im Stadtrang hochstufen"),
    DEMOTE_VILLAGE("Dorf runterstufen",                             Category.CIVIL, Items.f_42675_, "Doerfer im Stadtrang runterstufen"),
    REQUEST_CLAIM("Claim anfragen",    Category.CIVIL, Items.f_42676_,       "Chunks zur Freigabe fuer Nation/Dorf anfragen"),
    ACCEPT_CLAIM("Claim-Anfragen annehmen", Category.CIVIL, Items.f_42573_,   "Chunk-Anfragen einzelner Spieler annehmen"),
    /**
     * Among the presets, ASSIGN_VILLAGE_LEADER and MANAGE_MEMBER_HOME come only with the leader
     * preset.
     */
    ASSIGN_VILLAGE_LEADER("Dorfvorsteher ernennen",           Category.CIVIL, Items.f_42476_,      "Den Anfuehrer (Dorfvorsteher) eines Dorfes festlegen"),
    MANAGE_MEMBER_HOME("Heimatdorf setzen",                         Category.CIVIL, Items.f_42503_,        "Heimatdorf anderer Mitglieder setzen"),
    INVITE_MEMBERS("Mitglieder einladen",       Category.CIVIL, Items.f_42516_,               "Neue Spieler in die Nation einladen"),
    KICK_MEMBERS("Mitglieder kicken",           Category.CIVIL, Items.f_42500_,            "Spieler aus der Nation entfernen"),
    MANAGE_ALLIANCES("Buendnisse verwalten",  Category.CIVIL, Items.f_42616_,         "Buendnisse anfragen / annehmen / aufloesen"),
    /**
     * Kept apart from MANAGE_ALLIANCES so a role can accept alliances without sending them; the
     * general preset holds only MANAGE_ALLIANCES.
     */
    ACCEPT_ALLIANCE("Buendnis annehmen",      Category.CIVIL, Items.f_42110_,         "Eingehende Buendnisanfragen annehmen (ohne eigene senden)"),
    MANAGE_NAP("NAP verwalten",               Category.CIVIL, Items.f_42614_,                "Nicht-Angriffs-Pakte schliessen / kuendigen"),
    ASSIGN_ROLES("Rollen vergeben",           Category.CIVIL, Items.f_42656_,    "Rollen an niedrigere Mitglieder vergeben"),
    RENAME_NATION("Nation umbenennen",        Category.CIVIL, Items.f_42438_,            "Den Namen der Nation aendern"),
    RENAME_VILLAGE("Dorf umbenennen",         Category.CIVIL, Items.f_42443_,            "Den Namen eines Dorfes der Nation aendern"),
    /**
     * Only the leader preset grants this; the semicolon ends the constant list before the nested
     * type and fields.
     */
    DISBAND_NATION("Nation aufloesen",        Category.CIVIL, Items.f_41996_,             "Die Nation permanent aufloesen");

    /**
     * Has no BOTH value, so every permission is either military or civil, unlike
     * NationRole.RoleCategory.
     */
    public enum Category { MILITARY, CIVIL }

    /**
     * These fields are public and final and are set once per constant by the constructor.
     */
    public final String displayName;
    public final Category category;
    public final Item icon;
    public final String description;

    Permission(String displayName, Category category, Item icon, String description) {
        this.displayName = displayName;
        this.category = category;
        this.icon = icon;
        this.description = description;
    }
}
