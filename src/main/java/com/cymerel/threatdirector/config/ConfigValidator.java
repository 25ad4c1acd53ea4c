/*
 * Checks a parsed ThreatDirectorConfig against range, ordering and cross-field rules, and collects
 * a readable message for every rule it breaks instead of stopping at the first one. validate walks
 * the sections in a fixed sequence and passes one mutable error list into each section validator.
 * Each section validator calls small helpers such as positive, finiteRange, ordered and
 * probability, and each helper appends at most one message for each failed check. Some rules read
 * two sections at once, for example the director's minimum intensity against
 * intensity.maxIntensity, or the tactical radius against the encounter spawn distance.
 * requireValid wraps validate: it throws ConfigValidationException carrying every message when any
 * exist, and otherwise returns the same config.
 */
package com.cymerel.threatdirector.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Holds no instance state: each validate call builds its own error list, and the only shared field
 * is the compiled pattern below, which callers only read through a fresh matcher.
 */
public final class ConfigValidator {
    /**
     * An identifier is a namespace, a colon and a path, matched against the whole string. The
     * namespace allows lowercase letters, digits, underscore, dot and hyphen, and the path allows
     * the same characters plus slash. For example "foo:bar/baz" matches, while "Foo:bar"
     * (uppercase), "bar" (no colon) and "foo:bar:baz" (a second colon inside the path) do not. An
     * empty namespace or path fails because both parts use +.
     */
    private static final Pattern IDENTIFIER_PATTERN =
            Pattern.compile("^[a-z0-9_.-]+:[a-z0-9/._-]+$");

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private ConfigValidator() {
    }

    /**
     * Returns the argument itself when validate finds nothing, so a caller can validate inline
     * while assigning. Otherwise every collected message travels together in one
     * ConfigValidationException. A null config is never returned, because validate reports it as a
     * violation and this method then throws.
     */
    public static ThreatDirectorConfig requireValid(ThreatDirectorConfig config) {
        List<String> violations = validate(config);
        if (!violations.isEmpty()) {
            throw new ConfigValidationException(violations);
        }
        return config;
    }

    /**
     * Collects messages rather than throwing, so a single pass reports every broken rule. The
     * result is an unmodifiable copy made with List.copyOf, so callers cannot append to it, and an
     * empty list means the config passed.
     */
    public static List<String> validate(ThreatDirectorConfig config) {
        List<String> errors = new ArrayList<>();
        if (config == null) {
            // A null root cannot be inspected any further, so this single message is the whole
            // result in that case.
            return List.of("root must be a JSON object");
        }

        // Compared for exact equality with the class constant, so any other number, lower or
        // higher, is rejected.
        if (config.schemaVersion() != ThreatDirectorConfig.CURRENT_SCHEMA_VERSION) {
            errors.add("schemaVersion must be 4");
        }
        if (config.general() == null) {
            errors.add("general section is required");
        }
        if (config.vanilla() == null) {
            errors.add("vanilla section is required");
        }
        if (config.modded() == null) {
            errors.add("modded section is required");
        }
        // This early return is required, not a shortcut. The calls below use config.vanilla() and
        // validateModded calls modded.hud() with no null check, so a missing vanilla or modded
        // section would throw a NullPointerException instead of producing messages. A missing
        // general section also stops here, so its error is reported without the deeper checks.
        if (config.general() == null || config.vanilla() == null || config.modded() == null) {
            return List.copyOf(errors);
        }

        // A missing preset and an unsupported preset produce different messages. In both cases
        // validation continues, so the section checks below still run and add their own messages.
        if (config.preset() == null) {
            errors.add("preset must be VANILLA_PLUS");
        } else if (config.preset() != Preset.VANILLA_PLUS) {
            errors.add("preset is not supported by this MVP");
        }

        // Sections are validated in a fixed order, so messages always appear in the same order for
        // the same input. Each validator tolerates its own section being null, except
        // validateModded, which relies on the guard above.
        validateDirector(config.director(), config.intensity(), errors);
        validateIntensity(config.intensity(), errors);
        validateEncounter(config.encounter(), errors);
        validateTactical(config.tactical(), config.encounter(), errors);
        validateMultiplayer(config.multiplayer(), errors);
        validatePerformance(config.performance(), errors);
        validateBreach(config.breachSimulation(), errors);
        validateTelemetry(config.telemetry(), errors);
        validateIntegrations(config.integrations(), config.preset(), errors);
        // Reads the same intensity section as validateIntensity but reports under
        // general.intensity paths. It returns without a message when the section is null, because
        // validateIntensity has already reported that case.
        validateProgression(config.intensity(), errors);
        // vanilla() cannot be null at this point, because validate returned earlier when it was.
        validateTargeting(config.vanilla().targeting(), errors);
        validateEncounterPressure(config.vanilla().pressure(), errors);
        validateModded(config.modded(), errors);
        return List.copyOf(errors);
    }

    /**
     * Checks the scan cadence, the per-scan encounter chance as a probability in [0, 1], the
     * cooldown bounds and their order, the minimum intensity against the configured scale, and the
     * list of allowed dimension identifiers.
     */
    private static void validateDirector(
            ThreatDirectorConfig.DirectorSection director,
            ThreatDirectorConfig.IntensitySection intensity,
            List<String> errors
    ) {
        if (director == null) {
            errors.add("director section is required");
            return;
        }
        positive("director.scanIntervalTicks", director.scanIntervalTicks(), errors);
        finiteRange("director.encounterChancePerScan", director.encounterChancePerScan(), 0.0, 1.0, errors);
        positive("director.cooldownMinTicks", director.cooldownMinTicks(), errors);
        positive("director.cooldownMaxTicks", director.cooldownMaxTicks(), errors);
        // Runs even when a bound has already failed its positivity check. For example,
        // cooldownMinTicks 0 with cooldownMaxTicks -5 yields three messages: two from positive and
        // this ordering message, since 0 > -5.
        if (director.cooldownMinTicks() > director.cooldownMaxTicks()) {
            errors.add("director.cooldownMinTicks must be <= cooldownMaxTicks");
        }
        // When intensity is present its maxIntensity becomes the upper bound. For example,
        // maxIntensity 80 with minimumIntensity 90 produces "director.minimumIntensity must be
        // finite and in [0.0, 80.0]".
        double maximumIntensity = intensity == null ? 100.0 : intensity.maxIntensity();
        finiteRange("director.minimumIntensity", director.minimumIntensity(), 0.0, maximumIntensity, errors);
        validateIdentifiers("director.allowedDimensions", director.allowedDimensions(), errors);
    }

    /**
     * Validates sampling, smoothing, the intensity scale, damage and death windows, and six
     * contribution caps. It then checks that the five positive caps fit within the scale.
     */
    private static void validateIntensity(ThreatDirectorConfig.IntensitySection intensity, List<String> errors) {
        if (intensity == null) {
            errors.add("intensity section is required");
            return;
        }
        positive("intensity.sampleIntervalTicks", intensity.sampleIntervalTicks(), errors);
        // Written out instead of using finiteRange because the lower end is open: 0.0 is rejected
        // while 1.0 is accepted, and NaN or an infinity fails the isFinite test first.
        if (!Double.isFinite(intensity.smoothingAlpha())
                || intensity.smoothingAlpha() <= 0.0
                || intensity.smoothingAlpha() > 1.0) {
            errors.add("intensity.smoothingAlpha must be finite and in (0, 1]");
        }
        // maxIntensity must lie in [1, 100], so validateDirector's 100.0 fallback matches the largest
        // allowed value.
        finiteRange("intensity.maxIntensity", intensity.maxIntensity(), 1.0, 100.0, errors);
        // The upper bound is the configured maxIntensity itself, so hysteresis can never exceed
        // the full scale. For example, maxIntensity 60 rejects hysteresisPoints 70.
        finiteRange("intensity.hysteresisPoints", intensity.hysteresisPoints(), 0.0, intensity.maxIntensity(), errors);
        finiteRange("intensity.minimumHealthRatio", intensity.minimumHealthRatio(), 0.0, 1.0, errors);
        nonNegative("intensity.recentDamageWindowTicks", intensity.recentDamageWindowTicks(), errors);
        nonNegative("intensity.recentDeathCooldownTicks", intensity.recentDeathCooldownTicks(), errors);
        nonNegativeFinite("intensity.defenseCap", intensity.defenseCap(), errors);
        nonNegativeFinite("intensity.offenseCap", intensity.offenseCap(), errors);
        nonNegativeFinite("intensity.sustainCap", intensity.sustainCap(), errors);
        nonNegativeFinite("intensity.groupCap", intensity.groupCap(), errors);
        nonNegativeFinite("intensity.contextCap", intensity.contextCap(), errors);
        nonNegativeFinite("intensity.stressPenaltyCap", intensity.stressPenaltyCap(), errors);
        // The stress penalty cap is left out of this total. For example, caps of 30, 30, 20, 10
        // and 10 sum to 100, which passes with maxIntensity 100 and fails with maxIntensity 90.
        double positiveCapacity = intensity.defenseCap() + intensity.offenseCap() + intensity.sustainCap()
                + intensity.groupCap() + intensity.contextCap();
        // If any cap is NaN or infinite, the sum is not finite and this test is skipped, so only
        // the per-cap message from nonNegativeFinite reports it.
        if (Double.isFinite(positiveCapacity) && positiveCapacity > intensity.maxIntensity()) {
            errors.add("intensity positive contribution caps must sum to <= maxIntensity");
        }
    }

    /**
     * Checks the values that scale intensity with play time and experience level, and the death
     * penalty pair. Both penalties must lie in [0, 1], and the maximum penalty must be at least
     * the per-death penalty.
     */
    private static void validateProgression(ThreatDirectorConfig.IntensitySection intensity, List<String> errors) {
        if (intensity == null) {
            return;
        }
        finiteRange("general.intensity.activationThreat", intensity.activationThreat(), 0.0, 100.0, errors);
        positiveFinite("general.intensity.playTimeHoursForMaximum", intensity.playTimeHoursForMaximum(), errors);
        positiveFinite("general.intensity.experienceLevelForMaximum", intensity.experienceLevelForMaximum(), errors);
        finiteRange("general.intensity.deathPlayTimePenalty", intensity.deathPlayTimePenalty(), 0.0, 1.0, errors);
        finiteRange(
                "general.intensity.maximumDeathPlayTimePenalty",
                intensity.maximumDeathPlayTimePenalty(),
                0.0,
                1.0,
                errors
        );
        // With NaN on either side this comparison is false, so a NaN value is reported only by the
        // finiteRange checks above. For example, deathPlayTimePenalty 0.2 with a maximum of 0.1
        // fails here.
        if (intensity.maximumDeathPlayTimePenalty() < intensity.deathPlayTimePenalty()) {
            errors.add("general.intensity.maximumDeathPlayTimePenalty must be >= deathPlayTimePenalty");
        }
    }

    /**
     * Enforces several chains of limits: minMobs <= maxMobs <= hardMaxMobs <= 128,
     * spawnMinDistance < spawnMaxDistance <= recruitRadius, maxNearbyHostiles >= maxMobs, stalking
     * minimum <= maximum, and maxPursuitDistance >= spawnMaxDistance. It then checks the allowed
     * mob list and its threat costs.
     */
    private static void validateEncounter(ThreatDirectorConfig.EncounterSection encounter, List<String> errors) {
        if (encounter == null) {
            errors.add("encounter section is required");
            return;
        }
        positive("encounter.minMobs", encounter.minMobs(), errors);
        positive("encounter.maxMobs", encounter.maxMobs(), errors);
        positive("encounter.hardMaxMobs", encounter.hardMaxMobs(), errors);
        if (encounter.minMobs() > encounter.maxMobs()) {
            errors.add("encounter.minMobs must be <= maxMobs");
        }
        if (encounter.maxMobs() > encounter.hardMaxMobs()) {
            errors.add("encounter.maxMobs must be <= hardMaxMobs");
        }
        // Independent of the ordering checks above. For example, minMobs 4, maxMobs 8 and
        // hardMaxMobs 200 pass both ordering checks but fail here.
        if (encounter.hardMaxMobs() > 128) {
            errors.add("encounter.hardMaxMobs must be <= 128");
        }

        positive("encounter.maxActiveEncounters", encounter.maxActiveEncounters(), errors);
        positive("encounter.recruitRadius", encounter.recruitRadius(), errors);
        positive("encounter.spawnMinDistance", encounter.spawnMinDistance(), errors);
        positive("encounter.spawnMaxDistance", encounter.spawnMaxDistance(), errors);
        // Strict comparison: equal distances are rejected, so 32 and 32 fails while 24 and 32
        // passes.
        if (encounter.spawnMinDistance() >= encounter.spawnMaxDistance()) {
            errors.add("encounter.spawnMinDistance must be < spawnMaxDistance");
        }
        if (encounter.spawnMaxDistance() > encounter.recruitRadius()) {
            errors.add("encounter.spawnMaxDistance must be <= recruitRadius");
        }
        nonNegative("encounter.maxNearbyHostiles", encounter.maxNearbyHostiles(), errors);
        // For example, maxMobs 8 with maxNearbyHostiles 6 fails, while 8 with 8 passes.
        if (encounter.maxNearbyHostiles() < encounter.maxMobs()) {
            errors.add("encounter.maxNearbyHostiles must be >= maxMobs");
        }

        positive("encounter.stalkingMinTicks", encounter.stalkingMinTicks(), errors);
        positive("encounter.stalkingMaxTicks", encounter.stalkingMaxTicks(), errors);
        if (encounter.stalkingMinTicks() > encounter.stalkingMaxTicks()) {
            errors.add("encounter.stalkingMinTicks must be <= stalkingMaxTicks");
        }
        positive("encounter.positioningMaxTicks", encounter.positioningMaxTicks(), errors);
        positive("encounter.engagingMaxTicks", encounter.engagingMaxTicks(), errors);
        positive("encounter.reliefTicks", encounter.reliefTicks(), errors);
        positive("encounter.contactLossTicks", encounter.contactLossTicks(), errors);
        positiveFinite("encounter.maxPursuitDistance", encounter.maxPursuitDistance(), errors);
        // The int spawn distance is widened to double for the comparison. For example,
        // spawnMaxDistance 48 requires a maxPursuitDistance of at least 48.0.
        if (encounter.maxPursuitDistance() < encounter.spawnMaxDistance()) {
            errors.add("encounter.maxPursuitDistance must be >= spawnMaxDistance");
        }
        // Identifiers are checked before threat costs. An invalid allowed id can therefore produce
        // an "invalid id" message here and also a "missing allowed mob" message from
        // validateThreatCosts.
        validateIdentifiers("encounter.allowedMobIds", encounter.allowedMobIds(), errors);
        validateThreatCosts(encounter.threatCosts(), encounter.allowedMobIds(), errors);
    }

    /**
     * Checks the ring of tactical positions, per-snapshot and per-mob planning limits, replanning
     * cadence and distance, and the cap on simultaneous melee attackers.
     */
    private static void validateTactical(
            ThreatDirectorConfig.TacticalSection tactical,
            ThreatDirectorConfig.EncounterSection encounter,
            List<String> errors
    ) {
        if (tactical == null) {
            errors.add("tactical section is required");
            return;
        }
        positiveFinite("tactical.positionMinRadius", tactical.positionMinRadius(), errors);
        positiveFinite("tactical.positionMaxRadius", tactical.positionMaxRadius(), errors);
        if (tactical.positionMinRadius() >= tactical.positionMaxRadius()) {
            errors.add("tactical.positionMinRadius must be < positionMaxRadius");
        }
        // Tactical positions must stay closer than the nearest spawn distance. For example,
        // positionMaxRadius 12 with spawnMinDistance 24 passes, and positionMaxRadius 24 fails
        // because the check is strict. This is skipped when encounter is null, since that has
        // already been reported.
        if (encounter != null && tactical.positionMaxRadius() >= encounter.spawnMinDistance()) {
            errors.add("tactical.positionMaxRadius must be < encounter.spawnMinDistance");
        }
        positive("tactical.maxCandidatesPerSnapshot", tactical.maxCandidatesPerSnapshot(), errors);
        positive("tactical.maxPathAttemptsPerMob", tactical.maxPathAttemptsPerMob(), errors);
        positive("tactical.replanIntervalTicks", tactical.replanIntervalTicks(), errors);
        positiveFinite("tactical.targetMoveReplanDistance", tactical.targetMoveReplanDistance(), errors);
        positive("tactical.maxSimultaneousMeleeAttackers", tactical.maxSimultaneousMeleeAttackers(), errors);
    }

    /**
     * Each of the three mob groups has a normal and a hard range. All six must be finite and
     * positive, and ordered requires normal <= hard. ordered ignores non-finite values, so a NaN
     * range is reported only once, by positiveFinite.
     */
    private static void validateTargeting(ThreatDirectorConfig.TargetingSection targeting, List<String> errors) {
        if (targeting == null) {
            errors.add("vanilla.targeting section is required");
            return;
        }
        positiveFinite("vanilla.targeting.normalSkeletonRange", targeting.normalSkeletonRange(), errors);
        positiveFinite("vanilla.targeting.hardSkeletonRange", targeting.hardSkeletonRange(), errors);
        positiveFinite("vanilla.targeting.normalZombieRange", targeting.normalZombieRange(), errors);
        positiveFinite("vanilla.targeting.hardZombieRange", targeting.hardZombieRange(), errors);
        positiveFinite("vanilla.targeting.normalGenericRange", targeting.normalGenericRange(), errors);
        positiveFinite("vanilla.targeting.hardGenericRange", targeting.hardGenericRange(), errors);
        ordered(
                "vanilla.targeting skeleton ranges",
                targeting.normalSkeletonRange(),
                targeting.hardSkeletonRange(),
                errors
        );
        ordered(
                "vanilla.targeting zombie ranges",
                targeting.normalZombieRange(),
                targeting.hardZombieRange(),
                errors
        );
        ordered(
                "vanilla.targeting generic ranges",
                targeting.normalGenericRange(),
                targeting.hardGenericRange(),
                errors
        );
    }

    /**
     * Checks the difficulty and environment hazards as values in [0, 1], the context span, the
     * easy tier inline, and the normal, hard and bloodMoon tiers through validatePressureTier.
     */
    private static void validateEncounterPressure(
            ThreatDirectorConfig.EncounterPressureSection pressure,
            List<String> errors
    ) {
        if (pressure == null) {
            errors.add("vanilla.pressure section is required");
            return;
        }
        finiteRange("vanilla.pressure.easyDifficultyHazard", pressure.easyDifficultyHazard(), 0.0, 1.0, errors);
        finiteRange("vanilla.pressure.normalDifficultyHazard", pressure.normalDifficultyHazard(), 0.0, 1.0, errors);
        finiteRange("vanilla.pressure.hardDifficultyHazard", pressure.hardDifficultyHazard(), 0.0, 1.0, errors);
        // Two adjacent-pair checks together force easy <= normal <= hard. For example, hazards of
        // 0.2, 0.5 and 0.4 fail only the Normal/Hard pair.
        ordered("vanilla.pressure Easy/Normal difficulty hazard",
                pressure.easyDifficultyHazard(), pressure.normalDifficultyHazard(), errors);
        ordered("vanilla.pressure Normal/Hard difficulty hazard",
                pressure.normalDifficultyHazard(), pressure.hardDifficultyHazard(), errors);
        finiteRange("vanilla.pressure.nightHazard", pressure.nightHazard(), 0.0, 1.0, errors);
        finiteRange("vanilla.pressure.darknessHazard", pressure.darknessHazard(), 0.0, 1.0, errors);
        finiteRange("vanilla.pressure.caveHazard", pressure.caveHazard(), 0.0, 1.0, errors);
        nonNegativeFinite("vanilla.pressure.intensityContextSpan", pressure.intensityContextSpan(), errors);

        // The easy tier has its own field set, with integer mobCap and meleeAttackers counts and a
        // single cooldown multiplier, so it is checked here rather than by validatePressureTier.
        // Its absence adds a message but does not stop the tier checks below.
        if (pressure.easy() == null) {
            errors.add("vanilla.pressure.easy section is required");
        } else {
            nonNegative("vanilla.pressure.easy.mobCap", pressure.easy().mobCap(), errors);
            nonNegative("vanilla.pressure.easy.meleeAttackers", pressure.easy().meleeAttackers(), errors);
            positiveFinite("vanilla.pressure.easy.cadenceBaseMinusHazard",
                    pressure.easy().cadenceBaseMinusHazard(), errors);
            positiveFinite("vanilla.pressure.easy.cadenceMinimumMultiplier",
                    pressure.easy().cadenceMinimumMultiplier(), errors);
            positiveFinite("vanilla.pressure.easy.cadenceMaximumMultiplier",
                    pressure.easy().cadenceMaximumMultiplier(), errors);
            ordered("vanilla.pressure.easy cadence multipliers",
                    pressure.easy().cadenceMinimumMultiplier(), pressure.easy().cadenceMaximumMultiplier(), errors);
            positiveFinite("vanilla.pressure.easy.cooldownMultiplier", pressure.easy().cooldownMultiplier(), errors);
        }

        validatePressureTier("vanilla.pressure.normal", pressure.normal(), errors);
        validatePressureTier("vanilla.pressure.hard", pressure.hard(), errors);
        validatePressureTier("vanilla.pressure.bloodMoon", pressure.bloodMoon(), errors);
    }

    /**
     * Shared by the normal, hard and bloodMoon tiers. The prefix starts every message, so a
     * missing hard tier reads "vanilla.pressure.hard section is required".
     */
    private static void validatePressureTier(
            String prefix,
            ThreatDirectorConfig.PressureTierSection tier,
            List<String> errors
    ) {
        if (tier == null) {
            errors.add(prefix + " section is required");
            return;
        }
        nonNegativeFinite(prefix + ".encounterChanceBaseMultiplier",
                tier.encounterChanceBaseMultiplier(), errors);
        nonNegativeFinite(prefix + ".encounterChanceEnvironmentalBonus",
                tier.encounterChanceEnvironmentalBonus(), errors);
        finiteRange(prefix + ".mobCapBaseFraction", tier.mobCapBaseFraction(), 0.0, 1.0, errors);
        finiteRange(prefix + ".mobCapEnvironmentalFraction",
                tier.mobCapEnvironmentalFraction(), 0.0, 1.0, errors);
        // Each fraction may lie in [0, 1] on its own, but together they must not exceed 1. For
        // example, 0.6 and 0.5 each pass and their sum 1.1 fails. A NaN fraction makes the sum
        // NaN, which fails the comparison without a message, leaving only the finiteRange message.
        if (tier.mobCapBaseFraction() + tier.mobCapEnvironmentalFraction() > 1.0) {
            errors.add(prefix + ".mobCapBaseFraction + mobCapEnvironmentalFraction must be <= 1");
        }
        probability(prefix + ".minimumMobFraction", tier.minimumMobFraction(), errors);
        probability(prefix + ".meleeFraction", tier.meleeFraction(), errors);
        nonNegative(prefix + ".reinforcementMinimum", tier.reinforcementMinimum(), errors);
        probability(prefix + ".reinforcementFraction", tier.reinforcementFraction(), errors);
        nonNegative(prefix + ".maximumReinforcementWaves", tier.maximumReinforcementWaves(), errors);
        nonNegative(prefix + ".reinforcementIntervalTicks", tier.reinforcementIntervalTicks(), errors);
        nonNegative(prefix + ".reinforcementEnvironmentReductionTicks",
                tier.reinforcementEnvironmentReductionTicks(), errors);
        // Equal values pass. For example, an interval of 200 ticks with a reduction of 250 fails,
        // while a reduction of 200 passes.
        if (tier.reinforcementEnvironmentReductionTicks() > tier.reinforcementIntervalTicks()) {
            errors.add(prefix
                    + ".reinforcementEnvironmentReductionTicks must be <= reinforcementIntervalTicks");
        }
        positiveFinite(prefix + ".cadenceBaseMinusHazard", tier.cadenceBaseMinusHazard(), errors);
        positiveFinite(prefix + ".cadenceMinimumMultiplier", tier.cadenceMinimumMultiplier(), errors);
        positiveFinite(prefix + ".cadenceMaximumMultiplier", tier.cadenceMaximumMultiplier(), errors);
        // The minimum and maximum multipliers are ordered only when both are finite, so a
        // non-finite value is reported once, by positiveFinite above.
        ordered(prefix + " cadence multipliers",
                tier.cadenceMinimumMultiplier(), tier.cadenceMaximumMultiplier(), errors);
        positiveFinite(prefix + ".cooldownBaseMultiplier", tier.cooldownBaseMultiplier(), errors);
        nonNegativeFinite(prefix + ".cooldownEnvironmentalReduction",
                tier.cooldownEnvironmentalReduction(), errors);
        positiveFinite(prefix + ".cooldownMinimumMultiplier", tier.cooldownMinimumMultiplier(), errors);
        positiveFinite(prefix + ".cooldownMaximumMultiplier", tier.cooldownMaximumMultiplier(), errors);
        ordered(prefix + " cooldown multipliers",
                tier.cooldownMinimumMultiplier(), tier.cooldownMaximumMultiplier(), errors);
    }

    /**
     * Requires a positive group radius, a scale that may be zero, and a group multiplier between
     * 1.0 and 4.0 inclusive.
     */
    private static void validateMultiplayer(ThreatDirectorConfig.MultiplayerSection multiplayer, List<String> errors) {
        if (multiplayer == null) {
            errors.add("multiplayer section is required");
            return;
        }
        positiveFinite("multiplayer.groupRadius", multiplayer.groupRadius(), errors);
        nonNegativeFinite("multiplayer.additionalPlayerScale", multiplayer.additionalPlayerScale(), errors);
        finiteRange("multiplayer.maxGroupMultiplier", multiplayer.maxGroupMultiplier(), 1.0, 4.0, errors);
    }

    private static void validatePerformance(ThreatDirectorConfig.PerformanceSection performance, List<String> errors) {
        if (performance == null) {
            errors.add("performance section is required");
            return;
        }
        // Inclusive bounds: 100 and 50_000 microseconds both pass, and 99 fails.
        range("performance.workBudgetMicrosPerTick", performance.workBudgetMicrosPerTick(), 100, 50_000, errors);
        positive("performance.maxPlannerOperationsPerTick", performance.maxPlannerOperationsPerTick(), errors);
        positive("performance.degradeAfterTicks", performance.degradeAfterTicks(), errors);
        positive("performance.recoverAfterTicks", performance.recoverAfterTicks(), errors);
        // Equal values pass. For example, degradeAfterTicks 100 with recoverAfterTicks 60 fails.
        if (performance.recoverAfterTicks() < performance.degradeAfterTicks()) {
            errors.add("performance.recoverAfterTicks must be >= degradeAfterTicks");
        }

        // The six thresholds are gathered into an array so one loop can apply both the positivity
        // check and the increasing-order check. Index 0 reports as level1TickTimeMs.
        double[] thresholds = {
                performance.level1TickTimeMs(), performance.level2TickTimeMs(),
                performance.level3TickTimeMs(), performance.level4TickTimeMs(),
                performance.level5TickTimeMs(), performance.level6TickTimeMs()
        };
        for (int index = 0; index < thresholds.length; index++) {
            positiveFinite("performance.level" + (index + 1) + "TickTimeMs", thresholds[index], errors);
            // Stops at the first pair that is not strictly increasing, so at most one ordering
            // message appears and the positivity checks for later levels do not run. For example,
            // 40, 45, 45, 60, 70, 80 reports the ordering at level 3 and never reaches levels 4 to
            // 6. Equal neighbours count as out of order, while a NaN neighbour compares false and
            // does not trigger the message.
            if (index > 0 && thresholds[index] <= thresholds[index - 1]) {
                errors.add("performance tick-time thresholds must be strictly increasing");
                break;
            }
        }
    }

    /**
     * maxBlocksInPlan must be 1 to 4 inclusive, the ray distance must be positive, and hardness
     * and the protection radius may be zero.
     */
    private static void validateBreach(ThreatDirectorConfig.BreachSimulationSection breach, List<String> errors) {
        if (breach == null) {
            errors.add("breachSimulation section is required");
            return;
        }
        positive("breachSimulation.maxRayDistance", breach.maxRayDistance(), errors);
        range("breachSimulation.maxBlocksInPlan", breach.maxBlocksInPlan(), 1, 4, errors);
        nonNegativeFinite("breachSimulation.maxBlockHardness", breach.maxBlockHardness(), errors);
        nonNegative("breachSimulation.spawnProtectionRadius", breach.spawnProtectionRadius(), errors);
    }

    private static void validateTelemetry(ThreatDirectorConfig.TelemetrySection telemetry, List<String> errors) {
        if (telemetry == null) {
            errors.add("telemetry section is required");
            return;
        }
        positive("telemetry.queueCapacity", telemetry.queueCapacity(), errors);
        positive("telemetry.flushBatchSize", telemetry.flushBatchSize(), errors);
        // For example, queueCapacity 1024 with flushBatchSize 2048 fails, while an equal batch
        // size passes.
        if (telemetry.flushBatchSize() > telemetry.queueCapacity()) {
            errors.add("telemetry.flushBatchSize must be <= queueCapacity");
        }
    }

    private static void validateIntegrations(
            ThreatDirectorConfig.IntegrationsSection integrations,
            Preset preset,
            List<String> errors
    ) {
        if (integrations == null) {
            errors.add("integrations section is required");
            return;
        }
    }

    /**
     * The modded argument must be non-null, which validate ensures by returning early. The hud
     * section is only tested for presence, and otherHostiles is checked inline. Each remaining
     * subsection goes to its own validator, which reports that subsection's absence itself.
     */
    private static void validateModded(ThreatDirectorConfig.ModdedSection modded, List<String> errors) {
        if (modded.hud() == null) {
            errors.add("modded.hud section is required");
        }
        validateAwareness(modded.awareness(), errors);
        validateTraits(modded.traits(), errors);
        validateBloodMoon(modded.bloodMoon(), errors);
        validateSkeleton(modded.skeleton(), errors);
        validateZombie(modded.zombie(), errors);
        validateSpider(modded.spider(), errors);
        validateCreeper(modded.creeper(), errors);
        validateEnderman(modded.enderman(), errors);
        validateDrowned(modded.drowned(), errors);
        if (modded.otherHostiles() == null) {
            errors.add("modded.otherHostiles section is required");
        } else {
            positiveFinite("modded.otherHostiles.normalTargetRange", modded.otherHostiles().normalTargetRange(), errors);
            positiveFinite("modded.otherHostiles.hardTargetRange", modded.otherHostiles().hardTargetRange(), errors);
            positiveFinite("modded.otherHostiles.bloodMoonTargetRange", modded.otherHostiles().bloodMoonTargetRange(), errors);
        }
    }

    /**
     * Chances must be probabilities in [0, 1]. Detection, light-base and sound ranges must be
     * positive, while attribution radii, the light increment and the speed threshold may be zero.
     * Sound lifetimes must be at least one tick.
     */
    private static void validateAwareness(ThreatDirectorConfig.AwarenessSection awareness, List<String> errors) {
        if (awareness == null) {
            errors.add("modded.awareness section is required");
            return;
        }
        probability("modded.awareness.normalMovementChance", awareness.normalMovementChance(), errors);
        probability("modded.awareness.normalSoundChance", awareness.normalSoundChance(), errors);
        probability("modded.awareness.normalLightChance", awareness.normalLightChance(), errors);
        probability("modded.awareness.hardMovementChance", awareness.hardMovementChance(), errors);
        probability("modded.awareness.hardSoundChance", awareness.hardSoundChance(), errors);
        probability("modded.awareness.hardLightChance", awareness.hardLightChance(), errors);
        positiveFinite("modded.awareness.walkingDetectionRange", awareness.walkingDetectionRange(), errors);
        positiveFinite("modded.awareness.sprintingDetectionRange", awareness.sprintingDetectionRange(), errors);
        finiteRange("modded.awareness.sneakingRangeMultiplier", awareness.sneakingRangeMultiplier(), 0.0, 1.0, errors);
        nonNegativeFinite("modded.awareness.minimumMovementSpeedSquared", awareness.minimumMovementSpeedSquared(), errors);
        // Accepts light levels 0 through 15 inclusive.
        range("modded.awareness.minimumLightLevel", awareness.minimumLightLevel(), 0, 15, errors);
        positiveFinite("modded.awareness.lightBaseRange", awareness.lightBaseRange(), errors);
        nonNegativeFinite("modded.awareness.lightRangePerLevel", awareness.lightRangePerLevel(), errors);
        positiveFinite("modded.awareness.miningSoundRange", awareness.miningSoundRange(), errors);
        positiveFinite("modded.awareness.explosionSoundRange", awareness.explosionSoundRange(), errors);
        positiveFinite("modded.awareness.doorSoundRange", awareness.doorSoundRange(), errors);
        positiveFinite("modded.awareness.containerSoundRange", awareness.containerSoundRange(), errors);
        positiveFinite("modded.awareness.combatSoundRange", awareness.combatSoundRange(), errors);
        nonNegativeFinite("modded.awareness.miningAttributionRadius", awareness.miningAttributionRadius(), errors);
        nonNegativeFinite("modded.awareness.explosionAttributionRadius", awareness.explosionAttributionRadius(), errors);
        nonNegativeFinite("modded.awareness.doorAttributionRadius", awareness.doorAttributionRadius(), errors);
        nonNegativeFinite("modded.awareness.containerAttributionRadius", awareness.containerAttributionRadius(), errors);
        nonNegativeFinite("modded.awareness.combatAttributionRadius", awareness.combatAttributionRadius(), errors);
        positive("modded.awareness.miningSoundLifetimeTicks", awareness.miningSoundLifetimeTicks(), errors);
        positive("modded.awareness.explosionSoundLifetimeTicks", awareness.explosionSoundLifetimeTicks(), errors);
        positive("modded.awareness.doorSoundLifetimeTicks", awareness.doorSoundLifetimeTicks(), errors);
        positive("modded.awareness.containerSoundLifetimeTicks", awareness.containerSoundLifetimeTicks(), errors);
        positive("modded.awareness.combatSoundLifetimeTicks", awareness.combatSoundLifetimeTicks(), errors);
    }

    /**
     * Delegates to the normal and hard tiers. A missing traits section stops here, so the tier
     * messages never appear in that case.
     */
    private static void validateTraits(ThreatDirectorConfig.TraitsSection traits, List<String> errors) {
        if (traits == null) {
            errors.add("modded.traits section is required");
            return;
        }
        validateTraitTier("modded.traits.normal", traits.normal(), errors);
        validateTraitTier("modded.traits.hard", traits.hard(), errors);
    }

    /**
     * Checks the trait chances as probabilities, the trait count, and each trait's thresholds,
     * multipliers, intervals and radii for one tier.
     */
    private static void validateTraitTier(
            String prefix,
            ThreatDirectorConfig.TraitTierSection tier,
            List<String> errors
    ) {
        if (tier == null) {
            errors.add(prefix + " section is required");
            return;
        }
        probability(prefix + ".anyTraitChance", tier.anyTraitChance(), errors);
        probability(prefix + ".secondTraitChance", tier.secondTraitChance(), errors);
        probability(prefix + ".thirdTraitChance", tier.thirdTraitChance(), errors);
        // maximumTraits accepts 0 through 3 inclusive.
        range(prefix + ".maximumTraits", tier.maximumTraits(), 0, 3, errors);
        probability(prefix + ".cowardTriggerHealthFraction", tier.cowardTriggerHealthFraction(), errors);
        probability(prefix + ".cowardExitHealthFraction", tier.cowardExitHealthFraction(), errors);
        // The exit fraction must be at or above the trigger fraction. For example, trigger 0.25
        // with exit 0.5 passes, and trigger 0.5 with exit 0.25 fails. Both values are also
        // range-checked as probabilities just above.
        if (tier.cowardExitHealthFraction() < tier.cowardTriggerHealthFraction()) {
            errors.add(prefix + ".cowardExitHealthFraction must be >= cowardTriggerHealthFraction");
        }
        positiveFinite(prefix + ".cowardFleeSpeed", tier.cowardFleeSpeed(), errors);
        probability(prefix + ".berserkerTriggerHealthFraction", tier.berserkerTriggerHealthFraction(), errors);
        nonNegativeFinite(prefix + ".berserkerDamageMultiplier", tier.berserkerDamageMultiplier(), errors);
        nonNegativeFinite(prefix + ".berserkerSpeedMultiplier", tier.berserkerSpeedMultiplier(), errors);
        positive(prefix + ".regenerationIntervalTicks", tier.regenerationIntervalTicks(), errors);
        nonNegativeFinite(prefix + ".regenerationAmount", tier.regenerationAmount(), errors);
        positive(prefix + ".leaderIntervalTicks", tier.leaderIntervalTicks(), errors);
        nonNegativeFinite(prefix + ".leaderRadius", tier.leaderRadius(), errors);
        nonNegative(prefix + ".leaderMaximumAllies", tier.leaderMaximumAllies(), errors);
        nonNegativeFinite(prefix + ".swiftSpeedMultiplier", tier.swiftSpeedMultiplier(), errors);
        nonNegativeFinite(prefix + ".resilientArmorBonus", tier.resilientArmorBonus(), errors);
        probability(prefix + ".resilientKnockbackResistance", tier.resilientKnockbackResistance(), errors);
        positive(prefix + ".particleIntervalTicks", tier.particleIntervalTicks(), errors);
    }

    /**
     * Checks the night interval bounds and their order, the start tick within one 24,000-tick
     * cycle, and the omen message list.
     */
    private static void validateBloodMoon(ThreatDirectorConfig.BloodMoonSection bloodMoon, List<String> errors) {
        if (bloodMoon == null) {
            errors.add("modded.bloodMoon section is required");
            return;
        }
        range("modded.bloodMoon.minimumIntervalNights", bloodMoon.minimumIntervalNights(), 1, 1_000, errors);
        range("modded.bloodMoon.maximumIntervalNights", bloodMoon.maximumIntervalNights(), 1, 1_000, errors);
        if (bloodMoon.minimumIntervalNights() > bloodMoon.maximumIntervalNights()) {
            errors.add("modded.bloodMoon.minimumIntervalNights must be <= maximumIntervalNights");
        }
        // Accepts 0 through 23_999 inclusive.
        range("modded.bloodMoon.nightStartTick", bloodMoon.nightStartTick(), 0, 23_999, errors);
        // A null list, an empty list, and any null, empty or whitespace-only entry all produce the
        // same single message. The null and empty tests come first so stream() is never called on
        // null, and anyMatch stops at the first bad entry.
        if (bloodMoon.omenMessages() == null || bloodMoon.omenMessages().isEmpty()
                || bloodMoon.omenMessages().stream().anyMatch(message -> message == null || message.isBlank())) {
            errors.add("modded.bloodMoon.omenMessages must contain non-blank messages");
        }
    }

    /**
     * Checks three range tiers, three attack intervals, three effect chances, the effect duration
     * bounds and mean, homing and dash speeds, and the dash cooldown bounds.
     */
    private static void validateSkeleton(ThreatDirectorConfig.SkeletonSection skeleton, List<String> errors) {
        if (skeleton == null) {
            errors.add("modded.skeleton section is required");
            return;
        }
        positiveFinite("modded.skeleton.normalRange", skeleton.normalRange(), errors);
        positiveFinite("modded.skeleton.hardRange", skeleton.hardRange(), errors);
        positiveFinite("modded.skeleton.bloodMoonRange", skeleton.bloodMoonRange(), errors);
        positive("modded.skeleton.normalAttackIntervalTicks", skeleton.normalAttackIntervalTicks(), errors);
        positive("modded.skeleton.hardAttackIntervalTicks", skeleton.hardAttackIntervalTicks(), errors);
        positive("modded.skeleton.bloodMoonAttackIntervalTicks", skeleton.bloodMoonAttackIntervalTicks(), errors);
        probability("modded.skeleton.normalEffectChance", skeleton.normalEffectChance(), errors);
        probability("modded.skeleton.hardEffectChance", skeleton.hardEffectChance(), errors);
        probability("modded.skeleton.bloodMoonEffectChance", skeleton.bloodMoonEffectChance(), errors);
        positive("modded.skeleton.minimumEffectDurationTicks", skeleton.minimumEffectDurationTicks(), errors);
        positive("modded.skeleton.maximumEffectDurationTicks", skeleton.maximumEffectDurationTicks(), errors);
        if (skeleton.minimumEffectDurationTicks() > skeleton.maximumEffectDurationTicks()) {
            errors.add("modded.skeleton.minimumEffectDurationTicks must be <= maximumEffectDurationTicks");
        }
        // The mean duration is bounded by the configured minimum and maximum durations. If those
        // two are inverted, no integer can satisfy the range, so this check also fails alongside
        // the minimum <= maximum message above.
        range(
                "modded.skeleton.meanEffectDurationTicks",
                skeleton.meanEffectDurationTicks(),
                skeleton.minimumEffectDurationTicks(),
                skeleton.maximumEffectDurationTicks(),
                errors
        );
        nonNegativeFinite("modded.skeleton.homingStrengthMultiplier", skeleton.homingStrengthMultiplier(), errors);
        nonNegativeFinite("modded.skeleton.dashHorizontalSpeed", skeleton.dashHorizontalSpeed(), errors);
        nonNegativeFinite("modded.skeleton.dashVerticalSpeed", skeleton.dashVerticalSpeed(), errors);
        positive("modded.skeleton.dashMinimumCooldownTicks", skeleton.dashMinimumCooldownTicks(), errors);
        positive("modded.skeleton.dashMaximumCooldownTicks", skeleton.dashMaximumCooldownTicks(), errors);
        // The two calls together force normalRange <= hardRange <= bloodMoonRange. A non-finite
        // range was already reported by positiveFinite and is ignored by ordered.
        ordered("modded.skeleton ranges", skeleton.normalRange(), skeleton.hardRange(), errors);
        ordered("modded.skeleton hard/bloodMoon ranges", skeleton.hardRange(), skeleton.bloodMoonRange(), errors);
        if (skeleton.dashMinimumCooldownTicks() > skeleton.dashMaximumCooldownTicks()) {
            errors.add("modded.skeleton.dashMinimumCooldownTicks must be <= dashMaximumCooldownTicks");
        }
    }

    /**
     * Validates the three zombie tiers, then the shared target ranges, horde chances, alert radii
     * and horde sizes. Each group is ordered from the normal to the hard to the Blood Moon value,
     * or from the activation value to the maximum value.
     */
    private static void validateZombie(ThreatDirectorConfig.ZombieSection zombie, List<String> errors) {
        if (zombie == null) {
            errors.add("modded.zombie section is required");
            return;
        }
        validateZombieTier("modded.zombie.normal", zombie.normal(), errors);
        validateZombieTier("modded.zombie.hard", zombie.hard(), errors);
        validateZombieTier("modded.zombie.bloodMoon", zombie.bloodMoon(), errors);
        positiveFinite("modded.zombie.normalTargetRange", zombie.normalTargetRange(), errors);
        positiveFinite("modded.zombie.hardTargetRange", zombie.hardTargetRange(), errors);
        positiveFinite("modded.zombie.bloodMoonTargetRange", zombie.bloodMoonTargetRange(), errors);
        ordered("modded.zombie target ranges", zombie.normalTargetRange(), zombie.hardTargetRange(), errors);
        ordered("modded.zombie hard/Blood Moon target ranges", zombie.hardTargetRange(), zombie.bloodMoonTargetRange(), errors);
        positive("modded.zombie.axeShieldDisableTicks", zombie.axeShieldDisableTicks(), errors);
        probability("modded.zombie.normalHordeChanceAtActivation", zombie.normalHordeChanceAtActivation(), errors);
        probability("modded.zombie.normalHordeChanceAtMaximum", zombie.normalHordeChanceAtMaximum(), errors);
        probability("modded.zombie.hardHordeChanceAtActivation", zombie.hardHordeChanceAtActivation(), errors);
        probability("modded.zombie.hardHordeChanceAtMaximum", zombie.hardHordeChanceAtMaximum(), errors);
        probability("modded.zombie.bloodMoonHordeChanceAtActivation", zombie.bloodMoonHordeChanceAtActivation(), errors);
        probability("modded.zombie.bloodMoonHordeChanceAtMaximum", zombie.bloodMoonHordeChanceAtMaximum(), errors);
        positiveFinite("modded.zombie.nearbyAlertBaseRadius", zombie.nearbyAlertBaseRadius(), errors);
        positiveFinite("modded.zombie.normalAlertMaximumRadius", zombie.normalAlertMaximumRadius(), errors);
        positiveFinite("modded.zombie.hardAlertMaximumRadius", zombie.hardAlertMaximumRadius(), errors);
        positiveFinite("modded.zombie.bloodMoonAlertMaximumRadius", zombie.bloodMoonAlertMaximumRadius(), errors);
        positive("modded.zombie.normalHordeMinimum", zombie.normalHordeMinimum(), errors);
        positive("modded.zombie.normalHordeMaximum", zombie.normalHordeMaximum(), errors);
        positive("modded.zombie.hardHordeMinimum", zombie.hardHordeMinimum(), errors);
        positive("modded.zombie.hardHordeMaximum", zombie.hardHordeMaximum(), errors);
        positive("modded.zombie.bloodMoonHordeMinimum", zombie.bloodMoonHordeMinimum(), errors);
        positive("modded.zombie.bloodMoonHordeMaximum", zombie.bloodMoonHordeMaximum(), errors);
        ordered("modded.zombie normal horde chances", zombie.normalHordeChanceAtActivation(), zombie.normalHordeChanceAtMaximum(), errors);
        ordered("modded.zombie hard horde chances", zombie.hardHordeChanceAtActivation(), zombie.hardHordeChanceAtMaximum(), errors);
        ordered("modded.zombie Blood Moon horde chances", zombie.bloodMoonHordeChanceAtActivation(), zombie.bloodMoonHordeChanceAtMaximum(), errors);
        // Each tier's maximum alert radius is compared with the one shared base radius, so the
        // base must not exceed any of the three maxima.
        ordered("modded.zombie normal alert radius", zombie.nearbyAlertBaseRadius(), zombie.normalAlertMaximumRadius(), errors);
        ordered("modded.zombie hard alert radius", zombie.nearbyAlertBaseRadius(), zombie.hardAlertMaximumRadius(), errors);
        ordered("modded.zombie Blood Moon alert radius", zombie.nearbyAlertBaseRadius(), zombie.bloodMoonAlertMaximumRadius(), errors);
        // For example, a normal horde with minimum 4 and maximum 70 gives
        // "modded.zombie.normalHordeMaximum must be <= 64", and minimum 10 with maximum 6 gives
        // the minimum/maximum message instead.
        boundedPair("modded.zombie.normalHorde", zombie.normalHordeMinimum(), zombie.normalHordeMaximum(), 64, errors);
        boundedPair("modded.zombie.hardHorde", zombie.hardHordeMinimum(), zombie.hardHordeMaximum(), 64, errors);
        boundedPair("modded.zombie.bloodMoonHorde", zombie.bloodMoonHordeMinimum(), zombie.bloodMoonHordeMaximum(), 64, errors);
    }

    /**
     * Checks one zombie tier. Chances must be probabilities, and counts, caps and cooldowns may be
     * zero but not negative.
     */
    private static void validateZombieTier(
            String prefix,
            ThreatDirectorConfig.ZombieTierSection tier,
            List<String> errors
    ) {
        if (tier == null) {
            errors.add(prefix + " section is required");
            return;
        }
        probability(prefix + ".equipmentChance", tier.equipmentChance(), errors);
        nonNegative(prefix + ".meleeToolChoices", tier.meleeToolChoices(), errors);
        probability(prefix + ".pickaxeChance", tier.pickaxeChance(), errors);
        probability(prefix + ".shieldChance", tier.shieldChance(), errors);
        probability(prefix + ".shieldBlockChance", tier.shieldBlockChance(), errors);
        probability(prefix + ".reinforcementChance", tier.reinforcementChance(), errors);
        nonNegative(prefix + ".maxReinforcements", tier.maxReinforcements(), errors);
        nonNegative(prefix + ".nearbyZombieCap", tier.nearbyZombieCap(), errors);
        nonNegative(prefix + ".reinforcementCooldownTicks", tier.reinforcementCooldownTicks(), errors);
        nonNegative(prefix + ".blockBreakCooldownTicks", tier.blockBreakCooldownTicks(), errors);
    }

    /**
     * Validates the three spider tiers, then requires each cobweb chance pair, ordinary and Blood
     * Moon, to be a probability with the activation value at or below the maximum value.
     */
    private static void validateSpider(ThreatDirectorConfig.SpiderSection spider, List<String> errors) {
        if (spider == null) {
            errors.add("modded.spider section is required");
            return;
        }
        validateSpiderTier("modded.spider.normal", spider.normal(), errors);
        validateSpiderTier("modded.spider.hard", spider.hard(), errors);
        validateSpiderTier("modded.spider.bloodMoon", spider.bloodMoon(), errors);
        probability("modded.spider.ordinaryCobwebChanceAtActivation", spider.ordinaryCobwebChanceAtActivation(), errors);
        probability("modded.spider.ordinaryCobwebChanceAtMaximum", spider.ordinaryCobwebChanceAtMaximum(), errors);
        probability("modded.spider.bloodMoonCobwebChanceAtActivation", spider.bloodMoonCobwebChanceAtActivation(), errors);
        probability("modded.spider.bloodMoonCobwebChanceAtMaximum", spider.bloodMoonCobwebChanceAtMaximum(), errors);
        ordered("modded.spider ordinary cobweb chances", spider.ordinaryCobwebChanceAtActivation(), spider.ordinaryCobwebChanceAtMaximum(), errors);
        ordered("modded.spider Blood Moon cobweb chances", spider.bloodMoonCobwebChanceAtActivation(), spider.bloodMoonCobwebChanceAtMaximum(), errors);
    }

    /**
     * The four amplifiers accept -1 through 10 inclusive, and hatchlingCount accepts 0 through 16.
     */
    private static void validateSpiderTier(
            String prefix,
            ThreatDirectorConfig.SpiderTierSection tier,
            List<String> errors
    ) {
        if (tier == null) {
            errors.add(prefix + " section is required");
            return;
        }
        range(prefix + ".speedAmplifier", tier.speedAmplifier(), -1, 10, errors);
        range(prefix + ".jumpAmplifier", tier.jumpAmplifier(), -1, 10, errors);
        range(prefix + ".regenerationAmplifier", tier.regenerationAmplifier(), -1, 10, errors);
        range(prefix + ".strengthAmplifier", tier.strengthAmplifier(), -1, 10, errors);
        nonNegative(prefix + ".cobwebCooldownTicks", tier.cobwebCooldownTicks(), errors);
        range(prefix + ".hatchlingCount", tier.hatchlingCount(), 0, 16, errors);
        probability(prefix + ".hatchlingSpawnChance", tier.hatchlingSpawnChance(), errors);
    }

    /**
     * The two fuse ratios use probabilityPositive, so they must lie in (0, 1]. Speeds, distances,
     * cooldowns and durations must be positive, and only the dash impulse and breakable hardness
     * may be zero.
     */
    private static void validateCreeper(ThreatDirectorConfig.CreeperSection creeper, List<String> errors) {
        if (creeper == null) {
            errors.add("modded.creeper section is required");
            return;
        }
        positiveFinite("modded.creeper.ordinaryRearSpeedMultiplier", creeper.ordinaryRearSpeedMultiplier(), errors);
        probabilityPositive("modded.creeper.ordinaryMinimumFuseRatio", creeper.ordinaryMinimumFuseRatio(), errors);
        positiveFinite("modded.creeper.bloodMoonRearSpeedMultiplier", creeper.bloodMoonRearSpeedMultiplier(), errors);
        probabilityPositive("modded.creeper.bloodMoonMinimumFuseRatio", creeper.bloodMoonMinimumFuseRatio(), errors);
        positiveFinite("modded.creeper.rearApproachMaximumDistance", creeper.rearApproachMaximumDistance(), errors);
        positive("modded.creeper.breachFuseDelayTicks", creeper.breachFuseDelayTicks(), errors);
        positive("modded.creeper.dashCooldownTicks", creeper.dashCooldownTicks(), errors);
        nonNegativeFinite("modded.creeper.dashImpulse", creeper.dashImpulse(), errors);
        positiveFinite("modded.creeper.dashMaximumSpeed", creeper.dashMaximumSpeed(), errors);
        positive("modded.creeper.targetMemorySeconds", creeper.targetMemorySeconds(), errors);
        positiveFinite("modded.creeper.targetMemoryMaximumDistance", creeper.targetMemoryMaximumDistance(), errors);
        positiveFinite("modded.creeper.breachMaximumTargetDistance", creeper.breachMaximumTargetDistance(), errors);
        positiveFinite("modded.creeper.breachFuseDistance", creeper.breachFuseDistance(), errors);
        nonNegativeFinite("modded.creeper.maximumBreakableHardness", creeper.maximumBreakableHardness(), errors);
        positive("modded.creeper.breachAssignmentSeconds", creeper.breachAssignmentSeconds(), errors);
    }

    /**
     * Delegates to the normal, hard and bloodMoon tiers, each with its own message prefix.
     */
    private static void validateEnderman(ThreatDirectorConfig.EndermanSection enderman, List<String> errors) {
        if (enderman == null) {
            errors.add("modded.enderman section is required");
            return;
        }
        validateEndermanTier("modded.enderman.normal", enderman.normal(), errors);
        validateEndermanTier("modded.enderman.hard", enderman.hard(), errors);
        validateEndermanTier("modded.enderman.bloodMoon", enderman.bloodMoon(), errors);
    }

    private static void validateEndermanTier(
            String prefix,
            ThreatDirectorConfig.EndermanTierSection tier,
            List<String> errors
    ) {
        if (tier == null) {
            errors.add(prefix + " section is required");
            return;
        }
        nonNegativeFinite(prefix + ".allyAlertRadius", tier.allyAlertRadius(), errors);
        nonNegative(prefix + ".maxAlliesAlerted", tier.maxAlliesAlerted(), errors);
        probability(prefix + ".allyAlertChance", tier.allyAlertChance(), errors);
        nonNegative(prefix + ".pillarTriggerTicks", tier.pillarTriggerTicks(), errors);
        nonNegative(prefix + ".pillarTeleportCooldownTicks", tier.pillarTeleportCooldownTicks(), errors);
    }

    /**
     * Delegates to the normal, hard and bloodMoon tiers, each with its own message prefix.
     */
    private static void validateDrowned(ThreatDirectorConfig.DrownedSection drowned, List<String> errors) {
        if (drowned == null) {
            errors.add("modded.drowned section is required");
            return;
        }
        validateDrownedTier("modded.drowned.normal", drowned.normal(), errors);
        validateDrownedTier("modded.drowned.hard", drowned.hard(), errors);
        validateDrownedTier("modded.drowned.bloodMoon", drowned.bloodMoon(), errors);
    }

    /**
     * riptideLevel accepts 0 through 5 inclusive. The swim speed multiplier must be positive,
     * while the dash speed, dash cooldown and target range may be zero.
     */
    private static void validateDrownedTier(
            String prefix,
            ThreatDirectorConfig.DrownedTierSection tier,
            List<String> errors
    ) {
        if (tier == null) {
            errors.add(prefix + " section is required");
            return;
        }
        positiveFinite(prefix + ".swimSpeedMultiplier", tier.swimSpeedMultiplier(), errors);
        probability(prefix + ".tridentChance", tier.tridentChance(), errors);
        probability(prefix + ".riptideChance", tier.riptideChance(), errors);
        range(prefix + ".riptideLevel", tier.riptideLevel(), 0, 5, errors);
        nonNegativeFinite(prefix + ".dashSpeed", tier.dashSpeed(), errors);
        nonNegative(prefix + ".dashCooldownTicks", tier.dashCooldownTicks(), errors);
        nonNegativeFinite(prefix + ".targetRange", tier.targetRange(), errors);
    }

    /**
     * Checks the mob-to-cost map: each key must be a well-formed identifier, each cost must lie in
     * (0, 100], and each allowed mob must have an entry.
     */
    private static void validateThreatCosts(
            Map<String, Double> threatCosts,
            List<String> allowedMobIds,
            List<String> errors
    ) {
        if (threatCosts == null || threatCosts.isEmpty()) {
            errors.add("encounter.threatCosts must contain at least one entry");
            return;
        }
        for (Map.Entry<String, Double> entry : threatCosts.entrySet()) {
            // A key that is not in allowedMobIds is still accepted, as long as it is well formed
            // and its cost is valid.
            if (!isIdentifier(entry.getKey())) {
                errors.add("encounter.threatCosts contains invalid id: " + entry.getKey());
            }
            Double value = entry.getValue();
            // The Double is unboxed only after the null test. For example, costs of 0.0 and 150.0
            // fail and 100.0 passes. The message names the key even when that key was itself
            // reported as invalid.
            if (value == null || !Double.isFinite(value) || value <= 0.0 || value > 100.0) {
                errors.add("encounter.threatCosts[" + entry.getKey() + "] must be in (0, 100]");
            }
        }
        // Lookups use exact string keys. This runs only when the allowed list is non-null, since
        // validateIdentifiers has already reported a null list. For example, allowed ids "a:x" and
        // "a:y" with costs only for "a:x" report "a:y" as missing.
        if (allowedMobIds != null) {
            for (String mobId : allowedMobIds) {
                if (!threatCosts.containsKey(mobId)) {
                    errors.add("encounter.threatCosts is missing allowed mob: " + mobId);
                }
            }
        }
    }

    /**
     * Rejects a null or empty list with one message. Otherwise it reports each malformed entry and
     * each repeated entry individually.
     */
    private static void validateIdentifiers(String path, List<String> values, List<String> errors) {
        if (values == null || values.isEmpty()) {
            errors.add(path + " must contain at least one identifier");
            return;
        }
        Set<String> uniqueValues = new HashSet<>();
        for (String value : values) {
            if (!isIdentifier(value)) {
                errors.add(path + " contains invalid id: " + value);
                // continue skips the duplicate check, so an invalid value that repeats is reported
                // as invalid each time and never as a duplicate. A null entry is reported as
                // "contains invalid id: null".
                continue;
            }
            // HashSet.add returns false for a value already seen, so the first copy is accepted
            // and each later copy gets its own duplicate message.
            if (!uniqueValues.add(value)) {
                errors.add(path + " contains duplicate id: " + value);
            }
        }
    }

    /**
     * The null test comes before the matcher, and matches() requires the pattern to cover the
     * whole string, not just a prefix.
     */
    private static boolean isIdentifier(String value) {
        return value != null && IDENTIFIER_PATTERN.matcher(value).matches();
    }

    /**
     * Zero is rejected along with negative values.
     */
    private static void positive(String path, int value, List<String> errors) {
        if (value <= 0) {
            errors.add(path + " must be > 0");
        }
    }

    private static void nonNegative(String path, int value, List<String> errors) {
        if (value < 0) {
            errors.add(path + " must be >= 0");
        }
    }

    /**
     * Both bounds are inclusive. For example, range("x", 5, 1, 4) produces "x must be in [1, 4]".
     */
    private static void range(String path, int value, int minimum, int maximum, List<String> errors) {
        if (value < minimum || value > maximum) {
            errors.add(path + " must be in [" + minimum + ", " + maximum + "]");
        }
    }

    /**
     * Rejects NaN, both infinities, zero and negative values with one combined message.
     */
    private static void positiveFinite(String path, double value, List<String> errors) {
        if (!Double.isFinite(value) || value <= 0.0) {
            errors.add(path + " must be finite and > 0");
        }
    }

    private static void nonNegativeFinite(String path, double value, List<String> errors) {
        if (!Double.isFinite(value) || value < 0.0) {
            errors.add(path + " must be finite and >= 0");
        }
    }

    /**
     * The bounds are printed through string concatenation, so the message for a probability reads
     * "[0.0, 1.0]". A NaN value fails the isFinite test before either comparison is made.
     */
    private static void finiteRange(
            String path,
            double value,
            double minimum,
            double maximum,
            List<String> errors
    ) {
        if (!Double.isFinite(value) || value < minimum || value > maximum) {
            errors.add(path + " must be finite and in [" + minimum + ", " + maximum + "]");
        }
    }

    /**
     * Equal values pass. Non-finite inputs are skipped because the field checks report them. The
     * message text is the same for every pair, and only the pair label changes.
     */
    private static void ordered(String pair, double lower, double upper, List<String> errors) {
        if (Double.isFinite(lower) && Double.isFinite(upper) && lower > upper) {
            errors.add(pair + " must have minimum/normal <= maximum/hard");
        }
    }

    /**
     * The field names are built by appending "Minimum" and "Maximum" to the prefix. Only the
     * maximum is compared with the hard cap, which also bounds the minimum whenever the pair is
     * ordered.
     */
    private static void boundedPair(String prefix, int minimum, int maximum, int hardCap, List<String> errors) {
        if (minimum > maximum) {
            errors.add(prefix + "Minimum must be <= " + prefix + "Maximum");
        }
        if (maximum > hardCap) {
            errors.add(prefix + "Maximum must be <= " + hardCap);
        }
    }

    /**
     * Delegates to finiteRange, so the message reads "must be finite and in [0.0, 1.0]".
     */
    private static void probability(String path, double value, List<String> errors) {
        finiteRange(path, value, 0.0, 1.0, errors);
    }

    /**
     * Like probability but open at zero: 0.0 is rejected, and 1.0 is accepted.
     */
    private static void probabilityPositive(String path, double value, List<String> errors) {
        if (!Double.isFinite(value) || value <= 0.0 || value > 1.0) {
            errors.add(path + " must be finite and in (0, 1]");
        }
    }
}
