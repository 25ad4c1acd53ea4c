/*
 * Each server tick, before vanilla logic runs, the creeper picks a mode from its target player's
 * threat score, the world difficulty and whether a blood moon is active, and then acts out the
 * matching policy profile. The profile drives several behaviours: a speed modifier while sneaking
 * up behind a target, a bounded horizontal dash, walking to a coordinated breach wall, forced
 * ignition after standing at a wall for a configured delay, and a shortened randomized fuse. The
 * unique fields hold per-creeper state across ticks: remembered target, cooldowns, the wall
 * counter and the fuse schedule.
 */
package com.cymerel.threatdirector.mixin;

import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.bloodmoon.BloodMoonModule;
import com.cymerel.threatdirector.creeper.ApocalypticCreeperPolicy;
import com.cymerel.threatdirector.creeper.CreeperBreachCoordinator;
import com.cymerel.threatdirector.server.MobGriefingGuard;
import com.cymerel.threatdirector.server.ThreatScaling;

import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1548;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server-side creeper behavior; on the client the tick hook returns at once.
 * A shortened fuse is applied by raising vanilla's fuse progress to a minimum
 * each priming tick; the vanilla countdown continues from there.
 */
@Mixin(class_1548.class)
public abstract class CreeperEntityMixin {
    /**
     * A fixed UUID marks the single speed modifier this mixin adds, so later ticks can find it,
     * compare its value and remove it instead of stacking copies.
     */
    @Unique
    private static final UUID THREATDIRECTOR_REAR_APPROACH_ID =
        UUID.fromString("9c859ff8-7b1b-4d8b-9ec2-f1c66cc08420");

    /**
     * advanceShortFuse reads field_7227 and may raise it as fuse progress; field_7228 is passed to
     * the policy as the vanilla fuse length.
     */
    @Shadow private int field_7227;
    @Shadow private int field_7228;

    /**
     * -1 means no fuse length has been chosen for the current priming run; a length is drawn once
     * and kept until resetFuseSchedule runs.
     */
    @Unique private int threatdirector$selectedFuseTicks = -1;
    @Unique private int threatdirector$elapsedPrimingTicks;
    /**
     * Counts consecutive wall-candidate ticks, capped at breachFuseDelayTicks; any tick that is
     * not a candidate sets it back to 0.
     */
    @Unique private int threatdirector$wallBlockedTicks;
    /**
     * Ticks left before another dash is allowed, lowered by one per tick and never below zero.
     */
    @Unique private int threatdirector$dashCooldownTicks;
    /**
     * Together with the expiry tick below, this lets a creeper that lost its player target take it
     * back; it is cleared once retention fails.
     */
    @Unique private UUID threatdirector$rememberedPlayerId;
    @Unique private long threatdirector$targetMemoryExpiresAtTick;

    @Inject(method = "tick", at = @At("HEAD"))
    private void threatdirector$applyApocalypticBehavior(CallbackInfo callback) {
        class_1548 creeper = (class_1548) (Object) this;
        class_1937 world = creeper.method_37908();
        if (world.method_8608()) return;
        class_3218 serverWorld = (class_3218) world;
        // Target memory runs first because restoring may set the creeper's target, and every later
        // check in this tick uses the returned target.
        class_1309 target = threatdirector$rememberOrRestoreTarget(creeper, serverWorld);
        double targetThreat = target instanceof class_3222 player
            ? ThreatScaling.playerThreat(player) : 0.0;
        // Disabling modded features or the creeper module forces VANILLA whatever the threat; a
        // missing or non-player target scores a threat of 0.0.
        ApocalypticCreeperPolicy.Mode mode = ThreatDirectorMod.isModdedEnabled()
            && ThreatDirectorMod.config().modded().creeper().enabled()
            ? threatdirector$mode(world, targetThreat) : ApocalypticCreeperPolicy.Mode.VANILLA;
        ApocalypticCreeperPolicy.Profile profile = ApocalypticCreeperPolicy.profile(mode);

        // The cooldown is lowered before the dash check, so a freshly set cooldown starts counting
        // down on the next tick.
        if (threatdirector$dashCooldownTicks > 0) threatdirector$dashCooldownTicks--;
        boolean targetPresent = target != null && target.method_5805();
        double distanceSquared =
            targetPresent ? creeper.method_5858(target) : Double.POSITIVE_INFINITY;
        boolean targetVisible = targetPresent && creeper.method_5985().method_6369(target);
        boolean targetFacesAway = targetPresent && threatdirector$targetFacesAway(creeper, target);
        boolean priming = creeper.method_7000() || creeper.method_7007() > 0;

        // Runs every tick so the speed modifier is removed on the first tick its conditions stop
        // holding.
        threatdirector$updateRearApproach(
            creeper, profile, targetPresent, targetFacesAway, priming, distanceSquared
        );

        if (ApocalypticCreeperPolicy.shouldDash(
            profile, targetPresent, targetFacesAway, targetVisible, creeper.method_24828(), priming,
            threatdirector$dashCooldownTicks, distanceSquared
        )) {
            threatdirector$dashToward(creeper, target);
            // The cooldown restarts from config only after a dash actually happens.
            threatdirector$dashCooldownTicks =
                ThreatDirectorMod.config().modded().creeper().dashCooldownTicks();
        }

        // Without a player target or with coordinated breaching off, the directive is (false,
        // null), so wallPosition is only read when designated is true.
        CreeperBreachCoordinator.Directive breach = target instanceof class_3222 player
            && ThreatDirectorMod.config().modded().creeper().coordinatedBreaching()
            ? CreeperBreachCoordinator.directive(serverWorld, creeper, player)
            : new CreeperBreachCoordinator.Directive(false, null);
        // Repathing to the wall is spread out to every tenth tick, staggered per creeper by adding
        // the entity id; floorMod keeps the result non-negative. For example, age 37 plus id 3 is
        // 40, and 40 mod 10 is 0, so this creeper repaths on this tick.
        if (breach.designated() && !priming && Math.floorMod(creeper.field_6012 + creeper.method_5628(), 10) == 0) {
            class_2338 wall = breach.wallPosition();
            // Aims at the horizontal centre of the wall block (x + 0.5, z + 0.5) at speed 1.15.
            creeper.method_5942().method_6337(
                wall.method_10263() + 0.5, wall.method_10264(), wall.method_10260() + 0.5, 1.15
            );
        }

        boolean movementObstructed =
            creeper.field_5976 || creeper.method_5942().method_6357();
        boolean coordinatedBreach =
            !priming && CreeperBreachCoordinator.isAtBreachPoint(creeper, breach);
        // The older wall check applies only to non-player targets; player targets can become wall
        // candidates only through the coordinated breach point.
        boolean legacyWallCandidate = !(target instanceof class_3222)
            && ApocalypticCreeperPolicy.isWallFuseCandidate(
            profile, targetPresent,
            MobGriefingGuard.permits(serverWorld, creeper.method_24515()),
            targetVisible, movementObstructed, priming, distanceSquared
        );
        boolean wallCandidate = coordinatedBreach || legacyWallCandidate;
        // Saturating count: with a delay of 40, forty candidate ticks in a row reach 40 and the
        // count stops there, while a single non-candidate tick drops it to 0.
        threatdirector$wallBlockedTicks = wallCandidate
            ? Math.min(ThreatDirectorMod.config().modded().creeper().breachFuseDelayTicks(),
            threatdirector$wallBlockedTicks + 1) : 0;

        // Once the delay is reached, the creeper is ignited and the counter resets. Setting
        // priming to true lets advanceShortFuse start the fuse schedule on this same tick.
        if (threatdirector$wallBlockedTicks
            >= ThreatDirectorMod.config().modded().creeper().breachFuseDelayTicks()) {
            creeper.method_7004();
            creeper.method_7005(1);
            threatdirector$wallBlockedTicks = 0;
            priming = true;
        }

        threatdirector$advanceShortFuse(creeper, profile, priming);
    }

    /**
     * Any threat below the activation threshold gives VANILLA. Otherwise the difficulty decides:
     * field_5802 gives PARTIAL; field_5807 gives APOCALYPTIC only when threat is at least 70 and a
     * blood moon is active, and PARTIAL otherwise; any other difficulty gives VANILLA. For
     * example, threat 75 on field_5807 without a blood moon gives PARTIAL.
     */
    @Unique
    private static ApocalypticCreeperPolicy.Mode threatdirector$mode(
        class_1937 world, double threat
    ) {
        if (threat < ThreatScaling.activationThreat()) {
            return ApocalypticCreeperPolicy.Mode.VANILLA;
        }
        return switch (world.method_8407()) {
            case field_5802 -> ApocalypticCreeperPolicy.Mode.PARTIAL;
            case field_5807 -> threat >= 70.0 && BloodMoonModule.isActive(world)
                ? ApocalypticCreeperPolicy.Mode.APOCALYPTIC
                : ApocalypticCreeperPolicy.Mode.PARTIAL;
            default -> ApocalypticCreeperPolicy.Mode.VANILLA;
        };
    }

    /**
     * Passes only the x and z parts of the target's look vector and of the target-to-creeper
     * vector, so height differences do not affect the result.
     */
    @Unique
    private static boolean threatdirector$targetFacesAway(
        class_1548 creeper, class_1309 target
    ) {
        class_243 look = target.method_5720();
        class_243 targetToCreeper = creeper.method_19538().method_1020(target.method_19538());
        return ApocalypticCreeperPolicy.targetFacesAway(
            look.field_1352, look.field_1350, targetToCreeper.field_1352, targetToCreeper.field_1350
        );
    }

    @Unique
    private class_1309 threatdirector$rememberOrRestoreTarget(
        class_1548 creeper, class_3218 world
    ) {
        // A living player target is kept as is. Its memory is refreshed only when the module is
        // on, the difficulty id is at least 2 and the player's threat reaches activation.
        class_1309 current = creeper.method_5968();
        if (current instanceof class_3222 player && player.method_5805()) {
            double threat = ThreatScaling.playerThreat(player);
            if (ThreatDirectorMod.isModdedEnabled()
                && ThreatDirectorMod.config().modded().creeper().enabled()
                && world.method_8407().method_5461() >= 2
                && threat >= ThreatScaling.activationThreat()) {
                threatdirector$rememberedPlayerId = player.method_5667();
                // Seconds become ticks at 20 ticks per second; for example 10 seconds gives 200
                // ticks.
                threatdirector$targetMemoryExpiresAtTick = world.method_8510()
                    + ThreatDirectorMod.config().modded().creeper().targetMemorySeconds() * 20L;
            }
            return current;
        }
        // With nothing remembered, the current target is returned untouched, and it may be null.
        if (threatdirector$rememberedPlayerId == null) return current;

        class_3222 remembered = world.method_8503().method_3760()
            .method_14602(threatdirector$rememberedPlayerId);
        double threat = ThreatScaling.playerThreat(remembered);
        // The remaining memory ticks can be negative once memory has run out; the policy also gets
        // whether the player is alive, whether the player is in this same world (a reference
        // comparison) and the squared distance.
        boolean shouldRestore = remembered != null && ApocalypticCreeperPolicy.shouldRetainPlayerTarget(
            ThreatDirectorMod.isModdedEnabled(), world.method_8407().method_5461(), threat,
            ThreatScaling.activationThreat(), remembered.method_5805(),
            remembered.method_37908() == world,
            threatdirector$targetMemoryExpiresAtTick - world.method_8510(),
            creeper.method_5858(remembered)
        );
        if (!shouldRestore) {
            // A failed retention check clears the memory, so the creeper only remembers again
            // after it gains a new qualifying player target.
            threatdirector$rememberedPlayerId = null;
            return current;
        }
        // Restoring sets the target and renews the memory, so on the next tick the first branch
        // handles this player as the current target.
        creeper.method_5980(remembered);
        threatdirector$targetMemoryExpiresAtTick = world.method_8510()
            + ThreatDirectorMod.config().modded().creeper().targetMemorySeconds() * 20L;
        return remembered;
    }

    /**
     * The modifier value is the profile multiplier minus 1 and is added with operation field_6331;
     * for example, a multiplier of 1.4 gives 0.4. A present modifier within 0.000001 of that value
     * is left alone. A modifier with a different value is removed before the new one is added, so
     * only one modifier with this UUID exists at a time.
     */
    @Unique
    private void threatdirector$updateRearApproach(
        class_1548 creeper, ApocalypticCreeperPolicy.Profile profile,
        boolean targetPresent, boolean targetFacesAway,
        boolean priming, double distanceSquared
    ) {
        class_1324 speed = creeper.method_5996(class_5134.field_23719);
        // A creeper without this attribute gets no rear-approach change.
        if (speed == null) return;
        boolean boosted = ApocalypticCreeperPolicy.shouldBoostRearApproach(
            profile, targetPresent, targetFacesAway, priming, distanceSquared
        );
        class_1322 existing =
            speed.method_6199(THREATDIRECTOR_REAR_APPROACH_ID);
        if (!boosted) {
            if (existing != null) speed.method_6200(THREATDIRECTOR_REAR_APPROACH_ID);
            return;
        }
        double modifierValue = profile.rearApproachMultiplier() - 1.0;
        if (existing != null && Math.abs(existing.method_6186() - modifierValue) < 0.000001) return;
        if (existing != null) speed.method_6200(THREATDIRECTOR_REAR_APPROACH_ID);
        speed.method_26835(new class_1322(
            THREATDIRECTOR_REAR_APPROACH_ID, "Threat Director rear approach", modifierValue,
            class_1322.class_1323.field_6331
        ));
    }

    @Unique
    private void threatdirector$dashToward(class_1548 creeper, class_1309 target) {
        // Vertical velocity is kept as it is; only the x and z parts are replaced by the policy's
        // bounded dash velocity, computed from the current velocity and the horizontal offset to
        // the target.
        class_243 velocity = creeper.method_18798();
        class_243 offset = target.method_19538().method_1020(creeper.method_19538());
        ApocalypticCreeperPolicy.HorizontalVelocity dash =
            ApocalypticCreeperPolicy.boundedDashVelocity(velocity.field_1352, velocity.field_1350,
                offset.field_1352, offset.field_1350);
        creeper.method_18800(dash.x(), velocity.field_1351, dash.z());
        creeper.field_6037 = true;
    }

    @Unique
    private void threatdirector$advanceShortFuse(
        class_1548 creeper, ApocalypticCreeperPolicy.Profile profile, boolean priming
    ) {
        // A minimum ratio of 1.0 or more means no shortening, so the schedule is cleared and
        // vanilla's fuse runs unchanged.
        if (profile.minimumFuseRatio() >= 1.0) {
            threatdirector$resetFuseSchedule();
            return;
        }
        if (!priming) {
            // The schedule is cleared only after fuse progress reaches zero or below. A creeper
            // that primes again before then reuses its chosen length and elapsed count.
            if (field_7227 <= 0) threatdirector$resetFuseSchedule();
            return;
        }
        if (threatdirector$selectedFuseTicks < 0) {
            // The fuse length is drawn once per priming run from the profile, the vanilla fuse
            // length and a random double.
            threatdirector$selectedFuseTicks = ApocalypticCreeperPolicy.randomizedFuseTicks(
                profile, field_7228, creeper.method_6051().method_43058()
            );
            threatdirector$elapsedPrimingTicks = 0;
        }
        threatdirector$elapsedPrimingTicks++;
        int minimumProgress = ApocalypticCreeperPolicy.minimumFuseProgressBeforeVanillaTick(
            field_7228, threatdirector$selectedFuseTicks, threatdirector$elapsedPrimingTicks
        );
        // Progress is only ever raised, never lowered, so a vanilla fuse that is already further
        // along is left unchanged.
        field_7227 = Math.max(field_7227, minimumProgress);
    }

    @Unique
    private void threatdirector$resetFuseSchedule() {
        threatdirector$selectedFuseTicks = -1;
        threatdirector$elapsedPrimingTicks = 0;
    }
}
