// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.LongTag): a long NBT value.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    public LongTag(long value) { super(value); }

    public byte m_7060_() { return 4; }
}
