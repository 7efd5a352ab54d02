// Stand-in for Minecraft 1.20.1 client code (net.minecraft.client.gui.GuiGraphics): counts draw calls; nothing is drawn.
package net.minecraft.client.gui;

import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {

    private int blits;

    /** blit(texture, x, y, u, v, width, height) */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blits++;
    }

    /** Host: number of blit calls so far. */
    public int getBlitCount() { return blits; }

}
