// Stand-in for Minecraft 1.20.1 (net.minecraft.resources.ResourceKey): a typed registry key.
package net.minecraft.resources;

public class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    public ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    @Override public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
