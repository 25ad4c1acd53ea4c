/*
 * Scores every tactical pattern from a PatternContext and picks one to start. Each evaluator adds
 * a reason for each failed hard gate and marks the pattern eligible only when no gate failed. It
 * computes a score even when the pattern is ineligible, so the rationale stays complete. select
 * keeps every evaluation and returns the highest-scoring eligible one.
 */
package com.cymerel.threatdirector.pattern;

import com.cymerel.threatdirector.director.EncounterState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/**
 * Pure, explainable selector for multi-pattern tactical scoring.
 * Keeping it independent from Minecraft entities allows every eligibility reason and score to be tested without a world.
 */
public final class PatternSelector {
    public PatternSelection select(PatternContext context) {
        List<PatternEvaluation> evaluations = List.of(
                evaluatePincer(context),
                evaluateExitClosure(context)
        );
        // The highest score wins, and a tie falls to enum order, so PINCER beats EXIT_CLOSURE. If
        // no pattern is eligible, the result is empty.
        Optional<PatternEvaluation> selected = evaluations.stream()
                .filter(PatternEvaluation::eligible)
                .sorted(Comparator.comparingInt(PatternEvaluation::score)
                        .reversed()
                        .thenComparing(PatternEvaluation::id))
                .findFirst();
        return new PatternSelection(selected, evaluations);
    }

    public PatternEvaluation evaluatePincer(PatternContext context) {
        // PINCER needs intensity 50, four living mobs and a budget of 500; the 500, 1200 and 400
        // below are its cost, cooldown and maximum duration.
        List<String> reasons = commonReasons(context, PatternId.PINCER, 50.0, 4, 500);
        if (context.flankerCandidates() < 2) reasons.add("requires_two_flankers");
        if (context.oppositePairDot() > -0.866) reasons.add("opposite_sectors_unavailable");
        if (context.openness() < 0.45) reasons.add("terrain_too_narrow");
        // This maps a dot of -0.5 to -1 onto 0 to 1: -1 gives 1, the gate limit -0.866 gives about
        // 0.73, and anything above -0.5 gives 0.
        double opposition = unit((-context.oppositePairDot() - 0.5) / 0.5);
        // With every factor at 1 and no repeat, the score is 350+200+150+150+100 = 950; repeating
        // PINCER subtracts 150 to give 800.
        int score = (int) Math.round(350.0
                + 200.0 * opposition
                + 150.0 * unit(context.openness())
                + 150.0 * unit(context.roleReadiness())
                + 100.0 * unit(context.lineOfAdvanceQuality())
                - previousPenalty(context, PatternId.PINCER));
        return new PatternEvaluation(PatternId.PINCER, reasons.isEmpty(), clampScore(score),
                500, 1_200L, 400L, reasons);
    }

    public PatternEvaluation evaluateExitClosure(PatternContext context) {
        // EXIT_CLOSURE needs intensity 55, three mobs and a budget of 400; its cooldown is 900
        // ticks and its maximum duration is 300.
        List<String> reasons = commonReasons(context, PatternId.EXIT_CLOSURE, 55.0, 3, 400);
        if (!context.interceptorAvailable()) reasons.add("requires_interceptor");
        if (context.escapeRouteConfidence() < 0.55) reasons.add("escape_route_uncertain");
        if (context.movementPersistence() < 0.45) reasons.add("movement_not_persistent");
        if (context.interceptorPathQuality() <= 0.0) reasons.add("intercept_unreachable");
        // The maximum is 300+250+200+150+100 = 1000; with every factor at 0 and a repeat, the
        // score is 150.
        int score = (int) Math.round(300.0
                + 250.0 * unit(context.escapeRouteConfidence())
                + 200.0 * unit(context.movementPersistence())
                + 150.0 * unit(context.interceptorPathQuality())
                + 100.0 * unit(context.runsStraightMemory())
                - previousPenalty(context, PatternId.EXIT_CLOSURE));
        return new PatternEvaluation(PatternId.EXIT_CLOSURE, reasons.isEmpty(), clampScore(score),
                400, 900L, 300L, reasons);
    }

    private static List<String> commonReasons(PatternContext context, PatternId id,
                                              double minimumIntensity, int minimumMobs, int cost) {
        List<String> reasons = new ArrayList<>();
        if (context.state() != EncounterState.POSITIONING && context.state() != EncounterState.ENGAGING) {
            reasons.add("invalid_phase");
        }
        if (context.intensity() < minimumIntensity) reasons.add("intensity_too_low");
        if (context.livingMobs() < minimumMobs) reasons.add("insufficient_mobs");
        // remainingThreat must cover the cost of this pattern.
        if (context.remainingThreat() < cost) reasons.add("insufficient_threat_budget");
        // A missing entry defaults to Long.MIN_VALUE and never blocks. A cooldown until tick 1200
        // blocks at tick 1199 but not at tick 1200.
        if (context.cooldownUntil().getOrDefault(id, Long.MIN_VALUE) > context.nowTick()) {
            reasons.add("cooldown_active");
        }
        return reasons;
    }

    private static int previousPenalty(PatternContext context, PatternId id) {
        // Applies a flat 150 penalty when this same pattern ran last, which tips close scores
        // toward the other pattern.
        return context.previousPattern().filter(id::equals).isPresent() ? 150 : 0;
    }

    private static int clampScore(int value) { return Math.max(0, Math.min(1_000, value)); }
    /**
     * A NaN or infinite input counts as 0, and other values are clamped into [0,1], so no factor
     * can exceed its weight.
     */
    private static double unit(double value) { return Double.isFinite(value) ? Math.max(0.0, Math.min(1.0, value)) : 0.0; }
}
