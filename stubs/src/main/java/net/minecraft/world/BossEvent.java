// Stand-in for Minecraft 1.20.1 (net.minecraft.world.BossEvent): a boss bar's name and progress (colour and overlay are not kept).
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected Component name;
    protected float progress = 1.0f;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
    }

    public void m_6456_(Component name) { this.name = name; }
    public void m_142711_(float progress) { this.progress = progress; }
    /** setColor: accepted but not kept, the console shows no colours. */
    public void m_6451_(BossBarColor color) { }

    public enum BossBarColor { BLUE, GREEN, RED, YELLOW }

    public enum BossBarOverlay { PROGRESS }
}
