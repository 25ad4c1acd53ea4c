/*
 * Works out, from plain numbers and flags, whether a zombie's shield should block a hit.
 */
package com.cymerel.threatdirector.difficulty;

public final class ZombieShieldPolicy {
    /**
     * 20 ticks per second times 10 seconds, giving 200 ticks.
     */
    public static final int AXE_DISABLE_TICKS = 20 * 10;

    private ZombieShieldPolicy() {
    }

    /**
     * Uses only horizontal vectors. The cosine between the facing and the source offset must be at
     * least zero, so anything up to 90 degrees either side counts as in front. For example, facing
     * (1,0) with the source at (0,1) gives 0, which counts. Vectors of near-zero length return
     * false.
     */
    public static boolean isAttackInFront(double facingX, double facingZ, double sourceOffsetX, double sourceOffsetZ) {
        double facingLength = Math.hypot(facingX, facingZ);
        double sourceLength = Math.hypot(sourceOffsetX, sourceOffsetZ);
        if (facingLength < 1.0E-6D || sourceLength < 1.0E-6D) {
            return false;
        }
        double dot = facingX * sourceOffsetX + facingZ * sourceOffsetZ;
        return dot / (facingLength * sourceLength) >= 0.0D;
    }

    /**
     * Every condition must hold. An axe melee hit is never blocked here, and the last check passes
     * unitSample and chance to acceptsRoll.
     */
    public static boolean shouldBlock(boolean hasShield, boolean shieldDisabled, boolean bypassesShield, boolean attackInFront,
            boolean axeMelee, double chance, double unitSample) {
        return hasShield
                && !shieldDisabled
                && !bypassesShield
                && attackInFront
                && !axeMelee
                && DifficultyAbilityPolicy.acceptsRoll(unitSample, chance);
    }
}
