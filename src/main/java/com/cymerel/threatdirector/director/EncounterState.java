/*
 * Encounter phases; the state machine's table fixes which may follow which.
 */
package com.cymerel.threatdirector.director;

public enum EncounterState {
    DORMANT,
    STALKING,
    POSITIONING,
    ENGAGING,
    CLIMAX,
    RELIEF,
    COOLDOWN,
    SEARCHING,
    RETREATING,
    ABORTED
}
