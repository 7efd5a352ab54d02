/*
 * Declares the mod's menu type through a Forge deferred register keyed by the mod id.
 */
package com.lanvefen.gui;

import com.lanvefen.LanveFen;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class LanveFenMenus {
    /**
     * Nothing here is registered until this register is attached to the mod event bus.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, LanveFen.MODID);

    /**
     * IForgeMenuType.create lets the client build the menu from extra buffer data, so LanveFenMenu
     * needs a constructor taking window id, inventory and buffer.
     */
    public static final RegistryObject<MenuType<LanveFenMenu>> LANVEFEN_MENU = MENUS.register("lanvefen_menu",
            () -> IForgeMenuType.create(LanveFenMenu::new));

}
