/*
 * Traits rolled for individual mobs, each with a selection weight; a mob can't hold COWARD and
 * BERSERKER together.
 */
package com.cymerel.threatdirector.traits;

public enum MobTrait {
    COWARD(18),
    BERSERKER(18),
    LEADER(7),
    REGENERATIVE(12),
    SWIFT(22),
    RESILIENT(16);

    private final int selectionWeight;

    MobTrait(int selectionWeight) {
        this.selectionWeight = selectionWeight;
    }

    public int selectionWeight() {
        return selectionWeight;
    }

    public boolean isCompatibleWith(MobTrait other) {
        // Also false for null and for a trait paired with itself, and symmetric for the
        // COWARD/BERSERKER pair.
        if (other == null || other == this) {
            return false;
        }
        return !(this == COWARD && other == BERSERKER) && !(this == BERSERKER && other == COWARD);
    }
}
