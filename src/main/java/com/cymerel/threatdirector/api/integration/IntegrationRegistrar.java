package com.cymerel.threatdirector.api.integration;

/**
 * Registers integration extensions owned by another mod.
 *
 * @api
 */
@SuppressWarnings("unused")
public interface IntegrationRegistrar {

    <T> void register(IntegrationKey<T> key, T extension);
}
