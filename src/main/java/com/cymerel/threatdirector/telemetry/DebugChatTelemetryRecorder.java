/*
 * Wraps a TelemetryRecorder and also hands every recorded event to a ChatDebugLogger. Flush and
 * snapshot come only from the delegate, and the record result is the delegate's. isEnabled is true
 * while either side can use events, so events are still produced for chat subscribers when file
 * recording is disabled.
 */
package com.cymerel.threatdirector.telemetry;

import java.util.Objects;

/** Fans out telemetry to opted-in in-game operators alongside the delegate recorder. */
public final class DebugChatTelemetryRecorder implements TelemetryRecorder
{
    private final TelemetryRecorder delegate;
    private final ChatDebugLogger chat;

    public DebugChatTelemetryRecorder(TelemetryRecorder delegate, ChatDebugLogger chat)
    {
        this.delegate = Objects.requireNonNull(delegate, "delegate");
        this.chat = Objects.requireNonNull(chat, "chat");
    }

    @Override
    public boolean isEnabled()
    {
        return delegate.isEnabled() || chat.subscriberCount() > 0;
    }

    @Override
    public TelemetryRecordResult record(TelemetryEvent event)
    {
        // The delegate runs first, so an exception from it, such as the null check in the file and
        // disabled recorders, keeps the event from reaching chat.
        TelemetryRecordResult result = delegate.record(event);
        chat.record(event);
        return result;
    }

    @Override
    public int flush()
    {
        return delegate.flush();
    }

    @Override
    public TelemetrySnapshot snapshot()
    {
        return delegate.snapshot();
    }

    @Override
    public void close()
    {
        delegate.close();
        // The delegate is closed before chat, so a throwing delegate leaves chat open.
        chat.close();
    }
}
