// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.saveddata.SavedData): world data saved to a .dat file when dirty.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    private boolean dirty;

    /** save(tag): writes this data into tag and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty() */
    public void m_77762_() { dirty = true; }

    /** isDirty() */
    public boolean m_77764_() { return dirty; }

    /** save(file): {"data": ..., "DataVersion": 3465} gzipped; clears the dirty flag. */
    public void m_77757_(File file) {
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", 3465);
        try {
            NbtIo.m_128944_(root, file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save data " + file, e);
        }
        dirty = false;
    }
}
