// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.DoubleTag): a double NBT value.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    public DoubleTag(double value) { super(value); }

    public byte m_7060_() { return 6; }
}
