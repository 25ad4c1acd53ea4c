package com.cymerel.threatdirector.compatibility;

import com.cymerel.threatdirector.api.integration.IntegrationRegistrar;
import com.cymerel.threatdirector.api.integration.ThreatDirectorIntegration;

/** The test mod's threatdirector entrypoints (src/test/resources/fabric.mod.json). */
public final class TestIntegrations {
    /**
     * Holds only the nested entrypoint classes and is never instantiated.
     */
    private TestIntegrations() {
    }

    /** A claim system that protects everything from x = 3000 eastward. */
    public static final class Claims implements ThreatDirectorIntegration {
        @Override
        public String integrationId() {
            // This id appears verbatim in the integrations debug line.
            return "testmod:claims";
        }

        @Override
        public void register(IntegrationRegistrar registrar) {
            // The boundary is inclusive: x 3000 is protected and x 2999 is not.
            registrar.register(ClaimProtectionService.EXTENSION_KEY, position -> position.x() >= 3000
                    ? ClaimProtectionStatus.PROTECTED : ClaimProtectionStatus.UNPROTECTED);
        }
    }

    /** Registers a protect-everything service, then fails: none of it may be kept. */
    public static final class Failing implements ThreatDirectorIntegration {
        @Override
        public String integrationId() {
            return "testmod:failing";
        }

        @Override
        public void register(IntegrationRegistrar registrar) {
            // This registers before throwing. If the registration were kept, every position would
            // read as protected and the simulation at x 1000 would be denied.
            registrar.register(ClaimProtectionService.EXTENSION_KEY, position -> ClaimProtectionStatus.PROTECTED);
            throw new IllegalStateException("test integration fails on purpose");
        }
    }
}
