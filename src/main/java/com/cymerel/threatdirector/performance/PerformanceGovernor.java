package com.cymerel.threatdirector.performance;

import com.cymerel.threatdirector.config.ThreatDirectorConfig;

import java.util.Arrays;

/**
 * Pure degradation state machine for load-aware T.H.E.M.A.
 * <p>
 * The class intentionally contains no Minecraft, Bukkit, scheduler, or clock API. Time advances only
 * through {@link LoadSample#serverTick()}, making the entry thresholds, persistence and recovery
 * behavior fully deterministic. Degrading never needs an enormous stable history; it can react to one
 * bad second after enough consecutive bad samples. Recovery has a much larger good-sample requirement
 * so a tactical system does not flicker between states.</p>
 *
 * <p>Recovery is additionally bounded below each entry threshold, preventing oscillation exactly at a
 * boundary. Every state change carries a complete, validated {@link GovernorLimits}; the maximum stage
 * disables new encounters and switches hostiles to vanilla behavior.</p>
 */
public final class PerformanceGovernor {
    private static final long STARTUP_WARMUP_TICKS = 100L;
    private static final int EMERGENCY_SAMPLES_REQUIRED = 2;

    /**
     * Index i is the threshold for entering level i+1; values must ascend for levelFor's early
     * break.
     */
    private static final double[] CAPACITY_ENTRY =
            {0.75, 0.90, 1.00, 1.10, 1.25, 1.50};
    /**
     * Each recovery value sits below its entry value so load hovering at a boundary does not flip
     * levels.
     */
    private static final double[] CAPACITY_RECOVERY =
            {0.65, 0.80, 0.90, 1.00, 1.15, 1.35};

    private double[] msptEntry = {35.0, 40.0, 45.0, 50.0, 60.0, 100.0};
    private double[] msptRecovery = {32.0, 37.0, 42.0, 47.0, 55.0, 70.0};

    private int degradeSamples = 3;
    private int recoverSamples = 30;
    private int level;
    private int badSamples;
    private int goodSamples;
    private int emergencySamples;
    private long ignoreUntilTick = STARTUP_WARMUP_TICKS;

    public PerformanceGovernor() { this(0); }

    public PerformanceGovernor(int initialLevel) {
        // Clamped to 0..6, the range limitsFor and the threshold arrays index.
        this.level = Math.max(0, Math.min(6, initialLevel));
    }

    public PerformanceGovernor(ThreatDirectorConfig.PerformanceSection configuration) {
        this();
        configure(configuration);
    }

    /** Applies operator configuration without resetting the current level. */
    public void configure(ThreatDirectorConfig.PerformanceSection configuration) {
        double[] newEntry = {
                configuration.level1TickTimeMs(),
                configuration.level2TickTimeMs(),
                configuration.level3TickTimeMs(),
                configuration.level4TickTimeMs(),
                configuration.level5TickTimeMs(),
                configuration.level6TickTimeMs()
        };
        int newDegrade = samplesFor(configuration.degradeAfterTicks());
        int newRecover = samplesFor(configuration.recoverAfterTicks());
        // Unchanged settings return early, so a reload keeps the accumulated sample counters.
        if (Arrays.equals(msptEntry, newEntry)
                && degradeSamples == newDegrade
                && recoverSamples == newRecover) return;

        msptEntry = newEntry;
        // Recovery thresholds become 90% of entry; for example, 50 ms entry gives 45 ms recovery.
        msptRecovery = Arrays.stream(newEntry).map(value -> value * 0.90).toArray();
        degradeSamples = newDegrade;
        recoverSamples = newRecover;
        // Counters reset because they were counted against the old thresholds.
        badSamples = 0;
        goodSamples = 0;
    }

    public GovernorUpdate update(LoadSample sample) {
        int previous = level;
        double mspt = sample.effectiveMspt();
        double capacity = sample.capacityRatio();
        // The worse of tick time and capacity sets the desired level.
        int desired = Math.max(levelFor(mspt, msptEntry), levelFor(capacity, CAPACITY_ENTRY));

        // The emergency check runs before warmup, so a severe spike during startup still
        // escalates. Two consecutive samples jump straight to level 6, skipping the steps; each one
        // also counts as a bad sample for degrading step by step.
        if (mspt >= msptEntry[5] || capacity >= 1.75) {
            emergencySamples++;
            badSamples++;
            goodSamples = 0;
            if (emergencySamples >= EMERGENCY_SAMPLES_REQUIRED) {
                level = 6;
                emergencySamples = 0;
            }
            return new GovernorUpdate(previous, level, desired, previous != level, limitsFor(level));
        }
        // Warmup samples never change the level and clear all counters, so startup noise does not
        // carry over.
        if (sample.serverTick() < ignoreUntilTick) {
            badSamples = 0;
            goodSamples = 0;
            emergencySamples = 0;
            return new GovernorUpdate(previous, level, desired, false, limitsFor(level));
        }

        emergencySamples = 0;
        // Degrading goes one level per degradeSamples consecutive bad samples, even if desired is
        // several levels higher.
        if (desired > level) {
            badSamples++;
            goodSamples = 0;
            if (badSamples >= degradeSamples) {
                level++;
                badSamples = 0;
            }
        } else if (level > 0 && safeToRecover(level, mspt, capacity)) {
            emergencySamples = 0;
            goodSamples++;
            badSamples = 0;
            if (goodSamples >= recoverSamples) {
                level--;
                goodSamples = 0;
            }
        } else {
            emergencySamples = 0;
            badSamples = 0;
            goodSamples = 0;
        }
        return new GovernorUpdate(previous, level, desired, previous != level, limitsFor(level));
    }

    /** Clears level and histories, then warms up again. */
    public GovernorUpdate reset(long currentServerTick) {
        int previous = level;
        level = 0;
        badSamples = 0;
        goodSamples = 0;
        emergencySamples = 0;
        // Warmup restarts from the given tick; negative ticks are treated as 0.
        ignoreUntilTick = Math.max(0, currentServerTick) + STARTUP_WARMUP_TICKS;
        return new GovernorUpdate(previous, level, 0, previous != level, limitsFor(level));
    }

    public int level() { return level; }
    public GovernorLimits limits() { return limitsFor(level); }

    /**
     * Out-of-range levels are clamped, so the default branch is never reached.
     */
    public static GovernorLimits limitsFor(int requestedLevel) {
        return switch (Math.max(0, Math.min(6, requestedLevel))) {
            case 0 -> new GovernorLimits(0, 20, 100, 32, 16, 1.00, 1.00, true, true, false);
            case 1 -> new GovernorLimits(1, 30, 140, 28, 16, 1.00, 1.00, true, true, false);
            case 2 -> new GovernorLimits(2, 40, 200, 20, 12, 0.90, 0.90, true, true, false);
            case 3 -> new GovernorLimits(3, 60, 300, 14, 8, 0.75, 0.80, true, true, false);
            case 4 -> new GovernorLimits(4, 80, 400, 8, 4, 0.50, 0.65, true, true, false);
            case 5 -> new GovernorLimits(5, 100, 600, 4, 4, 0.25, 0.40, false, false, false);
            // MAX_VALUE intervals mean the director effectively stops scheduling work.
            case 6 -> new GovernorLimits(6, Integer.MAX_VALUE, Integer.MAX_VALUE,
                    0, 0, 0.0, 0.0, false, false, true);
            default -> throw new IllegalStateException("Unexpected governor level");
        };
    }

    private boolean safeToRecover(int currentLevel, double mspt, double capacity) {
        // Recovery thresholds are indexed by level-1 because level 0 never recovers.
        int index = currentLevel - 1;
        return mspt < msptRecovery[index] && capacity < CAPACITY_RECOVERY[index];
    }

    /**
     * Counts thresholds met in order, stopping at the first miss; for example 47 ms against the
     * defaults gives 3.
     */
    private static int levelFor(double value, double[] thresholds) {
        int result = 0;
        for (double threshold : thresholds) {
            if (value >= threshold) result++;
            else break;
        }
        return result;
    }

    private static int samplesFor(int ticks) {
        // Converts ticks to one-second samples, rounding up, with at least 1; for example 50 ticks
        // gives 3.
        return Math.max(1, (int) Math.ceil(ticks / 20.0));
    }
}
