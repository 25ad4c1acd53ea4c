/*
 * Decides each tick whether an active pattern keeps running, succeeds or is cancelled, reading
 * only a PatternExecutionSnapshot and returning a status with a short reason. Each pattern checks
 * its success condition first and then its cancellation guards in a fixed order, so the first
 * guard that holds names the reason.
 */
package com.cymerel.threatdirector.pattern;

import com.cymerel.threatdirector.director.EncounterState;

/** Pure per-tick evaluator for active pattern success and cancellation conditions. */
public final class PatternLifecycle {
    private PatternLifecycle() {}

    /**
     * The switch covers every PatternId without a default, so a new constant will not compile
     * until it gets a branch here.
     */
    public static PatternExecutionResult evaluate(PatternId id, PatternExecutionSnapshot value) {
        return switch (id) {
            case PINCER -> pincer(value);
            case EXIT_CLOSURE -> exitClosure(value);
        };
    }

    private static PatternExecutionResult pincer(PatternExecutionSnapshot value) {
        // Success is checked before every cancel: wings in opposite positions with attack windows
        // at most 40 ticks apart succeed even on the tick a wing dies or 400 ticks pass.
        if (value.wingsInOppositePositions() && value.attackWindowDeltaTicks() <= 40L) {
            return success("wings_synchronized");
        }
        if (!value.bothWingsAlive()) return cancelled("wing_lost");
        if (value.consecutiveReplanFailures() >= 3) return cancelled("replan_failed");
        if (value.targetDisplacement() > 16.0) return cancelled("anchor_abandoned");
        if (!activePhase(value.state())) return cancelled("phase_changed");
        // 400 ticks matches the maximum duration PatternSelector gives PINCER.
        if (value.elapsedTicks() >= 400L) return cancelled("timeout");
        return running();
    }

    private static PatternExecutionResult exitClosure(PatternExecutionSnapshot value) {
        // All three must hold together: interceptor within 3.0 of the waypoint, arrived before the
        // target, and pressure present at the rear.
        if (value.interceptorDistanceToWaypoint() <= 3.0
                && value.interceptorArrivedBeforeTarget()
                && value.rearPressurePresent()) {
            return success("exit_occupied");
        }
        if (value.targetStationaryTicks() >= 80L) return cancelled("target_stopped");
        // While the pattern runs, confidence may fall to 0.35, although PatternSelector needs 0.55
        // to start it.
        if (value.escapeRouteConfidence() < 0.35) return cancelled("route_lost");
        if (value.routeDeviationDegrees() > 60.0) return cancelled("target_deviated");
        if (!value.waypointReachable()) return cancelled("waypoint_unreachable");
        if (!value.contact()) return cancelled("contact_lost");
        if (!activePhase(value.state())) return cancelled("phase_changed");
        // 300 ticks matches the maximum duration PatternSelector gives EXIT_CLOSURE.
        if (value.elapsedTicks() >= 300L) return cancelled("timeout");
        return running();
    }

    /**
     * These are the same two phases that PatternSelector's commonReasons accepts.
     */
    private static boolean activePhase(EncounterState state) {
        return state == EncounterState.POSITIONING || state == EncounterState.ENGAGING;
    }

    private static PatternExecutionResult running() {
        return new PatternExecutionResult(PatternExecutionResult.Status.RUNNING, "running");
    }

    private static PatternExecutionResult success(String reason) {
        return new PatternExecutionResult(PatternExecutionResult.Status.SUCCESS, reason);
    }

    private static PatternExecutionResult cancelled(String reason) {
        return new PatternExecutionResult(PatternExecutionResult.Status.CANCELLED, reason);
    }
}
