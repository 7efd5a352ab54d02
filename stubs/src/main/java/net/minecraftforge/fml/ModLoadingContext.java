// Stand-in for Forge 47 (Minecraft Forge 1.20.1) (net.minecraftforge.fml.ModLoadingContext): collects the configs the active mod registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();
    private String activeModId;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        if (activeModId == null) throw new IllegalStateException("registerConfig called with no active mod id");
        configs.add(new ModConfig(type, spec, activeModId));
    }

    /** Host: the id of the mod being constructed. */
    public void setActiveModId(String modId) {
        this.activeModId = modId;
    }

    /** Host: every config registered so far. */
    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }

    /** Host: forgets the registered configs, when the server stops. */
    public void clearConfigs() {
        configs.clear();
    }
}
