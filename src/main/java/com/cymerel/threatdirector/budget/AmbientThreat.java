/*
 * Scales a mob's threat cost by distance: full cost while attacking its target, otherwise 75, 50
 * or 25 percent within distances 16, 32 and 48, then nothing.
 */
package com.cymerel.threatdirector.budget;

public final class AmbientThreat {
    private AmbientThreat() {}

    public static int charge(int baseCost, double distance, boolean attackingTarget) {
        if (attackingTarget) return Math.max(0, baseCost);
        double multiplier = distance <= 16 ? 0.75 : distance <= 32 ? 0.5 : distance <= 48 ? 0.25 : 0.0;
        return (int) Math.round(Math.max(0, baseCost) * multiplier);
    }
}
