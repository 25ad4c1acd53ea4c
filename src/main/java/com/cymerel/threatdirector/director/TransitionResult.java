/*
 * Carries one step's outcome: the runtime to keep, an event when the state moved, or a rejection
 * message when the move was illegal; null optionals become empty.
 */
package com.cymerel.threatdirector.director;

import java.util.Optional;

public record TransitionResult(
        EncounterRuntime runtime,
        Optional<EncounterTransition> transition,
        Optional<String> rejection
) {
    public TransitionResult {
        transition = transition == null ? Optional.empty() : transition;
        rejection = rejection == null ? Optional.empty() : rejection;
    }

    public static TransitionResult unchanged(EncounterRuntime runtime) {
        return new TransitionResult(runtime, Optional.empty(), Optional.empty());
    }
}
