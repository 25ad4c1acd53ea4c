/*
 * Breach modes. The planner denies DISABLED outright, and only SOFT_BLOCKS_ONLY and
 * PLAYER_PLACED_PROTECTION add per-block restrictions.
 */
package com.cymerel.threatdirector.breach;

public enum BreachPolicy {
    DISABLED,
    SOFT_BLOCKS_ONLY,
    DISTANCE_FROM_SPAWN,
    PLAYER_PLACED_PROTECTION,
    FULL_CONFIGURED
}
