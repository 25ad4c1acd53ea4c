/*
 * Captures one tick's view of an encounter, which the state machine reads to choose a transition;
 * both UUIDs must be non-null.
 */
package com.cymerel.threatdirector.director;

import java.util.Objects;
import java.util.UUID;

public record EncounterSnapshot(
        UUID encounterId,
        UUID targetPlayer,
        long nowTick,
        double intensity,
        int remainingThreat,
        int initialThreat,
        int livingMobs,
        int positionedMobs,
        long contactAgeTicks,
        boolean startRequested,
        boolean targetValid,
        boolean sameDimension,
        int performanceLevel,
        boolean navigationViable,
        boolean targetInProtectedZone,
        double distress,
        boolean pressureDisengaged,
        boolean retreatComplete,
        boolean cleanupComplete,
        boolean climaxEnabled
) {
    public EncounterSnapshot {
        Objects.requireNonNull(encounterId, "encounterId");
        Objects.requireNonNull(targetPlayer, "targetPlayer");
    }

    /**
     * Fraction of threat left, clamped to 0..1, and 0 when initialThreat is zero or negative.
     * Example: 30 left of 120 gives 0.25, which ENGAGING and CLIMAX treat as depleted.
     */
    public double remainingThreatRatio() {
        return initialThreat <= 0 ? 0.0D : Math.max(0.0D, Math.min(1.0D, remainingThreat / (double) initialThreat));
    }
}
