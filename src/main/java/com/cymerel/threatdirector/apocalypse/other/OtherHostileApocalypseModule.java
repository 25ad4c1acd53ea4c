/*
 * Hooks Fabric's ServerEntityEvents.ENTITY_LOAD once. For each loaded class_1308 that
 * OtherHostileFamilies supports, it adds three DifficultyPlayerTargetGoal instances to the target
 * selector, plus a ThematicPressureGoal to the goal selector for families other than OTHER. A
 * weakly keyed set records handled mobs, so loading the same entity again adds no duplicate goals.
 * Both selectors are reached through the MobEntityAccessor interface.
 */
package com.cymerel.threatdirector.apocalypse.other;

import com.cymerel.threatdirector.mixin.MobEntityAccessor;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.class_1267;
import net.minecraft.class_1297;
import net.minecraft.class_1308;

/** Installs difficulty-gated targeting and family pressure goals on supported hostile mobs as they load. */
public final class OtherHostileApocalypseModule {
	/**
	 * Keys are held weakly, so entries go once nothing else references a mob; add returns false
	 * for a mob already present.
	 */
	private static final Set<class_1308> INSTALLED = Collections.newSetFromMap(
			new WeakHashMap<>());
	/**
	 * Volatile so that isRegistered sees the flag without taking the lock.
	 */
	private static volatile boolean registered;

	private OtherHostileApocalypseModule() {
	}

	/**
	 * The lock together with the flag ensures repeated calls add the listener only once.
	 */
	public static synchronized void register() {
		if (registered) {
			return;
		}
		registered = true;
		ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> install(entity));
	}

	public static boolean isRegistered() {
		return registered;
	}

	private static void install(class_1297 entity) {
		if (!(entity instanceof class_1308 mob)
				|| !OtherHostileFamilies.isSupported(mob)
				|| !INSTALLED.add(mob)) {
			return;
		}
		MobEntityAccessor accessor = (MobEntityAccessor) mob;
		// Both field_5807 goals share priority 0 and difficulty id; the second carries the
		// blood-moon profile and flag.
		accessor.threatdirector$getTargetSelector().method_6277(0, new DifficultyPlayerTargetGoal(
				mob,
				class_1267.field_5807.method_5461(),
				OtherHostilePolicy.pressure(OtherHostilePolicy.Tier.HARD)));
		accessor.threatdirector$getTargetSelector().method_6277(0, new DifficultyPlayerTargetGoal(
				mob,
				class_1267.field_5807.method_5461(),
				OtherHostilePolicy.pressure(OtherHostilePolicy.Tier.HARD, true),
				true));
		// Uses the NORMAL profile at the lower priority 1.
		accessor.threatdirector$getTargetSelector().method_6277(1, new DifficultyPlayerTargetGoal(
				mob,
				class_1267.field_5802.method_5461(),
				OtherHostilePolicy.pressure(OtherHostilePolicy.Tier.NORMAL)));
		// OTHER-family mobs keep the targeting goals but get no ThematicPressureGoal.
		OtherHostilePolicy.Family family = OtherHostileFamilies.familyOf(mob);
		if (family != OtherHostilePolicy.Family.OTHER) {
			accessor.threatdirector$getGoalSelector().method_6277(0, new ThematicPressureGoal(mob, family));
		}
	}
}
