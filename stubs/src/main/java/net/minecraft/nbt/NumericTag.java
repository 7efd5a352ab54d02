// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.NumericTag): base of the number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    final Number value;

    NumericTag(Number value) { this.value = value; }

    public String m_7916_() { return value.toString(); }

    @Override
    public String toString() { return m_7916_(); }
}
