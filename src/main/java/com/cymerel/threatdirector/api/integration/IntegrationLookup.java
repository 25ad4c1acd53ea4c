/*
 * Exposes extensions registered under an IntegrationKey as a list, plus a shortcut for its first
 * entry.
 */
package com.cymerel.threatdirector.api.integration;

import java.util.List;
import java.util.Optional;

/**
 * Read access to extensions contributed through {@link IntegrationRegistrar}.
 *
 * @api
 */
@SuppressWarnings("unused")
public interface IntegrationLookup {

    <T> List<T> extensions(IntegrationKey<T> key);

    default <T> Optional<T> first(IntegrationKey<T> key) {
        var values = extensions(key);
        // An empty list gives Optional.empty; otherwise index 0, so list order decides which
        // extension wins.
        return values.isEmpty() ? Optional.empty() : Optional.of(values.get(0));
    }
}
