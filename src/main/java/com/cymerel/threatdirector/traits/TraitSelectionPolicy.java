/*
 * Decides which traits a mob receives. profile picks probabilities from config or from three
 * built-in profiles; select rolls how many traits to take, then draws distinct, mutually
 * compatible traits by weight from those the config toggles allow. A long seed is mixed and fed to
 * a fresh Random, so one seed yields the same set under the same config and weights.
 */
package com.cymerel.threatdirector.traits;

import com.cymerel.threatdirector.config.ConfigAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.random.RandomGenerator;

public final class TraitSelectionPolicy {
    /**
     * Used when modded traits are off, and always for EASY; EASY's zero chance means no trait is
     * ever rolled there.
     */
    private static final SelectionProfile EASY =
        new SelectionProfile(0.0D, 0.0D, 0.0D, 1);
    private static final SelectionProfile NORMAL =
        new SelectionProfile(0.075D, 0.14D, 0.0D, 2);
    private static final SelectionProfile HARD =
        new SelectionProfile(0.14D, 0.22D, 0.05D, 3);

    private TraitSelectionPolicy() {
    }

    public static SelectionProfile profile(TraitDifficulty difficulty) {
        // HARD reads the hard section and any other non-EASY difficulty the normal one; configured
        // values pass through SelectionProfile's checks, so an out-of-range config value throws
        // IllegalArgumentException here.
        if (ConfigAccess.current().moddedEnabled()
            && ConfigAccess.current().modded().traits().enabled()
            && difficulty != TraitDifficulty.EASY) {
            var configured = difficulty == TraitDifficulty.HARD
                ? ConfigAccess.current().modded().traits().hard()
                : ConfigAccess.current().modded().traits().normal();
            return new SelectionProfile(configured.anyTraitChance(),
                configured.secondTraitChance(), configured.thirdTraitChance(),
                configured.maximumTraits());
        }
        return switch (Objects.requireNonNull(difficulty, "difficulty")) {
            case EASY -> EASY;
            case NORMAL -> NORMAL;
            case HARD -> HARD;
        };
    }

    /**
     * Passes the seed through the SplitMix64 finalizer before seeding a
     * temporary JDK generator for the selection.
     */
    public static Set<MobTrait> select(TraitDifficulty difficulty, long seed) {
        return select(difficulty, new Random(mix64(seed)));
    }

    public static Set<MobTrait> select(TraitDifficulty difficulty, RandomGenerator random) {
        Objects.requireNonNull(random, "random");
        var profile = profile(difficulty);
        // The first roll gates everything: with anyTraitChance 0.14, a roll of 0.2 returns the
        // empty set and no more random values are drawn.
        if (random.nextDouble() >= profile.anyTraitChance()) {
            return Set.of();
        }

        // Starts at 1 unless maximumTraits is 0, which selects nothing. The third roll is tried
        // even if the second failed, so with a maximum of 3 either success gives two and both give
        // three; with a maximum of 2 a failed second roll still lets the third lift it to two.
        int requested = Math.min(1, profile.maximumTraits());
        if (requested < profile.maximumTraits()
            && random.nextDouble() < profile.secondTraitChance()) {
            requested++;
        }
        if (requested < profile.maximumTraits()
            && random.nextDouble() < profile.thirdTraitChance()) {
            requested++;
        }

        var selected = EnumSet.noneOf(MobTrait.class);
        var toggles = ConfigAccess.current().modded().traits();
        var candidates = new ArrayList<>(List.of(MobTrait.values()));
        // Traits switched off in config are removed before any draw.
        candidates.removeIf(trait -> switch (trait) {
            case COWARD -> !toggles.cowardEnabled();
            case BERSERKER -> !toggles.berserkerEnabled();
            case LEADER -> !toggles.leaderEnabled();
            case REGENERATIVE -> !toggles.regenerativeEnabled();
            case SWIFT -> !toggles.swiftEnabled();
            case RESILIENT -> !toggles.resilientEnabled();
        });
        // Each draw removes the chosen trait even when it is rejected as incompatible, so the loop
        // ends; the result can hold fewer traits than requested, or none if every toggle is off.
        while (selected.size() < requested && !candidates.isEmpty()) {
            var chosen = removeWeighted(candidates, random);
            if (selected.stream().allMatch(existing -> existing.isCompatibleWith(chosen))) {
                selected.add(chosen);
            }
        }
        return Collections.unmodifiableSet(selected);
    }

    /**
     * Picks one entry with probability weight/total and removes it: weights 3, 1, 2 give total 6,
     * and a roll of 4 becomes 1, then 0, then -2, selecting the third. nextInt needs a positive
     * total, so an all-zero list throws IllegalArgumentException.
     */
    private static MobTrait removeWeighted(List<MobTrait> candidates, RandomGenerator random) {
        int totalWeight = candidates.stream()
            .mapToInt(MobTrait::selectionWeight)
            .sum();
        int roll = random.nextInt(totalWeight);
        for (int index = 0; index < candidates.size(); index++) {
            var candidate = candidates.get(index);
            roll -= candidate.selectionWeight();
            if (roll < 0) {
                candidates.remove(index);
                return candidate;
            }
        }
        // Unreachable while all weights are non-negative, since the roll starts below the total.
        throw new IllegalStateException("weighted trait roll exhausted its candidates");
    }

    /**
     * Applies SplitMix64's two-stage bit finalizer.
     */
    private static long mix64(long value) {
        // Unsigned shifts fold high bits down before each multiply, and products wrap modulo 2^64
        // as Java long arithmetic does.
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    public record SelectionProfile(
        double anyTraitChance,
        double secondTraitChance,
        double thirdTraitChance,
        int maximumTraits
    ) {
        /**
         * Rejects NaN and infinities as well as values outside [0, 1]; the cap of 3 matches the
         * three rolls in select.
         */
        public SelectionProfile {
            requireProbability(anyTraitChance, "anyTraitChance");
            requireProbability(secondTraitChance, "secondTraitChance");
            requireProbability(thirdTraitChance, "thirdTraitChance");
            if (maximumTraits < 0 || maximumTraits > 3) {
                throw new IllegalArgumentException("maximumTraits must be in [0, 3]");
            }
        }

        private static void requireProbability(double value, String name) {
            if (!Double.isFinite(value) || value < 0.0D || value > 1.0D) {
                throw new IllegalArgumentException(name + " must be in [0, 1]");
            }
        }
    }
}
