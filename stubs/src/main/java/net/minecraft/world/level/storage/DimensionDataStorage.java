// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.storage.DimensionDataStorage): named SavedData in <dataDir>/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final File dataDir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(File dataDir) { this.dataDir = dataDir; }

    /** computeIfAbsent(load, create, name): cached, else loaded from the file's "data", else created. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = (T) cache.get(name);
        if (data == null) {
            File file = file(name);
            if (file.exists()) {
                try {
                    // DataVersion is ignored; Minecraft first upgrades older data through its data
                    // fixer.
                    data = load.apply(NbtIo.m_128937_(file).m_128469_("data"));
                } catch (IOException e) {
                    // A read failure throws here; Minecraft logs it and starts with freshly
                    // created data.
                    throw new UncheckedIOException("Could not load data " + file, e);
                }
            } else {
                data = create.get();
            }
            cache.put(name, data);
        }
        return data;
    }

    /** save(): writes every dirty cached SavedData. */
    public synchronized void m_78151_() {
        dataDir.mkdirs();
        cache.forEach((name, data) -> {
            if (data.m_77764_()) data.m_77757_(file(name));
        });
    }

    private File file(String name) { return new File(dataDir, name + ".dat"); }
}
