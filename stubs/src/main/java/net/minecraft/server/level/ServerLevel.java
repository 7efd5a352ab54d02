// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerLevel): the overworld with its saved data; no particle is drawn.
package net.minecraft.server.level;

import java.io.File;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, File dataDir) {
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    @Override public MinecraftServer m_7654_() { return server; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    /**
     * Sends nothing and always returns true; Minecraft returns false for a player who is too far
     * away or in another level.
     */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T type, boolean longDistance,
            double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return true;
    }

    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        return server.m_6846_().m_11314_().size();
    }
}
