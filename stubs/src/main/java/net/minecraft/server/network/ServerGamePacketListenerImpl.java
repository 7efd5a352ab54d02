// Stand-in for Minecraft 1.20.1 (net.minecraft.server.network.ServerGamePacketListenerImpl): a player's connection; packets are recorded and action bars printed.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;
    public final List<Packet<?>> sent = new ArrayList<>();
    private String lastBar;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.f_9743_ = player; }

    /** send; eine wiederholte gleiche Aktionsleiste wird nur einmal gedruckt. */
    public void m_9829_(Packet<?> packet) {
        sent.add(packet);
        if (packet instanceof ClientboundSetActionBarTextPacket bar) {
            String text = bar.m_237809_().getString();
            if (!text.equals(lastBar)) f_9743_.m_20194_().print("[" + f_9743_.getScoreboardName() + " bar] " + text);
            lastBar = text;
        }
    }
}
