package com.lanvefen.data;

import com.lanvefen.LanveFen;
import com.lanvefen.bluemap.BlueMapIntegration;
import com.lanvefen.config.LanveFenConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side nation upkeep: enforces the minimum member requirement.
 *
 * <p>A nation must have at least {@code MIN_NATION_MEMBERS} members to survive.
 * <ul>
 *   <li>When a nation has fewer members, a warning is broadcast.</li>
 *   <li>All online nation members receive a reminder with countdown (every 30 s).</li>
 *   <li>After {@code DISBAND_WARNING_SECONDS} seconds the nation disbands automatically.</li>
 *   <li>If new members join before the timer expires the nation recovers and its warning is cancelled.</li>
 *   <li>A grace period of {@code NEW_NATION_GRACE_SECONDS} after creation is applied so
 *       new nations are not immediately destroyed.</li>
 * </ul>
 *
 * <p>When {@code MIN_NATION_MEMBERS <= 1} this system is completely disabled.
 */
public class NationUpkeep {

    /** nationId → timestamp when the warning was first issued. */
    private static final Map<String, Long> warnings     = new HashMap<>();
    /** nationId → timestamp of the last reminder broadcast. */
    private static final Map<String, Long> lastReminder = new HashMap<>();

    /**
     * Minimum gap between countdown reminders to one nation's members.
     */
    private static final long REMINDER_INTERVAL_MS = 30_000L; // re-remind every 30 s

    public static void tick(MinecraftServer server) {
        int min = LanveFenConfig.MIN_NATION_MEMBERS.get();
        // At 0 or 1 every nation always meets the minimum, so tracking is switched off and
        // leftover timers are discarded.
        if (min <= 1) {
            // Feature disabled; clear any stale state
            if (!warnings.isEmpty()) warnings.clear();
            if (!lastReminder.isEmpty()) lastReminder.clear();
            return;
        }

        NationSavedData data = NationSavedData.get(server);
        long now       = System.currentTimeMillis();
        // Seconds to milliseconds, e.g. 300 s gives 300000 ms. The long factor keeps large values
        // from overflowing int.
        long warnMs    = LanveFenConfig.DISBAND_WARNING_SECONDS.get() * 1000L;
        long graceMs   = LanveFenConfig.NEW_NATION_GRACE_SECONDS.get() * 1000L;

        // Collect nations that must be disbanded (cannot modify map during iteration)
        List<String> toDisband = new ArrayList<>();

        // Disbanding is deferred to toDisband because removing nations here would change the
        // collection being iterated.
        for (Nation nation : data.getAllNations()) {
            String id      = nation.getId();
            int    members = nation.getMembers().size();

            // Recovery cancels the countdown, and the message is sent only if a warning was
            // actually running.
            if (members >= min) {
                // Enough members – cancel any pending warning
                if (warnings.remove(id) != null) {
                    lastReminder.remove(id);
                    broadcast(server, nation,
                        "\u00A76[LanveFen] \u00A7aDie Nation \u00A7e" + nation.getName()
                        + " \u00A7ahat wieder genug Mitglieder. Die Aufl\u00f6sung wurde abgebrochen.");
                }
                continue;
            }

            // Grace period for brand-new nations
            if (now - nation.getCreatedAt() < graceMs) continue;

            // Nations still inside the grace period never reach here, so the countdown starts
            // after the grace period, not at creation. Timers live only in these static maps.
            Long started = warnings.get(id);
            if (started == null) {
                // First time below threshold → issue warning
                warnings.put(id, now);
                lastReminder.put(id, now);
                broadcast(server, nation,
                    "\u00A76[LanveFen] \u00A7cAchtung! Die Nation \u00A7e" + nation.getName()
                    + " \u00A7chat zu wenige Mitglieder (\u00A7e" + members + "\u00A7c/\u00A7e" + min
                    + "\u00A7c). Sie wird in \u00A7e"
                    + formatTime(LanveFenConfig.DISBAND_WARNING_SECONDS.get())
                    + " \u00A7caufgel\u00f6st, wenn nicht genug Spieler beitreten!");
            } else {
                // Disbanding happens on the first tick at or after the deadline.
                if (now - started >= warnMs) {
                    // Timer expired → mark for disbanding
                    toDisband.add(id);
                } else {
                    // Still warning → periodic reminder
                    long last = lastReminder.getOrDefault(id, started);
                    // Falls back to the warning start if no reminder time is recorded.
                    if (now - last >= REMINDER_INTERVAL_MS) {
                        lastReminder.put(id, now);
                        // Rounds down to whole seconds, e.g. warnMs 300000 with 95000 ms elapsed
                        // gives 205, shown as "3 Min 25 Sek".
                        int remaining = (int) ((warnMs - (now - started)) / 1000L);
                        broadcast(server, nation,
                            "\u00A76[LanveFen] \u00A7cDie Nation \u00A7e" + nation.getName()
                            + " \u00A7cwird in \u00A7e" + formatTime(remaining)
                            + " \u00A7caufgel\u00f6st (\u00A7e" + members + "\u00A7c/\u00A7e" + min
                            + " \u00A7cMitglieder).");
                    }
                }
            }
        }

        // Disband nations whose warning timer has expired
        for (String id : toDisband) {
            // The name is read before disbanding, with the id used if the nation is already gone.
            Nation n    = data.getNation(id);
            String name = n != null ? n.getName() : id;
            data.disbandNation(id);
            if (LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
            warnings.remove(id);
            lastReminder.remove(id);
            // This notice goes to every online player, not only to members.
            server.m_6846_().m_240416_(
                Component.m_237113_(
                    "\u00A76[LanveFen] \u00A7cDie Nation \u00A7e" + name
                    + " \u00A7cwurde wegen zu weniger Mitglieder automatisch aufgel\u00f6st!"),
                false);
        }
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    private static void broadcast(MinecraftServer server, Nation nation, String msg) {
        Component c = Component.m_237113_(msg);
        for (UUID u : nation.getMembers()) {
            // Members who are offline are looked up as null and skipped.
            ServerPlayer p = server.m_6846_().m_11259_(u);
            if (p != null) p.m_213846_(c);
        }
    }

    /**
     * Examples: 60 gives "1 Minute", 120 gives "2 Minuten", 95 gives "1 Min 35 Sek", 45 gives "45
     * Sekunden".
     */
    private static String formatTime(int seconds) {
        if (seconds >= 60) {
            int m = seconds / 60;
            int s = seconds % 60;
            return s == 0 ? m + (m == 1 ? " Minute" : " Minuten") : m + " Min " + s + " Sek";
        }
        return seconds + " Sekunden";
    }
}
