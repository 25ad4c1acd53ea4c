/*
 * A player's threat reading and band name at a sampled tick; a missing ID or band, or a non-finite
 * threat, is rejected.
 */
package com.cymerel.threatdirector.api.v1;

import java.util.UUID;

public record ThreatSnapshot(UUID playerId, double threat, String intensityBand, long sampledAtTick) {
    public ThreatSnapshot {
        if (playerId == null || intensityBand == null || !Double.isFinite(threat)) {
            throw new IllegalArgumentException("Invalid threat snapshot");
        }
    }
}
