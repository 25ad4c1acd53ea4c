/*
 * Mutable coordination state shared by a group of mobs: a role and a reserved position per mob
 * UUID, the target's last known and predicted escape positions, the active pattern name, and
 * contact and plan ticks. remove drops a mob from both per-mob maps together, and the map getters
 * hand out read-only live views.
 */
package com.cymerel.threatdirector.encounter;

import com.cymerel.threatdirector.role.TacticalRole;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_243;

/**
 * Shared coordination data for a coherent set of threat mobs.
 */
public final class GroupBlackboard {
    /**
     * Iteration follows first insertion; reassigning a mob replaces its role in place.
     */
    private final Map<UUID, TacticalRole> roles = new LinkedHashMap<>();
    private final Map<UUID, class_243> tacticalPositions = new LinkedHashMap<>();
    private class_243 lastKnownTargetPosition;
    private class_243 predictedEscapePosition;
    private String activePattern = "NONE";
    private long lastContactTick;
    /**
     * Stays Long.MIN_VALUE until markPlan first runs, while lastContactTick starts at 0 until
     * updateTarget.
     */
    private long lastPlanTick = Long.MIN_VALUE;

    public void assignRole(UUID mobId, TacticalRole role) {
        roles.put(mobId, role);
    }

    public void reservePosition(UUID mobId, class_243 position) {
        tacticalPositions.put(mobId, position);
    }

    public void remove(UUID mobId) {
        roles.remove(mobId);
        tacticalPositions.remove(mobId);
    }

    /**
     * Sets all three together; a null position makes its getter return empty.
     */
    public void updateTarget(class_243 position, class_243 predictedEscape, long contactTick) {
        lastKnownTargetPosition = position;
        predictedEscapePosition = predictedEscape;
        lastContactTick = contactTick;
    }

    public void updatePredictedEscape(class_243 predictedEscape) {
        predictedEscapePosition = predictedEscape;
    }

    public void markPlan(String pattern, long tick) {
        activePattern = pattern;
        lastPlanTick = tick;
    }

    /**
     * Resets the pattern only; lastPlanTick keeps the last markPlan tick.
     */
    public void finishPattern() {
        activePattern = "NONE";
    }

    /**
     * Read-only view backed by the live map, so later assignments and removals show through it.
     */
    public Map<UUID, TacticalRole> roles() {
        return Collections.unmodifiableMap(roles);
    }

    public Map<UUID, class_243> tacticalPositions() {
        return Collections.unmodifiableMap(tacticalPositions);
    }

    public Optional<TacticalRole> role(UUID mobId) {
        return Optional.ofNullable(roles.get(mobId));
    }

    public Optional<class_243> position(UUID mobId) {
        return Optional.ofNullable(tacticalPositions.get(mobId));
    }

    public Optional<class_243> lastKnownTargetPosition() {
        return Optional.ofNullable(lastKnownTargetPosition);
    }

    public Optional<class_243> predictedEscapePosition() {
        return Optional.ofNullable(predictedEscapePosition);
    }

    public String activePattern() {
        return activePattern;
    }

    public long lastContactTick() {
        return lastContactTick;
    }

    public long lastPlanTick() {
        return lastPlanTick;
    }
}
