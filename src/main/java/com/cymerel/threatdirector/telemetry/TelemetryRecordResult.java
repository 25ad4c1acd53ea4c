package com.cymerel.threatdirector.telemetry;

/** Result of a telemetry record submission. */
public enum TelemetryRecordResult
{
    ENQUEUED,
    /**
     * Returned only by the disabled recorder.
     */
    DISABLED,
    QUEUE_FULL,
    SERIALIZATION_FAILED,
    /**
     * Returned after close; no event is queued.
     */
    CLOSED
}
