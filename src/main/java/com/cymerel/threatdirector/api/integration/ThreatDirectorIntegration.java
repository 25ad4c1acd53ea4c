package com.cymerel.threatdirector.api.integration;

/**
 * Optional integration entrypoint discovered under {@link #ENTRYPOINT_KEY}.
 *
 * @api
 */
@SuppressWarnings("unused")
public interface ThreatDirectorIntegration {

    /** Key under which integrations are discovered. */
    String ENTRYPOINT_KEY = "threatdirector";

    /** Stable diagnostic id, independent of the Java package layout. */
    String integrationId();

    /** {@code true} when the integration can safely register. Defaults to {@code true}. */
    default boolean isAvailable() {
        // Returning false means the integration should not register.
        return true;
    }

    /** Registers integration-owned extensions with Threat Director. */
    void register(IntegrationRegistrar registrar);
}
