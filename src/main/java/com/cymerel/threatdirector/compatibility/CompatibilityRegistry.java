/*
 * Registry of integration extensions grouped by key, plus the ids of committed integrations.
 * Registration has two phases: beginRegistration hands out a StagedRegistrar that collects pending
 * extensions, and commit moves them into the shared map only after the integration has finished
 * registering. discard drops them instead. Registry methods lock on the registry, and registrar
 * methods lock on the registrar.
 */
package com.cymerel.threatdirector.compatibility;

import com.cymerel.threatdirector.api.integration.IntegrationKey;
import com.cymerel.threatdirector.api.integration.IntegrationLookup;
import com.cymerel.threatdirector.api.integration.IntegrationRegistrar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Thread-safe extension registry; integration loading stages before committing. */
public final class CompatibilityRegistry implements IntegrationLookup {
    /**
     * Keys keep their first-commit order, and each list grows in commit order, so lookups return
     * extensions in the order they were committed.
     */
    private final Map<IntegrationKey<?>, List<RegisteredExtension>> extensions = new LinkedHashMap<>();
    private final Set<String> integrationIds = new LinkedHashSet<>();

    @Override
    public synchronized <T> List<T> extensions(IntegrationKey<T> key) {
        Objects.requireNonNull(key, "key");
        // An unknown key yields an empty result rather than null.
        List<RegisteredExtension> registered = extensions.getOrDefault(key, List.of());
        List<T> result = new ArrayList<>(registered.size());
        for (RegisteredExtension value : registered) {
            // register already checked isInstance against the same key type, so this cast succeeds
            // for every stored entry.
            result.add(key.extensionType().cast(value.extension()));
        }
        // Callers get an immutable copy, so changing it cannot affect the registry.
        return List.copyOf(result);
    }

    public synchronized Set<String> integrationIds() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(integrationIds));
    }

    /**
     * This early duplicate check does not reserve the id. Two stagers for the same id can both
     * pass it, which is why commit checks again.
     */
    synchronized StagedRegistrar beginRegistration(String integrationId) {
        if (integrationIds.contains(integrationId)) {
            throw new IllegalStateException("Duplicate integration id: " + integrationId);
        }
        return new StagedRegistrar(integrationId);
    }

    synchronized void commit(StagedRegistrar staged) {
        Objects.requireNonNull(staged, "staged");
        // The registrar is closed before the duplicate check, so even a rejected commit leaves it
        // closed and later register calls throw.
        List<PendingExtension> pending = staged.closeAndSnapshot();
        // Set.add returns false for an id that is already committed. The method then throws before
        // any extension is added, so a rejected integration leaves no partial entries.
        if (!integrationIds.add(staged.integrationId())) {
            throw new IllegalStateException("Duplicate integration id: " + staged.integrationId());
        }
        for (PendingExtension value : pending) {
            extensions.computeIfAbsent(value.key(), ignored -> new ArrayList<>())
                    .add(new RegisteredExtension(staged.integrationId(), value.extension()));
        }
    }

    private record RegisteredExtension(String integrationId, Object extension) {
    }

    private record PendingExtension(IntegrationKey<?> key, Object extension) {
    }

    static final class StagedRegistrar implements IntegrationRegistrar {
        private final String integrationId;
        private final List<PendingExtension> pending = new ArrayList<>();
        private boolean closed;

        private StagedRegistrar(String integrationId) {
            this.integrationId = integrationId;
        }

        @Override
        public synchronized <T> void register(IntegrationKey<T> key, T extension) {
            if (closed) {
                throw new IllegalStateException("Integration registration is already closed");
            }
            Objects.requireNonNull(key, "key");
            Objects.requireNonNull(extension, "extension");
            if (!key.extensionType().isInstance(extension)) {
                throw new IllegalArgumentException("Extension for " + key.id()
                        + " must implement " + key.extensionType().getName());
            }
            pending.add(new PendingExtension(key, extension));
        }

        synchronized String integrationId() {
            return integrationId;
        }

        synchronized List<PendingExtension> closeAndSnapshot() {
            if (closed) {
                throw new IllegalStateException("Integration registration is already closed");
            }
            closed = true;
            // A snapshot taken after closing cannot change through later register calls. Calling
            // this method a second time throws.
            return List.copyOf(pending);
        }

        /**
         * Unlike closeAndSnapshot, this also works on an already closed registrar.
         */
        synchronized void discard() {
            closed = true;
            pending.clear();
        }
    }
}
