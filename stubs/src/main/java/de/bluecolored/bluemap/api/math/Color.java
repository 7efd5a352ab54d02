// Stand-in for BlueMap API 2 (de.bluecolored.bluemap.api.math.Color): RGB 0..255 plus alpha 0..1.
package de.bluecolored.bluemap.api.math;

public class Color {
    private final int r, g, b;
    private final float a;

    public Color(int r, int g, int b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public int getRed() { return r; }
    public int getGreen() { return g; }
    public int getBlue() { return b; }

    @Override
    public String toString() { return "rgba(" + r + "," + g + "," + b + "," + a + ")"; }
}
