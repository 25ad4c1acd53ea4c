/*
 * Named areas around a player that plans and frames target.
 */
package com.cymerel.threatdirector.tactical;

public enum TacticalSector {
    FRONT,
    REAR,
    LEFT,
    RIGHT,
    UPPER,
    LOWER,
    ESCAPE_PRIMARY,
    ESCAPE_SECONDARY,
    COVER,
    RESERVE
}
