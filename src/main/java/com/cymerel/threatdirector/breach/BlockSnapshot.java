/*
 * Immutable set of one block's properties, which the breach planner reads to decide whether a
 * simulated mob may break that block.
 */
package com.cymerel.threatdirector.breach;

import java.util.Objects;

public record BlockSnapshot(
        String blockId,
        double hardness,
        boolean blockEntity,
        boolean container,
        boolean sensitive,
        boolean soft,
        boolean playerPlaced,
        boolean hazardousAfterRemoval
) {
    public BlockSnapshot {
        Objects.requireNonNull(blockId, "blockId");
    }
}
