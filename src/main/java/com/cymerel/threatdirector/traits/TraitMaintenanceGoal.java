/*
 * Keeps one mob's trait effects in step with its trait set and the world's difficulty. method_6268
 * re-reads a behavior profile on each call and, on staggered intervals, reconciles five attribute
 * modifiers, heals, rallies idle allies and emits particles. method_6269 reconciles at once, and
 * method_6270 strips all five modifiers by their fixed ids. The only state kept between calls is
 * wasBerserking, so a berserker activation is logged once per false-to-true change.
 */
package com.cymerel.threatdirector.traits;

import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.telemetry.GameplayDebugEvents;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1352;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_5134;

final class TraitMaintenanceGoal extends class_1352 {
    /**
     * Fixed ids let each modifier be found, compared and removed later; berserker and swift speed
     * use separate ids so both can sit on field_23719 at once.
     */
    private static final UUID BERSERKER_DAMAGE_ID =
        UUID.fromString("6f1d8893-04fd-40e8-b06d-bec4ac1f7641");
    private static final UUID BERSERKER_SPEED_ID =
        UUID.fromString("937813f2-f41d-4dcc-9ee5-3af8d0f37972");
    private static final UUID SWIFT_SPEED_ID =
        UUID.fromString("12ac8f08-1195-4f65-97e0-910124053ad0");
    private static final UUID RESILIENT_ARMOR_ID =
        UUID.fromString("716260f4-497a-4fd9-b34a-5f131a00a98e");
    private static final UUID RESILIENT_KNOCKBACK_ID =
        UUID.fromString("33fa2f4d-ca32-44eb-a30d-e89369af0667");
    /**
     * Modifiers are reconciled only when the counter plus scheduleOffset is a multiple of this
     * value; see due().
     */
    private static final int ATTRIBUTE_REFRESH_INTERVAL = 20;

    private final class_1308 mob;
    private final Set<MobTrait> traits;
    /**
     * A value in 0..1199 from the UUID hash that shifts every due() check, so mobs with equal
     * intervals fire on different counter values; floorMod keeps it non-negative, e.g. a hash of
     * -5 gives 1195.
     */
    private final int scheduleOffset;
    /**
     * Berserk state seen at the previous reconcile; only a false-to-true change records an event.
     */
    private boolean wasBerserking;

    TraitMaintenanceGoal(class_1308 mob, Set<MobTrait> traits) {
        this.mob = mob;
        // Immutable copy, so later changes to the caller's set do not alter this goal.
        this.traits = Set.copyOf(traits);
        this.scheduleOffset = Math.floorMod(mob.method_5667().hashCode(), 1_200);
    }

    @Override
    public boolean method_6264() {
        return ThreatDirectorMod.isTraitsEnabled()
            && mob.method_5805()
            && !traits.isEmpty();
    }

    @Override
    public boolean method_6266() {
        // Same test as method_6264, so a mob whose traits are turned off mid-run, or which fails
        // method_5805, gets false here as well.
        return method_6264();
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    @Override
    public void method_6269() {
        reconcileAttributes(profile());
    }

    @Override
    public void method_6268() {
        // Read on every call, so a difficulty change applies at the next due interval.
        var profile = profile();
        if (due(ATTRIBUTE_REFRESH_INTERVAL)) {
            reconcileAttributes(profile);
        }

        // Heals only below maximum health and only on its own interval; with an interval of 40 and
        // offset 15 it fires at counter 25, 65, 105 and so on.
        if (traits.contains(MobTrait.REGENERATIVE)
            && due(profile.regenerationIntervalTicks())
            && mob.method_6032() < mob.method_6063()) {
            mob.method_6025(profile.regenerationAmount());
        }

        if (traits.contains(MobTrait.LEADER) && due(profile.leaderIntervalTicks())) {
            rallyNearby(profile);
        }

        // The instanceof pattern both gates and casts; worlds that are not class_3218 get no
        // particles.
        if (due(profile.particleIntervalTicks())
            && mob.method_37908() instanceof class_3218 world) {
            world.method_14199(
                class_2398.field_11215,
                mob.method_23317(),
                mob.method_23323(0.55),
                mob.method_23321(),
                1,
                0.12,
                0.18,
                0.12,
                0.0);
        }
    }

    @Override
    public void method_6270() {
        clearManagedModifiers();
    }

    private void reconcileAttributes(TraitBehaviorPolicy.BehaviorProfile profile) {
        // BERSERKER alone is not enough: berserkerActive must also accept the current health
        // fraction, so the damage and speed modifiers come and go as health changes between
        // refreshes.
        var berserking = traits.contains(MobTrait.BERSERKER)
            && TraitBehaviorPolicy.berserkerActive(healthFraction(), profile);
        if (berserking && !wasBerserking) {
            GameplayDebugEvents.record("traits.berserker_activated", Map.of(
                "entity", mob.method_5864().toString(),
                "entityUuid", mob.method_5667().toString(),
                "health", mob.method_6032()));
        }
        wasBerserking = berserking;

        // All five calls run every time and a false flag removes the modifier, so a trait or
        // threshold that no longer applies is undone at the next refresh.
        reconcileModifier(
            class_5134.field_23721,
            BERSERKER_DAMAGE_ID,
            "Threat Director berserker damage",
            profile.berserkerDamageMultiplier(),
            class_1322.class_1323.field_6331,
            berserking);
        reconcileModifier(
            class_5134.field_23719,
            BERSERKER_SPEED_ID,
            "Threat Director berserker speed",
            profile.berserkerSpeedMultiplier(),
            class_1322.class_1323.field_6331,
            berserking);
        reconcileModifier(
            class_5134.field_23719,
            SWIFT_SPEED_ID,
            "Threat Director swift speed",
            profile.swiftSpeedMultiplier(),
            class_1322.class_1323.field_6331,
            traits.contains(MobTrait.SWIFT));
        reconcileModifier(
            class_5134.field_23724,
            RESILIENT_ARMOR_ID,
            "Threat Director resilient armor",
            profile.resilientArmorBonus(),
            class_1322.class_1323.field_6328,
            traits.contains(MobTrait.RESILIENT));
        reconcileModifier(
            class_5134.field_23718,
            RESILIENT_KNOCKBACK_ID,
            "Threat Director resilient knockback resistance",
            profile.resilientKnockbackResistance(),
            class_1322.class_1323.field_6328,
            traits.contains(MobTrait.RESILIENT));
    }

    /**
     * Makes the modifier with this id match the wanted state: absent when disabled, otherwise
     * present with exactly this amount and operation. A match is left untouched; a mismatch, e.g.
     * 0.25 wanted but 0.2 present after a difficulty change, is removed and a new one added.
     */
    private void reconcileModifier(class_1320 attribute, UUID id, String name, double amount,
        class_1322.class_1323 operation, boolean enabled) {
        var instances = mob.method_5996(attribute);
        // A mob without this attribute has nothing to reconcile.
        if (instances == null) {
            return;
        }

        var current = instances.method_6199(id);
        if (!enabled) {
            if (current != null) {
                instances.method_6200(id);
            }
            return;
        }

        // Comparing amount and operation avoids removing and re-adding an identical modifier on
        // every refresh.
        if (current != null
            && Double.compare(current.method_6186(), amount) == 0
            && current.method_6182() == operation) {
            return;
        }
        if (current != null) {
            instances.method_6200(id);
        }
        instances.method_26835(new class_1322(id, name, amount, operation));
    }

    /**
     * Points up to leaderMaximumAllies idle class_1311.field_6302 mobs at this mob's live target
     * and gives each a class_1294.field_5907 effect of length 50, level 0, with this mob as
     * source; mobs tagged threatdirector_managed neither rally nor are rallied.
     */
    private void rallyNearby(TraitBehaviorPolicy.BehaviorProfile profile) {
        if (!(mob.method_37908() instanceof class_3218 world) || directorControlled(mob)) {
            return;
        }
        var target = mob.method_5968();
        if (target == null || !target.method_5805()) {
            return;
        }

        // The search box is this mob's bounding box grown by leaderRadius; an ally counts as idle
        // when it has no target or its target fails method_5805.
        var nearby = world.method_8390(class_1308.class,
            mob.method_5829().method_1014(profile.leaderRadius()),
            ally -> ally != mob
                && ally.method_5805()
                && ally.method_5864().method_5891() == class_1311.field_6302
                && !directorControlled(ally)
                && (ally.method_5968() == null || !ally.method_5968().method_5805()));

        int rallied = 0;
        for (var ally : nearby) {
            // Caps rallies in list order; a maximum of 0 rallies none and logs nothing.
            if (rallied >= profile.leaderMaximumAllies()) {
                break;
            }
            ally.method_5980(target);
            ally.method_37222(new class_1293(
                class_1294.field_5907, 50, 0, false, false), mob);
            rallied++;
        }
        if (rallied > 0) {
            GameplayDebugEvents.record("traits.leader_rally", Map.of(
                "entity", mob.method_5864().toString(),
                "entityUuid", mob.method_5667().toString(),
                "allies", rallied));
        }
    }

    /**
     * Removes by id without checking traits, so every modifier this class can add is stripped
     * whatever the current trait set.
     */
    private void clearManagedModifiers() {
        removeModifier(class_5134.field_23721, BERSERKER_DAMAGE_ID);
        removeModifier(class_5134.field_23719, BERSERKER_SPEED_ID);
        removeModifier(class_5134.field_23719, SWIFT_SPEED_ID);
        removeModifier(class_5134.field_23724, RESILIENT_ARMOR_ID);
        removeModifier(class_5134.field_23718, RESILIENT_KNOCKBACK_ID);
    }

    private void removeModifier(class_1320 attribute, UUID id) {
        var instances = mob.method_5996(attribute);
        if (instances != null && instances.method_6199(id) != null) {
            instances.method_6200(id);
        }
    }

    private boolean directorControlled(class_1308 entity) {
        return entity.method_5752().contains("threatdirector_managed");
    }

    /**
     * True when counter plus scheduleOffset is a multiple of interval, e.g. offset 37 and counter
     * 3 give 40, due for interval 20; an interval of 0 makes floorMod throw ArithmeticException.
     */
    private boolean due(int interval) {
        return Math.floorMod(mob.field_6012 + scheduleOffset, interval) == 0;
    }

    /**
     * A non-positive maximum health is reported as full health (1.0) instead of dividing; e.g. 6
     * of 20 gives 0.3.
     */
    private double healthFraction() {
        return mob.method_6063() <= 0.0F ? 1.0
            : mob.method_6032() / mob.method_6063();
    }

    /**
     * Maps the world's difficulty id through TraitDifficulty to a profile without caching, so each
     * call reflects the current difficulty.
     */
    private TraitBehaviorPolicy.BehaviorProfile profile() {
        return TraitBehaviorPolicy.profile(
            TraitDifficulty.fromDifficultyId(mob.method_37908().method_8407().method_5461()));
    }
}
