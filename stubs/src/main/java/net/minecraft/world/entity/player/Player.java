// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.player.Player): a player with profile, inventory and open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** containerMenu: das offene Menue, null wenn keins offen ist. */
    public AbstractContainerMenu f_36096_;

    private final GameProfile profile;
    private final Inventory inventory = new Inventory();

    protected Player(Level level, GameProfile profile) {
        super(profile.getId(), profile.getName(), level);
        this.profile = profile;
    }

    public GameProfile m_36316_() { return profile; }
    public Inventory m_150109_() { return inventory; }

    /** closeContainer */
    public void m_6915_() { f_36096_ = null; }
}
