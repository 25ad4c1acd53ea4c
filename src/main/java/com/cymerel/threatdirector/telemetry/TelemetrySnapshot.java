/*
 * Values copied from a recorder at one moment; a null lastError becomes "", so readers never see
 * null.
 */
package com.cymerel.threatdirector.telemetry;

import java.util.Objects;

/** Point-in-time recorder state. */
public record TelemetrySnapshot(
    boolean enabled,
    boolean closed,
    int queued,
    int capacity,
    long accepted,
    long written,
    long droppedQueueFull,
    long serializationFailures,
    long writeFailures,
    String lastError)
{
    public TelemetrySnapshot
    {
        lastError = Objects.requireNonNullElse(lastError, "");
    }
}
