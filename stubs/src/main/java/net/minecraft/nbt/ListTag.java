// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.ListTag): a java.util.List of tags of one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * There is no set or remove, so both throw UnsupportedOperationException; Minecraft's ListTag
 * supports both.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> tags = new ArrayList<>();
    private byte type; // element type id, 0 while empty

    public byte m_7060_() { return 9; }

    byte elementType() { return type; }

    public String m_7916_() { return toString(); }

    public int size() { return tags.size(); }

    public Tag get(int i) { return tags.get(i); }

    public void add(int i, Tag tag) {
        byte id = tag.m_7060_();
        if (id == 0 || (type != 0 && id != type))
            throw new UnsupportedOperationException("ListTag of type " + type + " cannot hold a tag of type " + id);
        type = id;
        tags.add(i, tag);
    }
}
