/*
 * Simulates, without changing the world, whether a mob can reach a target by breaking a bounded
 * set of blocks. simulate first runs ordered precondition checks, then does a best-first search in
 * which each state is a position plus the sorted blocks assumed broken so far. For each step it
 * asks the BreachWorldView for obstructions, vets each one with checkBlock, enforces the count and
 * cost budgets, and requires the destination to be safely standable. Every outcome is built by
 * result, so blocksRequired always matches the block list.
 */
package com.cymerel.threatdirector.breach;

import com.cymerel.threatdirector.director.EncounterState;
import com.cymerel.threatdirector.role.TacticalRole;
import com.cymerel.threatdirector.tactical.BlockPoint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

public final class BreachPlanner {
    /**
     * Returns DENIED when a precondition fails, NO_BREACH_REQUIRED or WOULD_BREACH when the first
     * goal node is popped, SEARCH_LIMIT_REACHED when the visit cap is hit, and NO_ROUTE with the
     * last rejection reason when the queue runs dry.
     */
    public BreachPlan simulate(BreachRequest request, BreachWorldView world) {
        BreachPlan denied = checkPreconditions(request, world);
        if (denied != null) return denied;

        // Ordering by fewest breaks, then cost, then path length makes the first goal popped the
        // cheapest route. The position and break-string tie-breaks make equal-cost ties resolve
        // the same way on every run.
        Comparator<Node> order = Comparator.<Node>comparingInt(node -> node.breaks.size())
                .thenComparingInt(node -> node.budgetCost)
                .thenComparingInt(node -> node.path.size())
                .thenComparing(node -> node.position)
                .thenComparing(node -> node.breakSignature());
        PriorityQueue<Node> open = new PriorityQueue<>(order);
        open.add(new Node(request.mobStart(), List.of(), List.of(request.mobStart()), 0));
        // Keyed by position plus break set, so the same cell reached with different broken blocks
        // counts as a separate state.
        Map<StateKey, Cost> best = new HashMap<>();
        int visited = 0;
        // Overwritten by each later rejection, so the NO_ROUTE reason reflects the most recent
        // blocked step and not necessarily the first.
        String lastRejection = "no_reachable_route";

        while (!open.isEmpty()) {
            // The cap is checked before each pop and is raised to at least 1. With
            // maximumVisitedNodes 0, the start node is still visited, and the next iteration
            // returns SEARCH_LIMIT_REACHED if nodes remain.
            if (visited >= Math.max(1, request.maximumVisitedNodes())) {
                return result(BreachDecision.SEARCH_LIMIT_REACHED, List.of(), "search_limit_reached",
                        List.of(), ProtectionStatus.UNKNOWN, false, 0, visited);
            }

            Node node = open.remove();
            StateKey stateKey = new StateKey(node.position, Set.copyOf(node.breaks));
            Cost nodeCost = new Cost(node.breaks.size(), node.budgetCost, node.path.size());
            Cost known = best.get(stateKey);
            // Because the queue pops in the same order that Cost compares, the first pop of a
            // state is its cheapest. Later duplicates are skipped without counting toward the
            // visit cap.
            if (known != null && known.compareTo(nodeCost) <= 0) continue;
            best.put(stateKey, nodeCost);
            visited++;

            // The goal is tested on pop, not on push, so cheaper routes queued later still win. If
            // the start already satisfies the goal, the plan is NO_BREACH_REQUIRED with a
            // one-point route.
            if (goalReached(node.position, request.target())) {
                BreachDecision decision = node.breaks.isEmpty()
                        ? BreachDecision.NO_BREACH_REQUIRED
                        : BreachDecision.WOULD_BREACH;
                String reason = node.breaks.isEmpty() ? "normal_route_available" : "bounded_route_opened";
                return result(decision, node.breaks, reason, node.path,
                        ProtectionStatus.SAFE, true, node.budgetCost, visited);
            }

            for (BlockPoint neighbor : neighbors(node.position)) {
                if (!withinBounds(neighbor, request)) continue;
                // Grows as this step's obstructions are accepted, so a block listed twice is
                // counted and charged only once.
                Set<BlockPoint> assumedRemoved = new HashSet<>(node.breaks);
                List<BlockPoint> obstructions = new ArrayList<>(
                        world.obstructionsForStep(node.position, neighbor, Set.copyOf(assumedRemoved)));
                // Sorting fixes which obstruction is checked first, and so which rejection reason
                // or budget overflow is reported.
                obstructions.sort(BlockPoint::compareTo);

                List<BlockPoint> nextBreaks = new ArrayList<>(node.breaks);
                int nextBudget = node.budgetCost;
                boolean allowed = true;
                for (BlockPoint obstruction : obstructions) {
                    if (assumedRemoved.contains(obstruction)) continue;
                    BlockCheck check = checkBlock(obstruction, request, world);
                    if (!check.allowed) {
                        allowed = false;
                        lastRejection = check.reason;
                        break;
                    }
                    nextBreaks.add(obstruction);
                    assumedRemoved.add(obstruction);
                    nextBudget += check.cost;
                    // Checked after adding, so with maximumBlocks 2 and two breaks already on the
                    // path, a third obstruction gives size 3 > 2 and rejects the step.
                    if (nextBreaks.size() > request.maximumBlocks()) {
                        allowed = false;
                        lastRejection = "block_count_budget_exceeded";
                        break;
                    }
                    // Cost accumulates over the whole path. With a budget of 3000, two blocks of
                    // hardness 2.0 (1500 each) fit exactly, but a third block of any kind does
                    // not.
                    if (nextBudget > request.blockBudget()) {
                        allowed = false;
                        lastRejection = "block_cost_budget_exceeded";
                        break;
                    }
                }
                if (!allowed) continue;
                // Standability is judged with every removal so far, including the ones added in
                // this step.
                if (!world.isSafeStandable(neighbor, Set.copyOf(assumedRemoved))) {
                    // A more specific earlier rejection takes precedence
                    if ("no_reachable_route".equals(lastRejection)) {
                        lastRejection = "unsafe_route_after_removal";
                    }
                    continue;
                }

                // Keeps the break list in BlockPoint order regardless of discovery order, which
                // the break signature and the returned blocks rely on.
                nextBreaks.sort(BlockPoint::compareTo);
                List<BlockPoint> nextPath = new ArrayList<>(node.path);
                nextPath.add(neighbor);
                open.add(new Node(neighbor, List.copyOf(nextBreaks), List.copyOf(nextPath), nextBudget));
            }
        }

        // Reasons containing "unknown" are tested first, so "block_claim_unknown" maps to UNKNOWN
        // rather than PROTECTED. "too_close_to_claim" or "block_spawn_protected" map to PROTECTED,
        // and "hardness_forbidden" or "no_reachable_route" map to SAFE.
        ProtectionStatus protection = lastRejection.contains("unknown") ? ProtectionStatus.UNKNOWN
                : lastRejection.contains("claim") || lastRejection.contains("spawn")
                ? ProtectionStatus.PROTECTED : ProtectionStatus.SAFE;
        return result(BreachDecision.NO_ROUTE, List.of(), lastRejection, List.of(),
                protection, false, 0, visited);
    }

    /**
     * Returns null when every gate passes, otherwise a DENIED plan with zero visited nodes. The
     * order is fixed, so the first failing gate supplies the reason. Target claim values other
     * than PROTECTED and UNKNOWN pass.
     */
    private BreachPlan checkPreconditions(BreachRequest request, BreachWorldView world) {
        if (request.policy() == BreachPolicy.DISABLED) {
            return denied("policy_disabled", ProtectionStatus.SAFE);
        }
        if (!request.tacticalDestructionRule()) {
            return denied("server_rule_disabled", ProtectionStatus.SAFE);
        }
        if (request.intensity() < request.minimumIntensity()) {
            return denied("intensity_too_low", ProtectionStatus.SAFE);
        }
        if (request.encounterState() != EncounterState.ENGAGING
                && request.encounterState() != EncounterState.CLIMAX) {
            return denied("invalid_phase", ProtectionStatus.SAFE);
        }
        if (request.role() != TacticalRole.BREACHER) {
            return denied("requires_breacher_role", ProtectionStatus.SAFE);
        }
        if (!request.globalCooldownReady() || !request.mobCooldownReady()) {
            return denied("cooldown_active", ProtectionStatus.SAFE);
        }
        // Each block costs at least 1000 in checkBlock, so a positive blockBudget below 1000
        // passes this gate but still permits no breaks.
        if (request.maximumBlocks() <= 0 || request.blockBudget() <= 0) {
            return denied("no_block_budget", ProtectionStatus.SAFE);
        }
        ClaimStatus targetClaim = world.claimAt(request.target());
        if (targetClaim == ClaimStatus.PROTECTED) {
            return denied("target_claim_protected", ProtectionStatus.PROTECTED);
        }
        if (targetClaim == ClaimStatus.UNKNOWN) {
            return denied("target_claim_unknown", ProtectionStatus.UNKNOWN);
        }
        if (world.isSpawnProtected(request.target())) {
            return denied("target_spawn_protected", ProtectionStatus.PROTECTED);
        }
        return null;
    }

    /**
     * Claim and spawn checks run before the block is read, and a NaN claim distance counts as
     * unknown and is denied.
     */
    private BlockCheck checkBlock(BlockPoint position, BreachRequest request, BreachWorldView world) {
        ClaimStatus claim = world.claimAt(position);
        if (claim == ClaimStatus.PROTECTED) return BlockCheck.denied("block_claim_protected");
        if (claim == ClaimStatus.UNKNOWN) return BlockCheck.denied("block_claim_unknown");
        if (world.isSpawnProtected(position)) return BlockCheck.denied("block_spawn_protected");
        double claimDistance = world.distanceToNearestClaim(position);
        if (Double.isNaN(claimDistance)) return BlockCheck.denied("claim_distance_unknown");
        if (claimDistance < request.minimumClaimDistance()) {
            return BlockCheck.denied("too_close_to_claim");
        }

        BlockSnapshot block = world.blockAt(position);
        // Rejects NaN, infinite and negative hardness as well as values above the request's
        // maximum, so the cost below is always computed from a finite value.
        if (!Double.isFinite(block.hardness()) || block.hardness() < 0
                || block.hardness() > request.maximumHardness()) {
            return BlockCheck.denied("hardness_forbidden");
        }
        if (block.blockEntity()) return BlockCheck.denied("block_entity_forbidden");
        if (block.container()) return BlockCheck.denied("container_forbidden");
        if (block.sensitive()) return BlockCheck.denied("sensitive_block_forbidden");
        if (block.hazardousAfterRemoval()) return BlockCheck.denied("hazardous_removal");
        if (request.policy() == BreachPolicy.SOFT_BLOCKS_ONLY && !block.soft()) {
            return BlockCheck.denied("not_soft_block");
        }
        if (request.policy() == BreachPolicy.PLAYER_PLACED_PROTECTION && block.playerPlaced()) {
            return BlockCheck.denied("player_placed_protected");
        }
        // Worked example: hardness 1.5 costs 1000 + 375 = 1375, and hardness 0 costs 1000.
        int cost = 1_000 + (int) Math.round(250.0 * block.hardness());
        return new BlockCheck(true, "allowed", cost);
    }

    /**
     * Produces 12 candidates, the four orthogonal horizontal moves at y-1, y and y+1. There are no
     * diagonal or purely vertical moves. Sorting fixes the expansion order.
     */
    private static List<BlockPoint> neighbors(BlockPoint center) {
        List<BlockPoint> values = new ArrayList<>(12);
        int[][] horizontal = {{-1, 0}, {0, -1}, {0, 1}, {1, 0}};
        for (int yDelta = -1; yDelta <= 1; yDelta++) {
            for (int[] delta : horizontal) {
                values.add(new BlockPoint(center.x() + delta[0], center.y() + yDelta,
                        center.z() + delta[1]));
            }
        }
        values.sort(BlockPoint::compareTo);
        return values;
    }

    /**
     * The search box is centred on mobStart, not on the target, so a target outside it can only be
     * reached from a cell that is in range.
     */
    private static boolean withinBounds(BlockPoint value, BreachRequest request) {
        return Math.abs(value.x() - request.mobStart().x()) <= request.horizontalRadius()
                && Math.abs(value.z() - request.mobStart().z()) <= request.horizontalRadius()
                && Math.abs(value.y() - request.mobStart().y()) <= request.verticalRadius();
    }

    /**
     * Accepts any cell within 1.5 horizontally and one level vertically of the target, so the mob
     * never has to enter the target cell itself.
     */
    private static boolean goalReached(BlockPoint position, BlockPoint target) {
        return position.horizontalDistance(target) <= 1.5
                && Math.abs(position.y() - target.y()) <= 1;
    }

    private static BreachPlan denied(String reason, ProtectionStatus status) {
        return result(BreachDecision.DENIED, List.of(), reason, List.of(), status, false, 0, 0);
    }

    private static BreachPlan result(
            BreachDecision decision,
            List<BlockPoint> blocks,
            String reason,
            List<BlockPoint> route,
            ProtectionStatus protection,
            boolean safe,
            int budget,
            int visited
    ) {
        // blocksRequired is derived from the list here, so callers cannot pass a count that
        // disagrees with it.
        return new BreachPlan(decision, blocks, reason, route, blocks.size(), protection,
                safe, budget, visited);
    }

    /**
     * Denials carry cost 0; only allowed checks contribute to the running budget.
     */
    private record BlockCheck(boolean allowed, String reason, int cost) {
        private static BlockCheck denied(String reason) {
            return new BlockCheck(false, reason, 0);
        }
    }

    /**
     * path starts with mobStart and ends at position; breaks stays sorted because every node is
     * built from a sorted copy.
     */
    private record Node(BlockPoint position, List<BlockPoint> breaks, List<BlockPoint> path,
                        int budgetCost) {
        /**
         * Since breaks is sorted, equal break sets give equal strings, which gives the queue a
         * final tie-break.
         */
        private String breakSignature() {
            return breaks.toString();
        }
    }

    /**
     * A Set makes equality independent of the order in which blocks were broken.
     */
    private record StateKey(BlockPoint position, Set<BlockPoint> breaks) {
    }

    /**
     * Compared lexicographically on the same first three keys the queue uses, so the dominance
     * check agrees with pop order.
     */
    private record Cost(int blocks, int budget, int pathLength)
            implements Comparable<Cost> {
        @Override
        public int compareTo(Cost other) {
            int result = Integer.compare(blocks, other.blocks);
            if (result != 0) return result;
            result = Integer.compare(budget, other.budget);
            return result != 0 ? result : Integer.compare(pathLength, other.pathLength);
        }
    }
}
