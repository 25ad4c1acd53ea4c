/*
 * Keeps one persisted Blood Moon calendar per world save, stored on the overworld, and answers
 * queries and drives per-tick events from it. Every entry point goes through synchronizedState,
 * which loads or creates the saved state, initializes it once, and moves it past any scheduled
 * nights already left behind. The tick hook logs when a scheduled night begins and ends, and sends
 * one daytime omen per scheduled night to players who have the mod. The STARTED_NIGHTS map is
 * shared between tick and clearSession.
 */
package com.cymerel.threatdirector.bloodmoon;

import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.config.ConfigAccess;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;
import com.cymerel.threatdirector.localization.LocalizedText;
import com.cymerel.threatdirector.server.ModdedClientAccess;
import com.cymerel.threatdirector.telemetry.GameplayDebugEvents;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/** Server-side orchestration for Blood Moon scheduling and optional player omens. */
public final class BloodMoonService {
	/**
	 * Per server, the scheduled night whose start has already been recorded, so the start event
	 * fires once per night; weak keys let a discarded server drop out of the map.
	 */
	private static final Map<MinecraftServer, Long> STARTED_NIGHTS = new WeakHashMap<>();

	private BloodMoonService() {
	}

	/** Checks whether the synchronized Blood Moon is both enabled and currently active. */
	public static boolean isActive(class_3218 context) {
		if (context == null || !isFeatureEnabled()) {
			return false;
		}
		class_3218 overworld = context.method_8503().method_30002();
		if (overworld == null) {
			return false;
		}
		// Reading the state also brings it up to date, so this query can advance the schedule and
		// mark the save dirty.
		BloodMoonPersistentState state = synchronizedState(overworld);
		return BloodMoonSchedule.isActive(state.nextNight(), overworld.method_8532(), settings().nightStartTick());
	}

	/** Builds a status snapshot of the overworld Blood Moon schedule. */
	public static BloodMoonStatus status(class_3218 context) {
		if (context == null) {
			return BloodMoonStatus.unavailable();
		}
		class_3218 overworld = context.method_8503().method_30002();
		if (overworld == null) {
			return BloodMoonStatus.unavailable();
		}
		BloodMoonPersistentState state = synchronizedState(overworld);
		long time = overworld.method_8532();
		long currentDay = BloodMoonSchedule.dayIndex(time);
		// Absolute tick where the scheduled night begins; with nextNight 15 and a night start of
		// 12000 this is 372000, and at time 250000 the wait is 122000 ticks, clamped to zero once
		// the night has started.
		long startTick = state.nextNight() * BloodMoonSchedule.TICKS_PER_DAY + settings().nightStartTick();
		return new BloodMoonStatus(true, isFeatureEnabled() && BloodMoonSchedule.isActive(state.nextNight(), time, settings().nightStartTick()), state.nextNight(),
				currentDay, state.wasAnnounced(), Math.max(0L, startTick - time));
	}

	/** Records session transitions and delivers one daytime omen per scheduled event. */
	static void tick(class_3218 world) {
		// Only the world matching this key runs the schedule, so the shared state and omens
		// advance once per tick rather than once per loaded world.
		if (!class_1937.field_25179.equals(world.method_27983()) || !isFeatureEnabled()) {
			return;
		}
		BloodMoonPersistentState state = synchronizedState(world);
		long time = world.method_8532();
		long currentDay = BloodMoonSchedule.dayIndex(time);
		boolean active = BloodMoonSchedule.isActive(state.nextNight(), time, settings().nightStartTick());
		Long startedNight = STARTED_NIGHTS.get(world.method_8503());
		// Comparing through Long.valueOf handles a null entry, so the first active tick of a new
		// night records its start.
		if (active && !Long.valueOf(state.nextNight()).equals(startedNight)) {
			STARTED_NIGHTS.put(world.method_8503(), state.nextNight());
			GameplayDebugEvents.record("blood_moon.started", Map.of("night", state.nextNight(), "day", currentDay));
			ThreatDirectorMod.LOGGER.info("Blood Moon started on night {}", state.nextNight());
		} else if (!active && startedNight != null && currentDay > startedNight) {
			STARTED_NIGHTS.remove(world.method_8503());
			GameplayDebugEvents.record("blood_moon.ended", Map.of("night", startedNight, "day", currentDay));
		}
		// The omen goes out only during the daytime of the scheduled day, only while players are
		// online, and only once, because markAnnounced saves the night it was sent for.
		if (settings().announceOmens() && !state.wasAnnounced() && BloodMoonSchedule.isAnnouncementWindow(state.nextNight(), time, settings().nightStartTick())
				&& !world.method_8503().method_3760().method_14571().isEmpty()) {
			announce(world.method_8503(), settings().omenMessages().get(state.messageIndex()));
			state.markAnnounced();
			GameplayDebugEvents.record("blood_moon.omen", Map.of("night", state.nextNight(), "message", state.messageIndex()));
			ThreatDirectorMod.LOGGER.info("Blood Moon omen announced for night {} (message={})", state.nextNight(), state.messageIndex());
		}
	}

	static int omenCount() {
		return settings().omenMessages().size();
	}

	/**
	 * Runs when the server stops, so a server object that starts again logs the current night as
	 * newly started.
	 */
	static void clearSession(MinecraftServer server) {
		STARTED_NIGHTS.remove(server);
	}

	private static BloodMoonPersistentState synchronizedState(class_3218 overworld) {
		BloodMoonPersistentState state = overworld.method_17983().method_17924(BloodMoonPersistentState::fromNbt,
				BloodMoonPersistentState::new, BloodMoonPersistentState.STORAGE_KEY);
		long currentDay = BloodMoonSchedule.dayIndex(overworld.method_8532());
		ThreatDirectorConfig.BloodMoonSection config = settings();
		// Runs on every call, but after the first time it only resets a message index that no
		// longer fits the configured omen list; an empty list makes the index calculation throw.
		state.initialize(overworld.method_8412(), currentDay, config.omenMessages().size(), config.minimumIntervalNights(),
				config.maximumIntervalNights());
		state.advancePast(currentDay, config.omenMessages().size(), config.minimumIntervalNights(), config.maximumIntervalNights());
		return state;
	}

	private static boolean isFeatureEnabled() {
		return ConfigAccess.current().moddedEnabled() && ConfigAccess.current().modded().bloodMoon().enabled();
	}

	private static ThreatDirectorConfig.BloodMoonSection settings() {
		return ConfigAccess.current().modded().bloodMoon();
	}

	private static void announce(MinecraftServer server, String omen) {
		class_2561 message = localizedOmen(omen).method_27661().method_27695(class_124.field_1079, class_124.field_1056);
		// Only players that ModdedClientAccess reports as having the mod receive the omen.
		server.method_3760().method_14571().stream().filter(ModdedClientAccess::hasMod).forEach(player -> player.method_7353(message, false));
	}

	/** Maps the default English omens to their translation keys; other text is sent literally. */
	private static class_2561 localizedOmen(String omen) {
		String key = switch (omen) {
			case "The air tastes of iron, though no blade has been drawn." -> "message.threatdirector.blood_moon.omen.1";
			case "The animals stare toward the horizon and refuse to make a sound." -> "message.threatdirector.blood_moon.omen.2";
			case "Today, the shadows seem to arrive before the things that cast them." -> "message.threatdirector.blood_moon.omen.3";
			case "Beneath the earth, something has begun to count the hours." -> "message.threatdirector.blood_moon.omen.4";
			case "Dusk carries a pulse that does not belong to the sun." -> "message.threatdirector.blood_moon.omen.5";
			case "The waters are restless, as if the moon were pulling from below." -> "message.threatdirector.blood_moon.omen.6";
			default -> null;
		};
		// Configured text that matches none of the defaults is sent as a literal, untranslated
		// message.
		return key == null ? class_2561.method_43470(omen) : LocalizedText.of(key);
	}

	/** Immutable view of the current synchronized Blood Moon state. */
	public record BloodMoonStatus(boolean available, boolean active, long scheduledNight, long currentDay,
								  boolean announced, long ticksUntilStart) {
		static BloodMoonStatus unavailable() {
			// Night and day are -1 and the wait is Long.MAX_VALUE, so callers see no schedule
			// rather than one that starts soon.
			return new BloodMoonStatus(false, false, -1L, -1L, false, Long.MAX_VALUE);
		}
	}
}
