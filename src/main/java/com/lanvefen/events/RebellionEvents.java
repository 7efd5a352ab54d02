/*
 * Reacts to a player being killed by another player, in two independent steps. First, if the
 * victim leads a rebellion, its online members and the killer are told it failed, and the
 * rebellion is abandoned. Second, if killer and victim belong to the same nation, that nation's
 * uprise rises by the configured amount and the kill time is recorded. Online members then see the
 * new rounded value.
 */
package com.lanvefen.events;

import com.lanvefen.config.LanveFenConfig;
import com.lanvefen.data.Nation;
import com.lanvefen.data.NationSavedData;
import com.lanvefen.data.Rebellion;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Rebellions-Spielereignisse:
 * - LivingDeathEvent: Führer eines laufenden Aufstands getötet → Aufstand scheitert
 */
public class RebellionEvents {

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        // Deaths whose source entity is not a ServerPlayer end here, so neither effect applies to
        // them.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) return;
        if (victim.m_20148_().equals(killer.m_20148_())) return; // Selbstmord

        NationSavedData data = NationSavedData.get(victim.m_20194_());

        // ── Führer-Tod: Aufstand scheitert ──────────────────────────────────
        Rebellion led = data.getRebellionByPlayer(victim.m_20148_());
        // getRebellionByPlayer can return a rebellion the victim merely belongs to. The leader
        // comparison limits the failure to the leader's own death.
        if (led != null && led.getLeader().equals(victim.m_20148_())) {
            String name = led.getName();
            // Alle Mitglieder benachrichtigen
            for (UUID m : led.getMembers()) {
                ServerPlayer p = victim.m_20194_().m_6846_().m_11259_(m);
                if (p != null)
                    p.m_213846_(Component.m_237113_(
                            "§6[Aufstand] §cDer Anführer von §e" + name + " §cwurde getötet – der Aufstand ist gescheitert!"));
            }
            killer.m_213846_(Component.m_237113_(
                    "§6[Aufstand] §aDu hast den Aufstand §e" + name + " §aniedergeschlagen!"));
            // Members are notified before abandonRebellion, while led still lists them. A leader
            // killed by a fellow nation member also triggers the uprise step below.
            data.abandonRebellion(led.getId());
        }

        // ── Uprise-Kill-Boost ────────────────────────────────────────────────
        Nation vn = data.getPlayerNation(victim.m_20148_());
        Nation kn = data.getPlayerNation(killer.m_20148_());
        if (vn == null || kn == null) return;
        if (!vn.getId().equals(kn.getId())) return; // nur interne Tötungen
        vn.addUprise(LanveFenConfig.UPRISE_KILL_INCREASE.get());
        vn.setLastIntraKill(System.currentTimeMillis());
        // data.m_77762_() follows the two changes to vn.
        data.m_77762_();
        // The uprise value is rounded to the nearest whole number for display; for example, 37.6
        // shows as 38%.
        int pct = (int) Math.round(vn.getUprise());
        Component msg = Component.m_237113_(
                "§6[LanveFen] §cSpannungen in §e" + vn.getName() +
                " §csteigen! §7Uprise: §c" + pct + "%");
        for (UUID u : vn.getMembers()) {
            ServerPlayer p = victim.m_20194_().m_6846_().m_11259_(u);
            if (p != null) p.m_213846_(msg);
        }
    }
}
