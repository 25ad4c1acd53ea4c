/*
 * Turns a player snapshot into a single OFFENSE contribution by estimating melee and ranged damage
 * per second, keeping the larger of the two, and adding a smaller bonus for effective range. Each
 * numeric input is first forced to a finite, non-negative value, so a NaN or infinite snapshot
 * field counts as zero instead of corrupting the score.
 */
package com.cymerel.threatdirector.power;

import java.util.List;

public final class VanillaWeaponEvaluator implements PowerEvaluator {
  @Override
  public String id() {
    return "vanilla:weapon";
  }

  @Override
  public int priority() {
    return 110;
  }

  @Override
  public List<PowerContribution> evaluate(PlayerPowerSnapshot snapshot) {
    double meleeDps =
        finiteNonNegative(snapshot.baseAttackDamage())
            * clamp(finiteNonNegative(snapshot.attackSpeed()), 0.1, 4.0);
    // Full reliability needs a loaded projectile, infinite projectiles, or at least 8 projectiles.
    // 1 to 7 projectiles give 0.6, and none gives 0, which zeroes rangedDps.
    double ammunitionReliability =
        snapshot.projectileLoaded()
                || snapshot.infiniteProjectiles()
                || snapshot.projectileCount() >= 8
            ? 1.0
            : snapshot.projectileCount() > 0 ? 0.6 : 0.0;
    // Charge time is floored at 0.25 so the divisor is never zero. For example, damage 9, charge
    // 1.0 and reliability 0.6 give 5.4.
    double rangedDps =
        finiteNonNegative(snapshot.projectileDamage())
            / Math.max(0.25, finiteNonNegative(snapshot.projectileChargeSeconds()))
            * ammunitionReliability;
    // Maps 2 DPS to 0 and 18 DPS to 1. For example, damage 6 times speed 1.6 is 9.6, which gives
    // (9.6 - 2) / 16 = 0.475.
    double dpsNorm = clamp01((Math.max(meleeDps, rangedDps) - 2.0) / 16.0);
    double rangeNorm = clamp01((finiteNonNegative(snapshot.effectiveRange()) - 3.0) / 21.0);
    // DPS adds up to 26,000 and range up to 4,000 (full at 24), so points fall in 0..30,000. A
    // dpsNorm of 0.475 at range 3 gives 12,350.
    int points = (int) Math.round(26_000.0 * dpsNorm + 4_000.0 * rangeNorm);
    return List.of(
        new PowerContribution(
            PowerAxis.OFFENSE,
            "weapon.primary",
            points,
            1.0,
            "Best sustainable melee/ranged option"));
  }

  private static double finiteNonNegative(double value) {
    return Double.isFinite(value) ? Math.max(0.0, value) : 0.0;
  }

  private static double clamp(double value, double min, double max) {
    return Math.max(min, Math.min(max, value));
  }

  private static double clamp01(double value) {
    return clamp(value, 0.0, 1.0);
  }
}
