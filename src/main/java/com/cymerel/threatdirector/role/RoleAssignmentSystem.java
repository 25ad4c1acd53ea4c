/*
 * Assigns at most one distinct mob to each slot by exhaustive search, memoized on the slot index
 * and a bitmask of used mobs. Mobs and slots are sorted by id first, so equal inputs in any list
 * order give the same result. Each slot either stays empty or takes an unused mob whose RoleScorer
 * score is non-negative. Candidates are ranked by required slots covered, then total score, then
 * lowest mob indices in slot order.
 */
package com.cymerel.threatdirector.role;

import com.cymerel.threatdirector.trait.MobProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class RoleAssignmentSystem {
  private record State(int slotIndex, int usedMask) {}

  public RoleAssignment assign(
      List<MobProfile> inputMobs,
      List<RoleSlot> inputSlots,
      Map<UUID, RoleContext> contexts) {
    // The cap bounds the search to at most 10 × 1024 states and keeps every used-mob bit inside an
    // int.
    if (inputMobs.size() > 10 || inputSlots.size() > 10) {
      throw new IllegalArgumentException("MVP role assignment is capped at ten mobs and slots");
    }
    List<MobProfile> mobs = new ArrayList<>(inputMobs);
    // Sorting by the UUID string fixes the mob indices, which both the bitmask and the tie-break
    // in betterThan depend on.
    mobs.sort(Comparator.comparing(mob -> mob.id().toString()));
    List<RoleSlot> slots = new ArrayList<>(inputSlots);
    slots.sort(Comparator.comparing(RoleSlot::id));

    Map<State, Solution> memo = new HashMap<>();
    Solution solution = solve(0, 0, mobs, slots, contexts, memo);
    Map<String, UUID> result = new LinkedHashMap<>();
    for (int slotIndex = 0; slotIndex < slots.size(); slotIndex++) {
      int mobIndex = solution.mobIndices[slotIndex];
      // An index of -1 marks an empty slot. Empty slots are omitted, so the map can hold fewer
      // entries than there are slots.
      if (mobIndex >= 0) result.put(slots.get(slotIndex).id(), mobs.get(mobIndex).id());
    }
    return new RoleAssignment(result, solution.requiredCovered, solution.score);
  }

  private Solution solve(
      int slotIndex,
      int usedMask,
      List<MobProfile> mobs,
      List<RoleSlot> slots,
      Map<UUID, RoleContext> contexts,
      Map<State, Solution> memo) {
    // Base case: with no slots left, an all-empty choice array with zero score becomes the suffix
    // that each caller fills in.
    if (slotIndex == slots.size()) {
      int[] empty = new int[slots.size()];
      Arrays.fill(empty, -1);
      return new Solution(0, 0, empty);
    }
    State state = new State(slotIndex, usedMask);
    Solution cached = memo.get(state);
    // A new memo is created for each assign call, so mobs, slots and contexts stay fixed and the
    // key only needs the slot index and the used mask.
    if (cached != null) return cached;

    RoleSlot slot = slots.get(slotIndex);
    // Leaving the slot empty is always a candidate, so a slot that no mob can fill does not block
    // later slots.
    Solution best = solve(slotIndex + 1, usedMask, mobs, slots, contexts, memo)
        .withChoice(slotIndex, -1, 0, 0);
    for (int mobIndex = 0; mobIndex < mobs.size(); mobIndex++) {
      if ((usedMask & (1 << mobIndex)) != 0) continue;
      MobProfile mob = mobs.get(mobIndex);
      // A mob with no context entry is scored as reachable for every role.
      RoleContext context = contexts.getOrDefault(mob.id(), RoleContext.fullyReachable());
      int roleScore = RoleScorer.score(mob, slot.role(), context);
      // A negative score means the mob cannot take this role, so it is never placed here.
      if (roleScore < 0) continue;

      Solution suffix =
          solve(slotIndex + 1, usedMask | (1 << mobIndex), mobs, slots, contexts, memo);
      Solution candidate =
          suffix.withChoice(slotIndex, mobIndex, roleScore, slot.required() ? 1 : 0);
      if (candidate.betterThan(best)) best = candidate;
    }
    memo.put(state, best);
    return best;
  }

  private static final class Solution {
    private final int requiredCovered;
    private final int score;
    private final int[] mobIndices;

    private Solution(int requiredCovered, int score, int[] mobIndices) {
      this.requiredCovered = requiredCovered;
      this.score = score;
      this.mobIndices = mobIndices;
    }

    private Solution withChoice(int slotIndex, int mobIndex, int addedScore, int addedRequired) {
      // Cloning keeps memoized suffix solutions, which several branches share, from being altered.
      int[] choices = mobIndices.clone();
      choices[slotIndex] = mobIndex;
      return new Solution(
          requiredCovered + addedRequired,
          score + addedScore,
          choices);
    }

    private boolean betterThan(Solution other) {
      if (requiredCovered != other.requiredCovered) {
        return requiredCovered > other.requiredCovered;
      }
      if (score != other.score) return score > other.score;
      for (int index = 0; index < mobIndices.length; index++) {
        // An empty slot counts as Integer.MAX_VALUE, so at equal coverage and score a filled slot
        // or a lower mob index in an earlier slot wins. For example, [0,-1] beats [-1,0].
        int left = mobIndices[index] < 0 ? Integer.MAX_VALUE : mobIndices[index];
        int right = other.mobIndices[index] < 0 ? Integer.MAX_VALUE : other.mobIndices[index];
        if (left != right) return left < right;
      }
      // Identical choices are not better, so the earliest best found is kept.
      return false;
    }
  }
}
