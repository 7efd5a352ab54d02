// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.Tag): common interface of all NBT tags.
package net.minecraft.nbt;

public interface Tag {
    /** Type id: 1 byte, 3 int, 4 long, 6 double, 8 string, 9 list, 10 compound, 11 int array, 12 long array. */
    byte m_7060_();

    String m_7916_();
}
