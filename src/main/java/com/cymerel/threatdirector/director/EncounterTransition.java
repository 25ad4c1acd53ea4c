/*
 * Records one completed state change with its cause, target, encounter, tick, intensity and
 * remaining threat at that moment.
 */
package com.cymerel.threatdirector.director;

import java.util.UUID;

public record EncounterTransition(
        EncounterState from,
        EncounterState to,
        TransitionCause cause,
        UUID targetPlayer,
        UUID encounterId,
        long serverTick,
        double adventureIntensity,
        int remainingThreat
) {
}
