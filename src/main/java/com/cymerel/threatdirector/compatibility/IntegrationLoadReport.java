/*
 * Immutable list of per-provider load outcomes with counts derived on each call. Discovery and
 * candidate failures both count as failures, while skipped providers do not, so a report with only
 * LOADED and SKIPPED_UNAVAILABLE entries, or with none at all, is successful.
 */
package com.cymerel.threatdirector.compatibility;

import java.util.List;
import java.util.Objects;

/** Aggregate reporting for isolated optional-entrypoint discovery and loading. */
public record IntegrationLoadReport(List<Entry> entries) {
    public IntegrationLoadReport {
        // The copy keeps the report immutable; a null element throws a NullPointerException.
        entries = List.copyOf(Objects.requireNonNull(entries, "entries"));
    }

    public long loadedCount() {
        return count(Outcome.LOADED);
    }

    public long skippedCount() {
        return count(Outcome.SKIPPED_UNAVAILABLE);
    }

    public long failedCount() {
        // For example, one FAILED and one DISCOVERY_FAILED entry give 2, and successful() then
        // returns false.
        return count(Outcome.FAILED) + count(Outcome.DISCOVERY_FAILED);
    }

    public boolean successful() {
        return failedCount() == 0L;
    }

    private long count(Outcome outcome) {
        return entries.stream().filter(entry -> entry.outcome() == outcome).count();
    }

    public enum Outcome {
        LOADED,
        SKIPPED_UNAVAILABLE,
        FAILED,
        DISCOVERY_FAILED
    }

    public record Entry(String providerId,
                        String integrationId,
                        Outcome outcome,
                        String errorType,
                        String message) {
        public Entry {
            // Nulls are normalized to "<unknown>" or "", so readers of an entry never see null
            // text fields; only outcome must be non-null.
            providerId = Objects.requireNonNullElse(providerId, "<unknown>");
            integrationId = Objects.requireNonNullElse(integrationId, "");
            outcome = Objects.requireNonNull(outcome, "outcome");
            errorType = Objects.requireNonNullElse(errorType, "");
            message = Objects.requireNonNullElse(message, "");
        }
    }
}
