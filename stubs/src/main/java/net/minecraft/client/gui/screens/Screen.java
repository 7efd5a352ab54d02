// Stand-in for Minecraft 1.20.1 client code (net.minecraft.client.gui.screens.Screen): a screen's render hooks; nothing is drawn.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;

public abstract class Screen {

    /** render(graphics, mouseX, mouseY, partialTick) */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    /** renderBackground(graphics) */
    public void m_280273_(GuiGraphics g) {
    }
}
