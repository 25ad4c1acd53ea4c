/*
 * Immutable result of a pipeline run; the constructor copies every collection, and score turns
 * milli-points into points, so 42500 gives 42.5.
 */
package com.cymerel.threatdirector.power;

import java.util.List;
import java.util.Map;

public record PowerReport(int totalMilliPoints, Map<PowerAxis, Integer> axisTotals,
        List<ScoredContribution> acceptedContributions, List<String> warnings) {
    public PowerReport {
        axisTotals = Map.copyOf(axisTotals);
        acceptedContributions = List.copyOf(acceptedContributions);
        warnings = List.copyOf(warnings);
    }
    public double score() {
        return totalMilliPoints / 1000.0;
    }
}
