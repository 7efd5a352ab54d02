// Stand-in for Minecraft 1.20.1 (net.minecraft.core.particles.DustParticleOptions): a coloured dust particle (colour and scale are not kept).
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    /** Colour and scale are accepted but not kept: particles are only counted. */
    public DustParticleOptions(Vector3f color, float scale) { }
}
