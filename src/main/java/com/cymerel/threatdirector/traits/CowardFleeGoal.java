/*
 * Makes a low-health mob run from its current target. The start check needs a living target within
 * 14 blocks, health at or below the difficulty's trigger fraction, and no managed tag; it then
 * stores that target as the threat. The mob keeps fleeing until health recovers, the threat dies
 * or it gets 20 blocks away. Start and later ticks path to a point 10 blocks directly away,
 * repathing at most every 10 ticks, and stop halts navigation and clears the threat.
 */
package com.cymerel.threatdirector.traits;

import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.telemetry.GameplayDebugEvents;

import java.util.EnumSet;
import java.util.Map;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_243;

final class CowardFleeGoal extends class_1352 {
    /**
     * The gap between 14 and 20 blocks keeps a mob near the edge from switching between fleeing
     * and not fleeing.
     */
    private static final double START_DISTANCE_SQUARED = 14.0 * 14.0;
    private static final double STOP_DISTANCE_SQUARED = 20.0 * 20.0;

    private final class_1308 mob;
    private class_1309 threat;
    private int nextPathAge;

    CowardFleeGoal(class_1308 mob) {
        this.mob = mob;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        if (!ThreatDirectorMod.isTraitsEnabled()) {
            return false;
        }

        var target = mob.method_5968();
        var profile = profile();
        boolean active = TraitBehaviorPolicy.cowardShouldStart(
                healthFraction(),
                target != null && target.method_5805(),
                directorControlled(),
                profile
        );

        // A null target already makes active false, so the distance call is never reached with
        // null.
        if (!active || mob.method_5858(target) > START_DISTANCE_SQUARED) {
            return false;
        }

        threat = target;
        return true;
    }

    @Override
    public boolean method_6266() {
        return ThreatDirectorMod.isTraitsEnabled()
                && threat != null
                && TraitBehaviorPolicy.cowardShouldContinue(
                healthFraction(),
                threat.method_5805(),
                directorControlled(),
                profile()
        )
                && mob.method_5858(threat) < STOP_DISTANCE_SQUARED;
    }

    @Override
    public void method_6269() {
        // Setting the timer to the current age makes the first tick repath again and schedule the
        // next repath 10 ticks later.
        nextPathAge = mob.field_6012;
        GameplayDebugEvents.record("traits.coward_flee", Map.of(
                "entity", mob.method_5864().toString(),
                "entityUuid", mob.method_5667().toString(),
                "health", mob.method_6032()
        ));
        moveAway();
    }

    @Override
    public void method_6268() {
        if (mob.field_6012 >= nextPathAge) {
            moveAway();
            nextPathAge = mob.field_6012 + 10;
        }
    }

    @Override
    public void method_6270() {
        mob.method_5942().method_6340();
        threat = null;
    }

    private void moveAway() {
        if (threat == null) {
            return;
        }

        class_243 away = mob.method_19538().method_1020(threat.method_19538());
        // When mob and threat share a horizontal position there is no direction to flee, so a
        // random horizontal angle is used instead.
        if (away.method_37268() < 1.0e-6) {
            double angle = mob.method_6051().method_43058() * Math.PI * 2.0;
            away = new class_243(Math.cos(angle), 0.0, Math.sin(angle));
        } else {
            // The vertical difference is dropped before normalizing, so the 10-block step stays
            // level whatever the height gap.
            away = new class_243(away.field_1352, 0.0, away.field_1350).method_1029();
        }

        class_243 destination = mob.method_19538().method_1019(away.method_1021(10.0));
        mob.method_5988().method_20248(destination.field_1352, destination.field_1351, destination.field_1350);
        mob.method_5942().method_6337(
                destination.field_1352,
                destination.field_1351,
                destination.field_1350,
                profile().cowardFleeSpeed()
        );
    }

    private boolean directorControlled() {
        return mob.method_5752().contains("threatdirector_managed");
    }

    private double healthFraction() {
        // A non-positive max health counts as full health, so the division can't give a non-finite
        // fraction; 4 of 20 health gives 0.2.
        return mob.method_6063() <= 0.0f ? 1.0 : mob.method_6032() / mob.method_6063();
    }

    private TraitBehaviorPolicy.BehaviorProfile profile() {
        return TraitBehaviorPolicy.profile(TraitDifficulty.fromDifficultyId(
                mob.method_37908().method_8407().method_5461()
        ));
    }
}
