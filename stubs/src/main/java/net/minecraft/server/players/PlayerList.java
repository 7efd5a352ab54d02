// Stand-in for Minecraft 1.20.1 (net.minecraft.server.players.PlayerList): the online players; broadcasts are printed once.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** placeNewPlayer */
    public void m_11261_(ServerPlayer player) { players.add(player); }

    /** remove */
    public void m_11286_(ServerPlayer player) { players.remove(player); }

    public List<ServerPlayer> m_11314_() { return players; }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.getScoreboardName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /**
     * Prints the message once to the console and ignores overlay, where Minecraft sends it to each
     * online player.
     */
    public void m_240416_(Component message, boolean overlay) {
        server.print("[all] " + message.getString());
    }
}
