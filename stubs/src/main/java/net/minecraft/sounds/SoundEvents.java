// Stand-in for Minecraft 1.20.1 (net.minecraft.sounds.SoundEvents): the sounds the mod plays.
package net.minecraft.sounds;

public class SoundEvents {
    public static final SoundEvent f_11699_ = new SoundEvent();
}
