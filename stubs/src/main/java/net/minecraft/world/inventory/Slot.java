// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.Slot): one container index in a menu (the screen position is not kept).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    /** Index im Menue, gesetzt von addSlot. */
    public int f_40219_;
    private final Container container;
    private final int containerSlot;

    public Slot(Container container, int containerSlot, int x, int y) {
        this.container = container;
        this.containerSlot = containerSlot;
    }

    public ItemStack m_7993_() { return container.m_8020_(containerSlot); }

    public boolean m_5857_(ItemStack stack) { return true; }

    public boolean m_8010_(Player player) { return true; }
}
