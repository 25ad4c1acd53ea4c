/*
 * Turns a snapshot of group power, environment, health and progress signals into a target
 * intensity from 0 to 100. It also offers two smoothing helpers that move a live value toward that
 * target, and a band hysteresis that maps the value to a stable band. calculate combines the
 * individual power scores through groupPower and strongestPower, mixes weighted components that
 * are each clamped to [0,1], and returns them with the target in a breakdown. Inputs pass through
 * unit or finiteNonNegative, so NaN or infinite signals count as zero. Hysteresis is the only
 * stateful part: it keeps the current band and two pending tick counters across update calls.
 */
package com.cymerel.threatdirector.power;

import java.util.List;
import java.util.Objects;

public final class AdventureIntensityCalculator {
    private AdventureIntensityCalculator() {
    }

    /** Returns a group-aware breakdown whose target intensity lies in the inclusive range [0, 100]. */
    public static AdventureIntensityBreakdown calculate(AdventureSignals signals) {
        // Caps of 10, 10 and 30 make groupScale, contextScale and stressScale exactly 1.0, so the
        // default weights apply unscaled.
        return calculate(signals, 10.0, 10.0, 30.0);
    }

    public static AdventureIntensityBreakdown calculate(
            AdventureSignals signals,
            double groupCap,
            double contextCap,
            double stressPenaltyCap) {
        double groupPower = groupPower(signals.individualPowerScores());
        double strongestPower = strongestPower(signals.individualPowerScores());
        // The environment weights sum to 1.0, and each signal is clamped to [0,1], so the result
        // stays within [0,1].
        double environment = 0.25 * unit(signals.night())
                + 0.20 * unit(signals.darkness())
                + 0.18 * unit(signals.dimensionThreat())
                + 0.12 * unit(signals.biomeThreat())
                + 0.10 * unit(signals.depth())
                + 0.05 * unit(signals.lowVisibility())
                + 0.10 * unit(signals.outsideSafeArea());

        // Readiness reaches its 0.55 share after 12000 ticks without a dangerous encounter and its
        // 0.25 share after 2400 ticks without combat. A high recent EMA shrinks the last 0.20
        // share: an EMA of 75 contributes 0.05. Negative tick counts clamp to 0.
        double readiness = 0.55 * unit(signals.ticksSinceDangerousEncounter() / 12000.0)
                + 0.25 * unit(signals.ticksSinceCombat() / 2400.0)
                + 0.20 * (1.0 - unit(signals.recentIntensityEma() / 100.0));

        // Progression is only reported in the breakdown; the target below weights the two progress
        // signals itself, at 0.25 and 0.15.
        double progression = 0.6 * unit(signals.playTimeProgress())
                + 0.4 * unit(signals.experienceProgress());

        // The floor of 1.0 keeps the divisions below away from zero when maxHealth is zero,
        // negative or non-finite.
        double maxHealth = Math.max(1.0, finiteNonNegative(signals.maxHealth()));
        // Absorption counts for at most half of maxHealth: max 20, health 10 and absorption 16
        // give 10 + 10 = 20, so missingHealth is 0.
        double effectiveHealth = finiteNonNegative(signals.currentHealth())
                + Math.min(finiteNonNegative(signals.absorption()), maxHealth * 0.5);
        double missingHealth = 1.0 - unit(effectiveHealth / maxHealth);
        // Death memory decays from 1.0 at death to about 0.37 after 12000 ticks; negative tick
        // counts are treated as zero.
        double deathMemory = signals.hasRecentDeath()
                ? StrictMath.exp(-Math.max(0L, signals.ticksSinceDeath()) / 12000.0)
                : 0.0;
        // The distress weights sum to 1.0. The damage term saturates once the damage taken equals
        // maxHealth.
        double distress = 0.5 * missingHealth
                + 0.3 * unit(signals.damageTakenLast200Ticks() / maxHealth)
                + 0.2 * deathMemory;

        // Load takes the larger of the two load signals, not their sum.
        double load = Math.max(unit(signals.entityLoad()), unit(signals.planningLoad()));
        // Each cap is divided by its default, so it scales its term linearly; a zero, negative or
        // non-finite cap gives a scale of 0 and drops that term.
        double groupScale = finiteNonNegative(groupCap) / 10.0;
        double contextScale = finiteNonNegative(contextCap) / 10.0;
        double stressScale = finiteNonNegative(stressPenaltyCap) / 30.0;
        // Uplift is what the other members add beyond the strongest one; with a single member
        // groupPower equals strongestPower, so the uplift is 0.
        double groupUplift = Math.max(0.0, groupPower - strongestPower);
        // With default caps: strongest 0.6, no uplift, environment 0.5, readiness 1.0, and no
        // distress, load or progress give 0.05 + 0.30 + 0.11 + 0.13 = 0.59, so the target is 59.
        // The outer unit clamps overshoot and negative sums into [0,1] before scaling to 100.
        double target = 100.0 * unit(0.05
                + 0.50 * strongestPower
                + 0.50 * groupUplift * groupScale
                + (0.22 * environment + 0.13 * readiness) * contextScale
                - 0.30 * distress * stressScale
                - 0.15 * load
                + 0.25 * unit(signals.playTimeProgress())
                + 0.15 * unit(signals.experienceProgress()));

        return new AdventureIntensityBreakdown(
                groupPower,
                environment,
                readiness,
                distress,
                load,
                unit(signals.playTimeProgress()),
                unit(signals.experienceProgress()),
                progression,
                target);
    }

    /**
     * Takes the strongest normalized score and fills the remaining gap to 1.0 by 1 - e^(-0.6 * sum
     * of the rest), so extra members help with diminishing returns and never push past 1.0. Scores
     * 80 and 50 give 0.8 + 0.2 * (1 - e^-0.3) ≈ 0.852.
     */
    public static double groupPower(List<Double> individualScores) {
        if (individualScores == null || individualScores.isEmpty()) {
            return 0.0;
        }
        double maximum = 0.0;
        double sum = 0.0;
        int count = 0;
        for (Double score : individualScores) {
            // Scores are divided by 100 and clamped, so 150 counts as 1.0 and a negative score as
            // 0.
            if (score != null && Double.isFinite(score)) {
                double normalized = unit(score / 100.0);
                maximum = Math.max(maximum, normalized);
                sum += normalized;
                count++;
            }
        }
        // Reached when every entry is null or non-finite.
        if (count == 0) {
            return 0.0;
        }
        double others = Math.max(0.0, sum - maximum);
        return unit(maximum + (1.0 - maximum) * (1.0 - StrictMath.exp(-0.6 * others)));
    }

    /** Exponential moving average that rises slowly and falls four times faster. */
    public static double smooth(double current, double target, long deltaTicks) {
        // Elapsed ticks are clamped to [0, 200], so a long gap moves the value no further than 200
        // ticks would. Over 200 ticks the alpha is 1 - e^(-1/6) ≈ 0.154 when rising and 1 -
        // e^(-2/3) ≈ 0.487 when falling.
        long boundedDelta = Math.max(0L, Math.min(200L, deltaTicks));
        double tau = target >= current ? 1200.0 : 300.0;
        double alpha = 1.0 - StrictMath.exp(-boundedDelta / tau);
        // The result is clamped to [0,100] even if current starts outside that range.
        return clamp(current + alpha * (target - current), 0.0, 100.0);
    }

    /** Compounds a per-sample-interval alpha over the elapsed ticks; falling uses four times the alpha. */
    public static double smooth(
            double current,
            double target,
            long deltaTicks,
            int sampleIntervalTicks,
            double configuredAlpha) {
        // Keeping alpha within [1e-6, 1] keeps the base of pow below within [0, 1).
        double baseAlpha = clamp(configuredAlpha, 1.0E-6, 1.0);
        if (target < current) {
            // Falling multiplies alpha by four, capped at 1: 0.1 becomes 0.4, and 0.3 becomes 1.0,
            // which lands on the target whenever any ticks elapsed.
            baseAlpha = Math.min(1.0, baseAlpha * 4.0);
        }
        // Dividing in floating point keeps partial intervals. The sample interval is at least one
        // tick, guarding against zero or negative values.
        double intervals = (double) Math.max(0L, deltaTicks) / Math.max(1, sampleIntervalTicks);
        // For a fixed target, compounding makes the result independent of how ticks are split
        // across calls: alpha 0.1 with 20-tick samples over 40 ticks gives 1 - 0.9^2 = 0.19.
        double effectiveAlpha = 1.0 - StrictMath.pow(1.0 - baseAlpha, intervals);
        return clamp(current + effectiveAlpha * (target - current), 0.0, 100.0);
    }

    /**
     * Filters and scales scores the same way as groupPower; a null list or no usable entry gives
     * 0.
     */
    private static double strongestPower(List<Double> individualScores) {
        if (individualScores == null) {
            return 0.0;
        }
        return individualScores.stream()
                .filter(Objects::nonNull)
                .filter(Double::isFinite)
                .mapToDouble(score -> unit(score / 100.0))
                .max()
                .orElse(0.0);
    }

    private static double finiteNonNegative(double value) {
        return Double.isFinite(value) ? Math.max(0.0, value) : 0.0;
    }

    /**
     * Non-finite values become 0 rather than being clamped, so positive infinity counts as 0, not
     * 1.
     */
    private static double unit(double value) {
        return clamp(Double.isFinite(value) ? value : 0.0, 0.0, 1.0);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /** 200-tick upward delay and 40-tick downward delay, with a high-distress bypass when stepping down. */
    public static final class Hysteresis {
        /**
         * band is the committed band; each pending counter adds up the ticks spent wanting a move
         * in its direction and resets when a step is taken or the wanted direction changes.
         */
        private IntensityBand band;
        private int pendingUpTicks;
        private int pendingDownTicks;

        public Hysteresis(IntensityBand initialBand) {
            this.band = initialBand;
        }

        /**
         * Uses a 10-point margin for stepping down.
         */
        public IntensityBand update(double intensity, double distress, int elapsedTicks) {
            return update(intensity, distress, elapsedTicks, 10.0);
        }

        public IntensityBand update(
                double intensity,
                double distress,
                int elapsedTicks,
                double hysteresisPoints) {
            // Stepping up uses the plain thresholds, while stepping down needs intensity to fall a
            // margin below the current band's lower threshold.
            IntensityBand desiredUp = upwardBand(intensity);
            IntensityBand desiredDown = downwardBand(
                    intensity,
                    band,
                    Math.max(0.0, hysteresisPoints));

            // Only one band is crossed per step: from LOW at intensity 95, reaching TACTICAL takes
            // 200 ticks and HIGH another 200. Negative elapsed ticks add nothing.
            if (desiredUp.ordinal() > band.ordinal()) {
                pendingDownTicks = 0;
                pendingUpTicks += Math.max(0, elapsedTicks);
                if (pendingUpTicks >= 200) {
                    band = IntensityBand.values()[band.ordinal() + 1];
                    pendingUpTicks = 0;
                }
                return band;
            }

            // With a margin of 10, HIGH steps down only below 55; distress of 0.65 or more drops
            // the band on the first such call without waiting 40 ticks.
            if (desiredDown.ordinal() < band.ordinal()) {
                pendingUpTicks = 0;
                pendingDownTicks += Math.max(0, elapsedTicks);
                if (distress >= 0.65 || pendingDownTicks >= 40) {
                    band = IntensityBand.values()[band.ordinal() - 1];
                    pendingDownTicks = 0;
                }
                return band;
            }

            // In the dead zone between the up and down thresholds both counters reset, so a
            // pending move must be wanted without interruption.
            pendingUpTicks = 0;
            pendingDownTicks = 0;
            return band;
        }

        public IntensityBand band() {
            return band;
        }

        private static IntensityBand upwardBand(double intensity) {
            return IntensityBand.fromIntensity(intensity);
        }

        private static IntensityBand downwardBand(
                double intensity,
                IntensityBand current,
                double hysteresisPoints) {
            // The caller raises a negative margin to 0, so a step down never starts above a band's
            // own threshold; LOW has no lower band.
            return switch (current) {
                case EXTREME -> intensity < 85.0 - hysteresisPoints
                        ? IntensityBand.HIGH
                        : IntensityBand.EXTREME;
                case HIGH -> intensity < 65.0 - hysteresisPoints
                        ? IntensityBand.TACTICAL
                        : IntensityBand.HIGH;
                case TACTICAL -> intensity < 40.0 - hysteresisPoints
                        ? IntensityBand.LOW
                        : IntensityBand.TACTICAL;
                case LOW -> IntensityBand.LOW;
            };
        }
    }
}
