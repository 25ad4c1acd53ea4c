/*
 * Terrain queries the sector planner relies on to place and rate standing spots.
 */
package com.cymerel.threatdirector.tactical;

import java.util.Optional;

public interface TerrainProbe {
    Optional<BlockPoint> findStandable(BlockPoint near, int verticalRange);

    double pathQuality(BlockPoint from, BlockPoint to);

    double lineOfSightQuality(BlockPoint position);

    double coverQuality(BlockPoint position);
}
