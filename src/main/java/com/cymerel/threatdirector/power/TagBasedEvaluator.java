/*
 * Turns the snapshot's utility potential into a single UTILITY contribution.
 */
package com.cymerel.threatdirector.power;

import java.util.List;

public final class TagBasedEvaluator implements PowerEvaluator {
    @Override public String id() { return "generic:tags"; }
    @Override public int priority() { return 150; }
    @Override
    public List<PowerContribution> evaluate(PlayerPowerSnapshot snapshot) {
        // A non-finite potential counts as 0, and the value is clamped to [0,1], so 0.4 yields
        // 2000 milli-points.
        double value = Double.isFinite(snapshot.utilityPotential()) ? snapshot.utilityPotential() : 0.0;
        return List.of(new PowerContribution(PowerAxis.UTILITY, "tags.utility",
            (int) Math.round(5_000.0 * Math.max(0.0, Math.min(1.0, value))), 1.0,
            "Semantic item/effect tags"));
    }
}
