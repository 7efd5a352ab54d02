package com.lanvefen.data;

import com.lanvefen.bluemap.BlueMapIntegration;

import net.minecraft.world.item.DyeColor;

/** Farbe für die GUI-Karte: passend zum Farbton, den BlueMapIntegration für dieselbe ID zeichnet */
public class ColorUtil {

    /** Nächste Farbstoff-Farbe zum BlueMap-Farbton der ID (Nation-ID oder "v_" + Dorf-ID) */
    public static DyeColor nearestDyeColor(String id) {
        // Gleicher Farbton wie auf BlueMap, volle Sättigung und Helligkeit
        int[] rgb = BlueMapIntegration.hsvToRgb(BlueMapIntegration.hue(id), 1.0f, 1.0f);

        DyeColor best = DyeColor.WHITE;
        long bestDist = Long.MAX_VALUE;
        for (DyeColor dc : DyeColor.values()) {
            int c = rgb(dc);
            long dr = ((c >> 16) & 0xFF) - rgb[0];
            long dg = ((c >> 8) & 0xFF) - rgb[1];
            long db = (c & 0xFF) - rgb[2];
            long dist = dr * dr + dg * dg + db * db;
            if (dist < bestDist) { bestDist = dist; best = dc; }
        }
        return best;
    }

    /** RGB der Farbstoffe (wie sie im Spiel aussehen) */
    private static int rgb(DyeColor dc) {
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
}
