// Stand-in for Minecraft 1.20.1 (net.minecraft.core.particles.SimpleParticleType): a particle without options.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
}
