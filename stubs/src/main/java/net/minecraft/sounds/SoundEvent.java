// Stand-in for Minecraft 1.20.1 (net.minecraft.sounds.SoundEvent): a sound; sounds are only counted, so no id is kept.
package net.minecraft.sounds;

public class SoundEvent {
}
