package com.cymerel.threatdirector.performance;

/**
 * One measured server load observation.
 * <p>
 * MSPT is the TPS-equivalent signal for a Minecraft server: when average tick time exceeds the
 * 50 ms vanilla budget, a 20 TPS server cannot sustain its target exactly. The capacity ratios
 * catch bursts that become harmful before the rolling average has finished reacting.</p>
 */
public record LoadSample(
        long serverTick,
        double meanMspt,
        double p95Mspt,
        double hostileEntityRatio,
        double activeControllerRatio,
        double planningQueueRatio
) {
    /** Conservative view that reacts to both sustained load and a high tail. */
    public double effectiveMspt() {
        // The p95 is weighted at 0.80, so a 60 ms tail alone reads as 48 ms. A steady mean still
        // dominates when it is higher.
        return Math.max(finite(meanMspt), finite(p95Mspt) * 0.80);
    }

    /** The worst normalized hard capacity, where 1.0 is exactly at its configured limit. */
    public double capacityRatio() {
        // Whichever capacity is closest to its limit decides.
        return Math.max(finite(hostileEntityRatio),
                Math.max(finite(activeControllerRatio), finite(planningQueueRatio)));
    }

    private static double finite(double value) {
        // Non-finite or negative readings become 0, so a bad measurement never raises the level.
        return Double.isFinite(value) ? Math.max(0.0, value) : 0.0;
    }
}
