package com.cymerel.threatdirector.bloodmoon;

/** Pure scheduling rules for the optional Blood Moon event. */
public final class BloodMoonSchedule {
	public static final long TICKS_PER_DAY = 24_000L;
	public static final long NIGHT_START_TICK = 12_000L;
	public static final int MINIMUM_INTERVAL_NIGHTS = 4;
	public static final int MAXIMUM_INTERVAL_NIGHTS = 6;

	private static final long INTERVAL_SALT = 0x6A09E667F3BCC909L;
	private static final long MESSAGE_SALT = 0xBB67AE8584CAA73BL;

	private BloodMoonSchedule() {
	}

	/** Returns the zero-based overworld day index, including negative day values. */
	public static long dayIndex(long timeOfDay) {
		// floorDiv keeps negative times on the earlier day: -1 gives day -1, not 0.
		return Math.floorDiv(timeOfDay, TICKS_PER_DAY);
	}

	/** Returns the position within the repeating 24,000 tick daily cycle. */
	public static long tickWithinDay(long timeOfDay) {
		// floorMod keeps the result in 0..23999 even for negative times: -1 gives 23999.
		return Math.floorMod(timeOfDay, TICKS_PER_DAY);
	}

	/** Uses vanilla's night start while permitting a custom dusk trigger. */
	public static boolean isActive(long scheduledNight, long timeOfDay) {
		return isActive(scheduledNight, timeOfDay, NIGHT_START_TICK);
	}

	public static boolean isActive(long scheduledNight, long timeOfDay, long nightStartTick) {
		// Active from the night start tick until the end of that same day index, e.g. night 5
		// spans ticks 132000 to 143999 with the default start.
		return dayIndex(timeOfDay) == scheduledNight && tickWithinDay(timeOfDay) >= nightStartTick;
	}

	/** Returns true only during daylight immediately preceding the scheduled evening. */
	public static boolean isAnnouncementWindow(long scheduledNight, long timeOfDay) {
		return isAnnouncementWindow(scheduledNight, timeOfDay, NIGHT_START_TICK);
	}

	public static boolean isAnnouncementWindow(long scheduledNight, long timeOfDay, long nightStartTick) {
		// Only the daylight part of the scheduled day qualifies, so an omen missed before dusk is
		// not sent later that night.
		return dayIndex(timeOfDay) == scheduledNight && tickWithinDay(timeOfDay) < nightStartTick;
	}

	/** Produces an inclusive 4-6 night interval without persistent RNG state. */
	public static int interval(long worldSeed, long eventOrdinal) {
		return interval(worldSeed, eventOrdinal, MINIMUM_INTERVAL_NIGHTS, MAXIMUM_INTERVAL_NIGHTS);
	}

	public static int interval(long worldSeed, long eventOrdinal, int minimumNights, int maximumNights) {
		// Depends only on seed and ordinal, so any event's interval can be recomputed without
		// stored RNG state; ordinal plus one keeps ordinal 0 from reducing to the bare seed.
		long mixed = mix64(worldSeed + INTERVAL_SALT * (eventOrdinal + 1L));
		// Minimum is clamped to at least 1 and maximum to at least the minimum, so a bad config
		// never yields zero or inverted ranges.
		int minimum = Math.max(1, minimumNights);
		int maximum = Math.max(minimum, maximumNights);
		// With 4 and 6 the modulus is 3, giving 4, 5 or 6; the long arithmetic avoids int overflow
		// on wide ranges.
		return minimum + (int) Math.floorMod(mixed, (long) maximum - minimum + 1L);
	}

	/** Selects a stable omen message index for a scheduled event. */
	public static int messageIndex(long worldSeed, long eventOrdinal, int messageCount) {
		// An empty omen list is rejected here, and every state initialize or advance reaches this
		// call.
		if (messageCount <= 0) {
			throw new IllegalArgumentException("messageCount must be positive");
		}
		long mixed = mix64(worldSeed ^ MESSAGE_SALT * (eventOrdinal + 1L));
		return Math.floorMod(mixed, messageCount);
	}

	/** SplitMix64 finalizer used for deterministic schedule decorrelation. */
	static long mix64(long value) {
		long z = value;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return z ^ (z >>> 31);
	}
}
