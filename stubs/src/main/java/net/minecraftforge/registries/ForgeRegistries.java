// Stand-in for Forge 47 (Minecraft Forge 1.20.1) (net.minecraftforge.registries.ForgeRegistries): the registries the mod uses, kept in maps.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;

public class ForgeRegistries {
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = new MapRegistry<>();

    private static class MapRegistry<V> implements IForgeRegistry<V> {
        private final Map<ResourceLocation, V> entries = new ConcurrentHashMap<>();

        /**
         * Accepts registration at any time; Forge's registries refuse it once frozen.
         */
        @Override
        public void register(ResourceLocation key, V value) {
            if (entries.putIfAbsent(key, value) != null) throw new IllegalStateException("Duplicate registration: " + key);
        }
    }
}
