package com.cymerel.threatdirector.apocalypse;

import com.cymerel.threatdirector.mixin.MobEntityAccessor;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.class_1267;
import net.minecraft.class_1297;
import net.minecraft.class_1547;

/** Adds enhanced skeleton goals when skeletons are loaded. */
public final class ApocalypseSkeletonModule {

    /** Tag added to skeletons that received the enhanced goals. */
    public static final String SKELETON_AI_TAG = "threatdirector_apocalypse_skeleton";

    /** Tag for enhanced projectiles. */
    public static final String ENHANCED_ARROW_TAG = "threatdirector_apocalypse_arrow";

    /**
     * Weak keys let unloaded skeletons be collected, while a skeleton that loads again keeps its
     * entry and does not get duplicate goals.
     */
    private static final Set<class_1547> INSTALLED =
        Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Volatile so isRegistered can read the flag without taking the class lock.
     */
    private static volatile boolean registered;

    private ApocalypseSkeletonModule() {
    }

    /** Is idempotent; the load callback is registered only once. */
    public static synchronized void register() {
        if (registered) return;
        registered = true;
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> install(entity));
    }

    /** Returns whether the load listener has been installed. */
    public static boolean isRegistered() {
        return registered;
    }

    /** Installs the enhanced goals once per skeleton while runtime config controls each behavior. */
    private static void install(class_1297 entity) {
        // The add call doubles as the once-only guard: a skeleton already in the set returns here
        // before any goal is added.
        if (!(entity instanceof class_1547 skeleton) || !INSTALLED.add(skeleton)) return;
        MobEntityAccessor accessor = (MobEntityAccessor) skeleton;
        // One goal per profile: Normal, Hard, and Hard during a blood moon.
        accessor.threatdirector$getGoalSelector().method_6277(3,
            new ApocalypseSkeletonRangedGoal(skeleton, class_1267.field_5802.method_5461()));
        // All three goals share priority 3; at most one should start, because each profile demands
        // a different difficulty or blood-moon state.
        accessor.threatdirector$getGoalSelector().method_6277(3,
            new ApocalypseSkeletonRangedGoal(skeleton, class_1267.field_5807.method_5461()));
        accessor.threatdirector$getGoalSelector().method_6277(3,
            new ApocalypseSkeletonRangedGoal(
                skeleton, class_1267.field_5807.method_5461(), true
            ));
        // The tag is added after the goals, so a tagged skeleton always has all three.
        skeleton.method_5780(SKELETON_AI_TAG);
    }
}
