/*
 * Holds each intermediate component of an intensity calculation next to the resulting target
 * intensity.
 */
package com.cymerel.threatdirector.power;

public record AdventureIntensityBreakdown(
        double groupPower,
        double environment,
        double readiness,
        double distress,
        double load,
        double playTimeProgress,
        double experienceProgress,
        double progression,
        double targetIntensity) {
}
