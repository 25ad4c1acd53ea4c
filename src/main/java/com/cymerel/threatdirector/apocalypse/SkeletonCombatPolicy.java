/*
 * Decides skeleton combat numbers: attack range and interval, aim with target lead, effect-arrow
 * payloads and their durations, whether to dash, and the retreat direction. Each call reads
 * ConfigAccess.current() afresh. Range, interval and payload use the modded skeleton section only
 * when modded mode and that section are both enabled. Otherwise range and interval fall back to
 * vanilla targeting values or to fixed numbers, and payload returns NONE. Overloads without a
 * bloodMoonProfile argument pass false.
 */
package com.cymerel.threatdirector.apocalypse;

import com.cymerel.threatdirector.config.ConfigAccess;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;
import java.util.concurrent.ThreadLocalRandom;

/** Combat decisions for Apocalypse skeletons. */
public final class SkeletonCombatPolicy {

    /**
     * Range returned below Normal difficulty whatever the config holds.
     */
    public static final double VANILLA_RANGE = 15.0;

    public static final double NORMAL_RANGE = 64.0;

    public static final double HARD_RANGE = 80.0;

    public static final double BLOOD_MOON_RANGE = 128.0;

    /**
     * Difficulty ids are compared with >=, so any id above 3 is treated as Hard.
     */
    private static final int NORMAL_DIFFICULTY_ID = 2;

    private static final int HARD_DIFFICULTY_ID = 3;

    private static final double VANILLA_ARROW_SPEED = 1.6;
    /**
     * Horizontal distance below which the aim has no target lead.
     */
    private static final double PREDICTION_START_DISTANCE = 12.0;
    /**
     * The lead time is capped here even when distance divided by arrow speed is larger.
     */
    private static final double MAX_PREDICTION_TICKS = 20.0;
    private static final double MAX_HORIZONTAL_LEAD = 8.0;
    private static final double MAX_VERTICAL_LEAD = 3.0;
    /**
     * Dash distance limits are kept squared to match the squared distance passed to canDash. Blood
     * moon allows up to 7 blocks, other profiles up to 5.
     */
    private static final double BLOOD_MOON_DASH_DISTANCE_SQUARED = 7.0 * 7.0;
    private static final double MIN_DASH_DISTANCE_SQUARED = 1.0;

    private SkeletonCombatPolicy() {
    }

    public static boolean isEnhancedDifficulty(int vanillaDifficultyId) {
        return vanillaDifficultyId >= NORMAL_DIFFICULTY_ID;
    }

    public static double rangedAttackRange(int vanillaDifficultyId) {
        return rangedAttackRange(vanillaDifficultyId, false);
    }

    public static double rangedAttackRange(
        int vanillaDifficultyId,
        boolean bloodMoonProfile
    ) {
        // With the modded section on, ids 2 and up use its ranges. Lower ids fall through to the
        // vanilla fallback below.
        if (ConfigAccess.current().moddedEnabled()
            && ConfigAccess.current().modded().skeleton().enabled()) {
            var config = ConfigAccess.current().modded().skeleton();
            if (vanillaDifficultyId >= HARD_DIFFICULTY_ID) {
                return bloodMoonProfile
                    ? config.bloodMoonRange() : config.hardRange();
            }
            if (vanillaDifficultyId >= NORMAL_DIFFICULTY_ID)
                return config.normalRange();
        }
        // Reached when the modded section is off or the id is below Normal.
        var targeting = ConfigAccess.current().vanilla().targeting();
        if (vanillaDifficultyId >= HARD_DIFFICULTY_ID)
            return targeting.hardSkeletonRange();
        if (vanillaDifficultyId >= NORMAL_DIFFICULTY_ID)
            return targeting.normalSkeletonRange();
        return VANILLA_RANGE;
    }

    public static int rangedAttackInterval(int vanillaDifficultyId) {
        return rangedAttackInterval(vanillaDifficultyId, false);
    }

    public static int rangedAttackInterval(
        int vanillaDifficultyId,
        boolean bloodMoonProfile
    ) {
        if (ConfigAccess.current().moddedEnabled()
            && ConfigAccess.current().modded().skeleton().enabled()) {
            var config = ConfigAccess.current().modded().skeleton();
            // In the modded path, any id below Hard, including Easy and Peaceful, gets the normal
            // interval.
            return vanillaDifficultyId >= HARD_DIFFICULTY_ID
                ? bloodMoonProfile
                    ? config.bloodMoonAttackIntervalTicks()
                    : config.hardAttackIntervalTicks()
                : config.normalAttackIntervalTicks();
        }
        // The fallback is 20 ticks for blood-moon Hard, 30 for Hard and 40 for the rest.
        return vanillaDifficultyId >= HARD_DIFFICULTY_ID
            ? bloodMoonProfile ? 20 : 30 : 40;
    }

    public static AimVector solveAim(
        int vanillaDifficultyId,
        double originX,
        double originY,
        double originZ,
        double targetX,
        double targetY,
        double targetZ,
        double targetVelocityX,
        double targetVelocityY,
        double targetVelocityZ
    ) {
        return solveAim(
            vanillaDifficultyId, originX, originY, originZ,
            targetX, targetY, targetZ,
            targetVelocityX, targetVelocityY, targetVelocityZ, false
        );
    }

    public static AimVector solveAim(
        int vanillaDifficultyId,
        double originX,
        double originY,
        double originZ,
        double targetX,
        double targetY,
        double targetZ,
        double targetVelocityX,
        double targetVelocityY,
        double targetVelocityZ,
        boolean bloodMoonProfile
    ) {
        // The returned vector points from origin to target. The caller gets the speed and
        // divergence alongside it.
        double dx = targetX - originX;
        double dy = targetY - originY;
        double dz = targetZ - originZ;
        double horizontal = Math.hypot(dx, dz);
        // The clamp maps ids to 0..3, giving divergences of 14, 10, 6 and 2. This value is used
        // only below Hard on the no-lead path.
        float vanillaDivergence =
            14.0F - clampDifficulty(vanillaDifficultyId) * 4.0F;
        // Arrow speed is 2.2 on blood-moon Hard, 1.95 on Hard, 1.8 on Normal and 1.6 below that.
        float speed = vanillaDifficultyId >= HARD_DIFFICULTY_ID
            ? (bloodMoonProfile ? 2.2F : 1.95F)
            : vanillaDifficultyId >= NORMAL_DIFFICULTY_ID ? 1.8F : (float) VANILLA_ARROW_SPEED;

        // No target prediction at lower difficulties or below the prediction start distance.
        if (!isEnhancedDifficulty(vanillaDifficultyId) || horizontal < PREDICTION_START_DISTANCE) {
            // Without lead, aim rises by a fifth of the horizontal distance, so a target 10 blocks
            // away is aimed 2 blocks higher.
            return new AimVector(
                dx, dy + horizontal * 0.2, dz, speed,
                vanillaDifficultyId >= HARD_DIFFICULTY_ID
                    ? (bloodMoonProfile ? 0.5F : 2.0F)
                    : vanillaDivergence
            );
        }

        // The share of the target's projected motion that is used as lead grows with the profile.
        double predictionStrength =
            vanillaDifficultyId >= HARD_DIFFICULTY_ID
                ? bloodMoonProfile ? 0.85 : 0.65 : 0.45;
        // Travel ticks are horizontal distance over speed: 30 blocks at 1.8 gives about 16.7
        // ticks, while 50 blocks at 2.2 would give 22.7 and is capped to 20.
        double travelTicks = Math.min(horizontal / speed, MAX_PREDICTION_TICKS);
        // For example, an X velocity of 0.3 over 16.7 ticks at strength 0.45 leads by about 2.25
        // blocks. Non-finite velocities count as zero, and the clamps limit the lead to 8 blocks
        // horizontally and 3 vertically.
        double leadX = clamp(
            finiteOrZero(targetVelocityX) * travelTicks * predictionStrength,
            -MAX_HORIZONTAL_LEAD, MAX_HORIZONTAL_LEAD
        );
        double leadY = clamp(
            finiteOrZero(targetVelocityY) * travelTicks * predictionStrength,
            -MAX_VERTICAL_LEAD, MAX_VERTICAL_LEAD
        );
        double leadZ = clamp(
            finiteOrZero(targetVelocityZ) * travelTicks * predictionStrength,
            -MAX_HORIZONTAL_LEAD, MAX_HORIZONTAL_LEAD
        );

        double predictedDx = dx + leadX;
        double predictedDz = dz + leadZ;
        // The lob term uses the led horizontal distance, so the arc height matches the point
        // actually aimed at.
        double predictedHorizontal = Math.hypot(predictedDx, predictedDz);
        float divergence = vanillaDifficultyId >= HARD_DIFFICULTY_ID
            ? (bloodMoonProfile ? 0.25F : 1.5F)
            : 3.0F;
        return new AimVector(
            predictedDx,
            dy + leadY + predictedHorizontal * 0.2,
            predictedDz,
            speed,
            divergence
        );
    }

    public static ArrowPayload arrowPayload(int vanillaDifficultyId, double effectRoll) {
        // The duration roll comes from ThreadLocalRandom, so only the effect roll is reproducible
        // through this overload.
        return arrowPayload(vanillaDifficultyId, effectRoll, ThreadLocalRandom.current().nextDouble(), false);
    }

    public static ArrowPayload arrowPayload(
        int vanillaDifficultyId,
        double effectRoll,
        double durationRoll
    ) {
        return arrowPayload(vanillaDifficultyId, effectRoll, durationRoll, false);
    }

    public static ArrowPayload arrowPayload(
        int vanillaDifficultyId,
        double effectRoll,
        double durationRoll,
        boolean bloodMoonProfile
    ) {
        // Any disabled switch, an effect roll outside [0, 1) or a difficulty below Normal yields
        // NONE before any chance is checked.
        if (!ConfigAccess.current().moddedEnabled()
            || !ConfigAccess.current().modded().skeleton().enabled()
            || !ConfigAccess.current().modded().skeleton().effectArrows())
            return ArrowPayload.NONE;
        if (!Double.isFinite(effectRoll) || effectRoll < 0.0 || effectRoll >= 1.0)
            return ArrowPayload.NONE;
        if (vanillaDifficultyId < NORMAL_DIFFICULTY_ID) return ArrowPayload.NONE;

        var config = ConfigAccess.current().modded().skeleton();
        if (vanillaDifficultyId < HARD_DIFFICULTY_ID) {
            // On Normal, a roll below the normal chance always gives level-0 slowness.
            if (effectRoll >= config.normalEffectChance()) return ArrowPayload.NONE;
            return new ArrowPayload(
                ArrowEffect.SLOWNESS, effectDurationTicks(durationRoll), 0
            );
        }

        double effectChance = bloodMoonProfile
            ? config.bloodMoonEffectChance() : config.hardEffectChance();
        // The top effectChance share of [0, 1) is split into four equal bands. With a chance of
        // 0.4, effectEnd is 0.6 and each band is 0.1: 0.65 gives slowness, 0.75 poison, 0.85
        // nausea and 0.95 blindness.
        double effectEnd = 1.0 - effectChance;
        double band = (1.0 - effectEnd) / 4.0;
        if (effectRoll < effectEnd) return ArrowPayload.NONE;
        if (effectRoll < effectEnd + band)
            return new ArrowPayload(
                ArrowEffect.SLOWNESS, effectDurationTicks(durationRoll),
                bloodMoonProfile ? 1 : 0
            );
        if (effectRoll < effectEnd + band * 2.0)
            return new ArrowPayload(
                ArrowEffect.POISON, effectDurationTicks(durationRoll), 0
            );
        if (effectRoll < effectEnd + band * 3.0)
            return new ArrowPayload(
                ArrowEffect.NAUSEA, effectDurationTicks(durationRoll), 0
            );
        return new ArrowPayload(
            ArrowEffect.BLINDNESS, effectDurationTicks(durationRoll), 0
        );
    }

    /**
     * Converts a {@code [0, 1)} roll into a truncated exponential sample
     * bounded by the configured minimum and maximum durations.
     */
    public static int effectDurationTicks(double durationRoll) {
        // A non-finite roll becomes 0, which yields exactly the minimum duration. Capping the roll
        // just below 1 keeps it inside the sampling range.
        if (!Double.isFinite(durationRoll)) durationRoll = 0.0;
        durationRoll = clamp(durationRoll, 0.0, Math.nextDown(1.0));
        var config = ConfigAccess.current().modded().skeleton();
        double minimum = config.minimumEffectDurationTicks();
        double maximum = config.maximumEffectDurationTicks();
        // Flooring the mean at 1 keeps the exponent's divisor positive when the configured mean is
        // at or below the minimum.
        double meanAboveMinimum = Math.max(1.0, config.meanEffectDurationTicks() - minimum);
        double span = maximum - minimum;
        // Inverse-CDF sampling of an exponential cut off at span. For example, with minimum 60,
        // maximum 200 and mean 100, a roll of 0.5 gives about 60 + 40 × 0.66 = 87 ticks.
        double truncatedMass = 1.0 - Math.exp(-span / meanAboveMinimum);
        double sampledDuration = minimum - (meanAboveMinimum
            * Math.log(1.0 - durationRoll * truncatedMass));
        // The rounded sample is clamped to [minimum, maximum] before the int cast.
        return (int) Math.max(minimum, Math.min(
            maximum, Math.round(sampledDuration)
        ));
    }

    public static boolean canDash(
        int vanillaDifficultyId,
        boolean onGround,
        boolean canSeeTarget,
        int remainingCooldownTicks,
        double squaredDistance
    ) {
        return canDash(
            vanillaDifficultyId, onGround, canSeeTarget,
            remainingCooldownTicks, squaredDistance, false
        );
    }

    public static boolean canDash(
        int vanillaDifficultyId,
        boolean onGround,
        boolean canSeeTarget,
        int remainingCooldownTicks,
        double squaredDistance,
        boolean bloodMoonProfile
    ) {
        // A dash needs the modded retreat switch, Hard difficulty, footing, sight of the target
        // and an expired cooldown. Squared distance must lie from 1 to 25, or up to 49 on blood
        // moon, so targets nearer than 1 block never trigger it.
        return ConfigAccess.current().moddedEnabled()
            && ConfigAccess.current().modded().skeleton().enabled()
            && ConfigAccess.current().modded().skeleton().retreatDash()
            && vanillaDifficultyId >= HARD_DIFFICULTY_ID && onGround && canSeeTarget
            && remainingCooldownTicks <= 0
            && squaredDistance >= MIN_DASH_DISTANCE_SQUARED
            && squaredDistance <= (bloodMoonProfile ? BLOOD_MOON_DASH_DISTANCE_SQUARED
                : 5.0 * 5.0);
    }

    public static HorizontalDirection retreatDirection(
        double skeletonX,
        double skeletonZ,
        double targetX,
        double targetZ
    ) {
        // The direction points from target to skeleton. For a skeleton at (3, 4) and a target at
        // (0, 0), it returns (0.6, 0.8).
        double dx = skeletonX - targetX;
        double dz = skeletonZ - targetZ;
        double length = Math.hypot(dx, dz);
        // Near-zero lengths return ZERO instead of dividing by almost nothing. The goal checks for
        // ZERO and skips the dash.
        if (length < 1.0E-6) return HorizontalDirection.ZERO;
        return new HorizontalDirection(dx / length, dz / length);
    }

    private static int clampDifficulty(int difficultyId) {
        return Math.max(0, Math.min(HARD_DIFFICULTY_ID, difficultyId));
    }

    private static double finiteOrZero(double value) {
        return Double.isFinite(value) ? value : 0.0;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The x, y and z parts are unnormalised offsets from the origin. Speed and divergence travel
     * with them.
     */
    public record AimVector(double x, double y, double z, float speed, float divergence) {
    }

    public enum ArrowEffect {
        NONE,
        SLOWNESS,
        POISON,
        NAUSEA,
        BLINDNESS
    }

    public record ArrowPayload(
        ArrowEffect effect,
        int durationTicks,
        int amplifier
    ) {
        public static final ArrowPayload NONE = new ArrowPayload(ArrowEffect.NONE, 0, 0);

        /**
         * Rejects a null effect and negative duration or amplifier, so every payload built here is
         * non-negative.
         */
        public ArrowPayload {
            if (effect == null) throw new IllegalArgumentException("effect cannot be null");
            if (durationTicks < 0 || amplifier < 0)
                throw new IllegalArgumentException("duration and amplifier cannot be negative");
        }

        public boolean appliesEffect() {
            return effect != ArrowEffect.NONE;
        }
    }

    public record HorizontalDirection(double x, double z) {
        /**
         * Shared sentinel that callers compare with equals to detect no usable direction.
         */
        public static final HorizontalDirection ZERO = new HorizontalDirection(0.0, 0.0);
    }
}
