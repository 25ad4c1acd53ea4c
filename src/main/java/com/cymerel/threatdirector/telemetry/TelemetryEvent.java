/*
 * Immutable event with a time, a type and attributes. The canonical constructor rejects null
 * components, a badly formed type and null or blank keys, then swaps in an unmodifiable
 * insertion-ordered copy of the attributes. Later changes to the caller's map do not affect the
 * event. Attribute values may be null.
 */
package com.cymerel.threatdirector.telemetry;

import java.time.Instant;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

/** One timestamped telemetry fact with an ordered, immutable copy of its attributes. */
public record TelemetryEvent(Instant recordedAt, String eventType, Map<String, ?> attributes)
{
    /**
     * One lowercase letter, then up to 127 of lowercase letters, digits, '_', '.', ':' or '-';
     * "wave.start" passes, "Wave" and "" fail.
     */
    private static final Pattern VALID_EVENT_TYPE = Pattern.compile("[a-z][a-z0-9_.:-]{0,127}");

    public TelemetryEvent
    {
        Objects.requireNonNull(recordedAt, "recordedAt");
        Objects.requireNonNull(eventType, "eventType");
        Objects.requireNonNull(attributes, "attributes");
        if (!VALID_EVENT_TYPE.matcher(eventType).matches())
        {
            throw new IllegalArgumentException("eventType must be a lowercase telemetry identifier: " + eventType);
        }

        // A LinkedHashMap keeps the caller's iteration order, which the chat and NDJSON output
        // then follow.
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : attributes.entrySet())
        {
            String key = Objects.requireNonNull(entry.getKey(), "attribute key");
            if (key.isBlank())
            {
                throw new IllegalArgumentException("Telemetry attribute keys must not be blank");
            }
            copy.put(key, entry.getValue());
        }
        attributes = Collections.unmodifiableMap(copy);
    }

    public static TelemetryEvent now(String eventType, Map<String, ?> attributes)
    {
        return new TelemetryEvent(Instant.now(), eventType, attributes);
    }
}
