package com.cymerel.threatdirector.pattern;

import com.cymerel.threatdirector.director.EncounterState;

/** Lightweight lifecycle signals sampled by the encounter controller during an active pattern. */
public record PatternExecutionSnapshot(
        long elapsedTicks,
        EncounterState state,
        boolean bothWingsAlive,
        int consecutiveReplanFailures,
        double targetDisplacement,
        boolean wingsInOppositePositions,
        long attackWindowDeltaTicks,
        long targetStationaryTicks,
        double escapeRouteConfidence,
        double routeDeviationDegrees,
        boolean waypointReachable,
        boolean contact,
        double interceptorDistanceToWaypoint,
        boolean interceptorArrivedBeforeTarget,
        boolean rearPressurePresent
) {}
