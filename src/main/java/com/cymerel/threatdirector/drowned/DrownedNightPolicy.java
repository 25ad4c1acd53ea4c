/*
 * Holds the fixed tier values and the arithmetic for Drowned night behaviour, with no game state.
 * profile picks a tier from plain flags, acceptsRoll checks a random draw against a chance, and
 * dashVelocity turns a direction into a capped velocity. DrownedNightAbilities builds Profile
 * values from config and calls these static methods.
 */
package com.cymerel.threatdirector.drowned;

/** Pure rules for difficulty-scaled Drowned swimming, targeting, and tridents. */
public final class DrownedNightPolicy {
	public record Profile(
			double swimSpeedMultiplier,
			double tridentChance,
			double riptideChance,
			int riptideLevel,
			double dashSpeed,
			int dashCooldownTicks,
			double targetRange,
			boolean breaksBoats) {
		/**
		 * The swim multiplier alone decides, so other fields can be non-zero while a 1.0
		 * multiplier still counts as not enhanced.
		 */
		public boolean enhanced() {
			return swimSpeedMultiplier > 1.0;
		}
	}

	public record Velocity(double x, double y, double z) {
	}

	private static final Profile VANILLA = new Profile(1.0, 0.0, 0.0, 0, 0.0, 0, 0.0, false);
	/**
	 * Each step up raises the chances, multiplier, dash speed and range and shortens the dash
	 * cooldown.
	 */
	private static final Profile NORMAL_NIGHT =
			new Profile(1.55, 0.45, 0.78, 1, 0.62, 45, 56.0, true);
	private static final Profile HARD_NIGHT =
			new Profile(1.80, 0.60, 0.86, 2, 0.76, 34, 64.0, true);
	private static final Profile BLOOD_MOON =
			new Profile(2.05, 0.72, 0.92, 2, 0.90, 26, 72.0, true);

	private DrownedNightPolicy() {
	}

	public static Profile profile(int difficultyId, boolean isNight, boolean isBloodMoon) {
		if (difficultyId <= 1 || !isNight) {
			return VANILLA;
		}
		// Blood moon outranks difficulty, so difficulty 2 at night with a blood moon already gets
		// BLOOD_MOON.
		if (isBloodMoon) {
			return BLOOD_MOON;
		}
		return difficultyId >= 3 ? HARD_NIGHT : NORMAL_NIGHT;
	}

	/** Returns whether a sample from [0, 1) falls below the given chance. */
	public static boolean acceptsRoll(double unitSample, double threshold) {
		// NaN, infinities and values outside [0, 1) throw rather than count as a miss; a threshold
		// of 0 never accepts and one of 1 or more always does.
		if (!Double.isFinite(unitSample) || unitSample < 0.0 || unitSample >= 1.0) {
			throw new IllegalArgumentException("unitSample must be in [0, 1)");
		}
		return unitSample < threshold;
	}

	/** Blends 35% of the current velocity with a lunge along the offset, capped at 1.15x the dash speed. */
	public static Velocity dashVelocity(
			double currentX,
			double currentY,
			double currentZ,
			double directionX,
			double directionY,
			double directionZ,
			double dashSpeed) {
		double lengthSquared = directionX * directionX
				+ directionY * directionY
				+ directionZ * directionZ;
		// A non-positive speed or a direction shorter than 1e-4 returns the current velocity as
		// is, which also keeps the normalisation below from dividing by zero.
		if (dashSpeed <= 0.0 || lengthSquared < 0.00000001) {
			return new Velocity(currentX, currentY, currentZ);
		}

		double scale = 1.0 / Math.sqrt(lengthSquared);
		// Example: current (0, 0, 0), direction (3, 0, 4) and speed 0.62 give scale 0.2 and
		// (0.372, 0, 0.496), length 0.62, under the 0.713 cap.
		double x = currentX * 0.35 + directionX * scale * dashSpeed;
		double y = currentY * 0.35 + directionY * scale * dashSpeed;
		double z = currentZ * 0.35 + directionZ * scale * dashSpeed;
		// The 0.10 floor takes over for speeds below about 0.087; current (1, 0, 0) with direction
		// (1, 0, 0) at 0.62 reaches 0.97 and is scaled back to 0.713 along the same direction.
		double maximum = Math.max(0.10, dashSpeed * 1.15);
		double resultingLength = Math.sqrt(x * x + y * y + z * z);
		if (resultingLength > maximum) {
			scale = maximum / resultingLength;
			x *= scale;
			y *= scale;
			z *= scale;
		}
		return new Velocity(x, y, z);
	}
}
