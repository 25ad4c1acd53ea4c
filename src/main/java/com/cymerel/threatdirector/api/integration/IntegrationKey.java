package com.cymerel.threatdirector.api.integration;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Stable namespaced capability used to store one or many cross-mod extensions.
 *
 * @param id namespaced capability identifier, such as {@code "companion:follow_policy"}
 * @param extensionType runtime extension type expected by consumers of this capability
 * @param <T> extension payload type
 * @api
 */
@SuppressWarnings("unused")
public record IntegrationKey<T>(String id, Class<T> extensionType) {

    /**
     * The namespace must start with a lowercase letter; the path may start with a digit and may
     * contain slashes, so "companion:follow_policy" passes and "Companion:x" or "companion"
     * throws.
     */
    private static final Pattern VALID_ID =
        Pattern.compile("[a-z][a-z0-9_.-]*:[a-z0-9][a-z0-9/._-]*");

    public IntegrationKey {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(extensionType, "extensionType");
        if (!VALID_ID.matcher(id).matches()) {
            throw new IllegalArgumentException(
                "Integration key must be a lowercase namespaced id: " + id
            );
        }
    }

    /**
     * Same checks as the constructor; null arguments throw NullPointerException before the pattern
     * is tested.
     */
    public static <T> IntegrationKey<T> of(String id, Class<T> extensionType) {
        return new IntegrationKey<>(id, extensionType);
    }
}
