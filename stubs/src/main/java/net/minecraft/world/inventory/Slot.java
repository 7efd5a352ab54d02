// Stand-in for Minecraft 1.20.1 (net.minecraft.world.inventory.Slot): one container index shown at x, y.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container f_40218_;
    public final int f_40220_;
    public final int f_40221_;
    /** Index im Menue, gesetzt von addSlot. */
    public int f_40219_;
    private final int containerSlot;

    public Slot(Container container, int containerSlot, int x, int y) {
        this.f_40218_ = container;
        this.containerSlot = containerSlot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public ItemStack m_7993_() { return f_40218_.m_8020_(containerSlot); }

    public boolean m_5857_(ItemStack stack) { return true; }

    public boolean m_8010_(Player player) { return true; }
}
