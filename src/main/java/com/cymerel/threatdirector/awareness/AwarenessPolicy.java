/*
 * Turns the current awareness config into per-mob sense assignments and detection checks. roll
 * draws three chances from ratesForDifficulty with a SplittableRandom seeded by the caller, so the
 * same seed and rates always give the same profile. detectsMovement and detectsLight test one
 * PlayerStimulus snapshot against ranges from config. classifyGameEvent maps a game event id to
 * SoundRules, which canHear later checks against distance and age. Every method reads
 * ConfigAccess.current() when called and nothing is cached, so each check uses whatever config is
 * current at that moment.
 */
package com.cymerel.threatdirector.awareness;

import com.cymerel.threatdirector.config.ConfigAccess;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Optional;
import java.util.SplittableRandom;

/** Deterministic assignment, perception, and sound-rule policy. */
public final class AwarenessPolicy {
    /**
     * The chance of each sense being assigned; NaN and infinities are rejected along with values
     * outside [0, 1].
     */
    public record AssignmentRates(double movementChance, double soundChance, double lightChance) {
        public AssignmentRates { requireProbability(movementChance, "movementChance"); requireProbability(soundChance, "soundChance"); requireProbability(lightChance, "lightChance"); }
        private static void requireProbability(double value, String field) { if (!Double.isFinite(value) || value < 0.0D || value > 1.0D) throw new IllegalArgumentException(field + " must be in [0, 1]"); }
    }

    /**
     * Distance and speed stay squared so checks compare against range * range without a square
     * root. Block light is clamped rather than rejected, so -3 becomes 0 and 20 becomes 15.
     */
    public record PlayerStimulus(double distanceSquared, double speedSquared, boolean sprinting, boolean sneaking, int blockLight, boolean lineOfSight) {
        public PlayerStimulus {
            if (!Double.isFinite(distanceSquared) || distanceSquared < 0.0D) throw new IllegalArgumentException("distanceSquared must be finite and non-negative");
            if (!Double.isFinite(speedSquared) || speedSquared < 0.0D) throw new IllegalArgumentException("speedSquared must be finite and non-negative");
            blockLight = Math.max(0, Math.min(15, blockLight));
        }
    }

    /**
     * A radius of zero for attributionRadius is allowed, but radius and lifetime must be positive,
     * so bad config values throw here.
     */
    public record SoundRules(AwarenessSoundType type, double radius, int lifetimeTicks, double attributionRadius) {
        public SoundRules {
            if (type == null || !Double.isFinite(radius) || radius <= 0.0D || lifetimeTicks <= 0 || !Double.isFinite(attributionRadius) || attributionRadius < 0.0D) {
                throw new IllegalArgumentException("Invalid sound rules");
            }
        }
    }

    /**
     * With all chances at 0, roll never adds a sense, because nextDouble returns a value in [0, 1)
     * and is never below 0.0.
     */
    private static final AssignmentRates EASY = new AssignmentRates(0.0D, 0.0D, 0.0D);

    private AwarenessPolicy() {}

    /**
     * Difficulty ids below 2 get zero rates, 2 gets the normal chances, and 3 or more gets the
     * hard chances. A disabled sense flag forces its chance to 0; for example, with the sound flag
     * off at difficulty 3 the result is (hardMovement, 0, hardLight).
     */
    public static AssignmentRates ratesForDifficulty(int difficultyId) {
        ThreatDirectorConfig.AwarenessSection awareness = ConfigAccess.current().modded().awareness();
        if (!ConfigAccess.current().moddedEnabled() || !awareness.enabled()) return EASY;
        if (difficultyId >= 3) return new AssignmentRates(awareness.movementSenseEnabled() ? awareness.hardMovementChance() : 0.0D, awareness.soundSenseEnabled() ? awareness.hardSoundChance() : 0.0D, awareness.lightSenseEnabled() ? awareness.hardLightChance() : 0.0D);
        if (difficultyId == 2) return new AssignmentRates(awareness.movementSenseEnabled() ? awareness.normalMovementChance() : 0.0D, awareness.soundSenseEnabled() ? awareness.normalSoundChance() : 0.0D, awareness.lightSenseEnabled() ? awareness.normalLightChance() : 0.0D);
        return EASY;
    }

    /**
     * Draws always happen in the order movement, sound, light, and each draw is consumed even when
     * its chance is 0, so the same seed feeds the same draw to the same sense. A chance of 0.25
     * adds the sense for draws from 0.0 up to just under 0.25.
     */
    public static AwarenessProfile roll(long seed, int difficultyId) {
        var rates = ratesForDifficulty(difficultyId);
        var random = new SplittableRandom(seed);
        EnumSet<AwarenessSense> senses = EnumSet.noneOf(AwarenessSense.class);
        if (random.nextDouble() < rates.movementChance()) senses.add(AwarenessSense.MOVEMENT);
        if (random.nextDouble() < rates.soundChance()) senses.add(AwarenessSense.SOUND);
        if (random.nextDouble() < rates.lightChance()) senses.add(AwarenessSense.LIGHT);
        return new AwarenessProfile(senses);
    }

    /**
     * The range is the sprint or walk range, scaled when the player is sneaking. For example, a
     * walk range of 8 with a multiplier of 0.5 gives 4, so distanceSquared 16 is detected but 16.1
     * is not.
     */
    public static boolean detectsMovement(AwarenessProfile profile, PlayerStimulus stimulus) {
        if (!profile.has(AwarenessSense.MOVEMENT) || !stimulus.lineOfSight() || stimulus.speedSquared() < ConfigAccess.current().modded().awareness().minimumMovementSpeedSquared()) return false;
        var awareness = ConfigAccess.current().modded().awareness();
        double range = stimulus.sprinting() ? awareness.sprintingDetectionRange() : awareness.walkingDetectionRange();
        if (stimulus.sneaking()) range *= awareness.sneakingRangeMultiplier();
        return stimulus.distanceSquared() <= range * range;
    }

    /**
     * Light below the minimum returns early, so the level difference below is never negative. With
     * base 4, minimum 7, 0.5 per level and light 15, the range is 4 + 8 * 0.5 = 8, so
     * distanceSquared up to 64 is detected.
     */
    public static boolean detectsLight(AwarenessProfile profile, PlayerStimulus stimulus) {
        if (!profile.has(AwarenessSense.LIGHT) || !stimulus.lineOfSight() || stimulus.blockLight() < ConfigAccess.current().modded().awareness().minimumLightLevel()) return false;
        var awareness = ConfigAccess.current().modded().awareness();
        double range = awareness.lightBaseRange() + (stimulus.blockLight() - awareness.minimumLightLevel()) * awareness.lightRangePerLevel();
        return stimulus.distanceSquared() <= range * range;
    }

    /**
     * Matching ignores case and anything up to the first colon, so "minecraft:Explode" and
     * "explode" give the same rules; null or unmatched ids give empty.
     */
    public static Optional<SoundRules> classifyGameEvent(String gameEventId) {
        if (gameEventId == null) return Optional.empty();
        String normalized = gameEventId.toLowerCase(Locale.ROOT);
        int namespace = normalized.indexOf(':');
        if (namespace >= 0) normalized = normalized.substring(namespace + 1);
        var awareness = ConfigAccess.current().modded().awareness();
        return switch (normalized) {
            case "block_destroy" -> Optional.of(new SoundRules(AwarenessSoundType.MINING, awareness.miningSoundRange(), awareness.miningSoundLifetimeTicks(), awareness.miningAttributionRadius()));
            case "explode" -> Optional.of(new SoundRules(AwarenessSoundType.EXPLOSION, awareness.explosionSoundRange(), awareness.explosionSoundLifetimeTicks(), awareness.explosionAttributionRadius()));
            case "block_open", "block_close" -> Optional.of(new SoundRules(AwarenessSoundType.DOOR, awareness.doorSoundRange(), awareness.doorSoundLifetimeTicks(), awareness.doorAttributionRadius()));
            case "container_open", "container_close" -> Optional.of(new SoundRules(AwarenessSoundType.CONTAINER, awareness.containerSoundRange(), awareness.containerSoundLifetimeTicks(), awareness.containerAttributionRadius()));
            case "entity_damage", "entity_die", "projectile_shoot" -> Optional.of(new SoundRules(AwarenessSoundType.COMBAT, awareness.combatSoundRange(), awareness.combatSoundLifetimeTicks(), awareness.combatAttributionRadius()));
            default -> Optional.empty();
        };
    }

    /**
     * A pulse can be heard from age 0 through lifetimeTicks inclusive; a negative age, where the
     * pulse tick is after now, is rejected.
     */
    public static boolean canHear(AwarenessProfile profile, SoundRules rules, double distanceSquared, long ageTicks) {
        return profile.has(AwarenessSense.SOUND) && ageTicks >= 0L && ageTicks <= rules.lifetimeTicks() && distanceSquared <= rules.radius() * rules.radius();
    }
}
