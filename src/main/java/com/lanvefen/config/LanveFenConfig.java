/*
 * Declares the server config for nations, war, chunk capture and rebellions. The static block
 * builds one ForgeConfigSpec: it opens a named section per group, defines each key with its
 * default and allowed range, closes the section again, and at the end builds SERVER_SPEC. Each
 * public handle belongs to that spec and should only be read after Forge has loaded the spec from
 * the world's serverconfig file. getConquestPercent does not use the file at all and returns a
 * fixed percentage per village tier.
 */
package com.lanvefen.config;

import com.lanvefen.data.VillageTier;

import net.minecraftforge.common.ForgeConfigSpec;

/** Server-Konfiguration (world/serverconfig/lanvefen-server.toml) */
public class LanveFenConfig {

    /**
     * Built once, after every define call in the static block, so it holds all four sections and
     * every handle declared below.
     */
    public static final ForgeConfigSpec SERVER_SPEC;

    // ── Nationen ─────────────────────────────────────────────────
    public static final ForgeConfigSpec.BooleanValue NATIONS_ENABLED;
    /**
     * The default of 20 is also the top of the allowed range 0..20, so the file can lower this cap
     * but never raise it.
     */
    public static final ForgeConfigSpec.IntValue     MAX_CUSTOM_ROLES;
    /**
     * The range starts at 1, so 1 is the lowest accepted value and, going by its description, the
     * one that switches the member check off.
     */
    public static final ForgeConfigSpec.IntValue     MIN_NATION_MEMBERS;
    /**
     * Allowed 30 seconds up to 86400 seconds, which is one day; the default of 600 is ten minutes.
     */
    public static final ForgeConfigSpec.IntValue     DISBAND_WARNING_SECONDS;
    /**
     * The default of 86400 is one day, the maximum of 604800 is seven days, and 0 gives no grace
     * period.
     */
    public static final ForgeConfigSpec.IntValue     NEW_NATION_GRACE_SECONDS;

    // ── Krieg ────────────────────────────────────────────────────
    public static final ForgeConfigSpec.BooleanValue ADMIN_WAR_APPROVAL;
    /**
     * The maximum of 720 hours equals 30 days; the default of 24 equals one day.
     */
    public static final ForgeConfigSpec.IntValue     WAR_COOLDOWN_HOURS;
    /**
     * A fraction, not a percentage: 0.9 means 90 % of the defender's chunks, and values may run
     * from 0.1 up to 1.0.
     */
    public static final ForgeConfigSpec.DoubleValue  WAR_WIN_PERCENTAGE;
    public static final ForgeConfigSpec.BooleanValue DISBAND_ON_CONQUEST;

    // ── Einnahme ─────────────────────────────────────────────────
    public static final ForgeConfigSpec.DoubleValue  CAPTURE_SECONDS_NORMAL;
    /**
     * With the defaults, a main claim takes 120 seconds against 30 for a normal chunk, which is
     * four times as long.
     */
    public static final ForgeConfigSpec.DoubleValue  CAPTURE_SECONDS_MAIN_CLAIM;
    public static final ForgeConfigSpec.DoubleValue  COUNTER_CAPTURE_SPEED;
    public static final ForgeConfigSpec.DoubleValue  SPEED_BONUS_PER_ATTACKER;
    /**
     * Allowed 1 to 1440 minutes, where 1440 equals one day.
     */
    public static final ForgeConfigSpec.IntValue     PROGRESS_EXPIRY_MINUTES;
    public static final ForgeConfigSpec.BooleanValue BELL_SOUND_ENABLED;
    public static final ForgeConfigSpec.BooleanValue PARTICLES_ENABLED;
    public static final ForgeConfigSpec.IntValue     PARTICLE_COLUMN_DENSITY;
    public static final ForgeConfigSpec.IntValue     PARTICLE_COLUMN_HEIGHT;

    // ── Aufstand ─────────────────────────────────────────────────
    public static final ForgeConfigSpec.BooleanValue REBELLIONS_ENABLED;
    public static final ForgeConfigSpec.IntValue     REBELLION_AUTO_HOURS;
    public static final ForgeConfigSpec.IntValue     REBELLION_START_MINUTES;
    public static final ForgeConfigSpec.IntValue     UPRISE_CALM_MINUTES;
    public static final ForgeConfigSpec.DoubleValue  UPRISE_DECAY_PER_MINUTE;
    public static final ForgeConfigSpec.DoubleValue  UPRISE_KILL_INCREASE;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Each push must be closed by its pop before the next push, or the following keys would
        // nest inside this section in the TOML file.
        b.push("nations");
        NATIONS_ENABLED = b.comment("Spieler dürfen neue Nationen gründen")
                .define("NATIONS_ENABLED", true);
        MAX_CUSTOM_ROLES = b.comment("Maximale Anzahl eigener Rollen pro Nation")
                .defineInRange("MAX_CUSTOM_ROLES", 20, 0, 20);
        MIN_NATION_MEMBERS = b.comment("Mindestmitglieder einer Nation, sonst Auflösung (<= 1 = aus)")
                .defineInRange("MIN_NATION_MEMBERS", 2, 1, 100);
        DISBAND_WARNING_SECONDS = b.comment("Sekunden zwischen Warnung und Auflösung bei zu wenigen Mitgliedern")
                .defineInRange("DISBAND_WARNING_SECONDS", 600, 30, 86400);
        NEW_NATION_GRACE_SECONDS = b.comment("Schonfrist neuer Nationen in Sekunden (keine Mitglieder-Prüfung)")
                .defineInRange("NEW_NATION_GRACE_SECONDS", 86400, 0, 604800);
        b.pop();

        b.push("war");
        ADMIN_WAR_APPROVAL = b.comment("Kriegserklärungen müssen von einem Admin genehmigt werden")
                .define("ADMIN_WAR_APPROVAL", false);
        WAR_COOLDOWN_HOURS = b.comment("Stunden nach Kriegsende bis zur nächsten Kriegserklärung (0 = keine Sperre)")
                .defineInRange("WAR_COOLDOWN_HOURS", 24, 0, 720);
        WAR_WIN_PERCENTAGE = b.comment("Anteil der Verteidiger-Chunks für den Sieg (0.9 = 90 %)")
                .defineInRange("WAR_WIN_PERCENTAGE", 0.9, 0.1, 1.0);
        DISBAND_ON_CONQUEST = b.comment("Besiegte Nation ohne Chunks wird aufgelöst")
                .define("DISBAND_ON_CONQUEST", true);
        b.pop();

        b.push("capture");
        CAPTURE_SECONDS_NORMAL = b.comment("Sekunden zum Einnehmen eines normalen Chunks")
                .defineInRange("CAPTURE_SECONDS_NORMAL", 30.0, 1.0, 3600.0);
        CAPTURE_SECONDS_MAIN_CLAIM = b.comment("Sekunden zum Einnehmen eines Dorf-Hauptclaims")
                .defineInRange("CAPTURE_SECONDS_MAIN_CLAIM", 120.0, 1.0, 3600.0);
        COUNTER_CAPTURE_SPEED = b.comment("Fortschritt (Sekunden), den Verteidiger pro Sekunde zurückerobern")
                .defineInRange("COUNTER_CAPTURE_SPEED", 1.0, 0.0, 10.0);
        SPEED_BONUS_PER_ATTACKER = b.comment("Zusätzliche Einnahme-Geschwindigkeit je weiterem Angreifer")
                .defineInRange("SPEED_BONUS_PER_ATTACKER", 0.25, 0.0, 5.0);
        PROGRESS_EXPIRY_MINUTES = b.comment("Minuten ohne Angreifer, bis der Einnahme-Fortschritt verfällt")
                .defineInRange("PROGRESS_EXPIRY_MINUTES", 5, 1, 1440);
        BELL_SOUND_ENABLED = b.comment("Glocke ertönt beim Beginn einer Einnahme")
                .define("BELL_SOUND_ENABLED", true);
        PARTICLES_ENABLED = b.comment("Partikelsäule über umkämpften Chunks")
                .define("PARTICLES_ENABLED", true);
        PARTICLE_COLUMN_DENSITY = b.comment("Partikel pro Stufe der Säule")
                .defineInRange("PARTICLE_COLUMN_DENSITY", 4, 1, 20);
        PARTICLE_COLUMN_HEIGHT = b.comment("Höhe der Partikelsäule in Blöcken")
                .defineInRange("PARTICLE_COLUMN_HEIGHT", 32, 4, 128);
        b.pop();

        b.push("rebellion");
        REBELLIONS_ENABLED = b.comment("Spieler dürfen Aufstände anzetteln")
                .define("REBELLIONS_ENABLED", true);
        REBELLION_AUTO_HOURS = b.comment("Stunden, bis ein nicht gestarteter Aufstand von selbst ausbricht")
                .defineInRange("REBELLION_AUTO_HOURS", 72, 1, 720);
        REBELLION_START_MINUTES = b.comment("Minuten von /rebellion start bis zum Ausbruch")
                .defineInRange("REBELLION_START_MINUTES", 10, 1, 1440);
        UPRISE_CALM_MINUTES = b.comment("Minuten ohne Krieg und internen Mord, bevor die Unruhe sinkt")
                .defineInRange("UPRISE_CALM_MINUTES", 30, 0, 1440);
        UPRISE_DECAY_PER_MINUTE = b.comment("Abbau der Unruhe (Prozentpunkte) pro Minute in Ruhe")
                .defineInRange("UPRISE_DECAY_PER_MINUTE", 1.0, 0.0, 100.0);
        UPRISE_KILL_INCREASE = b.comment("Anstieg der Unruhe (Prozentpunkte) je Mord innerhalb der Nation")
                .defineInRange("UPRISE_KILL_INCREASE", 5.0, 0.0, 100.0);
        b.pop();

        // Must come after every define, since only keys defined before build become part of the
        // spec.
        SERVER_SPEC = b.build();
    }

    /** Anteil eroberter Dorf-Chunks (0-100), ab dem ein Dorf dieser Stufe erobert ist (mit Hauptclaim) */
    public static int getConquestPercent(VillageTier tier) {
        // A switch expression over the enum with no default: every VillageTier constant needs a
        // case, or this does not compile. The returned value falls by 5 for each pair of tiers,
        // from 50 for HAMLET down to 30 for CAPITAL_CITY.
        return switch (tier) {
            case HAMLET, VILLAGE          -> 50;
            case SMALL_TOWN, TOWN         -> 45;
            case CITY, LARGE_CITY         -> 40;
            case GRAND_CITY, MAIN_CITY    -> 35;
            case CAPITAL_CITY             -> 30;
        };
    }
}
