/*
 * Server-side entry point that loads the JSON5 config, registers the feature modules and commands,
 * and manages one ThreatDirectorRuntime per running server. The runtime lives in a volatile static
 * field. SERVER_STARTED closes any previous runtime, builds a new one and binds it to the shared
 * API provider. END_SERVER_TICK and AFTER_DEATH forward to it while it exists, and SERVER_STOPPING
 * unbinds, closes and clears it. The static feature checks read the config on every call, so they
 * follow whatever the ConfigManager currently holds.
 */
package com.cymerel.threatdirector;

import com.cymerel.threatdirector.api.v1.ThreatDirectorApiProvider;
import com.cymerel.threatdirector.apocalypse.ApocalypseSkeletonModule;
import com.cymerel.threatdirector.apocalypse.other.OtherHostileApocalypseModule;
import com.cymerel.threatdirector.awareness.AwarenessModule;
import com.cymerel.threatdirector.bloodmoon.BloodMoonModule;
import com.cymerel.threatdirector.command.ThreatDirectorCommands;
import com.cymerel.threatdirector.config.ConfigAccess;
import com.cymerel.threatdirector.config.ConfigManager;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;
import com.cymerel.threatdirector.server.ThreatDirectorRuntime;
import com.cymerel.threatdirector.traits.MobTraitsModule;

import java.io.IOException;
import java.util.Optional;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ThreatDirectorMod implements ModInitializer {
	public static final String MOD_ID = "threatdirector";

	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	private static final ConfigManager CONFIG_MANAGER = new ConfigManager();

	/**
	 * Null before the first server starts and after it stops. Each handler reads it once into a
	 * local, so a concurrent stop cannot null it between the check and the call.
	 */
	private static volatile ThreatDirectorRuntime runtime;

	// The provider's state is static, so this instance and the one other mods get from the
	// threatdirector-api-v1 entrypoint answer alike.
	private static final ThreatDirectorApiProvider API = new ThreatDirectorApiProvider();

	@Override
	public void onInitialize() {

		// Bound before loading, so ConfigAccess resolves through the manager whether or not load
		// succeeds.
		ConfigAccess.bind(CONFIG_MANAGER::current);

		// A failed load is logged, not rethrown, so initialization carries on and the modules and
		// events below are still registered.
		try {

			CONFIG_MANAGER.load();

		} catch (IOException | RuntimeException exception) {

			LOGGER.error("Could not load threatdirector.json5; using in-memory Vanilla Plus defaults", exception);

		}

		ApocalypseSkeletonModule.register();
		OtherHostileApocalypseModule.register();
		// Passed as method references, so the check is evaluated again each time the supplier is
		// called rather than fixed now.
		AwarenessModule.register(ThreatDirectorMod::isAwarenessEnabled);
		MobTraitsModule.register(ThreatDirectorMod::isTraitsEnabled);
		BloodMoonModule.register();

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				ThreatDirectorCommands.register(dispatcher, ThreatDirectorMod::runtime));

		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			ThreatDirectorRuntime previous = runtime;

			if (previous != null) {

				previous.close();

			}

			runtime = new ThreatDirectorRuntime(server, CONFIG_MANAGER);
			API.bind(runtime);
		});

		ServerTickEvents.END_SERVER_TICK.register(server -> {
			ThreatDirectorRuntime current = runtime;

			// The identity check ignores ticks from any server other than the one this runtime was
			// built for.
			if (current != null && current.server() == server) {

				current.tick();

			}
		});

		ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
			ThreatDirectorRuntime current = runtime;

			if (current != null) {

				current.afterDeath(entity, damageSource);
				API.afterDeath(entity);

			}
		});

		ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
			ThreatDirectorRuntime current = runtime;

			if (current != null && current.server() == server) {

				API.unbind(current);
				current.close();
				runtime = null;

			}
		});

		LOGGER.info("Threat Director 2.0 initialized for Minecraft 1.20.1 / Fabric Loader 0.18.4");
	}

	public static Optional<ThreatDirectorRuntime> runtime() {

		return Optional.ofNullable(runtime);
	}

	public static boolean isEnabled() {

		return CONFIG_MANAGER.current().enabled();
	}

	public static ThreatDirectorConfig config() {

		return ConfigAccess.current();
	}

	public static boolean isVanillaEnabled() {

		return config().vanillaEnabled();
	}

	public static boolean isModdedEnabled() {

		return config().moddedEnabled();
	}

	public static boolean isAwarenessEnabled() {

		return isModdedEnabled() && config().modded().awareness().enabled();
	}

	public static boolean isTraitsEnabled() {

		return isModdedEnabled() && config().modded().traits().enabled();
	}
}
