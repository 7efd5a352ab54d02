// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.IntArrayTag): an int[] NBT value.
package net.minecraft.nbt;

import java.util.Arrays;

public class IntArrayTag implements Tag {
    final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public byte m_7060_() { return 11; }

    /**
     * Separates elements with a comma and a space; Minecraft uses only a comma.
     */
    public String m_7916_() { return "[I;" + Arrays.toString(data).substring(1); }

    @Override
    public String toString() { return m_7916_(); }
}
