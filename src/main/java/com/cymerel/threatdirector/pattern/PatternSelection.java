package com.cymerel.threatdirector.pattern;

import java.util.List;
import java.util.Optional;

/** Pure selection result with the complete hard-gate and scoring rationale. */
public record PatternSelection(
        Optional<PatternEvaluation> selected,
        List<PatternEvaluation> evaluations
) {
    public PatternSelection {
        selected = selected == null ? Optional.empty() : selected;
        evaluations = List.copyOf(evaluations);
    }
}
