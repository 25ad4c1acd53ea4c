/*
 * Gives every mob profile a tactical role. Up to ten profiles, picked by UUID string order, go
 * through RoleAssignmentSystem against slots built from their traits. Every profile the solver
 * leaves unassigned, including any past the first ten, gets a fallback role from its own traits.
 * Slots and contexts are built fresh on each call, and only the solver instance is kept between
 * calls.
 */
package com.cymerel.threatdirector.encounter;

import com.cymerel.threatdirector.role.RoleAssignment;
import com.cymerel.threatdirector.role.RoleAssignmentSystem;
import com.cymerel.threatdirector.role.RoleContext;
import com.cymerel.threatdirector.role.RoleSlot;
import com.cymerel.threatdirector.role.TacticalRole;
import com.cymerel.threatdirector.trait.MobProfile;
import com.cymerel.threatdirector.trait.MobTrait;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class VanillaRoleAssignment {
    private final RoleAssignmentSystem assignmentSystem = new RoleAssignmentSystem();

    /**
     * Sorting before the limit makes the optimized set independent of input order. With twelve
     * profiles, the two with the greatest id strings always fall through to fallback roles.
     */
    public Map<UUID, TacticalRole> assign(List<MobProfile> profiles) {
        List<MobProfile> optimizationProfiles = profiles.stream()
            .sorted(Comparator.comparing(profile -> profile.id().toString()))
            .limit(10L)
            .toList();
        List<RoleSlot> slots = slotsFor(optimizationProfiles);
        Map<UUID, RoleContext> contexts = new HashMap<>();
        // Every candidate gets the same fully reachable context, so reachability never tells one
        // mob from another here.
        optimizationProfiles.forEach(profile -> contexts.put(profile.id(), RoleContext.fullyReachable()));
        RoleAssignment assignment = assignmentSystem.assign(optimizationProfiles, slots, contexts);
        Map<String, TacticalRole> roleBySlot = new HashMap<>();
        slots.forEach(slot -> roleBySlot.put(slot.id(), slot.role()));
        Map<UUID, TacticalRole> roles = new LinkedHashMap<>();
        // Inverts the solver's slot-to-mob result into mob-to-role through each slot id's role.
        assignment.mobBySlot().forEach((slot, mobId) -> roles.put(mobId, roleBySlot.get(slot)));
        // Mobs left without a slot get a role derived from their traits; mobile ones alternate.
        int mobileFallbackIndex = 0;
        for (MobProfile profile : profiles) {
            if (roles.containsKey(profile.id())) {
                continue;
            }
            TacticalRole fallback;
            // The checks run in this order, so a mob that is both RANGED and FAST becomes
            // HARASSER.
            if (profile.has(MobTrait.RANGED)) {
                fallback = TacticalRole.HARASSER;
            } else if (profile.has(MobTrait.EXPLOSIVE)) {
                fallback = TacticalRole.INTERCEPTOR;
            } else if (profile.has(MobTrait.FAST) || profile.has(MobTrait.CLIMBING)) {
                // The counter advances only for mobile fallbacks, in input order: three unassigned
                // fast mobs become FLANKER, INTERCEPTOR, FLANKER.
                fallback = mobileFallbackIndex++ % 2 == 0 ? TacticalRole.FLANKER : TacticalRole.INTERCEPTOR;
            } else {
                fallback = TacticalRole.VANGUARD;
            }
            roles.put(profile.id(), fallback);
        }
        return Map.copyOf(roles);
    }

    /**
     * Adds at most one slot per role, so there are never more than four slots. The interceptor
     * slot also needs four or more profiles, so three fast mobs get only a flanker slot.
     */
    private static List<RoleSlot> slotsFor(List<MobProfile> profiles) {
        List<RoleSlot> slots = new ArrayList<>();
        if (profiles.stream().anyMatch(profile -> profile.has(MobTrait.MELEE) && !profile.has(MobTrait.EXPLOSIVE))) {
            slots.add(new RoleSlot("vanguard-0", TacticalRole.VANGUARD, true));
        }
        if (profiles.stream().anyMatch(profile -> profile.has(MobTrait.RANGED))) {
            slots.add(new RoleSlot("harasser-0", TacticalRole.HARASSER, true));
        }
        if (profiles.stream().anyMatch(profile -> profile.has(MobTrait.FAST) || profile.has(MobTrait.CLIMBING))) {
            slots.add(new RoleSlot("flanker-0", TacticalRole.FLANKER, true));
        }
        if (profiles.size() >= 4 && profiles.stream().anyMatch(profile ->
            profile.has(MobTrait.FAST) || profile.has(MobTrait.CLIMBING) || profile.has(MobTrait.EXPLOSIVE))) {
            slots.add(new RoleSlot("interceptor-0", TacticalRole.INTERCEPTOR, true));
        }
        return slots;
    }
}
