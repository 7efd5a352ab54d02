// Stand-in for Minecraft 1.20.1 client code (net.minecraft.client.gui.GuiGraphics): nothing is drawn.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {

    /** blit(texture, x, y, u, v, width, height) */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    /** drawString(font, text, x, y, color, dropShadow); returns the x after the text (here: x) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return x;
    }
}
