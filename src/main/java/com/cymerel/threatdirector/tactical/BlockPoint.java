package com.cymerel.threatdirector.tactical;

/**
 * An integer block position that does not depend on Minecraft classes. Points order by x, then y,
 * then z, so sorted collections of points are deterministic.
 */
public record BlockPoint(int x, int y, int z) implements Comparable<BlockPoint> {
    /**
     * Euclidean distance between the two points in the x/z plane; the y coordinates are ignored.
     */
    public double horizontalDistance(BlockPoint other) {
        // Casting before subtracting keeps far-apart coordinates from overflowing int; an offset
        // of 3 and 4 gives 5.0.
        double dx = (double) x - other.x;
        double dz = (double) z - other.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    @Override
    public int compareTo(BlockPoint other) {
        // Returns 0 only when all three coordinates match, which agrees with the record's equals.
        int byX = Integer.compare(x, other.x);
        if (byX != 0) {
            return byX;
        }
        int byY = Integer.compare(y, other.y);
        if (byY != 0) {
            return byY;
        }
        return Integer.compare(z, other.z);
    }
}
