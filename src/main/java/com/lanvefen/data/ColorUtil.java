/*
 * Turns an id into one of the sixteen dye colours. The id's hash picks a hue, the hue becomes a
 * fully saturated, full-brightness RGB colour, and the dye whose fixed RGB is nearest to it by
 * squared RGB distance wins.
 */
package com.lanvefen.data;

import net.minecraft.world.item.DyeColor;

/** Farbe für die GUI-Karte: passend zum Farbton, den BlueMapIntegration für dieselbe ID zeichnet */
public class ColorUtil {

    /** Nächste Farbstoff-Farbe zum BlueMap-Farbton der ID (Nation-ID oder "v_" + Dorf-ID) */
    public static DyeColor nearestDyeColor(String id) {
        // Gleicher Farbton wie BlueMapIntegration.hue(), volle Sättigung und Helligkeit
        float h = (Math.abs(id.hashCode()) % 360) / 360f;
        int[] rgb = hsvToRgb(h, 1.0f, 1.0f);

        // The first dye checked always beats Long.MAX_VALUE, and the strict less-than means that
        // on a tie the dye listed earlier in values() is kept.
        DyeColor best = DyeColor.WHITE;
        long bestDist = Long.MAX_VALUE;
        for (DyeColor dc : DyeColor.values()) {
            int c = rgb(dc);
            // Splits the packed colour into channels. For ORANGE 0xF9801D this gives r=249, g=128,
            // b=29.
            long dr = ((c >> 16) & 0xFF) - rgb[0];
            long dg = ((c >> 8) & 0xFF) - rgb[1];
            long db = (c & 0xFF) - rgb[2];
            // Uses the squared distance with no square root, since only the order of distances
            // matters.
            long dist = dr * dr + dg * dg + db * db;
            if (dist < bestDist) { bestDist = dist; best = dc; }
        }
        return best;
    }

    /** RGB der Farbstoffe (wie sie im Spiel aussehen) */
    private static int rgb(DyeColor dc) {
        // An exhaustive switch over DyeColor: every constant must have a case, or this does not
        // compile.
        return switch (dc) {
            case WHITE      -> 0xF9FFFE;
            case ORANGE     -> 0xF9801D;
            case MAGENTA    -> 0xC74EBD;
            case LIGHT_BLUE -> 0x3AB3DA;
            case YELLOW     -> 0xFED83D;
            case LIME       -> 0x80C71F;
            case PINK       -> 0xF38BAA;
            case GRAY       -> 0x474F52;
            case LIGHT_GRAY -> 0x9D9D97;
            case CYAN       -> 0x169C9C;
            case PURPLE     -> 0x8932B8;
            case BLUE       -> 0x3C44AA;
            case BROWN      -> 0x835432;
            case GREEN      -> 0x5E7C16;
            case RED        -> 0xB02E26;
            case BLACK      -> 0x1D1D21;
        };
    }

    /** Wie BlueMapIntegration.hsvToRgb */
    private static int[] hsvToRgb(float h, float s, float v) {
        float c = v * s;
        // Standard HSV to RGB conversion. c is the strongest channel and x the middle one, and the
        // sector (int)(h*6) decides which channel gets which. Example: h=0.5 gives sector 3 and
        // x=1, so the colour is (0,255,255). Against that colour LIGHT_BLUE is at distance 10509
        // and CYAN at 20086, so nearestDyeColor returns LIGHT_BLUE.
        float x = c * (1 - Math.abs((h * 6) % 2 - 1));
        float m = v - c;
        float r, g, b;
        switch ((int)(h * 6) % 6) {
            case 0 -> { r = c; g = x; b = 0; }
            case 1 -> { r = x; g = c; b = 0; }
            case 2 -> { r = 0; g = c; b = x; }
            case 3 -> { r = 0; g = x; b = c; }
            case 4 -> { r = x; g = 0; b = c; }
            default -> { r = c; g = 0; b = x; }
        }
        // The cast truncates, so a channel value of 1.0 becomes 255 and anything just below it
        // becomes 254.
        return new int[]{ (int)((r + m) * 255),
                (int)((g + m) * 255),
                (int)((b + m) * 255) };
    }
}
