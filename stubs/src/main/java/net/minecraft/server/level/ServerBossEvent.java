// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerBossEvent): a boss bar shown to players; each change they see is printed.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;
    private String shown;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    @Override public void m_6456_(Component name) { super.m_6456_(name); show(); }
    @Override public void m_142711_(float progress) { super.m_142711_(progress); show(); }

    public void m_6543_(ServerPlayer player) {
        if (players.add(player) && visible) print(player, line());
    }

    public void m_6539_(ServerPlayer player) {
        if (players.remove(player) && visible) print(player, "(weg)");
    }

    public void m_8321_(boolean visible) {
        if (this.visible == visible) return;
        this.visible = visible;
        for (ServerPlayer p : players) print(p, visible ? line() : "(weg)");
    }

    private String line() {
        return name.getString() + " " + String.format(Locale.ROOT, "%.2f", progress);
    }

    /**
     * Where Minecraft sends update packets to its players, this stub prints a line of name and
     * progress to each player, skipping a line equal to the last one.
     */
    private void show() {
        String now = line();
        if (now.equals(shown)) return;
        shown = now;
        if (visible) for (ServerPlayer p : players) print(p, now);
    }

    private static void print(ServerPlayer p, String text) {
        p.m_20194_().print("[" + p.getScoreboardName() + " boss] " + text);
    }
}
