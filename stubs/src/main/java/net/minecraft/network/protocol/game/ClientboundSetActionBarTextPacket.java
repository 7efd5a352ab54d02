// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket): action-bar text.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetActionBarTextPacket implements Packet<Object> {
    private final Component text;

    public ClientboundSetActionBarTextPacket(Component text) { this.text = text; }

    public Component m_237809_() { return text; }
}
