/*
 * Ranks evenly spaced compass directions around a weighted heading blend to guess where a target
 * will flee. The blend of velocity, facing and threat-avoidance sets the starting direction, which
 * is rotated to produce 4, 8 or 16 directions. Each direction is sampled at three distances
 * through the caller's probe, and the clamped samples are averaged into a weighted score. The best
 * direction becomes the primary, and the best one far enough from it becomes the secondary.
 */
package com.cymerel.threatdirector.tactical;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class EscapeRoutePredictor {
    private static final int[] DISTANCES = {4, 8, 12};

    public EscapeRoutePrediction predict(Vec2 velocity, Vec2 facing, Vec2 awayFromThreats, int directionCount,
                                         EscapeDirectionProbe probe) {
        // Any count below 8, including zero or negative, becomes 4; for example 12 rounds down to
        // 8.
        int count = directionCount >= 16 ? 16 : directionCount >= 8 ? 8 : 4;
        // Each input is normalized before weighting, so only its direction counts; a zero vector
        // counts as north.
        Vec2 base = velocity.normalizedOr(Vec2.NORTH).scale(0.60)
                .add(facing.normalizedOr(Vec2.NORTH).scale(0.25))
                .add(awayFromThreats.normalizedOr(Vec2.NORTH).scale(0.15))
                .normalizedOr(Vec2.NORTH);
        List<ScoredDirection> directions = new ArrayList<>();
        int operations = 0;
        for (int index = 0; index < count; index++) {
            // Index 0 is the blended heading itself, and each further index turns by a full circle
            // divided by count.
            Vec2 direction = base.rotate(index * 2.0 * Math.PI / count).normalizedOr(Vec2.NORTH);
            double passable = 0.0;
            double clearance = 0.0;
            double distance = 0.0;
            double recent = 0.0;
            // Three samples per direction, so operations ends at 3 × count, for example 48 at 16
            // directions.
            for (int probeDistance : DISTANCES) {
                EscapeDirectionProbe.EscapeSample sample = probe.sample(direction, probeDistance);
                operations++;
                passable += unit(sample.passable());
                clearance += unit(sample.clearance());
                distance += unit(sample.distanceFromThreats());
                recent += unit(sample.recentlyUsed());
            }
            // Each sum over three samples divided by 3 is a mean in [0, 1], and the weights total
            // 1.0, so the score stays in [0, 1].
            double score = 0.45 * passable / 3.0 + 0.25 * clearance / 3.0 + 0.20 * distance / 3.0 + 0.10 * recent / 3.0;
            directions.add(new ScoredDirection(index, direction, score));
        }
        // Equal scores keep the lower index, so the blended heading wins a tie.
        directions.sort(Comparator.comparingDouble(ScoredDirection::score).reversed()
                .thenComparingInt(ScoredDirection::index));
        ScoredDirection primary = directions.get(0);
        // 67.5 degrees needs at least 3 steps apart at 16 directions, but 1 step (90 degrees) at
        // 4.
        ScoredDirection secondary = directions.stream()
                .filter(candidate -> angleDegrees(primary.direction(), candidate.direction()) >= 67.5)
                .findFirst()
                .orElse(primary);
        // When no direction is 67.5 degrees away, secondary repeats the primary and its score.
        return new EscapeRoutePrediction(primary.direction(), primary.score(), secondary.direction(),
                secondary.score(), operations);
    }

    private static double angleDegrees(Vec2 left, Vec2 right) {
        // Rounding can push a dot product of unit vectors just past ±1, where acos would return
        // NaN.
        double dot = Math.max(-1.0, Math.min(1.0, left.dot(right)));
        return StrictMath.toDegrees(StrictMath.acos(dot));
    }

    /**
     * NaN and infinite samples count as 0, and every other value is clamped to [0, 1].
     */
    private static double unit(double value) {
        if (!Double.isFinite(value)) {
            return 0.0;
        }
        return Math.max(0.0, Math.min(1.0, value));
    }

    private record ScoredDirection(int index, Vec2 direction, double score) { }
}
