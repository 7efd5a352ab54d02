// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.ItemStack): an item with a tag; name and lore live in the "display" tag.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    private final Item item;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this.item = item == null ? null : item.m_5456_(); }

    /**
     * Empty only on a null item; Minecraft also counts air and counts of zero or less.
     */
    public boolean m_41619_() { return item == null; }

    /** getItem */
    public Item m_41720_() { return item; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public CompoundTag m_41698_(String key) {
        CompoundTag root = m_41784_();
        if (!root.m_128441_(key)) root.m_128365_(key, new CompoundTag());
        return root.m_128469_(key);
    }

    public ItemStack m_41714_(Component name) {
        m_41698_("display").m_128359_("Name", Component.Serializer.m_130703_(name));
        return this;
    }

    /** getHoverName */
    public Component m_41786_() {
        CompoundTag display = tag == null ? new CompoundTag() : tag.m_128469_("display");
        if (display.m_128441_("Name")) return Component.Serializer.m_130701_(display.m_128461_("Name"));
        // Unnamed, this gives the item id as literal text; Minecraft gives the translated item
        // name.
        return Component.m_237113_(String.valueOf(item));
    }

    /** Die Lore-Zeilen als Text. */
    public List<String> loreLines() {
        List<String> lines = new ArrayList<>();
        if (tag == null) return lines;
        ListTag lore = tag.m_128469_("display").m_128437_("Lore", 8);
        for (Tag t : lore) lines.add(Component.Serializer.m_130701_(t.m_7916_()).getString());
        return lines;
    }
}
