/*
 * Read-only view of one tracked encounter, built by inspectEncounter from the live controller and
 * the original request's faction, operation and region.
 */
package com.cymerel.threatdirector.api.v1;

public record EncounterSnapshot(EncounterHandle handle, String phase, int livingParticipants, int remainingThreatBudget,
                                int initialThreatBudget, boolean active, String factionId, String operationType,
                                String regionId) {}
