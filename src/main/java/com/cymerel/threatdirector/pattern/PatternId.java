package com.cymerel.threatdirector.pattern;

/** Server-authoritative tactical patterns orchestrated by the director. */
public enum PatternId {
    /**
     * Enum order matters: the selector breaks score ties by this order, so PINCER wins an equal
     * score.
     */
    PINCER,
    EXIT_CLOSURE
}
