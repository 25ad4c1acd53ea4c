package com.cymerel.threatdirector.bloodmoon;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_3218;

/** Lifecycle boundary for the optional Blood Moon feature. */
public final class BloodMoonModule {
	private static final AtomicBoolean REGISTERED = new AtomicBoolean();

	private BloodMoonModule() {
	}

	/** Installs the world tick and server stopping hooks once. */
	public static void register() {
		// compareAndSet lets only the first caller install the hooks, so repeated or concurrent
		// registration never doubles the tick and stopping callbacks.
		if (REGISTERED.compareAndSet(false, true)) {
			ServerTickEvents.END_WORLD_TICK.register(BloodMoonService::tick);
			ServerLifecycleEvents.SERVER_STOPPING.register(BloodMoonService::clearSession);
		}
	}

	/** Returns whether the overworld is in a synchronized blood moon night. */
	public static boolean isActive(class_1937 world) {
		// Client or other non-server worlds always report inactive because the schedule lives only
		// in server-side saved state.
		return world instanceof class_3218 serverWorld && BloodMoonService.isActive(serverWorld);
	}

	/** Returns current synchronized state or an unavailable fallback for null/unavailable worlds. */
	public static BloodMoonService.BloodMoonStatus status(class_3218 world) {
		return BloodMoonService.status(world);
	}
}
