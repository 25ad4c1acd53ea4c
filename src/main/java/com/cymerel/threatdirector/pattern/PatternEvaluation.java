/*
 * Holds one pattern's gate verdict, score, fixed cost, cooldown, maximum duration and failed gate
 * names.
 */
package com.cymerel.threatdirector.pattern;

import java.util.List;

/** Explainable score for one tactical pattern. */
public record PatternEvaluation(
        PatternId id,
        boolean eligible,
        int score,
        int threatCost,
        long cooldownTicks,
        long maximumDurationTicks,
        List<String> reasons
) {
    public PatternEvaluation {
        // The list is copied, so the caller's list cannot change it afterwards.
        reasons = List.copyOf(reasons);
    }
}
