/*
 * Appends events as NDJSON lines to a file through a bounded in-memory queue. record turns each
 * event into one JSON line outside the lock, then enqueues it under a ReentrantLock and updates
 * counters. flush writes at most flushBatchSize lines from the queue head and removes them only
 * after the append succeeds. close marks the recorder closed and drains batches until the queue is
 * empty or a write fails. Counters and lastError change only under the lock, which snapshot also
 * holds so its values agree with each other.
 */
package com.cymerel.threatdirector.telemetry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Thread-safe NDJSON recorder backed by a bounded queue.
 *
 * <p>A full queue drops new events, and each flush writes one batch to disk.
 * Failed file writes retain queued items for the next flush so transient filesystem failures do not
 * immediately discard diagnostic state.</p>
 */
public final class NdjsonTelemetryRecorder implements TelemetryRecorder
{
    /**
     * Written into every line as schemaVersion.
     */
    private static final int SCHEMA_VERSION = 1;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * CREATE makes the file on the first write; APPEND adds each batch after existing content.
     */
    private static final OpenOption[] APPEND_OPTIONS =
    {
        StandardOpenOption.CREATE,
        StandardOpenOption.WRITE,
        StandardOpenOption.APPEND
    };

    private final Path outputFile;
    private final int flushBatchSize;
    private final ArrayBlockingQueue<String> queue;
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Volatile so record can reject calls after close without taking the lock.
     */
    private volatile boolean closed;
    /**
     * Cumulative counters; accepted counts enqueued lines and written counts lines appended to the
     * file.
     */
    private long accepted;
    private long written;
    private long droppedQueueFull;
    private long serializationFailures;
    private long writeFailures;
    /**
     * Description of the most recent serialization or write failure, kept after later successes.
     */
    private String lastError = "";

    public NdjsonTelemetryRecorder(Path outputFile, int queueCapacity, int flushBatchSize)
    {
        // A relative path is resolved once, against the working directory at construction.
        this.outputFile = Objects.requireNonNull(outputFile, "outputFile").toAbsolutePath().normalize();
        if (queueCapacity <= 0)
        {
            throw new IllegalArgumentException("queueCapacity must be positive");
        }
        // A batch cannot exceed the queue, so capacity 100 with batch size 150 is rejected.
        if (flushBatchSize <= 0 || flushBatchSize > queueCapacity)
        {
            throw new IllegalArgumentException("flushBatchSize must be positive and <= queueCapacity");
        }
        this.flushBatchSize = flushBatchSize;
        this.queue = new ArrayBlockingQueue<>(queueCapacity);
    }

    public Path outputFile()
    {
        return outputFile;
    }

    @Override
    public boolean isEnabled()
    {
        return !closed;
    }

    @Override
    public TelemetryRecordResult record(TelemetryEvent event)
    {
        Objects.requireNonNull(event, "event");
        if (closed)
        {
            return TelemetryRecordResult.CLOSED;
        }

        String line;
        try
        {
            // Serialized before taking the lock so malformed values never reach the queue.
            line = serialize(event);
        }
        catch (RuntimeException error)
        {
            // Failure counters are updated under the lock because flush and snapshot read them
            // under it.
            lock.lock();
            try
            {
                serializationFailures++;
                lastError = describe(error);
            }
            finally
            {
                lock.unlock();
            }
            return TelemetryRecordResult.SERIALIZATION_FAILED;
        }

        lock.lock();
        try
        {
            // Checked again because close may run between the unlocked check and taking the lock;
            // without this a line could be queued after close drained it and never be written.
            if (closed)
            {
                return TelemetryRecordResult.CLOSED;
            }
            // offer does not block; on a full queue the new line is dropped and older ones are
            // kept.
            if (!queue.offer(line))
            {
                droppedQueueFull++;
                return TelemetryRecordResult.QUEUE_FULL;
            }
            accepted++;
            return TelemetryRecordResult.ENQUEUED;
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public int flush()
    {
        lock.lock();
        try
        {
            // Returns the number of lines written, or 0 when the queue is empty or the write
            // failed.
            return flushOneBatch();
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public TelemetrySnapshot snapshot()
    {
        lock.lock();
        try
        {
            // capacity is remaining plus queued, which equals the constructor's queueCapacity.
            return new TelemetrySnapshot(
                !closed,
                closed,
                queue.size(),
                queue.remainingCapacity() + queue.size(),
                accepted,
                written,
                droppedQueueFull,
                serializationFailures,
                writeFailures,
                lastError);
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void close()
    {
        lock.lock();
        try
        {
            if (closed)
            {
                return;
            }
            closed = true;
            while (!queue.isEmpty())
            {
                int flushed = flushOneBatch();
                // A failed write returns 0 with the same lines still queued, so retrying would
                // loop forever; the loop stops and leaves them queued.
                if (flushed == 0)
                {
                    break;
                }
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    private int flushOneBatch()
    {
        if (queue.isEmpty())
        {
            return 0;
        }

        // Example: batch size 10 with 25 queued writes 10 lines; with 3 queued it writes 3.
        int count = Math.min(flushBatchSize, queue.size());
        List<String> batch = new ArrayList<>(count);
        int index = 0;
        // Iterating reads from the head without removing anything, so a failed write loses no
        // lines.
        for (String line : queue)
        {
            batch.add(line);
            if (++index == count)
            {
                break;
            }
        }

        StringBuilder payload = new StringBuilder();
        for (String line : batch)
        {
            // Every line ends with a newline, giving one JSON object per line.
            payload.append(line).append('\n');
        }

        try
        {
            Path parent = outputFile.getParent();
            if (parent != null)
            {
                // Directories are created on every flush, so a deleted parent folder is recreated.
                Files.createDirectories(parent);
            }
            Files.writeString(outputFile, payload, StandardCharsets.UTF_8, APPEND_OPTIONS);
        }
        catch (Exception error)
        {
            // The batch stays queued for the next flush or close.
            writeFailures++;
            lastError = describe(error);
            return 0;
        }

        // All enqueueing happens under the same lock, so the head lines removed here are exactly
        // the ones just written.
        for (int i = 0; i < count; i++)
        {
            queue.remove();
        }
        written += count;
        return count;
    }

    private static String serialize(TelemetryEvent event)
    {
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", SCHEMA_VERSION);
        root.addProperty("recordedAt", event.recordedAt().toString());
        root.addProperty("eventType", event.eventType());
        // Attributes go through Gson; a value it cannot serialize throws here, and record counts
        // that as a serialization failure.
        root.add("attributes", GSON.toJsonTree(event.attributes()));
        return GSON.toJson(root);
    }

    private static String describe(Exception error)
    {
        String message = error.getMessage();
        // Class name, then ": " and the message when there is one.
        return error.getClass().getName() + (message == null ? "" : ": " + message);
    }
}
