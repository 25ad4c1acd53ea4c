/*
 * Adds trait behavior to eligible mobs when they load on the server. register hooks the load event
 * once; install then assigns or reads the stored traits and adds a maintenance goal, plus a flee
 * goal for COWARD mobs. The enabled supplier is checked on each load, so turning traits off stops
 * new installs but leaves goals already added.
 */
package com.cymerel.threatdirector.traits;

import com.cymerel.threatdirector.mixin.MobEntityAccessor;
import com.cymerel.threatdirector.telemetry.GameplayDebugEvents;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_3218;

public final class MobTraitsModule {
    /**
     * A weak set of mobs that already have goals, so a repeat load of the same instance adds
     * nothing twice while unloaded mobs can still be collected.
     */
    private static final Set<class_1308> INSTALLED = Collections.newSetFromMap(new WeakHashMap<>());
    private static volatile boolean registered;
    private static volatile BooleanSupplier enabled = () -> true;

    private MobTraitsModule() {
    }

    /**
     * Synchronized together with the flag, so the listener is registered only once; later calls
     * ignore their supplier.
     */
    public static synchronized void register(BooleanSupplier enabledSupplier) {
        if (registered) {
            return;
        }
        enabled = Objects.requireNonNull(enabledSupplier, "enabledSupplier");
        registered = true;
        ServerEntityEvents.ENTITY_LOAD.register(MobTraitsModule::install);
    }

    public static boolean isRegistered() {
        return registered;
    }

    static boolean isEligible(class_1308 mob) {
        return mob.method_5864().method_5891() == class_1311.field_6302;
    }

    private static void install(class_1297 entity, class_3218 world) {
        if (!(entity instanceof class_1308 mob)
                || !isEligible(mob)
                || !enabled.getAsBoolean()
                || !INSTALLED.add(mob)) {
            return;
        }

        var traits = MobTraitPersistence.assignIfAbsent(mob, world);
        if (traits.isEmpty()) {
            return;
        }
        GameplayDebugEvents.record("traits.assigned", Map.of(
                "entity", mob.method_5864().toString(),
                "entityUuid", mob.method_5667().toString(),
                "traits", traits.stream().map(Enum::name).sorted().toList().toString()
        ));

        var accessor = (MobEntityAccessor) mob;
        // Lower numbers take precedence in the goal selector, so the flee goal at 2 outranks the
        // maintenance goal at 7.
        accessor.threatdirector$getGoalSelector().method_6277(
                7,
                new TraitMaintenanceGoal(mob, traits)
        );
        if (traits.contains(MobTrait.COWARD)) {
            accessor.threatdirector$getGoalSelector().method_6277(
                    2,
                    new CowardFleeGoal(mob)
            );
        }
    }
}
