/*
 * Input to one breach simulation: start and target points, gates checked before the search
 * (intensity, phase, role, policy, server rule, cooldowns), per-block limits, and the search box
 * and node cap. horizontalRadius and verticalRadius are measured from mobStart along each axis.
 */
package com.cymerel.threatdirector.breach;

import com.cymerel.threatdirector.director.EncounterState;
import com.cymerel.threatdirector.role.TacticalRole;
import com.cymerel.threatdirector.tactical.BlockPoint;

public record BreachRequest(
        BlockPoint mobStart,
        BlockPoint target,
        double intensity,
        double minimumIntensity,
        EncounterState encounterState,
        TacticalRole role,
        BreachPolicy policy,
        boolean tacticalDestructionRule,
        boolean globalCooldownReady,
        boolean mobCooldownReady,
        int maximumBlocks,
        int blockBudget,
        double maximumHardness,
        double minimumClaimDistance,
        int horizontalRadius,
        int verticalRadius,
        int maximumVisitedNodes
) {
}
