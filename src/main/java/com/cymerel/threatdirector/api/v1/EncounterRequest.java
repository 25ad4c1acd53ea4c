/*
 * Holds everything a caller supplies when asking for an encounter, normalized in the constructor
 * so later code can read every collection and Optional without null checks.
 */
package com.cymerel.threatdirector.api.v1;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public record EncounterRequest(
        UUID sourceId,
        String factionId,
        String operationType,
        Set<UUID> targetPlayers,
        String regionId,
        Optional<UUID> captainId,
        Optional<UUID> captainEntityId,
        double strategicPriority,
        PressureProfile desiredPressure,
        Set<String> preferredMobFamilies,
        Set<UUID> requiredParticipants,
        int maximumParticipants,
        boolean allowReinforcements,
        boolean allowBreach,
        boolean highValueCaptain,
        boolean prioritizeCaptainSurvival,
        StrategicThreatContext strategicContext) {

    public EncounterRequest {
        // Blank or missing identity strings, pressure or context make construction fail at once
        // rather than producing a partial request.
        if (sourceId == null || factionId == null || factionId.isBlank() || operationType == null
                || operationType.isBlank() || regionId == null || regionId.isBlank()
                || desiredPressure == null || strategicContext == null) {
            throw new IllegalArgumentException("Encounter request identity and context are required");
        }
        // Set.copyOf takes an unmodifiable snapshot, so later changes to the caller's set have no
        // effect; a set holding a null element throws here.
        targetPlayers = Set.copyOf(targetPlayers == null ? Set.of() : targetPlayers);
        captainId = captainId == null ? Optional.empty() : captainId;
        captainEntityId = captainEntityId == null ? Optional.empty() : captainEntityId;
        preferredMobFamilies = Set.copyOf(preferredMobFamilies == null ? Set.of() : preferredMobFamilies);
        requiredParticipants = Set.copyOf(requiredParticipants == null ? Set.of() : requiredParticipants);
        // Forced into 0..1, e.g. 1.7 becomes 1.0 and -0.2 becomes 0.0.
        strategicPriority = Math.max(0.0, Math.min(1.0, strategicPriority));
        // Zero or negative limits become 1, so at least one participant is always allowed.
        maximumParticipants = Math.max(1, maximumParticipants);
    }
}
