/*
 * Picks standing spots for a mob in one sector around a player, inside a budget of terrain-probe
 * calls. A frame led ahead of the player gives the sector direction, and up to three radii times
 * three angles give approximate points. Each point is snapped to a standable block, skipped if it
 * repeats a block or has no usable path, then scored from path, sector fit, role distance, spacing
 * from occupied blocks, sight or sector fit, and cover. Candidates come back best-first, with a
 * fallback flag when the best one is weak.
 */
package com.cymerel.threatdirector.tactical;

import com.cymerel.threatdirector.role.TacticalRole;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public final class SectorPlanner {
    /**
     * Spread of 22.5 degrees either side of the sector direction.
     */
    private static final double[] ANGLES = {-Math.PI / 8.0, 0.0, Math.PI / 8.0};
    // Worst-case number of terrain probe calls spent on one candidate
    private static final int CALLS_PER_CANDIDATE = 4;

    public SectorPlan plan(SectorPlanningRequest request, TerrainProbe terrain) {
        TacticalFrame frame = TacticalFrame.from(request.player(), request.horizontalFacing(), request.meanVelocity());
        Vec2 sectorDirection = frame.direction(request.sector()).normalizedOr(Vec2.NORTH);
        // Negative budgets and limits act as zero, which yields an empty plan with the fallback
        // flag set.
        int operationLimit = Math.max(0, request.operationBudget());
        int candidateLimit = Math.max(0, request.candidateLimit());
        int operations = 0;
        List<CandidatePosition> candidates = new ArrayList<>();
        Set<BlockPoint> seen = new HashSet<>();
        int[] radii = radii(request.minimumRadius(), request.maximumRadius());
        radiusLoop:
        for (int radius : radii) {
            for (double angle : ANGLES) {
                // The check reserves the worst case of four calls before each candidate. A
                // candidate rejected early uses fewer calls, so spending can stop short of the
                // budget.
                if (operations + CALLS_PER_CANDIDATE > operationLimit || candidates.size() >= candidateLimit) {
                    break radiusLoop;
                }
                Vec2 direction = sectorDirection.rotate(angle);
                BlockPoint approximate = new BlockPoint(
                        (int) Math.round(frame.anchorX() + direction.x() * radius),
                        frame.anchorY(),
                        (int) Math.round(frame.anchorZ() + direction.z() * radius));
                // The snap call counts even when its result is later thrown away.
                operations++;
                Optional<BlockPoint> standable = terrain.findStandable(approximate, 3);
                // Neighbouring angles can snap to the same block, and such a repeat is dropped so
                // that the same spot is not scored twice.
                if (standable.isEmpty() || !seen.add(standable.get())) {
                    continue;
                }
                BlockPoint position = standable.get();
                double pathQuality = terrain.pathQuality(request.mobStart(), position);
                operations++;
                // A negative or non-finite path quality means the position is unusable, and it is
                // skipped before the sight and cover calls.
                if (!Double.isFinite(pathQuality) || pathQuality < 0.0) {
                    continue;
                }
                double line = terrain.lineOfSightQuality(position);
                operations++;
                double cover = terrain.coverQuality(position);
                operations++;
                Vec2 fromAnchor = new Vec2(position.x() - frame.anchorX(), position.z() - frame.anchorZ());
                double distance = fromAnchor.length();
                // Cosine between the real offset and the sector direction; a spot on the anchor
                // itself counts as a perfect fit.
                double sectorFit = unit(fromAnchor.normalizedOr(sectorDirection).dot(sectorDirection));
                double distanceFit = distanceFit(request.role(), distance);
                double separation = separation(position, request.occupied());
                // For interceptors, sector fit is counted a second time in place of line of sight,
                // and it is stored as the candidate's line-or-route quality.
                double roleQuality = request.role() == TacticalRole.INTERCEPTOR ? sectorFit : unit(line);
                // Weights total 1000, so a candidate with every factor at 1.0 scores 1000; one
                // with path 0.5 and the rest perfect scores 850.
                int score = (int) Math.round(
                        300.0 * unit(pathQuality)
                                + 200.0 * sectorFit
                                + 150.0 * distanceFit
                                + 150.0 * separation
                                + 120.0 * roleQuality
                                + 80.0 * unit(cover));
                candidates.add(new CandidatePosition(position, request.sector(), score, unit(pathQuality),
                        separation, roleQuality, unit(cover)));
            }
        }
        // Ties fall back to the natural order of positions, which keeps the ranking deterministic.
        candidates.sort(Comparator.comparingInt(CandidatePosition::score).reversed()
                .thenComparing(CandidatePosition::position));
        // The threshold of 550 is out of a maximum of 1000.
        boolean fallback = candidates.isEmpty() || candidates.get(0).score() < 550;
        return new SectorPlan(frame, candidates, operations, fallback);
    }

    private static int[] radii(double minimum, double maximum) {
        // Rounded bounds, at least 1; for example 6.0 and 12.0 give radii 6, 9 and 12.
        int low = Math.max(1, (int) Math.round(minimum));
        int high = Math.max(low, (int) Math.round(maximum));
        int middle = low + (high - low) / 2;
        if (low == high) {
            return new int[]{low};
        }
        // Adjacent bounds such as 6 and 7 give middle 6, so only the two ends are returned.
        if (middle == low || middle == high) {
            return new int[]{low, high};
        }
        return new int[]{low, middle, high};
    }

    private static double distanceFit(TacticalRole role, double distance) {
        double minimum;
        double maximum;
        switch (role) {
            case VANGUARD -> { minimum = 4.0; maximum = 7.0; }
            case FLANKER -> { minimum = 7.0; maximum = 11.0; }
            case HARASSER -> { minimum = 10.0; maximum = 16.0; }
            case INTERCEPTOR -> { minimum = 8.0; maximum = 14.0; }
            default -> { minimum = 6.0; maximum = 12.0; }
        }
        double midpoint = (minimum + maximum) / 2.0;
        double halfWidth = (maximum - minimum) / 2.0;
        // Fit is 1 at the band's midpoint and falls linearly to 0 at its ends. For a flanker, the
        // midpoint is 9 and the half-width is 2, so distance 10 gives 0.5.
        return unit(1.0 - Math.abs(distance - midpoint) / Math.max(1.0, halfWidth));
    }

    private static double separation(BlockPoint position, List<BlockPoint> occupied) {
        if (occupied.isEmpty()) {
            return 1.0;
        }
        // Separation reaches 1 at 4 blocks from the nearest occupied block; for example, 2 blocks
        // gives 0.5.
        double closest = occupied.stream().mapToDouble(position::horizontalDistance).min().orElse(4.0);
        return unit(closest / 4.0);
    }

    private static double unit(double value) {
        if (!Double.isFinite(value)) {
            return 0.0;
        }
        return Math.max(0.0, Math.min(1.0, value));
    }
}
