/*
 * Keeps a set of subscriber UUIDs and sends each recorded TelemetryEvent to them as chat.
 * setEnabled adds or removes the UUID from method_5667 only for callers that pass isOperator.
 * record formats the event once, then walks server.method_3760().method_14571() and messages each
 * entry that is subscribed, still passes isOperator and has ModdedClientAccess.hasMod true. close
 * sets closed and empties the set, after which setEnabled, isEnabled and record refuse or ignore
 * input.
 */
package com.cymerel.threatdirector.telemetry;

import com.cymerel.threatdirector.localization.LocalizedText;
import com.cymerel.threatdirector.server.ModdedClientAccess;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.class_124;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Subscribes modded operators to concise gameplay state transitions. */
public final class ChatDebugLogger implements AutoCloseable
{
    /**
     * Upper bound on the formatted text; longer text is cut to 237 characters plus "..." so the
     * result is exactly 240.
     */
    private static final int MAX_MESSAGE_LENGTH = 240;

    private final MinecraftServer server;
    private final Set<UUID> subscribers = new HashSet<>();
    private boolean closed;

    public ChatDebugLogger(MinecraftServer server)
    {
        this.server = server;
    }

    public boolean setEnabled(class_3222 player, boolean enabled)
    {
        // Disabling also needs the operator check, so an entry left by someone who no longer
        // passes it stays in the set, but record skips it.
        if (closed || player == null || !isOperator(player))
        {
            return false;
        }

        if (enabled)
        {
            subscribers.add(player.method_5667());
        }
        else
        {
            subscribers.remove(player.method_5667());
        }
        // Returns true even when the set already had, or already lacked, the UUID.
        return true;
    }

    public boolean isEnabled(UUID playerId)
    {
        return !closed && subscribers.contains(playerId);
    }

    public int subscriberCount()
    {
        // Counts stored UUIDs, including ones with no current match in the server list; it reads 0
        // after close because close clears the set.
        return subscribers.size();
    }

    public void record(TelemetryEvent event)
    {
        // Returning early skips formatting when nobody can receive the message.
        if (closed || subscribers.isEmpty() || event == null)
        {
            return;
        }

        // Formatted once and shared by every recipient in the loop.
        String message = format(event);
        for (class_3222 player : server.method_3760().method_14571())
        {
            // Operator status and the mod check are re-evaluated on every event, so losing either
            // stops delivery without a call to setEnabled.
            if (subscribers.contains(player.method_5667())
                    && isOperator(player)
                    && ModdedClientAccess.hasMod(player))
            {
                // The text is passed as an argument to the localization key and styled with
                // class_124.field_1062.
                player.method_7353(
                    LocalizedText.of("message.threatdirector.debug.event", message).method_27692(class_124.field_1062),
                    false);
            }
        }
    }

    public String status()
    {
        return "subscribers=" + subscribers.size() + ", closed=" + closed;
    }

    @Override
    public void close()
    {
        // Setting closed first makes isEnabled and record reject calls even before the set is
        // cleared.
        closed = true;
        subscribers.clear();
    }

    private boolean isOperator(class_3222 player)
    {
        return server.method_3760().method_14569(player.method_7334());
    }

    private static String format(TelemetryEvent event)
    {
        String attributes = event.attributes().entrySet().stream()
            .map(ChatDebugLogger::formatAttribute)
            .collect(Collectors.joining(", "));
        // Example: type "wave.start" with attributes {count=3, biome=plains} gives "wave.start
        // count=3, biome=plains"; with no attributes it is just "wave.start", with no trailing
        // space.
        String message = event.eventType() + (attributes.isBlank() ? "" : ' ' + attributes);
        return message.length() <= MAX_MESSAGE_LENGTH
            ? message
            : message.substring(0, MAX_MESSAGE_LENGTH - 3) + "...";
    }

    private static String formatAttribute(Map.Entry<String, ?> entry)
    {
        return entry.getKey() + '=' + entry.getValue();
    }
}
