// Stand-in for Forge 47 (Minecraft Forge 1.20.1) (net.minecraftforge.fml.config.ModConfig): a registered config spec with its file name.
package net.minecraftforge.fml.config;

import java.util.Locale;

public class ModConfig {
    /**
     * Forge also has COMMON and CLIENT types.
     */
    public enum Type { SERVER }

    private final IConfigSpec<?> spec;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec<?> spec, String modId) {
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public IConfigSpec<?> getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }
}
