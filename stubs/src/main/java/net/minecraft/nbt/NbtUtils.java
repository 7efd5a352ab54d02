// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.NbtUtils): game-profile serialisation.
package net.minecraft.nbt;

import com.mojang.authlib.GameProfile;
import java.util.UUID;

public final class NbtUtils {
    private NbtUtils() {}

    /** Writes "Id" (UUID as four ints) and "Name" (if not empty) into tag; returns tag. */
    public static CompoundTag m_129230_(CompoundTag tag, GameProfile profile) {
        UUID id = profile.getId();
        if (id != null) {
            long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
            tag.m_128365_("Id", new IntArrayTag(new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
        }
        if (profile.getName() != null && !profile.getName().isEmpty()) tag.m_128359_("Name", profile.getName());
        return tag;
    }
}
