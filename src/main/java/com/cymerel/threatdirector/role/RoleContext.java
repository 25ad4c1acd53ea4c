package com.cymerel.threatdirector.role;

/**
 * Path-derived reachability/quality values consumed by the pure role scorer. {@code -1} means the
 * role cannot reach a useful position this cycle.
 */
public record RoleContext(
    double vanguardPathQuality,
    double flankerPathQuality,
    double harasserPathQuality,
    double interceptorPathQuality,
    double coverQuality) {
  /**
   * All path and cover qualities at 1.0; used for mobs without a supplied context.
   */
  public static RoleContext fullyReachable() {
    return new RoleContext(1.0, 1.0, 1.0, 1.0, 1.0);
  }
}
