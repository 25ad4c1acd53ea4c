/*
 * Holds one investigation position with an expiry tick, cleared by the first read after expiry.
 */
package com.cymerel.threatdirector.awareness;

import net.minecraft.class_2338;

final class AwarenessMemory {
    private class_2338 investigationPosition;
    private long expiresAtTick;

    void remember(class_2338 position, long expiresAtTick) {
        this.investigationPosition = position.method_10062();
        this.expiresAtTick = expiresAtTick;
    }

    class_2338 position(long now) {
        // Expiry is inclusive: a position stored with expiry 200 is still returned at tick 200 and
        // cleared at 201.
        if (investigationPosition == null || now > expiresAtTick) {
            clear();
            return null;
        }
        return investigationPosition;
    }

    void clear() {
        this.investigationPosition = null;
        this.expiresAtTick = 0L;
    }
}
