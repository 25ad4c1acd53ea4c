/*
 * Scores shield, healing, regeneration, absorption, totem and food into one DEFENSE and five
 * SUSTAIN contributions, each a fixed maximum scaled by a clamped ratio.
 */
package com.cymerel.threatdirector.power;

import java.util.List;

public final class VanillaConsumableEvaluator implements PowerEvaluator {
    @Override public String id() { return "vanilla:consumables"; }
    @Override public int priority() { return 130; }

    @Override
    public List<PowerContribution> evaluate(PlayerPowerSnapshot snapshot) {
        // The shield and the totem are all-or-nothing at 4000 points each.
        int shield = snapshot.shieldUsable() ? 4_000 : 0;
        // Healing saturates at 40, regeneration at 20 seconds and absorption at 20; for example,
        // 10 seconds of regeneration gives 1500.
        int healing = (int) Math.round(5_000.0 * norm(snapshot.portableHealing(), 40.0));
        int regeneration = (int) Math.round(3_000.0 * norm(snapshot.regenerationSeconds(), 20.0));
        int absorption = (int) Math.round(2_000.0 * norm(snapshot.absorptionReserve(), 20.0));
        int totem = snapshot.totemUsable() ? 4_000 : 0;
        // Food is clamped without a finiteness check: NaN still rounds to 0, but positive infinity
        // yields the full 1000.
        int food = (int) Math.round(1_000.0 * clamp01(snapshot.foodAvailability()));
        // The five SUSTAIN items can total 15000 on their own, which equals that axis's default
        // cap.
        return List.of(
            new PowerContribution(PowerAxis.DEFENSE, "defense.shield", shield, 1.0, "Usable shield"),
            new PowerContribution(PowerAxis.SUSTAIN, "consumable.healing", healing, 1.0, "Portable healing"),
            new PowerContribution(PowerAxis.SUSTAIN, "effect.regeneration", regeneration, 1.0, "Regeneration reserve"),
            new PowerContribution(PowerAxis.SUSTAIN, "effect.absorption", absorption, 1.0, "Absorption reserve"),
            new PowerContribution(PowerAxis.SUSTAIN, "consumable.totem", totem, 1.0, "Usable totem"),
            new PowerContribution(PowerAxis.SUSTAIN, "consumable.food", food, 1.0, "Food availability")
        );
    }

    /**
     * Non-finite values become 0 before clamping.
     */
    private static double norm(double value, double denominator) {
        return clamp01(Double.isFinite(value) ? value / denominator : 0.0);
    }

    private static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}
