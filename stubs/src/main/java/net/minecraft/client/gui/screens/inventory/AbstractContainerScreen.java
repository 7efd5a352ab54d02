// Stand-in for Minecraft 1.20.1 client code (net.minecraft.client.gui.screens.inventory.AbstractContainerScreen): layout fields and render order; nothing is drawn.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {

    private final T menu;
    /** imageWidth, imageHeight */
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    /** leftPos, topPos */
    protected int f_97735_;
    protected int f_97736_;
    /** titleLabelX, titleLabelY */
    protected int f_97728_ = 8;
    protected int f_97729_ = 6;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
    }

    /** getMenu() */
    public T m_6262_() { return menu; }

    /** renderBg(graphics, partialTick, mouseX, mouseY) */
    protected abstract void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY);

    /** renderLabels(graphics, mouseX, mouseY): the title */
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // Title only, unshifted; Minecraft moves labels by leftPos and topPos and also draws the
        // inventory title.
        g.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
    }

    /** render: background, then the screen, then the labels */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_7286_(g, partialTick, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        m_280003_(g, mouseX, mouseY);
    }

    /** renderTooltip(graphics, mouseX, mouseY) */
    protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) {
    }
}
