/*
 * Holds the tab-completion providers that the command trees attach with suggests; each fills the
 * suggestion builder with names and returns its future. The providers for nations, online players
 * and all villages need only the server from the command source, so they work for any source. The
 * player-specific providers resolve the caller, find their nation and turn stored ids into names,
 * skipping those that do not resolve. Each of those wraps its work in a try that discards
 * exceptions, so a failed lookup gives fewer or no suggestions instead of an error during typing.
 */
package com.lanvefen.commands;

import com.lanvefen.data.Nation;
import com.lanvefen.data.NationSavedData;
import com.lanvefen.data.Village;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class LanveFenSuggestions {

    /**
     * Suggests every nation's name regardless of relation; the ally and accept branches use it.
     */
    public static final SuggestionProvider<CommandSourceStack> NATIONS =
        (ctx, b) -> {
            NationSavedData data = NationSavedData.get(ctx.getSource().m_81377_());
            data.getAllNations().forEach(n -> b.suggest(n.getName()));
            return b.buildFuture();
        };

    /**
     * Suggests the names of all players currently online.
     */
    public static final SuggestionProvider<CommandSourceStack> ONLINE_PLAYERS =
        (ctx, b) -> {
            ctx.getSource().m_81377_().m_6846_().m_11314_()
                .forEach(p -> b.suggest(p.m_7755_().getString()));
            return b.buildFuture();
        };

    public static final SuggestionProvider<CommandSourceStack> ALL_VILLAGES =
        (ctx, b) -> {
            NationSavedData data = NationSavedData.get(ctx.getSource().m_81377_());
            data.getAllVillages().forEach(v -> b.suggest(v.getName()));
            return b.buildFuture();
        };

    /**
     * Members of a nation get all of that nation's villages; a player without a nation gets only
     * their standalone village, if any.
     */
    public static final SuggestionProvider<CommandSourceStack> OWN_VILLAGES =
        (ctx, b) -> {
            try {
                ServerPlayer player = ctx.getSource().m_81375_();
                NationSavedData data = NationSavedData.get(player.m_20194_());
                Nation nation = data.getPlayerNation(player.m_20148_());
                if (nation != null) {
                    nation.getVillageIds().forEach(vid -> {
                        Village v = data.getVillage(vid);
                        // Village ids that no longer resolve are skipped silently.
                        if (v != null) b.suggest(v.getName());
                    });
                } else {
                    Village sv = data.getPlayerStandaloneVillage(player.m_20148_());
                    if (sv != null) b.suggest(sv.getName());
                }
            } catch (Exception ignored) {}
            return b.buildFuture();
        };

    /**
     * Lists the caller's current enemies by name, dropping ids with no nation behind them.
     */
    public static final SuggestionProvider<CommandSourceStack> ENEMY_NATIONS =
        (ctx, b) -> {
            try {
                ServerPlayer player = ctx.getSource().m_81375_();
                NationSavedData data = NationSavedData.get(player.m_20194_());
                Nation nation = data.getPlayerNation(player.m_20148_());
                if (nation != null) {
                    nation.getEnemies().forEach(id -> {
                        Nation e = data.getNation(id);
                        if (e != null) b.suggest(e.getName());
                    });
                }
            } catch (Exception ignored) {}
            return b.buildFuture();
        };

    /**
     * Used by breakally, so only nations in the caller's ally set are offered there.
     */
    public static final SuggestionProvider<CommandSourceStack> ALLY_NATIONS =
        (ctx, b) -> {
            try {
                ServerPlayer player = ctx.getSource().m_81375_();
                NationSavedData data = NationSavedData.get(player.m_20194_());
                Nation nation = data.getPlayerNation(player.m_20148_());
                if (nation != null) {
                    nation.getAllies().forEach(id -> {
                        Nation a = data.getNation(id);
                        if (a != null) b.suggest(a.getName());
                    });
                }
            } catch (Exception ignored) {}
            return b.buildFuture();
        };

    public static final SuggestionProvider<CommandSourceStack> OWN_MEMBERS =
        (ctx, b) -> {
            try {
                ServerPlayer player = ctx.getSource().m_81375_();
                NationSavedData data = NationSavedData.get(player.m_20194_());
                Nation nation = data.getPlayerNation(player.m_20148_());
                if (nation != null) {
                    // Members are looked up among online players, so offline members are never
                    // suggested.
                    nation.getMembers().forEach(uid -> {
                        ServerPlayer p2 = player.m_20194_().m_6846_().m_11259_(uid);
                        if (p2 != null) b.suggest(p2.m_7755_().getString());
                    });
                }
            } catch (Exception ignored) {}
            return b.buildFuture();
        };
}
