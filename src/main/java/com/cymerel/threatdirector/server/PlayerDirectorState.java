/*
 * Tracks one player's state between evaluations: a rolling log of health drops, the ticks of the
 * last combat, death and dangerous encounter, an encounter cooldown, the latest power report and
 * breakdown, a smoothed intensity with its hysteresis band, and an optional manual override.
 * observeHealth adds damage samples, damageWithin sums them over a window, and updateEvaluation
 * stores each new evaluation and advances the band. intensity(), band() and intensityOverride()
 * return the finite override while one is set and the adaptive values otherwise. NaN, -1 and
 * Long.MIN_VALUE mark values that are not yet set.
 */
package com.cymerel.threatdirector.server;

import com.cymerel.threatdirector.power.AdventureIntensityBreakdown;
import com.cymerel.threatdirector.power.AdventureIntensityCalculator;
import com.cymerel.threatdirector.power.IntensityBand;
import com.cymerel.threatdirector.power.PowerReport;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.OptionalDouble;
import java.util.UUID;

public final class PlayerDirectorState {
    private final UUID playerId;
    private final AdventureIntensityCalculator.Hysteresis hysteresis = new AdventureIntensityCalculator.Hysteresis(IntensityBand.LOW);
    private final Deque<DamageSample> damageSamples = new ArrayDeque<>();
    private PowerReport powerReport;
    private AdventureIntensityBreakdown breakdown;
    private double adaptiveIntensity;
    /**
     * NaN means no override; hasIntensityOverride treats any finite value as an active override.
     */
    private double intensityOverride = Double.NaN;
    /**
     * A negative value means there is no baseline, so the next reading only sets the baseline and
     * records no damage; recordDeath resets it so the first reading after a death is not compared
     * with health from before it.
     */
    private double previousEffectiveHealth = -1.0;
    private long lastSampleTick = -1L;
    /**
     * Long.MIN_VALUE on these three fields means the event has never happened; recentlyDied and
     * the elapsed-time helpers in the observation service check for it.
     */
    private long lastCombatTick = Long.MIN_VALUE;
    private long lastDangerousEncounterTick = Long.MIN_VALUE;
    private long lastDeathTick = Long.MIN_VALUE;
    private long cooldownUntilTick;

    public PlayerDirectorState(UUID playerId) {
        this.playerId = playerId;
    }

    public void observeHealth(long tick, double effectiveHealth) {
        // Only drops count as damage, and healing just moves the baseline. For example, a reading
        // of 14 after 20 records a sample of 6 and marks combat at this tick.
        if (previousEffectiveHealth >= 0.0 && effectiveHealth < previousEffectiveHealth) {
            double damage = previousEffectiveHealth - effectiveHealth;
            damageSamples.addLast(new DamageSample(tick, damage));
            lastCombatTick = tick;
        }
        previousEffectiveHealth = effectiveHealth;
        // Pruning on every reading keeps the deque to samples from the last 1,200 ticks even when
        // damageWithin is not called.
        prune(tick);
    }

    public void recordKill(long tick) { lastCombatTick = tick; }
    public void recordDeath(long tick) {
        lastDeathTick = tick;
        lastCombatTick = tick;
        previousEffectiveHealth = -1.0;
    }

    public void markEncounterEnded(long tick, long cooldownTicks) {
        lastDangerousEncounterTick = tick;
        // Math.max keeps the later end. With the cooldown ending at tick 500, an encounter ending
        // at tick 100 with 200 cooldown ticks leaves the end at 500.
        cooldownUntilTick = Math.max(cooldownUntilTick, tick + cooldownTicks);
    }

    public void updateEvaluation(
        PowerReport powerReport,
        AdventureIntensityBreakdown breakdown,
        double newIntensity,
        long sampleTick,
        int elapsedTicks,
        double hysteresisPoints
    ) {
        this.powerReport = powerReport;
        this.breakdown = breakdown;
        this.adaptiveIntensity = newIntensity;
        this.lastSampleTick = sampleTick;
        // The hysteresis band moves even while an override is active, so clearing the override
        // returns an up-to-date band.
        hysteresis.update(newIntensity, breakdown.distress(), elapsedTicks, hysteresisPoints);
    }

    /**
     * Sums the samples whose age is at most windowTicks. Samples older than 1,200 ticks were
     * already pruned, so a larger window still covers only 1,200 ticks.
     */
    public double damageWithin(long now, long windowTicks) {
        prune(now);
        return damageSamples.stream()
            .filter(sample -> now - sample.tick <= windowTicks)
            .mapToDouble(DamageSample::amount)
            .sum();
    }

    private void prune(long now) {
        // Removing from the front only works because samples are appended in tick order. A stamp
        // more than 1,200 ticks before now is dropped.
        while (!damageSamples.isEmpty() && now - damageSamples.peekFirst().tick > 20L * 60L) {
            damageSamples.removeFirst();
        }
    }

    public UUID playerId() { return playerId; }
    public PowerReport powerReport() { return powerReport; }
    public AdventureIntensityBreakdown breakdown() { return breakdown; }
    public double intensity() {
        return hasIntensityOverride() ? intensityOverride : adaptiveIntensity;
    }

    public double adaptiveIntensity() { return adaptiveIntensity; }

    public OptionalDouble intensityOverride() {
        return hasIntensityOverride() ? OptionalDouble.of(intensityOverride) : OptionalDouble.empty();
    }

    public boolean hasIntensityOverride() {
        return Double.isFinite(intensityOverride);
    }

    public void setIntensityOverride(double value) {
        // Rejects NaN, infinities and anything outside 0 to 100, so a stored override is always
        // finite and hasIntensityOverride stays consistent.
        if (!Double.isFinite(value) || value < 0.0 || value > 100.0) {
            throw new IllegalArgumentException("Threat override must be between 0 and 100");
        }
        intensityOverride = value;
    }

    /**
     * Returns true only when an override was actually removed, so a caller can tell "cleared"
     * apart from "nothing to clear".
     */
    public boolean clearIntensityOverride() {
        boolean cleared = hasIntensityOverride();
        intensityOverride = Double.NaN;
        return cleared;
    }

    public IntensityBand band() {
        // The override's band comes straight from its value and skips hysteresis, so it switches
        // at once with no lag.
        return hasIntensityOverride()
            ? IntensityBand.fromIntensity(intensityOverride)
            : hysteresis.band();
    }
    public long lastSampleTick() { return lastSampleTick; }
    public long lastCombatTick() { return lastCombatTick; }
    public long lastDangerousEncounterTick() { return lastDangerousEncounterTick; }
    public long lastDeathTick() { return lastDeathTick; }
    public long cooldownUntilTick() { return cooldownUntilTick; }
    /**
     * The comparison is strict, so the cooldown is over on the tick equal to cooldownUntilTick.
     */
    public boolean onCooldown(long tick) { return tick < cooldownUntilTick; }

    public boolean recentlyDied(long tick, long cooldownTicks) {
        // A zero or negative cooldown disables the check.
        if (lastDeathTick == Long.MIN_VALUE || cooldownTicks <= 0L) {
            return false;
        }
        // With a death at tick 1000 and a cooldown of 600, tick 1599 gives true and tick 1600
        // gives false. A tick before the death counts as zero elapsed and so gives true.
        return Math.max(0L, tick - lastDeathTick) < cooldownTicks;
    }

    private record DamageSample(long tick, double amount) {}
}
