/*
 * Builds a player-centred frame pushed ahead along recent motion, and maps each sector to a
 * horizontal direction from it.
 */
package com.cymerel.threatdirector.tactical;

public record TacticalFrame(double anchorX, int anchorY, double anchorZ, Vec2 forward, Vec2 right) {
    public static TacticalFrame from(BlockPoint player, Vec2 horizontalFacing, Vec2 meanVelocity) {
        Vec2 facing = horizontalFacing == null ? Vec2.NORTH : horizontalFacing;
        Vec2 velocity = meanVelocity == null ? new Vec2(0.0, 0.0) : meanVelocity;
        // A facing shorter than 0.2 is treated as unreliable, and the velocity direction is used
        // instead.
        Vec2 forward = facing.length() >= 0.2 ? facing.normalizedOr(Vec2.NORTH) : velocity.normalizedOr(Vec2.NORTH);
        // Leads by twenty times the velocity, capped at 6 blocks; for example, 0.1 gives 2 blocks
        // and 0.5 gives 6.
        Vec2 lead = velocity.scale(20.0).clampMagnitude(6.0);
        // Forward turned a quarter turn; north (0, -1) gives (1, 0).
        Vec2 right = new Vec2(-forward.z(), forward.x());
        return new TacticalFrame(player.x() + lead.x(), player.y(), player.z() + lead.z(), forward, right);
    }

    public Vec2 direction(TacticalSector sector) {
        return switch (sector) {
            // The frame is horizontal only, so vertical and cover sectors aim along forward.
            case FRONT, UPPER, LOWER, COVER -> forward;
            case REAR, RESERVE -> forward.scale(-1.0);
            case LEFT -> right.scale(-1.0);
            case RIGHT -> right;
            case ESCAPE_PRIMARY, ESCAPE_SECONDARY -> forward.scale(-1.0);
        };
    }
}
