/*
 * Builds recorders. localNdjson returns a new NdjsonTelemetryRecorder when enabled; otherwise,
 * like disabled(), it returns one shared DISABLED instance. That instance rejects null events,
 * answers DISABLED, flushes nothing and reports a zeroed snapshot. Its close does nothing, so
 * closing the shared instance does not affect other holders.
 */
package com.cymerel.threatdirector.telemetry;

import java.nio.file.Path;
import java.util.Objects;

/** Creates local-only recorder implementations with a disabled no-op default. */
public final class TelemetryRecorders
{
    private static final TelemetryRecorder DISABLED = new DisabledTelemetryRecorder();

    private TelemetryRecorders()
    {
    }

    public static TelemetryRecorder localNdjson(
        boolean enabled,
        Path outputFile,
        int queueCapacity,
        int flushBatchSize)
    {
        // When disabled, the path and sizes are never checked, so invalid values pass silently.
        if (!enabled)
        {
            return DISABLED;
        }
        return new NdjsonTelemetryRecorder(Objects.requireNonNull(outputFile, "outputFile"), queueCapacity, flushBatchSize);
    }

    public static TelemetryRecorder disabled()
    {
        return DISABLED;
    }

    private static final class DisabledTelemetryRecorder implements TelemetryRecorder
    {
        private static final TelemetrySnapshot SNAPSHOT =
            new TelemetrySnapshot(false, false, 0, 0, 0L, 0L, 0L, 0L, 0L, "");

        @Override
        public boolean isEnabled()
        {
            return false;
        }

        @Override
        public TelemetryRecordResult record(TelemetryEvent event)
        {
            Objects.requireNonNull(event, "event");
            return TelemetryRecordResult.DISABLED;
        }

        @Override
        public int flush()
        {
            return 0;
        }

        @Override
        public TelemetrySnapshot snapshot()
        {
            return SNAPSHOT;
        }

        @Override
        public void close()
        {
        }
    }
}
