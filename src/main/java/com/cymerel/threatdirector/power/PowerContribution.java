/*
 * One evaluator's claim of milli-points on an axis for a named piece of evidence; axis and key are
 * required, and a null explanation becomes empty.
 */
package com.cymerel.threatdirector.power;

import java.util.Objects;

public record PowerContribution(PowerAxis axis, String evidenceKey, int milliPoints,
    double confidence, String explanation) {
    public PowerContribution {
        Objects.requireNonNull(axis, "axis");
        Objects.requireNonNull(evidenceKey, "evidenceKey");
        explanation = explanation == null ? "" : explanation;
    }
}
