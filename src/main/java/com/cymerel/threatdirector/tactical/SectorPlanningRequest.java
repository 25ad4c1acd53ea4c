/*
 * Input for sector planning, with validated radii and a constructor that supplies default radii.
 */
package com.cymerel.threatdirector.tactical;

import com.cymerel.threatdirector.role.TacticalRole;

import java.util.List;

public record SectorPlanningRequest(BlockPoint player, Vec2 horizontalFacing, Vec2 meanVelocity,
                                    BlockPoint mobStart, TacticalSector sector, TacticalRole role,
                                    List<BlockPoint> occupied, int candidateLimit, int operationBudget,
                                    double minimumRadius, double maximumRadius) {
    public SectorPlanningRequest {
        // List.copyOf throws on a null list or null elements, and it keeps the request unaffected
        // by later caller edits.
        occupied = List.copyOf(occupied);
        // Budget and candidate limit are not checked here; the planner treats negatives as zero.
        if (!Double.isFinite(minimumRadius) || !Double.isFinite(maximumRadius)
                || minimumRadius <= 0.0 || maximumRadius < minimumRadius) {
            throw new IllegalArgumentException("tactical radii must be finite, positive and ordered");
        }
    }

    public SectorPlanningRequest(BlockPoint player, Vec2 horizontalFacing, Vec2 meanVelocity, BlockPoint mobStart,
                                 TacticalSector sector, TacticalRole role, List<BlockPoint> occupied,
                                 int candidateLimit, int operationBudget) {
        // Default radius band of 6 to 12 blocks.
        this(player, horizontalFacing, meanVelocity, mobStart, sector, role, occupied,
                candidateLimit, operationBudget, 6.0, 12.0);
    }
}
