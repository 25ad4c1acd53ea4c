package com.cymerel.threatdirector.performance;

/** State transition result returned by {@link PerformanceGovernor}. */
public record GovernorUpdate(
        int previousLevel,
        int currentLevel,
        int desiredLevel,
        boolean changed,
        GovernorLimits limits
) {}
