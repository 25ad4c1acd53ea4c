/*
 * World queries made by the planner during a simulation. assumedRemoved carries the blocks a
 * candidate route has already broken, so the answers can take those removals into account.
 */
package com.cymerel.threatdirector.breach;

import com.cymerel.threatdirector.tactical.BlockPoint;

import java.util.List;
import java.util.Set;

public interface BreachWorldView {
    BlockSnapshot blockAt(BlockPoint position);

    ClaimStatus claimAt(BlockPoint position);

    double distanceToNearestClaim(BlockPoint position);

    boolean isSpawnProtected(BlockPoint position);

    List<BlockPoint> obstructionsForStep(BlockPoint from, BlockPoint to, Set<BlockPoint> assumedRemoved);

    boolean isSafeStandable(BlockPoint position, Set<BlockPoint> assumedRemoved);
}
