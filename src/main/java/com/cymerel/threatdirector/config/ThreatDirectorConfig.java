/*
 * Holds the program's settings as one tree of records: a top record with a schema version and
 * three sections, general, vanilla and modded, each nesting further records of flags, ranges,
 * chances and tick counts. The static vanillaPlus() factory fills every component by position and
 * stamps CURRENT_SCHEMA_VERSION to build the built-in default. Shortcut accessors on the top
 * record reach into the sections so callers need not walk the tree, and vanillaEnabled() and
 * moddedEnabled() combine the master switch with each section's own flag. Records that hold lists
 * or maps copy them in compact constructors through two private helpers, so stored collections are
 * unmodifiable while null stays null.
 */
package com.cymerel.threatdirector.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Top-level record: schemaVersion travels with the data, and general, vanilla and modded group the
 * settings by area. Most shortcuts below call methods on general or vanilla, so those two
 * components must be non-null for the shortcuts to work.
 */
public record ThreatDirectorConfig(
        int schemaVersion,
        GeneralSection general,
        VanillaSection vanilla,
        ModdedSection modded
) {
    /**
     * Only vanillaPlus() reads this constant here, passing it as the schemaVersion of the default
     * it builds.
     */
    public static final int CURRENT_SCHEMA_VERSION = 4;

    /**
     * Builds the default bottom-up: leaf sections first, then general, vanilla and modded, then
     * the top record. Every argument is positional, so each value lands in the component at the
     * same position; for example the first IntensitySection argument 100 becomes
     * sampleIntervalTicks and 0.15 becomes smoothingAlpha. Many neighbouring components share a
     * type, so reordering components in a record declaration still compiles but shifts these
     * values into the wrong fields. Each call returns a new instance.
     */
    public static ThreatDirectorConfig vanillaPlus() {
        // LinkedHashMap keeps the insertion order zombie, skeleton, spider, creeper.
        // EncounterSection copies it into its own unmodifiable ordered map, so this local map is
        // not shared with the result. Its keys match the four allowedMobIds passed below.
        var threatCosts = new LinkedHashMap<String, Double>();
        threatCosts.put("minecraft:zombie", 1.0);
        threatCosts.put("minecraft:skeleton", 1.3);
        threatCosts.put("minecraft:spider", 1.1);
        threatCosts.put("minecraft:creeper", 1.8);

        // By position, 100 is sampleIntervalTicks, 200 recentDamageWindowTicks and 12000
        // recentDeathCooldownTicks. The caps follow as 35, 30, 15, 10, 10 for defense, offense,
        // sustain, group and context, then 30 for stressPenaltyCap. Those five caps add up to 100,
        // equal to maxIntensity. activationThreat is 35, and the last two values, 0.15 and 0.65,
        // are deathPlayTimePenalty and its maximum.
        var intensity = new IntensitySection(
                100,
                0.15,
                5.0,
                100.0,
                0.5,
                200,
                12000,
                35.0,
                30.0,
                15.0,
                10.0,
                10.0,
                30.0,
                35.0,
                6.0,
                30.0,
                0.15,
                0.65
        );
        // By position: a work budget of 20,000 microseconds (20 ms) per tick and 192 planner
        // operations per tick. Degrading starts after 100 ticks and recovery after 600. Then come
        // six tick-time thresholds that rise from 45 ms to 160 ms for levels 1 to 6.
        var performance = new PerformanceSection(
                20_000,
                192,
                100,
                600,
                45.0,
                55.0,
                70.0,
                90.0,
                120.0,
                160.0
        );
        // The master switch is on and the preset is Preset.VANILLA_PLUS. Telemetry starts
        // disabled, with operator chat logging on, a queue capacity of 256, batches of 32 and
        // player UUIDs left out. External adapters are off.
        var general = new GeneralSection(
                true,
                Preset.VANILLA_PLUS,
                intensity,
                performance,
                new TelemetrySection(false, true, 256, 32, false),
                new IntegrationsSection(false)
        );
        // The three leading flags turn on the vanilla section, the adaptive director and enhanced
        // targeting. The director gets a 40-tick scan interval, minimumIntensity 45, an encounter
        // chance of 0.06 per scan, cooldowns from 1200 to 2400 ticks, requireNightOrDarkness true
        // and the overworld as its only allowed dimension. The encounter keeps minMobs 4 below
        // maxMobs 32 and hardMaxMobs 96, and spawnMinDistance 32 below spawnMaxDistance 64.
        var vanilla = new VanillaSection(
                true,
                true,
                true,
                new DirectorSection(
                        40,
                        45.0,
                        0.06,
                        1200,
                        2400,
                        true,
                        List.of("minecraft:overworld")
                ),
                new EncounterSection(
                        4,
                        32,
                        96,
                        2,
                        64,
                        32,
                        64,
                        160,
                        true,
                        true,
                        true,
                        80,
                        180,
                        120,
                        2400,
                        100,
                        400,
                        128.0,
                        List.of("minecraft:zombie", "minecraft:skeleton", "minecraft:spider", "minecraft:creeper"),
                        threatCosts
                ),
                new TacticalSection(12.0, 24.0, 64, 5, 20, 5.0, 4),
                new MultiplayerSection(24.0, 0.35, 1.75),
                new TargetingSection(64.0, 80.0, 48.0, 72.0, 40.0, 48.0),
                new EncounterPressureSection(
                        0.25,
                        0.50,
                        0.75,
                        0.08,
                        0.10,
                        0.12,
                        20.0,
                        new EasyPressureSection(6, 2, 1.75, 0.75, 1.50, 1.50),
                        new PressureTierSection(
                                1.25,
                                1.25,
                                0.00,
                                0.20,
                                0.25,
                                0.16,
                                3,
                                0.08,
                                3,
                                260,
                                80,
                                1.75,
                                0.75,
                                1.50,
                                1.15,
                                0.25,
                                0.90,
                                1.15
                        ),
                        new PressureTierSection(
                                2.75,
                                2.75,
                                0.20,
                                0.25,
                                0.25,
                                0.20,
                                6,
                                0.10,
                                5,
                                200,
                                60,
                                1.75,
                                0.75,
                                1.50,
                                0.75,
                                0.25,
                                0.50,
                                0.75
                        ),
                        new PressureTierSection(
                                5.00,
                                5.00,
                                0.50,
                                0.50,
                                0.35,
                                0.35,
                                12,
                                0.20,
                                10,
                                100,
                                20,
                                1.50,
                                0.50,
                                1.50,
                                0.35,
                                0.20,
                                0.15,
                                0.35
                        )
                ),
                new BreachSimulationSection(true, 6, 2, 1.5, 128)
        );
        // The modded section is on, and all three HUD flags are true. Traits get a normal and a
        // hard TraitTierSection. Blood moons are spaced 4 to 6 nights apart, with nightStartTick
        // 12,000 and six omen lines. Zombie, spider, enderman and drowned each take three tier
        // records in normal, hard, bloodMoon order, matching their section declarations. Other
        // hostiles share one section with target ranges 40, 48 and 48.
        var modded = new ModdedSection(
                true,
                new HudSection(true, true, true),
                new AwarenessSection(
                        true,
                        true,
                        true,
                        true,
                        0.16,
                        0.14,
                        0.10,
                        0.23,
                        0.20,
                        0.14,
                        24.0,
                        32.0,
                        0.45,
                        0.0009,
                        8,
                        12.0,
                        2.5,
                        32.0,
                        64.0,
                        24.0,
                        28.0,
                        36.0,
                        12.0,
                        24.0,
                        10.0,
                        12.0,
                        16.0,
                        80,
                        120,
                        60,
                        80,
                        80
                ),
                new TraitsSection(
                        true,
                        true,
                        true,
                        true,
                        true,
                        true,
                        true,
                        new TraitTierSection(
                                0.075,
                                0.14,
                                0.0,
                                2,
                                0.25,
                                0.42,
                                1.08,
                                0.28,
                                0.10,
                                0.06,
                                80,
                                0.75,
                                80,
                                10.0,
                                4,
                                0.07,
                                2.0,
                                0.10,
                                200
                        ),
                        new TraitTierSection(
                                0.14,
                                0.22,
                                0.05,
                                3,
                                0.32,
                                0.52,
                                1.16,
                                0.35,
                                0.18,
                                0.10,
                                60,
                                1.0,
                                60,
                                12.0,
                                6,
                                0.11,
                                3.0,
                                0.18,
                                160
                        )
                ),
                new BloodMoonSection(
                        true,
                        true,
                        true,
                        4,
                        6,
                        12_000,
                        List.of(
                                "The air tastes of iron. Night has not yet fallen.",
                                "The animals stare toward the horizon and refuse to make a sound.",
                                "Today, the shadows seem to be waiting for something.",
                                "Beneath the earth, something has begun to listen.",
                                "Dusk carries a silence that should not be here.",
                                "The waters are far too still for this hour."
                        )
                ),
                new SkeletonSection(
                        true,
                        true,
                        true,
                        true,
                        true,
                        64.0,
                        80.0,
                        128.0,
                        40,
                        30,
                        20,
                        0.10,
                        0.16,
                        0.32,
                        20,
                        600,
                        160,
                        0.14,
                        0.85,
                        0.18,
                        80,
                        120
                ),
                new ZombieSection(
                        true,
                        true,
                        true,
                        true,
                        true,
                        true,
                        true,
                        true,
                        new ZombieTierSection(0.40, 3, false, 0.00, 0.00, 0.00, 0.00, 0, 0, 0, 0),
                        new ZombieTierSection(0.65, 4, true, 0.06, 0.10, 0.42, 0.10, 1, 5, 300, 50),
                        new ZombieTierSection(0.85, 4, true, 0.10, 0.16, 0.55, 0.20, 2, 8, 200, 30),
                        48.0,
                        72.0,
                        96.0,
                        200,
                        0.04,
                        0.12,
                        0.06,
                        0.20,
                        0.08,
                        0.35,
                        24.0,
                        48.0,
                        72.0,
                        96.0,
                        3,
                        5,
                        4,
                        7,
                        5,
                        10
                ),
                new SpiderSection(
                        true,
                        true,
                        true,
                        true,
                        new SpiderTierSection(0, 0, -1, -1, false, 0, 0, 0.00),
                        new SpiderTierSection(0, 0, -1, -1, true, 600, 1, 0.72),
                        new SpiderTierSection(1, 1, 0, 0, true, 400, 2, 0.85),
                        0.005,
                        0.025,
                        0.010,
                        0.060
                ),
                new CreeperSection(
                        true,
                        true,
                        true,
                        true,
                        true,
                        true,
                        1.35,
                        0.70,
                        2.00,
                        0.30,
                        18.0,
                        20,
                        60,
                        0.38,
                        0.65,
                        45,
                        48.0,
                        28.0,
                        3.0,
                        6.0,
                        8
                ),
                new EndermanSection(
                        true,
                        true,
                        true,
                        true,
                        new EndermanTierSection(12.0, 2, 0.50, false, 0, 0),
                        new EndermanTierSection(18.0, 3, 0.65, true, 45, 120),
                        new EndermanTierSection(24.0, 6, 1.00, true, 30, 80)
                ),
                new DrownedSection(
                        true,
                        true,
                        true,
                        true,
                        true,
                        new DrownedTierSection(1.55, 0.45, 0.78, 1, 0.62, 45, 56.0, true),
                        new DrownedTierSection(1.80, 0.60, 0.86, 2, 0.76, 34, 64.0, true),
                        new DrownedTierSection(2.05, 0.72, 0.92, 2, 0.90, 26, 72.0, true)
                ),
                new OtherHostilesSection(true, true, true, true, true, true, true, 40.0, 48.0, 48.0)
        );
        // Assembled last, once every section exists, so each default built here reports
        // schemaVersion 4.
        return new ThreatDirectorConfig(CURRENT_SCHEMA_VERSION, general, vanilla, modded);
    }

    /**
     * The shortcuts return the stored section and ignore every enabled flag. A caller that needs
     * on/off state must check enabled(), vanillaEnabled() or moddedEnabled() separately.
     */
    public Preset preset() { return general.preset(); }
    /**
     * Reads only the master switch; the vanilla and modded flags are not consulted.
     */
    public boolean enabled() { return general.enabled(); }
    public DirectorSection director() { return vanilla.director(); }
    public IntensitySection intensity() { return general.intensity(); }
    public EncounterSection encounter() { return vanilla.encounter(); }
    public TacticalSection tactical() { return vanilla.tactical(); }
    public MultiplayerSection multiplayer() { return vanilla.multiplayer(); }
    public PerformanceSection performance() { return general.performance(); }
    public BreachSimulationSection breachSimulation() { return vanilla.breachSimulation(); }
    public TelemetrySection telemetry() { return general.telemetry(); }
    public IntegrationsSection integrations() { return general.integrations(); }
    /**
     * True only when both the master switch and vanilla's own flag are set. For example,
     * general.enabled false with vanilla.enabled true yields false.
     */
    public boolean vanillaEnabled() { return enabled() && vanilla.enabled(); }
    /**
     * Same rule for the modded section: both flags must be true.
     */
    public boolean moddedEnabled() { return enabled() && modded.enabled(); }

    /**
     * Groups the master switch and preset with the intensity, performance, telemetry and
     * integrations sections. The top record's shortcuts for all of these read from here.
     */
    public record GeneralSection(
            boolean enabled,
            Preset preset,
            IntensitySection intensity,
            PerformanceSection performance,
            TelemetrySection telemetry,
            IntegrationsSection integrations
    ) {
    }

    /**
     * Director, encounter, tactical, multiplayer and breachSimulation have shortcuts on the top
     * record. Targeting and pressure are reached only through vanilla().
     */
    public record VanillaSection(
            boolean enabled,
            boolean adaptiveDirectorEnabled,
            boolean enhancedTargetingEnabled,
            DirectorSection director,
            EncounterSection encounter,
            TacticalSection tactical,
            MultiplayerSection multiplayer,
            TargetingSection targeting,
            EncounterPressureSection pressure,
            BreachSimulationSection breachSimulation
    ) {
    }

    /**
     * Apart from enabled, which feeds moddedEnabled(), none of these components has a shortcut on
     * the top record, so callers go through modded().
     */
    public record ModdedSection(
            boolean enabled,
            HudSection hud,
            AwarenessSection awareness,
            TraitsSection traits,
            BloodMoonSection bloodMoon,
            SkeletonSection skeleton,
            ZombieSection zombie,
            SpiderSection spider,
            CreeperSection creeper,
            EndermanSection enderman,
            DrownedSection drowned,
            OtherHostilesSection otherHostiles
    ) {
    }

    /**
     * cooldownMinTicks is not checked against cooldownMaxTicks here, so keeping min no greater
     * than max is up to whoever builds the record. The default uses 1200 and 2400.
     */
    public record DirectorSection(
            int scanIntervalTicks,
            double minimumIntensity,
            double encounterChancePerScan,
            int cooldownMinTicks,
            int cooldownMaxTicks,
            boolean requireNightOrDarkness,
            List<String> allowedDimensions
    ) {
        /**
         * Replaces allowedDimensions with an unmodifiable copy before the field is assigned, so
         * later changes to the caller's list do not leak in. A null list stays null, while a null
         * element makes List.copyOf throw NullPointerException.
         */
        public DirectorSection {
            allowedDimensions = immutableListOrNull(allowedDimensions);
        }
    }

    /**
     * Plain holder with no compact constructor, so no value is checked or adjusted on
     * construction; a negative maxIntensity, for instance, is stored as given.
     */
    public record IntensitySection(
            int sampleIntervalTicks,
            double smoothingAlpha,
            double hysteresisPoints,
            double maxIntensity,
            double minimumHealthRatio,
            int recentDamageWindowTicks,
            int recentDeathCooldownTicks,
            double defenseCap,
            double offenseCap,
            double sustainCap,
            double groupCap,
            double contextCap,
            double stressPenaltyCap,
            double activationThreat,
            double playTimeHoursForMaximum,
            double experienceLevelForMaximum,
            double deathPlayTimePenalty,
            double maximumDeathPlayTimePenalty
    ) {
    }

    /**
     * Pairs such as minMobs/maxMobs and spawnMinDistance/spawnMaxDistance are not cross-checked.
     * The default keeps 4 ≤ 32 ≤ 96 mobs and 32 ≤ 64 for the spawn distances.
     */
    public record EncounterSection(
            int minMobs,
            int maxMobs,
            int hardMaxMobs,
            int maxActiveEncounters,
            int recruitRadius,
            int spawnMinDistance,
            int spawnMaxDistance,
            int maxNearbyHostiles,
            boolean recruitNaturalMobs,
            boolean directedSpawning,
            boolean allowDirectorSpawnedCreepers,
            int stalkingMinTicks,
            int stalkingMaxTicks,
            int positioningMaxTicks,
            int engagingMaxTicks,
            int reliefTicks,
            int contactLossTicks,
            double maxPursuitDistance,
            List<String> allowedMobIds,
            Map<String, Double> threatCosts
    ) {
        /**
         * Copies both collections. allowedMobIds goes through List.copyOf, which rejects null
         * elements. threatCosts goes into a fresh LinkedHashMap wrapped unmodifiable, which keeps
         * key order and, unlike the list, accepts null keys and values. A null argument for either
         * stays null rather than becoming empty, so readers must handle null.
         */
        public EncounterSection {
            allowedMobIds = immutableListOrNull(allowedMobIds);
            threatCosts = immutableMapOrNull(threatCosts);
        }
    }

    /**
     * The default places positions between radius 12 and 24, allows 4 path attempts per mob and
     * replans every 20 ticks. At most 4 melee attackers act at once.
     */
    public record TacticalSection(
            double positionMinRadius,
            double positionMaxRadius,
            int maxCandidatesPerSnapshot,
            int maxPathAttemptsPerMob,
            int replanIntervalTicks,
            double targetMoveReplanDistance,
            int maxSimultaneousMeleeAttackers
    ) {
    }

    /**
     * Three doubles of the same type, so swapping their order in a constructor call compiles
     * unnoticed. The default passes groupRadius 24, additionalPlayerScale 0.35 and
     * maxGroupMultiplier 1.75.
     */
    public record MultiplayerSection(
            double groupRadius,
            double additionalPlayerScale,
            double maxGroupMultiplier
    ) {
    }

    /**
     * Ranges come in normal/hard pairs per mob kind, normal first. In the default each hard range
     * exceeds its normal one: 64/80, 48/72 and 40/48.
     */
    public record TargetingSection(
            double normalSkeletonRange,
            double hardSkeletonRange,
            double normalZombieRange,
            double hardZombieRange,
            double normalGenericRange,
            double hardGenericRange
    ) {
    }

    /**
     * The default difficulty hazards rise 0.25, 0.50, 0.75 for easy, normal and hard. Easy uses
     * the smaller EasyPressureSection, while normal, hard and bloodMoon share PressureTierSection.
     * In vanillaPlus() those three tiers escalate: encounterChanceBaseMultiplier goes 1.25, 2.75,
     * 5.00, reinforcementMinimum goes 3, 6, 12, and reinforcementIntervalTicks falls 260, 200,
     * 100.
     */
    public record EncounterPressureSection(
            double easyDifficultyHazard,
            double normalDifficultyHazard,
            double hardDifficultyHazard,
            double nightHazard,
            double darknessHazard,
            double caveHazard,
            double intensityContextSpan,
            EasyPressureSection easy,
            PressureTierSection normal,
            PressureTierSection hard,
            PressureTierSection bloodMoon
    ) {
    }

    /**
     * Easy holds fixed integer counts where the other tiers hold fractions, and it has no
     * reinforcement fields. The default caps easy at 6 mobs with 2 melee attackers.
     */
    public record EasyPressureSection(
            int mobCap,
            int meleeAttackers,
            double cadenceBaseMinusHazard,
            double cadenceMinimumMultiplier,
            double cadenceMaximumMultiplier,
            double cooldownMultiplier
    ) {
    }

    /**
     * Fraction fields are doubles and counts are ints. The default normal tier, for example, reads
     * mobCapBaseFraction 0.00, mobCapEnvironmentalFraction 0.20, reinforcementMinimum 3,
     * maximumReinforcementWaves 3, and cooldown multipliers bounded between 0.90 and 1.15.
     */
    public record PressureTierSection(
            double encounterChanceBaseMultiplier,
            double encounterChanceEnvironmentalBonus,
            double mobCapBaseFraction,
            double mobCapEnvironmentalFraction,
            double minimumMobFraction,
            double meleeFraction,
            int reinforcementMinimum,
            double reinforcementFraction,
            int maximumReinforcementWaves,
            int reinforcementIntervalTicks,
            int reinforcementEnvironmentReductionTicks,
            double cadenceBaseMinusHazard,
            double cadenceMinimumMultiplier,
            double cadenceMaximumMultiplier,
            double cooldownBaseMultiplier,
            double cooldownEnvironmentalReduction,
            double cooldownMinimumMultiplier,
            double cooldownMaximumMultiplier
    ) {
    }

    /**
     * The six levelNTickTimeMs values are not checked for order; the default keeps them ascending
     * from 45 to 160.
     */
    public record PerformanceSection(
            int workBudgetMicrosPerTick,
            int maxPlannerOperationsPerTick,
            int degradeAfterTicks,
            int recoverAfterTicks,
            double level1TickTimeMs,
            double level2TickTimeMs,
            double level3TickTimeMs,
            double level4TickTimeMs,
            double level5TickTimeMs,
            double level6TickTimeMs
    ) {
    }

    /**
     * The default enables breach simulation with a ray distance of 6, at most 2 blocks per plan, a
     * hardness limit of 1.5 and a spawnProtectionRadius of 128.
     */
    public record BreachSimulationSection(
            boolean enabled,
            int maxRayDistance,
            int maxBlocksInPlan,
            double maxBlockHardness,
            int spawnProtectionRadius
    ) {
    }

    /**
     * queueCapacity and flushBatchSize are independent ints. The default's 256 and 32 mean a full
     * queue holds exactly eight full batches.
     */
    public record TelemetrySection(
            boolean enabled,
            boolean operatorChatLoggingEnabled,
            int queueCapacity,
            int flushBatchSize,
            boolean includePlayerUuid
    ) {
    }

    /**
     * A single flag, false in the default.
     */
    public record IntegrationsSection(boolean enableExternalAdapters) {
    }

    /**
     * All three flags are true in the default.
     */
    public record HudSection(
            boolean enabled,
            boolean operatorsSeeByDefault,
            boolean allowCommandOptIn
    ) {
    }

    /**
     * Values run in parallel groups: per-difficulty chances for each sense, then a range, an
     * attribution radius and a lifetime for each of five sound kinds, always in the order mining,
     * explosion, door, container, combat. In the default, mining sound has range 32, attribution
     * radius 12 and lifetime 80 ticks. minimumMovementSpeedSquared holds a squared speed, so
     * 0.0009 corresponds to a speed of 0.03.
     */
    public record AwarenessSection(
            boolean enabled,
            boolean movementSenseEnabled,
            boolean soundSenseEnabled,
            boolean lightSenseEnabled,
            double normalMovementChance,
            double normalSoundChance,
            double normalLightChance,
            double hardMovementChance,
            double hardSoundChance,
            double hardLightChance,
            double walkingDetectionRange,
            double sprintingDetectionRange,
            double sneakingRangeMultiplier,
            double minimumMovementSpeedSquared,
            int minimumLightLevel,
            double lightBaseRange,
            double lightRangePerLevel,
            double miningSoundRange,
            double explosionSoundRange,
            double doorSoundRange,
            double containerSoundRange,
            double combatSoundRange,
            double miningAttributionRadius,
            double explosionAttributionRadius,
            double doorAttributionRadius,
            double containerAttributionRadius,
            double combatAttributionRadius,
            int miningSoundLifetimeTicks,
            int explosionSoundLifetimeTicks,
            int doorSoundLifetimeTicks,
            int containerSoundLifetimeTicks,
            int combatSoundLifetimeTicks
    ) {
    }

    /**
     * A master flag plus six per-trait switches, with normal and hard tier values; the default
     * enables every switch.
     */
    public record TraitsSection(
            boolean enabled,
            boolean cowardEnabled,
            boolean berserkerEnabled,
            boolean leaderEnabled,
            boolean regenerativeEnabled,
            boolean swiftEnabled,
            boolean resilientEnabled,
            TraitTierSection normal,
            TraitTierSection hard
    ) {
    }

    /**
     * The default hard tier raises anyTraitChance from 0.075 to 0.14 and maximumTraits from 2 to
     * 3. It also shortens regenerationIntervalTicks from 80 to 60.
     */
    public record TraitTierSection(
            double anyTraitChance,
            double secondTraitChance,
            double thirdTraitChance,
            int maximumTraits,
            double cowardTriggerHealthFraction,
            double cowardExitHealthFraction,
            double cowardFleeSpeed,
            double berserkerTriggerHealthFraction,
            double berserkerDamageMultiplier,
            double berserkerSpeedMultiplier,
            int regenerationIntervalTicks,
            double regenerationAmount,
            int leaderIntervalTicks,
            double leaderRadius,
            int leaderMaximumAllies,
            double swiftSpeedMultiplier,
            double resilientArmorBonus,
            double resilientKnockbackResistance,
            int particleIntervalTicks
    ) {
    }

    /**
     * minimumIntervalNights and maximumIntervalNights bound the spacing, 4 to 6 in the default;
     * nothing here checks that min ≤ max.
     */
    public record BloodMoonSection(
            boolean enabled,
            boolean announceOmens,
            boolean preventSleeping,
            int minimumIntervalNights,
            int maximumIntervalNights,
            int nightStartTick,
            List<String> omenMessages
    ) {
        /**
         * Same copy rule as the other compact constructors: omenMessages becomes an unmodifiable
         * copy, a null list stays null, and a null message throws.
         */
        public BloodMoonSection {
            omenMessages = immutableListOrNull(omenMessages);
        }
    }

    /**
     * Values come in normal, hard and bloodMoon triples. In the default the range widens 64, 80,
     * 128 while the attack interval shortens 40, 30, 20 ticks. Effect duration has minimum 20,
     * maximum 600 and mean 160 ticks, and dash cooldown lies between 80 and 120.
     */
    public record SkeletonSection(
            boolean enabled,
            boolean predictiveAim,
            boolean homingArrows,
            boolean effectArrows,
            boolean retreatDash,
            double normalRange,
            double hardRange,
            double bloodMoonRange,
            int normalAttackIntervalTicks,
            int hardAttackIntervalTicks,
            int bloodMoonAttackIntervalTicks,
            double normalEffectChance,
            double hardEffectChance,
            double bloodMoonEffectChance,
            int minimumEffectDurationTicks,
            int maximumEffectDurationTicks,
            int meanEffectDurationTicks,
            double homingStrengthMultiplier,
            double dashHorizontalSpeed,
            double dashVerticalSpeed,
            int dashMinimumCooldownTicks,
            int dashMaximumCooldownTicks
    ) {
    }

    /**
     * Eight feature switches come first, then three ZombieTierSection values in normal, hard,
     * bloodMoon order. Per-tier target ranges, horde chances at activation and at maximum, alert
     * radii and horde sizes follow. In the default, horde size bounds are 3–5, 4–7 and 5–10, and
     * the normal horde chance rises from 0.04 at activation to 0.12 at maximum.
     */
    public record ZombieSection(
            boolean enabled,
            boolean equipmentEnabled,
            boolean shieldBlockingEnabled,
            boolean stickyAggroEnabled,
            boolean nearbyAggroEnabled,
            boolean lightningHordesEnabled,
            boolean reinforcementsEnabled,
            boolean blockBreakingEnabled,
            ZombieTierSection normal,
            ZombieTierSection hard,
            ZombieTierSection bloodMoon,
            double normalTargetRange,
            double hardTargetRange,
            double bloodMoonTargetRange,
            int axeShieldDisableTicks,
            double normalHordeChanceAtActivation,
            double normalHordeChanceAtMaximum,
            double hardHordeChanceAtActivation,
            double hardHordeChanceAtMaximum,
            double bloodMoonHordeChanceAtActivation,
            double bloodMoonHordeChanceAtMaximum,
            double nearbyAlertBaseRadius,
            double normalAlertMaximumRadius,
            double hardAlertMaximumRadius,
            double bloodMoonAlertMaximumRadius,
            int normalHordeMinimum,
            int normalHordeMaximum,
            int hardHordeMinimum,
            int hardHordeMaximum,
            int bloodMoonHordeMinimum,
            int bloodMoonHordeMaximum
    ) {
    }

    /**
     * In the default the normal tier passes shieldAndPickaxe false and zero for every chance and
     * count after it. The hard and bloodMoon tiers set them, for example maxReinforcements 1 and
     * 2.
     */
    public record ZombieTierSection(
            double equipmentChance,
            int meleeToolChoices,
            boolean shieldAndPickaxe,
            double pickaxeChance,
            double shieldChance,
            double shieldBlockChance,
            double reinforcementChance,
            int maxReinforcements,
            int nearbyZombieCap,
            int reinforcementCooldownTicks,
            int blockBreakCooldownTicks
    ) {
    }

    /**
     * Spider switches, three SpiderTierSection values, then cobweb chances at activation and at
     * maximum for ordinary and blood-moon cases. The default ordinary chance goes from 0.005 to
     * 0.025.
     */
    public record SpiderSection(
            boolean enabled,
            boolean statusBuffsEnabled,
            boolean cobwebOnHitEnabled,
            boolean hatchlingsEnabled,
            SpiderTierSection normal,
            SpiderTierSection hard,
            SpiderTierSection bloodMoon,
            double ordinaryCobwebChanceAtActivation,
            double ordinaryCobwebChanceAtMaximum,
            double bloodMoonCobwebChanceAtActivation,
            double bloodMoonCobwebChanceAtMaximum
    ) {
    }

    /**
     * Amplifiers and counts are ints. The default normal and hard tiers pass -1 for
     * regenerationAmplifier and strengthAmplifier, and only bloodMoon passes 0 for both.
     * hatchlingCount rises 0, 1, 2.
     */
    public record SpiderTierSection(
            int speedAmplifier,
            int jumpAmplifier,
            int regenerationAmplifier,
            int strengthAmplifier,
            boolean cobwebOnHit,
            int cobwebCooldownTicks,
            int hatchlingCount,
            double hatchlingSpawnChance
    ) {
    }

    /**
     * Switches come first. Ordinary and bloodMoon pairs follow for rear speed multiplier and
     * minimum fuse ratio, 1.35/0.70 and 2.00/0.30 in the default, then dash, target-memory and
     * breaching values. targetMemorySeconds and breachAssignmentSeconds are named in seconds,
     * while the other timers are named in ticks.
     */
    public record CreeperSection(
            boolean enabled,
            boolean silentSteps,
            boolean rearSpeedBoost,
            boolean randomFuse,
            boolean dashEnabled,
            boolean coordinatedBreaching,
            double ordinaryRearSpeedMultiplier,
            double ordinaryMinimumFuseRatio,
            double bloodMoonRearSpeedMultiplier,
            double bloodMoonMinimumFuseRatio,
            double rearApproachMaximumDistance,
            int breachFuseDelayTicks,
            int dashCooldownTicks,
            double dashImpulse,
            double dashMaximumSpeed,
            int targetMemorySeconds,
            double targetMemoryMaximumDistance,
            double breachMaximumTargetDistance,
            double breachFuseDistance,
            double maximumBreakableHardness,
            int breachAssignmentSeconds
    ) {
    }

    /**
     * Enderman switches plus three EndermanTierSection values in normal, hard, bloodMoon order.
     */
    public record EndermanSection(
            boolean enabled,
            boolean allyAggroEnabled,
            boolean twoBlockPostureEnabled,
            boolean antiPillarTeleportEnabled,
            EndermanTierSection normal,
            EndermanTierSection hard,
            EndermanTierSection bloodMoon
    ) {
    }

    /**
     * In the default the normal tier turns twoBlockCombatPosture off and passes 0 for both pillar
     * timings. Hard and bloodMoon use 45/120 and 30/80 ticks. allyAlertRadius grows 12, 18, 24,
     * with allyAlertChance 0.50, 0.65, 1.00.
     */
    public record EndermanTierSection(
            double allyAlertRadius,
            int maxAlliesAlerted,
            double allyAlertChance,
            boolean twoBlockCombatPosture,
            int pillarTriggerTicks,
            int pillarTeleportCooldownTicks
    ) {
    }

    /**
     * Drowned switches plus normal, hard and bloodMoon tiers.
     */
    public record DrownedSection(
            boolean enabled,
            boolean swimSpeedEnabled,
            boolean tridentsEnabled,
            boolean riptideEnabled,
            boolean boatBreakingEnabled,
            DrownedTierSection normal,
            DrownedTierSection hard,
            DrownedTierSection bloodMoon
    ) {
    }

    /**
     * The default raises swimSpeedMultiplier 1.55, 1.80, 2.05 and shortens dashCooldownTicks 45,
     * 34, 26 across the tiers. breaksBoats is true in every tier.
     */
    public record DrownedTierSection(
            double swimSpeedMultiplier,
            double tridentChance,
            double riptideChance,
            int riptideLevel,
            double dashSpeed,
            int dashCooldownTicks,
            double targetRange,
            boolean breaksBoats
    ) {
    }

    /**
     * One master flag, six group switches and shared target ranges for normal, hard and bloodMoon,
     * which are 40, 48 and 48 in the default.
     */
    public record OtherHostilesSection(
            boolean enabled,
            boolean witchesAndIllagers,
            boolean aerialFireMobs,
            boolean guardians,
            boolean drownedAndHusks,
            boolean swarms,
            boolean brutes,
            double normalTargetRange,
            double hardTargetRange,
            double bloodMoonTargetRange
    ) {
    }

    /**
     * Returns null for null input, otherwise an unmodifiable copy from List.copyOf, which throws
     * NullPointerException on any null element.
     */
    private static <T> List<T> immutableListOrNull(List<T> source) {
        return source == null ? null : List.copyOf(source);
    }

    /**
     * Returns null for null input. Otherwise it copies into a new LinkedHashMap, so iteration
     * follows the source's iteration order, and wraps the copy read-only. Unlike the list helper,
     * it lets null keys and values through.
     */
    private static <K, V> Map<K, V> immutableMapOrNull(Map<K, V> source) {
        return source == null ? null : Collections.unmodifiableMap(new LinkedHashMap<>(source));
    }
}
