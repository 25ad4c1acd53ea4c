package com.cymerel.threatdirector.pattern;

/** Outcome returned by the per-tick pattern lifecycle evaluator. */
public record PatternExecutionResult(Status status, String reason) {
    /**
     * RUNNING means keep evaluating next tick; SUCCESS and CANCELLED both end the pattern.
     */
    public enum Status { RUNNING, SUCCESS, CANCELLED }
}
