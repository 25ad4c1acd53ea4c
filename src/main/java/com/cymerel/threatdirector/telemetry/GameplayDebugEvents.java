/*
 * Static entry point that stamps an event with the current time and passes it to the runtime's
 * telemetry when ThreatDirectorMod.runtime() has one; otherwise it does nothing.
 */
package com.cymerel.threatdirector.telemetry;

import com.cymerel.threatdirector.ThreatDirectorMod;

import java.util.Map;

/** Records gameplay debug events through the optional runtime. */
public final class GameplayDebugEvents
{
    private GameplayDebugEvents()
    {
    }

    public static void record(String eventType, Map<String, ?> attributes)
    {
        try
        {
            ThreatDirectorMod.runtime()
                .ifPresent(runtime -> runtime.telemetry().record(TelemetryEvent.now(eventType, attributes)));
        }
        catch (RuntimeException error)
        {
            ThreatDirectorMod.LOGGER.debug(
                "Could not record gameplay debug event {}",
                eventType,
                error);
        }
    }
}
