/*
 * Turns a player's observed intensity into a threat value from 0 to 100, then maps threat, a
 * difficulty id and a blood-moon flag to mob tuning values: target ranges, skeleton homing
 * strength, zombie horde chance, size and alert radius, and spider cobweb chance. Each tuning
 * method reads ConfigAccess.current() on every call, and most return zero when their feature
 * switch is off, the difficulty id is below their floor, or threat is below activationThreat().
 * Otherwise they interpolate linearly by progression() from an at-activation value to an at-100
 * value. The shorter overloads pass false for the blood-moon flag, and the class keeps no state.
 */
package com.cymerel.threatdirector.server;

import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.config.ConfigAccess;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;

import net.minecraft.class_3222;

public final class ThreatScaling {
    /**
     * Fallback activation threshold, used only when the configured threshold is NaN or infinite.
     */
    public static final double ACTIVATION_THREAT = 35.0D;

    private ThreatScaling() {}

    /**
     * Looks up the intensity stored in the runtime's observations under the player's method_5667()
     * key, so the result is 0 for a null player, a missing runtime or a non-finite intensity, and
     * is otherwise clamped into 0..100.
     */
    public static double playerThreat(class_3222 player) {
        if (player == null) return 0.0D;

        // Missing runtime or non-finite intensity yields no threat.
        return ThreatDirectorMod.runtime()
                .map(runtime -> runtime.observations().state(player.method_5667()).intensity())
                .filter(Double::isFinite)
                .map(value -> clamp(value, 0.0D, 100.0D))
                .orElse(0.0D);
    }

    /**
     * Gives the fraction of the span from activation to 100 that the clamped threat has covered,
     * so anything at or below activation gives 0. For example, with activation 35 and threat 67.5
     * the result is (67.5 - 35) / 65 = 0.5; a NaN threat clamps to 0.
     */
    public static double progression(double threat) {
        double activation = activationThreat();
        return clamp((clamp(threat, 0.0D, 100.0D) - activation) / Math.max(1.0D, 100.0D - activation), 0.0D, 1.0D);
    }

    /**
     * Clamping to at most 99 keeps the progression divisor at 1 or more.
     */
    public static double activationThreat() {
        double configured = ConfigAccess.current().intensity().activationThreat();
        return Double.isFinite(configured) ? clamp(configured, 0.0D, 99.0D) : ACTIVATION_THREAT;
    }

    public static double targetRange(TargetFamily family, int difficultyId, double threat) {
        return targetRange(family, difficultyId, threat, false);
    }

    /**
     * The range grows linearly from a fixed base at activation to maximumTargetRange at threat
     * 100. Skeletons start at 32 on difficulty 3 or higher and 24 on difficulty 2; the other
     * families start at 24 and 20. For example, a skeleton on difficulty 3 with a maximum of 64
     * and progress 0.5 gets 32 + 32 * 0.5 = 48. A configured maximum below the base makes the
     * range shrink as threat rises.
     */
    public static double targetRange(TargetFamily family, int difficultyId, double threat,
                                     boolean ongoingBloodMoon) {
        if (!targetingEnabled(family) || difficultyId < 2 || threat < activationThreat()) return 0.0D;
        double progress = progression(threat);
        double maximum = maximumTargetRange(family, difficultyId, ongoingBloodMoon);
        return switch (family) {
            case SKELETON -> difficultyId >= 3
                    ? 32.0D + (maximum - 32.0D) * progress
                    : 24.0D + (maximum - 24.0D) * progress;
            case ZOMBIE -> difficultyId >= 3
                    ? 24.0D + (maximum - 24.0D) * progress
                    : 20.0D + (maximum - 20.0D) * progress;
            case GENERIC -> difficultyId >= 3
                    ? 24.0D + (maximum - 24.0D) * progress
                    : 20.0D + (maximum - 20.0D) * progress;
        };
    }

    public static double maximumTargetRange(TargetFamily family, int difficultyId) {
        return maximumTargetRange(family, difficultyId, false);
    }

    /**
     * Uses the modded section when this family's modded targeting is on, and the vanilla targeting
     * section otherwise. Difficulty 3 and above takes the hard value and anything lower takes the
     * normal value, since there is no difficulty floor here. The blood-moon value replaces only
     * the hard value, and only in modded mode.
     */
    public static double maximumTargetRange(TargetFamily family, int difficultyId,
                                            boolean ongoingBloodMoon) {
        boolean modded = moddedTargetingEnabled(family);
        ThreatDirectorConfig.TargetingSection vanilla = ConfigAccess.current().vanilla().targeting();
        return switch (family) {
            case SKELETON -> modded
                    ? difficultyId >= 3
                    ? ongoingBloodMoon
                    ? ConfigAccess.current().modded().skeleton().bloodMoonRange()
                    : ConfigAccess.current().modded().skeleton().hardRange()
                    : ConfigAccess.current().modded().skeleton().normalRange()
                    : difficultyId >= 3 ? vanilla.hardSkeletonRange() : vanilla.normalSkeletonRange();
            case ZOMBIE -> modded
                    ? difficultyId >= 3
                    ? ongoingBloodMoon
                    ? ConfigAccess.current().modded().zombie().bloodMoonTargetRange()
                    : ConfigAccess.current().modded().zombie().hardTargetRange()
                    : ConfigAccess.current().modded().zombie().normalTargetRange()
                    : difficultyId >= 3 ? vanilla.hardZombieRange() : vanilla.normalZombieRange();
            // Same selection as the other families, written as a flattened ternary: blood moon
            // needs both modded mode and difficulty 3 or above.
            case GENERIC -> difficultyId >= 3
                    ? (modded && ongoingBloodMoon
                    ? ConfigAccess.current().modded().otherHostiles().bloodMoonTargetRange()
                    : modded ? ConfigAccess.current().modded().otherHostiles().hardTargetRange()
                    : vanilla.hardGenericRange())
                    : modded ? ConfigAccess.current().modded().otherHostiles().normalTargetRange()
                    : vanilla.normalGenericRange();
        };
    }

    /**
     * Vanilla enhanced targeting turns targeting on for every family, while modded targeting turns
     * it on per family.
     */
    public static boolean targetingEnabled(TargetFamily family) {
        return (ConfigAccess.current().vanillaEnabled()
                && ConfigAccess.current().vanilla().enhancedTargetingEnabled())
                || moddedTargetingEnabled(family);
    }

    /**
     * Needs both the global modded switch and the family's own enabled flag.
     */
    private static boolean moddedTargetingEnabled(TargetFamily family) {
        if (!ConfigAccess.current().moddedEnabled()) return false;
        return switch (family) {
            case SKELETON -> ConfigAccess.current().modded().skeleton().enabled();
            case ZOMBIE -> ConfigAccess.current().modded().zombie().enabled();
            case GENERIC -> ConfigAccess.current().modded().otherHostiles().enabled();
        };
    }

    public static double homingStrength(int difficultyId, double threat) {
        return homingStrength(difficultyId, threat, false);
    }

    /**
     * The base strength runs from 0.08 to 0.36 on difficulty 3+ during a blood moon, from 0.06 to
     * 0.20 on difficulty 3+ otherwise, and from 0.04 to 0.16 on difficulty 2. It is then scaled by
     * the configured multiplier, which is not clamped. For example, hard difficulty at progress
     * 0.5 with multiplier 1.5 gives (0.06 + 0.07) * 1.5 = 0.195.
     */
    public static double homingStrength(int difficultyId, double threat,
                                        boolean ongoingBloodMoon) {
        if (!ConfigAccess.current().moddedEnabled()
                || !ConfigAccess.current().modded().skeleton().homingArrows()
                || difficultyId < 2 || threat < activationThreat()) {
            return 0.0D;
        }
        double progress = progression(threat);
        double configuredMultiplier = ConfigAccess.current().modded().skeleton().homingStrengthMultiplier();
        double baseStrength = difficultyId >= 3
                ? (ongoingBloodMoon
                ? 0.08D + progress * 0.28D
                : 0.06D + progress * 0.14D)
                : 0.04D + progress * 0.12D;
        return baseStrength * configuredMultiplier;
    }

    public static double zombieHordeChance(int difficultyId, double threat) {
        return zombieHordeChance(difficultyId, threat, false);
    }

    /**
     * Interpolates between the configured at-activation and at-maximum chances for the difficulty
     * tier. For example, chances of 0.1 and 0.5 at progress 0.25 give 0.1 + 0.25 * 0.4 = 0.2.
     * Blood-moon values apply only on difficulty 3 or above.
     */
    public static double zombieHordeChance(int difficultyId, double threat,
                                           boolean ongoingBloodMoon) {
        if (!ConfigAccess.current().moddedEnabled()
                || !ConfigAccess.current().modded().zombie().lightningHordesEnabled()
                || difficultyId < 2 || threat < activationThreat()) {
            return 0.0D;
        }
        double progress = progression(threat);
        ThreatDirectorConfig.ZombieSection config = ConfigAccess.current().modded().zombie();
        double minimum = difficultyId >= 3
                ? ongoingBloodMoon ? config.bloodMoonHordeChanceAtActivation()
                : config.hardHordeChanceAtActivation()
                : config.normalHordeChanceAtActivation();
        double maximum = difficultyId >= 3
                ? ongoingBloodMoon ? config.bloodMoonHordeChanceAtMaximum()
                : config.hardHordeChanceAtMaximum()
                : config.normalHordeChanceAtMaximum();
        return minimum + progress * (maximum - minimum);
    }

    public static double zombieAlertRadius(int difficultyId, double threat) {
        return zombieAlertRadius(difficultyId, threat, false);
    }

    /**
     * Starts from one base radius shared by all tiers and grows toward the tier's maximum radius
     * as threat reaches 100.
     */
    public static double zombieAlertRadius(int difficultyId, double threat,
                                           boolean ongoingBloodMoon) {
        if (!ConfigAccess.current().moddedEnabled()
                || !ConfigAccess.current().modded().zombie().nearbyAggroEnabled()
                || difficultyId < 2 || threat < activationThreat()) {
            return 0.0D;
        }
        double progress = progression(threat);
        ThreatDirectorConfig.ZombieSection config = ConfigAccess.current().modded().zombie();
        double base = config.nearbyAlertBaseRadius();
        double maximum = difficultyId >= 3
                ? ongoingBloodMoon ? config.bloodMoonAlertMaximumRadius()
                : config.hardAlertMaximumRadius()
                : config.normalAlertMaximumRadius();
        return base + progress * (maximum - base);
    }

    public static int zombieHordeCount(int difficultyId, double threat, int randomInclusiveRoll) {
        return zombieHordeCount(difficultyId, threat, randomInclusiveRoll, false);
    }

    /**
     * The roll is clamped into 0..(maximum - minimum) and added to the minimum. For example, min
     * 3, max 6 and roll 9 give 6, while a negative roll gives 3. Unlike the other methods it
     * checks no config switch or difficulty floor, and it returns 0 when threat equals activation,
     * a point where the others already return their at-activation value.
     */
    public static int zombieHordeCount(int difficultyId, double threat,
                                       int randomInclusiveRoll, boolean ongoingBloodMoon) {
        ThreatDirectorConfig.ZombieSection config = ConfigAccess.current().modded().zombie();
        int minimum = difficultyId >= 3
                ? ongoingBloodMoon ? config.bloodMoonHordeMinimum()
                : config.hardHordeMinimum()
                : config.normalHordeMinimum();
        int maximum = difficultyId >= 3
                ? ongoingBloodMoon ? config.bloodMoonHordeMaximum()
                : config.hardHordeMaximum()
                : config.normalHordeMaximum();
        int boundedRoll = Math.max(0, Math.min(maximum - minimum, randomInclusiveRoll));
        return progression(threat) <= 0.0D ? 0 : minimum + boundedRoll;
    }

    public static double spiderCobwebChance(int difficultyId, double threat) {
        return spiderCobwebChance(difficultyId, threat, false);
    }

    /**
     * The floor here is difficulty 3, not 2, so difficulty 2 never produces cobwebs, and
     * blood-moon chances replace the ordinary ones at every allowed difficulty.
     */
    public static double spiderCobwebChance(int difficultyId, double threat,
                                            boolean ongoingBloodMoon) {
        if (!ConfigAccess.current().moddedEnabled()
                || !ConfigAccess.current().modded().spider().cobwebOnHitEnabled()
                || difficultyId < 3 || threat < activationThreat()) {
            return 0.0D;
        }
        ThreatDirectorConfig.SpiderSection config = ConfigAccess.current().modded().spider();
        double minimum = ongoingBloodMoon
                ? config.bloodMoonCobwebChanceAtActivation()
                : config.ordinaryCobwebChanceAtActivation();
        double maximum = ongoingBloodMoon
                ? config.bloodMoonCobwebChanceAtMaximum()
                : config.ordinaryCobwebChanceAtMaximum();
        return minimum + progression(threat) * (maximum - minimum);
    }

    /**
     * Non-finite input, including NaN and positive infinity, maps to the lower bound rather than
     * the upper one.
     */
    private static double clamp(double value, double minimum, double maximum) {
        if (!Double.isFinite(value)) return minimum;
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Selects both the config section and the base ranges used by the targeting methods.
     */
    public enum TargetFamily {
        SKELETON,
        ZOMBIE,
        GENERIC
    }
}
