/*
 * Walks a mob toward the position held in its AwarenessMemory while awareness is usable and the
 * mob has no target. The goal ends once method_10262 from the mob's block position to that spot is
 * 4 or less, or when the memory expires. Start and continue both re-read the memory, so a newer
 * remembered position redirects the mob and an expired one ends the goal. While running, the mob
 * looks at the block centre every tick and repaths at most every 20 ticks. Stopping halts
 * navigation and drops the destination.
 */
package com.cymerel.threatdirector.awareness;

import java.util.EnumSet;

import net.minecraft.class_1308;
import net.minecraft.class_1352;
import net.minecraft.class_2338;

final class AwarenessInvestigateGoal extends class_1352 {
    private final class_1308 mob;
    private final AwarenessMemory memory;
    private class_2338 destination;
    private long nextRepathTick;

    AwarenessInvestigateGoal(class_1308 mob, AwarenessMemory memory) {
        this.mob = mob;
        this.memory = memory;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        if (!AwarenessModule.canUseAwareness(mob) || mob.method_5968() != null) {
            return false;
        }
        this.destination = memory.position(mob.method_37908().method_8510());
        return destination != null && mob.method_24515().method_10262(destination) > 4;
    }

    @Override
    public void method_6269() {
        // Zero makes the first tick repath as well, right after the path issued here.
        nextRepathTick = 0L;
        moveTowardDestination();
    }

    @Override
    public boolean method_6266() {
        if (!AwarenessModule.canUseAwareness(mob) || mob.method_5968() != null) {
            return false;
        }
        this.destination = memory.position(mob.method_37908().method_8510());
        return destination != null && mob.method_24515().method_10262(destination) > 4;
    }

    @Override
    public void method_6268() {
        if (destination == null) {
            return;
        }
        mob.method_5988().method_20248(
                destination.method_10263() + 0.5,
                destination.method_10264() + 0.5,
                destination.method_10260() + 0.5
        );
        long now = mob.method_37908().method_8510();
        // Repathing at most every 20 ticks follows a changed destination without recomputing each
        // tick; a repath at tick 100 waits until tick 120.
        if (now >= nextRepathTick) {
            moveTowardDestination();
            nextRepathTick = now + 20L;
        }
    }

    @Override
    public void method_6270() {
        mob.method_5942().method_6340();
        this.destination = null;
    }

    private void moveTowardDestination() {
        if (destination != null) {
            // x and z target the block centre while y stays at the block's base, unlike the look
            // target, which also centres y.
            mob.method_5942().method_6337(
                    destination.method_10263() + 0.5,
                    destination.method_10264(),
                    destination.method_10260() + 0.5,
                    1.05
            );
        }
    }
}
