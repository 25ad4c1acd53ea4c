/*
 * Pairs an accepted contribution with its evaluator id and its capped, confidence-scaled
 * milli-points.
 */
package com.cymerel.threatdirector.power;

public record ScoredContribution(String evaluatorId, PowerContribution contribution,
    int effectiveMilliPoints) {}
