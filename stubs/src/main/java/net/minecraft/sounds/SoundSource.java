// Stand-in for Minecraft 1.20.1 (net.minecraft.sounds.SoundSource): the sound channel.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER
}
