/*
 * Loads optional integrations into a CompatibilityRegistry and returns a report of what happened.
 * Discovery runs first, by default over Fabric entrypoint containers. If it fails, the report
 * holds one DISCOVERY_FAILED entry and nothing is loaded. Otherwise each candidate is created, its
 * id is validated, it is skipped if it reports itself unavailable, and it is then staged, allowed
 * to register and committed. A failure in one candidate is logged and recorded without stopping
 * the others; only VirtualMachineError and ThreadDeath escape.
 */
package com.cymerel.threatdirector.compatibility;

import com.cymerel.threatdirector.api.integration.ThreatDirectorIntegration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Loads optional providers from the {@code threatdirector} Fabric entrypoint. */
public final class FabricIntegrationLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("threatdirector/integrations");
    /**
     * The id is a lowercase letter followed by lowercase letters, digits, '_', '.' or '-', with an
     * optional ':' part that may also contain '/'. "example_mod:claims/north" matches. "Example"
     * fails on the uppercase letter, and "mod:" fails because the ':' must be followed by at least
     * one character.
     */
    private static final Pattern VALID_INTEGRATION_ID = Pattern.compile(
            "[a-z][a-z0-9_.-]*(?::[a-z0-9][a-z0-9/._-]*)?");

    private final IntegrationDiscovery discovery;

    public FabricIntegrationLoader() {
        this(FabricIntegrationLoader::discoverFabricEntrypoints);
    }

    /**
     * Package-private so a custom discovery can replace the Fabric lookup.
     */
    FabricIntegrationLoader(IntegrationDiscovery discovery) {
        this.discovery = Objects.requireNonNull(discovery, "discovery");
    }

    public IntegrationLoadReport loadInto(CompatibilityRegistry registry) {
        Objects.requireNonNull(registry, "registry");
        List<IntegrationLoadReport.Entry> report = new ArrayList<>();
        List<IntegrationCandidate> candidates;
        try {
            // List.copyOf fixes the candidate list, and a null list or null candidate throws here,
            // which is then reported as a discovery failure.
            candidates = List.copyOf(discovery.discover());
        } catch (Throwable error) {
            rethrowIfFatal(error);
            LOGGER.error("Could not discover Threat Director integration entrypoints", error);
            report.add(failure("fabric-loader", "",
                    IntegrationLoadReport.Outcome.DISCOVERY_FAILED, error));
            return new IntegrationLoadReport(report);
        }
        for (IntegrationCandidate candidate : candidates) {
            loadCandidate(candidate, registry, report);
        }
        return new IntegrationLoadReport(report);
    }

    private static void loadCandidate(IntegrationCandidate candidate,
                                      CompatibilityRegistry registry,
                                      List<IntegrationLoadReport.Entry> report) {
        // Stays empty if creation or validation fails, so those failure entries carry an empty
        // integration id.
        String integrationId = "";
        CompatibilityRegistry.StagedRegistrar staged = null;
        try {
            ThreatDirectorIntegration integration = Objects.requireNonNull(
                    candidate.entrypointFactory().get(), "Entrypoint returned null");
            integrationId = requireValidId(integration.integrationId());
            if (!integration.isAvailable()) {
                report.add(new IntegrationLoadReport.Entry(candidate.providerId(), integrationId,
                        IntegrationLoadReport.Outcome.SKIPPED_UNAVAILABLE, "", "Provider reported unavailable"));
                LOGGER.debug("Skipping unavailable Threat Director integration '{}' from {}",
                        integrationId, candidate.providerId());
                return;
            }
            // A duplicate id throws before anything is staged, leaving staged null.
            staged = registry.beginRegistration(integrationId);
            integration.register(staged);
            registry.commit(staged);
            // Clearing staged after a successful commit keeps finally from discarding it. If
            // commit throws, staged stays set and is discarded.
            staged = null;
            report.add(new IntegrationLoadReport.Entry(candidate.providerId(), integrationId,
                    IntegrationLoadReport.Outcome.LOADED, "", ""));
            LOGGER.info("Loaded Threat Director integration '{}' from {}",
                    integrationId, candidate.providerId());
        } catch (Throwable error) {
            rethrowIfFatal(error);
            report.add(failure(candidate.providerId(), integrationId,
                    IntegrationLoadReport.Outcome.FAILED, error));
            // With one placeholder and a trailing Throwable, SLF4J logs the error's stack trace.
            LOGGER.warn("Ignoring failed Threat Director integration from {}",
                    candidate.providerId(), error);
        } finally {
            if (staged != null) {
                staged.discard();
            }
        }
    }

    private static String requireValidId(String integrationId) {
        if (integrationId == null || !VALID_INTEGRATION_ID.matcher(integrationId).matches()) {
            throw new IllegalArgumentException("Invalid Threat Director integration id: " + integrationId);
        }
        return integrationId;
    }

    private static IntegrationLoadReport.Entry failure(String providerId,
                                                       String integrationId,
                                                       IntegrationLoadReport.Outcome outcome,
                                                       Throwable error) {
        // A null exception message becomes "" in the Entry constructor.
        return new IntegrationLoadReport.Entry(providerId, integrationId, outcome,
                error.getClass().getName(), error.getMessage());
    }

    private static List<IntegrationCandidate> discoverFabricEntrypoints() {
        List<IntegrationCandidate> result = new ArrayList<>();
        for (EntrypointContainer<ThreatDirectorIntegration> container : FabricLoader.getInstance()
                .getEntrypointContainers(ThreatDirectorIntegration.ENTRYPOINT_KEY, ThreatDirectorIntegration.class)) {
            String providerId;
            try {
                providerId = container.getProvider().getMetadata().getId();
            } catch (Throwable error) {
                rethrowIfFatal(error);
                // A provider whose metadata cannot be read is still loaded, just under
                // "<unknown>".
                providerId = "<unknown>";
            }
            // The method reference delays entrypoint creation until loadCandidate.
            result.add(new IntegrationCandidate(providerId, container::getEntrypoint));
        }
        return result;
    }

    private static void rethrowIfFatal(Throwable error) {
        if (error instanceof VirtualMachineError virtualMachineError) {
            throw virtualMachineError;
        }
        if (error instanceof ThreadDeath threadDeath) {
            throw threadDeath;
        }
    }

    @FunctionalInterface
    interface IntegrationDiscovery {
        List<IntegrationCandidate> discover();
    }

    record IntegrationCandidate(String providerId,
                                Supplier<? extends ThreatDirectorIntegration> entrypointFactory) {
        IntegrationCandidate {
            providerId = Objects.requireNonNullElse(providerId, "<unknown>");
            Objects.requireNonNull(entrypointFactory, "entrypointFactory");
        }
    }
}
