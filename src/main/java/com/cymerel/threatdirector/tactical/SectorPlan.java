/*
 * Holds a planner's output and reports whether it should give way to vanilla navigation.
 */
package com.cymerel.threatdirector.tactical;

import java.util.List;
import java.util.Optional;

public record SectorPlan(TacticalFrame frame, List<CandidatePosition> candidates, int operationsUsed,
                         boolean vanillaNavigationFallback) {
    public SectorPlan {
        // Stores an unmodifiable copy, so later changes to the caller's list do not affect the
        // plan.
        candidates = List.copyOf(candidates);
    }

    public Optional<CandidatePosition> best() {
        // The planner sorts candidates best-first, so the head is the top score.
        return candidates.isEmpty() ? Optional.empty() : Optional.of(candidates.get(0));
    }
}
