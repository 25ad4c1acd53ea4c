/*
 * Keeps the registry of running encounters and drives their whole lifecycle: a periodic scan or an
 * administrative request starts them, tick advances them, and finish, disable or close removes
 * them. A start checks eligibility, sizes a ThreatBudget from EncounterPressure and the nearby
 * player count, and asks EncounterPopulationService for members. It then claims those members in
 * MobOwnershipIndex and only then builds an EncounterController, rolling the population back if a
 * later step fails. The encounters map, the player index and the ownership index are always
 * changed together. The planner budget fields are refreshed once per server tick and drawn down by
 * scanning, controller ticks and reinforcement waves.
 */
package com.cymerel.threatdirector.encounter;

import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.ai.DirectorAiInstaller;
import com.cymerel.threatdirector.ai.MobOrderStore;
import com.cymerel.threatdirector.budget.ThreatBudget;
import com.cymerel.threatdirector.budget.ThreatCostRegistry;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;
import com.cymerel.threatdirector.director.EncounterTransition;
import com.cymerel.threatdirector.performance.GovernorLimits;
import com.cymerel.threatdirector.server.PlayerDirectorState;
import com.cymerel.threatdirector.server.PlayerObservationService;
import com.cymerel.threatdirector.telemetry.TelemetryEvent;
import com.cymerel.threatdirector.telemetry.TelemetryRecorder;
import com.cymerel.threatdirector.trait.MobTraitRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.class_1267;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Owns the bounded registry of active encounters and their idempotent lookup indices. */
public final class EncounterManager {
    /** Keeps administrative startup lookups useful even when the normal player-tick budget is tiny. */
    private static final long ADMINISTRATIVE_MIN_WORK_BUDGET_MICROS = 250_000L;
    private final MinecraftServer server;
    private final PlayerObservationService observations;
    private final MobOrderStore orderStore;
    private final DirectorAiInstaller aiInstaller;
    private final TelemetryRecorder telemetry;
    /**
     * Running controllers keyed by encounter id; the only place a controller is reachable from
     * once started.
     */
    private final Map<UUID, EncounterController> encounters = new HashMap<>();
    /**
     * Maps only each encounter's primary target player to its encounter id, so forPlayer must scan
     * controllers for other participants.
     */
    private final Map<UUID, UUID> encounterByPlayer = new HashMap<>();
    /**
     * Global mob-to-encounter claims, consulted before every population so no mob is counted by
     * two encounters.
     */
    private final MobOwnershipIndex mobOwnership = new MobOwnershipIndex();
    /**
     * Copy-on-write so a listener can unregister through the AutoCloseable returned by
     * addTransitionListener while recordTransition is iterating.
     */
    private final List<Consumer<EncounterTransition>> transitionListeners = new CopyOnWriteArrayList<>();
    /**
     * Rotating start position for tick's sorted controller list, so the same controller does not
     * always get first use of the shared planner budget.
     */
    private int plannerScheduleCursor;
    /**
     * Starts at Long.MIN_VALUE so the first ensurePlanningBudget call always refreshes the budget.
     */
    private long planningBudgetTick = Long.MIN_VALUE;
    /**
     * Planner operations still available this server tick; shared by scanForEncounters, tick and
     * reinforce.
     */
    private int remainingPlanningOperations;
    /**
     * System.nanoTime deadline for this tick's planner work, set by ensurePlanningBudget.
     */
    private long planningDeadlineNanos;

    /**
     * Only stores collaborators; no scanning or ticking happens until the caller invokes
     * scanForEncounters or tick.
     */
    public EncounterManager(
            MinecraftServer server,
            PlayerObservationService observations,
            MobOrderStore orderStore,
            DirectorAiInstaller aiInstaller,
            TelemetryRecorder telemetry) {
        this.server = server;
        this.observations = observations;
        this.orderStore = orderStore;
        this.aiInstaller = aiInstaller;
        this.telemetry = telemetry;
    }

    /**
     * Walks online players in list order and starts at most one encounter per call, because the
     * loop breaks after the first successful start. It also stops early at the controller cap or
     * when the per-tick planner budget runs out.
     */
    public void scanForEncounters(ThreatDirectorConfig config, GovernorLimits limits) {
        if (!config.enabled() || !limits.allowNewEncounters()) {
            return;
        }
        // Scales the configured cap by the governor factor and rounds down, never below one; for
        // example 4 × 0.6 = 2.4 gives 2, and 4 × 0.1 = 0.4 still gives 1.
        int maximumControllers = Math.max(1, (int) Math.floor(config.encounter().maxActiveEncounters()
                * limits.activeControllerFactor()));
        if (encounters.size() >= maximumControllers) {
            return;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            // Rechecked per player so a cap reached mid-loop stops further work.
            if (encounters.size() >= maximumControllers) {
                break;
            }
            // When server.method_3724() holds, only the player for which isIntegratedHost holds is
            // considered for automatic starts.
            if (server.method_3724() && !isIntegratedHost(player)) {
                continue;
            }
            PlayerDirectorState state = observations.state(player.method_5667());
            // Called with forced false; start runs the same check again, so the scan only saves
            // work and does not decide alone.
            Optional<String> rejection = eligibilityRejection(player, state, config, false);
            if (rejection.isPresent()) {
                continue;
            }
            // Within a group radius only one eligible player, the preferred one, may anchor an
            // automatic encounter, which keeps a group from getting several starts.
            if (!isPreferredGroupTarget(player, config)) {
                continue;
            }
            var pressure = EncounterPressure.calculate(config, state, player);
            // Random gate: the player is skipped whenever the random draw exceeds the pressure's
            // encounter chance.
            if (player.method_6051().method_43058() > pressure.encounterChance()) {
                continue;
            }
            // Refreshes the tick budget if needed; zero means the deadline has passed or
            // operations are spent, so no later player could be planned either and the loop ends.
            int plannerBudget = availablePlanningBudget(config);
            if (plannerBudget <= 0) {
                break;
            }
            // Passes the deadline just set by ensurePlanningBudget, and forced is false, so start
            // deducts the operations it uses from the shared pool.
            StartResult result = start(player, state, config, limits, false, plannerBudget, planningDeadlineNanos,
                    Set.of());
            if (result.started()) {
                break;
            }
        }
    }

    /** Administrative starts still respect current health, spawn and ownership safety locks. */
    public StartResult forceStart(class_3222 player, ThreatDirectorConfig config, GovernorLimits limits) {
        // Delegates with an empty required-participant set.
        return forceStartExternal(player, config, limits, Set.of());
    }

    /** Reserves and recruits against a fresh, identity-safe participant snapshot. */
    public StartResult forceStartExternal(class_3222 player, ThreatDirectorConfig config, GovernorLimits limits,
            Set<UUID> requiredParticipantIds) {
        // Unlike the automatic scan, an administrative start is also refused while the governor is
        // in vanilla-only mode.
        if (!limits.allowNewEncounters() || limits.vanillaOnly()) {
            return StartResult.rejected("performance governor level " + limits.level()
                    + " is not accepting new encounters; use /threatdirector performance reset only after checking server load");
        }
        // Same floor-and-clamp cap as scanForEncounters, so forced starts cannot exceed it either.
        int maximumControllers = Math.max(1, (int) Math.floor(config.encounter().maxActiveEncounters()
                * limits.activeControllerFactor()));
        if (encounters.size() >= maximumControllers) {
            return StartResult.rejected("active encounter safety cap has been reached");
        }
        // Not drawn from remainingPlanningOperations; start is called with forced true, so an
        // administrative start neither needs nor depletes the shared per-tick pool.
        int plannerBudget = administrativePlanningBudget(config);
        if (plannerBudget <= 0) {
            return StartResult.rejected("planner work budget is exhausted for this tick");
        }
        // A null participant set becomes empty; Set.copyOf also takes a snapshot, so later changes
        // to the caller's set cannot affect recruitment.
        return start(player,
                observations.state(player.method_5667()),
                config,
                limits,
                true,
                plannerBudget,
                administrativePlanningDeadline(config),
                Set.copyOf(requiredParticipantIds == null ? Set.of() : requiredParticipantIds));
    }

    /**
     * Runs one start attempt from eligibility to registration and returns either the first
     * rejection reason or the new encounter's id, size and budget. Every rejection before the
     * ownership claim leaves no state behind, and every failure after population undoes the
     * population.
     */
    private StartResult start(class_3222 player, PlayerDirectorState state, ThreatDirectorConfig config,
            GovernorLimits limits, boolean forced, int plannerOperationBudget, long plannerDeadlineNanos,
            Set<UUID> requiredParticipantIds) {
        Optional<String> rejection = eligibilityRejection(player, state, config, forced);
        if (rejection.isPresent()) {
            return StartResult.rejected(rejection.get());
        }
        // Forced starts replace the observed intensity through forcedStartIntensity; automatic
        // starts use the player's current intensity unchanged.
        double baseIntensity = forced
                ? forcedStartIntensity(state, config.director().minimumIntensity())
                : state.intensity();
        EncounterPressure pressure = EncounterPressure.calculate(
                config,
                baseIntensity,
                state.hasIntensityOverride(),
                EncounterPressure.Context.from(player));
        double intensity = pressure.effectiveIntensity();
        // At least 1, and feeds the diminishing group multiplier that scales both the mob cap and
        // the budget.
        int nearbyPlayers = nearbySurvivalPlayerCount(player, config);
        double groupMultiplier = ThreatBudget.diminishingGroupMultiplier(
                nearbyPlayers,
                config.multiplayer().additionalPlayerScale(),
                config.multiplayer().maxGroupMultiplier());
        int effectiveHardCap = ThreatBudget.scaledMobCap(
                pressure.mobCap(), config.encounter().hardMaxMobs(), groupMultiplier);
        // Share of the base mob cap that planned reinforcement waves could add, capped at 1.0; for
        // example 3 per wave × 2 waves over a cap of 8 gives 0.75, while 5 × 3 over 10 clamps to
        // 1.0, and no reinforcements gives 0.0.
        double projectedReserveFraction = pressure.reinforcementSize() <= 0 ? 0.0
                : Math.min(1.0, (double) pressure.reinforcementSize() * pressure.maximumReinforcementWaves()
                        / Math.max(1, pressure.mobCap()));
        ThreatBudget budget = ThreatBudget.forIntensity(
                intensity, effectiveHardCap, limits.threatBudgetFactor(), 0, groupMultiplier,
                projectedReserveFraction);
        int minimumMembers = pressure.minimumMobs();
        // Rejects before any world work when the budget's mob cap cannot even hold the minimum
        // horde size.
        if (budget.mobCountCap() < minimumMembers) {
            return StartResult.rejected("threat budget mob cap " + budget.mobCountCap()
                    + " is below the contextual minimum " + minimumMembers);
        }
        UUID encounterId = UUID.randomUUID();
        ThreatCostRegistry costs = costRegistry(config);
        // Cheapest configured threat cost among allowed mobs, converted to integer milli-threat by
        // ×1000 and rounding, so 0.75 becomes 750. Ids without a cost, or costs that round to zero
        // or below, are ignored; if none remain the result is Integer.MAX_VALUE.
        int cheapestAllowedCost = config.encounter().allowedMobIds().stream()
                .map(config.encounter().threatCosts()::get)
                .filter(Objects::nonNull)
                .mapToInt(cost -> (int) Math.round(cost.doubleValue() * 1_000.0))
                .filter(cost -> cost > 0)
                .min()
                .orElse(Integer.MAX_VALUE);
        // The long multiply avoids int overflow; with a cheapest cost of 750 and a minimum of 4,
        // the start needs 3000 milli-threat of remaining budget.
        if (cheapestAllowedCost == Integer.MAX_VALUE
                || (long) cheapestAllowedCost * minimumMembers > budget.remaining()) {
            return StartResult.rejected("contextual horde is unaffordable: minimum=" + minimumMembers
                    + ", available=" + budget.remaining() + " milli-threat");
        }
        // A fresh service per start, built with the same milli-threat cost table that the
        // affordability check used.
        EncounterPopulationService populationService = new EncounterPopulationService(
                config, costs, MobTraitRegistry.vanillaDefaults());
        // Passes a snapshot of every currently owned mob, the effective hard cap, the minimum size
        // and this start's planner limits.
        EncounterPopulation population = populationService.populate(
                player.method_51469(), player, budget, mobOwnership.ownedMobIds(), effectiveHardCap,
                minimumMembers,
                plannerOperationBudget,
                plannerDeadlineNanos,
                requiredParticipantIds);
        // Only automatic starts charge the shared pool; forced starts ran on their own separate
        // administrative budget.
        if (!forced) {
            consumePlanningOperations(population.planningOperations());
        }
        // The populate step's diagnostics become the rejection text, joined with "; ", or a
        // generic message when it reported none.
        if (!population.meetsMinimum(minimumMembers)) {
            String reason = population.diagnostics().isEmpty()
                    ? "safe population could not be formed"
                    : String.join("; ", population.diagnostics());
            return StartResult.rejected(reason);
        }
        List<UUID> memberIds = population.members().stream().map(member -> member.profile().id()).toList();
        // All members are claimed or none are; a conflict hands the whole population to
        // rollbackPopulation so nothing stays half-registered.
        if (!mobOwnership.claimAll(encounterId, memberIds)) {
            populationService.rollbackPopulation(player.method_51469(), budget, population);
            return StartResult.rejected("encounter population conflicted with global mob ownership");
        }
        long serverTick = server.method_3780();
        EncounterController controller;
        try {
            // The target predicate given to the controller applies isCombatSafe to the primary
            // target and the stricter isActiveCombatTargetEligible, which adds the cooldown check,
            // to everyone else.
            controller = new EncounterController(
                    encounterId,
                    player.method_51469(),
                    player.method_5667(),
                    population,
                    budget,
                    config,
                    orderStore,
                    aiInstaller,
                    candidate -> candidate.method_5667().equals(player.method_5667())
                            ? isCombatSafe(candidate, config)
                            : isActiveCombatTargetEligible(candidate, config),
                    transition -> recordTransition(transition, config),
                    intensity,
                    serverTick);
        } catch (RuntimeException | Error initializationFailure) {
            // Constructor failure of any kind releases the claims and rolls back the population
            // before rethrowing, so no ownership entries outlive a controller that never existed.
            mobOwnership.releaseEncounter(encounterId);
            populationService.rollbackPopulation(player.method_51469(), budget, population);
            throw initializationFailure;
        }
        // Indices are written only after the controller exists, so lookups never see a half-built
        // encounter.
        encounters.put(encounterId, controller);
        encounterByPlayer.put(player.method_5667(), encounterId);
        // Insertion-ordered so telemetry attributes appear in a fixed order; the player UUID is
        // added only when telemetry config allows it.
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("encounter", encounterId.toString());
        attributes.put("intensity", intensity);
        attributes.put("members", population.members().size());
        attributes.put("recruited", population.recruitedCount());
        attributes.put("spawned", population.spawnedCount());
        attributes.put("threatBudget", budget.total());
        attributes.put("baseThreatBudget", budget.baseTotal());
        attributes.put("reinforcementReserve", budget.reinforcementReserve());
        attributes.put("nearbySurvivalPlayers", nearbyPlayers);
        attributes.put("groupMultiplier", groupMultiplier);
        attributes.put("danger", pressure.hazard());
        attributes.put("zone", pressure.zoneLabel());
        attributes.put("minimumPopulation", minimumMembers);
        attributes.put("mobCap", effectiveHardCap);
        attributes.put("integratedHostAnchor", isIntegratedHost(player));
        attributes.put("forced", forced);
        if (config.telemetry().includePlayerUuid()) {
            attributes.put("player", player.method_5845());
        }
        telemetry.record(TelemetryEvent.now("encounter.started", attributes));
        // Locale.ROOT keeps the intensity formatted with one decimal and a dot separator whatever
        // the server locale.
        ThreatDirectorMod.LOGGER.info("Started encounter {} for {} with {} mobs at intensity {}",
                encounterId, player.method_7334().getName(), population.members().size(),
                String.format(Locale.ROOT, "%.1f", intensity));
        return StartResult.started(encounterId, population.members().size(), budget.total());
    }

    /** Advances bounded lifecycle work and starts bounded reinforcement waves. */
    public void tick(ThreatDirectorConfig config, GovernorLimits limits) {
        // Ticks controllers in a rotating, id-sorted order with a budget shared across them, then
        // hands finished ones to finish after the loop. A controller runs on this tick when its
        // target is missing or fails isCombatSafe, when any assigned target fails its check, or on
        // its staggered periodic review.
        long tick = server.method_3780();
        // Vanilla-only mode forces a 20-tick review interval; otherwise the governor's interval
        // with a floor of 1.
        int decisionInterval = limits.vanillaOnly() ? 20 : Math.max(1, limits.decisionIntervalTicks());
        ensurePlanningBudget(config);
        // Local copy of the pool, drawn down per controller and written back into
        // remainingPlanningOperations at the end.
        int shiftPlannerBudget = remainingPlanningOperations;
        long shiftWorkDeadline = planningDeadlineNanos;
        List<EncounterController> finished = new ArrayList<>();
        List<EncounterController> scheduled = new ArrayList<>(encounters.values());
        // Sorting by id makes the order deterministic so the cursor can rotate through it.
        scheduled.sort((first, second) -> first.encounterId().compareTo(second.encounterId()));
        // floorMod keeps the start index valid if the cursor is stale after removals; a cursor of
        // 5 with 3 controllers starts at index 2.
        int firstIndex = scheduled.isEmpty() ? 0 : Math.floorMod(plannerScheduleCursor, scheduled.size());
        boolean scheduledControllerProcessed = false;
        for (int index = 0; index < scheduled.size(); index++) {
            EncounterController controller = scheduled.get((firstIndex + index) % scheduled.size());
            class_3222 target = server.method_3760().method_14602(controller.targetPlayerId());
            // Low health cancels at once; because isCombatSafe also checks health, the same
            // controller is always marked primary-unsafe and ticked this tick.
            boolean urgentLowHealth = target != null
                    && !meetsMinimumHealth(
                            target.method_6032(),
                            target.method_6063(),
                            config.intensity().minimumHealthRatio());
            boolean urgentPrimaryUnsafe = target == null
                    || !isCombatSafe(target, config);
            // An assigned target that is offline, or fails its check, forces processing; the
            // primary target uses isCombatSafe and the others also must not be on cooldown.
            boolean urgentAssignedTargetUnsafe = orderStore.targetPlayerIds(controller.encounterId()).stream()
                    .map(playerId -> server.method_3760().method_14602(playerId))
                    .anyMatch(player -> player == null || (player.method_5667().equals(controller.targetPlayerId())
                            ? !isCombatSafe(player, config) : !isActiveCombatTargetEligible(player, config)));
            PlayerDirectorState playerState = observations.state(controller.targetPlayerId());
            if (urgentLowHealth) {
                controller.cancel(tick, playerState.intensity());
            }
            // Adding the id hash staggers controllers across ticks; with interval 20 and hash 7,
            // review happens on ticks where tick mod 20 is 13, and floorMod handles negative
            // hashes.
            boolean periodicReview = Math.floorMod(tick + controller.encounterId().hashCode(), decisionInterval) == 0L;
            // Collapse and unsafe-state cleanup must never wait for a shared player interval.
            if (urgentPrimaryUnsafe || urgentAssignedTargetUnsafe || periodicReview) {
                scheduledControllerProcessed = true;
                // No planner work is handed out once this tick's work deadline has passed.
                int controllerBudget = System.nanoTime() - shiftWorkDeadline >= 0L ? 0 : shiftPlannerBudget;
                controller.tick(tick, playerState, limits.level(), decisionInterval, controllerBudget);
                // Charges what the controller reports it used, never dropping below zero.
                shiftPlannerBudget = Math.max(0,
                        shiftPlannerBudget - controller.lastPlannerOperationsUsed());
                // Reinforcement is only tried for live encounters with an online target while the
                // governor still allows new encounters.
                if (!controller.finished() && target != null && limits.allowNewEncounters()) {
                    int reinforcementOperations = reinforce(
                            controller, target, playerState, config, limits, tick, shiftPlannerBudget,
                            shiftWorkDeadline);
                    shiftPlannerBudget = Math.max(0, shiftPlannerBudget - reinforcementOperations);
                }
                // Drops ownership of mobs the controller no longer lists, so dead or released mobs
                // become claimable by other encounters.
                mobOwnership.retainForEncounter(controller.encounterId(), controller.memberIds());
                if (controller.finished()) {
                    finished.add(controller);
                }
            }
        }
        // The cursor advances by one only when something ran; with 3 controllers and start index 2
        // it wraps to 0.
        if (scheduledControllerProcessed && !scheduled.isEmpty()) {
            plannerScheduleCursor = firstIndex + 1 == scheduled.size() ? 0 : firstIndex + 1;
        }
        remainingPlanningOperations = shiftPlannerBudget;
        // Removal waits until after the loop, so finish never alters the maps while this pass is
        // still working through its snapshot.
        for (EncounterController controller : finished) {
            finish(controller, config, tick);
        }
    }

    /**
     * Tries one reinforcement wave and returns the planner operations it consumed, which the
     * caller subtracts from its shared budget. Every unsuccessful path after planning defers the
     * controller's next attempt.
     */
    private int reinforce(
            EncounterController controller,
            class_3222 target,
            PlayerDirectorState state,
            ThreatDirectorConfig config,
            GovernorLimits limits,
            long tick,
            int plannerOperationBudget,
            long plannerDeadlineNanos) {
        // Uses subtraction to compare nanoTime values, so an exhausted budget or a passed deadline
        // skips the wave without charging anything.
        if (plannerOperationBudget <= 0 || System.nanoTime() - plannerDeadlineNanos >= 0L) {
            return 0;
        }
        EncounterPressure pressure = EncounterPressure.calculate(config, state, target);
        if (pressure.reinforcementSize() <= 0) {
            return 0;
        }
        // The controller decides whether the interval and wave limit permit another wave this
        // tick.
        if (!controller.canReinforce(
                tick, pressure.reinforcementIntervalTicks(), pressure.maximumReinforcementWaves(),
                2)) {
            return 0;
        }
        int livingBeforeWave = controller.livingCount();
        double reinforcementGroupMultiplier = ThreatBudget.diminishingGroupMultiplier(
                nearbySurvivalPlayerCount(target, config),
                config.multiplayer().additionalPlayerScale(),
                config.multiplayer().maxGroupMultiplier());
        int reinforcementGroupCap = ThreatBudget.scaledMobCap(
                pressure.mobCap(), config.encounter().hardMaxMobs(), reinforcementGroupMultiplier);
        int reinforcementCap = Math.min(
                controller.budget().mobCountCap(), reinforcementGroupCap);
        // Living size allowed after the wave; with a budget cap of 12, a group cap of 10, 7 alive
        // and a wave size of 4, the result is min(10, 11) = 10, so up to 3 may join. With 10 alive
        // there is no room and the wave is deferred.
        int reinforcedLivingCap = Math.min(reinforcementCap, livingBeforeWave + pressure.reinforcementSize());
        if (reinforcedLivingCap <= livingBeforeWave) {
            controller.deferReinforcement(tick);
            return 0;
        }
        // Search budget for the wave: at least eight operations per wanted mob or the candidate
        // limit, whichever is larger, but never more than the budget left; size 3 with limits 64
        // and 40 gives max(24, 40) = 40, then min(30, 40) = 30 if 30 remain.
        int operationCap = Math.min(
                plannerOperationBudget,
                Math.max(pressure.reinforcementSize() * 8,
                        Math.min(config.tactical().maxCandidatesPerSnapshot(),
                                limits.candidateLimit())));
        EncounterPopulationService service = new EncounterPopulationService(
                config, costRegistry(config), MobTraitRegistry.vanillaDefaults());
        // Draws from the encounter's existing budget, and the minimum is clamped to the cap so a
        // small wave can still form.
        EncounterPopulation wave = service.populate(
                target.method_51469(), target, controller.budget(), mobOwnership.ownedMobIds(),
                reinforcedLivingCap,
                Math.min(pressure.minimumMobs(), reinforcedLivingCap),
                operationCap,
                plannerDeadlineNanos);
        int plannerOperationsUsed = wave.planningOperations();
        // An empty wave still costs the operations spent searching for it.
        if (wave.members().isEmpty()) {
            controller.deferReinforcement(tick);
            return plannerOperationsUsed;
        }
        List<UUID> memberIds = wave.members().stream().map(member -> member.profile().id()).toList();
        // Same all-or-nothing claim as start; on conflict the wave is rolled back and nothing is
        // charged to the controller.
        if (!mobOwnership.claimAll(controller.encounterId(), memberIds)) {
            service.rollbackPopulation(target.method_51469(), controller.budget(), wave);
            controller.deferReinforcement(tick);
            return plannerOperationsUsed;
        }
        // A non-positive count means the controller refused the wave; the retain call then
        // releases the claims just made for mobs that did not join.
        int added = controller.addPopulation(wave, tick);
        if (added <= 0) {
            service.rollbackPopulation(target.method_51469(), controller.budget(), wave);
            mobOwnership.retainForEncounter(controller.encounterId(), controller.memberIds());
            controller.deferReinforcement(tick);
            return plannerOperationsUsed;
        }
        // Map.of gives a fixed attribute set for the reinforcement event.
        telemetry.record(TelemetryEvent.now("encounter.reinforced", Map.of(
                "encounter", controller.encounterId().toString(),
                "wave", controller.reinforcementWaves(),
                "membersAdded", added,
                "livingMembers", controller.livingCount(),
                "zone", pressure.zoneLabel(),
                "danger", pressure.hazard())));
        ThreatDirectorMod.LOGGER.info("Reinforced encounter {} with {} mobs (wave {}, {} living)",
                controller.encounterId(), added, controller.reinforcementWaves(), controller.livingCount());
        return plannerOperationsUsed;
    }

    /**
     * Unregisters a finished encounter, releases all its mobs, and puts the target on a cooldown
     * scaled by current pressure with a random spread between minimum and maximum.
     */
    private void finish(EncounterController controller, ThreatDirectorConfig config, long tick) {
        encounters.remove(controller.encounterId());
        // Two-argument remove clears the player index only if it still points at this encounter.
        encounterByPlayer.remove(controller.targetPlayerId(), controller.encounterId());
        mobOwnership.releaseEncounter(controller.encounterId());
        class_3222 finishingTarget = server.method_3760().method_14602(controller.targetPlayerId());
        // An offline target gets an unscaled multiplier of 1.0.
        double cooldownPressure = finishingTarget == null ? 1.0 : EncounterPressure.calculate(
                config, observations.state(controller.targetPlayerId()), finishingTarget).cooldownMultiplier();
        // Both bounds are scaled and the minimum is at least one tick; with 1200 and 2400 and a
        // multiplier of 0.5 the range is 600 to 1200, span 600, and method_43048 is called with
        // bound 601.
        long minimum = Math.max(1L, Math.round(config.director().cooldownMinTicks() * cooldownPressure));
        long maximum = Math.max(minimum, Math.round(config.director().cooldownMaxTicks() * cooldownPressure));
        long span = maximum - minimum;
        long cooldown = minimum + (span > 0 ? server.method_30002().field_9229.method_43048((int) (span + 1L)) : 0L);
        observations.state(controller.targetPlayerId()).markEncounterEnded(tick, cooldown);
        telemetry.record(TelemetryEvent.now("encounter.finished", Map.of(
                "encounter", controller.encounterId().toString(),
                "cooldownTicks", cooldown,
                "cooldownMultiplier", cooldownPressure,
                "reinforcementWaves", controller.reinforcementWaves())));
    }

    /**
     * Returns the first failing check as readable text, in a fixed order. Forced starts skip only
     * the cooldown, intensity-threshold and night-or-darkness checks; health, recent death,
     * difficulty, dimension, existing encounter, nearby group and spawn protection apply to every
     * start.
     */
    private Optional<String> eligibilityRejection(
            class_3222 player, PlayerDirectorState state, ThreatDirectorConfig config, boolean forced) {
        if (!config.enabled()) {
            return Optional.of("Threat Director is disabled");
        }
        if (!isSurvivalPlayer(player)) {
            return Optional.of("target is not an eligible survival player");
        }
        if (!meetsMinimumHealth(player.method_6032(), player.method_6063(), config.intensity().minimumHealthRatio())) {
            return Optional.of("target health is below the configured safety ratio");
        }
        if (state.recentlyDied(server.method_3780(), config.intensity().recentDeathCooldownTicks())) {
            return Optional.of("target is inside the recent-death safety window");
        }
        if (player.method_51469().method_8407() == class_1267.field_5801) {
            return Optional.of("world difficulty is Peaceful");
        }
        // The dimension's id string must appear verbatim in the allowed-dimensions list.
        if (!config.director().allowedDimensions().contains(
                player.method_51469().method_27983().method_29177().toString())) {
            return Optional.of("dimension is not enabled");
        }
        if (encounterByPlayer.containsKey(player.method_5667())) {
            return Optional.of("player already has an active encounter");
        }
        // Blocks a second encounter inside the group radius of any current primary target.
        if (nearActiveTarget(player, config.multiplayer().groupRadius())) {
            return Optional.of("nearby group already has an active encounter");
        }
        if (inSpawnProtection(player, config.breachSimulation().spawnProtectionRadius())) {
            return Optional.of("player is inside spawn protection");
        }
        if (!forced && state.onCooldown(server.method_3780())) {
            return Optional.of("player is on encounter cooldown");
        }
        if (!forced && EncounterPressure.calculate(config, state, player).effectiveIntensity()
                < config.director().minimumIntensity()) {
            return Optional.of("Adventure Intensity is below the configured threshold");
        }
        // Rejected only when the setting is on, method_23886() is false and the value read at the
        // player's block position is above 7.
        if (!forced && config.director().requireNightOrDarkness() && !player.method_51469().method_23886()
                && player.method_51469().method_22339(player.method_24515()) > 7) {
            return Optional.of("neither night nor darkness conditions are met");
        }
        return Optional.empty();
    }

    /**
     * Checks only current primary targets in the same world, comparing squared distances so no
     * square root is needed.
     */
    private boolean nearActiveTarget(class_3222 player, double radius) {
        double radiusSquared = radius * radius;
        for (UUID targetId : encounterByPlayer.keySet()) {
            class_3222 target = server.method_3760().method_14602(targetId);
            if (target != null && target.method_51469() == player.method_51469()
                    && target.method_5858(player) <= radiusSquared) {
                return true;
            }
        }
        return false;
    }

    /**
     * The candidate is preferred only if it beats every eligible player in the same world within
     * the group radius; nearby players that fail eligibility cannot block it. Each pair is decided
     * by preferredGroupCandidate.
     */
    private boolean isPreferredGroupTarget(class_3222 candidate, ThreatDirectorConfig config) {
        double radiusSquared = config.multiplayer().groupRadius() * config.multiplayer().groupRadius();
        boolean candidateHost = isIntegratedHost(candidate);
        double candidatePower = powerScore(observations.state(candidate.method_5667()));
        for (class_3222 other : server.method_3760().method_14571()) {
            if (other == candidate || other.method_51469() != candidate.method_51469()
                    || other.method_5858(candidate) > radiusSquared) {
                continue;
            }
            if (eligibilityRejection(other, observations.state(other.method_5667()), config, false).isPresent()) {
                continue;
            }
            boolean otherHost = isIntegratedHost(other);
            double otherPower = powerScore(observations.state(other.method_5667()));
            /*
             * Keep this comparison identity-stable so repeated ticks cannot bounce a
             * group prominence between two equal-looking clients.
             */
            if (!preferredGroupCandidate(
                    candidateHost, candidatePower, candidate.method_5667(), otherHost, otherPower,
                    other.method_5667())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both server.method_3724() and method_19466 on the player's profile must hold.
     */
    private boolean isIntegratedHost(class_3222 player) {
        return server.method_3724() && server.method_19466(player.method_7334());
    }

    /**
     * Total order used for group anchors: host status wins, then higher power score, then the
     * smaller UUID. Two non-hosts with equal power 3.0 are split by UUID, so exactly one of the
     * pair sees itself as preferred.
     */
    static boolean preferredGroupCandidate(boolean candidateHost, double candidatePower, UUID candidateId,
            boolean otherHost, double otherPower, UUID otherId) {
        if (candidateHost != otherHost) {
            return candidateHost;
        }
        int power = Double.compare(candidatePower, otherPower);
        return power > 0 || (power == 0 && candidateId.compareTo(otherId) < 0);
    }

    /**
     * Counts same-world players within the group radius that pass isActiveCombatTargetEligible,
     * including the target itself when it passes; never returns less than 1.
     */
    private int nearbySurvivalPlayerCount(class_3222 target, ThreatDirectorConfig config) {
        double radiusSquared = square(config.multiplayer().groupRadius());
        int count = 0;
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player.method_51469() == target.method_51469()
                    && isActiveCombatTargetEligible(player, config)
                    && player.method_5858(target) <= radiusSquared) {
                count++;
            }
        }
        return Math.max(1, count);
    }

    private static boolean isSurvivalPlayer(class_3222 player) {
        // Requires method_5805() and the game mode equal to class_1934.field_9215.
        return player.method_5805() && player.field_13974.method_14257() == class_1934.field_9215;
    }

    private boolean isActiveCombatTargetEligible(class_3222 player, ThreatDirectorConfig config) {
        // Used for every combat target other than an encounter's primary target; adds the
        // encounter cooldown on top of isCombatSafe.
        return isCombatSafe(player, config)
                && !observations.state(player.method_5667()).onCooldown(server.method_3780());
    }

    private boolean isCombatSafe(class_3222 player, ThreatDirectorConfig config) {
        // Passes only when all four checks do: survival player, health ratio, outside the
        // recent-death window, and outside spawn protection.
        return isSurvivalPlayer(player)
                && meetsMinimumHealth(player.method_6032(), player.method_6063(),
                config.intensity().minimumHealthRatio())
                && !observations.state(player.method_5667()).recentlyDied(server.method_3780(),
                config.intensity().recentDeathCooldownTicks())
                && !inSpawnProtection(player, config.breachSimulation().spawnProtectionRadius());
    }

    private static double square(double value) { return value * value; }

    private static double powerScore(PlayerDirectorState state) {
        // A missing power report scores negative infinity, so among same-host-status players
        // anyone with a report outranks one without.
        return state.powerReport() == null ? Double.NEGATIVE_INFINITY : state.powerReport().score();
    }

    /**
     * An operator request can honor a manual pressure override, but an automatic
     * baseline is never allowed to remain below the normal encounter threshold.
     */
    static double forcedStartIntensity(PlayerDirectorState state, double minimumIntensity) {
        // A manual override is used as is; otherwise the baseline is lifted to at least 55 and the
        // configured minimum, so intensity 20 with minimum 40 gives 55 and minimum 70 gives 70.
        return state.hasIntensityOverride()
                ? state.intensity()
                : Math.max(minimumIntensity, Math.max(55.0, state.intensity()));
    }

    /** Rejects malformed health values and health below the configured ratio. */
    static boolean meetsMinimumHealth(double health, double maximumHealth, double minimumRatio) {
        // NaN, infinite or non-positive maximum health fails the check instead of producing a
        // meaningless ratio.
        if (!Double.isFinite(health) || !Double.isFinite(maximumHealth) || maximumHealth <= 0.0) {
            return false;
        }
        // Example: 6 of 20 health is 0.3, which fails a 0.35 ratio.
        return health / maximumHealth >= minimumRatio;
    }

    /**
     * Applies only in the world whose key is class_1937.field_25179, and uses a square around the
     * spawn position rather than a circle.
     */
    private static boolean inSpawnProtection(class_3222 player, int radius) {
        if (player.method_51469().method_27983() != class_1937.field_25179) {
            return false;
        }
        class_2338 spawn = player.method_51469().method_43126();
        // With radius 16, offsets of 16 and -10 are inside while an offset of 17 on either axis is
        // outside; a negative radius is never matched.
        return Math.abs(player.method_31477() - spawn.method_10263()) <= radius
                && Math.abs(player.method_31479() - spawn.method_10260()) <= radius;
    }

    /**
     * Builds the milli-threat table with the same ×1000 rounding as start's affordability check,
     * so both agree on prices.
     */
    private static ThreatCostRegistry costRegistry(ThreatDirectorConfig config) {
        Map<String, Integer> costs = new HashMap<>();
        config.encounter().threatCosts()
                .forEach((id, cost) -> costs.put(id, (int) Math.round(cost.doubleValue() * 1_000.0)));
        return new ThreatCostRegistry(costs);
    }

    /**
     * Refreshes the operation pool and deadline at most once per server tick, however many callers
     * ask.
     */
    private void ensurePlanningBudget(ThreatDirectorConfig config) {
        long tick = server.method_3780();
        if (planningBudgetTick == tick) {
            return;
        }
        planningBudgetTick = tick;
        remainingPlanningOperations = Math.max(0, config.performance().maxPlannerOperationsPerTick());
        // Negative configured work budgets are treated as zero.
        long workBudgetMicros = Math.max(0L, config.performance().workBudgetMicrosPerTick());
        // Microseconds to nanoseconds; 2000 µs becomes a 2,000,000 ns window, and a zero budget
        // makes the deadline already due.
        long workBudgetNanos = workBudgetMicros * 1_000L;
        planningDeadlineNanos = System.nanoTime() + workBudgetNanos;
    }

    private int availablePlanningBudget(ThreatDirectorConfig config) {
        ensurePlanningBudget(config);
        // Zero once the deadline has passed, otherwise whatever operations remain this tick.
        return System.nanoTime() - planningDeadlineNanos >= 0L ? 0 : remainingPlanningOperations;
    }

    /** Lets explicit administrative actions still make bounded progress when the cadence budget was spent. */
    private int administrativePlanningBudget(ThreatDirectorConfig config) {
        // Does not touch the shared pool; it is simply the larger of the per-tick operation limit
        // and the candidate snapshot limit.
        return Math.max(config.performance().maxPlannerOperationsPerTick(),
                config.tactical().maxCandidatesPerSnapshot());
    }

    private long administrativePlanningDeadline(ThreatDirectorConfig config) {
        // Guarantees at least 250 ms of work time, so a configured 2000 µs still yields 250,000 µs
        // for an administrative start.
        long workBudgetMicros = Math.max(
                ADMINISTRATIVE_MIN_WORK_BUDGET_MICROS,
                Math.max(0L, config.performance().workBudgetMicrosPerTick()));
        return System.nanoTime() + workBudgetMicros * 1_000L;
    }

    private void consumePlanningOperations(int operations) {
        // Negative reports are ignored and the pool never goes below zero.
        remainingPlanningOperations = Math.max(
                0, remainingPlanningOperations - Math.max(0, operations));
    }

    /**
     * Logs and records each state change, then notifies listeners in registration order. A
     * listener throwing a RuntimeException is logged and the remaining listeners still run; an
     * Error is not caught.
     */
    private void recordTransition(EncounterTransition transition, ThreatDirectorConfig config) {
        ThreatDirectorMod.LOGGER.info("Encounter {}: {} -> {} ({})", transition.encounterId(),
                transition.from(), transition.to(), transition.cause());
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("encounter", transition.encounterId().toString());
        attributes.put("from", transition.from().name());
        attributes.put("to", transition.to().name());
        attributes.put("cause", transition.cause().name());
        attributes.put("serverTick", transition.serverTick());
        attributes.put("intensity", transition.adventureIntensity());
        attributes.put("remainingThreat", transition.remainingThreat());
        if (config.telemetry().includePlayerUuid()) {
            attributes.put("player", transition.targetPlayer().toString());
        }
        telemetry.record(TelemetryEvent.now("encounter.transition", attributes));
        transitionListeners.forEach(listener -> {
            try {
                listener.accept(transition);
            } catch (RuntimeException listenerFailure) {
                ThreatDirectorMod.LOGGER.warn(
                        "Encounter transition listener failed for {}", transition.encounterId(),
                        listenerFailure);
            }
        });
    }

    /**
     * Closing the returned handle removes one registration; registering the same listener twice
     * means it is notified twice.
     */
    public AutoCloseable addTransitionListener(Consumer<EncounterTransition> listener) {
        Objects.requireNonNull(listener, "listener");
        transitionListeners.add(listener);
        return () -> transitionListeners.remove(listener);
    }

    /**
     * Tries the primary-target index first, then scans running controllers in id order for one
     * that includes the player, so the lowest id wins when several do. The fallback works only
     * while the player is online.
     */
    public Optional<EncounterController> forPlayer(UUID playerId) {
        UUID id = encounterByPlayer.get(playerId);
        EncounterController direct = id == null ? null : encounters.get(id);
        if (direct != null) {
            return Optional.of(direct);
        }
        class_3222 player = server.method_3760().method_14602(playerId);
        if (player == null) {
            return Optional.empty();
        }
        return encounters.values().stream()
                .sorted((first, second) -> first.encounterId().compareTo(second.encounterId()))
                .filter(controller -> controller.includesPlayer(player))
                .findFirst();
    }

    public Optional<EncounterController> byId(UUID encounterId) {
        return Optional.ofNullable(encounters.get(encounterId));
    }

    /**
     * Immutable snapshot, so callers can iterate while encounters start or finish.
     */
    public Collection<EncounterController> active() { return List.copyOf(encounters.values()); }

    /** Confirms a death and immediately releases that mob's ownership. */
    public boolean confirmMobDeath(UUID mobId) {
        if (mobId == null) {
            return false;
        }
        // The owner comes from the ownership index, so only mobs claimed by a running encounter
        // can be confirmed.
        UUID encounterId = mobOwnership.ownerOf(mobId).orElse(null);
        EncounterController controller = encounterId == null ? null : encounters.get(encounterId);
        // False when the mob is unowned, its encounter is gone, or the controller rejects the
        // death.
        if (controller == null || !controller.confirmMobDeath(mobId)) {
            return false;
        }
        // Frees only that one mob, and only if it is still owned by this encounter.
        mobOwnership.releaseMob(encounterId, mobId);
        return true;
    }

    public boolean cancel(UUID playerId, long serverTick) {
        // Works for any participant through forPlayer; the controller stays registered until tick
        // sees it finished and calls finish, the only place that applies the pressure-scaled
        // cooldown.
        EncounterController controller = forPlayer(playerId).orElse(null);
        if (controller == null) {
            return false;
        }
        controller.cancel(serverTick, observations.state(controller.targetPlayerId()).intensity());
        return true;
    }

    public int cancelAll(long serverTick) {
        // Counts encounters before cancelling; like cancel, removal waits for tick.
        int cancelled = encounters.size();
        encounters.values().forEach(controller -> controller.cancel(serverTick,
                observations.state(controller.targetPlayerId()).intensity()));
        return cancelled;
    }

    /** Closes every encounter, applies the minimum cooldown to its target and clears all indices. */
    public int disable(ThreatDirectorConfig config, long serverTick) {
        // Unlike finish, applies the plain minimum cooldown with no pressure scaling or random
        // spread, and records no finished telemetry.
        int cancelled = encounters.size();
        // Iterates a copy so closing a controller cannot disturb the live map before it is
        // cleared.
        for (EncounterController controller : List.copyOf(encounters.values())) {
            controller.close();
            observations.state(controller.targetPlayerId()).markEncounterEnded(
                    serverTick, config.director().cooldownMinTicks());
        }
        encounters.clear();
        encounterByPlayer.clear();
        mobOwnership.clear();
        // Also wipes every stored mob order, not only those of the closed encounters.
        orderStore.clearAll();
        return cancelled;
    }

    /**
     * Closes and clears everything like disable, but leaves player cooldowns untouched.
     */
    public void close() {
        encounters.values().forEach(EncounterController::close);
        encounters.clear();
        encounterByPlayer.clear();
        mobOwnership.clear();
        orderStore.clearAll();
    }

    /** Exclusive, identity-based ownership for every mob created by an encounter. */
    static final class MobOwnershipIndex {
        /**
         * Mob id to owning encounter id; each mob has at most one owner.
         */
        private final Map<UUID, UUID> ownerByMob = new HashMap<>();

        /** Claims every member or none of them. */
        boolean claimAll(UUID encounterId, Collection<UUID> mobIds) {
            // Validates every id before writing any, so a conflict leaves the map untouched; ids
            // already owned by the same encounter pass, duplicates collapse in the set copy, and a
            // null id makes Set.copyOf throw.
            Objects.requireNonNull(encounterId, "encounterId");
            Set<UUID> requested = Set.copyOf(Objects.requireNonNull(mobIds, "mobIds"));
            for (UUID mobId : requested) {
                UUID owner = ownerByMob.get(mobId);
                if (owner != null && !owner.equals(encounterId)) {
                    return false;
                }
            }
            requested.forEach(mobId -> ownerByMob.put(mobId, encounterId));
            return true;
        }

        Set<UUID> ownedMobIds() {
            // Copy, so callers can hold it while claims change.
            return Set.copyOf(ownerByMob.keySet());
        }

        Optional<UUID> ownerOf(UUID mobId) {
            return Optional.ofNullable(ownerByMob.get(mobId));
        }

        void retainForEncounter(UUID encounterId, Collection<UUID> retainedMobIds) {
            // Only removes this encounter's entries that are absent from the retained set; it
            // never adds claims.
            Set<UUID> retained = Set.copyOf(retainedMobIds);
            ownerByMob.entrySet().removeIf(entry ->
                    entry.getValue().equals(encounterId) && !retained.contains(entry.getKey()));
        }

        void releaseMob(UUID encounterId, UUID mobId) {
            // Two-argument remove does nothing if another encounter owns the mob.
            ownerByMob.remove(mobId, encounterId);
        }

        void releaseEncounter(UUID encounterId) {
            // Removes every claim held by the encounter in one pass.
            ownerByMob.entrySet().removeIf(entry -> entry.getValue().equals(encounterId));
        }

        int size() { return ownerByMob.size(); }

        void clear() { ownerByMob.clear(); }
    }

    /**
     * Outcome of a start attempt; rejections carry a null encounter id and zero members and
     * budget, while successes carry the reason "started".
     */
    public record StartResult(boolean started, String reason, UUID encounterId, int members, int threatBudget) {
        static StartResult rejected(String reason) {
            return new StartResult(false, reason, null, 0, 0);
        }

        static StartResult started(UUID encounterId, int members, int threatBudget) {
            return new StartResult(true, "started", encounterId, members, threatBudget);
        }
    }
}
