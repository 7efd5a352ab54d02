// Stand-in for Minecraft 1.20.1 (net.minecraft.core.particles.ParticleTypes): the particles the mod sends.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = new SimpleParticleType();
    public static final SimpleParticleType f_123810_ = new SimpleParticleType();
}
