/*
 * Keeps a threat budget that limits how much cost and how many mobs may be live at once.
 * forIntensity maps an intensity to a base total, scales it by performance and group multipliers,
 * and adds a reinforcement reserve on top that remaining() counts only after
 * unlockReinforcementReserve. Spending is the ambient charge plus live mob costs, retired mob
 * costs and pattern reservations. allocateMob and reservePattern check a new cost against that
 * spending; release methods give the cost back, while retireMob keeps it counted.
 */
package com.cymerel.threatdirector.budget;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class ThreatBudget {
    /**
     * Base total plus reserve, saturated at Integer.MAX_VALUE.
     */
    private final int total;
    private final int baseTotal;
    private final int reinforcementReserve;
    private final int mobCountCap;
    private final int ambientCharge;
    private final Map<UUID, Integer> mobs = new LinkedHashMap<>();
    private final Map<String, Integer> patternReservations = new LinkedHashMap<>();
    /**
     * Costs of retired mobs, kept as spent for the rest of this budget's life.
     */
    private int retiredMobThreat;
    private boolean reinforcementReserveUnlocked;

    /**
     * No reserve here, so total equals baseTotal and unlocking the reserve adds nothing.
     */
    public ThreatBudget(int total, int mobCountCap, int ambientCharge) {
        this(total, mobCountCap, ambientCharge, 0);
    }

    private ThreatBudget(int baseTotal, int mobCountCap, int ambientCharge, int reinforcementReserve) {
        if (baseTotal < 0 || mobCountCap < 0 || ambientCharge < 0 || reinforcementReserve < 0) {
            throw new IllegalArgumentException("Threat budget values must be non-negative");
        }
        this.baseTotal = baseTotal;
        this.reinforcementReserve = reinforcementReserve;
        // Saturating keeps a large base plus reserve at Integer.MAX_VALUE instead of wrapping to a
        // negative total.
        this.total = saturatedSum(baseTotal, reinforcementReserve);
        this.mobCountCap = mobCountCap;
        this.ambientCharge = ambientCharge;
    }

    public static ThreatBudget forIntensity(double intensity, int configuredMobCap, double performanceFactor, int ambientCharge) {
        return forIntensity(intensity, configuredMobCap, performanceFactor, ambientCharge, 1.0);
    }

    public static ThreatBudget forIntensity(double intensity, int configuredMobCap, double performanceFactor,
                                            int ambientCharge, double groupMultiplier) {
        return forIntensity(intensity, configuredMobCap, performanceFactor, ambientCharge,
                groupMultiplier, 0.0);
    }

    public static ThreatBudget forIntensity(double intensity, int configuredMobCap, double performanceFactor,
                                            int ambientCharge, double groupMultiplier,
                                            double reinforcementReserveFactor) {
        // NaN or infinite intensity clamps to 0, which falls in the lowest band and gives a zero
        // budget and zero mob cap.
        double bounded = clamp(intensity, 0, 100);
        int base;
        int intensityCap;
        // Each band interpolates linearly from its start; for example, intensity 47.5 gives 16000
        // + round(0.5 * 32000) = 32000 with a cap of 24, and intensity 100 gives 96000 + 64000 =
        // 160000.
        if (bounded < 35) {
            base = 0;
            intensityCap = 0;
        } else if (bounded < 60) {
            base = 16_000 + (int) Math.round(((bounded - 35) / 25) * 32_000);
            intensityCap = 24;
        } else if (bounded < 85) {
            base = 48_000 + (int) Math.round(((bounded - 60) / 25) * 48_000);
            intensityCap = 72;
        } else {
            base = 96_000 + (int) Math.round(((bounded - 85) / 15) * 64_000);
            intensityCap = 96;
        }
        // A group multiplier below 1 or not finite counts as 1, so it can only enlarge the budget
        // and the cap.
        double boundedGroupMultiplier = Math.max(1.0, finiteOr(groupMultiplier, 1.0));
        // For example, base 32000 with performance factor 0.5 and group multiplier 1.5 gives
        // 24000.
        int baseTotal = roundedProduct(base,
                clamp(performanceFactor, 0, 1) * boundedGroupMultiplier);
        // The reserve is a fraction of baseTotal; factor 0.25 on 24000 adds 6000, so total becomes
        // 30000.
        int reserve = roundedProduct(baseTotal,
                clamp(finiteOr(reinforcementReserveFactor, 0), 0, 1));
        // Rounded up, so 24 * 1.1 = 26.4 gives a cap of 27.
        int scaledIntensityCap = roundedUpProduct(intensityCap, boundedGroupMultiplier);
        // The smaller of the configured cap, with negatives taken as 0, and the scaled intensity
        // cap wins.
        return new ThreatBudget(baseTotal,
                Math.min(Math.max(0, configuredMobCap), scaledIntensityCap),
                ambientCharge, reserve);
    }

    /**
     * Diminishing group scaling. A solo session has a 1.0x multiplier; each doubling of the
     * survival player count adds {@code additionalPlayerScale}, capped at {@code maxGroupMultiplier}.
     */
    public static double diminishingGroupMultiplier(int survivalPlayerCount,
                                                    double additionalPlayerScale,
                                                    double maxGroupMultiplier) {
        if (survivalPlayerCount <= 1) return 1.0;
        double scale = Math.max(0.0, finiteOr(additionalPlayerScale, 0.0));
        double maximum = Math.max(1.0, finiteOr(maxGroupMultiplier, 1.0));
        // Log base 2 of the player count; for example, 4 players with scale 0.5 gives 1 + 0.5 * 2
        // = 2.0, unless the maximum is lower.
        double logarithmicPlayers = Math.log(survivalPlayerCount) / Math.log(2.0);
        return Math.min(maximum, 1.0 + scale * logarithmicPlayers);
    }

    /**
     * Multiplies the normal cap by the group multiplier, rounds up and limits the result by the
     * hard cap; for example, 70 * 1.5 = 105 with hard cap 100 returns 100. Negative caps count as
     * 0.
     */
    public static int scaledMobCap(int normalCap, int hardCap, double groupMultiplier) {
        int boundedNormalCap = Math.max(0, normalCap);
        int boundedHardCap = Math.max(0, hardCap);
        int scaled = roundedUpProduct(boundedNormalCap,
                Math.max(1.0, finiteOr(groupMultiplier, 1.0)));
        return Math.min(boundedHardCap, scaled);
    }

    public boolean allocateMob(UUID mobId, int cost) {
        Objects.requireNonNull(mobId, "mobId");
        // A duplicate id is refused rather than overwriting its cost, and the cost is checked
        // against remaining(), so the reserve is usable only once unlocked.
        if (cost < 0 || mobs.containsKey(mobId) || mobs.size() >= mobCountCap
                || cost > remaining()) {
            return false;
        }
        mobs.put(mobId, cost);
        return true;
    }

    public boolean reservePattern(String patternId, int cost) {
        Objects.requireNonNull(patternId, "patternId");
        // Pattern reservations draw only from the base budget, never from the reinforcement reserve.
        if (cost < 0 || patternReservations.containsKey(patternId) || cost > remainingBase()) {
            return false;
        }
        patternReservations.put(patternId, cost);
        return true;
    }

    /**
     * Drops the mob's cost so it returns to remaining(); an unknown id changes nothing.
     */
    public void releaseMob(UUID mobId) {
        mobs.remove(mobId);
    }

    /**
     * Removes a live mob while keeping its cost counted as spent.
     */
    public void retireMob(UUID mobId) {
        Integer retired = mobs.remove(mobId);
        if (retired != null) {
            retiredMobThreat = saturatedSum(retiredMobThreat, retired);
        }
    }

    public void releasePattern(String patternId) {
        patternReservations.remove(patternId);
    }

    /**
     * For example, with baseTotal 24000, total 30000, ambient charge 2000 and live mobs costing
     * 5000, this returns 17000 before unlocking and 23000 after.
     */
    public int remaining() {
        int availableTotal = reinforcementReserveUnlocked ? total : baseTotal;
        // spent() is a long, so the subtraction cannot overflow, and spending above the available
        // total yields 0 rather than a negative value.
        return (int) Math.max(0L, availableTotal - spent());
    }

    private int remainingBase() {
        // Ignores the unlock flag, so pattern reservations never reach the reserve.
        return (int) Math.max(0L, baseTotal - spent());
    }

    private long spent() {
        // The cast to long comes first, so the four terms are added in long arithmetic.
        return (long) ambientCharge + spentOnMobs() + retiredMobThreat + reservedForPatterns();
    }

    /**
     * One-way: this class has no method that locks the reserve again.
     */
    public void unlockReinforcementReserve() {
        reinforcementReserveUnlocked = true;
    }

    public boolean reinforcementReserveUnlocked() {
        return reinforcementReserveUnlocked;
    }

    public int spentOnMobs() {
        return mobs.values().stream().mapToInt(Integer::intValue).sum();
    }

    public int reservedForPatterns() {
        return patternReservations.values().stream().mapToInt(Integer::intValue).sum();
    }

    public int total() { return total; }

    public int baseTotal() { return baseTotal; }

    public int reinforcementReserve() { return reinforcementReserve; }

    public int retiredMobThreat() { return retiredMobThreat; }

    public int ambientCharge() { return ambientCharge; }

    public int mobCount() { return mobs.size(); }

    public int mobCountCap() { return mobCountCap; }

    /**
     * Map.copyOf returns an unmodifiable snapshot whose iteration order is unspecified, unlike the
     * insertion-ordered map behind it.
     */
    public Map<UUID, Integer> mobs() { return Map.copyOf(mobs); }

    private static double clamp(double value, double min, double max) {
        // Infinite and NaN inputs fall to the minimum, so an infinite performance factor yields a
        // zero base total.
        if (!Double.isFinite(value)) return min;
        return Math.max(min, Math.min(max, value));
    }

    private static double finiteOr(double value, double fallback) {
        return Double.isFinite(value) ? value : fallback;
    }

    private static int roundedProduct(int value, double multiplier) {
        double product = value * multiplier;
        // Products at or above Integer.MAX_VALUE saturate instead of overflowing the int cast.
        return product >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.round(product);
    }

    private static int roundedUpProduct(int value, double multiplier) {
        double product = value * multiplier;
        return product >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.ceil(product);
    }

    private static int saturatedSum(int first, int second) {
        long sum = (long) first + second;
        return sum >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sum;
    }
}
