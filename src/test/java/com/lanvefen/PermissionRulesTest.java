/*
 * Checks NationSavedData's role and permission rules on a nation that the nation helper builds in
 * a fresh Host. A permission can come from either a member's military or civil role, and leaders
 * hold every permission, but only in their own nation. A member who is not a leader may only
 * assign roles ranked below their own highest priority. Each nation is limited in how many custom
 * roles it can have.
 */
package com.lanvefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.lanvefen.data.NationRole;
import com.lanvefen.data.NationSavedData;
import com.lanvefen.data.Permission;

class PermissionRulesTest {

    /**
     * JUnit creates a new test instance for each test method by default, so every test gets its
     * own four random ids.
     */
    private final UUID anna = UUID.randomUUID(), bob = UUID.randomUUID(), carl = UUID.randomUUID(), dora = UUID.randomUUID();

    /** Nation "Rechte" led by Anna with Bob, Carl and Dora as plain members; returns its id. */
    private String nation(NationSavedData d) {
        d.createNation("Rechte", anna);
        // The id is read back from Anna's membership because the return value of createNation is
        // not used.
        String id = d.getPlayerNationId(anna);
        for (UUID p : new UUID[] {bob, carl, dora}) d.addPlayerToNation(p, id);
        return id;
    }

    @Test
    void permissionComesFromEitherRoleAndLeadersHaveAll() throws Exception {
        try (Host h = new Host()) {
            NationSavedData d = h.data();
            String id = nation(d);
            // This is the baseline: without any role Bob lacks CLAIM_CHUNKS, so the later grants
            // must come from the roles.
            assertFalse(d.hasPermission(bob, id, Permission.CLAIM_CHUNKS));
            d.assignMilitaryRole(id, bob, "preset_officer", anna);
            d.assignCivilRole(id, bob, "preset_mayor", anna);
            assertTrue(d.hasPermission(bob, id, Permission.CLAIM_CHUNKS));   // officer (military)
            assertTrue(d.hasPermission(bob, id, Permission.FOUND_VILLAGE));  // mayor (civil)
            assertFalse(d.hasPermission(bob, id, Permission.DECLARE_WAR));   // neither
            assertTrue(d.hasPermission(anna, id, Permission.DISBAND_NATION)); // founder without any role
            d.promoteToLeader(id, carl, anna);
            assertTrue(d.hasPermission(carl, id, Permission.DECLARE_WAR));   // co-leader
            // Anna leads Rechte but has no place in Fremdland, so her leader rights do not carry
            // over to another nation.
            d.createNation("Fremdland", UUID.randomUUID());
            assertFalse(d.hasPermission(anna, d.getNationByName("Fremdland").getId(), Permission.CLAIM_CHUNKS));
        }
    }

    @Test
    void nonLeadersAssignOnlyRolesBelowTheirHighestPriority() throws Exception {
        try (Host h = new Host()) {
            NationSavedData d = h.data();
            String id = nation(d);
            assertTrue(d.assignMilitaryRole(id, bob, "preset_general", anna));     // leader: any role
            assertTrue(d.assignCivilRole(id, dora, "preset_mayor", anna));         // Dora: civil 50 only
            // Dora's highest priority is 50, from her civil mayor role, and it also limits what
            // she may hand out in the military category.
            assertTrue(d.assignMilitaryRole(id, carl, "preset_soldier", dora));    // 30 < 50, across categories
            assertFalse(d.assignMilitaryRole(id, carl, "preset_officer", dora));   // 60 > 50
            assertFalse(d.assignCivilRole(id, carl, "preset_mayor", dora));        // equal is refused
            assertTrue(d.assignCivilRole(id, carl, "preset_beamter", bob));        // 55 < 80
            // Passing a null role id is refused too, because the target Bob already outranks Dora.
            assertFalse(d.assignMilitaryRole(id, bob, null, dora));                // Bob (80) outranks Dora (50)
            assertFalse(d.assignCivilRole(id, bob, "preset_resident", dora));
            // Both attempts by Dora left Bob's general role in place.
            assertEquals("preset_general", d.getNation(id).getMilitaryRoleId(bob));
            assertFalse(d.assignMilitaryRole(id, UUID.randomUUID(), "preset_soldier", anna)); // not a member
            assertFalse(d.assignCivilRole(id, carl, "no_such_role", anna));
            // Carl keeps a military and a civil role at once, and the refused attempts changed
            // neither of them.
            assertEquals("preset_soldier", d.getNation(id).getMilitaryRoleId(carl));
            assertEquals("preset_beamter", d.getNation(id).getCivilRoleId(carl));
        }
    }

    @Test
    void atMostTwentyCustomRolesBesideThePresets() throws Exception {
        try (Host h = new Host()) {
            NationSavedData d = h.data();
            String id = nation(d);
            // Twenty custom roles are accepted on top of the preset roles the nation already has,
            // so the presets do not count toward the limit.
            for (int i = 0; i < 20; i++)
                assertTrue(d.addCustomRole(id, new NationRole("r" + i, "R" + i, NationRole.RoleCategory.CIVIL, 20, false)));
            // The 21st custom role is refused.
            assertFalse(d.addCustomRole(id, new NationRole("r20", "R20", NationRole.RoleCategory.CIVIL, 20, false)));
        }
    }
}
