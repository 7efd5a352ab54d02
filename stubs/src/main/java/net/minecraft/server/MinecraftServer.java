// Stand-in for Minecraft 1.20.1 (net.minecraft.server.MinecraftServer): a server over one world folder; its output goes to one sink.
package net.minecraft.server;

import java.io.File;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final File worldDir;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache;
    private final Consumer<String> out;

    public MinecraftServer(File worldDir, Consumer<String> out) {
        this.worldDir = worldDir;
        this.out = out;
        worldDir.mkdirs();
        this.overworld = new ServerLevel(this, new File(worldDir, "data"));
        this.profileCache = new GameProfileCache(new File(worldDir, "usercache.txt"));
    }

    /** Gibt eine Zeile aus, ohne §-Farbcodes. */
    public void print(String line) { out.accept(line.replaceAll("§.", "")); }

    public ServerLevel m_129783_() { return overworld; }

    /**
     * Other dimension keys give null here; Minecraft returns its nether or end level.
     */
    public ServerLevel m_129880_(ResourceKey<Level> key) { return key == Level.f_46428_ ? overworld : null; }

    public PlayerList m_6846_() { return playerList; }

    public GameProfileCache m_129927_() { return profileCache; }

    public Path m_129843_(LevelResource resource) { return worldDir.toPath().resolve(resource.m_78187_()).normalize(); }

    /** saveEverything: gespeicherte Daten und Namens-Cache schreiben. */
    public void m_195514_() {
        // Saves only saved data and the name cache; Minecraft also saves players and chunks.
        overworld.m_8895_().m_78151_();
        profileCache.m_11006_();
    }
}
