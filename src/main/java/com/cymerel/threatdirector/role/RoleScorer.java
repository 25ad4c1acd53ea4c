/*
 * Scores how well one mob fits one tactical role as an integer from 0 to 1000, with -1 meaning
 * unusable. Each scorable role gates on mob traits. A mob that passes gets a base value plus
 * weighted traits, and health, armor, speed and path quality, each normalized into 0..1. Only
 * VANGUARD, FLANKER, HARASSER and INTERCEPTOR can score. Every other role, a dead mob, and a
 * negative or non-finite path quality give -1.
 */
package com.cymerel.threatdirector.role;

import com.cymerel.threatdirector.trait.MobProfile;
import com.cymerel.threatdirector.trait.MobTrait;

public final class RoleScorer {
  private RoleScorer() {}

  public static int score(MobProfile mob, TacticalRole role, RoleContext context) {
    if (!mob.alive()) return -1;
    double health = unit(mob.healthFraction());
    // Armor of 20 or more counts as full. Speed maps 0.2 to 0 and 0.35 to 1, so 0.25 gives 0.333.
    double armor = unit(mob.armor() / 20.0);
    double speed = unit((mob.movementSpeed() - 0.2) / 0.15);
    double path = pathFor(role, context);
    if (path < 0) return -1;

    double rawScore =
        switch (role) {
          // Explosive melee mobs are excluded. A tanky mob at full health with armor 10 and path 1
          // scores 250 + 180 + 220 + 60 + 100 = 810.
          case VANGUARD ->
              mob.has(MobTrait.MELEE) && !mob.has(MobTrait.EXPLOSIVE)
                  ? 250
                      + 180 * yes(mob, MobTrait.TANKY)
                      + 220 * health
                      + 120 * armor
                      + 100 * path
                      - 120 * yes(mob, MobTrait.FAST)
                      - 80 * yes(mob, MobTrait.CLIMBING)
                  : -1;
          case FLANKER ->
              closeThreat(mob) && mobileFlanker(mob, speed)
                  ? 180
                      + 220 * yes(mob, MobTrait.FAST)
                      + 150 * yes(mob, MobTrait.CLIMBING)
                      + 100 * yes(mob, MobTrait.STEALTHY)
                      + 80 * yes(mob, MobTrait.EXPLOSIVE)
                      + 130 * speed
                      + 150 * path
                      - 100 * yes(mob, MobTrait.TANKY)
                  : -1;
          // Only the RANGED trait gates this role, and with the 600 base the score ranges from 600
          // to 980.
          case HARASSER ->
              mob.has(MobTrait.RANGED)
                  ? 600
                      + 120 * unit(mob.rangeNorm())
                      + 120 * unit(context.coverQuality())
                      + 80 * health
                      + 60 * path
                  : -1;
          case INTERCEPTOR ->
              interceptorCandidate(mob, speed)
                  ? 180
                      + 180 * yes(mob, MobTrait.FAST)
                      + 120 * yes(mob, MobTrait.CLIMBING)
                      + 160 * yes(mob, MobTrait.EXPLOSIVE)
                      + 140 * speed
                      + 160 * path
                      + 60 * health
                  : -1;
          default -> -1;
        };
    if (rawScore < 0) return -1;
    // A flanker with every bonus reaches 1010 before this cap. An interceptor maxes out at exactly
    // 1000.
    return (int) Math.round(Math.min(1000.0, rawScore));
  }

  private static boolean closeThreat(MobProfile mob) {
    return mob.has(MobTrait.MELEE) || mob.has(MobTrait.EXPLOSIVE);
  }

  /**
   * A speed of 0.25 or more (norm 0.333, at least 0.33) qualifies without any of the listed
   * traits.
   */
  private static boolean mobileFlanker(MobProfile mob, double speedNorm) {
    return mob.has(MobTrait.FAST)
        || mob.has(MobTrait.CLIMBING)
        || mob.has(MobTrait.STEALTHY)
        || speedNorm >= 0.33;
  }

  private static boolean interceptorCandidate(MobProfile mob, double speedNorm) {
    return mob.has(MobTrait.FAST)
        || mob.has(MobTrait.CLIMBING)
        || mob.has(MobTrait.EXPLOSIVE)
        || speedNorm >= 0.33;
  }

  private static double pathFor(TacticalRole role, RoleContext context) {
    double value =
        switch (role) {
          case VANGUARD -> context.vanguardPathQuality();
          case FLANKER -> context.flankerPathQuality();
          case HARASSER -> context.harasserPathQuality();
          case INTERCEPTOR -> context.interceptorPathQuality();
          default -> -1;
        };
    // Negative or non-finite values mean unreachable. Other values are clamped, so 1.5 counts as
    // 1.
    return Double.isFinite(value) && value >= 0 ? unit(value) : -1;
  }

  private static double yes(MobProfile mob, MobTrait trait) {
    return mob.has(trait) ? 1.0 : 0.0;
  }

  private static double unit(double value) {
    // Non-finite inputs count as 0 so that NaN never reaches the weighted sum.
    if (!Double.isFinite(value)) return 0;
    return Math.max(0.0, Math.min(1.0, value));
  }
}
