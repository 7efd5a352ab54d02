// Stand-in for Forge 47 (Minecraft Forge 1.20.1) (net.minecraftforge.fml.config.IConfigSpec): marker type of a config specification.
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
}
