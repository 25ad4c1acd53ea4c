/*
 * Holds shared pressure profiles and per-family ability tables keyed by difficulty tier. pressure
 * picks one of four constant profiles by tier and blood-moon flag. ability builds AbilityRules
 * from tier, family and the current config, returning DISABLED whenever a gate fails. Static
 * helpers turn rules into decisions: distance windows on squared distances and a speed-capped
 * velocity step. Both records reject negative values, and each derives enabled() from its own
 * values.
 */
package com.cymerel.threatdirector.apocalypse.other;

import com.cymerel.threatdirector.config.ConfigAccess;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;

import java.util.Objects;

/** Targeting pressure profiles and per-family ability rules for other hostile mobs, by difficulty tier. */
public final class OtherHostilePolicy {
	/**
	 * Zero range and interval make enabled() false.
	 */
	private static final PressureProfile EASY_PRESSURE =
			new PressureProfile(0.0D, 0, 0, true);
	private static final PressureProfile NORMAL_PRESSURE =
			new PressureProfile(28.0D, 20, 60, true);
	private static final PressureProfile HARD_PRESSURE =
			new PressureProfile(40.0D, 20, 120, true);
	/**
	 * Scans twice as often as HARD (10 vs 20 ticks), remembers unseen targets twice as long (240
	 * vs 120), and does not require visibility.
	 */
	private static final PressureProfile BLOOD_MOON_PRESSURE =
			new PressureProfile(48.0D, 10, 240, false);
	/**
	 * A cooldown of 0 makes enabled() false; retryTicks stays 20 because the constructor rejects
	 * values below 1.
	 */
	private static final AbilityRules DISABLED =
			new AbilityRules(0, 20, 0.0D, 0, 0, 0, 0.0D, 0.0D, 0.0D,
					0.0D);

	private OtherHostilePolicy() {
	}

	public static PressureProfile pressure(Tier tier) {
		return pressure(tier, false);
	}

	public static PressureProfile pressure(Tier tier, boolean bloodMoon) {
		return switch (Objects.requireNonNull(tier, "tier")) {
			case EASY -> EASY_PRESSURE;
			case NORMAL -> NORMAL_PRESSURE;
			// The blood-moon flag matters only for HARD; EASY and NORMAL ignore it.
			case HARD -> bloodMoon ? BLOOD_MOON_PRESSURE : HARD_PRESSURE;
		};
	}

	public static AbilityRules ability(Tier tier, Family family) {
		Objects.requireNonNull(tier, "tier");
		Objects.requireNonNull(family, "family");
		// Checked before config is read, so EASY or OTHER never reach ConfigAccess.
		if (tier == Tier.EASY || family == Family.OTHER) {
			return DISABLED;
		}
		ThreatDirectorConfig.OtherHostilesSection config = ConfigAccess.current().modded().otherHostiles();
		// The global modded switch and this section's switch must both be on before the per-family
		// flag is consulted.
		if (!ConfigAccess.current().moddedEnabled() || !config.enabled()) {
			return DISABLED;
		}
		boolean enabled = switch (family) {
			case WITCH_ILLAGER -> config.witchesAndIllagers();
			case AERIAL_FIRE -> config.aerialFireMobs();
			case GUARDIAN -> config.guardians();
			case DROWNED_HUSK -> config.drownedAndHusks();
			case SWARM -> config.swarms();
			case BRUTE -> config.brutes();
			case OTHER -> false;
		};
		if (!enabled) {
			return DISABLED;
		}
		// BRUTE gets no NORMAL rules even when its config flag is on.
		if (tier == Tier.NORMAL) {
			return switch (family) {
				case WITCH_ILLAGER -> new AbilityRules(
						180, 20, 8.0D, 1, 40, 0, 0.0D, 0.0D, 0.0D, 144.0D);
				case DROWNED_HUSK -> new AbilityRules(
						120, 20, 0.0D, 0, 40, 0, 0.0D, 0.0D, 0.0D, 12.25D);
				case GUARDIAN -> new AbilityRules(
						140, 20, 0.0D, 0, 40, 0, 0.0D, 0.0D, 0.0D, 144.0D);
				case SWARM -> new AbilityRules(
						160, 20, 6.0D, 2, 0, 0, 0.0D, 0.0D, 0.0D, 0.0D);
				case AERIAL_FIRE -> new AbilityRules(
						120, 20, 0.0D, 0, 0, 0, 0.16D, 0.4D, 36.0D, 324.0D);
				case BRUTE -> DISABLED;
				case OTHER -> DISABLED;
			};
		}
		// HARD tier: a witch's cooldown drops from 180 to 100, it can draw up to 3 allies within
		// 10 instead of 1 within 8, and its maximum squared distance grows from 144 to 196 (12 to
		// 14). Guardians also gain amplifier 1.
		return switch (family) {
			case WITCH_ILLAGER -> new AbilityRules(
					100, 20, 10.0D, 3, 80, 0, 0.0D, 0.0D, 0.0D, 196.0D);
			case DROWNED_HUSK -> new AbilityRules(
					80, 20, 0.0D, 0, 80, 0, 0.0D, 0.0D, 0.0D, 12.25D);
			case GUARDIAN -> new AbilityRules(
					100, 20, 0.0D, 0, 80, 1, 0.0D, 0.0D, 0.0D, 196.0D);
			case SWARM -> new AbilityRules(
					100, 20, 10.0D, 4, 0, 0, 0.0D, 0.0D, 0.0D, 0.0D);
			case AERIAL_FIRE -> new AbilityRules(
					70, 20, 0.0D, 0, 0, 0, 0.28D, 0.6D, 36.0D, 576.0D);
			case BRUTE -> new AbilityRules(
					100, 20, 0.0D, 0, 0, 0, 0.45D, 0.75D, 25.0D, 144.0D);
			case OTHER -> DISABLED;
		};
	}

	/**
	 * An inclusive window on squared distance: HARD AERIAL_FIRE (36 to 576) passes distances from
	 * 6 to 24. Disabled rules always fail.
	 */
	public static boolean canUseVisibleRangedAbility(
			AbilityRules rules,
			boolean targetPresent,
			boolean targetVisible,
			double distanceSquared) {
		return rules.enabled()
				&& targetPresent
				&& targetVisible
				&& distanceSquared >= rules.minimumDistanceSquared()
				&& distanceSquared <= rules.maximumDistanceSquared();
	}

	/**
	 * Ignores the minimum, so a maximum of 0, as SWARM has, passes only at distance 0.
	 */
	public static boolean canUseClosePressure(
			AbilityRules rules,
			boolean targetPresent,
			boolean targetVisible,
			double distanceSquared) {
		return rules.enabled() && targetPresent && targetVisible
				&& distanceSquared <= rules.maximumDistanceSquared();
	}

	public static HorizontalVelocity boundedApproachVelocity(
			AbilityRules rules,
			double currentX,
			double currentZ,
			double targetOffsetX,
			double targetOffsetZ) {
		// Offsets shorter than 1e-6 have no usable direction, so the current velocity is returned
		// unchanged rather than divided by near zero.
		double offsetLength = Math.hypot(targetOffsetX, targetOffsetZ);
		if (!rules.enabled() || rules.impulse() <= 0.0D
				|| offsetLength < 1.0E-6D) {
			return new HorizontalVelocity(currentX, currentZ);
		}
		// The impulse is added along the unit offset: offset (3, 4) has length 5, so an impulse of
		// 0.45 adds (0.27, 0.36).
		double nextX = currentX + targetOffsetX / offsetLength * rules.impulse();
		double nextZ = currentZ + targetOffsetZ / offsetLength * rules.impulse();
		double speed = Math.hypot(nextX, nextZ);
		// The cap rescales the whole vector, keeping direction; current (0.6, 0) plus (0.27, 0.36)
		// gives speed about 0.94, scaled to 0.75 for brutes.
		if (speed > rules.maximumHorizontalSpeed()) {
			// Continuing that example, 0.75 / 0.94 is about 0.80, giving roughly (0.69, 0.29).
			double scale = rules.maximumHorizontalSpeed() / speed;
			nextX *= scale;
			nextZ *= scale;
		}
		return new HorizontalVelocity(nextX, nextZ);
	}

	public enum Tier {
		EASY,
		NORMAL,
		HARD
	}

	public enum Family {
		WITCH_ILLAGER,
		AERIAL_FIRE,
		GUARDIAN,
		DROWNED_HUSK,
		SWARM,
		BRUTE,
		OTHER
	}

	public record PressureProfile(
			double minimumTargetRange,
			int targetScanIntervalTicks,
			int unseenMemoryTicks,
			boolean requiresVisibility) {
		/**
		 * Negatives are rejected but zero is allowed, which the EASY profile relies on.
		 */
		public PressureProfile {
			if (minimumTargetRange < 0.0D
					|| targetScanIntervalTicks < 0
					|| unseenMemoryTicks < 0) {
				throw new IllegalArgumentException("pressure values cannot be negative");
			}
		}

		/**
		 * Range and scan interval must both be positive.
		 */
		public boolean enabled() {
			return minimumTargetRange > 0.0D && targetScanIntervalTicks > 0;
		}
	}

	/**
	 * The distance fields hold squared values, so 12.25 stands for a distance of 3.5.
	 */
	public record AbilityRules(
			int cooldownTicks,
			int retryTicks,
			double allyRadius,
			int maximumAllies,
			int statusDurationTicks,
			int statusAmplifier,
			double impulse,
			double maximumHorizontalSpeed,
			double minimumDistanceSquared,
			double maximumDistanceSquared) {
		/**
		 * retryTicks must be at least 1; every other field needs only to be non-negative.
		 */
		public AbilityRules {
			if (cooldownTicks < 0
					|| retryTicks < 1
					|| allyRadius < 0.0D
					|| maximumAllies < 0
					|| statusDurationTicks < 0
					|| statusAmplifier < 0
					|| impulse < 0.0D
					|| maximumHorizontalSpeed < 0.0D
					|| minimumDistanceSquared < 0.0D
					|| maximumDistanceSquared < 0.0D) {
				throw new IllegalArgumentException("ability values cannot be negative");
			}
		}

		/**
		 * Only the cooldown decides; zero allies, impulse or distances do not disable the rules.
		 */
		public boolean enabled() {
			return cooldownTicks > 0;
		}
	}

	public record HorizontalVelocity(double x, double z) {
	}
}
