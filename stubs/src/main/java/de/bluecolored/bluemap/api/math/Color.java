// Stand-in for BlueMap API 2 (de.bluecolored.bluemap.api.math.Color): RGB 0..255 (the alpha is not kept).
package de.bluecolored.bluemap.api.math;

public class Color {
    private final int r, g, b;

    /** The alpha is accepted but not kept: nothing reads it. */
    public Color(int r, int g, int b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public int getRed() { return r; }
    public int getGreen() { return g; }
    public int getBlue() { return b; }
}
