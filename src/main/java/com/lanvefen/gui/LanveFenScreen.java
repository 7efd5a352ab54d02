/*
 * Draws the menu over the 54-slot chest texture in two strips: first the header with six slot
 * rows, then the texture's bottom edge placed directly below them. This leaves out the
 * player-inventory part that lies between the two in the texture. The label pass draws only the
 * title.
 */
package com.lanvefen.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/** Bildschirm zum LanveFen-Menü: 6-reihiger Truhenhintergrund, kein Spielerinventar */
public class LanveFenScreen extends AbstractContainerScreen<LanveFenMenu> {

    private static final ResourceLocation CHEST =
            new ResourceLocation("minecraft", "textures/gui/container/generic_54.png");
    private static final int ROWS = 6;
    /** Kopfzeile + 6 Slot-Reihen (Slots ab y 18, je 18 px) */
    private static final int TOP_HEIGHT = 17 + ROWS * 18;
    /** Unterer Rand der Truhentextur (Textur ist 222 px hoch) */
    private static final int BOTTOM_HEIGHT = 7;

    public LanveFenScreen(LanveFenMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // The panel is 125 + 7 = 132 pixels high, far shorter than the full 222-pixel texture.
        this.f_97727_ = TOP_HEIGHT + BOTTOM_HEIGHT;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_, y = this.f_97736_;
        g.m_280218_(CHEST, x, y, 0, 0, this.f_97726_, TOP_HEIGHT);
        // Reads from v = 222 - 7 = 215 in the texture, which is its last 7 rows, and draws them at
        // y + 125.
        g.m_280218_(CHEST, x, y + TOP_HEIGHT, 0, 222 - BOTTOM_HEIGHT, this.f_97726_, BOTTOM_HEIGHT);
    }

    /** Nur der Titel – ohne Spielerinventar auch keine "Inventar"-Beschriftung */
    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        this.m_280072_(g, mouseX, mouseY);
    }
}
