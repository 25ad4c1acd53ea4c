/*
 * Immutable result of encounter planning: the chosen members, how many spawns were attempted,
 * diagnostic text and a planning operation count. The compact constructor copies both lists. It
 * rejects negative attempts, an operation count smaller than the attempts, and two members sharing
 * a profile id, so every instance keeps these rules. Counts per origin are derived on demand by
 * scanning the members.
 */
package com.cymerel.threatdirector.encounter;

import com.cymerel.threatdirector.trait.MobProfile;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/** Final encounter population, mixing recruited members with director-spawned ones. */
public record EncounterPopulation(
		List<EncounterPopulation.Member> members,
		int spawnAttempts,
		List<String> diagnostics,
		int planningOperations) {
	public EncounterPopulation(
			List<Member> members, int spawnAttempts, List<String> diagnostics) {
		// Three-argument form that records the operation count as equal to the spawn attempts, the
		// smallest value the compact constructor accepts.
		this(members, spawnAttempts, diagnostics, spawnAttempts);
	}

	public EncounterPopulation {
		// List.copyOf makes unmodifiable copies and throws on a null element, so later changes to
		// the caller's lists do not reach this record.
		members = List.copyOf(Objects.requireNonNull(members, "members"));
		diagnostics = List.copyOf(Objects.requireNonNull(diagnostics, "diagnostics"));
		if (spawnAttempts < 0) {
			throw new IllegalArgumentException("spawnAttempts must be non-negative");
		}
		if (planningOperations < spawnAttempts) {
			throw new IllegalArgumentException(
					"planningOperations must include every spawn attempt");
		}
		Set<UUID> uniqueMembers = new HashSet<>();
		for (Member member : members) {
			// Duplicates are found by profile id, not by Member equality, so the same mob listed
			// once as recruited and once as spawned is still rejected.
			if (!uniqueMembers.add(member.profile().id())) {
				throw new IllegalArgumentException(
						"Duplicate encounter member: " + member.profile().id());
			}
		}
	}

	public int recruitedCount() {
		return count(Origin.RECRUITED);
	}

	public int spawnedCount() {
		return count(Origin.DIRECTOR_SPAWNED);
	}

	public boolean meetsMinimum(int minimum) {
		// A negative minimum always gives false, while zero is met even by an empty population.
		return minimum >= 0 && members.size() >= minimum;
	}

	private int count(Origin origin) {
		return (int) members.stream().filter(member -> member.origin() == origin).count();
	}

	public enum Origin {
		RECRUITED,
		DIRECTOR_SPAWNED
	}

	public record Member(MobProfile profile, Origin origin, int threatCost) {
		public Member {
			Objects.requireNonNull(profile, "profile");
			Objects.requireNonNull(origin, "origin");
			// Zero and negative costs are rejected, so every member adds at least 1 to any sum of
			// costs.
			if (threatCost <= 0) {
				throw new IllegalArgumentException("threatCost must be positive");
			}
		}
	}
}
