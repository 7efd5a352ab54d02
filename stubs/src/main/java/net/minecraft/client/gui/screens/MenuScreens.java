// Stand-in for Minecraft 1.20.1 client code (net.minecraft.client.gui.screens.MenuScreens): screen factories per menu type; nothing is drawn.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {

    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    /** register(menuType, constructor): a later registration for the same type replaces the earlier one. */
    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(MenuType<? extends M> type,
                                                                                 ScreenConstructor<M, U> constructor) {
        SCREENS.put(type, constructor);
    }

    /** Host: builds the screen registered for this menu type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public static Screen create(MenuType<?> type, AbstractContainerMenu menu, Inventory inv, Component title) {
        ScreenConstructor<AbstractContainerMenu, ?> c = (ScreenConstructor<AbstractContainerMenu, ?>) SCREENS.get(type);
        return c == null ? null : c.m_96214_(menu, inv, title);
    }

    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        /** create(menu, playerInventory, title) */
        U m_96214_(M menu, Inventory inv, Component title);
    }
}
