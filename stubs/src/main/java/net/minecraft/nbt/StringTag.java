// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.StringTag): a string NBT value.
package net.minecraft.nbt;

import java.util.Objects;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = Objects.requireNonNull(value, "null string in NBT"); }

    public static StringTag m_129297_(String value) { return new StringTag(value); }

    public byte m_7060_() { return 8; }

    public String m_7916_() { return value; }

    @Override
    public String toString() { return quote(value); }

    /**
     * Always double-quotes; Minecraft may single-quote text containing quote marks.
     */
    static String quote(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }
}
