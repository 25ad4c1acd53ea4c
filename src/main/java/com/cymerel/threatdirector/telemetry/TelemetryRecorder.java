/*
 * Operations shared by the disabled, NDJSON and chat-forwarding recorders.
 */
package com.cymerel.threatdirector.telemetry;

/** Telemetry recorder contract. */
public interface TelemetryRecorder extends AutoCloseable
{
    boolean isEnabled();

    TelemetryRecordResult record(TelemetryEvent event);

    int flush();

    TelemetrySnapshot snapshot();

    /**
     * Redeclared without a checked exception, so callers need no catch.
     */
    @Override
    void close();
}
