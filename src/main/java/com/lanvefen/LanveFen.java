/*
 * Bootstraps the mod under Forge. The constructor registers the menus, the server config spec,
 * client-only setup and the gameplay event handlers, then subscribes the instance itself to server
 * lifecycle events. Once the server has started, the instance stores a reference to it, detects
 * BlueMap, initializes the map integration and takes a startup backup. From then on, each server
 * tick advances two counters that periodically trigger the auto-backup check and the nation upkeep
 * and rebellion updates. Command registration hands the dispatcher to each command class in turn.
 */
package com.lanvefen;

import com.lanvefen.bluemap.BlueMapIntegration;
import com.lanvefen.commands.AdminCommands;
import com.lanvefen.commands.ClaimCommands;
import com.lanvefen.commands.DiplomacyCommands;
import com.lanvefen.commands.MapCommands;
import com.lanvefen.commands.NationCommands;
import com.lanvefen.commands.RebellionCommands;
import com.lanvefen.commands.VillageCommands;
import com.lanvefen.commands.WarCommands;
import com.lanvefen.config.LanveFenConfig;
import com.lanvefen.data.BackupManager;
import com.lanvefen.data.NationUpkeep;
import com.lanvefen.data.RebellionManager;
import com.lanvefen.events.ChatInputHandler;
import com.lanvefen.events.ChunkClaimEvents;
import com.lanvefen.events.NationChatHandler;
import com.lanvefen.events.RebellionEvents;
import com.lanvefen.events.WarEvents;
import com.lanvefen.gui.ClientSetup;
import com.lanvefen.gui.LanveFenMenus;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(LanveFen.MODID)
public class LanveFen {

    public static final String MODID = "lanvefen";
    public static final Logger LOGGER = LogManager.getLogger();
    /**
     * Written in onServerStarted and false until then, so any reader that runs earlier sees
     * BlueMap as absent.
     */
    public static boolean BLUEMAP_PRESENT = false;

    /**
     * Null until onServerStarted runs, and onServerTick checks it, so no periodic work starts
     * before the server has started.
     */
    private MinecraftServer server;
    private int backupTickCounter = 0;
    /**
     * Counted in end-phase server ticks: the backup check runs on every 1200th tick and the upkeep
     * step on every 20th.
     */
    private static final int BACKUP_CHECK_TICKS = 1200;
    private int upkeepTickCounter = 0;
    private static final int UPKEEP_CHECK_TICKS = 20;

    public LanveFen() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        LanveFenMenus.MENUS.register(modEventBus);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, LanveFenConfig.SERVER_SPEC);

        // Client setup is registered only on the client distribution, so a dedicated server never
        // reaches client-only classes through it.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientSetup.register(modEventBus);
        }

        // Registering this instance lets the @SubscribeEvent methods below receive Forge bus
        // events.
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(new ChunkClaimEvents());
        MinecraftForge.EVENT_BUS.register(new WarEvents());
        MinecraftForge.EVENT_BUS.register(new ChatInputHandler());
        MinecraftForge.EVENT_BUS.register(new NationChatHandler());
        MinecraftForge.EVENT_BUS.register(new RebellionEvents());
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        this.server = event.getServer();
        BLUEMAP_PRESENT = ModList.get().isLoaded("bluemap");

        if (BLUEMAP_PRESENT) {
            LOGGER.info("[LanveFen] BlueMap gefunden - Integration wird geladen.");
            BlueMapIntegration.getInstance().init(event.getServer());
        } else {
            LOGGER.info("[LanveFen] BlueMap nicht gefunden - deaktiviert.");
        }

        BackupManager.getInstance().createBackup(event.getServer(), "startup");
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Server ticks are posted in both a start and an end phase, so reacting only to END makes
        // each counter advance once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (this.server == null) return;

        this.backupTickCounter++;
        // Example: on the 1200th end-phase tick the counter is reset to 0 and tickAutoBackup is
        // called, and counting starts over on the next tick.
        if (this.backupTickCounter >= BACKUP_CHECK_TICKS) {
            this.backupTickCounter = 0;
            BackupManager.getInstance().tickAutoBackup(this.server);
        }

        this.upkeepTickCounter++;
        if (this.upkeepTickCounter >= UPKEEP_CHECK_TICKS) {
            this.upkeepTickCounter = 0;
            // Upkeep runs before the rebellion update within the same tick.
            NationUpkeep.tick(this.server);
            RebellionManager.tick(this.server);
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        NationCommands.register(event.getDispatcher());
        ClaimCommands.register(event.getDispatcher());
        DiplomacyCommands.register(event.getDispatcher());
        WarCommands.register(event.getDispatcher());
        VillageCommands.register(event.getDispatcher());
        AdminCommands.register(event.getDispatcher());
        MapCommands.register(event.getDispatcher());
        RebellionCommands.register(event.getDispatcher());
    }
}
