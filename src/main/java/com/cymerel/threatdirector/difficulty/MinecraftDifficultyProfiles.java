/*
 * Turns the live world and config into the AbilityProfile that the mob code reads. With modded
 * play off, or a difficulty id of 1 or lower, it returns DifficultyAbilityPolicy's fixed EASY
 * profile. Otherwise it picks the normal, hard or Blood Moon config section for each mob and
 * copies its values into rule records. Each value whose feature switch is off is set to 0, or to
 * -1 for spider buffs. The fixed NORMAL and HARD tables in DifficultyAbilityPolicy are never used
 * on this path.
 */
package com.cymerel.threatdirector.difficulty;

import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.bloodmoon.BloodMoonModule;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;

import net.minecraft.class_1937;

/** Bridges supported Minecraft semantic difficulty to the pure ability policy. */
public final class MinecraftDifficultyProfiles {
    private MinecraftDifficultyProfiles() {
    }

    public static DifficultyAbilityPolicy.AbilityProfile forWorld(class_1937 world) {
        if (!ThreatDirectorMod.isModdedEnabled()) {
            return DifficultyAbilityPolicy.profile(DifficultyAbilityPolicy.Tier.EASY);
        }
        int id = world.method_8407().method_5461();
        // Ids 0 and 1 share the EASY profile, matching hostileTierFromDifficultyId.
        if (id <= 1) {
            return DifficultyAbilityPolicy.profile(DifficultyAbilityPolicy.Tier.EASY);
        }
        var modded = ThreatDirectorMod.config().modded();
        // The Blood Moon state only changes the result when id is 3 or more. At id 2 the normal
        // section is used either way.
        boolean bloodMoon = BloodMoonModule.isActive(world);
        var zombieTier = id >= 3
                ? (bloodMoon ? modded.zombie().bloodMoon() : modded.zombie().hard())
                : modded.zombie().normal();
        var spiderTier = id >= 3
                ? (bloodMoon ? modded.spider().bloodMoon() : modded.spider().hard())
                : modded.spider().normal();
        var endermanTier = id >= 3
                ? (bloodMoon ? modded.enderman().bloodMoon() : modded.enderman().hard())
                : modded.enderman().normal();
        // The tier is HARD for both the hard and Blood Moon sections.
        return new DifficultyAbilityPolicy.AbilityProfile(
                id >= 3 ? DifficultyAbilityPolicy.Tier.HARD : DifficultyAbilityPolicy.Tier.NORMAL,
                zombieRules(modded.zombie(), zombieTier),
                spiderRules(modded.spider(), spiderTier),
                endermanRules(modded.enderman(), endermanTier));
    }

    private static DifficultyAbilityPolicy.ZombieRules zombieRules(
            ThreatDirectorConfig.ZombieSection feature,
            ThreatDirectorConfig.ZombieTierSection tier) {
        // Turning the whole feature off zeroes every field, including the cap and cooldown that
        // are otherwise copied unconditionally.
        if (!feature.enabled()) {
            return new DifficultyAbilityPolicy.ZombieRules(0, 0, false, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        // The first four values need equipment. shieldChance needs both equipment and shield
        // blocking, while shieldBlockChance needs only shield blocking. nearbyZombieCap and
        // reinforcementCooldownTicks are copied regardless of the switches.
        return new DifficultyAbilityPolicy.ZombieRules(
                feature.equipmentEnabled() ? tier.equipmentChance() : 0,
                feature.equipmentEnabled() ? tier.meleeToolChoices() : 0,
                feature.equipmentEnabled() && tier.shieldAndPickaxe(),
                feature.equipmentEnabled() ? tier.pickaxeChance() : 0,
                feature.equipmentEnabled() && feature.shieldBlockingEnabled() ? tier.shieldChance() : 0,
                feature.shieldBlockingEnabled() ? tier.shieldBlockChance() : 0,
                feature.reinforcementsEnabled() ? tier.reinforcementChance() : 0,
                feature.reinforcementsEnabled() ? tier.maxReinforcements() : 0,
                tier.nearbyZombieCap(),
                tier.reinforcementCooldownTicks(),
                feature.blockBreakingEnabled() ? tier.blockBreakCooldownTicks() : 0);
    }

    private static DifficultyAbilityPolicy.SpiderRules spiderRules(
            ThreatDirectorConfig.SpiderSection feature,
            ThreatDirectorConfig.SpiderTierSection tier) {
        if (!feature.enabled()) {
            // The -1 amplifiers match SPIDER_EASY's "off" value, so a disabled feature looks like
            // easy to spider code.
            return new DifficultyAbilityPolicy.SpiderRules(-1, -1, -1, -1, false, 0, 0, 0);
        }
        return new DifficultyAbilityPolicy.SpiderRules(
                feature.statusBuffsEnabled() ? tier.speedAmplifier() : -1,
                feature.statusBuffsEnabled() ? tier.jumpAmplifier() : -1,
                feature.statusBuffsEnabled() ? tier.regenerationAmplifier() : -1,
                feature.statusBuffsEnabled() ? tier.strengthAmplifier() : -1,
                feature.cobwebOnHitEnabled() && tier.cobwebOnHit(),
                feature.cobwebOnHitEnabled() ? tier.cobwebCooldownTicks() : 0,
                feature.hatchlingsEnabled() ? tier.hatchlingCount() : 0,
                feature.hatchlingsEnabled() ? tier.hatchlingSpawnChance() : 0);
    }

    private static DifficultyAbilityPolicy.EndermanRules endermanRules(
            ThreatDirectorConfig.EndermanSection feature,
            ThreatDirectorConfig.EndermanTierSection tier) {
        if (!feature.enabled()) {
            return new DifficultyAbilityPolicy.EndermanRules(0, 0, 0, false, 0, 0);
        }
        // With ally aggro off, maxAlliesAlerted becomes 0, and alertNearbyAllies then returns
        // before querying any entities.
        return new DifficultyAbilityPolicy.EndermanRules(
                feature.allyAggroEnabled() ? tier.allyAlertRadius() : 0,
                feature.allyAggroEnabled() ? tier.maxAlliesAlerted() : 0,
                feature.allyAggroEnabled() ? tier.allyAlertChance() : 0,
                feature.twoBlockPostureEnabled() && tier.twoBlockCombatPosture(),
                feature.antiPillarTeleportEnabled() ? tier.pillarTriggerTicks() : 0,
                feature.antiPillarTeleportEnabled() ? tier.pillarTeleportCooldownTicks() : 0);
    }
}
