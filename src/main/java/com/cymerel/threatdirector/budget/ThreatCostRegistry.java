/*
 * Assigns each mob type a threat cost. Configured costs are copied into an immutable map with
 * negatives raised to 0, and a type without an entry falls back to an estimate from its profile's
 * stats and traits. The estimate is rounded up to a multiple of 100.
 */
package com.cymerel.threatdirector.budget;

import com.cymerel.threatdirector.trait.MobProfile;
import com.cymerel.threatdirector.trait.MobTrait;

import java.util.HashMap;
import java.util.Map;

public final class ThreatCostRegistry {
    private final Map<String, Integer> configuredCosts;

    public ThreatCostRegistry(Map<String, Integer> configuredCosts) {
        Map<String, Integer> copy = new HashMap<>();
        // Negative configured costs become 0.
        configuredCosts.forEach((key, cost) -> copy.put(key, Math.max(0, cost)));
        this.configuredCosts = Map.copyOf(copy);
    }

    public static ThreatCostRegistry vanillaDefaults() {
        return new ThreatCostRegistry(Map.of(
                "minecraft:zombie", 1_000,
                "minecraft:skeleton", 1_300,
                "minecraft:spider", 1_100,
                "minecraft:creeper", 1_800
        ));
    }

    public int cost(MobProfile profile) {
        Integer configured = configuredCosts.get(profile.typeId());
        // Unconfigured types are estimated without the 1.25x penalty for incomplete data.
        return configured != null ? configured : conservativeEstimate(profile, false);
    }

    public int conservativeEstimate(MobProfile profile, boolean incompleteData) {
        // Speed 0.2 or less maps to 0, speed 0.4 or more maps to 1, and the range between is
        // linear.
        double speedNorm = clamp01((finite(profile.movementSpeed()) - 0.2) / 0.2);
        double raw = 0.35
                + 0.025 * finite(profile.maxHealth())
                + 0.020 * finite(profile.armor())
                + 0.050 * finite(profile.attackDamage())
                + 0.200 * speedNorm
                + 0.350 * bool(profile.has(MobTrait.RANGED))
                + 0.450 * bool(profile.has(MobTrait.FLYING))
                + 0.800 * bool(profile.has(MobTrait.EXPLOSIVE))
                + 0.250 * bool(profile.has(MobTrait.SPELLCASTER))
                + 0.200 * bool(profile.has(MobTrait.SUPPORT));
        // The score is held to between 1 and 8 before the penalty, so estimates range from 1000 to
        // 10000. For example, health 20, armor 0, attack 3 and speed 0.25 with no traits give 0.35
        // + 0.5 + 0.15 + 0.05 = 1.05, which is 1050 and rounds up to 1100.
        raw = clamp(raw, 1.0, 8.0) * (incompleteData ? 1.25 : 1.0);
        return ceilTo100((int) Math.ceil(raw * 1_000));
    }

    private static int ceilTo100(int value) {
        // Rounds up, so 1050 becomes 1100 and 1000 stays 1000.
        return ((value + 99) / 100) * 100;
    }

    private static double bool(boolean value) {
        return value ? 1.0 : 0.0;
    }

    private static double finite(double value) {
        // Negative and non-finite stats count as 0, so they never reduce the score.
        return Double.isFinite(value) ? Math.max(0.0, value) : 0.0;
    }

    private static double clamp01(double value) {
        return clamp(value, 0.0, 1.0);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
