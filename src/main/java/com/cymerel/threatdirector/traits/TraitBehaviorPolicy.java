/*
 * Supplies per-difficulty tuning numbers for traits and the threshold checks that trait goals run
 * against them. profile returns a built-in table for EASY. For NORMAL and HARD it returns the
 * built-in table, or one built from config when modded traits are enabled. The checks take the
 * profile as an argument and read no game state, and BehaviorProfile validates every value when it
 * is built.
 */
package com.cymerel.threatdirector.traits;

import com.cymerel.threatdirector.config.ConfigAccess;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;

import java.util.Objects;

public final class TraitBehaviorPolicy {
    /**
     * Values follow BehaviorProfile's field order; tick counts are written as seconds times 20, so
     * 5 * 20 is a 100-tick regeneration interval.
     */
    private static final BehaviorProfile EASY = new BehaviorProfile(
            0.18,
            0.32,
            1.00,
            0.18,
            0.04,
            0.03,
            5 * 20,
            0.5f,
            5 * 20,
            8.0,
            2,
            0.04,
            1.00,
            0.05,
            240
    );
    private static final BehaviorProfile NORMAL = new BehaviorProfile(
            0.25,
            0.42,
            1.08,
            0.28,
            0.10,
            0.06,
            4 * 20,
            0.75f,
            4 * 20,
            10.0,
            4,
            0.07,
            2.0,
            0.10,
            200
    );
    private static final BehaviorProfile HARD = new BehaviorProfile(
            0.32,
            0.52,
            1.16,
            0.35,
            0.18,
            0.10,
            3 * 20,
            1.0f,
            3 * 20,
            12.0,
            6,
            0.11,
            3.0,
            0.18,
            160
    );

    private TraitBehaviorPolicy() {
    }

    public static BehaviorProfile profile(TraitDifficulty difficulty) {
        // Config is read on every call and the goals call this on each check, so config edits take
        // effect at once; an out-of-range configured tier throws from the record constructor here.
        if (ConfigAccess.current().moddedEnabled()
                && ConfigAccess.current().modded().traits().enabled()
                && difficulty != TraitDifficulty.EASY) {
            ThreatDirectorConfig.TraitTierSection configured = difficulty == TraitDifficulty.HARD
                    ? ConfigAccess.current().modded().traits().hard()
                    : ConfigAccess.current().modded().traits().normal();
            // Copies the configured tier field by field; regenerationAmount is narrowed from
            // double to float.
            return new BehaviorProfile(
                    configured.cowardTriggerHealthFraction(),
                    configured.cowardExitHealthFraction(),
                    configured.cowardFleeSpeed(),
                    configured.berserkerTriggerHealthFraction(),
                    configured.berserkerDamageMultiplier(),
                    configured.berserkerSpeedMultiplier(),
                    configured.regenerationIntervalTicks(),
                    (float) configured.regenerationAmount(),
                    configured.leaderIntervalTicks(),
                    configured.leaderRadius(),
                    configured.leaderMaximumAllies(),
                    configured.swiftSpeedMultiplier(),
                    configured.resilientArmorBonus(),
                    configured.resilientKnockbackResistance(),
                    configured.particleIntervalTicks()
            );
        }

        // Reached for EASY, or when the config overrides are off.
        return switch (Objects.requireNonNull(difficulty, "difficulty")) {
            case EASY -> EASY;
            case NORMAL -> NORMAL;
            case HARD -> HARD;
        };
    }

    public static boolean cowardShouldStart(
            double healthFraction,
            boolean hasLivingTarget,
            boolean directorControlled,
            BehaviorProfile profile
    ) {
        // The threshold is inclusive: on NORMAL a mob at 5 of 20 health, fraction 0.25, starts
        // fleeing. A managed mob never starts, and a NaN fraction fails the isFinite test.
        return !directorControlled
                && hasLivingTarget
                && Double.isFinite(healthFraction)
                && healthFraction <= profile.cowardTriggerHealthFraction();
    }

    public static boolean cowardShouldContinue(
            double healthFraction,
            boolean hasLivingTarget,
            boolean directorControlled,
            BehaviorProfile profile
    ) {
        // A strict, higher exit threshold: on NORMAL the mob keeps fleeing until its fraction
        // reaches 0.42, 8.4 of 20 health, leaving a gap between the start and stop points.
        return !directorControlled
                && hasLivingTarget
                && Double.isFinite(healthFraction)
                && healthFraction < profile.cowardExitHealthFraction();
    }

    public static boolean berserkerActive(double healthFraction, BehaviorProfile profile) {
        // Inclusive like the coward start; on HARD it is active at a fraction of 0.35 or below.
        return Double.isFinite(healthFraction)
                && healthFraction <= profile.berserkerTriggerHealthFraction();
    }

    public record BehaviorProfile(
            double cowardTriggerHealthFraction,
            double cowardExitHealthFraction,
            double cowardFleeSpeed,
            double berserkerTriggerHealthFraction,
            double berserkerDamageMultiplier,
            double berserkerSpeedMultiplier,
            int regenerationIntervalTicks,
            float regenerationAmount,
            int leaderIntervalTicks,
            double leaderRadius,
            int leaderMaximumAllies,
            double swiftSpeedMultiplier,
            double resilientArmorBonus,
            double resilientKnockbackResistance,
            int particleIntervalTicks
    ) {
        public BehaviorProfile {
            // Rejects out-of-range values, including an exit fraction below the trigger fraction,
            // which would let a flee stop on its first continue check, and any interval under one
            // tick.
            if (cowardTriggerHealthFraction < 0.0
                    || cowardExitHealthFraction < cowardTriggerHealthFraction
                    || cowardExitHealthFraction > 1.0
                    || cowardFleeSpeed <= 0.0
                    || berserkerTriggerHealthFraction < 0.0
                    || berserkerTriggerHealthFraction > 1.0
                    || berserkerDamageMultiplier < 0.0
                    || berserkerSpeedMultiplier < 0.0
                    || regenerationIntervalTicks < 1
                    || regenerationAmount < 0.0f
                    || leaderIntervalTicks < 1
                    || leaderRadius < 0.0
                    || leaderMaximumAllies < 0
                    || swiftSpeedMultiplier < 0.0
                    || resilientArmorBonus < 0.0
                    || resilientKnockbackResistance < 0.0
                    || resilientKnockbackResistance > 1.0
                    || particleIntervalTicks < 1) {
                throw new IllegalArgumentException("invalid trait behavior profile");
            }
        }
    }
}
