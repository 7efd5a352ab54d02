// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.Level): a dimension; flat, no sound is played.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Level {
    public static final ResourceKey<Level> f_46428_ = new ResourceKey<>();

    public abstract MinecraftServer m_7654_();

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
    }

    /** getHeight: die Welt ist flach, die Oberflaeche liegt ueberall auf y 64. */
    public int m_6924_(Heightmap.Types type, int x, int z) { return 64; }
}
