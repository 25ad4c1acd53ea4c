/*
 * Runs a ranged-attack goal for one skeleton under one difficulty profile, with its attack
 * interval and range taken from SkeletonCombatPolicy when the goal is built. The start and
 * continue checks require the world difficulty, the blood moon state and a player-threat range to
 * match before the inherited checks run. Each tick, after the inherited tick, the goal may push
 * the skeleton away from a close target and then roll a new dash cooldown.
 */
package com.cymerel.threatdirector.apocalypse;

import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.bloodmoon.BloodMoonModule;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;
import com.cymerel.threatdirector.server.ThreatScaling;

import net.minecraft.class_1309;
import net.minecraft.class_1380;
import net.minecraft.class_1547;
import net.minecraft.class_243;
import net.minecraft.class_3222;

final class ApocalypseSkeletonRangedGoal extends class_1380<class_1547> {

    private final class_1547 skeleton;
    private final int requiredDifficultyId;
    private final boolean bloodMoonProfile;
    /**
     * Counts down once per tick. It starts at zero, so the first eligible tick can dash.
     */
    private int dashCooldownTicks;

    ApocalypseSkeletonRangedGoal(class_1547 skeleton, int requiredDifficultyId) {
        this(skeleton, requiredDifficultyId, false);
    }

    ApocalypseSkeletonRangedGoal(
        class_1547 skeleton,
        int requiredDifficultyId,
        boolean bloodMoonProfile
    ) {
        // Interval and range are read from the current config at construction, so a later config
        // change reaches only goals built after it.
        super(
            skeleton,
            1.0,
            SkeletonCombatPolicy.rangedAttackInterval(requiredDifficultyId, bloodMoonProfile),
            (float) SkeletonCombatPolicy.rangedAttackRange(
                requiredDifficultyId, bloodMoonProfile
            )
        );
        this.skeleton = skeleton;
        this.requiredDifficultyId = requiredDifficultyId;
        this.bloodMoonProfile = bloodMoonProfile;
    }

    @Override
    public boolean method_6264() {
        class_1309 target = skeleton.method_5968();
        return hasRequiredDifficulty() && target != null && target.method_5805()
            && hasThreatRange(target) && super.method_6264();
    }

    @Override
    public boolean method_6266() {
        // A null target passes hasThreatRange because it is not a player, which leaves that case
        // to the inherited continue check.
        return hasRequiredDifficulty() && hasThreatRange(skeleton.method_5968())
            && super.method_6266();
    }

    @Override
    public void method_6268() {
        super.method_6268();
        // The countdown runs before the dash check. A cooldown of 40 set on one tick reaches 0 on
        // the 40th following tick, when the next dash may fire.
        if (dashCooldownTicks > 0) dashCooldownTicks--;
        class_1309 target = skeleton.method_5968();
        if (target == null || !target.method_5805()) return;
        double squaredDistance = skeleton.method_5858(target);
        boolean canSeeTarget = skeleton.method_5985().method_6369(target);
        if (!SkeletonCombatPolicy.canDash(
            skeleton.method_37908().method_8407().method_5461(),
            skeleton.method_24828(), canSeeTarget,
            dashCooldownTicks, squaredDistance, bloodMoonProfile
        )) return;

        SkeletonCombatPolicy.HorizontalDirection retreat =
            SkeletonCombatPolicy.retreatDirection(
                skeleton.method_23317(), skeleton.method_23321(),
                target.method_23317(), target.method_23321()
            );
        // Skip the dash when the skeleton sits on the target's horizontal position, since no away
        // direction exists there.
        if (retreat.equals(SkeletonCombatPolicy.HorizontalDirection.ZERO)) return;

        class_243 currentVelocity = skeleton.method_18798();
        skeleton.method_5942().method_6340();
        ThreatDirectorConfig.SkeletonSection config =
            ThreatDirectorMod.config().modded().skeleton();
        // The horizontal push is the unit away-direction times the configured speed. The vertical
        // part keeps the current upward speed when it already exceeds the configured lift.
        skeleton.method_18800(
            retreat.x() * config.dashHorizontalSpeed(),
            Math.max(currentVelocity.field_1351, config.dashVerticalSpeed()),
            retreat.z() * config.dashHorizontalSpeed()
        );
        skeleton.field_6037 = true;
        skeleton.method_5988().method_6226(target, 30.0F, 30.0F);

        int minimumCooldown = config.dashMinimumCooldownTicks();
        // The Math.max keeps the bound at least 1 when the configured maximum is at or below the
        // minimum. For example, a minimum of 40 and a maximum of 80 give 41 possible values
        // starting at 40.
        int cooldownRange = Math.max(
            1, config.dashMaximumCooldownTicks() - minimumCooldown + 1
        );
        dashCooldownTicks = minimumCooldown
            + skeleton.method_6051().method_43048(cooldownRange);
    }

    private boolean hasRequiredDifficulty() {
        if (!ThreatScaling.targetingEnabled(ThreatScaling.TargetFamily.SKELETON)
            || skeleton.method_37908().method_8407().method_5461()
                != requiredDifficultyId) return false;
        // Normal and lower difficulties need only the difficulty match. On Hard, exactly one of
        // the two Hard goals passes, and the blood-moon one passes only while a blood moon is
        // active.
        return requiredDifficultyId < 3
            || BloodMoonModule.isActive(skeleton.method_37908()) == bloodMoonProfile;
    }

    private boolean hasThreatRange(class_1309 target) {
        // Non-player targets skip the threat-range gate.
        if (!(target instanceof class_3222 player)) return true;
        double range = ThreatScaling.targetRange(
            ThreatScaling.TargetFamily.SKELETON, requiredDifficultyId,
            ThreatScaling.playerThreat(player), bloodMoonProfile
        );
        // A range of zero or less rejects the player outright. Otherwise the squared distance is
        // compared with range squared, so a range of 40 allows up to 1600.
        return range > 0.0 && skeleton.method_5858(player) <= range * range;
    }
}
