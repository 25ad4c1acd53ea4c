/*
 * Pairs the current state with the tick it was entered; elapsed time clamps to zero when asked
 * about an earlier tick.
 */
package com.cymerel.threatdirector.director;

import java.util.Objects;

public record EncounterRuntime(EncounterState state, long enteredAtTick) {
    public EncounterRuntime {
        Objects.requireNonNull(state, "state");
    }

    public long elapsedAt(long tick) {
        return Math.max(0, tick - enteredAtTick);
    }
}
