/*
 * A player-targeting goal built on class_1400 that runs only when the world's difficulty id equals
 * the one it was built for. At id 3 or above, the blood-moon state must also match the goal's
 * flag. Each instance picks a target family from the mob's class and asks ThreatScaling for ranges
 * based on each player's threat: the filter set on field_6642 drops players outside their own
 * scaled range, and method_6326 reports a range tied to the current target. Scans are spaced out
 * per mob through nextScanAge. Zombies tagged "threatdirector_zombie_aggro" keep any living target
 * instead of using the superclass check.
 */
package com.cymerel.threatdirector.apocalypse.other;

import com.cymerel.threatdirector.bloodmoon.BloodMoonModule;
import com.cymerel.threatdirector.server.ThreatScaling;

import java.util.function.Predicate;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1400;
import net.minecraft.class_1547;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

/** Target selection gated by the vanilla difficulty registered during mob install. */
final class DifficultyPlayerTargetGoal extends class_1400<class_1657> {
	/**
	 * Accepts only class_3222 instances for which both method_7337 and method_7325 are false;
	 * isValidPlayer repeats the same test for the eligibility filter.
	 */
	private static final Predicate<class_1309> VALID_PLAYER = living ->
			living instanceof class_3222 player && !player.method_7337() && !player.method_7325();

	/**
	 * Compared with method_5461 of the world's method_8407 result; values of 3 and up also bring
	 * in the blood-moon check.
	 */
	private final int requiredDifficultyId;
	private final OtherHostilePolicy.PressureProfile profile;
	private final ThreatScaling.TargetFamily targetFamily;
	private final boolean bloodMoonProfile;
	/**
	 * The value of the mob's field_6012 counter from which the next scan may run.
	 */
	private int nextScanAge;

	DifficultyPlayerTargetGoal(class_1308 mob, int requiredDifficultyId, OtherHostilePolicy.PressureProfile profile) {
		this(mob, requiredDifficultyId, profile, false);
	}

	DifficultyPlayerTargetGoal(
			class_1308 mob,
			int requiredDifficultyId,
			OtherHostilePolicy.PressureProfile profile,
			boolean bloodMoonProfile) {
		// The family is computed as an argument because the delegated constructor call must come
		// first.
		this(mob, requiredDifficultyId, profile, targetFamily(mob), bloodMoonProfile);
	}

	private DifficultyPlayerTargetGoal(
			class_1308 mob,
			int requiredDifficultyId,
			OtherHostilePolicy.PressureProfile profile,
			ThreatScaling.TargetFamily targetFamily,
			boolean bloodMoonProfile) {
		// The profile's requiresVisibility goes in as the superclass visibility flag and
		// VALID_PLAYER as its filter; the field_6642 settings below narrow selection further.
		super(mob, class_1657.class, 1, profile.requiresVisibility(), false, VALID_PLAYER);
		this.requiredDifficultyId = requiredDifficultyId;
		this.profile = profile;
		this.targetFamily = targetFamily;
		// The offset set next uses floorMod, so a negative UUID hash still lands in 0 to
		// interval-1 (interval 20, hash -7 gives 13). targetScanIntervalTicks must be positive
		// here, because floorMod by zero throws ArithmeticException.
		this.bloodMoonProfile = bloodMoonProfile;
		// Spread the first scan of each mob across the interval
		nextScanAge = mob.field_6012 + Math.floorMod(
				mob.method_5667().hashCode(),
				profile.targetScanIntervalTicks());
		method_6330(profile.unseenMemoryTicks());
		// The predicate's outer range is the family maximum, and isEligiblePlayer then applies
		// each player's smaller, threat-scaled range inside it.
		field_6642.method_18418(ThreatScaling.maximumTargetRange(
						targetFamily,
						requiredDifficultyId,
						bloodMoonProfile))
				.method_18420(this::isEligiblePlayer);
		if (!profile.requiresVisibility()) {
			field_6642.method_36627();
		}
	}

	@Override
	public boolean method_6264() {
		// Both gates run before the throttle, so a mob that fails them uses up no scan slot. With
		// interval 20 and nextScanAge 100, age 100 scans and moves the slot to 120, and ages 101
		// to 119 return false.
		if (!hasRequiredDifficulty() || field_6660.field_6012 < nextScanAge) {
			return false;
		}
		// The slot is advanced before super runs, so a scan that finds nobody still waits a full
		// interval.
		nextScanAge = field_6660.field_6012 + profile.targetScanIntervalTicks();
		return super.method_6264();
	}

	@Override
	public boolean method_6266() {
		if (!hasRequiredDifficulty()) {
			return false;
		}
		// Tagged zombies skip the superclass check and continue while method_5968 is non-null and
		// its method_5805 is true.
		if (targetFamily == ThreatScaling.TargetFamily.ZOMBIE
				&& field_6660.method_5752().contains("threatdirector_zombie_aggro")) {
			class_1309 target = field_6660.method_5968();
			return target != null && target.method_5805();
		}
		return super.method_6266();
	}

	@Override
	protected double method_6326() {
		if (profile == null) {
			return super.method_6326();
		}
		class_1309 currentTarget = field_6660.method_5968();
		// A positive threat-scaled range for a player target wins. A non-player target, no target
		// or a range of 0 falls through to the family maximum.
		if (currentTarget instanceof class_3222 player) {
			double scaled = ThreatScaling.targetRange(
					playerFamily(),
					requiredDifficultyId,
					ThreatScaling.playerThreat(player),
					bloodMoonProfile);
			if (scaled > 0.0D) {
				return scaled;
			}
		}
		return ThreatScaling.maximumTargetRange(
				targetFamily,
				requiredDifficultyId,
				bloodMoonProfile);
	}

	/**
	 * Compares squared values, so a range of 20 admits players with method_5858 up to 400. A range
	 * of 0 rejects the player even at distance 0.
	 */
	private boolean isEligiblePlayer(class_1309 living) {
		if (!isValidPlayer(living)) {
			return false;
		}
		class_3222 player = (class_3222) living;
		double range = ThreatScaling.targetRange(
				targetFamily,
				requiredDifficultyId,
				ThreatScaling.playerThreat(player),
				bloodMoonProfile);
		return range > 0.0D && field_6660.method_5858(player) <= range * range;
	}

	private ThreatScaling.TargetFamily playerFamily() {
		return targetFamily;
	}

	private static boolean isValidPlayer(class_1309 living) {
		return living instanceof class_3222 player
				&& !player.method_7337()
				&& !player.method_7325();
	}

	/**
	 * The checks run in order, so a mob matching both classes gets SKELETON, and any other mob
	 * gets GENERIC.
	 */
	private static ThreatScaling.TargetFamily targetFamily(class_1308 mob) {
		if (mob instanceof class_1547) {
			return ThreatScaling.TargetFamily.SKELETON;
		}
		if (mob instanceof class_1642) {
			return ThreatScaling.TargetFamily.ZOMBIE;
		}
		return ThreatScaling.TargetFamily.GENERIC;
	}

	/**
	 * Family targeting must be enabled in ThreatScaling and the mob must lack the
	 * "threatdirector_managed" tag; the difficulty id must then match exactly. When two goals
	 * share an id of 3 or more and differ only in the flag, exactly one of them passes at a time.
	 */
	private boolean hasRequiredDifficulty() {
		if (!ThreatScaling.targetingEnabled(targetFamily)
				|| field_6660.method_5752().contains("threatdirector_managed")) {
			return false;
		}
		if (field_6660.method_37908().method_8407().method_5461() != requiredDifficultyId) {
			return false;
		}
		return requiredDifficultyId < 3
				|| BloodMoonModule.isActive(field_6660.method_37908()) == bloodMoonProfile;
	}
}
