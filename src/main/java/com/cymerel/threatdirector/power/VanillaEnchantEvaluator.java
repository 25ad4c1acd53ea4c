/*
 * Scores generic protection EPF as DEFENSE and expected enchantment damage as OFFENSE.
 */
package com.cymerel.threatdirector.power;

import java.util.List;

public final class VanillaEnchantEvaluator implements PowerEvaluator {
    @Override public String id() { return "vanilla:enchantments"; }
    @Override public int priority() { return 120; }

    @Override
    public List<PowerContribution> evaluate(PlayerPowerSnapshot snapshot) {
        // EPF is clamped to [0,20], so an EPF of 16 gives 6000 * 16 / 20 = 4800.
        int epf = Math.max(0, Math.min(20, snapshot.genericProtectionEpf()));
        // Non-finite or negative damage counts as 0; the bonus saturates at 5, so 2.5 gives 2500.
        double damageBonus = Double.isFinite(snapshot.expectedEnchantmentDamage())
            ? Math.max(0.0, snapshot.expectedEnchantmentDamage()) : 0.0;
        return List.of(
            new PowerContribution(PowerAxis.DEFENSE, "enchant.protection",
                (int) Math.round(6_000.0 * epf / 20.0), 1.0, "Generic protection EPF"),
            new PowerContribution(PowerAxis.OFFENSE, "enchant.damage",
                (int) Math.round(5_000.0 * Math.min(1.0, damageBonus / 5.0)), 1.0,
                "Expected enchantment damage bonus")
        );
    }
}
