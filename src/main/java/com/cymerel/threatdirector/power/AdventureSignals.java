/*
 * Bundles the per-update inputs that AdventureIntensityCalculator.calculate reads: member power
 * scores, environment and recency signals, health and damage, load, and progress.
 */
package com.cymerel.threatdirector.power;

import java.util.List;

public record AdventureSignals(
        List<Double> individualPowerScores,
        double night,
        double darkness,
        double dimensionThreat,
        double biomeThreat,
        double depth,
        double lowVisibility,
        double outsideSafeArea,
        long ticksSinceDangerousEncounter,
        long ticksSinceCombat,
        double recentIntensityEma,
        double maxHealth,
        double currentHealth,
        double absorption,
        double damageTakenLast200Ticks,
        boolean hasRecentDeath,
        long ticksSinceDeath,
        double entityLoad,
        double planningLoad,
        double playTimeProgress,
        double experienceProgress) {
    public AdventureSignals {
        // List.copyOf stores an immutable copy that is independent of the caller's list, and it
        // throws on a null list or a null element.
        individualPowerScores = List.copyOf(individualPowerScores);
    }
}
