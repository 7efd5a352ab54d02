// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerPlayer): a connected player; what it is sent is printed.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl f_8906_;

    /** Das Menue, das der Client aus den gesendeten Daten gebaut hat. */
    public AbstractContainerMenu clientMenu;

    private final int permissionLevel;
    private int containerCounter;

    public ServerPlayer(ServerLevel level, GameProfile profile, int permissionLevel) {
        super(level, profile);
        this.permissionLevel = permissionLevel;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    public String getScoreboardName() { return m_36316_().getName(); }

    @Override
    public boolean m_20310_(int level) { return permissionLevel >= level; }

    /**
     * Prints the message to the server console with the player's name, where Minecraft sends it to
     * the client.
     */
    @Override
    public void m_213846_(Component message) {
        m_20194_().print("[" + getScoreboardName() + "] " + message.getString());
    }

    /** nextContainerCounter */
    public int m_9217_() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    @Override
    public void m_6915_() {
        super.m_6915_();
        clientMenu = null;
    }
}
