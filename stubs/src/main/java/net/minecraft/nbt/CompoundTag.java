// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.CompoundTag): plain working NBT compound.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    /**
     * Keeps insertion order, so keys are listed and saved in that order; Minecraft's compound uses
     * a hash map.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte m_7060_() { return 10; }

    public String m_7916_() {
        // Numbers print without Minecraft's type suffixes, such as 1b or 5L.
        return tags.entrySet().stream()
                .map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : StringTag.quote(e.getKey())) + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }

    @Override
    public String toString() { return m_7916_(); }

    public Tag m_128365_(String key, Tag tag) { return tags.put(key, Objects.requireNonNull(tag, key)); }
    public void m_128359_(String key, String value) { m_128365_(key, StringTag.m_129297_(value)); }
    public void m_128379_(String key, boolean value) { m_128365_(key, new ByteTag((byte) (value ? 1 : 0))); }
    public void m_128405_(String key, int value) { m_128365_(key, new IntTag(value)); }
    public void m_128356_(String key, long value) { m_128365_(key, new LongTag(value)); }
    public void m_128347_(String key, double value) { m_128365_(key, new DoubleTag(value)); }
    public void m_128388_(String key, long[] value) { m_128365_(key, new LongArrayTag(value)); }

    public Tag m_128423_(String key) { return tags.get(key); }
    public Set<String> m_128431_() { return tags.keySet(); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    // getters: default when absent or of another type
    private Number number(String key) { return tags.get(key) instanceof NumericTag n ? n.value : 0; }
    public int m_128451_(String key) { return number(key).intValue(); }
    public long m_128454_(String key) { return number(key).longValue(); }
    public double m_128459_(String key) { return number(key).doubleValue(); }
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.m_7916_() : ""; }
    public long[] m_128467_(String key) { return tags.get(key) instanceof LongArrayTag a ? a.data : new long[0]; }

    /** The stored compound, or a new empty one that is not stored. */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** The stored list if its elements have the given type (or it is empty), else a new empty list. */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type) ? l : new ListTag();
    }
}
