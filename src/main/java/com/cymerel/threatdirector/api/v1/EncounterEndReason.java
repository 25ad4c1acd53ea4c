/*
 * Reasons a caller gives to cancelEncounter; the name becomes the abort event's detail.
 */
package com.cymerel.threatdirector.api.v1;

public enum EncounterEndReason {
    STRATEGIC_ABORT, OBJECTIVE_LOST, OPERATION_EXPIRED, ADMINISTRATIVE, WORLD_CLOSED
}
