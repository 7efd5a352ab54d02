// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.Packet): something sent to a client.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
