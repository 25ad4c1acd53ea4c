/*
 * Immutable result of one breach simulation: the decision, the blocks to break, a reason code, the
 * route walked, the budget spent and the number of nodes visited.
 */
package com.cymerel.threatdirector.breach;

import com.cymerel.threatdirector.tactical.BlockPoint;

import java.util.List;

public record BreachPlan(
        BreachDecision decision,
        List<BlockPoint> blocks,
        String reason,
        List<BlockPoint> routeOpened,
        int blocksRequired,
        ProtectionStatus protection,
        boolean safe,
        int budgetCost,
        int visitedNodes
) {
    /**
     * List.copyOf makes both lists unmodifiable and throws on a null list or a null element.
     */
    public BreachPlan {
        blocks = List.copyOf(blocks);
        routeOpened = List.copyOf(routeOpened);
    }
}
