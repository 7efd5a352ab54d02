// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.Entity): a thing in the world with id, name and position.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public abstract class Entity {
    /** tickCount */
    public int f_19797_;

    private final UUID uuid;
    private final String name;
    private final Level level;
    private double x, y, z;
    private final CompoundTag persistentData = new CompoundTag();

    protected Entity(UUID uuid, String name, Level level) {
        this.uuid = uuid;
        this.name = name;
        this.level = level;
    }

    public UUID m_20148_() { return uuid; }
    public Component m_7755_() { return Component.m_237113_(name); }
    public Level m_9236_() { return level; }
    public MinecraftServer m_20194_() { return level.m_7654_(); }

    /** setPos */
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double m_20186_() { return y; }
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public ChunkPos m_146902_() { return new ChunkPos(m_20183_()); }

    /** Forge: dauerhafte Zusatzdaten je Entity. */
    public CompoundTag getPersistentData() { return persistentData; }

    public boolean m_20310_(int level) { return false; }

    public void m_213846_(Component message) { }

    /** tick */
    public void m_8119_() { f_19797_++; }
}
