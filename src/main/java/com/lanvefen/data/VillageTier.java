/*
 * Ranks village sizes in declaration order, each with a display name and a chunk cap. Stepping and
 * lookup use ordinal, so reordering constants changes progression and any stored indices. next and
 * prev stay put at the ends, and byIndex clamps its input.
 */
package com.lanvefen.data;

public enum VillageTier {

    HAMLET      ("Hamlet",       9),
    VILLAGE     ("Village",      16),
    SMALL_TOWN  ("Small Town",   25),
    TOWN        ("Town",         40),
    CITY        ("City",         60),
    LARGE_CITY  ("Large City",   90),
    GRAND_CITY  ("Grand City",   130),
    MAIN_CITY   ("Main City",    180),
    CAPITAL_CITY("Capital City", 250);

    public final String displayName;
    public final int maxChunks;

    VillageTier(String displayName, int maxChunks) {
        this.displayName = displayName;
        this.maxChunks = maxChunks;
    }

    public boolean isMax() { return this.ordinal() == values().length - 1; }
    public boolean isMin() { return this.ordinal() == 0; }

    public VillageTier next() {
        // Returns CAPITAL_CITY itself when already at the top, rather than failing.
        return isMax() ? this : values()[this.ordinal() + 1];
    }

    public VillageTier prev() {
        return isMin() ? this : values()[this.ordinal() - 1];
    }

    public static VillageTier byIndex(int i) {
        VillageTier[] v = values();
        // Out-of-range indices are clamped; for example, -3 gives HAMLET and 20 gives
        // CAPITAL_CITY.
        if (i < 0) i = 0;
        if (i >= v.length) i = v.length - 1;
        return v[i];
    }
}
