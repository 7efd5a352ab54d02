/*
 * Drives rebellion pressure on nations, meant to be called repeatedly with the running server.
 * Each call walks every nation. A nation with a pending rebellion has its uprise raised toward 100
 * according to elapsed time. A nation without one has its uprise lowered while it is calm.
 * Rebellions whose nation reached 100 are collected and broken out after the scan, and the shared
 * save-data is flagged once at the end if anything changed.
 */
package com.lanvefen.data;

import com.lanvefen.LanveFen;
import com.lanvefen.bluemap.BlueMapIntegration;
import com.lanvefen.config.LanveFenConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class RebellionManager {

    /** Handles auto-outbreak and uprise decay. */
    public static void tick(MinecraftServer server) {
        NationSavedData data = NationSavedData.get(server);
        long now = System.currentTimeMillis();
        long autoMs      = LanveFenConfig.REBELLION_AUTO_HOURS.get() * 3600_000L;
        long startMs     = LanveFenConfig.REBELLION_START_MINUTES.get() * 60_000L;
        long calmMs      = LanveFenConfig.UPRISE_CALM_MINUTES.get() * 60_000L;
        // Spreads the per-minute setting over sixty steps, so each call removes one second's
        // share; for example, 3 per minute gives 0.05 per call.
        double decayPerSecond = LanveFenConfig.UPRISE_DECAY_PER_MINUTE.get() / 60.0;

        List<Rebellion> toOutbreak = new ArrayList<>();
        boolean dirty = false;

        for (Nation n : data.getAllNations()) {
            Rebellion r = data.getRebellionForNation(n.getId());

            if (r != null) {
                // ── accelerate uprise while rebellion is forming ─────────────
                double autoProg = autoMs > 0
                        ? (double)(now - r.getCreatedAt()) / autoMs : 1.0;
                // Start progress counts only after the rebellion is started; until then it is 0
                // and the auto timer alone drives uprise.
                double startProg = r.isStarted() && startMs > 0
                        ? (double)(now - r.getStartedAt()) / startMs : 0.0;
                // The faster of the two timers wins, capped at 100; for example, auto 24h created
                // 6h ago gives 0.25, and start 60min started 30min ago gives 0.5, so desired is
                // 50.
                double desired = 100.0 * Math.min(1.0, Math.max(autoProg, startProg));
                // Uprise is only ever raised here, never lowered, so a value already above the
                // timer's target is kept.
                if (desired > n.getUprise()) {
                    double old = n.getUprise();
                    n.setUprise(desired);
                    dirty = true;
                    // Notify nation members at notable thresholds
                    notifyMilestones(server, n, old, desired);
                }
                // ── trigger outbreak at 100% ─────────────────────────────────
                if (n.getUprise() >= 100.0) {
                    // Outbreaks are deferred to a second loop so that outbreakRebellion runs only
                    // after iteration over getAllNations has finished.
                    toOutbreak.add(r);
                }
            } else {
                // ── decay uprise when calm ───────────────────────────────────
                if (n.getUprise() > 0.0) {
                    // Decay needs both no war and a last intra-nation kill older than the calm
                    // window; any recent kill pauses decay.
                    boolean calm = !data.isNationAtWar(n.getId())
                            && (now - n.getLastIntraKill()) > calmMs;
                    if (calm) {
                        n.setUprise(n.getUprise() - decayPerSecond);
                        dirty = true;
                    }
                }
            }
        }

        // ── process outbreaks ────────────────────────────────────────────────
        for (Rebellion r : toOutbreak) {
            Nation origin = data.getNation(r.getTargetNationId());
            // The origin name is read before the outbreak call, falling back to "?" when the
            // nation is not found.
            String originName = origin != null ? origin.getName() : "?";
            Nation rebel = data.outbreakRebellion(r, server);
            // The map refresh and announcement happen only when outbreakRebellion returns a rebel
            // nation.
            if (rebel != null) {
                if (LanveFen.BLUEMAP_PRESENT) BlueMapIntegration.getInstance().refreshAll();
                server.m_6846_().m_240416_(
                        Component.m_237113_("§6[LanveFen] §c§lAUFSTAND! §eDie Nation §f"
                                + rebel.getName() + " §ehat sich von §f" + originName
                                + " §elosgesagt! Beide Nationen sind automatisch im Krieg."),
                        false);
            }
            // The tick counts as changed even when no rebel nation came back.
            dirty = true;
        }

        // Runs once per call, and only when an uprise value or outbreak changed during this tick.
        if (dirty) data.m_77762_();
    }

    /**
     * Uprise percentages that trigger a member notification.
     */
    private static final int[] MILESTONES = {25, 50, 75, 90};

    private static void notifyMilestones(MinecraftServer server, Nation n,
                                         double oldV, double newV) {
        for (int m : MILESTONES) {
            // Fires for every milestone crossed in one jump; for example, 20 to 80 sends 25, 50
            // and 75, while 50 to 60 sends nothing because 50 was already reached.
            if (oldV < m && newV >= m) {
                Component msg = Component.m_237113_("§6[LanveFen] §cDer Aufstand in §e" + n.getName()
                        + " §cwaechst! §7Uprise: §c" + m + "%");
                for (UUID u : n.getMembers()) {
                    ServerPlayer p = server.m_6846_().m_11259_(u);
                    // Members not found online are skipped, so offline players miss the message.
                    if (p != null) p.m_213846_(msg);
                }
            }
        }
    }
}
