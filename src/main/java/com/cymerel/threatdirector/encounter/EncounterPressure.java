/*
 * Turns a config, a 0–100 intensity and a Context snapshot of difficulty and surroundings into one
 * validated bundle of encounter limits. The player overload builds a Context and the state
 * overload reads intensity and override flag, and both funnel into the first calculate. Hazard is
 * derived first from difficulty plus night, darkness and cave bonuses. The mob cap, minimum, melee
 * count and reinforcement size follow in that order, because each later value is bounded by the
 * earlier ones. For field_5802 and field_5807 most values come from the tier that pressureTier
 * picks, field_5805 uses the easy section, and field_5801 zeroes most counts.
 */
package com.cymerel.threatdirector.encounter;

import com.cymerel.threatdirector.bloodmoon.BloodMoonModule;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;
import com.cymerel.threatdirector.server.PlayerDirectorState;

import java.util.Objects;
import java.util.StringJoiner;

import net.minecraft.class_1267;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Deterministic runtime pressure derived from world difficulty, environment,
 * and the player intensity.
 */
public record EncounterPressure(
        double hazard,
        String zoneLabel,
        double effectiveIntensity,
        double encounterChance,
        int mobCap,
        int minimumMobs,
        int meleeAttackers,
        int replanIntervalTicks,
        int reinforcementSize,
        int maximumReinforcementWaves,
        int reinforcementIntervalTicks,
        double cooldownMultiplier) {

    /**
     * Enforces the cross-field rules every instance keeps, whether built by calculate or directly.
     * Minimum, melee and reinforcement counts never exceed mobCap. Wave count and reinforcement
     * interval are both zero when reinforcementSize is zero and both positive otherwise, so size 0
     * with 2 waves is rejected, as is size 3 with interval 0.
     */
    public EncounterPressure {
        if (!Double.isFinite(hazard) || hazard < 0.0D || hazard > 1.0D) {
            throw new IllegalArgumentException("hazard must be finite and between 0 and 1");
        }
        Objects.requireNonNull(zoneLabel, "zoneLabel");
        if (zoneLabel.isBlank()) {
            throw new IllegalArgumentException("zoneLabel must not be blank");
        }
        if (!Double.isFinite(effectiveIntensity)
                || effectiveIntensity < 0.0D
                || effectiveIntensity > 100.0D) {
            throw new IllegalArgumentException(
                    "effectiveIntensity must be finite and between 0 and 100");
        }
        if (!Double.isFinite(encounterChance)
                || encounterChance < 0.0D
                || encounterChance > 1.0D) {
            throw new IllegalArgumentException(
                    "encounterChance must be finite and between 0 and 1");
        }
        if (mobCap < 0 || minimumMobs < 0 || minimumMobs > mobCap) {
            throw new IllegalArgumentException("minimumMobs must be between 0 and mobCap");
        }
        if (meleeAttackers < 0 || meleeAttackers > mobCap) {
            throw new IllegalArgumentException("meleeAttackers must be between 0 and mobCap");
        }
        if (replanIntervalTicks <= 0) {
            throw new IllegalArgumentException("replanIntervalTicks must be positive");
        }
        if (reinforcementSize < 0 || reinforcementSize > mobCap) {
            throw new IllegalArgumentException("reinforcementSize must be between 0 and mobCap");
        }
        if (maximumReinforcementWaves < 0
                || (reinforcementSize == 0 && maximumReinforcementWaves != 0)
                || (reinforcementSize > 0 && maximumReinforcementWaves == 0)) {
            throw new IllegalArgumentException(
                    "maximumReinforcementWaves must be positive exactly when waves are enabled");
        }
        if ((reinforcementSize == 0 && reinforcementIntervalTicks != 0)
                || (reinforcementSize > 0 && reinforcementIntervalTicks <= 0)) {
            throw new IllegalArgumentException(
                    "reinforcementIntervalTicks must be zero exactly when reinforcements are disabled");
        }
        if (!Double.isFinite(cooldownMultiplier) || cooldownMultiplier <= 0.0D) {
            throw new IllegalArgumentException("cooldownMultiplier must be finite and positive");
        }
    }

    /**
     * Every config section and the intensity range are checked before any derivation, so bad input
     * fails fast. Order matters: mobCap feeds minimum, melee and reinforcement size, and
     * replanIntervalTicks becomes the floor for reinforcementIntervalTicks.
     */
    public static EncounterPressure calculate(
            ThreatDirectorConfig config,
            double intensity,
            boolean intensityOverride,
            Context context) {
        Objects.requireNonNull(config, "config");
        Objects.requireNonNull(context, "context");
        ThreatDirectorConfig.DirectorSection director = Objects.requireNonNull(config.director(),
                "config.director");
        ThreatDirectorConfig.IntensitySection intensityConfig = Objects.requireNonNull(
                config.intensity(), "config.intensity");
        ThreatDirectorConfig.EncounterSection encounter = Objects.requireNonNull(
                config.encounter(), "config.encounter");
        ThreatDirectorConfig.TacticalSection tactical = Objects.requireNonNull(
                config.tactical(), "config.tactical");
        ThreatDirectorConfig.EncounterPressureSection pressure = Objects.requireNonNull(
                config.vanilla().pressure(), "config.vanilla.pressure");
        if (!Double.isFinite(intensity) || intensity < 0.0D || intensity > 100.0D) {
            throw new IllegalArgumentException("intensity must be finite and between 0 and 100");
        }

        // Hazard feeds both the adaptive intensity and the replan cadence below.
        double hazard = computeHazard(context, pressure);
        boolean peaceful = context.difficulty() == class_1267.field_5801;
        // With an override the given intensity is used as is. Otherwise it is shifted by (hazard −
        // 0.5) × intensityContextSpan and capped at maxIntensity, e.g. intensity 40, hazard 0.8,
        // span 20 gives 46.
        double effectiveIntensity = intensityOverride
                ? intensity
                : adaptiveIntensity(
                intensity,
                intensityConfig.maxIntensity(),
                hazard,
                pressure.intensityContextSpan());
        double encounterChance = peaceful
                ? 0.0D
                : encounterChance(director.encounterChancePerScan(), context, pressure);

        // hardMax is floored at zero, normalCap is clamped into [0, hardMax] and the minimum into
        // [0, normalCap], so the later clamps get ordered bounds even from inconsistent config;
        // maxMobs 12 with hardMaxMobs 8 yields normalCap 8.
        int hardMax = Math.max(0, encounter.hardMaxMobs());
        int normalCap = clamp(encounter.maxMobs(), 0, hardMax);
        int configuredMinimum = clamp(encounter.minMobs(), 0, normalCap);
        int mobCap = peaceful
                ? 0
                : apocalypseMobCap(configuredMinimum, normalCap, hardMax, context, pressure);
        int minimumMobs = peaceful
                ? 0
                : apocalypseMinimum(configuredMinimum, mobCap, context, pressure);
        int configuredMelee = Math.max(0, tactical.maxSimultaneousMeleeAttackers());
        int meleeAttackers = peaceful
                ? 0
                : apocalypseMelee(configuredMelee, mobCap, context, pressure);
        // The configured interval is floored at 1, scaled by the cadence multiplier and rounded,
        // then floored at 1 again so the constructor's positive rule holds even if scaling rounds
        // to zero; 20 ticks × 0.75 gives 15.
        int replanIntervalTicks = Math.max(1, (int) Math.round(
                Math.max(1, tactical.replanIntervalTicks())
                        * cadenceMultiplier(hazard, context, pressure)));
        int desiredReinforcements = peaceful ? 0 : reinforcementSizeFor(mobCap, context, pressure);
        // Reinforcements are capped to the headroom between minimumMobs and mobCap, so cap 10,
        // minimum 7 and desired 5 give 3; zero headroom also zeroes waves and interval below.
        int reinforcementSize = Math.min(
                desiredReinforcements,
                Math.max(0, mobCap - minimumMobs));
        int maximumReinforcementWaves = reinforcementSize == 0
                ? 0
                : pressureTier(context, pressure).maximumReinforcementWaves();
        // The interval is never shorter than the replan interval, e.g. a tier value of 10 with
        // replan 15 becomes 15.
        int reinforcementIntervalTicks = reinforcementSize == 0
                ? 0
                : Math.max(
                replanIntervalTicks,
                reinforcementIntervalTicks(context, pressure));

        return new EncounterPressure(
                hazard,
                zoneLabel(context),
                effectiveIntensity,
                encounterChance,
                mobCap,
                minimumMobs,
                meleeAttackers,
                replanIntervalTicks,
                reinforcementSize,
                maximumReinforcementWaves,
                reinforcementIntervalTicks,
                cooldownMultiplier(context, pressure));
    }

    /**
     * Reads intensity and whether an override is set from the player's state.
     */
    public static EncounterPressure calculate(
            ThreatDirectorConfig config,
            PlayerDirectorState state,
            Context context) {
        Objects.requireNonNull(state, "state");
        return calculate(config, state.intensity(), state.hasIntensityOverride(), context);
    }

    /**
     * Builds the Context from the live player; state is null-checked in the overload this
     * delegates to.
     */
    public static EncounterPressure calculate(
            ThreatDirectorConfig config,
            PlayerDirectorState state,
            class_3222 player) {
        Objects.requireNonNull(player, "player");
        return calculate(config, state, Context.from(player));
    }

    /**
     * Sums the difficulty's base hazard and each active environmental bonus, then clamps to [0,
     * 1]; normal 0.3 with night 0.2 and cave 0.3 gives 0.8. field_5801 returns 0 early, so
     * environment never adds to it, and its switch case only keeps the switch exhaustive.
     */
    private static double computeHazard(
            Context context,
            ThreatDirectorConfig.EncounterPressureSection pressure) {
        if (context.difficulty() == class_1267.field_5801) {
            return 0.0D;
        }
        double difficultyHazard = switch (context.difficulty()) {
            case field_5802 -> pressure.normalDifficultyHazard();
            case field_5807 -> pressure.hardDifficultyHazard();
            case field_5805 -> pressure.easyDifficultyHazard();
            case field_5801 -> 0.0D;
        };
        double environmentalHazard = (context.night() ? pressure.nightHazard() : 0.0D)
                + (context.darkness() ? pressure.darknessHazard() : 0.0D)
                + (context.cave() ? pressure.caveHazard() : 0.0D);
        return clamp(difficultyHazard + environmentalHazard, 0.0D, 1.0D);
    }

    /**
     * A non-finite maxIntensity falls back to 100, and a finite one is clamped to [0, 100] before
     * serving as the cap. Hazard 0.5 leaves intensity unchanged, while hazard 1 or 0 moves it by
     * half the span up or down.
     */
    private static double adaptiveIntensity(
            double intensity,
            double configuredMaximum,
            double hazard,
            double contextSpan) {
        double maximum = Double.isFinite(configuredMaximum)
                ? clamp(configuredMaximum, 0.0D, 100.0D)
                : 100.0D;
        double contextual = intensity + ((hazard - 0.5D) * contextSpan);
        return clamp(contextual, 0.0D, maximum);
    }

    /**
     * Configured chance times a multiplier, clamped to [0, 1]. field_5801 and field_5805 get
     * multiplier 0. The tiered difficulties use base plus environmental fraction × bonus, e.g.
     * chance 0.1, base 1.5, bonus 1.0, fraction 0.5 gives 0.2.
     */
    private static double encounterChance(
            double configuredChance,
            Context context,
            ThreatDirectorConfig.EncounterPressureSection pressure) {
        double environmental = environmentalFraction(context, pressure);
        double multiplier = switch (context.difficulty()) {
            case field_5801 -> 0.0D;
            case field_5805 -> 0.0D;
            case field_5802, field_5807 -> {
                ThreatDirectorConfig.PressureTierSection tier = pressureTier(context, pressure);
                yield tier.encounterChanceBaseMultiplier()
                        + (environmental * tier.encounterChanceEnvironmentalBonus());
            }
        };
        return clamp(configuredChance * multiplier, 0.0D, 1.0D);
    }

    /**
     * field_5805 takes the easy mobCap, no more than normalCap and no less than minimum, within
     * hardMax. The tiered difficulties move from normalCap toward hardMax by base fraction plus
     * environmental share, then clamp to [minimum, hardMax]; normal 8, hard 20, base 0.25, env 0.5
     * × 0.5 gives 8 + 12 × 0.5 = 14.
     */
    private static int apocalypseMobCap(
            int minimum,
            int normalCap,
            int hardMax,
            Context context,
            ThreatDirectorConfig.EncounterPressureSection pressure) {
        double environmental = environmentalFraction(context, pressure);
        int easyCap = clamp(
                Math.max(minimum, Math.min(pressure.easy().mobCap(), normalCap)),
                minimum,
                hardMax);
        return switch (context.difficulty()) {
            case field_5801 -> 0;
            case field_5805 -> easyCap;
            case field_5802, field_5807 -> {
                ThreatDirectorConfig.PressureTierSection tier = pressureTier(context, pressure);
                yield clamp(
                        (int) Math.round(
                                normalCap
                                        + ((hardMax - normalCap)
                                        * (tier.mobCapBaseFraction()
                                        + (tier.mobCapEnvironmentalFraction() * environmental)))),
                        minimum,
                        hardMax);
            }
        };
    }

    /**
     * Tiered difficulties raise the configured minimum to ceil(mobCap × minimumMobFraction), e.g.
     * cap 14 and fraction 0.3 give 5. The final min keeps the result within mobCap as the
     * constructor requires.
     */
    private static int apocalypseMinimum(
            int configuredMinimum,
            int mobCap,
            Context context,
            ThreatDirectorConfig.EncounterPressureSection pressure) {
        int result = switch (context.difficulty()) {
            case field_5801 -> 0;
            case field_5805 -> configuredMinimum;
            case field_5802, field_5807 ->
                    Math.max(configuredMinimum, (int) Math.ceil(
                            mobCap * pressureTier(context, pressure).minimumMobFraction()));
        };
        return Math.min(mobCap, result);
    }

    /**
     * field_5805 takes the smaller of the easy and configured melee counts. Tiered difficulties
     * take the larger of configured and ceil(mobCap × meleeFraction). The result is then capped at
     * mobCap, so a zero cap means zero melee.
     */
    private static int apocalypseMelee(
            int configuredMelee,
            int mobCap,
            Context context,
            ThreatDirectorConfig.EncounterPressureSection pressure) {
        int result = switch (context.difficulty()) {
            case field_5801 -> 0;
            case field_5805 -> Math.min(pressure.easy().meleeAttackers(), configuredMelee);
            case field_5802, field_5807 ->
                    Math.max(configuredMelee, (int) Math.ceil(
                            mobCap * pressureTier(context, pressure).meleeFraction()));
        };
        return Math.min(mobCap, result);
    }

    /**
     * Desired wave size before the headroom cap is the tier minimum or ceil(mobCap ×
     * reinforcementFraction), whichever is larger; cap 14, fraction 0.2 and minimum 2 give 3.
     */
    private static int reinforcementSizeFor(
            int mobCap,
            Context context,
            ThreatDirectorConfig.EncounterPressureSection pressure) {
        return switch (context.difficulty()) {
            case field_5801 -> 0;
            case field_5805 -> 0;
            case field_5802, field_5807 -> {
                ThreatDirectorConfig.PressureTierSection tier = pressureTier(context, pressure);
                yield Math.max(
                        tier.reinforcementMinimum(),
                        (int) Math.ceil(mobCap * tier.reinforcementFraction()));
            }
        };
    }

    /**
     * Tier interval shortened by environmental fraction × reduction and rounded, e.g. 200 − 0.5 ×
     * 60 = 170; field_5801 and field_5805 return 0.
     */
    private static int reinforcementIntervalTicks(
            Context context,
            ThreatDirectorConfig.EncounterPressureSection pressure) {
        double environmental = environmentalFraction(context, pressure);
        return switch (context.difficulty()) {
            case field_5801, field_5805 -> 0;
            case field_5802, field_5807 -> {
                ThreatDirectorConfig.PressureTierSection tier = pressureTier(context, pressure);
                yield (int) Math.round(
                        tier.reinforcementIntervalTicks()
                                - (environmental * tier.reinforcementEnvironmentReductionTicks()));
            }
        };
    }

    /**
     * Base minus hazard, clamped between the section's minimum and maximum; field_5801 and
     * field_5805 share the easy section. Higher hazard lowers the multiplier and so shortens the
     * replan interval, e.g. base 1.2 and hazard 0.5 give 0.7 when within bounds.
     */
    private static double cadenceMultiplier(
            double hazard,
            Context context,
            ThreatDirectorConfig.EncounterPressureSection pressure) {
        if (context.difficulty() == class_1267.field_5801
                || context.difficulty() == class_1267.field_5805) {
            ThreatDirectorConfig.EasyPressureSection easy = pressure.easy();
            return clamp(
                    easy.cadenceBaseMinusHazard() - hazard,
                    easy.cadenceMinimumMultiplier(),
                    easy.cadenceMaximumMultiplier());
        }
        ThreatDirectorConfig.PressureTierSection tier = pressureTier(context, pressure);
        return clamp(
                tier.cadenceBaseMinusHazard() - hazard,
                tier.cadenceMinimumMultiplier(),
                tier.cadenceMaximumMultiplier());
    }

    /**
     * field_5801 returns 1 and field_5805 the easy value. Tiered difficulties subtract
     * environmental fraction × reduction from the base and clamp, e.g. 1.0 − 0.5 × 0.4 = 0.8.
     */
    private static double cooldownMultiplier(
            Context context,
            ThreatDirectorConfig.EncounterPressureSection pressure) {
        double environmental = environmentalFraction(context, pressure);
        return switch (context.difficulty()) {
            case field_5801 -> 1.0D;
            case field_5805 -> pressure.easy().cooldownMultiplier();
            case field_5802, field_5807 -> {
                ThreatDirectorConfig.PressureTierSection tier = pressureTier(context, pressure);
                yield clamp(
                        tier.cooldownBaseMultiplier()
                                - (environmental * tier.cooldownEnvironmentalReduction()),
                        tier.cooldownMinimumMultiplier(),
                        tier.cooldownMaximumMultiplier());
            }
        };
    }

    /**
     * Active share of the largest possible environmental bonus, in [0, 1]; night 0.2 and cave 0.3
     * out of a 0.6 total give about 0.83. A total of zero or less yields 0 instead of dividing,
     * and blood moon never counts here.
     */
    private static double environmentalFraction(
            Context context,
            ThreatDirectorConfig.EncounterPressureSection pressure) {
        double environmental = (context.night() ? pressure.nightHazard() : 0.0D)
                + (context.darkness() ? pressure.darknessHazard() : 0.0D)
                + (context.cave() ? pressure.caveHazard() : 0.0D);
        double maximum = pressure.nightHazard()
                + pressure.darknessHazard()
                + pressure.caveHazard();
        return maximum <= 0.0D ? 0.0D : clamp(environmental / maximum, 0.0D, 1.0D);
    }

    /**
     * Only field_5807 can select the blood moon or hard tier, by the bloodMoon flag; any other
     * difficulty gets the normal tier.
     */
    private static ThreatDirectorConfig.PressureTierSection pressureTier(
            Context context,
            ThreatDirectorConfig.EncounterPressureSection pressure) {
        if (context.difficulty() == class_1267.field_5807) {
            return context.bloodMoon() ? pressure.bloodMoon() : pressure.hard();
        }
        return pressure.normal();
    }

    /**
     * Active flags are joined with "+" in the fixed order night, dark, cave, blood_moon, or
     * "surface" when none is set, after the method_5460 prefix and a colon. Equal contexts
     * therefore give equal labels, and the result is never blank.
     */
    private static String zoneLabel(Context context) {
        StringJoiner zones = new StringJoiner("+");
        if (context.night()) {
            zones.add("night");
        }
        if (context.darkness()) {
            zones.add("dark");
        }
        if (context.cave()) {
            zones.add("cave");
        }
        if (context.bloodMoon()) {
            zones.add("blood_moon");
        }
        String zone = zones.length() == 0 ? "surface" : zones.toString();
        return context.difficulty().method_5460() + ":" + zone;
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    public record Context(class_1267 difficulty, boolean night, boolean darkness,
                          boolean cave, boolean bloodMoon) {

        public Context {
            Objects.requireNonNull(difficulty, "difficulty");
        }

        /**
         * For callers without blood moon information; bloodMoon defaults to false, which keeps
         * field_5807 on the hard tier.
         */
        public Context(class_1267 difficulty, boolean night, boolean darkness,
                       boolean cave) {
            this(difficulty, night, darkness, cave, false);
        }

        /**
         * A light level of 7 or less counts as dark. Cave means the position cannot see the sky
         * and lies below sea level.
         */
        public static Context from(class_3222 player) {
            // Difficulty and the night flag come from the player's world, darkness and cave from
            // the player's block position, and the blood moon flag from BloodMoonModule.
            Objects.requireNonNull(player, "player");
            class_3218 world = player.method_51469();
            class_2338 position = player.method_24515();
            boolean darkness = world.method_22339(position) <= 7;
            boolean cave = !world.method_8311(position)
                    && position.method_10264() < world.method_8615();
            return new Context(
                    world.method_8407(),
                    world.method_23886(),
                    darkness,
                    cave,
                    BloodMoonModule.isActive(world));
        }
    }
}
