// Stand-in for Forge 47 (Minecraft Forge 1.20.1) (net.minecraftforge.fml.ModList): the set of loaded mod ids, filled by the host.
package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Host: marks a mod id as loaded. */
    public void addLoaded(String modId) {
        loaded.add(modId);
    }

    /** Host: forgets the loaded mods, when the server stops. */
    public void clear() {
        loaded.clear();
    }
}
