// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.player.Inventory): a player's inventory (no items kept).
package net.minecraft.world.entity.player;

public class Inventory {
}
