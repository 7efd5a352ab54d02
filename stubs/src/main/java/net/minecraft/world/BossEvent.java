// Stand-in for Minecraft 1.20.1 (net.minecraft.world.BossEvent): a boss bar's name, progress and colour.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected Component name;
    protected float progress = 1.0f;
    protected BossBarColor color;
    protected BossBarOverlay overlay;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public void m_6456_(Component name) { this.name = name; }
    public void m_142711_(float progress) { this.progress = progress; }
    public void m_6451_(BossBarColor color) { this.color = color; }

    public enum BossBarColor { BLUE, GREEN, RED, YELLOW }

    public enum BossBarOverlay { PROGRESS }
}
