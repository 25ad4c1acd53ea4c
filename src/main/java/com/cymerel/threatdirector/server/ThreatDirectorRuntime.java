/*
 * Builds and owns the server-side director runtime. The constructor wires the performance
 * governor, player observations, integration report, claim protection choice, telemetry and
 * encounter manager, and tick() drives them on each server tick. tick() and the HUD methods read
 * configManager.current() on every call, so a reloaded config takes effect on the next call, while
 * the claim service, integration report and telemetry recorder stay fixed from construction.
 * afterDeath feeds deaths and kills into telemetry, observations and encounters. Once close() has
 * run, tick() does nothing and any later close() returns early.
 */
package com.cymerel.threatdirector.server;

import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.ai.DirectorAiInstaller;
import com.cymerel.threatdirector.ai.MobOrderStore;
import com.cymerel.threatdirector.compatibility.ClaimProtectionService;
import com.cymerel.threatdirector.compatibility.ClaimProtectionServices;
import com.cymerel.threatdirector.compatibility.CompatibilityRegistry;
import com.cymerel.threatdirector.compatibility.FabricIntegrationLoader;
import com.cymerel.threatdirector.compatibility.IntegrationLoadReport;
import com.cymerel.threatdirector.config.ConfigManager;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;
import com.cymerel.threatdirector.encounter.EncounterManager;
import com.cymerel.threatdirector.performance.GovernorLimits;
import com.cymerel.threatdirector.performance.GovernorUpdate;
import com.cymerel.threatdirector.performance.LoadSample;
import com.cymerel.threatdirector.performance.PerformanceGovernor;
import com.cymerel.threatdirector.power.PowerEvaluationPipeline;
import com.cymerel.threatdirector.telemetry.ChatDebugLogger;
import com.cymerel.threatdirector.telemetry.DebugChatTelemetryRecorder;
import com.cymerel.threatdirector.telemetry.TelemetryEvent;
import com.cymerel.threatdirector.telemetry.TelemetryRecorder;
import com.cymerel.threatdirector.telemetry.TelemetryRecorders;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1282;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public final class ThreatDirectorRuntime implements AutoCloseable {
    /**
     * Mod ids checked against FabricLoader at construction; if any is loaded but no claim
     * extension is registered, claims use the conservative fallback instead of the no-claim
     * service.
     */
    private static final Set<String> KNOWN_CLAIM_MODS = Set.of(
            "ftbchunks", "openpartiesandclaims", "flan", "goml", "claimchunk", "cadmus"
    );

    private final MinecraftServer server;
    private final ConfigManager configManager;
    private final PlayerObservationService observations;
    private final PerformanceGovernor governor;
    private final ThreatHudService hud = new ThreatHudService();
    private final MobOrderStore orderStore = new MobOrderStore();
    private final CompatibilityRegistry compatibility = new CompatibilityRegistry();
    private final IntegrationLoadReport integrationReport;
    private final ClaimProtectionService claims;
    /**
     * True when any id in KNOWN_CLAIM_MODS is loaded, whether or not an adapter registered a claim
     * extension for it.
     */
    private final boolean claimSystemPresent;
    private final ChatDebugLogger chatDebugLogger;
    private final TelemetryRecorder telemetry;
    private final EncounterManager encounters;
    /**
     * Set once by close(); it stops tick() and makes repeated close() calls return early.
     */
    private boolean closed;

    public ThreatDirectorRuntime(MinecraftServer server, ConfigManager configManager) {
        this.server = server;
        this.configManager = configManager;
        ThreatDirectorConfig config = configManager.current();
        this.governor = new PerformanceGovernor(config.performance());
        this.observations = new PlayerObservationService(PowerEvaluationPipeline.vanilla());

        // Adapters must be loaded into compatibility before the claim selection below, because
        // that selection reads the registry's claim extensions.
        if (config.integrations().enableExternalAdapters()) {
            this.integrationReport = new FabricIntegrationLoader().loadInto(compatibility);
        } else {
            this.integrationReport = new IntegrationLoadReport(List.of());
        }
        this.claimSystemPresent = KNOWN_CLAIM_MODS.stream().anyMatch(modId -> FabricLoader.getInstance().isModLoaded(modId));
        // Claim service priority: a registered claim extension wins, then the conservative
        // fallback when a known claim mod is loaded without an adapter, otherwise the
        // no-claim-system service.
        if (!compatibility.extensions(ClaimProtectionService.EXTENSION_KEY).isEmpty()) {
            this.claims = ClaimProtectionServices.from(compatibility);
        } else if (claimSystemPresent) {
            this.claims = ClaimProtectionServices.conservativeFallback();
        } else {
            this.claims = ClaimProtectionServices.noClaimSystemPresent();
        }
        // Telemetry lands in threatdirector/telemetry/events.jsonl under the directory that
        // server.method_27050(class_5218.field_24188) returns.
        Path telemetryPath = server.method_27050(class_5218.field_24188)
                .resolve("threatdirector")
                .resolve("telemetry")
                .resolve("events.jsonl");
        this.chatDebugLogger = new ChatDebugLogger(server);
        // Enabled flag, queue capacity and flush batch size are read only here, so a later config
        // reload does not rebuild this recorder.
        TelemetryRecorder localTelemetry = TelemetryRecorders.localNdjson(
                config.telemetry().enabled(),
                telemetryPath,
                config.telemetry().queueCapacity(),
                config.telemetry().flushBatchSize()
        );
        // All events the runtime records go through this wrapper, which is given both the local
        // recorder and the chat debug logger.
        this.telemetry = new DebugChatTelemetryRecorder(localTelemetry, chatDebugLogger);
        // The installer and the encounter manager are given the same orderStore instance.
        DirectorAiInstaller aiInstaller = new DirectorAiInstaller(orderStore);
        this.encounters = new EncounterManager(server, observations, orderStore, aiInstaller, telemetry);
        ThreatDirectorMod.LOGGER.info(
                "Threat Director 2.0 runtime started: vanilla={}, modded={}, external integrations={}, claims={}",
                config.vanilla().enabled(), config.modded().enabled(), integrationReport.loadedCount(),
                claimSystemPresent ? "detected" : "none"
        );
    }

    /**
     * Order per tick: the governor is updated every 20 ticks before its limits are read,
     * observations are sampled before encounters tick, then the HUD refresh, the adaptive scan and
     * the telemetry flush follow.
     */
    public void tick() {
        if (closed) {
            return;
        }
        ThreatDirectorConfig config = configManager.current();
        long tick = server.method_3780();
        // While disabled, encounters are released and the HUD cleared on every tick, not just the
        // first; the log line appears only on ticks where disable() reports released encounters.
        if (!config.enabled()) {
            int cleared = encounters.disable(config, tick);
            hud.clear(server);
            if (cleared > 0) {
                ThreatDirectorMod.LOGGER.info("Threat Director disabled by server config; released {} active encounters", cleared);
            }
            return;
        }

        // activeRatio is active encounters over the configured maximum, with the maximum floored
        // at 1 to avoid dividing by zero: 3 active with a maximum of 4 gives 0.75, and 3 active
        // with a maximum of 0 gives 3.0.
        if (tick % 20L == 0L) {
            governor.configure(config.performance());
            double activeRatio = (double)encounters.active().size() / Math.max(1, config.encounter().maxActiveEncounters());
            GovernorUpdate update = governor.update(new LoadSample(
                    tick, server.method_3830(), server.method_3830(), 0.0, activeRatio, activeRatio));
            // A performance.level event is recorded only when the update reports a change.
            if (update.changed()) {
                telemetry.record(TelemetryEvent.now("performance.level", Map.of(
                        "previous", update.previousLevel(), "current", update.currentLevel(),
                        "desired", update.desiredLevel(), "tick", tick)));
            }
        }
        GovernorLimits limits = governor.limits();
        // Unlike activeRatio, planning load is capped at 1.0, so 6 active encounters with a
        // maximum of 4 gives 1.0 rather than 1.5.
        double planningLoad = Math.min(1.0, (double)encounters.active().size()
                / Math.max(1, config.encounter().maxActiveEncounters()));
        observations.sampleAll(server, config, planningLoad);
        // With the director enabled but config.vanillaEnabled() false, encounters are released
        // each tick instead of ticked, and the scan below is skipped too.
        if (config.vanillaEnabled()) {
            encounters.tick(config, limits);
        } else {
            encounters.disable(config, tick);
        }
        // The HUD resyncs every 10 ticks, twice as often as the governor update.
        if (tick % 10L == 0L) {
            refreshHud();
        }
        // scanIntervalTicks must be positive, since tick % 0 throws ArithmeticException; with 100,
        // scans run on ticks 0, 100, 200 and so on.
        if (config.vanillaEnabled() && config.vanilla().adaptiveDirectorEnabled()
                && tick % config.director().scanIntervalTicks() == 0L) {
            encounters.scanForEncounters(config, limits);
        }
        // Flushes every 20 ticks normally but only every 100 once the governor level is 4 or more,
        // making flushes five times rarer at high levels.
        if (telemetry.isEnabled() && tick % (governor.level() >= 4 ? 100L : 20L) == 0L) {
            telemetry.flush();
        }
    }

    /**
     * Every death first records an entity.death event, with entityUuid and attacker added only
     * when non-null, and the LinkedHashMap keeps the attributes in insertion order. The three
     * instanceof checks below are separate ifs, not else-ifs, so every one of them is evaluated
     * for each death.
     */
    public void afterDeath(class_1309 entity, class_1282 source) {
        long tick = server.method_3780();
        Map<String, Object> deathAttributes = new LinkedHashMap<>();
        deathAttributes.put("entity", entity.method_5864().toString());
        deathAttributes.put("tick", tick);
        if (entity.method_5667() != null) {
            deathAttributes.put("entityUuid", entity.method_5667().toString());
        }
        if (source.method_5529() != null) {
            deathAttributes.put("attacker", source.method_5529().method_5864().toString());
        }
        telemetry.record(TelemetryEvent.now("entity.death", deathAttributes));
        if (entity instanceof class_1308 mob) {
            encounters.confirmMobDeath(mob.method_5667());
        }
        // A dying class_3222 is recorded in observations and telemetry before encounters.cancel
        // runs for its UUID at this tick.
        if (entity instanceof class_3222 player) {
            observations.recordDeath(player, tick);
            telemetry.record(TelemetryEvent.now("player.death", Map.of(
                    "player", player.method_5667().toString(), "tick", tick)));
            encounters.cancel(player.method_5667(), tick);
        }
        // A kill is credited only when the victim is a class_1588 and source.method_5529() is a
        // class_3222; kills by any other attacker are not recorded.
        if (entity instanceof class_1588 && source.method_5529() instanceof class_3222 killer) {
            observations.recordKill(killer, tick);
            telemetry.record(TelemetryEvent.now("player.kill", Map.of(
                    "player", killer.method_5667().toString(),
                    "entity", entity.method_5864().toString(),
                    "tick", tick)));
        }
    }

    /**
     * Returns the reloaded config; tick() and the HUD methods pick it up on their next call
     * because they read configManager.current() each time.
     */
    public ThreatDirectorConfig reloadConfig() throws IOException {
        return configManager.reload();
    }

    public MinecraftServer server() {
        return server;
    }

    public ThreatDirectorConfig config() {
        return configManager.current();
    }

    public PlayerObservationService observations() {
        return observations;
    }

    public EncounterManager encounters() {
        return encounters;
    }

    public PerformanceGovernor governor() {
        return governor;
    }

    /**
     * Hides the HUD for everyone when modded mode or the HUD is off in config; otherwise syncs,
     * using operatorSeesHudByDefault as each player's default.
     */
    public void refreshHud() {
        if (!configManager.current().moddedEnabled() || !configManager.current().modded().hud().enabled()) {
            hud.clear(server);
            return;
        }
        hud.sync(server, observations, encounters, this::operatorSeesHudByDefault);
    }

    /**
     * Returns false without storing anything unless modded mode, the HUD and command opt-in are
     * all enabled; on success it resyncs at once instead of waiting for the next 10-tick refresh.
     */
    public boolean setHudEnabled(class_3222 player, boolean enabled) {
        if (!configManager.current().moddedEnabled()
                || !configManager.current().modded().hud().enabled()
                || !configManager.current().modded().hud().allowCommandOptIn()) {
            return false;
        }
        hud.setEnabled(player.method_5667(), enabled);
        refreshHud();
        return true;
    }

    public boolean isHudEnabled(class_3222 player) {
        return hud.isEnabled(player.method_5667(), operatorSeesHudByDefault(player));
    }

    /**
     * The config flag is evaluated first, so the per-player check through
     * server.method_3760().method_14569 runs only when operators see the HUD by default.
     */
    private boolean operatorSeesHudByDefault(class_3222 player) {
        return configManager.current().modded().hud().operatorsSeeByDefault()
                && server.method_3760().method_14569(player.method_7334());
    }

    public CompatibilityRegistry compatibility() {
        return compatibility;
    }

    public IntegrationLoadReport integrationReport() {
        return integrationReport;
    }

    public ClaimProtectionService claims() {
        return claims;
    }

    public boolean claimSystemPresent() {
        return claimSystemPresent;
    }

    public TelemetryRecorder telemetry() {
        return telemetry;
    }

    public ChatDebugLogger chatDebugLogger() {
        return chatDebugLogger;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        // closed is set before anything is shut down, so a repeated call returns at once;
        // telemetry closes last, after the HUD and encounters.
        closed = true;
        hud.close();
        encounters.close();
        telemetry.close();
        ThreatDirectorMod.LOGGER.info("Threat Director runtime stopped");
    }
}
