// Stand-in for Minecraft 1.20.1 (net.minecraft.resources.ResourceKey): a typed registry key, compared by identity.
package net.minecraft.resources;

public class ResourceKey<T> {
}
