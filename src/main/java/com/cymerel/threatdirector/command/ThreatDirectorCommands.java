/*
 * Registers the /threatdirector command tree on a Brigadier dispatcher and implements each command
 * as a static handler that reads or changes state held by a ThreatDirectorRuntime. Each executes
 * lambda fetches the runtime from the given Supplier at run time and passes it, the command source
 * and a target player to a handler. Handlers answer through feedback, which returns 1, or error,
 * which returns 0, and that number becomes the command result. Threat readouts and overrides go
 * through threatContext, so a player inside another player's encounter sees and edits that
 * player's shared state. Several state-changing handlers record a "command."-prefixed telemetry
 * event, and only after the change succeeds.
 */
package com.cymerel.threatdirector.command;

import com.cymerel.threatdirector.breach.BreachPlan;
import com.cymerel.threatdirector.breach.BreachPlanner;
import com.cymerel.threatdirector.breach.BreachPolicy;
import com.cymerel.threatdirector.breach.BreachRequest;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;
import com.cymerel.threatdirector.director.EncounterState;
import com.cymerel.threatdirector.encounter.EncounterController;
import com.cymerel.threatdirector.encounter.EncounterManager;
import com.cymerel.threatdirector.encounter.EncounterPressure;
import com.cymerel.threatdirector.localization.LocalizedText;
import com.cymerel.threatdirector.performance.GovernorLimits;
import com.cymerel.threatdirector.power.IntensityBand;
import com.cymerel.threatdirector.role.TacticalRole;
import com.cymerel.threatdirector.server.MinecraftBreachWorldView;
import com.cymerel.threatdirector.server.ModdedClientAccess;
import com.cymerel.threatdirector.server.PlayerDirectorState;
import com.cymerel.threatdirector.server.ThreatDirectorRuntime;
import com.cymerel.threatdirector.tactical.BlockPoint;
import com.cymerel.threatdirector.telemetry.TelemetryEvent;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Holds only static builders and handlers; nothing in it keeps state between command runs except
 * the constant TEST_SCENES array.
 */
public final class ThreatDirectorCommands {
    /** Scene names accepted by the scene test command. */
    private static final String[] TEST_SCENES = {
            "stalking", "positioning", "engaging", "searching", "climax", "relief", "retreating"
    };

    /**
     * Private and empty, so no instance can be created outside the class; every member is used
     * statically.
     */
    private ThreatDirectorCommands() {
    }

    /**
     * Builds the current layout with four subtrees: threat, hud, logging and debug. The Supplier
     * is captured inside each lambda rather than resolved here, so registration may happen before
     * a runtime exists; a command run while the Supplier yields an empty Optional fails inside
     * runtime(). The root requires ModdedClientAccess::canSeeCommands, so a source failing that
     * predicate reaches no subtree, whatever the subtree's own checks.
     */
    public static void register(
            CommandDispatcher<class_2168> dispatcher,
            Supplier<Optional<ThreatDirectorRuntime>> runtime
    ) {
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("threatdirector")
                .requires(ModdedClientAccess::canSeeCommands)
                // The self threat readout needs no permission level; the other subtrees require level 2.
                .then(threatCommand(runtime))
                .then(hudCommand(runtime))
                .then(loggingCommand(runtime))
                .then(debugCommand(runtime));

        // Brigadier's register adds the literal under the dispatcher root and merges it with an
        // existing child of the same name, so if registerLegacy also ran on this dispatcher both
        // trees would end up under one threatdirector node.
        dispatcher.register(root);
    }

    /**
     * Older flat layout that exposes the same handlers directly under threatdirector and also
     * attaches the threat, hud, logging and debug subtrees. Here each state-changing literal
     * carries its own method_9259(2) check, while the self forms of status, intensity, roles,
     * budget, integrations, performance, preset and telemetry carry none, so any source that
     * passes canSeeCommands can run them.
     */
    @Deprecated
    public static void registerLegacy(
            CommandDispatcher<class_2168> dispatcher,
            Supplier<Optional<ThreatDirectorRuntime>> runtime
    ) {
        // The player-argument forms under status and intensity carry the method_9259(2) check, so
        // only the caller's own readout is open; start, cancel, phase and sectors guard the whole
        // literal instead.
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("threatdirector")
                .requires(ModdedClientAccess::canSeeCommands)
                .then(class_2170.method_9247("status")
                        .executes(context -> status(runtime(context.getSource(), runtime), context.getSource(), context.getSource().method_9207()))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .requires(source -> source.method_9259(2))
                                .executes(context -> status(
                                        runtime(context.getSource(), runtime),
                                        context.getSource(),
                                        class_2186.method_9315(context, "player")
                                ))))
                .then(class_2170.method_9247("intensity")
                        .executes(context -> intensity(runtime(context.getSource(), runtime), context.getSource(), context.getSource().method_9207()))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .requires(source -> source.method_9259(2))
                                .executes(context -> intensity(
                                        runtime(context.getSource(), runtime),
                                        context.getSource(),
                                        class_2186.method_9315(context, "player")
                                ))))
                .then(threatCommand(runtime))
                .then(hudCommand(runtime))
                .then(class_2170.method_9247("start")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> start(runtime(context.getSource(), runtime), context.getSource(), context.getSource().method_9207()))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> start(runtime(context.getSource(), runtime), context.getSource(), class_2186.method_9315(context, "player")))))
                .then(class_2170.method_9247("cancel")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> cancel(runtime(context.getSource(), runtime), context.getSource(), context.getSource().method_9207()))
                        .then(class_2170.method_9247("all")
                                .executes(context -> cancelAll(runtime(context.getSource(), runtime), context.getSource())))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> cancel(runtime(context.getSource(), runtime), context.getSource(), class_2186.method_9315(context, "player")))))
                .then(class_2170.method_9247("phase")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9244("state", StringArgumentType.word())
                                .executes(context -> forcePhase(
                                        runtime(context.getSource(), runtime),
                                        context.getSource(),
                                        context.getSource().method_9207(),
                                        StringArgumentType.getString(context, "state")
                                ))
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(context -> forcePhase(
                                                runtime(context.getSource(), runtime),
                                                context.getSource(),
                                                class_2186.method_9315(context, "player"),
                                                StringArgumentType.getString(context, "state")
                                        )))))
                .then(sceneCommand(runtime))
                .then(class_2170.method_9247("roles")
                        .executes(context -> roles(runtime(context.getSource(), runtime), context.getSource(), context.getSource().method_9207())))
                .then(class_2170.method_9247("sectors")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> sectors(runtime(context.getSource(), runtime), context.getSource(), context.getSource().method_9207())))
                .then(class_2170.method_9247("budget")
                        .executes(context -> budget(runtime(context.getSource(), runtime), context.getSource(), context.getSource().method_9207())))
                .then(class_2170.method_9247("breach")
                        .then(class_2170.method_9247("simulate")
                                .requires(source -> source.method_9259(2))
                                .executes(context -> simulateBreach(
                                        runtime(context.getSource(), runtime),
                                        context.getSource(),
                                        context.getSource().method_9207()
                                ))))
                .then(class_2170.method_9247("config")
                        .then(class_2170.method_9247("reload")
                                .requires(source -> source.method_9259(2))
                                .executes(context -> reload(runtime(context.getSource(), runtime), context.getSource()))))
                .then(class_2170.method_9247("integrations")
                        .executes(context -> integrations(runtime(context.getSource(), runtime), context.getSource())))
                .then(class_2170.method_9247("performance")
                        .executes(context -> performance(runtime(context.getSource(), runtime), context.getSource()))
                        .then(class_2170.method_9247("reset")
                                .requires(source -> source.method_9259(2))
                                .executes(context -> resetPerformance(runtime(context.getSource(), runtime), context.getSource()))))
                .then(class_2170.method_9247("preset")
                        .executes(context -> feedback(
                                context.getSource(),
                                "command.threatdirector.preset",
                                runtime(context.getSource(), runtime).config().preset()
                        )))
                .then(class_2170.method_9247("telemetry")
                        .executes(context -> feedback(
                                context.getSource(),
                                "command.threatdirector.telemetry",
                                runtime(context.getSource(), runtime).telemetry().snapshot()
                        )))
                .then(loggingCommand(runtime))
                .then(debugCommand(runtime));
        // Uses the same literal name as register, so both layouts share one root node if both
        // methods are called.
        dispatcher.register(root);
    }

    /**
     * Every child is gated once by the method_9259(2) check on the debug literal: a source that
     * fails it cannot reach any child, which is why the children carry no checks of their own.
     * Each player-argument form lets the caller act on another player instead of the method_9207
     * player of the source. The breach and config literals have no executes of their own, so only
     * "breach simulate" and "config reload" run anything.
     */
    private static LiteralArgumentBuilder<class_2168> debugCommand(
            Supplier<Optional<ThreatDirectorRuntime>> runtime
    ) {
        // The preset and telemetry children have no handler method: they pass the runtime's config
        // preset and telemetry snapshot straight into feedback as the single message argument.
        return class_2170.method_9247("debug")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("status")
                        .executes(context -> status(runtime(context.getSource(), runtime), context.getSource(), context.getSource().method_9207()))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> status(
                                        runtime(context.getSource(), runtime),
                                        context.getSource(),
                                        class_2186.method_9315(context, "player")
                                ))))
                .then(class_2170.method_9247("intensity")
                        .executes(context -> intensity(runtime(context.getSource(), runtime), context.getSource(), context.getSource().method_9207()))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> intensity(
                                        runtime(context.getSource(), runtime),
                                        context.getSource(),
                                        class_2186.method_9315(context, "player")
                                ))))
                .then(class_2170.method_9247("start")
                        .executes(context -> start(runtime(context.getSource(), runtime), context.getSource(), context.getSource().method_9207()))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> start(
                                        runtime(context.getSource(), runtime),
                                        context.getSource(),
                                        class_2186.method_9315(context, "player")
                                ))))
                .then(class_2170.method_9247("cancel")
                        .executes(context -> cancel(runtime(context.getSource(), runtime), context.getSource(), context.getSource().method_9207()))
                        .then(class_2170.method_9247("all")
                                .executes(context -> cancelAll(runtime(context.getSource(), runtime), context.getSource())))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> cancel(
                                        runtime(context.getSource(), runtime),
                                        context.getSource(),
                                        class_2186.method_9315(context, "player")
                                ))))
                .then(class_2170.method_9247("phase")
                        .then(class_2170.method_9244("state", StringArgumentType.word())
                                .executes(context -> forcePhase(
                                        runtime(context.getSource(), runtime),
                                        context.getSource(),
                                        context.getSource().method_9207(),
                                        StringArgumentType.getString(context, "state")
                                ))
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(context -> forcePhase(
                                                runtime(context.getSource(), runtime),
                                                context.getSource(),
                                                class_2186.method_9315(context, "player"),
                                                StringArgumentType.getString(context, "state")
                                        )))))
                .then(sceneCommand(runtime))
                .then(class_2170.method_9247("roles")
                        .executes(context -> roles(runtime(context.getSource(), runtime), context.getSource(), context.getSource().method_9207())))
                .then(class_2170.method_9247("sectors")
                        .executes(context -> sectors(runtime(context.getSource(), runtime), context.getSource(), context.getSource().method_9207())))
                .then(class_2170.method_9247("budget")
                        .executes(context -> budget(runtime(context.getSource(), runtime), context.getSource(), context.getSource().method_9207())))
                .then(class_2170.method_9247("breach")
                        .then(class_2170.method_9247("simulate")
                                .executes(context -> simulateBreach(
                                        runtime(context.getSource(), runtime),
                                        context.getSource(),
                                        context.getSource().method_9207()
                                ))))
                .then(class_2170.method_9247("config")
                        .then(class_2170.method_9247("reload")
                                .executes(context -> reload(runtime(context.getSource(), runtime), context.getSource()))))
                .then(class_2170.method_9247("integrations")
                        .executes(context -> integrations(runtime(context.getSource(), runtime), context.getSource())))
                .then(class_2170.method_9247("performance")
                        .executes(context -> performance(runtime(context.getSource(), runtime), context.getSource()))
                        .then(class_2170.method_9247("reset")
                                .executes(context -> resetPerformance(runtime(context.getSource(), runtime), context.getSource()))))
                .then(class_2170.method_9247("preset")
                        .executes(context -> feedback(
                                context.getSource(),
                                "command.threatdirector.preset",
                                runtime(context.getSource(), runtime).config().preset()
                        )))
                .then(class_2170.method_9247("telemetry")
                        .executes(context -> feedback(
                                context.getSource(),
                                "command.threatdirector.telemetry",
                                runtime(context.getSource(), runtime).telemetry().snapshot()
                        )));
    }

    /**
     * The bare logging literal and "logging status" both run loggingStatus for the caller's own
     * player, while on and off run setLogging with true or false. The whole subtree sits behind
     * the method_9259(2) check on the logging literal, and each player-argument form inherits it.
     * The parameter is named supplier but is used exactly like runtime in the other builders.
     */
    private static LiteralArgumentBuilder<class_2168> loggingCommand(
            Supplier<Optional<ThreatDirectorRuntime>> supplier
    ) {
        return class_2170.method_9247("logging")
                .requires(source -> source.method_9259(2))
                .executes(context -> loggingStatus(
                        runtime(context.getSource(), supplier),
                        context.getSource(),
                        context.getSource().method_9207()
                ))
                .then(class_2170.method_9247("status")
                        .executes(context -> loggingStatus(
                                runtime(context.getSource(), supplier),
                                context.getSource(),
                                context.getSource().method_9207()
                        ))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> loggingStatus(
                                        runtime(context.getSource(), supplier),
                                        context.getSource(),
                                        class_2186.method_9315(context, "player")
                                ))))
                .then(class_2170.method_9247("on")
                        .executes(context -> setLogging(
                                runtime(context.getSource(), supplier),
                                context.getSource(),
                                context.getSource().method_9207(),
                                true
                        ))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> setLogging(
                                        runtime(context.getSource(), supplier),
                                        context.getSource(),
                                        class_2186.method_9315(context, "player"),
                                        true
                                ))))
                .then(class_2170.method_9247("off")
                        .executes(context -> setLogging(
                                runtime(context.getSource(), supplier),
                                context.getSource(),
                                context.getSource().method_9207(),
                                false
                        ))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> setLogging(
                                        runtime(context.getSource(), supplier),
                                        context.getSource(),
                                        class_2186.method_9315(context, "player"),
                                        false
                                ))));
    }

    /**
     * Only the bare threat literal is open to every source that reaches the root, and it reads the
     * caller's own threat; naming a player, set and clear all need method_9259(2), and the player
     * children under set and clear inherit it. DoubleArgumentType.doubleArg(0.0, 100.0) rejects a
     * value such as 150 while parsing, before setThreat runs; setThreat still checks the same
     * range itself.
     */
    private static LiteralArgumentBuilder<class_2168> threatCommand(
            Supplier<Optional<ThreatDirectorRuntime>> runtime
    ) {
        return class_2170.method_9247("threat")
                .executes(context -> threat(runtime(context.getSource(), runtime), context.getSource(), context.getSource().method_9207()))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .requires(source -> source.method_9259(2))
                        .executes(context -> threat(runtime(context.getSource(), runtime), context.getSource(), class_2186.method_9315(context, "player"))))
                .then(class_2170.method_9247("set")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9244("value", DoubleArgumentType.doubleArg(0.0, 100.0))
                                .executes(context -> setThreat(
                                        runtime(context.getSource(), runtime),
                                        context.getSource(),
                                        context.getSource().method_9207(),
                                        DoubleArgumentType.getDouble(context, "value")
                                ))
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(context -> setThreat(
                                                runtime(context.getSource(), runtime),
                                                context.getSource(),
                                                class_2186.method_9315(context, "player"),
                                                DoubleArgumentType.getDouble(context, "value")
                                        )))))
                .then(class_2170.method_9247("clear")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> clearThreat(
                                runtime(context.getSource(), runtime),
                                context.getSource(),
                                context.getSource().method_9207()
                        ))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> clearThreat(
                                        runtime(context.getSource(), runtime),
                                        context.getSource(),
                                        class_2186.method_9315(context, "player")
                                ))));
    }

    /**
     * The word argument suggests the seven TEST_SCENES names but accepts any single word;
     * forceScene rejects unknown words through testScene and lists TEST_SCENES in the error. The
     * scene literal is gated by method_9259(2), so the check holds whether it is reached from
     * debug or from the legacy root.
     */
    private static LiteralArgumentBuilder<class_2168> sceneCommand(
            Supplier<Optional<ThreatDirectorRuntime>> runtime
    ) {
        return class_2170.method_9247("scene")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("state", StringArgumentType.word())
                        .suggests((context, builder) -> class_2172.method_9253(TEST_SCENES, builder))
                        .executes(context -> forceScene(
                                runtime(context.getSource(), runtime),
                                context.getSource(),
                                context.getSource().method_9207(),
                                StringArgumentType.getString(context, "state")
                        ))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> forceScene(
                                        runtime(context.getSource(), runtime),
                                        context.getSource(),
                                        class_2186.method_9315(context, "player"),
                                        StringArgumentType.getString(context, "state")
                                ))));
    }

    /**
     * Because the hud literal itself requires method_9259(2), every form needs it, including a
     * player switching its own HUD; the repeated checks on the player arguments add no further
     * restriction. Bare hud and hud with a player report status, and on or off change it through
     * setHud.
     */
    private static LiteralArgumentBuilder<class_2168> hudCommand(
            Supplier<Optional<ThreatDirectorRuntime>> runtime
    ) {
        return class_2170.method_9247("hud")
                .requires(source -> source.method_9259(2))
                .executes(context -> hudStatus(runtime(context.getSource(), runtime), context.getSource(), context.getSource().method_9207()))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .requires(source -> source.method_9259(2))
                        .executes(context -> hudStatus(
                                runtime(context.getSource(), runtime),
                                context.getSource(),
                                class_2186.method_9315(context, "player")
                        )))
                .then(class_2170.method_9247("on")
                        .executes(context -> setHud(
                                runtime(context.getSource(), runtime),
                                context.getSource(),
                                context.getSource().method_9207(),
                                true
                        ))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .requires(source -> source.method_9259(2))
                                .executes(context -> setHud(
                                        runtime(context.getSource(), runtime),
                                        context.getSource(),
                                        class_2186.method_9315(context, "player"),
                                        true
                                ))))
                .then(class_2170.method_9247("off")
                        .executes(context -> setHud(
                                runtime(context.getSource(), runtime),
                                context.getSource(),
                                context.getSource().method_9207(),
                                false
                        ))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .requires(source -> source.method_9259(2))
                                .executes(context -> setHud(
                                        runtime(context.getSource(), runtime),
                                        context.getSource(),
                                        class_2186.method_9315(context, "player"),
                                        false
                                ))));
    }

    /**
     * Fetches the runtime from the Supplier on every command run, so a runtime that appears or is
     * replaced after registration is used from then on. When the Optional is empty an
     * IllegalStateException leaves the executes lambda instead of a 0 result.
     */
    private static ThreatDirectorRuntime runtime(
            class_2168 source,
            Supplier<Optional<ThreatDirectorRuntime>> runtime
    ) {
        return runtime.get().orElseThrow(() ->
                new IllegalStateException("Threat Director runtime is not available on this server"));
    }

    /**
     * Combines three sources: the requested player's own state for cooldown and power score, the
     * possibly shared state from threatContext for intensity, band and mode, and pressure computed
     * for the encounter's target player.
     */
    private static int status(ThreatDirectorRuntime runtime, class_2168 source, class_3222 player) {
        PlayerDirectorState state = runtime.observations().state(player.method_5667());
        ThreatContext threat = threatContext(runtime, player);
        Optional<EncounterController> encounter = runtime.encounters().forPlayer(player.method_5667());
        // When the player is in an encounter, pressure is computed for that encounter's target,
        // looked up by UUID through method_3760().method_14602; with no encounter the requested
        // player is used.
        class_3222 pressureTarget = encounter
                .map(value -> runtime.server().method_3760().method_14602(value.targetPlayerId()))
                .orElse(player);
        // The UUID lookup can return null when the target does not resolve to a player, and
        // pressure then falls back to the requested player rather than failing.
        if (pressureTarget == null) {
            pressureTarget = player;
        }
        // Pressure reads the target's own director state, which is the same state threatContext
        // picks when the requested player shares another's encounter.
        PlayerDirectorState pressureState = runtime.observations().state(pressureTarget.method_5667());
        EncounterPressure pressure = EncounterPressure.calculate(
                runtime.config(),
                pressureState,
                pressureTarget
        );
        // Remaining cooldown in the units of method_3780, floored at zero: cooldownUntilTick 1200
        // at a current value of 1000 gives 200, and at 1500 gives 0 rather than -300.
        long cooldown = Math.max(0L, state.cooldownUntilTick() - runtime.server().method_3780());
        // Active encounter text carries the localized phase name and the living count; with no
        // encounter the localized "none" value is shown.
        class_2561 active = encounter
                .map(value -> LocalizedText.of("command.threatdirector.status.encounter",
                        encounterState(value.state()), value.livingCount()))
                .orElseGet(() -> LocalizedText.of("command.threatdirector.value.none"));
        // With an override in place the mode text carries adaptiveIntensity to one decimal, so the
        // value the override replaces stays visible beside the intensity slot.
        class_2561 mode = threat.state().hasIntensityOverride()
                ? LocalizedText.of("command.threatdirector.mode.forced", decimal(threat.state().adaptiveIntensity()))
                : LocalizedText.of("command.threatdirector.mode.adaptive");
        // For a shared threat the forced or adaptive mode text is nested inside the group text, so
        // both facts show in one slot.
        if (threat.groupThreat()) {
            mode = LocalizedText.of("command.threatdirector.mode.group", mode);
        }
        // Arguments are passed by position in this order: name, intensity, band, mode, effective
        // pressure intensity, zone label, power score (0.0 when there is no power report),
        // encounter text and cooldown.
        return feedback(source, "command.threatdirector.status",
                player.method_7334().getName(),
                decimal(threat.state().intensity()),
                intensityBand(threat.state().band()),
                mode,
                decimal(pressure.effectiveIntensity()),
                pressure.zoneLabel(),
                decimal(state.powerReport() == null ? 0.0 : state.powerReport().score()),
                active,
                cooldown);
    }

    /**
     * Unlike status and threat, the numbers come from the requested player's own state with two
     * decimals; a shared threat shows only in groupNote, which names its owner and carries the
     * shared intensity.
     */
    private static int intensity(ThreatDirectorRuntime runtime, class_2168 source, class_3222 player) {
        PlayerDirectorState state = runtime.observations().state(player.method_5667());
        ThreatContext displayedThreat = threatContext(runtime, player);
        // When the threat is not shared, the class_2561.method_43473() value fills the note slot,
        // as it does wherever this class leaves a note out.
        class_2561 groupNote = displayedThreat.groupThreat()
                ? LocalizedText.of("command.threatdirector.intensity.group_note",
                decimal2(displayedThreat.state().intensity()), displayedThreat.ownerName())
                : class_2561.method_43473();
        // Every other figure reads from breakdown or powerReport, so if either is null the shorter
        // no_sample message shows just intensity, override marker and group note.
        if (state.breakdown() == null || state.powerReport() == null) {
            return feedback(source, "command.threatdirector.intensity.no_sample",
                    decimal2(state.intensity()),
                    overrideMarker(state),
                    groupNote);
        }
        // Full readout: current intensity, override marker, adaptive intensity, target intensity,
        // power score, then the breakdown's environment, readiness, distress, load, play time,
        // experience and progression values in that fixed order.
        return feedback(source, "command.threatdirector.intensity",
                decimal2(state.intensity()),
                overrideMarker(state),
                decimal2(state.adaptiveIntensity()),
                decimal2(state.breakdown().targetIntensity()),
                decimal2(state.powerReport().score()),
                decimal2(state.breakdown().environment()),
                decimal2(state.breakdown().readiness()),
                decimal2(state.breakdown().distress()),
                decimal2(state.breakdown().load()),
                decimal2(state.breakdown().playTimeProgress()),
                decimal2(state.breakdown().experienceProgress()),
                decimal2(state.breakdown().progression()),
                groupNote);
    }

    /**
     * Reads through threatContext, so for a player inside another's encounter the intensity, band
     * and mode are the encounter target's, while the first name shown is still the requested
     * player's and the shared note names the owner.
     */
    private static int threat(ThreatDirectorRuntime runtime, class_2168 source, class_3222 player) {
        ThreatContext threat = threatContext(runtime, player);
        PlayerDirectorState state = threat.state();
        // The forced mode text here uses its own key, threat.mode_forced, with the adaptive value
        // to one decimal; the adaptive text shares its key with status.
        class_2561 mode = state.hasIntensityOverride()
                ? LocalizedText.of("command.threatdirector.threat.mode_forced",
                decimal(state.adaptiveIntensity()))
                : LocalizedText.of("command.threatdirector.mode.adaptive");
        class_2561 shared = threat.groupThreat()
                ? LocalizedText.of("command.threatdirector.threat.shared", threat.ownerName())
                : class_2561.method_43473();
        return feedback(source, "command.threatdirector.threat",
                player.method_7334().getName(),
                decimal(state.intensity()),
                intensityBand(state.band()),
                mode,
                shared);
    }

    private static int setThreat(
            ThreatDirectorRuntime runtime,
            class_2168 source,
            class_3222 player,
            double value
    ) {
        // The method keeps its own precondition: NaN and both infinities fail isFinite, and a
        // value such as 100.5 or -1 is rejected with threat_range before any state changes.
        if (!Double.isFinite(value) || value < 0.0 || value > 100.0) {
            return error(source, "command.threatdirector.error.threat_range");
        }
        ThreatContext threat = threatContext(runtime, player);
        PlayerDirectorState state = threat.state();
        // The override is set on the state chosen by threatContext, which is the encounter
        // target's state when the player shares another's encounter; feedback names that owner
        // while telemetry below records the requested player.
        state.setIntensityOverride(value);
        // The HUD is refreshed right after the state change so displays pick up the forced value.
        runtime.refreshHud();
        recordCommand(runtime, "threat.set", player, value);
        // The band is read after the override is set, and the value is echoed to one decimal, so
        // 42 prints as "42.0".
        return feedback(source, "command.threatdirector.threat.set",
                threat.ownerName(), decimal(value), intensityBand(state.band()));
    }

    /**
     * clearIntensityOverride reports whether an override was present. The HUD is refreshed in both
     * cases, but the telemetry event and the cleared message come only when one was removed;
     * otherwise the already_adaptive message names the owner.
     */
    private static int clearThreat(
            ThreatDirectorRuntime runtime,
            class_2168 source,
            class_3222 player
    ) {
        ThreatContext threat = threatContext(runtime, player);
        PlayerDirectorState state = threat.state();
        boolean cleared = state.clearIntensityOverride();
        runtime.refreshHud();
        if (cleared) {
            recordCommand(runtime, "threat.clear", player);
        }
        // The cleared message shows the intensity read after clearing, that is the value now in
        // effect for the owner.
        return cleared
                ? feedback(source, "command.threatdirector.threat.cleared",
                        threat.ownerName(), decimal(state.intensity()))
                : feedback(source, "command.threatdirector.threat.already_adaptive",
                        threat.ownerName());
    }

    /**
     * Reports isHudEnabled for the given player as enabled or hidden; this path changes nothing
     * and records no telemetry.
     */
    private static int hudStatus(ThreatDirectorRuntime runtime, class_2168 source, class_3222 player) {
        return feedback(source, "command.threatdirector.hud.status",
                player.method_7334().getName(),
                enabledHidden(runtime.isHudEnabled(player)));
    }

    private static int setHud(
            ThreatDirectorRuntime runtime,
            class_2168 source,
            class_3222 player,
            boolean enabled
    ) {
        // setHudEnabled returns false when the change is refused; the command then fails with
        // hud_disabled and records nothing.
        if (!runtime.setHudEnabled(player, enabled)) {
            return error(source, "command.threatdirector.error.hud_disabled");
        }
        // The action becomes "hud.on" or "hud.off", recorded under the event name "command.hud.on"
        // or "command.hud.off".
        recordCommand(runtime, enabled ? "hud.on" : "hud.off", player);
        return feedback(source, "command.threatdirector.hud.set",
                enabledHidden(enabled), player.method_7334().getName());
    }

    private static int loggingStatus(
            ThreatDirectorRuntime runtime,
            class_2168 source,
            class_3222 player
    ) {
        // The enabled flag is looked up by the player's UUID, and the logger's overall status
        // value is shown alongside it.
        boolean enabled = runtime.chatDebugLogger().isEnabled(player.method_5667());
        return feedback(source, "command.threatdirector.logging.status",
                activeInactive(enabled), player.method_7334().getName(),
                runtime.chatDebugLogger().status());
    }

    private static int setLogging(
            ThreatDirectorRuntime runtime,
            class_2168 source,
            class_3222 player,
            boolean enabled
    ) {
        // Two gates, in this order: with operatorChatLoggingEnabled off the command fails with
        // logging_disabled before the logger is touched; then setEnabled returning false fails
        // with logging_op_only.
        if (!runtime.config().telemetry().operatorChatLoggingEnabled()) {
            return error(source, "command.threatdirector.error.logging_disabled");
        }
        if (!runtime.chatDebugLogger().setEnabled(player, enabled)) {
            return error(source, "command.threatdirector.error.logging_op_only");
        }
        // Telemetry is recorded only after both gates have passed.
        recordCommand(runtime, enabled ? "logging.on" : "logging.off", player);
        return feedback(source, "command.threatdirector.logging.set",
                enabledDisabled(enabled), player.method_7334().getName());
    }

    /**
     * forceStart receives the current config and governor limits. On success the reply shows
     * encounter id, member count and threat budget and a "command.debug.start" event is recorded;
     * on failure the result's reason goes into the encounter_start error.
     */
    private static int start(ThreatDirectorRuntime runtime, class_2168 source, class_3222 player) {
        EncounterManager.StartResult result = runtime.encounters().forceStart(
                player,
                runtime.config(),
                runtime.governor().limits()
        );
        if (result.started()) {
            recordCommand(runtime, "debug.start", player);
        }
        return result.started()
                ? feedback(source, "command.threatdirector.encounter.started", result.encounterId(), result.members(), result.threatBudget())
                : error(source, "command.threatdirector.error.encounter_start", result.reason());
    }

    private static int cancel(ThreatDirectorRuntime runtime, class_2168 source, class_3222 player) {
        // The encounter is cancelled by player UUID at the current method_3780 value; false means
        // no encounter was found for the player, which becomes no_player_encounter.
        boolean cancelled = runtime.encounters().cancel(player.method_5667(), runtime.server().method_3780());
        if (cancelled) {
            recordCommand(runtime, "debug.cancel", player);
        }
        return cancelled
                ? feedback(source, "command.threatdirector.encounter.relief")
                : error(source, "command.threatdirector.error.no_player_encounter");
    }

    private static int cancelAll(ThreatDirectorRuntime runtime, class_2168 source) {
        // cancelAll returns how many encounters it ended; the reply succeeds even when the count
        // is 0, and no telemetry is recorded for this form.
        int count = runtime.encounters().cancelAll(runtime.server().method_3780());
        return feedback(source, "command.threatdirector.encounter.relief_all", count);
    }

    /**
     * Accepts any EncounterState constant, not only the TEST_SCENES names, and acts on the
     * encounter found for the requested player.
     */
    private static int forcePhase(
            ThreatDirectorRuntime runtime,
            class_2168 source,
            class_3222 player,
            String rawState
    ) {
        EncounterState state;
        try {
            // Upper-casing with Locale.ROOT turns "climax" into "CLIMAX" whatever the default
            // locale; valueOf throws IllegalArgumentException for a name with no constant, which
            // becomes unknown_phase with the raw text.
            state = EncounterState.valueOf(rawState.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return error(source, "command.threatdirector.error.unknown_phase", rawState);
        }
        // The lookup is by the requested player's UUID, but that encounter's target may be another
        // player.
        EncounterController controller = runtime.encounters().forPlayer(player.method_5667()).orElse(null);
        if (controller == null) {
            return error(source, "command.threatdirector.error.no_player_encounter");
        }
        // forceState receives the current method_3780 value and the intensity of the encounter's
        // target, not of the requested player; false becomes phase_change. This path refreshes no
        // HUD and records no telemetry, unlike forceScene.
        return controller.forceState(state, runtime.server().method_3780(), runtime.observations().state(controller.targetPlayerId()).intensity())
                ? feedback(source, "command.threatdirector.phase.forced", encounterState(state))
                : error(source, "command.threatdirector.error.phase_change");
    }

    private static int forceScene(
            ThreatDirectorRuntime runtime,
            class_2168 source,
            class_3222 player,
            String rawState
    ) {
        // testScene limits the accepted words to the seven TEST_SCENES names, case-insensitively.
        EncounterState requested = testScene(rawState);
        if (requested == null) {
            return error(source, "command.threatdirector.error.unknown_scene",
                    rawState, String.join(", ", TEST_SCENES));
        }

        // Tracks whether this call created the encounter, which adds the "created" note to the
        // reply.
        boolean startedNow = false;
        EncounterController controller = runtime.encounters()
                .forPlayer(player.method_5667()).orElse(null);
        // With no encounter one is started first, with the same config and governor limits as the
        // start command; a failed start returns scene_prepare with its reason.
        if (controller == null) {
            EncounterManager.StartResult result = runtime.encounters().forceStart(
                    player,
                    runtime.config(),
                    runtime.governor().limits()
            );
            if (!result.started()) {
                return error(source, "command.threatdirector.error.scene_prepare", result.reason());
            }
            startedNow = true;
            // The controller is fetched again by the player's UUID after the start; if none is
            // found the command fails with controller_unavailable.
            controller = runtime.encounters().forPlayer(player.method_5667()).orElse(null);
            if (controller == null) {
                return error(source, "command.threatdirector.error.controller_unavailable");
            }
        }

        // Intensity for the scene comes from the encounter target's state, which may belong to
        // another player.
        PlayerDirectorState targetState = runtime.observations()
                .state(controller.targetPlayerId());
        // forceSceneState gets the requested state, the current method_3780 value and that target
        // intensity.
        boolean changed = controller.forceSceneState(
                requested,
                runtime.server().method_3780(),
                targetState.intensity()
        );
        // On false the error names the requested scene; an encounter this call just started is not
        // cancelled here.
        if (!changed) {
            return error(source, "command.threatdirector.error.scene_force", encounterState(requested));
        }
        // The HUD is refreshed only after the scene change succeeds.
        runtime.refreshHud();
        // The action is built from the state's lower-cased name, so CLIMAX is recorded as
        // "command.debug.scene.climax".
        recordCommand(runtime, "debug.scene." + requested.name().toLowerCase(Locale.ROOT), player);
        // The reply names the player, notes a newly created encounter, and shows target intensity
        // to one decimal, living count and total budget.
        return feedback(source, "command.threatdirector.scene.forced",
                encounterState(requested), player.method_7334().getName(),
                startedNow
                        ? LocalizedText.of("command.threatdirector.scene.created")
                        : class_2561.method_43473(),
                decimal(targetState.intensity()), controller.livingCount(),
                controller.budget().total());
    }

    /**
     * Suggestions and the error listing come from TEST_SCENES while acceptance comes from this
     * switch, so both must name the same words. A null input returns null, handled the same way as
     * an unknown word.
     */
    private static EncounterState testScene(String rawState) {
        if (rawState == null) {
            return null;
        }
        // Lower-casing with Locale.ROOT makes "Climax" and "CLIMAX" both match "climax".
        return switch (rawState.toLowerCase(Locale.ROOT)) {
            case "stalking" -> EncounterState.STALKING;
            case "positioning" -> EncounterState.POSITIONING;
            case "engaging" -> EncounterState.ENGAGING;
            case "searching" -> EncounterState.SEARCHING;
            case "climax" -> EncounterState.CLIMAX;
            case "relief" -> EncounterState.RELIEF;
            case "retreating" -> EncounterState.RETREATING;
            default -> null;
        };
    }

    /** Resolve the applied threat, preferring the encounter's primary target when it is another player. */
    private static ThreatContext threatContext(ThreatDirectorRuntime runtime, class_3222 requestedPlayer) {
        // The encounter is looked up by the requested player's UUID.
        EncounterController encounter = runtime.encounters()
                .forPlayer(requestedPlayer.method_5667())
                .orElse(null);
        // The threat is shared only when that encounter's target is someone else; a player who is
        // the target, or is in no encounter, uses its own state with groupThreat false.
        if (encounter != null
                && !encounter.targetPlayerId().equals(requestedPlayer.method_5667())) {
            // The owner is looked up by the target's UUID through method_3760().method_14602.
            class_3222 primary = runtime.server().method_3760().method_14602(encounter.targetPlayerId());
            // When the target does not resolve to a player, the owner name falls back to the
            // target UUID's string form.
            String ownerName = primary == null
                    ? encounter.targetPlayerId().toString()
                    : primary.method_7334().getName();
            return new ThreatContext(
                    runtime.observations().state(encounter.targetPlayerId()),
                    ownerName,
                    true);
        }
        return new ThreatContext(
                runtime.observations().state(requestedPlayer.method_5667()),
                requestedPlayer.method_7334().getName(),
                false);
    }

    /**
     * The director state whose threat applies to a player, the name of its owner and whether it is
     * shared through another player's encounter.
     */
    private record ThreatContext(
            PlayerDirectorState state,
            String ownerName,
            boolean groupThreat) {
    }

    private static int roles(ThreatDirectorRuntime runtime, class_2168 source, class_3222 player) {
        // The encounter is found by the requested player's UUID, and each entry of the blackboard
        // role map is listed.
        EncounterController controller = runtime.encounters().forPlayer(player.method_5667()).orElse(null);
        if (controller == null) {
            return error(source, "command.threatdirector.error.no_active_encounter");
        }
        // Each entry prints as the first eight characters of its key's string form, an equals sign
        // and the role, joined by ", "; an empty map gives an empty list.
        String roles = controller.blackboard().roles().entrySet().stream()
                .map(entry -> entry.getKey().toString().substring(0, 8) + "=" + entry.getValue())
                .collect(Collectors.joining(", "));
        return feedback(source, "command.threatdirector.roles", roles);
    }

    private static int sectors(ThreatDirectorRuntime runtime, class_2168 source, class_3222 player) {
        // Without an encounter for the requested player the command fails with
        // no_active_encounter.
        EncounterController controller = runtime.encounters().forPlayer(player.method_5667()).orElse(null);
        if (controller == null) {
            return error(source, "command.threatdirector.error.no_active_encounter");
        }
        // For each tactical position, method_14199 on the player's method_51469 world is called
        // with the class_2398.field_11207 value, the position raised by 0.5 on field_1351, and the
        // fixed numbers 6, 0.2, 0.4, 0.2 and 0.01.
        controller.blackboard().tacticalPositions().values().forEach(position ->
                player.method_51469().method_14199(
                        class_2398.field_11207,
                        position.field_1352,
                        position.field_1351 + 0.5,
                        position.field_1350,
                        6,
                        0.2,
                        0.4,
                        0.2,
                        0.01
                ));
        // The reply reports how many tactical positions the blackboard holds.
        return feedback(source, "command.threatdirector.sectors", controller.blackboard().tacticalPositions().size());
    }

    private static int budget(ThreatDirectorRuntime runtime, class_2168 source, class_3222 player) {
        // Without an encounter for the requested player the command fails with
        // no_active_encounter.
        EncounterController controller = runtime.encounters().forPlayer(player.method_5667()).orElse(null);
        if (controller == null) {
            return error(source, "command.threatdirector.error.no_active_encounter");
        }
        // Shows the budget fields in fixed order: total, base total, reinforcement reserve, spent
        // on mobs, retired mob threat, reserved for patterns and remaining.
        return feedback(source, "command.threatdirector.budget",
                controller.budget().total(),
                controller.budget().baseTotal(),
                controller.budget().reinforcementReserve(),
                controller.budget().spentOnMobs(),
                controller.budget().retiredMobThreat(),
                controller.budget().reservedForPatterns(),
                controller.budget().remaining());
    }

    /**
     * Builds a BreachRequest around the player's block position and runs it through a
     * BreachPlanner against the live world view. Only the resulting plan is reported; the planner
     * and request are used once per call.
     */
    private static int simulateBreach(ThreatDirectorRuntime runtime, class_2168 source, class_3222 player) {
        ThreatDirectorConfig config = runtime.config();
        // With breach simulation disabled in config the command fails before any encounter or
        // world lookup.
        if (!config.breachSimulation().enabled()) {
            return error(source, "command.threatdirector.error.breach_disabled");
        }
        EncounterController controller = runtime.encounters().forPlayer(player.method_5667()).orElse(null);
        // With no encounter the simulation assumes the ENGAGING phase; otherwise it uses the
        // encounter's current state.
        EncounterState phase = controller == null ? EncounterState.ENGAGING : controller.state();
        BlockPoint target = point(player.method_24515());
        // Without an encounter the start sits four blocks along the first coordinate: a player at
        // (10, 64, -3) gives (14, 64, -3). With one, the first role key that method_14190 resolves
        // in the player's world supplies the start, in the map's iteration order, and the same
        // offset point is the fallback.
        BlockPoint start = controller == null
                ? new BlockPoint(target.x() + 4, target.y(), target.z())
                : controller.blackboard().roles().keySet().stream()
                .map(player.method_51469()::method_14190)
                .filter(java.util.Objects::nonNull)
                .findFirst()
                .map(entity -> point(entity.method_24515()))
                .orElse(new BlockPoint(target.x() + 4, target.y(), target.z()));
        // Intensity comes from the requesting player's own state, not from a shared group threat.
        // The literal values 5_000, 8.0, 4 and 32_768 (the visited-node cap) are fixed for this
        // command and not read from config.
        BreachRequest request = new BreachRequest(
                start,
                target,
                runtime.observations().state(player.method_5667()).intensity(),
                config.director().minimumIntensity(),
                phase,
                TacticalRole.BREACHER,
                BreachPolicy.SOFT_BLOCKS_ONLY,
                true,
                true,
                true,
                config.breachSimulation().maxBlocksInPlan(),
                5_000,
                config.breachSimulation().maxBlockHardness(),
                8.0,
                config.breachSimulation().maxRayDistance(),
                4,
                32_768
        );
        // A new planner is created for each call. The world view receives the spawn protection
        // radius.
        BreachPlan plan = new BreachPlanner().simulate(request,
                new MinecraftBreachWorldView(player.method_51469(), runtime.claims(),
                        config.breachSimulation().spawnProtectionRadius(), runtime.claimSystemPresent()));
        // Reply fields: decision, reason, blocks required, budget cost, protection, whether the
        // plan is safe, and visited node count.
        return feedback(source, "command.threatdirector.breach",
                plan.decision(), plan.reason(), plan.blocksRequired(), plan.budgetCost(),
                plan.protection(), yesNo(plan.safe()), plan.visitedNodes());
    }

    private static int reload(ThreatDirectorRuntime runtime, class_2168 source) {
        try {
            // The reloaded config returned by reloadConfig supplies the preset shown on success.
            ThreatDirectorConfig config = runtime.reloadConfig();
            return feedback(source, "command.threatdirector.config.reloaded", config.preset());
        } catch (java.io.IOException | RuntimeException exception) {
            return error(source, "command.threatdirector.error.config_rejected", exception.getMessage());
        }
    }

    private static int integrations(ThreatDirectorRuntime runtime, class_2168 source) {
        // Typed as Object because it holds either the localized "none" text or a comma-joined
        // string of integration ids.
        Object ids = runtime.compatibility().integrationIds().isEmpty()
                ? LocalizedText.of("command.threatdirector.value.none")
                : String.join(", ", runtime.compatibility().integrationIds());
        // Also shows the integration report's failed count and whether a claim system is present.
        return feedback(source, "command.threatdirector.integrations",
                ids, runtime.integrationReport().failedCount(), yesNo(runtime.claimSystemPresent()));
    }

    private static int performance(ThreatDirectorRuntime runtime, class_2168 source) {
        // Shows governor level, method_3830 to two decimals, decision interval, candidate limit,
        // active encounter count, whether new encounters are allowed, and the configured planner
        // operation and work budget limits.
        GovernorLimits limits = runtime.governor().limits();
        return feedback(source, "command.threatdirector.performance",
                limits.level(), decimal2(runtime.server().method_3830()), limits.decisionIntervalTicks(),
                limits.candidateLimit(), runtime.encounters().active().size(), yesNo(limits.allowNewEncounters()),
                runtime.config().performance().maxPlannerOperationsPerTick(),
                runtime.config().performance().workBudgetMicrosPerTick());
    }

    private static int resetPerformance(ThreatDirectorRuntime runtime, class_2168 source) {
        // The level is read before reset so the reply reports the level that was replaced.
        int previous = runtime.governor().level();
        // The governor is reset at the current method_3780 value.
        runtime.governor().reset(runtime.server().method_3780());
        return feedback(source, "command.threatdirector.performance.reset", previous);
    }

    private static BlockPoint point(class_2338 position) {
        // Copies the three coordinate getters of the class_2338 into a BlockPoint in x, y, z
        // order, as the BlockPoint constructor takes them.
        return new BlockPoint(position.method_10263(), position.method_10264(), position.method_10260());
    }

    private static int feedback(class_2168 source, String key, Object... arguments) {
        // The text is built inside a Supplier, so it is only produced when the source asks for it;
        // the false argument is passed on unchanged.
        source.method_9226(() -> LocalizedText.of(key, arguments), false);
        // Returning 1 makes the command count as successful.
        return 1;
    }

    /**
     * Event name is "command." plus the action, for example "command.threat.clear". Map.of builds
     * an immutable map and throws on null values, so player UUID and tick must be present.
     */
    private static void recordCommand(ThreatDirectorRuntime runtime, String action, class_3222 player) {
        runtime.telemetry().record(TelemetryEvent.now("command." + action, Map.of(
                "player", player.method_5667().toString(),
                "serverTick", runtime.server().method_3780()
        )));
    }

    /**
     * Same event as the plain form with an extra "value" entry; setThreat passes the requested
     * value, for example 75.0 under "command.threat.set".
     */
    private static void recordCommand(
            ThreatDirectorRuntime runtime,
            String action,
            class_3222 player,
            double value
    ) {
        runtime.telemetry().record(TelemetryEvent.now("command." + action, Map.of(
                "player", player.method_5667().toString(),
                "value", value,
                "serverTick", runtime.server().method_3780()
        )));
    }

    private static int error(class_2168 source, String key, Object... arguments) {
        // Sends the localized message through method_9213 rather than through feedback's path.
        source.method_9213(LocalizedText.of(key, arguments));
        // Returning 0 makes the command count as failed.
        return 0;
    }

    private static String decimal(double value) {
        // Locale.ROOT keeps a period as the decimal separator in every default locale; 3.14159
        // formats as "3.1".
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static String decimal2(double value) {
        // Two decimals for detailed readouts; 3.14159 formats as "3.14".
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static class_2561 overrideMarker(PlayerDirectorState state) {
        // Shows the forced marker only while an override is in place; otherwise the method_43473
        // value fills the slot.
        return state.hasIntensityOverride()
                ? LocalizedText.of("command.threatdirector.value.forced_marker")
                : class_2561.method_43473();
    }

    private static class_2561 intensityBand(IntensityBand band) {
        // Builds the key from the band's lower-cased constant name under
        // "value.threatdirector.intensity_band.".
        return LocalizedText.of("value.threatdirector.intensity_band." + band.name().toLowerCase(Locale.ROOT));
    }

    private static class_2561 encounterState(EncounterState state) {
        // Builds the key from the lower-cased constant name, so CLIMAX becomes
        // "value.threatdirector.encounter_state.climax".
        return LocalizedText.of("value.threatdirector.encounter_state." + state.name().toLowerCase(Locale.ROOT));
    }

    private static class_2561 enabledHidden(boolean enabled) {
        // Used for the HUD: false shows as "hidden" rather than "disabled".
        return LocalizedText.of(enabled
                ? "command.threatdirector.value.enabled" : "command.threatdirector.value.hidden");
    }

    private static class_2561 enabledDisabled(boolean enabled) {
        // Used for chat logging, where false shows as "disabled".
        return LocalizedText.of(enabled
                ? "command.threatdirector.value.enabled" : "command.threatdirector.value.disabled");
    }

    private static class_2561 activeInactive(boolean active) {
        // Used for the logging status readout of a single player.
        return LocalizedText.of(active
                ? "command.threatdirector.value.active" : "command.threatdirector.value.inactive");
    }

    private static class_2561 yesNo(boolean value) {
        // Maps a boolean to the localized yes or no value for readouts such as breach safety and
        // claim system presence.
        return LocalizedText.of(value
                ? "command.threatdirector.value.yes" : "command.threatdirector.value.no");
    }
}
