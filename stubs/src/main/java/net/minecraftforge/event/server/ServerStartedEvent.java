// Stand-in for Forge 47 (Minecraft Forge 1.20.1) (net.minecraftforge.event.server.ServerStartedEvent): posted when the server has started.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
