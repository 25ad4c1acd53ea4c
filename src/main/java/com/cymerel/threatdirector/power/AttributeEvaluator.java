/*
 * Turns max health, movement speed and reach into one SUSTAIN and two MOBILITY contributions, each
 * scaled linearly and clamped to a fixed point range.
 */
package com.cymerel.threatdirector.power;

import java.util.List;

public final class AttributeEvaluator implements PowerEvaluator {
    @Override public String id() { return "vanilla:attributes"; }
    @Override public int priority() { return 140; }

    @Override
    public List<PowerContribution> evaluate(PlayerPowerSnapshot snapshot) {
        // Health saturates at 40, so 20 max health yields 2500 milli-points.
        int health = (int) Math.round(5000.0 * norm(snapshot.maxHealth(), 40.0));
        // Speed counts only above 0.1 and saturates at 0.2: a speed of 0.13 gives 7000 * 0.3 =
        // 2100.
        int speed = (int) Math.round(7000.0 * clamp01((finite(snapshot.movementSpeed()) - 0.1) / 0.1));
        // Reach counts above 3 and saturates at 6, so a reach of 4.5 gives 1500.
        int reach = (int) Math.round(3000.0 * clamp01((finite(snapshot.reach()) - 3.0) / 3.0));
        return List.of(
            new PowerContribution(PowerAxis.SUSTAIN, "attribute.max_health", health, 1.0, "Maximum health"),
            new PowerContribution(PowerAxis.MOBILITY, "attribute.speed", speed, 1.0, "Movement speed above baseline"),
            new PowerContribution(PowerAxis.MOBILITY, "attribute.reach", reach, 1.0, "Interaction/attack reach")
        );
    }
    /**
     * Non-finite or negative inputs become 0.
     */
    private static double finite(double v) { return Double.isFinite(v) ? Math.max(0.0, v) : 0.0; }
    private static double norm(double v, double d) { return clamp01(finite(v) / d); }
    private static double clamp01(double v) { return Math.max(0.0, Math.min(1.0, v)); }
}
