package com.cymerel.threatdirector.performance;

/** Work limits derived from one governor degradation level. */
public record GovernorLimits(
        int level,
        int decisionIntervalTicks,
        int terrainRefreshTicks,
        int candidateLimit,
        int escapeDirectionCount,
        double activeControllerFactor,
        double threatBudgetFactor,
        boolean allowNewEncounters,
        boolean allowPatterns,
        boolean vanillaOnly
) {}
