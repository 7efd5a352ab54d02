// Stand-in for Forge 47 (Minecraft Forge 1.20.1) (net.minecraftforge.registries.IForgeRegistry): id -> value registry.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    /** Stores value under key; a key may be registered only once. */
    void register(ResourceLocation key, V value);
}
