// Stand-in for Minecraft 1.20.1 client code (net.minecraft.client.gui.screens.Screen): holds the title; a screen's render hooks; nothing is drawn.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {

    /** title */
    protected final Component f_96539_;
    /** font (none without a game client) */
    protected Font f_96547_;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** render(graphics, mouseX, mouseY, partialTick) */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    /** renderBackground(graphics) */
    public void m_280273_(GuiGraphics g) {
    }
}
