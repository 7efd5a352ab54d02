// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.ChunkPos): the 16x16 chunk column of a position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) { this.f_45578_ = x; this.f_45579_ = z; }
    public ChunkPos(BlockPos pos) { this(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    @Override public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
