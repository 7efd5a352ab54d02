// Stand-in for Forge 47 (Minecraft Forge 1.20.1) (net.minecraftforge.event.server.ServerStoppingEvent): posted when the server is stopping.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
