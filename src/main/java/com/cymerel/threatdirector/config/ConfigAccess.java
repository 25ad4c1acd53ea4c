package com.cymerel.threatdirector.config;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Access point for the active config. Falls back to the vanilla-plus preset
 * until a supplier is bound.
 */
public final class ConfigAccess {
    /**
     * Volatile so a supplier bound on one thread is seen by readers on others; until bind runs,
     * every read builds the vanilla-plus preset.
     */
    private static volatile Supplier<ThreatDirectorConfig> supplier =
            ThreatDirectorConfig::vanillaPlus;

    private ConfigAccess() {
    }

    public static ThreatDirectorConfig current() {
        return supplier.get();
    }

    /**
     * Rejects null so current() never fails later.
     */
    public static void bind(Supplier<ThreatDirectorConfig> configSupplier) {
        supplier = Objects.requireNonNull(configSupplier, "configSupplier");
    }
}
