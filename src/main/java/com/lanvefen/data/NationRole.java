/*
 * Defines a nation role as a category, a priority and a mutable set of Permission values, plus
 * factories for seven preset roles. Nation copies defaultRoles into its role map when it is built
 * and reads getPriority when ranking players, while hasPermission answers whether a role grants
 * one permission.
 */
package com.lanvefen.data;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A custom role within a nation.
 * Roles have a display name, a category (MILITARY / CIVIL / BOTH),
 * a priority (higher = more authority), and a set of permissions.
 *
 * Leader/General/Mayor/etc. are created as default presets on nation creation
 * but can be deleted or modified.
 */
public class NationRole {

    /**
     * Unlike Permission.Category, this has BOTH, for roles that span military and civil duties.
     */
    public enum RoleCategory { MILITARY, CIVIL, BOTH }

    private final String id;           // unique id within nation
    private String displayName;
    private RoleCategory category;
    /**
     * The constructor stores the value as given; only setPriority clamps it.
     */
    private int priority;             // higher = more authority (leader=100)
    private final Set<Permission> permissions = new HashSet<>();
    /**
     * There is no setter, so the flag keeps its constructor value.
     */
    private boolean preset;            // true = default preset (can be customised)

    public NationRole(String id, String displayName, RoleCategory category,
                      int priority, boolean preset) {
        this.id          = id;
        this.displayName = displayName;
        this.category    = category;
        this.priority    = priority;
        this.preset      = preset;
    }

    public boolean hasPermission(Permission p) { return permissions.contains(p); }
    public void grantPermission(Permission p)  { permissions.add(p); }
    public void revokePermission(Permission p) { permissions.remove(p); }
    /**
     * Flips one permission: granted becomes revoked and the reverse.
     */
    public void togglePermission(Permission p) {
        if (hasPermission(p)) revokePermission(p);
        else grantPermission(p);
    }
    public Set<Permission> getPermissions()    { return permissions; }
    /**
     * Replaces the contents but keeps the same set object, so earlier references from
     * getPermissions see the new contents.
     */
    public void setPermissions(Set<Permission> perms) {
        permissions.clear();
        permissions.addAll(perms);
    }

    public String getId()          { return id; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String n) { this.displayName = n; }
    public RoleCategory getCategory() { return category; }
    public void setCategory(RoleCategory c) { this.category = c; }
    public int getPriority()       { return priority; }
    /**
     * Clamps to 1–99, so 150 becomes 99 and 0 becomes 1; 100 is reachable only through the
     * constructor, as leaderPreset uses it.
     */
    public void setPriority(int p) { this.priority = Math.max(1, Math.min(99, p)); }
    public boolean isPreset()      { return preset; }

    /** Returns a colour prefix string for chat. */
    public String colorPrefix() {
        // The switch covers every category; a null category throws NullPointerException.
        return switch (category) {
            case MILITARY -> "§c";
            case CIVIL    -> "§a";
            case BOTH     -> "§6";
        };
    }

    public String formattedName() {
        return colorPrefix() + displayName;
    }

    // ── Default presets ────────────────────────────────────────────────────────
    public static NationRole leaderPreset() {
        NationRole r = new NationRole("preset_leader", "Anfuehrer", RoleCategory.BOTH, 100, true);
        // Takes all Permission values, so new enum constants are granted to the leader preset
        // without changes here.
        r.permissions.addAll(Arrays.asList(Permission.values()));
        return r;
    }

    public static NationRole generalPreset() {
        NationRole r = new NationRole("preset_general", "General", RoleCategory.MILITARY, 80, true);
        // The general has every permission except DECLARE_WAR, ACCEPT_PEACE, ACCEPT_WAR_CALL,
        // ASSIGN_VILLAGE_LEADER, MANAGE_MEMBER_HOME, ACCEPT_ALLIANCE and DISBAND_NATION.
        r.permissions.addAll(Arrays.asList(
            Permission.CLAIM_CHUNKS, Permission.UNCLAIM_CHUNKS,
            Permission.NEGOTIATE_PEACE, Permission.CALL_ALLIES_TO_WAR,
            Permission.FOUND_VILLAGE, Permission.DELETE_VILLAGE,
            Permission.CLAIM_VILLAGE_CHUNKS,
            Permission.MANAGE_VILLAGE_MEMBERS, Permission.INVITE_MEMBERS,
            Permission.KICK_MEMBERS,
            Permission.MANAGE_ALLIANCES, Permission.MANAGE_NAP,
            Permission.ASSIGN_ROLES, Permission.RENAME_NATION,
            Permission.RENAME_VILLAGE,
            Permission.PROMOTE_VILLAGE, Permission.DEMOTE_VILLAGE,
            Permission.REQUEST_CLAIM, Permission.ACCEPT_CLAIM
        ));
        return r;
    }

    public static NationRole officerPreset() {
        // The officer can claim and release nation chunks and claim village chunks, but holds no
        // village or diplomacy permissions.
        NationRole r = new NationRole("preset_officer", "Offizier", RoleCategory.MILITARY, 60, true);
        r.permissions.addAll(Arrays.asList(
            Permission.CLAIM_CHUNKS, Permission.UNCLAIM_CHUNKS,
            Permission.CLAIM_VILLAGE_CHUNKS,
            Permission.REQUEST_CLAIM
        ));
        return r;
    }

    public static NationRole soldierPreset() {
        // With no permissions, the soldier's priority of 30 only matters for ranking.
        NationRole r = new NationRole("preset_soldier", "Soldat", RoleCategory.MILITARY, 30, true);
        // no special permissions by default
        return r;
    }

    public static NationRole beamterPreset() {
        // The official has category BOTH and can claim chunks and accept claims, but not release
        // nation chunks.
        NationRole r = new NationRole("preset_beamter", "Beamter", RoleCategory.BOTH, 55, true);
        r.permissions.addAll(Arrays.asList(
            Permission.CLAIM_CHUNKS, Permission.CLAIM_VILLAGE_CHUNKS,
            Permission.MANAGE_VILLAGE_MEMBERS, Permission.PROMOTE_VILLAGE,
            Permission.DEMOTE_VILLAGE, Permission.REQUEST_CLAIM,
            Permission.ACCEPT_CLAIM
        ));
        return r;
    }

    public static NationRole mayorPreset() {
        // The mayor can found and delete villages, but cannot demote villages or accept claims.
        NationRole r = new NationRole("preset_mayor", "Dorfvorsteher", RoleCategory.CIVIL, 50, true);
        r.permissions.addAll(Arrays.asList(
            Permission.FOUND_VILLAGE, Permission.DELETE_VILLAGE,
            Permission.CLAIM_VILLAGE_CHUNKS,
            Permission.MANAGE_VILLAGE_MEMBERS,
            Permission.RENAME_VILLAGE,
            Permission.PROMOTE_VILLAGE, Permission.REQUEST_CLAIM
        ));
        return r;
    }

    public static NationRole residentPreset() {
        NationRole r = new NationRole("preset_resident", "Bewohner", RoleCategory.CIVIL, 10, true);
        // no special permissions by default
        return r;
    }

    /** Returns all default preset roles. */
    public static List<NationRole> defaultRoles() {
        // Each call builds new instances, so nations never share role objects and editing one
        // nation's role leaves others unchanged. The list is fixed-size and not sorted by
        // priority.
        return Arrays.asList(
            leaderPreset(), generalPreset(), officerPreset(),
            beamterPreset(), soldierPreset(), mayorPreset(), residentPreset()
        );
    }
}
