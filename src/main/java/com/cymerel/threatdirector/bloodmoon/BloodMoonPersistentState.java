package com.cymerel.threatdirector.bloodmoon;

import net.minecraft.class_18;
import net.minecraft.class_2487;

/** Overworld-scoped Blood Moon calendar state persisted into NBT and world saves. */
final class BloodMoonPersistentState extends class_18 {
	static final String STORAGE_KEY = "threatdirector_blood_moon";
	private boolean initialized;
	private long worldSeed;
	private long nextNight;
	private long announcedNight = -1L;
	private long eventOrdinal;
	private int messageIndex;

	/** Reconstructs a state object from previously saved NBT values. */
	static BloodMoonPersistentState fromNbt(class_2487 nbt) {
		var state = new BloodMoonPersistentState();
		state.initialized = nbt.method_10577("Initialized");
		state.worldSeed = nbt.method_10537("WorldSeed");
		state.nextNight = nbt.method_10537("NextNight");
		// A missing key falls back to -1 so an older save never counts as already announced for
		// any night.
		state.announcedNight = nbt.method_10545("AnnouncedNight") ? nbt.method_10537("AnnouncedNight") : -1L;
		state.eventOrdinal = nbt.method_10537("EventOrdinal");
		state.messageIndex = nbt.method_10550("MessageIndex");
		return state;
	}

	/** Writes each world-save field into the given NBT compound. */
	@Override
	public class_2487 method_75(class_2487 nbt) {
		nbt.method_10556("Initialized", initialized);
		nbt.method_10544("WorldSeed", worldSeed);
		nbt.method_10544("NextNight", nextNight);
		nbt.method_10544("AnnouncedNight", announcedNight);
		nbt.method_10544("EventOrdinal", eventOrdinal);
		nbt.method_10569("MessageIndex", messageIndex);
		return nbt;
	}

	/** Initializes once per world save; afterwards only repairs an out-of-range message index. */
	void initialize(long seed, long currentDay, int messageCount, int minimumInterval, int maximumInterval) {
		if (initialized) {
			// A shrunk omen list can leave a saved index out of range; it is recomputed from the
			// same seed and ordinal so the choice stays deterministic.
			if (messageIndex < 0 || messageIndex >= messageCount) {
				messageIndex = BloodMoonSchedule.messageIndex(worldSeed, eventOrdinal, messageCount);
				// Marks the state dirty so the repaired index reaches the world save.
				method_80();
			}
			return;
		}
		this.initialized = true;
		this.worldSeed = seed;
		this.eventOrdinal = 0L;
		// The first event is scheduled one interval ahead of the current day, so a fresh save
		// never starts with a Blood Moon tonight.
		this.nextNight = currentDay + BloodMoonSchedule.interval(worldSeed, eventOrdinal, minimumInterval,
				maximumInterval);
		this.messageIndex = BloodMoonSchedule.messageIndex(worldSeed, eventOrdinal, messageCount);
		this.announcedNight = -1L;
		method_80();
	}

	/** Initializes with the default Blood Moon interval. */
	void initialize(long seed, long currentDay, int messageCount) {
		initialize(seed, currentDay, messageCount, BloodMoonSchedule.MINIMUM_INTERVAL_NIGHTS, BloodMoonSchedule.MAXIMUM_INTERVAL_NIGHTS);
	}

	/** Recovers schedule progress after downtime and advances past missed nights. */
	void advancePast(long currentDay, int messageCount, int minimumInterval, int maximumInterval) {
		boolean changed = false;
		// Strictly less than keeps the current day scheduled, so tonight's event survives until
		// the day ends; one loop step per missed event keeps ordinals in step, e.g. next night 10,
		// day 17, intervals 4 and 5 give 14 then 19.
		while (nextNight < currentDay) {
			eventOrdinal++;
			nextNight += BloodMoonSchedule.interval(worldSeed, eventOrdinal, minimumInterval, maximumInterval);
			messageIndex = BloodMoonSchedule.messageIndex(worldSeed, eventOrdinal, messageCount);
			// Each newly scheduled night needs its own omen, so the announcement marker is reset.
			announcedNight = -1L;
			changed = true;
		}
		if (changed) {
			method_80();
		}
	}

	/** Advances past elapsed nights using the default interval. */
	void advancePast(long currentDay, int messageCount) {
		advancePast(currentDay, messageCount, BloodMoonSchedule.MINIMUM_INTERVAL_NIGHTS, BloodMoonSchedule.MAXIMUM_INTERVAL_NIGHTS);
	}

	long nextNight() {
		return nextNight;
	}

	int messageIndex() {
		return messageIndex;
	}

	/** Returns whether the omen for the currently scheduled night was already announced. */
	boolean wasAnnounced() {
		// Comparing against the scheduled night instead of a flag makes the marker expire on its
		// own once the schedule advances.
		return announcedNight == nextNight;
	}

	void markAnnounced() {
		if (!wasAnnounced()) {
			announcedNight = nextNight;
			method_80();
		}
	}
}
