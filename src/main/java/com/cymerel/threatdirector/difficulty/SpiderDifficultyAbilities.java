/*
 * Gives spiders abilities that depend on the world's difficulty: status effects when they spawn, a
 * block placed on a victim they hit, and extra mobs spawned when one dies. Each public method
 * first requires a server world. It then reads the spider rules from MinecraftDifficultyProfiles
 * for that world, so behaviour follows the current difficulty profile. Hatchling spawning makes
 * one roll per slot up to the rule count, and hands each accepted slot to spawnHatchling, which
 * places, initialises, tags and adds the new mob.
 */
package com.cymerel.threatdirector.difficulty;

import com.cymerel.threatdirector.bloodmoon.BloodMoonModule;
import com.cymerel.threatdirector.server.MobGriefingGuard;
import com.cymerel.threatdirector.server.ThreatScaling;

import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1549;
import net.minecraft.class_1628;
import net.minecraft.class_1928;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;

public final class SpiderDifficultyAbilities {
    private static final String HATCHLING_TAG = "threatdirector.spider_hatchling";
    /**
     * Length in ticks for every effect made by add. At 20 ticks per second this is 20 seconds.
     */
    private static final int MANAGED_EFFECT_DURATION = 400;

    private SpiderDifficultyAbilities() {
    }

    /**
     * Passes the four rule amplifiers to add, which skips negative values. An amplifier of -1
     * leaves that effect off, while 0 gives its first level.
     */
    public static void applySpawnBuffs(class_1628 spider) {
        if (!(spider.method_37908() instanceof class_3218 world)) {
            return;
        }
        DifficultyAbilityPolicy.SpiderRules rules = MinecraftDifficultyProfiles.forWorld(world).spider();
        add(spider, class_1294.field_5904, rules.speedAmplifier());
        add(spider, class_1294.field_5913, rules.jumpAmplifier());
        add(spider, class_1294.field_5924, rules.regenerationAmplifier());
        add(spider, class_1294.field_5910, rules.strengthAmplifier());
    }

    /**
     * Returns true only when a block was actually set. Player victims must also pass a random roll
     * scaled by difficulty, player threat and blood moon. Other living victims skip that roll and
     * only need cobwebOnHit.
     */
    public static boolean tryPlaceCobweb(class_1628 spider, class_1309 victim) {
        if (!(spider.method_37908() instanceof class_3218 world)) {
            return false;
        }
        DifficultyAbilityPolicy.SpiderRules rules = MinecraftDifficultyProfiles.forWorld(world).spider();
        if (!rules.cobwebOnHit()) {
            return false;
        }
        if (victim instanceof class_3222 player) {
            double chance = ThreatScaling.spiderCobwebChance(world.method_8407().method_5461(), ThreatScaling.playerThreat(player),
                    BloodMoonModule.isActive(world));
            // The roll succeeds when the draw is below the chance. With chance 0.3, a draw of 0.25
            // places the block and a draw of 0.31 returns false. A chance of zero or less fails
            // before any draw is made.
            if (chance <= 0.0D || world.field_9229.method_43058() >= chance) {
                return false;
            }
        }
        // The feet position is tried first, and the block above is the fallback. Flag 3 both
        // updates neighbours and sends the change to clients.
        class_2338 feet = victim.method_24515();
        if (canReplaceWithWeb(world, feet)) {
            return world.method_8652(feet, class_2246.field_10343.method_9564(), 3);
        }
        class_2338 head = feet.method_10084();
        return canReplaceWithWeb(world, head) && world.method_8652(head, class_2246.field_10343.method_9564(), 3);
    }

    /**
     * Hatchlings carry HATCHLING_TAG, so one that dies never spawns hatchlings of its own. This
     * stops the chain from growing without end. The mob spawning game rule also has to be on.
     */
    public static void spawnHatchlings(class_1628 parent, class_1282 source) {
        if (!(parent.method_37908() instanceof class_3218 world) || parent.method_5752().contains(HATCHLING_TAG)
                || !world.method_8450().method_8355(class_1928.field_19390)) {
            return;
        }
        DifficultyAbilityPolicy.SpiderRules rules = MinecraftDifficultyProfiles.forWorld(world).spider();
        int count = rules.hatchlingCount();
        // Only a living attacker is kept. Each hatchling targets it if it is still alive when that
        // hatchling spawns.
        class_1309 attacker = source.method_5529() instanceof class_1309 living ? living : null;
        for (int index = 0; index < count; index++) {
            // Each slot rolls on its own, so with count 3 and chance 0.5 anywhere from zero to
            // three may spawn. Index and count still come from the full loop, so the hatchlings
            // that do spawn keep evenly spaced angles.
            if (!DifficultyAbilityPolicy.acceptsRoll(parent.method_6051().method_43058(), rules.hatchlingSpawnChance())) {
                continue;
            }
            spawnHatchling(world, parent, attacker, index, count);
        }
    }

    /**
     * Effects are made non-ambient and without visible particles.
     */
    private static void add(class_1628 spider, class_1291 effect, int amplifier) {
        if (amplifier >= 0) {
            spider.method_6092(new class_1293(effect, MANAGED_EFFECT_DURATION, amplifier, false, false));
        }
    }

    /**
     * A position qualifies only if the griefing guard allows it, its fluid state is empty and its
     * block state reports itself replaceable.
     */
    private static boolean canReplaceWithWeb(class_3218 world, class_2338 position) {
        return MobGriefingGuard.permits(world, position)
                && world.method_8316(position).method_15769()
                && world.method_8320(position).method_45474();
    }

    private static void spawnHatchling(class_3218 world, class_1628 parent, class_1309 attacker, int index, int count) {
        // Spread hatchlings around the parent with a small random jitter
        double angle = (Math.PI * 2.0D * index / count) + parent.method_6051().method_43058() * 0.5D;
        double x = parent.method_23317() + Math.cos(angle) * 0.8D;
        double z = parent.method_23321() + Math.sin(angle) * 0.8D;
        class_2338 position = class_2338.method_49637(x, parent.method_23318(), z);
        // Positions in unloaded chunks or outside the world border are dropped silently, so fewer
        // hatchlings than accepted rolls may appear.
        if (!world.method_22340(position) || !world.method_8621().method_11952(position)) {
            return;
        }
        class_1549 hatchling = class_1299.field_6084.method_5883(world);
        if (hatchling == null) {
            return;
        }
        hatchling.method_5808(x, parent.method_23318(), z, parent.method_6051().method_43057() * 360.0F, 0.0F);
        // If the space at that spot is not free, the entity is discarded before it is ever added
        // to the world.
        if (!world.method_17892(hatchling)) {
            hatchling.method_31472();
            return;
        }
        // Initialisation uses the local difficulty at the spawn block and runs before the tag and
        // target are set. The entity joins the world only at the last step.
        hatchling.method_5943(world, world.method_8404(position), class_3730.field_16463, null, null);
        hatchling.method_5780(HATCHLING_TAG);
        if (attacker != null && attacker.method_5805()) {
            hatchling.method_5980(attacker);
        }
        world.method_8649(hatchling);
    }
}
