// Stand-in for Minecraft 1.20.1 (net.minecraft.server.network.ServerGamePacketListenerImpl): a player's connection; action bars are printed.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private String lastBar;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    /** send; eine wiederholte gleiche Aktionsleiste wird nur einmal gedruckt. */
    public void m_9829_(Packet<?> packet) {
        if (packet instanceof ClientboundSetActionBarTextPacket bar) {
            String text = bar.m_237809_().getString();
            if (!text.equals(lastBar)) player.m_20194_().print("[" + player.getScoreboardName() + " bar] " + text);
            lastBar = text;
        }
    }
}
