/*
 * Estimates how much armor and toughness reduce a fixed 8-point hit and reports it as one DEFENSE
 * contribution.
 */
package com.cymerel.threatdirector.power;

import java.util.List;

public final class VanillaArmorEvaluator implements PowerEvaluator {
    private static final double REPRESENTATIVE_HIT = 8.0;

    @Override
    public String id() {
        return "vanilla:armor";
    }

    @Override
    public int priority() {
        return 100;
    }

    @Override
    public List<PowerContribution> evaluate(PlayerPowerSnapshot snapshot) {
        double armor = finiteNonNegative(snapshot.armor());
        double toughness = finiteNonNegative(snapshot.armorToughness());
        // More toughness enlarges the divisor and so lowers the armor the hit subtracts; effective
        // armor is at least a fifth of raw armor and at most 20.
        double denominator = 2.0 + toughness / 4.0;
        double effectiveArmor = Math.min(
            20.0,
            Math.max(armor / 5.0, armor - REPRESENTATIVE_HIT / denominator)
        );
        // Armor 20 with toughness 8 gives 8 / 4 = 2, effective armor 18, reduction 0.72 and 25000
        // * 0.9 = 22500 points; full points need a reduction of 0.80, which is effective armor 20.
        double reduction = effectiveArmor / 25.0;
        int points = (int) Math.round(25_000.0 * clamp01(reduction / 0.80));
        return List.of(new PowerContribution(PowerAxis.DEFENSE, "armor.physical", points, 1.0,
            "Vanilla armor/toughness reduction against an 8 point hit"));
    }

    private static double finiteNonNegative(double value) {
        return Double.isFinite(value) ? Math.max(0.0, value) : 0.0;
    }

    private static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}
