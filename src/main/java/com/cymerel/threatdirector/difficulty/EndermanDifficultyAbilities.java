/*
 * Applies the enderman rules from MinecraftDifficultyProfiles.forWorld to live game objects.
 * alertNearbyAllies runs when an enderman is hurt by a class_3222. It gathers other class_1560
 * instances within the rule's radius, orders them from the hurt one outward, and turns up to
 * maxAlliesAlerted of those that pass a random roll onto the attacker. hasPillarAdvantage first
 * runs DifficultyAbilityPolicy's distance check and then inspects blocks around the block under
 * the target.
 */
package com.cymerel.threatdirector.difficulty;

import com.cymerel.threatdirector.server.ThreatScaling;

import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1560;
import net.minecraft.class_1588;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/** Enderman alerting and pillar checks using the currently selected difficulty profile. */
public final class EndermanDifficultyAbilities {
    private EndermanDifficultyAbilities() {
    }

    /** Alerts a bounded, nearby subset and applies the player as the common target. */
    public static void alertNearbyAllies(class_1588 hurtEnderman, class_1309 attacker) {
        // Continues only for a class_3218 world and a class_3222 attacker for which method_7337
        // and method_7325 are both false.
        if (!(hurtEnderman.method_37908() instanceof class_3218 world)
                || !(attacker instanceof class_3222 player)
                || player.method_7337()
                || player.method_7325()) {
            return;
        }
        // Players below the activation threat never trigger alerts.
        if (ThreatScaling.playerThreat(player) < ThreatScaling.activationThreat()) {
            return;
        }
        DifficultyAbilityPolicy.EndermanRules rules = MinecraftDifficultyProfiles.forWorld(world).enderman();
        // Zero means no alerts. forWorld yields 0 for easy difficulty and when ally aggro is
        // disabled, which also skips the entity query.
        if (rules.maxAlliesAlerted() == 0) {
            return;
        }

        // The search box is the hurt enderman's box grown by the alert radius. The filter keeps
        // only entries where method_5805 is true and drops the hurt enderman itself.
        List<class_1560> allies = world.method_8390(
                class_1560.class,
                hurtEnderman.method_5829().method_1014(rules.allyAlertRadius()),
                ally -> ally.method_5805() && ally != hurtEnderman);
        // Ascending method_5858 from the hurt enderman, so the cap keeps the first entries in that
        // order.
        allies.sort(Comparator.comparingDouble(enderman -> hurtEnderman.method_5858(enderman)));

        int alerted = 0;
        for (class_1560 ally : allies) {
            // Only accepted allies count toward the cap. A rejected roll uses no slot, so the loop
            // may look at more allies than the maximum.
            if (alerted >= rules.maxAlliesAlerted()) {
                break;
            }
            // Each ally rolls on its own method_6051, so one shared chance is tested independently
            // per ally.
            double roll = ally.method_6051().method_43058();
            if (!DifficultyAbilityPolicy.acceptsRoll(roll, rules.allyAlertChance())) {
                continue;
            }
            // Points the ally at the player through these four calls in this order, passing the
            // player's method_5667 and the player itself.
            ally.method_29513(player.method_5667());
            ally.method_29509();
            ally.method_22331();
            ally.method_5980(player);
            alerted++;
        }
    }

    /** Detects a target standing on a narrow, isolated pillar above the enderman. */
    public static boolean hasPillarAdvantage(class_1560 enderman, class_1309 target) {
        // Example: dx 3, dz 0 and a gap of 2.5 pass the policy check (9 ≤ 16, 2.5 ≥ 2.25) if the
        // target's method_24828 is true.
        double dx = target.method_23317() - enderman.method_23317();
        double dz = target.method_23321() - enderman.method_23321();
        double verticalGap = target.method_23318() - enderman.method_23318();
        if (!DifficultyAbilityPolicy.hasPillarAdvantage(dx * dx + dz * dz, verticalGap,
                target.method_24828())) {
            return false;
        }
        class_2338 feet = target.method_24515();
        // The block below the feet must give true from method_26212, or the target isn't treated
        // as standing on a pillar.
        class_2338 support = feet.method_10074();
        if (!enderman.method_37908().method_8320(support).method_26212(enderman.method_37908(), support)) {
            return false;
        }

        // Counts the blocks next to the support, over the directions in field_11062, for which
        // method_26212 is false. At least three must be open.
        int openHorizontalNeighbours = 0;
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2338 neighbour = support.method_10093(direction);
            if (!enderman.method_37908().method_8320(neighbour).method_26212(enderman.method_37908(), neighbour)) {
                openHorizontalNeighbours++;
            }
        }
        return openHorizontalNeighbours >= 3;
    }
}
