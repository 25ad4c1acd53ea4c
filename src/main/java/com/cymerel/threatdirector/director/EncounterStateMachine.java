/*
 * Advances one encounter per call: step reads a runtime (state plus entry tick) and a snapshot,
 * and returns a TransitionResult holding either the same runtime or a new one stamped with the
 * snapshot's tick plus an EncounterTransition event. Every move, including those requested from
 * outside through requestTransition, passes through transition, which checks the static ALLOWED
 * table and returns a rejection message instead of moving when the pair is not listed. The machine
 * keeps no per-encounter state, so callers must store the returned runtime and pass it back on the
 * next step.
 */
package com.cymerel.threatdirector.director;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;

public final class EncounterStateMachine {
    /**
     * Map from each state to the states it may move to, built once by allowedTransitions.
     */
    private static final Map<EncounterState, EnumSet<EncounterState>> ALLOWED = allowedTransitions();
    private final EncounterDurations durations;

    public EncounterStateMachine(EncounterDurations durations) {
        this.durations = durations;
    }

    /**
     * Passive states (DORMANT, COOLDOWN, ABORTED, RELIEF, RETREATING) are handled before the
     * safety checks, so losing the target or heavy load never interrupts winding down; only
     * STALKING, POSITIONING, ENGAGING, SEARCHING and CLIMAX reach the checks and their phase
     * handlers.
     */
    public TransitionResult step(EncounterRuntime runtime, EncounterSnapshot snapshot) {
        long elapsed = runtime.elapsedAt(snapshot.nowTick());
        EncounterState current = runtime.state();

        if (current == EncounterState.DORMANT) {
            return snapshot.startRequested()
                    ? transition(runtime, EncounterState.STALKING, TransitionCause.ENCOUNTER_ACCEPTED, snapshot)
                    : TransitionResult.unchanged(runtime);
        }
        if (current == EncounterState.COOLDOWN) {
            return elapsed >= durations.cooldown()
                    ? transition(runtime, EncounterState.DORMANT, TransitionCause.COOLDOWN_EXPIRED, snapshot)
                    : TransitionResult.unchanged(runtime);
        }
        if (current == EncounterState.ABORTED) {
            return snapshot.cleanupComplete()
                    ? transition(runtime, EncounterState.COOLDOWN, TransitionCause.CLEANUP_COMPLETE, snapshot)
                    : TransitionResult.unchanged(runtime);
        }
        if (current == EncounterState.RELIEF) {
            // Leaves after reliefMin once pressure has disengaged, or at reliefMax regardless;
            // both paths report PRESSURE_DISENGAGED. With vanillaPlus a still-pressured player
            // stays 600 ticks in relief.
            if ((elapsed >= durations.reliefMin() && snapshot.pressureDisengaged()) || elapsed >= durations.reliefMax()) {
                return transition(runtime, EncounterState.COOLDOWN, TransitionCause.PRESSURE_DISENGAGED, snapshot);
            }
            return TransitionResult.unchanged(runtime);
        }
        if (current == EncounterState.RETREATING) {
            // A finished retreat or reaching retreatingMax ends the phase, both reported as
            // RETREAT_COMPLETE.
            if (snapshot.retreatComplete() || elapsed >= durations.retreatingMax()) {
                return transition(runtime, EncounterState.COOLDOWN, TransitionCause.RETREAT_COMPLETE, snapshot);
            }
            return TransitionResult.unchanged(runtime);
        }
        // Safety checks run in this fixed order, so when several fail at once the first one names
        // the cause; each leaves through safetyExit.
        if (!snapshot.targetValid()) {
            return safetyExit(runtime, TransitionCause.TARGET_INVALID, snapshot);
        }
        if (!snapshot.sameDimension()) {
            return safetyExit(runtime, TransitionCause.DIMENSION_CHANGED, snapshot);
        }
        // Level 6 or above sheds the encounter, while stepEngaging separately requires level 3 or
        // below to enter CLIMAX.
        if (snapshot.performanceLevel() >= 6) {
            return safetyExit(runtime, TransitionCause.PERFORMANCE_SHED, snapshot);
        }
        if (!snapshot.navigationViable()) {
            return safetyExit(runtime, TransitionCause.NAVIGATION_FAILED, snapshot);
        }
        // Zero or negative living mobs counts as the group being defeated.
        if (snapshot.livingMobs() <= 0) {
            return safetyExit(runtime, TransitionCause.GROUP_DEFEATED, snapshot);
        }
        if (snapshot.targetInProtectedZone()) {
            return safetyExit(runtime, TransitionCause.ENTERED_PROTECTED_ZONE, snapshot);
        }
        return switch (current) {
            case STALKING -> stepStalking(runtime, snapshot, elapsed);
            case POSITIONING -> stepPositioning(runtime, snapshot, elapsed);
            case ENGAGING -> stepEngaging(runtime, snapshot, elapsed);
            case SEARCHING -> stepSearching(runtime, snapshot, elapsed);
            case CLIMAX -> stepClimax(runtime, snapshot, elapsed);
            // Every state that reaches this switch has its own case above; the default only
            // completes the switch.
            default -> TransitionResult.unchanged(runtime);
        };
    }

    /**
     * Lets callers force a move; it is still checked against ALLOWED and stamped with the
     * snapshot's tick, so an unlisted move comes back as a rejection.
     */
    public TransitionResult requestTransition(EncounterRuntime runtime, EncounterState next, TransitionCause cause, EncounterSnapshot snapshot) {
        return transition(runtime, next, cause, snapshot);
    }

    private TransitionResult stepStalking(EncounterRuntime runtime, EncounterSnapshot snapshot, long elapsed) {
        // Aborting needs both stale contact and stalkingMax elapsed; with vanillaPlus, contact
        // lost at tick 300 of stalking waits until tick 800 before aborting.
        if (snapshot.contactAgeTicks() >= durations.contactLoss() && elapsed >= durations.stalkingMax()) {
            return transition(runtime, EncounterState.ABORTED, TransitionCause.PHASE_TIMEOUT, snapshot);
        }
        // Advances once stalkingMin has passed with fresh contact, for example elapsed 200 and
        // contact age 50 under vanillaPlus.
        if (elapsed >= durations.stalkingMin() && snapshot.contactAgeTicks() < durations.contactLoss()) {
            return transition(runtime, EncounterState.POSITIONING, TransitionCause.STALKING_COMPLETE, snapshot);
        }
        return TransitionResult.unchanged(runtime);
    }

    private TransitionResult stepPositioning(EncounterRuntime runtime, EncounterSnapshot snapshot, long elapsed) {
        // Lost contact is checked first, so it wins even when enough mobs are already positioned.
        if (snapshot.contactAgeTicks() >= durations.contactLoss()) {
            return transition(runtime, EncounterState.SEARCHING, TransitionCause.CONTACT_LOST, snapshot);
        }
        // At least 60% of the living group must be in position to engage early
        int readyRequired = Math.max(1, (int) Math.ceil(snapshot.livingMobs() * 0.60D));
        // Example: 4 living mobs need ceil(2.4) = 3 positioned; a lone mob needs 1 because of the
        // max.
        if (elapsed >= durations.positioningMin() && snapshot.positionedMobs() >= readyRequired) {
            return transition(runtime, EncounterState.ENGAGING, TransitionCause.POSITIONS_READY, snapshot);
        }
        // At positioningMax a partial setup still engages with at least two positioned mobs, or
        // with all of them when fewer than two live; otherwise the encounter aborts.
        if (elapsed >= durations.positioningMax()) {
            return snapshot.positionedMobs() >= Math.min(2, snapshot.livingMobs())
                    ? transition(runtime, EncounterState.ENGAGING, TransitionCause.PARTIAL_POSITIONS_TIMEOUT, snapshot)
                    : transition(runtime, EncounterState.ABORTED, TransitionCause.PHASE_TIMEOUT, snapshot);
        }
        return TransitionResult.unchanged(runtime);
    }

    private TransitionResult stepEngaging(EncounterRuntime runtime, EncounterSnapshot snapshot, long elapsed) {
        // Checks run in priority order: lost contact, distress at 0.70 or more, depleted threat
        // (under two mobs or ratio at most 0.25), engagingMax timeout, then climax readiness; the
        // first hit decides.
        if (snapshot.contactAgeTicks() >= durations.contactLoss()) {
            return transition(runtime, EncounterState.SEARCHING, TransitionCause.CONTACT_LOST, snapshot);
        }
        if (snapshot.distress() >= 0.70D) {
            return transition(runtime, EncounterState.RELIEF, TransitionCause.PLAYER_DISTRESSED, snapshot);
        }
        if (snapshot.livingMobs() < 2 || snapshot.remainingThreatRatio() <= 0.25D) {
            return transition(runtime, EncounterState.RELIEF, TransitionCause.THREAT_DEPLETED, snapshot);
        }
        if (elapsed >= durations.engagingMax()) {
            return transition(runtime, EncounterState.RELIEF, TransitionCause.ENGAGEMENT_TIMEOUT, snapshot);
        }
        // CLIMAX needs it enabled, engagingMinBeforeClimax elapsed, intensity at least 75 and a
        // load level of 3 or less; if any fails the encounter stays ENGAGING until another rule
        // fires.
        if (snapshot.climaxEnabled()
                && elapsed >= durations.engagingMinBeforeClimax()
                && snapshot.intensity() >= 75.0D
                && snapshot.performanceLevel() <= 3) {
            return transition(runtime, EncounterState.CLIMAX, TransitionCause.CLIMAX_READY, snapshot);
        }
        return TransitionResult.unchanged(runtime);
    }

    private TransitionResult stepSearching(EncounterRuntime runtime, EncounterSnapshot snapshot, long elapsed) {
        // Reacquiring uses a fixed 20-tick contact age, stricter than contactLoss, and re-entering
        // ENGAGING restarts its timers from zero.
        if (snapshot.contactAgeTicks() < 20L) {
            return transition(runtime, EncounterState.ENGAGING, TransitionCause.TARGET_REACQUIRED, snapshot);
        }
        if (elapsed >= durations.searchingMax()) {
            return transition(runtime, EncounterState.ABORTED, TransitionCause.PHASE_TIMEOUT, snapshot);
        }
        return TransitionResult.unchanged(runtime);
    }

    private TransitionResult stepClimax(EncounterRuntime runtime, EncounterSnapshot snapshot, long elapsed) {
        // Distress, depleted threat and reaching climaxMax all lead to RETREATING, each reported
        // as CLIMAX_COMPLETE.
        if (snapshot.distress() >= 0.70D || snapshot.remainingThreatRatio() <= 0.25D || elapsed >= durations.climaxMax()) {
            return transition(runtime, EncounterState.RETREATING, TransitionCause.CLIMAX_COMPLETE, snapshot);
        }
        return TransitionResult.unchanged(runtime);
    }

    private TransitionResult safetyExit(EncounterRuntime runtime, TransitionCause cause, EncounterSnapshot snapshot) {
        // Pre-combat phases abort, while ENGAGING and CLIMAX drop to RELIEF, which later moves on
        // to COOLDOWN.
        EncounterState destination = switch (runtime.state()) {
            case STALKING, POSITIONING, SEARCHING -> EncounterState.ABORTED;
            case ENGAGING, CLIMAX -> EncounterState.RELIEF;
            default -> EncounterState.ABORTED;
        };
        return transition(runtime, destination, cause, snapshot);
    }

    private TransitionResult transition(EncounterRuntime runtime, EncounterState next, TransitionCause cause, EncounterSnapshot snapshot) {
        // A rejected move returns the original runtime untouched, so its entry tick and timers
        // carry on; the message names both states.
        if (!ALLOWED.getOrDefault(runtime.state(), EnumSet.noneOf(EncounterState.class)).contains(next)) {
            return new TransitionResult(runtime, Optional.empty(), Optional.of("Illegal encounter transition " + runtime.state() + " -> " + next));
        }
        // The new runtime is entered at nowTick, so elapsedAt counts from zero in the next state.
        EncounterRuntime nextRuntime = new EncounterRuntime(next, snapshot.nowTick());
        EncounterTransition event = new EncounterTransition(
                runtime.state(),
                next,
                cause,
                snapshot.targetPlayer(),
                snapshot.encounterId(),
                snapshot.nowTick(),
                snapshot.intensity(),
                snapshot.remainingThreat()
        );
        return new TransitionResult(nextRuntime, Optional.of(event), Optional.empty());
    }

    /**
     * Every state has an entry; ABORTED is reachable from all five active states but only leaves
     * to COOLDOWN, and COOLDOWN is the single way back to DORMANT.
     */
    private static Map<EncounterState, EnumSet<EncounterState>> allowedTransitions() {
        EnumMap<EncounterState, EnumSet<EncounterState>> map = new EnumMap<>(EncounterState.class);
        map.put(EncounterState.DORMANT, EnumSet.of(EncounterState.STALKING));
        map.put(EncounterState.STALKING, EnumSet.of(EncounterState.POSITIONING, EncounterState.ABORTED));
        map.put(EncounterState.POSITIONING, EnumSet.of(EncounterState.ENGAGING, EncounterState.SEARCHING, EncounterState.ABORTED));
        map.put(EncounterState.ENGAGING, EnumSet.of(EncounterState.SEARCHING, EncounterState.CLIMAX, EncounterState.RELIEF, EncounterState.ABORTED));
        map.put(EncounterState.SEARCHING, EnumSet.of(EncounterState.ENGAGING, EncounterState.ABORTED));
        // RELIEF is listed here for safetyExit, while stepClimax itself only targets RETREATING.
        map.put(EncounterState.CLIMAX, EnumSet.of(EncounterState.RETREATING, EncounterState.RELIEF, EncounterState.ABORTED));
        map.put(EncounterState.RELIEF, EnumSet.of(EncounterState.COOLDOWN));
        map.put(EncounterState.RETREATING, EnumSet.of(EncounterState.COOLDOWN));
        map.put(EncounterState.ABORTED, EnumSet.of(EncounterState.COOLDOWN));
        map.put(EncounterState.COOLDOWN, EnumSet.of(EncounterState.DORMANT));
        // Map.copyOf makes the map itself unmodifiable.
        return Map.copyOf(map);
    }
}
