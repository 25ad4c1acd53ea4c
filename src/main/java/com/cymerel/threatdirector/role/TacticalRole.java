package com.cymerel.threatdirector.role;

/**
 * Tactical responsibilities consumed by {@link RoleAssignmentSystem}.
 */
public enum TacticalRole {
  /**
   * Only the first four roles are scored by RoleScorer; the rest always score -1.
   */
  VANGUARD,
  FLANKER,
  HARASSER,
  INTERCEPTOR,
  DISRUPTOR,
  BREACHER,
  RESERVE,
  SCOUT
}
