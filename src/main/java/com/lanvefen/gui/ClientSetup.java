package com.lanvefen.gui;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Nur auf dem Client: registriert den Bildschirm zum LanveFen-Menü */
public class ClientSetup {

    public static void register(IEventBus modBus) {
        modBus.register(ClientSetup.class);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // MenuScreens ist nicht threadsicher → im Hauptthread registrieren
        event.enqueueWork(() -> MenuScreens.m_96206_(LanveFenMenus.LANVEFEN_MENU.get(), LanveFenScreen::new));
    }
}
