/*
 * Functional contract that claim integrations implement to report a protection status for a
 * position; it is registered under a fixed integration key, and the default methods adapt a world
 * and position and turn a status into a yes/no decision.
 */
package com.cymerel.threatdirector.compatibility;

import com.cymerel.threatdirector.api.integration.IntegrationKey;

import java.util.Objects;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Read-only optional hook for claim integrations. Only an
 * {@link ClaimProtectionStatus#UNPROTECTED} result permits destructive mob actions.
 */
@FunctionalInterface
public interface ClaimProtectionService {
    IntegrationKey<ClaimProtectionService> EXTENSION_KEY = IntegrationKey.of(
            "threatdirector:claim_protection",
            ClaimProtectionService.class);

    ClaimProtectionStatus protectionAt(ClaimPosition position);

    /**
     * ClaimPosition.from runs first, so a null world or position throws before any provider is
     * called.
     */
    default ClaimProtectionStatus protectionAt(class_3218 world, class_2338 position) {
        return protectionAt(ClaimPosition.from(world, position));
    }

    default boolean permitsDestructiveMobAction(ClaimPosition position) {
        // A provider that returns null causes a NullPointerException here instead of being read as
        // permission.
        return Objects.requireNonNull(protectionAt(position), "protection result")
                .permitsDestructiveMobAction();
    }
}
