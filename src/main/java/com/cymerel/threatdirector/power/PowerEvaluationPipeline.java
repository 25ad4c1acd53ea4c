/*
 * Runs a sorted set of evaluators over one snapshot and folds their contributions into a capped
 * per-axis report. The constructor orders evaluators by priority, then id, and rejects blank or
 * duplicate ids. evaluate calls each evaluator in that order and records exceptions or bad output
 * as warnings. It caps each contribution by its axis, scales it by clamped confidence, and keeps
 * the best one per axis and evidence key. It then sums per axis under the cap and overall under
 * 100000.
 */
package com.cymerel.threatdirector.power;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class PowerEvaluationPipeline {
    private final List<PowerEvaluator> evaluators;

    public PowerEvaluationPipeline(List<? extends PowerEvaluator> evaluators) {
        Objects.requireNonNull(evaluators, "evaluators");
        List<PowerEvaluator> ordered = new ArrayList<>(evaluators);
        // Lower priority numbers run first; ties are ordered by id, so the order does not depend
        // on the input list.
        ordered.sort(Comparator.comparingInt(PowerEvaluator::priority)
            .thenComparing(PowerEvaluator::id));
        Set<String> ids = new HashSet<>();
        for (PowerEvaluator evaluator : ordered) {
            Objects.requireNonNull(evaluator, "evaluator");
            if (evaluator.id() == null || evaluator.id().isBlank()) {
                throw new IllegalArgumentException("Power evaluator id must not be blank");
            }
            // HashSet.add returns false for a repeat, so the second evaluator with a given id is
            // rejected.
            if (!ids.add(evaluator.id())) {
                throw new IllegalArgumentException(
                    "Duplicate power evaluator id: " + evaluator.id());
            }
        }
        // The stored list is immutable, so the evaluation order is fixed for the pipeline's
        // lifetime.
        this.evaluators = List.copyOf(ordered);
    }

    public static PowerEvaluationPipeline vanilla() {
        return new PowerEvaluationPipeline(List.of(
            new VanillaArmorEvaluator(),
            new VanillaWeaponEvaluator(),
            new VanillaEnchantEvaluator(),
            new VanillaConsumableEvaluator(),
            new AttributeEvaluator(),
            new TagBasedEvaluator()
        ));
    }

    public PowerReport evaluate(PlayerPowerSnapshot snapshot) {
        // An empty map means every axis uses its enum default cap.
        return evaluate(snapshot, Map.of());
    }

    public PowerReport evaluate(
            PlayerPowerSnapshot snapshot, Map<PowerAxis, Integer> configuredCaps) {
        Objects.requireNonNull(snapshot, "snapshot");
        Objects.requireNonNull(configuredCaps, "configuredCaps");
        // Keyed by axis and evidence key, so when two evaluators report the same evidence on the
        // same axis only one counts; the same key on different axes counts separately.
        Map<Evidence, ScoredContribution> bestEvidence = new HashMap<>();
        List<String> warnings = new ArrayList<>();
        for (PowerEvaluator evaluator : evaluators) {
            List<PowerContribution> contributions;
            // A throwing evaluator is recorded by exception class name and skipped, so the other
            // evaluators still run.
            try {
                contributions = evaluator.evaluate(snapshot);
            } catch (RuntimeException exception) {
                warnings.add("Evaluator " + evaluator.id() + " failed: "
                    + exception.getClass().getSimpleName());
                continue;
            }
            if (contributions == null) {
                warnings.add("Evaluator " + evaluator.id() + " returned null");
                continue;
            }
            for (PowerContribution contribution : contributions) {
                // Catches null entries and keys that are empty or whitespace-only.
                if (contribution == null || contribution.evidenceKey().isBlank()) {
                    warnings.add("Evaluator " + evaluator.id()
                        + " returned invalid evidence");
                    continue;
                }
                // Confidence outside [0,1] is allowed here and clamped next; only negative points
                // and NaN or infinite confidence are rejected.
                if (contribution.milliPoints() < 0
                        || !Double.isFinite(contribution.confidence())) {
                    warnings.add("Evaluator " + evaluator.id()
                        + " returned non-finite or negative evidence");
                    continue;
                }
                double confidence = clamp01(contribution.confidence());
                int axisCap = configuredCap(contribution.axis(), configuredCaps);
                // Capping comes before scaling: under the default OFFENSE cap of 35000, a
                // 50000-point claim at confidence 0.5 becomes 17500.
                int raw = Math.min(contribution.milliPoints(), axisCap);
                int effective = (int) Math.round(raw * confidence);
                ScoredContribution scored = new ScoredContribution(
                    evaluator.id(), contribution, effective);
                Evidence key = new Evidence(contribution.axis(), contribution.evidenceKey());
                bestEvidence.merge(key, scored, PowerEvaluationPipeline::better);
            }
        }
        List<ScoredContribution> accepted = new ArrayList<>(bestEvidence.values());
        // Ordering by axis, then evidence key, then evaluator id keeps the report stable
        // regardless of HashMap iteration order.
        accepted.sort(Comparator.comparing(
                (ScoredContribution value) -> value.contribution().axis())
            .thenComparing(value -> value.contribution().evidenceKey())
            .thenComparing(ScoredContribution::evaluatorId));
        // Every axis starts at 0, so the report has an entry for each axis even when it has no
        // contributions.
        EnumMap<PowerAxis, Integer> totals = new EnumMap<>(PowerAxis.class);
        for (PowerAxis axis : PowerAxis.values()) {
            totals.put(axis, 0);
        }
        for (ScoredContribution scored : accepted) {
            PowerAxis axis = scored.contribution().axis();
            int axisCap = configuredCap(axis, configuredCaps);
            // The running min keeps each axis at its cap: with a configured DEFENSE cap of 30000,
            // contributions of 25000, 6000 and 4000 total 30000.
            totals.compute(axis, (ignored, current) -> Math.min(
                axisCap, current + scored.effectiveMilliPoints()));
        }
        // Configured caps can exceed the defaults, so the overall sum is capped again at 100000.
        int total = totals.values().stream().mapToInt(Integer::intValue).sum();
        return new PowerReport(Math.min(100_000, total), totals, accepted, warnings);
    }

    /**
     * Higher effective points win; on a tie the lexicographically smaller evaluator id wins.
     */
    private static ScoredContribution better(
            ScoredContribution left, ScoredContribution right) {
        int byPoints = Integer.compare(left.effectiveMilliPoints(), right.effectiveMilliPoints());
        if (byPoints != 0) {
            return byPoints >= 0 ? left : right;
        }
        // Deterministic tie-breaking does not depend on evaluator registration order.
        return left.evaluatorId().compareTo(right.evaluatorId()) <= 0 ? left : right;
    }

    private static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * A configured cap replaces the default for its axis; a negative value becomes 0, which zeroes
     * that axis.
     */
    private static int configuredCap(PowerAxis axis, Map<PowerAxis, Integer> configuredCaps) {
        return Math.max(0, configuredCaps.getOrDefault(axis, axis.cap()));
    }

    /**
     * Record equality makes contributions with the same axis and key collide in the map.
     */
    private record Evidence(PowerAxis axis, String key) {}
}
