/*
 * Attaches director control to a mob. It hands a DirectorMovementGoal to the mob's goal selector
 * and a DirectorTargetGateGoal to its target selector, and both goals share one MobOrderStore.
 */
package com.cymerel.threatdirector.ai;

import com.cymerel.threatdirector.mixin.MobEntityAccessor;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1308;

public final class DirectorAiInstaller {

	private final MobOrderStore orderStore;
	/**
	 * Weak keys do not keep mobs alive, and add returning false turns a second install on the same
	 * mob into a no-op.
	 */
	private final Set<class_1308> installed = Collections.newSetFromMap(new WeakHashMap<>());

	public DirectorAiInstaller(MobOrderStore orderStore) {

		this.orderStore = orderStore;
	}

	public void install(class_1308 mob) {

		if (!installed.add(mob)) {

			return;
		}

		MobEntityAccessor accessor = (MobEntityAccessor) mob;
		accessor.threatdirector$getGoalSelector().method_6277(1, new DirectorMovementGoal(mob, orderStore));
		accessor.threatdirector$getTargetSelector().method_6277(0, new DirectorTargetGateGoal(mob, orderStore));
	}
}
