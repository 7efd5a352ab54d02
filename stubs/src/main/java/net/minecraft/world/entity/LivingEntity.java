// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.LivingEntity): an entity that can be hurt and die.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(UUID uuid, String name, Level level) { super(uuid, name, level); }
}
