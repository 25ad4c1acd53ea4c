/*
 * Adds zombie abilities driven by the mod config, the world difficulty and player threat: a
 * lasting target tag, alerting nearby zombies, hordes started by a bolt, gear by difficulty, calls
 * for reinforcements, and breaking blocks that match the held tool. markAggro sets AGGRO_TAG and
 * the target, and maintainAggro later re-applies the target only while that tag is present.
 * tryTriggerHorde refuses callers that are already tagged. The horde and reinforcement paths share
 * spawnOne, which searches surface spots 6 to 13 blocks off each axis and reports whether the
 * world accepted the new zombie.
 */
package com.cymerel.threatdirector.difficulty;

import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.bloodmoon.BloodMoonModule;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;
import com.cymerel.threatdirector.server.MobGriefingGuard;
import com.cymerel.threatdirector.server.ThreatScaling;

import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1317;
import net.minecraft.class_1538;
import net.minecraft.class_1642;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1928;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;

public final class ZombieDifficultyAbilities {
    /**
     * Read by maintainAggro and tryTriggerHorde. None of these methods removes it.
     */
    public static final String AGGRO_TAG = "threatdirector_zombie_aggro";

    /**
     * Half-width in blocks of the box used to count live zombies against nearbyZombieCap.
     */
    private static final double REINFORCEMENT_SCAN_RADIUS = 24.0D;
    /**
     * Number of random positions spawnOne tries for each reinforcement before giving up.
     */
    private static final int SPAWN_ATTEMPTS_PER_REINFORCEMENT = 12;

    private ZombieDifficultyAbilities() {
    }

    /**
     * Returns true only after refreshing the target. That needs the global switch, both zombie
     * config flags, a live player target and the tag. In every other case it returns false and
     * changes nothing.
     */
    public static boolean maintainAggro(class_1642 zombie) {
        if (!ThreatDirectorMod.isModdedEnabled()) {
            return false;
        }
        if (!ThreatDirectorMod.config().modded().zombie().enabled()
                || !ThreatDirectorMod.config().modded().zombie().stickyAggroEnabled()) {
            return false;
        }
        if (zombie.method_5968() instanceof class_3222 player && player.method_5805() && zombie.method_5752().contains(AGGRO_TAG)) {
            zombie.method_5980(player);
            return true;
        }
        return false;
    }

    /**
     * Null or dead targets leave the zombie untouched. Otherwise the tag is added before the
     * target is set, so maintainAggro can keep that target afterwards.
     */
    public static void markAggro(class_1642 zombie, class_3222 target) {
        if (!ThreatDirectorMod.isModdedEnabled()) {
            return;
        }
        if (!ThreatDirectorMod.config().modded().zombie().enabled() || !ThreatDirectorMod.config().modded().zombie().stickyAggroEnabled()) {
            return;
        }
        if (target == null || !target.method_5805()) {
            return;
        }
        zombie.method_5780(AGGRO_TAG);
        zombie.method_5980(target);
    }

    /**
     * The list query excludes the caller, so the count returned is how many other live zombies
     * inside the radius were passed to markAggro.
     */
    public static int alertNearby(class_1642 caller, class_3222 target) {
        if (!(caller.method_37908() instanceof class_3218 world)) {
            return 0;
        }
        if (!ThreatDirectorMod.isModdedEnabled()) {
            return 0;
        }
        if (!ThreatDirectorMod.config().modded().zombie().nearbyAggroEnabled() || target == null || !target.method_5805()) {
            return 0;
        }
        // The radius comes from the difficulty id, the target's threat and the blood moon state. A
        // radius of zero or less turns alerting off.
        int difficultyId = world.method_8407().method_5461();
        double threat = ThreatScaling.playerThreat(target);
        double radius = ThreatScaling.zombieAlertRadius(difficultyId, threat, BloodMoonModule.isActive(world));
        if (radius <= 0.0D) {
            return 0;
        }
        int alerted = 0;
        // Expanding the bounding box by radius on every side makes the search area a box, not a
        // sphere. Zombies that are already tagged are matched again and counted again.
        for (class_1642 zombie : world.method_8390(class_1642.class, caller.method_5829().method_1014(radius),
                entity -> entity.method_5805() && entity != caller)) {
            ZombieDifficultyAbilities.markAggro(zombie, target);
            alerted++;
        }
        return alerted;
    }

    public static int tryTriggerHorde(class_1642 caller, class_3222 target) {
        if (!(caller.method_37908() instanceof class_3218 world)) {
            return 0;
        }
        if (!ThreatDirectorMod.isModdedEnabled()) {
            return 0;
        }
        if (!ThreatDirectorMod.config().modded().zombie().lightningHordesEnabled() || target == null || !target.method_5805()) {
            return 0;
        }
        // A tagged caller never starts a horde, and the caller is tagged further down. Each zombie
        // can therefore start a horde at most once while it keeps the tag.
        if (caller.method_5752().contains(AGGRO_TAG)) {
            return 0;
        }
        if (!world.method_8450().method_8355(class_1928.field_19390)) {
            return 0;
        }
        int difficultyId = world.method_8407().method_5461();
        double threat = ThreatScaling.playerThreat(target);
        boolean bloodMoon = BloodMoonModule.isActive(world);
        double chance = ThreatScaling.zombieHordeChance(difficultyId, threat, bloodMoon);
        // Success needs a draw below the chance. For example, chance 0.1 succeeds about one time
        // in ten.
        if (chance <= 0.0D || caller.method_6051().method_43058() >= chance) {
            return 0;
        }
        class_1538 bolt = class_1299.field_6112.method_5883(world);
        if (bolt != null) {
            bolt.method_24203(caller.method_23317(), caller.method_23318(), caller.method_23321());
            // The bolt's flag is set to the inverse of the same game rule that gates block
            // breaking in tryBreakPreferredObstruction.
            bolt.method_29498(!world.method_8450().method_8355(class_1928.field_19388));
            world.method_8649(bolt);
        }
        markAggro(caller, target);
        ThreatDirectorConfig.ZombieSection config = ThreatDirectorMod.config().modded().zombie();
        // Difficulty ids of 3 and above use the hard range, or the blood moon range while one is
        // active. Lower ids use the normal range.
        int minimum = difficultyId >= 3
                ? (bloodMoon ? config.bloodMoonHordeMinimum() : config.hardHordeMinimum())
                : config.normalHordeMinimum();
        int maximum = difficultyId >= 3
                ? (bloodMoon ? config.bloodMoonHordeMaximum() : config.hardHordeMaximum())
                : config.normalHordeMaximum();
        // The roll falls in 0 to maximum minus minimum. With minimum 3 and maximum 6 it is 0 to 3.
        // zombieHordeCount then turns it into the horde size.
        int roll = caller.method_6051().method_43048(maximum - minimum + 1);
        // The return value counts only the spawnOne calls that succeeded, so it can be lower than
        // count.
        int count = ThreatScaling.zombieHordeCount(difficultyId, threat, roll, bloodMoon);
        int spawned = 0;
        for (int index = 0; index < count; index++) {
            if (spawnOne(world, caller, target)) {
                spawned++;
            }
        }
        return spawned;
    }

    /**
     * Equips nothing when meleeToolChoices is 0 or the equipment roll fails. Otherwise a main-hand
     * item is always set, and an off-hand item may be added when shieldAndPickaxe is on.
     */
    public static void equipForDifficulty(class_1642 zombie) {
        if (!(zombie.method_37908() instanceof class_3218 world)) {
            return;
        }
        DifficultyAbilityPolicy.ZombieRules rules = MinecraftDifficultyProfiles.forWorld(world).zombie();
        if (rules.meleeToolChoices() == 0
                || !DifficultyAbilityPolicy.acceptsRoll(zombie.method_6051().method_43058(), rules.equipmentChance())) {
            return;
        }
        class_1792 mainHand;
        if (rules.shieldAndPickaxe()
                && DifficultyAbilityPolicy.acceptsRoll(zombie.method_6051().method_43058(), rules.pickaxeChance())) {
            mainHand = class_1802.field_8403;
        } else {
            // meleeToolChoices limits how many leading entries can be picked. With 2, only the
            // first two items of the chosen array are possible, and values above 3 are capped at
            // the array length.
            class_1792[] choices = rules.shieldAndPickaxe()
                    ? new class_1792[]{class_1802.field_8699, class_1802.field_8475, class_1802.field_8371}
                    : new class_1792[]{class_1802.field_8776, class_1802.field_8062, class_1802.field_8371};
            mainHand = choices[zombie.method_6051().method_43048(Math.min(rules.meleeToolChoices(), choices.length))];
        }
        zombie.method_5673(class_1304.field_6173, new class_1799(mainHand));
        // These are the chances, per slot, that the item drops when the zombie dies.
        zombie.method_5946(class_1304.field_6173, 0.05F);
        if (rules.shieldAndPickaxe()
                && DifficultyAbilityPolicy.acceptsRoll(zombie.method_6051().method_43058(), rules.shieldChance())) {
            zombie.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));
            zombie.method_5946(class_1304.field_6171, 0.02F);
        }
    }

    /**
     * Returns true when at least one reinforcement entered the world.
     */
    public static boolean tryCallReinforcements(class_1642 caller, class_1309 attacker) {
        if (!(caller.method_37908() instanceof class_3218 world)) {
            return false;
        }
        if (!ThreatDirectorMod.config().modded().zombie().reinforcementsEnabled()
                || !world.method_8450().method_8355(class_1928.field_19390)) {
            return false;
        }
        DifficultyAbilityPolicy.ZombieRules rules = MinecraftDifficultyProfiles.forWorld(world).zombie();
        if (rules.maxReinforcements() == 0
                || !DifficultyAbilityPolicy.acceptsRoll(caller.method_6051().method_43058(), rules.reinforcementChance())) {
            return false;
        }
        List<class_1642> nearby = world.method_8390(class_1642.class,
                caller.method_5829().method_1014(REINFORCEMENT_SCAN_RADIUS), class_1309::method_5805);
        // Capacity is the room left under nearbyZombieCap, and the scan does not leave out the
        // caller. With a cap of 10, finding 7 zombies gives 3 and finding 12 gives 0.
        int capacity = Math.max(0, rules.nearbyZombieCap() - nearby.size());
        // requested falls in 1 to maxReinforcements. boundedSpawnCount then limits it by the lower
        // of capacity and maxReinforcements.
        int requested = 1 + caller.method_6051().method_43048(rules.maxReinforcements());
        int count = DifficultyAbilityPolicy.boundedSpawnCount(requested, Math.min(capacity, rules.maxReinforcements()));
        int spawned = 0;
        for (int index = 0; index < count; index++) {
            if (spawnOne(world, caller, attacker)) {
                spawned++;
            }
        }
        return spawned > 0;
    }

    /**
     * Breaks at most one block: first the one beside the zombie's feet in the target's direction,
     * then the one above it.
     */
    public static boolean tryBreakPreferredObstruction(class_1642 zombie) {
        if (!(zombie.method_37908() instanceof class_3218 world)) {
            return false;
        }
        if (!ThreatDirectorMod.config().modded().zombie().blockBreakingEnabled()
                || !world.method_8450().method_8355(class_1928.field_19388)
                || MinecraftDifficultyProfiles.forWorld(world).zombie().blockBreakCooldownTicks() == 0) {
            return false;
        }
        class_1309 target = zombie.method_5968();
        class_1799 tool = zombie.method_6047();
        // Targets closer than 2 blocks (squared distance under 4) are ignored, as are zombies
        // without a recognised tool.
        if (target == null || !target.method_5805() || zombie.method_5858(target) < 4.0D
                || ZombieToolBlockHelper.roleOf(tool) == ZombieToolRole.NONE) {
            return false;
        }
        // The y component is zero, so the nearest direction to this offset is a horizontal side.
        class_2350 facing = class_2350.method_10142(
                target.method_23317() - zombie.method_23317(), 0.0D, target.method_23321() - zombie.method_23321());
        class_2338 horizontal = zombie.method_24515().method_10093(facing);
        if (breakIfPermitted(world, zombie, tool, horizontal)) {
            return true;
        }
        return breakIfPermitted(world, zombie, tool, horizontal.method_10084());
    }

    /**
     * Each attempt picks x and z 6 to 13 blocks away in either direction at the caller's height,
     * then moves to the surface given by the heightmap.
     */
    private static boolean spawnOne(class_3218 world, class_1642 caller, class_1309 attacker) {
        class_2338 callerPosition = caller.method_24515();
        for (int attempt = 0; attempt < SPAWN_ATTEMPTS_PER_REINFORCEMENT; attempt++) {
            int x = callerPosition.method_10263() + signedOffset(caller, 6, 14);
            int z = callerPosition.method_10260() + signedOffset(caller, 6, 14);
            class_2338 surface = world.method_8598(class_2902.class_2903.field_13203,
                    new class_2338(x, callerPosition.method_10264(), z));
            // A spot is skipped for another attempt if it is more than 8 blocks above or below the
            // caller, unloaded, outside the border, or fails the spawn restriction check.
            if (Math.abs(surface.method_10264() - callerPosition.method_10264()) > 8
                    || !world.method_22340(surface)
                    || !world.method_8621().method_11952(surface)
                    || !class_1317.method_20638(class_1299.field_6051, world, class_3730.field_16463,
                    surface, caller.method_6051())) {
                continue;
            }
            class_1642 reinforcement = class_1299.field_6051.method_5883(world);
            // A null entity ends the search at once and does not retry.
            if (reinforcement == null) {
                return false;
            }
            reinforcement.method_5808(surface.method_10263() + 0.5D, surface.method_10264(), surface.method_10260() + 0.5D,
                    caller.method_6051().method_43057() * 360.0F, 0.0F);
            if (world.method_17892(reinforcement)) {
                reinforcement.method_5943(world, world.method_8404(surface), class_3730.field_16463, null, null);
                if (attacker != null && attacker.method_5805()) {
                    reinforcement.method_5980(attacker);
                    // A reinforcement gets the lasting tag only when the player's threat reaches
                    // the activation threshold.
                    if (attacker instanceof class_3222 player
                            && ThreatScaling.playerThreat(player) >= ThreatScaling.activationThreat()) {
                        markAggro(reinforcement, player);
                    }
                }
                return world.method_8649(reinforcement);
            }
            // A blocked spot discards the entity, and the loop tries a new position.
            reinforcement.method_31472();
        }
        return false;
    }

    private static boolean breakIfPermitted(class_3218 world, class_1642 zombie, class_1799 tool, class_2338 position) {
        // Blocks that have a block entity are never broken.
        if (world.method_8321(position) != null || !MobGriefingGuard.permits(world, position)) {
            return false;
        }
        class_2680 state = world.method_8320(position);
        float hardness = state.method_26214(world, position);
        // Only hardness from 0 to 5 qualifies, and negative hardness marks unbreakable blocks.
        // Air, blocks with an empty collision shape, blocks outside the tool's tag and blocks the
        // tool is not suitable for are all refused.
        if (state.method_26215() || hardness < 0.0F || hardness > 5.0F
                || state.method_26220(world, position).method_1110()
                || !ZombieToolBlockHelper.isPreferredBlock(tool, state) || !tool.method_7951(state)) {
            return false;
        }
        // The block is removed without drops, credited to the zombie, with 32 as the neighbour
        // update depth limit.
        return world.method_30093(position, false, zombie, 32);
    }

    /**
     * The magnitude falls in minimum to exclusiveMaximum minus 1, and a coin flip sets the sign.
     * With 6 and 14 the result is ±6 to ±13, never 0.
     */
    private static int signedOffset(class_1642 caller, int minimum, int exclusiveMaximum) {
        int magnitude = minimum + caller.method_6051().method_43048(exclusiveMaximum - minimum);
        return caller.method_6051().method_43056() ? magnitude : -magnitude;
    }
}
