// Stand-in for Forge 47 (Minecraft Forge 1.20.1) (net.minecraftforge.event.entity.living.LivingHurtEvent): a living entity is about to take damage; cancel to prevent it.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class LivingHurtEvent extends LivingEvent {
    private final DamageSource source;

    public LivingHurtEvent(LivingEntity entity, DamageSource source) {
        super(entity);
        this.source = source;
    }

    public DamageSource getSource() {
        return source;
    }
}
