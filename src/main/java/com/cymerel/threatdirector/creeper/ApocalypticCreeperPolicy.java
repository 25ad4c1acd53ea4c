/*
 * Decides, from plain numbers and flags, how a creeper behaves under the three modes. profile()
 * picks a Profile of tuning knobs, either from fixed tables or, when modded play is on and the
 * mode isn't VANILLA, from values read through ConfigAccess. Callers then pass that Profile, along
 * with flags and squared distances they have measured, into the predicate methods (rear boost,
 * wall fuse, dash, target memory, breach) and into the helpers for fuse length, fuse progress and
 * dash velocity. Several methods read ConfigAccess.current() on every call, so their results
 * follow the live config and not only the Profile.
 */
package com.cymerel.threatdirector.creeper;

import com.cymerel.threatdirector.config.ConfigAccess;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;

import java.util.Objects;

/** Pure creeper-specific Apocalyptic play decisions. Keep this free of Minecraft entity state. */
public final class ApocalypticCreeperPolicy {
    /**
     * Squared so callers can compare squared distances without taking a square root; 18 blocks
     * becomes 324.
     */
    public static final double REAR_APPROACH_MAX_DISTANCE_SQUARED = 18.0 * 18.0;
    public static final double WALL_FUSE_MAX_DISTANCE_SQUARED = 4.5 * 4.5;
    public static final int WALL_FUSE_DELAY_TICKS = 20;
    public static final double DASH_MIN_DISTANCE_SQUARED = 4.0 * 4.0;
    public static final double DASH_MAX_DISTANCE_SQUARED = 10.0 * 10.0;
    public static final int DASH_COOLDOWN_TICKS = 60;
    /** Default horizontal impulse added by a dash when no modded config is active. */
    public static final double DASH_IMPULSE = 0.38;
    /**
     * Speed cap that boundedDashVelocity applies when modded play is off.
     */
    public static final double DASH_MAX_HORIZONTAL_SPEED = 0.65;

    public static final int TARGET_MEMORY_TICKS = 900;
    public static final double TARGET_MEMORY_MAX_DISTANCE_SQUARED = 48.0 * 48.0;
    public static final double BREACH_MAX_TARGET_DISTANCE_SQUARED = 28.0 * 28.0;
    public static final double BREACH_FUSE_DISTANCE_SQUARED = 3.0 * 3.0;

    /** A creeper roughly opposite the target look direction counts as behind the target. */
    private static final double FACING_AWAY_DOT_THRESHOLD = -0.25;

    /**
     * Fixed profiles used when modded play is off or the mode is VANILLA. PARTIAL lets fuses drop
     * to 70% of default and boosts rear approach by 1.35. APOCALYPTIC allows 30% and 2.0, and
     * turns on silent steps, dash and wall fuse.
     */
    private static final Profile VANILLA = new Profile(1.0, 1.0, false, false, false);
    private static final Profile PARTIAL = new Profile(1.35, 0.70, false, false, false);
    private static final Profile APOCALYPTIC =
            new Profile(2.0, 0.30, true, true, true);

    private ApocalypticCreeperPolicy() {
    }

    /** Immutable knobs selected by the creeper mode. */
    public static Profile profile(Mode mode) {
        // With modded play on, every non-VANILLA mode builds a new Profile from config. A disabled
        // rearSpeedBoost or randomFuse gives the neutral 1.0. The three boolean features apply
        // only to APOCALYPTIC, so PARTIAL gets at most the two numeric knobs. A config value
        // outside Profile's ranges makes this throw IllegalArgumentException.
        if (mode != Mode.VANILLA && ConfigAccess.current().moddedEnabled()) {
            ThreatDirectorConfig.CreeperSection config =
                    ConfigAccess.current().modded().creeper();
            boolean apocalyptic = mode == Mode.APOCALYPTIC;
            return new Profile(
                    config.rearSpeedBoost()
                            ? apocalyptic ? config.bloodMoonRearSpeedMultiplier() : config.ordinaryRearSpeedMultiplier()
                            : 1.0D,
                    config.randomFuse()
                            ? apocalyptic ? config.bloodMoonMinimumFuseRatio() : config.ordinaryMinimumFuseRatio()
                            : 1.0D,
                    config.silentSteps() && apocalyptic,
                    config.dashEnabled() && apocalyptic,
                    config.coordinatedBreaching() && apocalyptic);
        }
        // Reached when modded play is off or the mode is VANILLA. In that case a null mode fails
        // here with a NullPointerException naming "mode".
        return switch (Objects.requireNonNull(mode, "mode")) {
            case VANILLA -> VANILLA;
            case PARTIAL -> PARTIAL;
            case APOCALYPTIC -> APOCALYPTIC;
        };
    }

    /**
     * True when horizontal vectors describe rear approach. All inputs are on the XZ plane; the
     * target-to-creeper vector need not be normalized. Degenerate inputs conservatively return false.
     */
    public static boolean targetFacesAway(
            double targetLookX,
            double targetLookZ,
            double targetToCreeperX,
            double targetToCreeperZ) {
        double lookLength = Math.hypot(targetLookX, targetLookZ);
        double directionLength = Math.hypot(targetToCreeperX, targetToCreeperZ);
        // A zero-length look or offset has no direction, so it can't be judged to be behind.
        if (lookLength < 1.0E-6 || directionLength < 1.0E-6) {
            return false;
        }
        // This is the cosine of the angle between the look and the creeper offset. For example,
        // look (1,0) and offset (-2,1) give -2/(1*√5) ≈ -0.894, which is at or below -0.25, so the
        // result is true.
        double dot = (targetLookX * targetToCreeperX + targetLookZ * targetToCreeperZ)
                / (lookLength * directionLength);
        return dot <= FACING_AWAY_DOT_THRESHOLD;
    }

    public static boolean shouldBoostRearApproach(
            Profile profile,
            boolean hasTarget,
            boolean targetFacesAway,
            boolean alreadyPriming,
            double distanceSquared) {
        // A multiplier of exactly 1.0 (VANILLA or a disabled boost) never boosts. The distance
        // limit is the configured rear approach maximum, squared on each call, so a configured 18
        // compares against 324.
        return profile.rearApproachMultiplier() > 1.0D
                && hasTarget
                && targetFacesAway
                && !alreadyPriming
                && distanceSquared <= square(
                        ConfigAccess.current().modded().creeper().rearApproachMaximumDistance());
    }

    /**
     * Deterministically samples in [max(1, ceil(default * ratio)), default]. Caller supplies the
     * probability sample.
     */
    public static int randomizedFuseTicks(Profile profile, int defaultFuseTicks, double probabilitySample) {
        // Defaults of zero or below are treated as 1, so the result is always at least 1.
        int safeDefault = Math.max(1, defaultFuseTicks);
        int minimum = Math.max(1, (int) Math.ceil(safeDefault * profile.minimumFuseRatio()));
        // With a ratio of 1.0, as in VANILLA, or a very short default, the minimum reaches the
        // default and no random range is left.
        if (minimum >= safeDefault) {
            return safeDefault;
        }
        double clamped = Math.max(0.0D, Math.min(1.0D, probabilitySample));
        // A sample of exactly 1.0 would index one past the top of the range, so it maps straight
        // to the default.
        if (clamped >= 1.0D) {
            return safeDefault;
        }
        // Example: default 20 and ratio 0.5 give minimum 10 and size 11. A sample of 0.5 yields
        // 10+floor(5.5)=15, and 0.99 yields 10+floor(10.89)=20.
        int size = safeDefault - minimum + 1;
        return minimum + (int) Math.floor(clamped * size);
    }

    /**
     * Scales elapsed priming ticks of the selected fuse onto the vanilla fuse length, returning the
     * progress to hold before the vanilla tick increments it.
     */
    public static int minimumFuseProgressBeforeVanillaTick(
            int defaultFuseTicks, int selectedFuseTicks, int elapsedPrimingTicks) {
        int safeDefault = Math.max(1, defaultFuseTicks);
        int safeSelected = Math.max(1, selectedFuseTicks);
        // Elapsed is clamped to [1, selected], so the result stays in [0, default-1].
        int elapsed = Math.max(1, Math.min(safeSelected, elapsedPrimingTicks));
        long numerator = (long) elapsed * safeDefault;
        long denominator = safeSelected;
        // Ceiling division minus one, so the vanilla increment lands exactly on the scaled value.
        // Example: default 30, selected 15, elapsed 5 gives ceil(150/15)-1=9, which the vanilla
        // tick raises to 10, that is 5/15 of 30. Elapsed 15 gives 29.
        int scaledProgress = (int) ((numerator + denominator - 1L) / denominator) - 1;
        return Math.max(0, Math.min(safeDefault - 1, scaledProgress));
    }

    /** A blocking wall between creeper and hidden target selects wall-charge mode. */
    public static boolean isWallFuseCandidate(
            Profile profile,
            boolean hasTarget,
            boolean mobGriefingEnabled,
            boolean targetVisible,
            boolean movementObstructed,
            boolean alreadyPriming,
            double distanceSquared) {
        // The Profile's wallFuseEnabled flag is set only for APOCALYPTIC (under modded config,
        // only when coordinatedBreaching is also on). The 4.5-block limit is the fixed constant,
        // not a config value.
        return profile.wallFuseEnabled()
                && hasTarget
                && mobGriefingEnabled
                && !targetVisible
                && movementObstructed
                && !alreadyPriming
                && distanceSquared <= WALL_FUSE_MAX_DISTANCE_SQUARED;
    }

    public static boolean shouldDash(
            Profile profile,
            boolean hasTarget,
            boolean targetFacesAway,
            boolean targetVisible,
            boolean onGround,
            boolean alreadyPriming,
            int cooldownTicks,
            double distanceSquared) {
        // Dashes only inside the inclusive 4 to 10 block band (squared 16 to 100). A cooldown of
        // zero or below counts as ready.
        return profile.dashEnabled()
                && hasTarget
                && targetFacesAway
                && targetVisible
                && onGround
                && !alreadyPriming
                && cooldownTicks <= 0
                && distanceSquared >= DASH_MIN_DISTANCE_SQUARED
                && distanceSquared <= DASH_MAX_DISTANCE_SQUARED;
    }

    /** Player-target memory is bounded and rejects stale/far targets deterministically. */
    public static boolean shouldRetainPlayerTarget(
            boolean moddedEnabled,
            int difficultyId,
            double playerThreat,
            double activationThreat,
            boolean targetAlive,
            boolean sameLevel,
            long remainingMemoryTicks,
            double distanceSquared) {
        // Requires difficulty id 2 or higher and a positive memory countdown. The distance limit
        // is the configured target memory maximum, squared on each call.
        return moddedEnabled
                && difficultyId >= 2
                && playerThreat >= activationThreat
                && targetAlive
                && sameLevel
                && remainingMemoryTicks > 0L
                && distanceSquared <= square(
                        ConfigAccess.current().modded().creeper().targetMemoryMaximumDistance());
    }

    /** Breach only when a sheltered player is no longer directly visible but is in the feature range. */
    public static boolean shouldCoordinateBreach(
            boolean moddedEnabled,
            int difficultyId,
            double playerThreat,
            double activationThreat,
            boolean mobGriefingEnabled,
            boolean targetAlive,
            boolean targetVisible,
            boolean targetHasProtectedStructure,
            double distanceSquared) {
        // Stricter than target memory: requires difficulty id 3 or higher, mob griefing, a hidden
        // target and a protected structure.
        return moddedEnabled
                && difficultyId >= 3
                && playerThreat >= activationThreat
                && mobGriefingEnabled
                && targetAlive
                && !targetVisible
                && targetHasProtectedStructure
                && distanceSquared <= square(
                        ConfigAccess.current().modded().creeper().breachMaximumTargetDistance());
    }

    public static HorizontalVelocity boundedDashVelocity(
            double currentX, double currentZ, double directionX, double directionZ) {
        double length = Math.hypot(directionX, directionZ);
        // A zero-length direction gives no heading, so the current velocity is returned unchanged.
        if (length < 1.0E-6) {
            return new HorizontalVelocity(currentX, currentZ);
        }
        // Impulse and cap come from config when modded play is on, and otherwise from the
        // constants. With the defaults, current (0,0) and direction (3,4) give (0.228, 0.304),
        // speed 0.38, which is kept. Current (0.5,0) with direction (1,0) gives 0.88, which is
        // scaled down to 0.65.
        double impulse = ConfigAccess.current().moddedEnabled()
                ? ConfigAccess.current().modded().creeper().dashImpulse()
                : DASH_IMPULSE;
        double maximumSpeed = ConfigAccess.current().moddedEnabled()
                ? ConfigAccess.current().modded().creeper().dashMaximumSpeed()
                : DASH_MAX_HORIZONTAL_SPEED;
        double x = currentX + directionX / length * impulse;
        double z = currentZ + directionZ / length * impulse;
        double speed = Math.hypot(x, z);
        // Scaling both components by the same factor keeps the heading and caps only the
        // magnitude.
        if (speed > maximumSpeed) {
            double scale = maximumSpeed / speed;
            x *= scale;
            z *= scale;
        }
        return new HorizontalVelocity(x, z);
    }

    public enum Mode { VANILLA, PARTIAL, APOCALYPTIC }

    public record HorizontalVelocity(double x, double z) {}

    public record Profile(
            double rearApproachMultiplier,
            double minimumFuseRatio,
            boolean silentSteps,
            boolean dashEnabled,
            boolean wallFuseEnabled) {
        /**
         * Enforces multiplier ≥ 1 and ratio in (0, 1]. randomizedFuseTicks relies on the ratio
         * being positive, and profile() relies on these checks to reject bad config.
         */
        public Profile {
            if (rearApproachMultiplier < 1.0D) {
                throw new IllegalArgumentException("rearApproachMultiplier must be at least 1");
            }
            if (minimumFuseRatio <= 0.0D || minimumFuseRatio > 1.0D) {
                throw new IllegalArgumentException("minimumFuseRatio must be in (0, 1]");
            }
        }
    }

    private static double square(double value) {
        return value * value;
    }
}
