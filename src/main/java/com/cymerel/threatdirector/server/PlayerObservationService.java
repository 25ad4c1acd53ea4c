/*
 * Turns live server data into adaptive threat intensity for each player. sampleAll visits the
 * online players, skips those for which method_7325() is true or whose last sample is too recent,
 * and calls sample for each remaining one. sample gathers health, group power, surroundings,
 * cooldown timers and progression into AdventureSignals, then runs AdventureIntensityCalculator
 * and stores the smoothed result in that player's PlayerDirectorState. Power reports for all
 * online players are computed at most once per sampleAll call, and only when some player is due.
 * States of players who have been offline past a retention span are then discarded, and kill and
 * death events are forwarded to the matching state.
 */
package com.cymerel.threatdirector.server;

import com.cymerel.threatdirector.config.ThreatDirectorConfig;
import com.cymerel.threatdirector.power.AdventureIntensityBreakdown;
import com.cymerel.threatdirector.power.AdventureIntensityCalculator;
import com.cymerel.threatdirector.power.AdventureSignals;
import com.cymerel.threatdirector.power.PowerAxis;
import com.cymerel.threatdirector.power.PowerEvaluationPipeline;
import com.cymerel.threatdirector.power.PowerReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1588;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class PlayerObservationService {
    /**
     * Equals 432,000 ticks. The two-argument playTimeProgress overload uses it together with the
     * two death-penalty constants below, while sample uses the configured values instead.
     */
    private static final double PLAY_TIME_FOR_FULL_PRESSURE_TICKS = 20.0 * 60.0 * 60.0 * 6.0;
    private static final double EXPERIENCE_LEVEL_FOR_FULL_PRESSURE = 30.0;
    private static final double PLAY_TIME_DEATH_PENALTY_PER_DEATH = 0.15;
    private static final double PLAY_TIME_MAX_DEATH_PENALTY = 0.65;

    private final PowerEvaluationPipeline powerPipeline;
    /**
     * Keyed by player UUID and created lazily by state(), so kill or death events can create a
     * state before the first sample.
     */
    private final Map<UUID, PlayerDirectorState> states = new HashMap<>();
    /**
     * Holds the last tick each player was seen online and drives how long the state of an offline
     * player is kept.
     */
    private final Map<UUID, Long> lastSeenTicks = new HashMap<>();

    public PlayerObservationService(PowerEvaluationPipeline powerPipeline) {
        this.powerPipeline = powerPipeline;
    }

    public void sampleAll(MinecraftServer server, ThreatDirectorConfig config, double planningLoad) {
        long tick = server.method_3780();
        Map<UUID, PowerReport> powerReports = null;
        for (class_3222 player : server.method_3760().method_14571()) {
            // The stamp is written before any skip, so a player who is skipped this pass still
            // counts as seen.
            lastSeenTicks.put(player.method_5667(), tick);
            if (player.method_7325()) continue;
            PlayerDirectorState state = state(player.method_5667());
            // A lastSampleTick of -1 means the player has never been sampled and is always due;
            // otherwise sampling is throttled to once per sampleIntervalTicks.
            if (state.lastSampleTick() >= 0L && tick - state.lastSampleTick() < config.intensity().sampleIntervalTicks()) continue;
            // Created on the first due player and then shared, so a pass where no one is due runs
            // no power evaluation.
            if (powerReports == null) {
                powerReports = evaluateOnlinePlayers(server, config);
            }
            sample(server, player, state, config, planningLoad, tick, powerReports);
        }
        // At least 24,000 ticks, or the longer configured cooldown, so cooldown and death timers
        // outlive a short disconnect.
        long retentionTicks = Math.max(24_000L, Math.max(
            config.director().cooldownMaxTicks(),
            config.intensity().recentDeathCooldownTicks()
        ));
        // A state is removed only when method_14602 finds no player for it and it has gone unseen
        // past the retention span; a missing stamp counts as tick 0.
        states.keySet().removeIf(playerId ->
            server.method_3760().method_14602(playerId) == null
                && tick - lastSeenTicks.getOrDefault(playerId, 0L) > retentionTicks
        );
        // Keeps the two maps aligned. A seen stamp with no state, for example from a skipped
        // player, is dropped here and written again on the next pass.
        lastSeenTicks.keySet().removeIf(playerId -> !states.containsKey(playerId));
    }

    private void sample(
        MinecraftServer server,
        class_3222 player,
        PlayerDirectorState state,
        ThreatDirectorConfig config,
        double planningLoad,
        long tick,
        Map<UUID, PowerReport> powerReports
    ) {
        class_3218 world = player.method_51469();
        double effectiveHealth = player.method_6032() + player.method_6067();
        // Health is observed before the signals are built, so damageWithin below already includes
        // any drop from this reading.
        state.observeHealth(tick, effectiveHealth);

        Map<PowerAxis, Integer> powerCaps = powerCaps(config);
        PowerReport targetPower = powerReports.get(player.method_5667());
        // Falls back to a direct evaluation when the shared map has no report for this player.
        if (targetPower == null) {
            targetPower = powerPipeline.evaluate(VanillaPlayerSnapshotFactory.capture(player), powerCaps(config));
        }
        // Group members share the player's world, pass the method_5805 and game-mode checks and
        // lie within groupRadius. Comparing against the squared radius avoids a square root. The
        // player counts as a member if it passes the same filters.
        Collection<class_3222> nearbyPlayers = server.method_3760().method_14571().stream()
            .filter(other -> other.method_51469() == world)
            .filter(other -> other.method_5805() && other.field_13974.method_14257() == class_1934.field_9215)
            .filter(other -> other.method_5858(player) <= square(config.multiplayer().groupRadius()))
            .toList();
        ArrayList<Double> groupPowers = new ArrayList<>(nearbyPlayers.size());
        for (class_3222 member : nearbyPlayers) {
            PowerReport memberPower = powerReports.get(member.method_5667());
            // Reuses the report already obtained for the player instead of evaluating it twice.
            if (memberPower == null && member == player) {
                memberPower = targetPower;
            }
            if (memberPower == null) {
                memberPower = powerPipeline.evaluate(VanillaPlayerSnapshotFactory.capture(member), powerCaps);
            }
            groupPowers.add(memberPower.score());
        }

        class_2338 position = player.method_24515();
        // Maps the method_22339 value onto 0 to 1 in reverse, so 15 gives 0 and 0 gives 1.
        double darkness = 1.0 - (world.method_22339(position) / 15.0);
        double dimensionThreat = dimensionThreat(world.method_27983());
        // The height gap is scaled by 64 and clamped. A gap of 32 gives 0.5, and a player at or
        // above the reference height gets 0.
        double depth = clamp01((world.method_8615() - player.method_23318()) / 64.0);
        double outsideSafeArea = outsideSpawnProtection(world, position, config) ? 1.0 : 0.0;
        int hostileCount = world.method_8390(
            class_1588.class,
            player.method_5829().method_1014(config.encounter().recruitRadius()),
            class_1297::method_5805
        ).size();
        // The hostile count is scaled by the configured maximum and clamped, so 3 of 6 gives 0.5
        // and any count past the maximum gives 1.
        double entityLoad = clamp01(hostileCount / (double) config.encounter().maxNearbyHostiles());
        // An event that has never happened reads as the full cap, 12,000 ticks for encounters and
        // 2,400 for combat, which makes it look long ago.
        long sinceEncounter = elapsedOrCap(tick, state.lastDangerousEncounterTick(), 20L * 60L * 10L);
        long sinceCombat = elapsedOrCap(tick, state.lastCombatTick(), 20L * 120L);
        // True once any death is on record, whatever its age; the age travels separately in
        // sinceDeath, which reads 12,000 ticks when there is none.
        boolean recentDeath = state.lastDeathTick() != Long.MIN_VALUE;
        long sinceDeath = recentDeath ? Math.max(0L, tick - state.lastDeathTick()) : 20L * 60L * 10L;
        // The configured hours are turned into ticks by multiplying by 60, 60 and 20 before
        // progress is computed.
        double playTimeProgress = playTimeProgress(
            playerPlayTimeTicks(player),
            playerDeathCount(player),
            config.intensity().playTimeHoursForMaximum() * 60.0 * 60.0 * 20.0,
            config.intensity().deathPlayTimePenalty(),
            config.intensity().maximumDeathPlayTimePenalty()
        );
        // field_7520 and field_7510 are each floored at zero, summed, divided by the configured
        // maximum level and clamped to 0 to 1.
        double experienceProgress = clamp01(
            (Math.max(0, player.field_7520) + Math.max(0.0f, player.field_7510))
                / config.intensity().experienceLevelForMaximum()
        );

        int recentWindow = config.intensity().recentDamageWindowTicks();
        // The arguments are positional: darkness fills two slots and one slot gets a fixed 0.50.
        // The recent-damage window is capped at 200 ticks whatever the configuration says.
        AdventureSignals signals = new AdventureSignals(
            groupPowers,
            world.method_23886() ? 1.0 : 0.0,
            darkness,
            dimensionThreat,
            0.50,
            depth,
            darkness,
            outsideSafeArea,
            sinceEncounter,
            sinceCombat,
            state.adaptiveIntensity(),
            player.method_6063(),
            player.method_6032(),
            player.method_6067(),
            state.damageWithin(tick, Math.min(20L * 10L, recentWindow)),
            recentDeath,
            sinceDeath,
            entityLoad,
            planningLoad,
            playTimeProgress,
            experienceProgress
        );
        AdventureIntensityBreakdown breakdown = AdventureIntensityCalculator.calculate(
            signals,
            config.intensity().groupCap(),
            config.intensity().contextCap(),
            config.intensity().stressPenaltyCap()
        );
        // The first sample assumes exactly one interval has passed. Later gaps are capped at 200
        // ticks, which keeps the int cast in range and limits how far one late sample can move
        // intensity.
        int elapsedTicks = state.lastSampleTick() < 0L
            ? config.intensity().sampleIntervalTicks()
            : (int) Math.min(20L * 10L, tick - state.lastSampleTick());
        // The first sample jumps straight to the target, because there is no earlier value to
        // blend from.
        double smoothed = state.lastSampleTick() < 0L
            ? breakdown.targetIntensity()
            : AdventureIntensityCalculator.smooth(
                state.adaptiveIntensity(),
                breakdown.targetIntensity(),
                elapsedTicks,
                config.intensity().sampleIntervalTicks(),
                config.intensity().smoothingAlpha()
            );
        // The cap is applied after smoothing, so the stored intensity never exceeds maxIntensity
        // even when the target does.
        smoothed = Math.min(config.intensity().maxIntensity(), smoothed);
        state.updateEvaluation(targetPower, breakdown, smoothed, tick, elapsedTicks, config.intensity().hysteresisPoints());
    }

    public PlayerDirectorState state(UUID playerId) {
        // Creates the state on first access, which is also how recordKill and recordDeath make one
        // for a player not yet sampled.
        return states.computeIfAbsent(playerId, PlayerDirectorState::new);
    }

    public Optional<PlayerDirectorState> find(UUID playerId) {
        return Optional.ofNullable(states.get(playerId));
    }

    /**
     * This is a live view of the map values, so states pruned by sampleAll disappear from it.
     */
    public Collection<PlayerDirectorState> states() { return states.values(); }

    /**
     * Evaluates every online player for which method_7325() is false, using one caps map for all
     * of them.
     */
    private Map<UUID, PowerReport> evaluateOnlinePlayers(MinecraftServer server, ThreatDirectorConfig config) {
        Map<PowerAxis, Integer> powerCaps = powerCaps(config);
        Map<UUID, PowerReport> result = new HashMap<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            if (!player.method_7325()) {
                result.put(player.method_5667(), powerPipeline.evaluate(VanillaPlayerSnapshotFactory.capture(player), powerCaps));
            }
        }
        return result;
    }

    public void recordKill(class_3222 player, long tick) { state(player.method_5667()).recordKill(tick); }
    public void recordDeath(class_3222 player, long tick) { state(player.method_5667()).recordDeath(tick); }

    private static boolean outsideSpawnProtection(class_3218 world, class_2338 position, ThreatDirectorConfig config) {
        // Any world other than field_25179 counts as outside the protected area.
        if (world.method_27983() != class_1937.field_25179) return true;
        class_2338 spawn = world.method_8503().method_30002().method_43126();
        int radius = config.breachSimulation().spawnProtectionRadius();
        // The test is a square on two coordinates. With a radius of 16, an offset of 17 on either
        // coordinate is outside and 16 on both is inside.
        return Math.abs(position.method_10263() - spawn.method_10263()) > radius
            || Math.abs(position.method_10260() - spawn.method_10260()) > radius;
    }

    private static double dimensionThreat(class_5321<class_1937> key) {
        // Fixed weights for two dimension keys; every other key gets 0.45.
        if (key == class_1937.field_25180) return 0.85;
        if (key == class_1937.field_25181) return 0.90;
        return 0.45;
    }

    private static long elapsedOrCap(long now, long then, long cap) {
        // With then at 100, now at 400 and a cap of 2,400, the result is 300; a now before then
        // gives 0, and the sentinel gives the cap.
        return then == Long.MIN_VALUE ? cap : Math.min(cap, Math.max(0L, now - then));
    }

    private static long playerPlayTimeTicks(class_3222 player) {
        // Statistic values are floored at zero so a negative reading cannot lower progress.
        return Math.max(0L, player.method_14248().method_15025(class_3468.field_15419.method_14956(class_3468.field_15417)));
    }

    private static int playerDeathCount(class_3222 player) {
        return Math.max(0, player.method_14248().method_15025(class_3468.field_15419.method_14956(class_3468.field_15421)));
    }

    static double playTimeProgress(long playTimeTicks, int deathCount) {
        return playTimeProgress(
            playTimeTicks,
            deathCount,
            PLAY_TIME_FOR_FULL_PRESSURE_TICKS,
            PLAY_TIME_DEATH_PENALTY_PER_DEATH,
            PLAY_TIME_MAX_DEATH_PENALTY
        );
    }

    static double playTimeProgress(
        long playTimeTicks,
        int deathCount,
        double ticksForMaximum,
        double penaltyPerDeath,
        double maximumPenalty
    ) {
        // Progress is scaled by one minus the death penalty, and the penalty is capped. Worked
        // example: 216,000 of 432,000 ticks gives 0.5, and 3 deaths at 0.15 gives 0.45, so the
        // result is 0.275. With 5 deaths the penalty caps at 0.65, giving 0.175. Math.max(1.0, …)
        // prevents division by a zero maximum.
        double rawProgress = clamp01(Math.max(0L, playTimeTicks) / Math.max(1.0, ticksForMaximum));
        double boundedDeaths = Math.max(0, deathCount);
        double penalty = Math.min(
            Math.max(0.0, maximumPenalty),
            boundedDeaths * Math.max(0.0, penaltyPerDeath)
        );
        return clamp01(rawProgress * (1.0 - penalty));
    }

    private static double square(double value) { return value * value; }
    private static double clamp01(double value) { return Math.max(0.0, Math.min(1.0, value)); }

    private static Map<PowerAxis, Integer> powerCaps(ThreatDirectorConfig config) {
        // Map.of returns an immutable map, so the caps cannot be changed by the pipeline.
        return Map.of(
            PowerAxis.DEFENSE, milliCap(config.intensity().defenseCap()),
            PowerAxis.OFFENSE, milliCap(config.intensity().offenseCap()),
            PowerAxis.SUSTAIN, milliCap(config.intensity().sustainCap())
        );
    }

    private static int milliCap(double capacity) {
        // Turns capacity into rounded thousandths, so 2.5 gives 2,500. Negative capacities give 0,
        // and values at or above Integer.MAX_VALUE saturate instead of overflowing the cast.
        double millis = Math.max(0.0, capacity) * 1_000.0;
        return millis >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.round(millis);
    }
}
