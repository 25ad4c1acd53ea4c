/*
 * Drives a periodic, family-specific ability for one mob. On each call of method_6268 it looks up
 * the AbilityRules for the current tier and family and counts a cooldown down. When the cooldown
 * reaches zero, useAbility dispatches on the family to a handler. Each handler gates on
 * OtherHostilePolicy range and visibility checks, then applies a status effect, retargets nearby
 * allies or adds approach velocity. A successful use resets the cooldown to the rules'
 * cooldownTicks and a failed one to retryTicks. The tier is recomputed on every rules lookup, so
 * config, difficulty or blood moon changes apply without rebuilding the goal.
 */
package com.cymerel.threatdirector.apocalypse.other;

import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.bloodmoon.BloodMoonModule;

import java.util.List;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_1551;
import net.minecraft.class_1640;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3763;

/**
 * Runs a family-specific ability against the mob's current target, gated by the
 * tier's ability rules and a per-mob cooldown.
 */
final class ThematicPressureGoal extends class_1352 {
    private final class_1308 mob;
    private final OtherHostilePolicy.Family family;
    /**
     * Ticks left before the next attempt; it is clamped to the current rules' cooldown before each
     * countdown step.
     */
    private int cooldownTicks;

    ThematicPressureGoal(class_1308 mob, OtherHostilePolicy.Family family) {
        this.mob = mob;
        this.family = family;
        OtherHostilePolicy.AbilityRules hardRules = OtherHostilePolicy.ability(OtherHostilePolicy.Tier.HARD, family);
        // The HARD cooldown sets the stagger range whatever the current tier is. Math.max keeps
        // the range at least 1 so floorMod never divides by zero. floorMod keeps the offset
        // non-negative: a hash of -7 with a range of 40 gives 33, so mobs loaded together do not
        // all fire on the same tick.
        int staggerRange = Math.max(1, hardRules.cooldownTicks());
        // Offset the first cooldown by the mob's UUID.
        this.cooldownTicks = Math.floorMod(mob.method_5667().hashCode(), staggerRange);
    }

    @Override
    public boolean method_6264() {
        // Start and continue share this check, so the goal ends as soon as the tier disables the
        // family's ability or hasLivingTarget fails.
        return rules().enabled() && hasLivingTarget();
    }

    @Override
    public boolean method_6266() {
        return rules().enabled() && hasLivingTarget();
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    @Override
    public void method_6268() {
        OtherHostilePolicy.AbilityRules rules = rules();
        if (!rules.enabled()) {
            return;
        }
        // Clamping first means a leftover stagger or a longer cooldown from another tier never
        // exceeds the current one; for example, 80 left with a current cooldown of 40 becomes 40
        // and then counts down.
        this.cooldownTicks = Math.min(this.cooldownTicks, rules.cooldownTicks());
        // The ability is only tried on a call where the counter is already 0; the call that
        // decrements it to 0 returns without acting.
        if (this.cooldownTicks > 0) {
            this.cooldownTicks--;
            return;
        }

        class_1309 target = mob.method_5968();
        // The target is checked again here. A missing or non-living target counts as a failed use
        // and schedules retryTicks rather than the full cooldown.
        boolean used = target != null && target.method_5805() && useAbility(target, rules);
        this.cooldownTicks = used ? rules.cooldownTicks() : rules.retryTicks();
    }

    private boolean useAbility(class_1309 target, OtherHostilePolicy.AbilityRules rules) {
        return switch (family) {
            case WITCH_ILLAGER -> useRaiderPressure(target, rules);
            case AERIAL_FIRE -> useAerialPressure(target, rules);
            case GUARDIAN -> useGuardianPressure(target, rules);
            case DROWNED_HUSK -> useUndeadPressure(target, rules);
            case SWARM -> rallySwarm(target, rules);
            case BRUTE -> useBruteCharge(target, rules);
            // OTHER has no ability, so mobs of this family only ever cycle through retryTicks.
            case OTHER -> false;
        };
    }

    /**
     * A class_1640 mob applies field_5911 straight to the target; any other mob in this family
     * instead retargets class_3763 allies found within allyRadius of its bounding box.
     */
    private boolean useRaiderPressure(class_1309 target, OtherHostilePolicy.AbilityRules rules) {
        boolean visible = mob.method_5985().method_6369(target);
        double distanceSquared = mob.method_5858(target);
        if (!OtherHostilePolicy.canUseClosePressure(rules, true, visible, distanceSquared)) {
            return false;
        }

        if (mob instanceof class_1640) {
            return target.method_37222(new class_1293(
                    class_1294.field_5911,
                    rules.statusDurationTicks(),
                    rules.statusAmplifier(),
                    false,
                    true
            ), mob);
        }

        // The ally search needs a class_3218 world; in any other world the use fails.
        if (!(mob.method_37908() instanceof class_3218 world)) {
            return false;
        }
        List<class_3763> allies = world.method_8390(
                class_3763.class,
                mob.method_5829().method_1014(rules.allyRadius()),
                candidate -> candidate.method_5805() && candidate != mob
        );
        int rallied = 0;
        for (class_3763 ally : allies) {
            // At most maximumAllies are rallied; if that is 0, none are and the use fails.
            if (rallied >= rules.maximumAllies()) {
                break;
            }
            class_1309 currentTarget = ally.method_5968();
            // Only allies with no living target, or already on this target, are retargeted and
            // given field_5904, so allies busy with something else are left alone. An ally already
            // on this target still counts toward the limit and makes the use succeed.
            if (currentTarget == null || !currentTarget.method_5805() || currentTarget == target) {
                ally.method_5980(target);
                ally.method_37222(new class_1293(
                        class_1294.field_5904,
                        rules.statusDurationTicks(),
                        0,
                        false,
                        false
                ), mob);
                rallied++;
            }
        }
        return rallied > 0;
    }

    /**
     * Needs the target to pass the ranged check, then pushes the mob toward it with the vertical
     * change capped at 0.12.
     */
    private boolean useAerialPressure(class_1309 target, OtherHostilePolicy.AbilityRules rules) {
        boolean visible = mob.method_5985().method_6369(target);
        double distanceSquared = mob.method_5858(target);
        if (!OtherHostilePolicy.canUseVisibleRangedAbility(rules, true, visible, distanceSquared)) {
            return false;
        }
        applyApproachVelocity(target, rules, 0.12);
        return true;
    }

    /**
     * Only affects a target that is in water and within close pressure range.
     */
    private boolean useGuardianPressure(class_1309 target, OtherHostilePolicy.AbilityRules rules) {
        boolean visible = mob.method_5985().method_6369(target);
        double distanceSquared = mob.method_5858(target);
        if (!target.method_5799() || !OtherHostilePolicy.canUseClosePressure(rules, true, visible, distanceSquared)) {
            return false;
        }
        // Success is whatever method_37222 returns, so an effect that is not applied schedules a
        // retry.
        return target.method_37222(new class_1293(
                class_1294.field_5901,
                rules.statusDurationTicks(),
                rules.statusAmplifier(),
                false,
                true
        ), mob);
    }

    private boolean useUndeadPressure(class_1309 target, OtherHostilePolicy.AbilityRules rules) {
        boolean visible = mob.method_5985().method_6369(target);
        double distanceSquared = mob.method_5858(target);
        if (!OtherHostilePolicy.canUseClosePressure(rules, true, visible, distanceSquared)) {
            return false;
        }
        // A class_1551 mob needs method_5799 to hold for the target and applies field_5901, like
        // the guardian branch; other mobs in this family apply field_5903 without that check.
        if (mob instanceof class_1551 && !target.method_5799()) {
            return false;
        }
        return target.method_37222(new class_1293(
                mob instanceof class_1551 ? class_1294.field_5901 : class_1294.field_5903,
                rules.statusDurationTicks(),
                rules.statusAmplifier(),
                false,
                true
        ), mob);
    }

    /**
     * Unlike the raider rally, this has no visibility or distance check against the target and
     * applies no effect. Allies must be classified SWARM by OtherHostileFamilies, and only those
     * whose current target is missing or not living are retargeted.
     */
    private boolean rallySwarm(class_1309 target, OtherHostilePolicy.AbilityRules rules) {
        if (!(mob.method_37908() instanceof class_3218 world)) {
            return false;
        }
        List<class_1308> allies = world.method_8390(
                class_1308.class,
                mob.method_5829().method_1014(rules.allyRadius()),
                candidate -> candidate != mob
                        && candidate.method_5805()
                        && OtherHostileFamilies.familyOf(candidate) == OtherHostilePolicy.Family.SWARM
        );
        int rallied = 0;
        for (class_1308 ally : allies) {
            if (rallied >= rules.maximumAllies()) {
                break;
            }
            class_1309 currentTarget = ally.method_5968();
            if (currentTarget == null || !currentTarget.method_5805()) {
                ally.method_5980(target);
                rallied++;
            }
        }
        return rallied > 0;
    }

    private boolean useBruteCharge(class_1309 target, OtherHostilePolicy.AbilityRules rules) {
        boolean visible = mob.method_5985().method_6369(target);
        double distanceSquared = mob.method_5858(target);
        // A charge requires method_24828 to hold for the mob as well as the ranged check; its
        // vertical change is capped lower, at 0.06.
        if (!mob.method_24828()
                || !OtherHostilePolicy.canUseVisibleRangedAbility(rules, true, visible, distanceSquared)) {
            return false;
        }
        applyApproachVelocity(target, rules, 0.06);
        return true;
    }

    /**
     * Horizontal velocity comes from boundedApproachVelocity, using the current velocity and the
     * offset to the target. Vertical velocity adds 3% of the height difference to the current
     * vertical speed, clamped to plus or minus verticalLimit. For example, a target 10 blocks up
     * with a limit of 0.12 adds 0.12 instead of 0.3, while 2 blocks up adds 0.06.
     */
    private void applyApproachVelocity(
            class_1309 target,
            OtherHostilePolicy.AbilityRules rules,
            double verticalLimit
    ) {
        class_243 velocity = mob.method_18798();
        class_243 offset = target.method_19538().method_1020(mob.method_19538());
        OtherHostilePolicy.HorizontalVelocity horizontal = OtherHostilePolicy.boundedApproachVelocity(
                rules,
                velocity.field_1352,
                velocity.field_1350,
                offset.field_1352,
                offset.field_1350
        );
        double vertical = velocity.field_1351
                + class_3532.method_15350(offset.field_1351 * 0.03, -verticalLimit, verticalLimit);
        mob.method_18800(horizontal.x(), vertical, horizontal.z());
        mob.field_6037 = true;
    }

    private boolean hasLivingTarget() {
        class_1309 target = mob.method_5968();
        return target != null && target.method_5805();
    }

    private OtherHostilePolicy.AbilityRules rules() {
        return OtherHostilePolicy.ability(tier(), family);
    }

    /**
     * EASY is used whenever modded features or the otherHostiles section is off. Otherwise
     * field_5802 maps to NORMAL, field_5807 maps to HARD only while a blood moon is active and to
     * NORMAL otherwise, and every other difficulty maps to EASY.
     */
    private OtherHostilePolicy.Tier tier() {
        if (!ThreatDirectorMod.isModdedEnabled() || !ThreatDirectorMod.config().modded().otherHostiles().enabled()) {
            return OtherHostilePolicy.Tier.EASY;
        }
        return switch (mob.method_37908().method_8407()) {
            case field_5802 -> OtherHostilePolicy.Tier.NORMAL;
            case field_5807 -> BloodMoonModule.isActive(mob.method_37908())
                    ? OtherHostilePolicy.Tier.HARD
                    : OtherHostilePolicy.Tier.NORMAL;
            default -> OtherHostilePolicy.Tier.EASY;
        };
    }
}
