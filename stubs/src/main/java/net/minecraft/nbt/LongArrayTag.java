// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.LongArrayTag): a long[] NBT value.
package net.minecraft.nbt;

import java.util.Arrays;

public class LongArrayTag implements Tag {
    final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    public byte m_7060_() { return 12; }

    /**
     * Writes plain numbers separated by commas and spaces; Minecraft writes each as 1L, with only
     * commas between.
     */
    public String m_7916_() { return "[L;" + Arrays.toString(data).substring(1); }

    @Override
    public String toString() { return m_7916_(); }
}
