/*
 * Immutable snapshot of the signals PatternSelector reads to gate and score each tactical pattern.
 */
package com.cymerel.threatdirector.pattern;

import com.cymerel.threatdirector.director.EncounterState;

import java.util.Map;
import java.util.Optional;

/** Immutable world signals used by the multi-pattern tactical selector. */
public record PatternContext(
        EncounterState state,
        double intensity,
        int livingMobs,
        int flankerCandidates,
        double oppositePairDot,
        double openness,
        double roleReadiness,
        double lineOfAdvanceQuality,
        boolean interceptorAvailable,
        double escapeRouteConfidence,
        double movementPersistence,
        double interceptorPathQuality,
        double runsStraightMemory,
        int remainingThreat,
        long nowTick,
        Map<PatternId, Long> cooldownUntil,
        Optional<PatternId> previousPattern
) {
    public PatternContext {
        // Map.copyOf makes an unmodifiable copy, so later edits to the caller's map cannot change
        // a cooldown check; it throws on a null map, key or value.
        cooldownUntil = Map.copyOf(cooldownUntil);
        // A null previous pattern becomes empty, so previousPenalty can call filter on it without
        // a null check.
        previousPattern = previousPattern == null ? Optional.empty() : previousPattern;
    }
}
