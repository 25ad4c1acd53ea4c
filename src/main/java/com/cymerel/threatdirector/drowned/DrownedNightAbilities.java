/*
 * Turns the mod config, world difficulty, the night flag and blood moon state into a
 * DrownedNightPolicy.Profile, then applies that profile to one Drowned. The applied effects are
 * equipping a trident, keeping a swim speed modifier in sync, picking a nearby player target and
 * setting a dash velocity. Each hook is static and either builds the profile itself or receives
 * one from its caller. Each acts only while the profile is enhanced, apart from updateSwimSpeed,
 * which otherwise removes its modifier. The only shared state is the fixed modifier UUID, which
 * lets repeated calls find and replace the modifier added earlier.
 */
package com.cymerel.threatdirector.drowned;

import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.bloodmoon.BloodMoonService;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;
import com.cymerel.threatdirector.telemetry.GameplayDebugEvents;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1551;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

/** Runtime hooks for difficulty-scaled Drowned behaviour at night. */
public final class DrownedNightAbilities {
	/**
	 * Fixed for every Drowned so updateSwimSpeed can look up, compare and remove the modifier it
	 * attached on an earlier call.
	 */
	public static final UUID SWIM_SPEED_MODIFIER_ID =
			UUID.fromString("1d3552fe-46bf-49e0-a124-194556f0b701");

	private DrownedNightAbilities() {
	}

	public static DrownedNightPolicy.Profile profile(class_3218 level) {
		boolean night = level.method_23886();
		ThreatDirectorConfig.DrownedSection feature = ThreatDirectorMod.config().modded().drowned();
		// Any disabled switch, a false night flag or a difficulty value of 1 or less yields the
		// policy's vanilla profile, whose 1.0 multiplier makes it not enhanced.
		if (!ThreatDirectorMod.isModdedEnabled() || !feature.enabled() || !night
				|| level.method_8407().method_5461() <= 1) {
			return DrownedNightPolicy.profile(1, false, false);
		}

		ThreatDirectorConfig.DrownedTierSection tier;
		// Difficulty 3 and above uses the blood moon tier when BloodMoonService reports it active,
		// else the hard tier; the remaining case, 2, uses the normal tier.
		if (level.method_8407().method_5461() >= 3) {
			tier = BloodMoonService.isActive(level) ? feature.bloodMoon() : feature.hard();
		} else {
			tier = feature.normal();
		}
		// Each feature switch zeroes only its own fields; turning swim speed off sets the
		// multiplier to 1.0, which makes enhanced() false and so also stops tridents, targeting
		// and dashes in the hooks below.
		return new DrownedNightPolicy.Profile(
				feature.swimSpeedEnabled() ? tier.swimSpeedMultiplier() : 1.0,
				feature.tridentsEnabled() ? tier.tridentChance() : 0.0,
				feature.riptideEnabled() ? tier.riptideChance() : 0.0,
				feature.riptideEnabled() ? tier.riptideLevel() : 0,
				feature.swimSpeedEnabled() ? tier.dashSpeed() : 0.0,
				tier.dashCooldownTicks(),
				tier.targetRange(),
				feature.boatBreakingEnabled() && tier.breaksBoats());
	}

	public static void equipNightTrident(class_1551 drowned) {
		if (!(drowned.method_37908() instanceof class_3218 level)) {
			return;
		}
		DrownedNightPolicy.Profile profile = profile(level);
		// Two separate draws: the riptide roll happens only after the trident roll passes, so with
		// chances 0.45 and 0.78 about 0.35 of enhanced calls give a riptide trident.
		if (!profile.enhanced() || !DrownedNightPolicy.acceptsRoll(
				drowned.method_6051().method_43058(), profile.tridentChance())) {
			return;
		}

		class_1799 trident = new class_1799(class_1802.field_8547);
		if (DrownedNightPolicy.acceptsRoll(drowned.method_6051().method_43058(),
				profile.riptideChance())) {
			trident.method_7978(class_1893.field_9104, profile.riptideLevel());
		}
		drowned.method_5673(class_1304.field_6173, trident);
		drowned.method_5946(class_1304.field_6173, 0.025F);
		// The riptide entry is read back from the finished trident rather than taken from the
		// profile.
		GameplayDebugEvents.record(
				"drowned.trident_equipped",
				Map.of(
						"entityUuid", drowned.method_5667().toString(),
						"riptide", class_1890.method_8225(
								class_1893.field_9104,
								trident),
						"difficulty", level.method_8407().method_5460()));
	}

	public static void updateSwimSpeed(class_1551 drowned, DrownedNightPolicy.Profile profile) {
		class_1324 speed = drowned.method_5996(class_5134.field_23719);
		if (speed == null) {
			return;
		}
		// The boost needs both an enhanced profile and method_5799 returning true; otherwise any
		// earlier modifier with the fixed UUID is removed.
		boolean shouldBoost = profile.enhanced() && drowned.method_5799();
		class_1322 existing = speed.method_6199(SWIM_SPEED_MODIFIER_ID);
		if (!shouldBoost) {
			if (existing != null) {
				speed.method_6200(SWIM_SPEED_MODIFIER_ID);
			}
			return;
		}

		// The modifier multiplies the total by one plus its value, so a multiplier of 1.55 becomes +0.55.
		double value = profile.swimSpeedMultiplier() - 1.0;
		// Skips the rebuild when the stored amount already matches within 1e-6, so calling this
		// every tick with an unchanged profile leaves the attribute alone; the hard tier's 1.80 is
		// stored as 0.80.
		if (existing != null && Math.abs(existing.method_6186() - value) < 0.000001) {
			return;
		}
		// The old modifier is removed before adding so the same UUID is never attached twice, as
		// when the tier changes from 1.55 to 1.80.
		if (existing != null) {
			speed.method_6200(SWIM_SPEED_MODIFIER_ID);
		}
		speed.method_26835(new class_1322(
				SWIM_SPEED_MODIFIER_ID,
				"Threat Director night swimmer",
				value,
				class_1322.class_1323.field_6331));
	}

	public static void acquireOceanTarget(class_1551 drowned, DrownedNightPolicy.Profile profile) {
		// Does nothing when the Drowned already has a target, so an existing target is never
		// replaced here.
		if (!profile.enhanced() || drowned.method_5968() != null
				|| !(drowned.method_37908() instanceof class_3218 level)) {
			return;
		}
		class_1657 player = level.method_18460(drowned, profile.targetRange());
		// Only a class_3222 player with method_5805 true and method_7337 and method_7325 false is
		// taken; otherwise the target stays null.
		if (player instanceof class_3222 candidate && candidate.method_5805()
				&& !candidate.method_7337() && !candidate.method_7325()) {
			drowned.method_5980(candidate);
		}
	}

	/**
	 * Returns true whenever it sets a velocity, even if dashVelocity handed back the current one
	 * unchanged because the dash speed was zero.
	 */
	public static boolean dashTowardTarget(class_1551 drowned, DrownedNightPolicy.Profile profile) {
		class_1309 target = drowned.method_5968();
		if (!profile.enhanced() || !drowned.method_5869() || target == null || !target.method_5805()) {
			return false;
		}
		// Compares squared distances to skip a square root; a range of 56 allows up to 3136.
		if (drowned.method_5858(target) > profile.targetRange() * profile.targetRange()) {
			return false;
		}

		class_243 current = drowned.method_18798();
		// Aim at a point a little under half the target's eye height.
		class_243 offset = target.method_19538().method_1031(0.0, target.method_5751() * 0.45, 0.0)
				.method_1020(drowned.method_19538());
		DrownedNightPolicy.Velocity dash = DrownedNightPolicy.dashVelocity(
				current.field_1352, current.field_1351, current.field_1350,
				offset.field_1352, offset.field_1351, offset.field_1350,
				profile.dashSpeed());
		drowned.method_18800(dash.x(), dash.y(), dash.z());
		drowned.field_6037 = true;
		return true;
	}
}
