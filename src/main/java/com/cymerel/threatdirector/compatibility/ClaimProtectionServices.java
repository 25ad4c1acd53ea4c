package com.cymerel.threatdirector.compatibility;

import com.cymerel.threatdirector.api.integration.IntegrationLookup;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

/** Collection-safe combinator for zero or more optional claim integrations. */
public final class ClaimProtectionServices {
    private static final ClaimProtectionService CONSERVATIVE =
            ignored -> ClaimProtectionStatus.UNKNOWN;
    private static final ClaimProtectionService NO_CLAIM_SYSTEM =
            ignored -> ClaimProtectionStatus.UNPROTECTED;

    private ClaimProtectionServices() {
    }

    /** Reports every position as unknown, so destructive actions are not permitted. */
    public static ClaimProtectionService conservativeFallback() {
        return CONSERVATIVE;
    }

    /** Deterministic allow-all service, distinct from the unknown fallback. */
    public static ClaimProtectionService noClaimSystemPresent() {
        return NO_CLAIM_SYSTEM;
    }

    public static ClaimProtectionService from(IntegrationLookup integrations) {
        Objects.requireNonNull(integrations, "integrations");
        return combine(integrations.extensions(ClaimProtectionService.EXTENSION_KEY));
    }

    /**
     * A protected result from any provider is authoritative. Protection-system
     * failures without a protected result are treated as an unknown, not allowance.
     */
    public static ClaimProtectionService combine(
            Collection<? extends ClaimProtectionService> providers) {
        // Copying fixes the provider set at combine time, so later changes to the caller's
        // collection do not affect the returned service.
        List<ClaimProtectionService> snapshot = List.copyOf(
                Objects.requireNonNull(providers, "providers"));
        // With no providers at all, the answer is UNKNOWN rather than UNPROTECTED; callers must
        // pick noClaimSystemPresent explicitly to allow everything.
        if (snapshot.isEmpty()) {
            return CONSERVATIVE;
        }
        return position -> resolve(snapshot, position);
    }

    private static ClaimProtectionStatus resolve(List<ClaimProtectionService> providers,
                                                 ClaimPosition position) {
        Objects.requireNonNull(position, "position");
        boolean unknown = false;
        // Providers are asked in order, and the first PROTECTED wins at once, so later providers
        // are not consulted.
        for (ClaimProtectionService provider : providers) {
            try {
                ClaimProtectionStatus status = provider.protectionAt(position);
                if (status == ClaimProtectionStatus.PROTECTED) {
                    return ClaimProtectionStatus.PROTECTED;
                }
                // A null or UNKNOWN answer marks the result unknown, so it is never mistaken for
                // UNPROTECTED.
                if (status != ClaimProtectionStatus.UNPROTECTED) {
                    unknown = true;
                }
            } catch (Throwable error) {
                rethrowIfFatal(error);
                // A failing host should not loosely allow destruction.
                unknown = true;
            }
        }
        // UNPROTECTED only when every provider answered UNPROTECTED; one unknown or failure among
        // them gives UNKNOWN.
        return unknown ? ClaimProtectionStatus.UNKNOWN : ClaimProtectionStatus.UNPROTECTED;
    }

    /**
     * JVM errors and thread death still propagate; everything else thrown by a provider is
     * swallowed.
     */
    private static void rethrowIfFatal(Throwable error) {
        if (error instanceof VirtualMachineError virtualMachineError) {
            throw virtualMachineError;
        }
        if (error instanceof ThreadDeath threadDeath) {
            throw threadDeath;
        }
    }
}
