// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.Item): an item kind, known by its id.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final String id;

    public Item(String id) { this.id = id; }

    @Override public Item m_5456_() { return this; }

    @Override public String toString() { return id; }
}
