/*
 * Holds fixed zombie, spider and enderman ability tables for each hostile tier, plus small pure
 * helpers shared by the mob code. profile() returns one of four prebuilt AbilityProfile instances,
 * swapping the hard set for a stronger one during a Blood Moon. hostileTierFromDifficultyId maps
 * an integer difficulty to a Tier. acceptsRoll, boundedSpawnCount and hasPillarAdvantage check
 * numbers the caller has already sampled or measured.
 */
package com.cymerel.threatdirector.difficulty;

/**
 * Immutable, Minecraft-free mapping from difficulty tier to hostile-mob ability parameters.
 */
public final class DifficultyAbilityPolicy {
    /**
     * Zero chances and counts turn every zombie ability off at EASY. Abilities then grow through
     * NORMAL and HARD up to the Blood Moon set.
     */
    private static final ZombieRules ZOMBIE_EASY =
            new ZombieRules(0.00D, 0, false, 0.00D, 0.00D, 0.00D, 0.00D, 0, 0, 0, 0);
    private static final ZombieRules ZOMBIE_NORMAL =
            new ZombieRules(0.40D, 3, false, 0.00D, 0.00D, 0.00D, 0.00D, 0, 0, 0, 0);
    private static final ZombieRules ZOMBIE_HARD =
            new ZombieRules(0.65D, 4, true, 0.06D, 0.10D, 0.42D, 0.10D, 1, 5, 300, 50);
    private static final ZombieRules ZOMBIE_BLOOD_MOON =
            new ZombieRules(0.85D, 4, true, 0.10D, 0.16D, 0.55D, 0.20D, 2, 8, 200, 30);

    /**
     * An amplifier of -1 marks a buff that is off; MinecraftDifficultyProfiles uses the same value
     * when status buffs are disabled. Only the Blood Moon set has regeneration and strength at 0
     * instead of -1.
     */
    private static final SpiderRules SPIDER_EASY =
            new SpiderRules(-1, -1, -1, -1, false, 0, 0, 0.0D);
    private static final SpiderRules SPIDER_NORMAL =
            new SpiderRules(0, 0, -1, -1, false, 0, 0, 0.0D);
    private static final SpiderRules SPIDER_HARD =
            new SpiderRules(0, 0, -1, -1, true, 600, 1, 0.72D);
    private static final SpiderRules SPIDER_BLOOD_MOON =
            new SpiderRules(1, 1, 0, 0, true, 400, 2, 0.85D);

    /**
     * Below HARD the posture flag and both pillar tick values are zero. EASY also alerts no
     * allies, because maxAlliesAlerted is 0.
     */
    private static final EndermanRules ENDERMAN_EASY =
            new EndermanRules(0.0D, 0, 0.0D, false, 0, 0);
    private static final EndermanRules ENDERMAN_NORMAL =
            new EndermanRules(12.0D, 2, 0.50D, false, 0, 0);
    private static final EndermanRules ENDERMAN_HARD =
            new EndermanRules(18.0D, 3, 0.65D, true, 45, 120);
    private static final EndermanRules ENDERMAN_BLOOD_MOON =
            new EndermanRules(24.0D, 6, 1.00D, true, 30, 80);

    private static final AbilityProfile EASY =
            new AbilityProfile(Tier.EASY, ZOMBIE_EASY, SPIDER_EASY, ENDERMAN_EASY);
    private static final AbilityProfile NORMAL =
            new AbilityProfile(Tier.NORMAL, ZOMBIE_NORMAL, SPIDER_NORMAL, ENDERMAN_NORMAL);
    private static final AbilityProfile HARD =
            new AbilityProfile(Tier.HARD, ZOMBIE_HARD, SPIDER_HARD, ENDERMAN_HARD);
    /**
     * Keeps Tier.HARD, so tier() alone can't distinguish a Blood Moon profile; only its rule
     * records differ.
     */
    private static final AbilityProfile BLOOD_MOON_HARD =
            new AbilityProfile(Tier.HARD, ZOMBIE_BLOOD_MOON, SPIDER_BLOOD_MOON, ENDERMAN_BLOOD_MOON);

    private DifficultyAbilityPolicy() {
    }

    /**
     * Same as profile(tier, false), so this overload never returns the Blood Moon set.
     */
    public static AbilityProfile profile(Tier tier) {
        return profile(tier, false);
    }

    /** During a Blood Moon the hard tier uses a stronger profile. */
    public static AbilityProfile profile(Tier tier, boolean bloodMoon) {
        // bloodMoon matters only for HARD. A null tier makes the switch throw
        // NullPointerException.
        return switch (tier) {
            case EASY -> EASY;
            case NORMAL -> NORMAL;
            case HARD -> bloodMoon ? BLOOD_MOON_HARD : HARD;
        };
    }

    /** Maps a Minecraft difficulty id to the hostile tier (peaceful maps to easy). */
    public static Tier hostileTierFromDifficultyId(int difficultyId) {
        // Ids 0 and 1 (and any negative) give EASY, 2 gives NORMAL, and 3 or more gives HARD.
        if (difficultyId >= 3) {
            return Tier.HARD;
        }
        return difficultyId == 2 ? Tier.NORMAL : Tier.EASY;
    }

    /**
     * Shared probability decision. The caller supplies a unit sample; values outside [0, 1) are
     * rejected rather than silently fixed.
     */
    public static boolean acceptsRoll(double unitSample, double chance) {
        // NaN and infinities fail isFinite and are rejected together with out-of-range samples.
        if (!Double.isFinite(unitSample) || unitSample < 0.0D || unitSample >= 1.0D) {
            throw new IllegalArgumentException("unitSample must be in [0, 1)");
        }
        // A chance of 0 or below never passes and a chance of 1 or above always passes. For
        // example, sample 0.3 passes chance 0.40.
        return unitSample < chance;
    }

    public static int boundedSpawnCount(int available, int configuredMaximum) {
        // Clamps to [0, available]. For example, available 5 and maximum 3 give 3, a maximum of -2
        // gives 0, and available -1 gives 0.
        return Math.max(0, Math.min(available, Math.max(0, configuredMaximum)));
    }

    /** A grounded target within four blocks horizontally and at least 2.25 blocks higher. */
    public static boolean hasPillarAdvantage(
            double horizontalDistanceSquared, double verticalGap, boolean targetOnGround) {
        // 16.0 is four blocks squared, since callers pass a squared horizontal distance.
        return targetOnGround && horizontalDistanceSquared <= 16.0D && verticalGap >= 2.25D;
    }

    public enum Tier {
        EASY,
        NORMAL,
        HARD
    }

    /**
     * tier reports the base tier only; the Blood Moon set still carries HARD.
     */
    public record AbilityProfile(
            Tier tier,
            ZombieRules zombie,
            SpiderRules spider,
            EndermanRules enderman) {
    }

    /** Zombie abilities enabled by the selected tier. */
    public record ZombieRules(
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
            int blockBreakCooldownTicks) {
    }

    /** Spider status and hatchling behavior enabled by the selected tier. */
    public record SpiderRules(
            int speedAmplifier,
            int jumpAmplifier,
            int regenerationAmplifier,
            int strengthAmplifier,
            boolean cobwebOnHit,
            int cobwebCooldownTicks,
            int hatchlingCount,
            double hatchlingSpawnChance) {
    }

    /** Enderman threat behavior enabled by the selected tier. */
    public record EndermanRules(
            double allyAlertRadius,
            int maxAlliesAlerted,
            double allyAlertChance,
            boolean twoBlockCombatPosture,
            int pillarTriggerTicks,
            int pillarTeleportCooldownTicks) {
    }
}
