/*
 * Runs one director-managed encounter: a roster of mobs pursuing one target player through the
 * states of an encounter state machine. The constructor enrolls the mobs, assigns tactical roles
 * and steps the machine once to start it. After that, each server tick calls tick(), which runs in
 * a fixed order: prune the roster, update perception, replan positions and patterns, step the
 * state machine, then issue per-mob orders for the resulting state. The roster, the threat budget,
 * the shared blackboard and the order store are kept in step: every path that drops a mob releases
 * or retires it in all of them.
 */
package com.cymerel.threatdirector.encounter;

import com.cymerel.threatdirector.ai.DirectorAiInstaller;
import com.cymerel.threatdirector.ai.MobOrder;
import com.cymerel.threatdirector.ai.MobOrderStore;
import com.cymerel.threatdirector.budget.ThreatBudget;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;
import com.cymerel.threatdirector.director.EncounterDurations;
import com.cymerel.threatdirector.director.EncounterRuntime;
import com.cymerel.threatdirector.director.EncounterSnapshot;
import com.cymerel.threatdirector.director.EncounterState;
import com.cymerel.threatdirector.director.EncounterStateMachine;
import com.cymerel.threatdirector.director.EncounterTransition;
import com.cymerel.threatdirector.director.TransitionCause;
import com.cymerel.threatdirector.director.TransitionResult;
import com.cymerel.threatdirector.pattern.PatternContext;
import com.cymerel.threatdirector.pattern.PatternEvaluation;
import com.cymerel.threatdirector.pattern.PatternExecutionResult;
import com.cymerel.threatdirector.pattern.PatternExecutionSnapshot;
import com.cymerel.threatdirector.pattern.PatternId;
import com.cymerel.threatdirector.pattern.PatternLifecycle;
import com.cymerel.threatdirector.pattern.PatternSelector;
import com.cymerel.threatdirector.role.TacticalRole;
import com.cymerel.threatdirector.server.PlayerDirectorState;
import com.cymerel.threatdirector.tactical.BlockPoint;
import com.cymerel.threatdirector.tactical.CandidatePosition;
import com.cymerel.threatdirector.tactical.EscapeRoutePrediction;
import com.cymerel.threatdirector.tactical.EscapeRoutePredictor;
import com.cymerel.threatdirector.tactical.SectorPlanner;
import com.cymerel.threatdirector.tactical.Vec2;
import com.cymerel.threatdirector.trait.MobProfile;

import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class EncounterController {
    /**
     * Added to every loaded member on enrollment, and removed when a member is retired, released
     * to another player's fight, or cleaned up.
     */
    public static final String MANAGED_TAG = "threatdirector_managed";

    private final UUID encounterId;
    private final class_3218 world;
    private final UUID targetPlayerId;
    private final ThreatDirectorConfig config;
    private final ThreatBudget budget;
    /**
     * Roster of member ids mapped to their threat cost; its key set defines membership. Insertion
     * order is kept, so livingMobs() and cleanup walk members in enrollment order.
     */
    private final Map<UUID, Integer> memberCosts = new LinkedHashMap<>();
    private final Map<UUID, MobProfile> memberProfiles = new LinkedHashMap<>();
    /**
     * Only mobs listed here are discarded by cleanup(true); pre-existing mobs are just untagged
     * and left in the world.
     */
    private final Set<UUID> directorSpawnedMobIds = new HashSet<>();
    private final GroupBlackboard blackboard = new GroupBlackboard();
    private final MobOrderStore orderStore;
    private final DirectorAiInstaller aiInstaller;
    private final Predicate<class_3222> combatTargetEligibility;
    private final EncounterStateMachine stateMachine;
    private final PatternSelector patternSelector = new PatternSelector();
    private final EscapeRoutePredictor escapeRoutePredictor = new EscapeRoutePredictor();
    private final SectorPlanner sectorPlanner = new SectorPlanner();
    private final Consumer<EncounterTransition> transitionSink;
    /**
     * Maps each pattern to the absolute tick at which it may be chosen again; the selector
     * receives this map on each pattern choice.
     */
    private final Map<PatternId, Long> patternCooldowns = new EnumMap<>(PatternId.class);
    /**
     * Target position at construction, or class_243.field_1353 if the target could not be
     * resolved; both the pursuit-distance check and canAwaitFullyUnloadedRoster measure from here.
     */
    private final class_243 encounterOrigin;
    private EncounterRuntime runtime;
    private Optional<PatternId> previousPattern = Optional.empty();
    /**
     * Sum of the costs at construction; reinforcements added by addPopulation never raise it, and
     * it is never reduced by retirement.
     */
    private final int initialThreat;
    /**
     * Path quality of the candidate each mob received in the latest replan; cleared at the start
     * of every planPositions run.
     */
    private final Map<UUID, Double> lastPathQualityByMob = new HashMap<>();
    /**
     * First tick each of the two tracked flankers reached its reserved position; cleared whenever
     * a pattern starts or finishes.
     */
    private final Map<UUID, Long> patternArrivalTicks = new HashMap<>();
    private class_243 lastPlanAnchor;
    private class_243 activePatternAnchor;
    private EscapeRoutePrediction escapePrediction;
    private Vec2 previousMovementDirection;
    private double movementPersistence;
    private double lastPlanAveragePathQuality;
    private int consecutiveReplanFailures;
    /**
     * Long.MIN_VALUE here and in the two fields below means "not set".
     */
    private long activePatternStartTick = Long.MIN_VALUE;
    private long targetStationarySinceTick = Long.MIN_VALUE;
    private long nextStalkingCueTick;
    private boolean cleanupComplete;
    private boolean finished;
    private long lastReinforcementTick;
    private int reinforcementWaves;
    private int performanceLevel;
    /**
     * Placeholder until the first tick() recomputes it from the decision interval.
     */
    private int orderLifetimeTicks = 100;
    private int plannerOperationBudget;
    private int lastPlannerOperationsUsed;
    private Set<UUID> lastRoleMemberIds = Set.of();
    private boolean targetPerceivedThisTick;
    private EncounterPressure currentPressure;
    /**
     * Tick at which every roster member first failed to resolve as living, or Long.MIN_VALUE while
     * at least one is loaded.
     */
    private long fullyUnloadedSinceTick = Long.MIN_VALUE;

    public EncounterController(UUID encounterId, class_3218 world, UUID targetPlayerId, EncounterPopulation population, ThreatBudget budget, ThreatDirectorConfig config, MobOrderStore orderStore, DirectorAiInstaller aiInstaller, Predicate<class_3222> combatTargetEligibility, Consumer<EncounterTransition> transitionSink, double startingIntensity, long startTick) {
        this.encounterId = encounterId;
        this.world = world;
        this.targetPlayerId = targetPlayerId;
        this.budget = budget;
        this.config = config;
        this.orderStore = orderStore;
        this.aiInstaller = aiInstaller;
        this.combatTargetEligibility = combatTargetEligibility;
        this.transitionSink = transitionSink;
        // The machine starts DORMANT; start() at the end of the constructor performs the first
        // step.
        this.stateMachine = new EncounterStateMachine(durations(config));
        this.runtime = new EncounterRuntime(EncounterState.DORMANT, startTick);
        class_3222 initialTarget = target();
        // Captured once; the origin is not moved when the target later travels.
        this.encounterOrigin = initialTarget == null ? class_243.field_1353 : initialTarget.method_19538();
        List<MobProfile> profiles = population.members().stream().map(EncounterPopulation.Member::profile).toList();
        // Roles come from the profiles of the whole population, including mobs not loaded right
        // now; any mob the assignment omits falls back to VANGUARD.
        Map<UUID, TacticalRole> roles = new VanillaRoleAssignment().assign(profiles);
        int threat = 0;
        for (EncounterPopulation.Member member : population.members()) {
            UUID mobId = member.profile().id();
            memberCosts.put(mobId, member.threatCost());
            memberProfiles.put(mobId, member.profile());
            if (member.origin() == EncounterPopulation.Origin.DIRECTOR_SPAWNED) {
                directorSpawnedMobIds.add(mobId);
            }
            threat += member.threatCost();
            blackboard.assignRole(mobId, roles.getOrDefault(mobId, TacticalRole.VANGUARD));
            // Mobs that are not loaded stay on the roster with their cost counted, but get neither
            // the tag nor the director AI here.
            resolveMob(mobId).ifPresent(mob -> {
                mob.method_5780(MANAGED_TAG);
                aiInstaller.install(mob);
            });
        }
        budget.unlockReinforcementReserve();
        // Seeds the membership set so the first tick only reassigns roles if the living set
        // differs from the full roster, for example when a member is unloaded.
        this.lastRoleMemberIds = Set.copyOf(memberCosts.keySet());
        this.initialThreat = threat;
        this.lastReinforcementTick = startTick;
        // The first stalking sound cue may not come before 60 ticks after the start.
        this.nextStalkingCueTick = startTick + 60L;
        // Runs last because the start snapshot reads initialThreat and the roster, which the loop
        // above fills in.
        start(startTick, startingIntensity);
    }

    /**
     * The order of steps matters: members are pruned before the roster-availability check, roles
     * are refreshed before perception and planning, and orders are issued only after the state
     * machine has stepped, so they match the new state.
     */
    public void tick(long tick, PlayerDirectorState playerState, int governorLevel, int decisionIntervalTicks, int plannerOperationBudget) {
        if (finished) return;
        performanceLevel = governorLevel;
        // Orders outlive the gap between decisions by at least 20 ticks, with a floor of 40: an
        // interval of 10 gives 40, an interval of 60 gives 80.
        orderLifetimeTicks = Math.max(40, decisionIntervalTicks + 20);
        this.plannerOperationBudget = Math.max(0, plannerOperationBudget);
        this.lastPlannerOperationsUsed = 0;
        class_3222 target = target();
        if (target != null) {
            currentPressure = EncounterPressure.calculate(config, playerState, target);
        }
        List<class_1308> living = livingMobs();
        // At governor level 6 the encounter is shed: the machine steps once so the transition is
        // reported, then everything is cleaned up and the controller stops for good.
        if (governorLevel >= 6) {
            TransitionResult shed = stateMachine.step(runtime, snapshot(target, living, playerState, tick, false));
            applyTransition(shed);
            cleanup(true);
            cleanupComplete = true;
            finished = true;
            return;
        }
        // Releasing must come before the roster check, because released mobs leave memberCosts and
        // so change the roster count.
        living = releaseMembersAttackedByOtherPlayers(target, living);
        retireResolvedDeadMembers();
        RosterAvailability rosterAvailability = rosterAvailability(memberCosts.size(), living.size(), fullyUnloadedSinceTick, tick);
        fullyUnloadedSinceTick = rosterAvailability.fullyUnloadedSinceTick();
        // While every member is unloaded but the grace period is still running and the target is
        // still valid, the rest of the tick is skipped; clearing perception also makes
        // canReinforce return false.
        if (rosterAvailability.withinGrace() && canAwaitFullyUnloadedRoster(target)) {
            targetPerceivedThisTick = false;
            return;
        }
        reassignRolesIfMembershipChanged(living);
        updatePerception(target, living, tick);
        // Governor level 5 and above ends any running pattern; choosePattern also refuses new ones
        // at that level.
        if (governorLevel >= 5 && !"NONE".equals(blackboard.activePattern())) {
            finishActivePattern();
        }
        // Replanning needs a perceived target, a governor level below 5, a planning state and a
        // due replan; otherwise the mobs keep their earlier reservations.
        if (target != null
                && targetPerceivedThisTick
                && governorLevel < 5
                && planningPhase()
                && shouldReplan(target, tick)) {
            planPositions(target, living, playerState, tick);
        }
        // Runs before the snapshot, so a pattern that finishes this tick is already cleared when
        // the state machine steps.
        evaluateActivePattern(target, living, tick);
        EncounterSnapshot snapshot = snapshot(target, living, playerState, tick, false);
        TransitionResult result = stateMachine.step(runtime, snapshot);
        applyTransition(result);
        // On abort, cleanup runs once and the machine steps again; that second snapshot reports
        // cleanupComplete as true, which lets the machine move on from ABORTED.
        if (runtime.state() == EncounterState.ABORTED && !cleanupComplete) {
            cleanup(true);
            cleanupComplete = true;
            result = stateMachine.step(runtime, snapshot(target, living, playerState, tick, false));
            applyTransition(result);
        }
        executePhase(target, living, tick);
        // Reaching COOLDOWN ends the encounter: members are cleaned up and later tick() calls
        // return at once.
        if (runtime.state() == EncounterState.COOLDOWN) {
            cleanup(true);
            finished = true;
        }
    }

    /**
     * Performs the first state-machine step with startRequested set to true, using initialThreat
     * for both the remaining and the initial threat, zero positioned members, a contact age of 0
     * and no distress.
     */
    private void start(long tick, double intensity) {
        class_3222 target = target();
        List<class_1308> living = livingMobs();
        // Seeds the blackboard with the target position, so SEARCHING and engagement fallbacks
        // have a last-known point even before any mob perceives the target.
        if (target != null) blackboard.updateTarget(target.method_19538(), predictedEscape(target), tick);
        boolean valid = target != null && combatTargetEligibility.test(target);
        TransitionResult result = stateMachine.step(runtime, new EncounterSnapshot(encounterId, targetPlayerId, tick, intensity, initialThreat, initialThreat, living.size(), 0, 0L, true, valid, target != null && target.method_51469() == world, performanceLevel, true, target != null && inSpawnProtection(target), 0.0, false, false, false, false));
        applyTransition(result);
    }

    /**
     * States not listed here, such as DORMANT, COOLDOWN and ABORTED, issue no orders.
     */
    private void executePhase(class_3222 target, List<class_1308> living, long tick) {
        switch (runtime.state()) {
            case STALKING, POSITIONING -> executePositioning(target, living, tick);
            case ENGAGING, CLIMAX -> executeEngagement(target, living, tick);
            case SEARCHING -> executeSearch(living, tick);
            case RELIEF, RETREATING -> executeRelief(target, living, tick);
            default -> {
            }
        }
    }

    /**
     * Each mob heads for its reserved blackboard position or, without one, a ring point around the
     * target. A mob whose method_5707 value to that point is at most 4.0 gets a hold order instead
     * of a move.
     */
    private void executePositioning(class_3222 target, List<class_1308> living, long tick) {
        if (target == null) return;
        for (int index = 0; index < living.size(); index++) {
            class_1308 mob = living.get(index);
            // Order expiry uses the mob's own world time plus the duration; the tick parameter is
            // not used for it.
            long orderNow = mob.method_37908().method_8510();
            int formationIndex = index;
            class_243 destination = blackboard.position(mob.method_5667())
                    .orElseGet(() -> fallbackRallyPoint(target, mob, formationIndex, living.size()));
            if (mob.method_5707(destination) <= 4.0D) {
                orderStore.issue(mob, MobOrder.hold(encounterId, orderNow + orderDuration(40)));
            } else {
                // Speed rises with hazard: a hazard of 0.5 gives 1.05 + 0.075 = 1.125, and a
                // hazard of 1.0 gives 1.20.
                double speed = currentPressure == null
                        ? 1.05D
                        : 1.05D + currentPressure.hazard() * 0.15D;
                orderStore.issue(mob, MobOrder.moveTo(
                        encounterId,
                        destination,
                        speed,
                        orderNow + orderDuration(80)));
            }
        }
        // The stalking sound plays at a random offset around the target's block, with randomized
        // pitch; the next cue is scheduled 100 ticks later plus a random term from
        // method_43048(61).
        if (runtime.state() == EncounterState.STALKING && tick >= nextStalkingCueTick) {
            class_2338 soundPosition = target.method_24515().method_10069(
                    world.field_9229.method_39332(-10, 10),
                    world.field_9229.method_39332(-2, 3),
                    world.field_9229.method_39332(-10, 10));
            world.method_8396(null,
                    soundPosition,
                    class_3417.field_15200,
                    class_3419.field_15251,
                    0.45F,
                    0.75F + world.field_9229.method_43057() * 0.25F);
            nextStalkingCueTick = tick + 100L + world.field_9229.method_43048(61);
        }
    }

    /**
     * Without perception, every mob gets method_5980(null) and is sent toward the last-known
     * position, if there is one. With perception, harassers may always attack, while the other
     * roles take turns in a rotating window of melee slots.
     */
    private void executeEngagement(class_3222 target, List<class_1308> living, long tick) {
        if (target == null) return;
        if (!targetPerceivedThisTick) {
            class_243 lastKnown = blackboard.lastKnownTargetPosition().orElse(null);
            for (class_1308 mob : living) {
                mob.method_5980(null);
                if (lastKnown != null) {
                    orderStore.issue(mob, MobOrder.moveTo(encounterId, lastKnown, 1.0D, mob.method_37908().method_8510() + orderDuration(60)));
                }
            }
            return;
        }
        // Sorting by the UUID string keeps the melee order the same across ticks, so the rotation
        // below steps through the same sequence.
        List<class_1308> melee = living.stream()
            .filter(mob -> blackboard.role(mob.method_5667()).orElse(TacticalRole.VANGUARD) != TacticalRole.HARASSER)
            .sorted(Comparator.comparing(mob -> mob.method_5667().toString()))
            .toList();
        int contextualMelee = currentPressure == null
                ? config.tactical().maxSimultaneousMeleeAttackers()
                : currentPressure.meleeAttackers();
        int meleeLimit = Math.min(contextualMelee, melee.size());
        // The window moves every 60 ticks. For example, with 5 melee mobs and a limit of 2, tick
        // 130 gives rotation 2, so the mobs at indices 2 and 3 are chosen.
        int rotation = melee.isEmpty() ? 0 : (int)((tick / 60L) % melee.size());
        List<class_3222> groupTargets = combatTargets(target, living);
        // With no eligible group target, the method returns without issuing orders, so the orders
        // from earlier ticks run until they expire.
        if (groupTargets.isEmpty()) return;
        Map<UUID, Integer> assignments = new HashMap<>();
        for (class_1308 mob : living) {
            long orderNow = mob.method_37908().method_8510();
            TacticalRole role = blackboard.role(mob.method_5667()).orElse(TacticalRole.VANGUARD);
            boolean mayAttack = role == TacticalRole.HARASSER || selectedMelee(mob, melee, rotation, meleeLimit);
            // A non-harasser whose health ratio is below 0.30 retreats even if it holds a melee
            // slot; harassers never take this branch.
            if (mob.method_6032() / Math.max(1.0F, mob.method_6063()) < 0.30F && role != TacticalRole.HARASSER) {
                class_243 retreat = retreatPoint(mob, target);
                mob.method_5980(null);
                orderStore.issue(mob, MobOrder.retreat(encounterId, retreat, 1.10D, orderNow + orderDuration(80)));
            } else if (mayAttack) {
                // The count in assignments spreads attackers over the group's players in the order
                // the mobs are iterated.
                class_3222 assignedTarget = selectGroupTarget(groupTargets, assignments, mob, tick);
                assignments.merge(assignedTarget.method_5667(), 1, Integer::sum);
                orderStore.issue(mob, MobOrder.engage(encounterId, assignedTarget.method_5667(), orderNow + orderDuration(60)));
                mob.method_5980(assignedTarget);
            } else {
                mob.method_5980(null);
                // Mobs left without a melee slot fall back to their reserved position, or to a
                // ring point based on their index in living.
                class_243 hold = blackboard.position(mob.method_5667()).orElseGet(() -> fallbackRallyPoint(target, mob, living.indexOf(mob), living.size()));
                orderStore.issue(mob, MobOrder.moveTo(encounterId, hold, currentPressure == null ? 1.0D : 1.0D + currentPressure.hazard() * 0.12D, orderNow + orderDuration(60)));
            }
        }
    }

    /**
     * Picks the player with the fewest attackers assigned so far. Ties are broken by a hash of the
     * player and mob ids mixed with a round number that changes every 60 ticks, and then by the
     * player's UUID string.
     */
    private class_3222 selectGroupTarget(List<class_3222> candidates, Map<UUID, Integer> assignments, class_1308 mob, long tick) {
        int replanRound = (int)Math.max(0L, tick / 60L);
        return candidates.stream()
            .min(Comparator
                .comparingInt((class_3222 player) -> assignments.getOrDefault(player.method_5667(), 0))
                .thenComparingInt(player -> Math.floorMod(player.method_5667().hashCode() ^ mob.method_5667().hashCode() ^ replanRound, 31))
                .thenComparing(player -> player.method_5667().toString()))
            .orElse(candidates.get(0));
    }

    /**
     * Does nothing until a last-known position exists; otherwise every living mob is sent there at
     * base speed.
     */
    private void executeSearch(List<class_1308> living, long tick) {
        class_243 lastKnown = blackboard.lastKnownTargetPosition().orElse(null);
        if (lastKnown == null) return;
        for (class_1308 mob : living) {
            orderStore.issue(mob, MobOrder.moveTo(encounterId, lastKnown, 1.0D, mob.method_37908().method_8510() + orderDuration(60)));
        }
    }

    /**
     * Each mob gets method_5980(null) and a retreat order 12 units directly away from the target;
     * without a target, the retreat point is the mob's current position.
     */
    private void executeRelief(class_3222 target, List<class_1308> living, long tick) {
        for (class_1308 mob : living) {
            mob.method_5980(null);
            class_243 destination = target == null ? mob.method_19538() : retreatPoint(mob, target);
            orderStore.issue(mob, MobOrder.retreat(encounterId, destination, 1.05D, mob.method_37908().method_8510() + orderDuration(80)));
        }
    }

    /**
     * The escape prediction is refreshed first because choosePattern and the sector facing both
     * read it. Mobs are then planned one at a time against a shared budget of path attempts, and
     * each chosen cell is added to occupied so that later mobs avoid it.
     */
    private void planPositions(class_3222 target, List<class_1308> living, PlayerDirectorState playerState, long tick) {
        updateEscapePrediction(target, living);
        choosePattern(target, living, playerState, tick);
        BlockPoint playerPoint = point(target.method_24515());
        class_243 look = target.method_5828(1.0F);
        class_243 velocity = target.method_18798();
        Vec2 facing = new Vec2(look.field_1352, look.field_1350);
        Vec2 movement = new Vec2(velocity.field_1352, velocity.field_1350);
        java.util.ArrayList<BlockPoint> occupied = new java.util.ArrayList<>();
        List<class_1308> orderedBase = living.stream()
                .sorted(Comparator.comparing(mob -> mob.method_5667().toString()))
                .toList();
        // The working order is rotated once per replan interval, so an exhausted budget does not
        // always starve the same mobs. For example, with 4 mobs, an interval of 40 and tick 120,
        // the offset is 3 and the mob at sorted index 3 goes first.
        java.util.ArrayList<class_1308> ordered = new java.util.ArrayList<>(orderedBase);
        if (!ordered.isEmpty()) {
            int replanInterval = currentPressure == null
                    ? config.tactical().replanIntervalTicks()
                    : currentPressure.replanIntervalTicks();
            int offset = Math.floorMod(
                    tick / Math.max(1, replanInterval),
                    ordered.size());
            Collections.rotate(ordered, -offset);
        }
        // The budget is the smaller of the configured per-tick cap and the operations the governor
        // granted this tick.
        int remainingPathAttempts = Math.min(
                config.performance().maxPlannerOperationsPerTick(),
                plannerOperationBudget);
        int initialPathAttempts = remainingPathAttempts;
        int successfulPlans = 0;
        double pathQualityTotal = 0.0D;
        lastPathQualityByMob.clear();
        // Once the budget reaches zero, the remaining mobs are skipped and keep any reservation
        // from an earlier plan.
        for (int index = 0; index < ordered.size() && remainingPathAttempts > 0; index++) {
            class_1308 mob = ordered.get(index);
            TacticalRole role = blackboard.role(mob.method_5667()).orElse(TacticalRole.VANGUARD);
            // The side comes from the mob's place in the unrotated order, so a mob keeps its flank
            // from one replan to the next.
            com.cymerel.threatdirector.tactical.TacticalSector sector =
                    sectorFor(role, orderedBase.indexOf(mob), blackboard.activePattern());
            // Escape sectors face against the predicted escape direction, so the planner places
            // those mobs across the player's likely exit instead of in front of the player.
            Vec2 planningFacing = facing;
            if (escapePrediction != null && sector == com.cymerel.threatdirector.tactical.TacticalSector.ESCAPE_PRIMARY) {
                planningFacing = escapePrediction.primary().scale(-1.0D);
            } else if (escapePrediction != null
                    && sector == com.cymerel.threatdirector.tactical.TacticalSector.ESCAPE_SECONDARY) {
                planningFacing = escapePrediction.secondary().scale(-1.0D);
            }
            // Each mob may use up to the per-mob path-attempt limit, plus one while hazard is at
            // least 0.70, but never more than the budget still left.
            MinecraftTerrainProbe terrain = new MinecraftTerrainProbe(
                    world,
                    mob,
                    target,
                    Math.min(
                            config.tactical().maxPathAttemptsPerMob()
                                    + (currentPressure != null && currentPressure.hazard() >= 0.70D ? 1 : 0),
                            remainingPathAttempts));
            // Candidates shrink as the governor level rises. For example, a configured maximum of
            // 24 at level 3 gives 14, and level 6 gives 1.
            int candidateLimit = Math.max(
                    1,
                    Math.min(
                            config.tactical().maxCandidatesPerSnapshot(),
                            performanceCandidateLimit(performanceLevel)));
            com.cymerel.threatdirector.tactical.SectorPlan plan = sectorPlanner.plan(
                    new com.cymerel.threatdirector.tactical.SectorPlanningRequest(
                            playerPoint,
                            planningFacing,
                            movement,
                            point(mob.method_24515()),
                            sector,
                            role,
                            occupied,
                            candidateLimit,
                            candidateLimit * 4,
                            config.tactical().positionMinRadius(),
                            config.tactical().positionMaxRadius()),
                    terrain);
            // The budget is charged with the attempts the probe actually used, not with its
            // allowance.
            remainingPathAttempts -= terrain.pathAttempts();
            // Only the first candidate is used, so the planner's ordering of candidates decides
            // the choice.
            Optional<CandidatePosition> selected = plan.candidates().stream().findFirst();
            if (selected.isPresent()) {
                CandidatePosition candidate = selected.get();
                BlockPoint position = candidate.position();
                occupied.add(position);
                blackboard.reservePosition(mob.method_5667(), center(position));
                lastPathQualityByMob.put(mob.method_5667(), candidate.pathQuality());
                pathQualityTotal += candidate.pathQuality();
                successfulPlans++;
            }
        }
        // A replan counts as failed only when living mobs existed and none of them got a position;
        // any success, or an empty group, resets the streak.
        if (!living.isEmpty() && successfulPlans == 0) {
            consecutiveReplanFailures++;
        } else {
            consecutiveReplanFailures = 0;
        }
        lastPlanAveragePathQuality = successfulPlans == 0
                ? 0.0D
                : pathQualityTotal / successfulPlans;
        lastPlannerOperationsUsed = initialPathAttempts - remainingPathAttempts;
        // Marking the plan resets lastPlanTick for the replan interval while keeping the current
        // pattern name.
        blackboard.markPlan(blackboard.activePattern(), tick);
        // Stored as the point the target-move distance check in shouldReplan measures from.
        lastPlanAnchor = target.method_19538();
    }

    /**
     * Only runs when no pattern is active and the governor level is below 5. It gathers group and
     * target measures into a PatternContext and activates whatever the selector picks.
     */
    private void choosePattern(class_3222 target, List<class_1308> living, PlayerDirectorState state, long tick) {
        if (!"NONE".equals(blackboard.activePattern()) || performanceLevel >= 5) {
            return;
        }
        long mobileRoles = blackboard.roles().values().stream()
                .filter(role -> role == TacticalRole.FLANKER || role == TacticalRole.INTERCEPTOR)
                .count();
        // A group of four or more counts at least two wing candidates even without mobile roles.
        // For example, 0 mobile roles among 5 living gives 2, and 3 mobile roles gives 3.
        int wingCandidates = (int) Math.max(mobileRoles, living.size() >= 4 ? 2 : mobileRoles);
        double speed = horizontalSpeed(target.method_18798());
        double oppositePairDot = flankerOpposition(target);
        // Openness is the mean of the primary and secondary escape confidences, or 0 before any
        // prediction exists.
        double openness = escapePrediction == null
                ? 0.0D
                : (escapePrediction.primaryConfidence() + escapePrediction.secondaryConfidence()) / 2.0D;
        // Readiness is the share of living mobs with a health ratio of at least 0.35; 3 of 4 gives
        // 0.75.
        long ready = living.stream()
                .filter(mob -> mob.method_6032() / Math.max(1.0F, mob.method_6063()) >= 0.35F)
                .count();
        double roleReadiness = living.isEmpty() ? 0.0D : (double) ready / living.size();
        double interceptorPathQuality = living.stream()
                .filter(mob -> blackboard.role(mob.method_5667()).orElse(null) == TacticalRole.INTERCEPTOR)
                .mapToDouble(mob -> lastPathQualityByMob.getOrDefault(mob.method_5667(), 0.0D))
                .max()
                .orElse(0.0D);
        // Intensity comes from the pressure calculation when one exists, otherwise from the player
        // state.
        PatternContext context = new PatternContext(
                runtime.state(),
                currentPressure == null ? state.intensity() : currentPressure.effectiveIntensity(),
                living.size(),
                wingCandidates,
                oppositePairDot,
                openness,
                roleReadiness,
                lastPlanAveragePathQuality,
                blackboard.roles().containsValue(TacticalRole.INTERCEPTOR),
                escapePrediction == null ? 0.0D : escapePrediction.primaryConfidence(),
                movementPersistence,
                interceptorPathQuality,
                speed > 0.03D ? movementPersistence : 0.0D,
                budget.remaining(),
                tick,
                patternCooldowns,
                previousPattern);
        patternSelector.select(context).selected().ifPresent(evaluation -> activatePattern(evaluation, tick));
    }

    /**
     * If the budget refuses the reservation, nothing is recorded: no cooldown, no previous
     * pattern, and the blackboard still reads NONE, so selection is tried again on a later replan.
     */
    private void activatePattern(PatternEvaluation evaluation, long tick) {
        if (!budget.reservePattern(evaluation.id().name(), evaluation.threatCost())) {
            return;
        }
        previousPattern = Optional.of(evaluation.id());
        patternCooldowns.put(evaluation.id(), tick + evaluation.cooldownTicks());
        blackboard.markPlan(evaluation.id().name(), tick);
        activePatternStartTick = tick;
        // The anchor is the last-known target position, or the last plan anchor if none is known;
        // the lifecycle measures how far the target has moved from it.
        activePatternAnchor = blackboard.lastKnownTargetPosition().orElse(lastPlanAnchor);
        patternArrivalTicks.clear();
    }

    /**
     * Builds a PatternExecutionSnapshot from the flanker arrivals, interceptor progress, target
     * movement and contact, and ends the pattern once PatternLifecycle reports any status other
     * than RUNNING.
     */
    private void evaluateActivePattern(class_3222 target, List<class_1308> living, long tick) {
        if ("NONE".equals(blackboard.activePattern())) {
            return;
        }
        PatternId id;
        try {
            id = PatternId.valueOf(blackboard.activePattern());
        } catch (IllegalArgumentException exception) {
            blackboard.finishPattern();
            return;
        }
        // At most two mobile members are tracked, picked by UUID string order, so the same pair is
        // measured on each tick.
        List<class_1308> flankers = living.stream()
                .filter(mob -> {
                    TacticalRole role = blackboard.role(mob.method_5667()).orElse(null);
                    return role == TacticalRole.FLANKER || role == TacticalRole.INTERCEPTOR;
                })
                .sorted(Comparator.comparing(mob -> mob.method_5667().toString()))
                .limit(2)
                .toList();
        // putIfAbsent keeps the first arrival tick, even if the flanker later drifts away from its
        // position.
        for (class_1308 flanker : flankers) {
            if (atReservedPosition(flanker)) {
                patternArrivalTicks.putIfAbsent(flanker.method_5667(), tick);
            }
        }
        // Stays at Long.MAX_VALUE until both tracked flankers have arrived. For example, arrivals
        // at ticks 120 and 135 give 15.
        long arrivalDelta = flankers.size() < 2
                || !patternArrivalTicks.containsKey(flankers.get(0).method_5667())
                || !patternArrivalTicks.containsKey(flankers.get(1).method_5667())
                ? Long.MAX_VALUE
                : Math.abs(patternArrivalTicks.get(flankers.get(0).method_5667())
                - patternArrivalTicks.get(flankers.get(1).method_5667()));
        // The interceptor is the first mob with that role in roster order, which need not be one
        // of the two tracked flankers.
        class_1308 interceptor = living.stream()
                .filter(mob -> blackboard.role(mob.method_5667()).orElse(null) == TacticalRole.INTERCEPTOR)
                .findFirst()
                .orElse(null);
        class_243 waypoint = interceptor == null
                ? null
                : blackboard.position(interceptor.method_5667()).orElse(null);
        // A horizontal speed below 0.02 counts as stationary; the start tick is kept until the
        // target moves again.
        if (target != null && horizontalSpeed(target.method_18798()) < 0.02D) {
            if (targetStationarySinceTick == Long.MIN_VALUE) {
                targetStationarySinceTick = tick;
            }
        } else {
            targetStationarySinceTick = Long.MIN_VALUE;
        }
        long stationaryTicks = targetStationarySinceTick == Long.MIN_VALUE
                ? 0L
                : tick - targetStationarySinceTick;
        boolean contact = targetPerceivedThisTick;
        double interceptorDistance = interceptor == null || waypoint == null
                ? Double.POSITIVE_INFINITY
                : Math.sqrt(interceptor.method_5707(waypoint));
        // The interceptor counts as first when its distance to the waypoint is at most 3.0 while
        // the target's method_5707 value to the waypoint is still above 9.0, which is 3.0 squared.
        boolean interceptorFirst = target != null
                && waypoint != null
                && interceptorDistance <= 3.0D
                && target.method_5707(waypoint) > 9.0D;
        // Rear pressure means any member other than the interceptor is within 14 of the target,
        // compared as a square.
        boolean rearPressure = target != null && living.stream()
                .filter(mob -> mob != interceptor)
                .anyMatch(mob -> mob.method_5858(target) <= 14.0D * 14.0D);
        PatternExecutionSnapshot execution = new PatternExecutionSnapshot(
                activePatternStartTick == Long.MIN_VALUE ? 0L : tick - activePatternStartTick,
                runtime.state(),
                flankers.size() >= 2,
                consecutiveReplanFailures,
                target == null || activePatternAnchor == null
                        ? 0.0D
                        : Math.sqrt(target.method_19538().method_1025(activePatternAnchor)),
                target != null && flankers.size() >= 2
                        && flankerOpposition(target) <= -0.75D
                        && flankers.stream().allMatch(this::atReservedPosition),
                arrivalDelta,
                stationaryTicks,
                escapePrediction == null ? 0.0D : escapePrediction.primaryConfidence(),
                routeDeviationDegrees(target),
                waypoint != null
                        && interceptor != null
                        && lastPathQualityByMob.getOrDefault(interceptor.method_5667(), 0.0D) > 0.0D,
                contact,
                interceptorDistance,
                interceptorFirst,
                rearPressure);
        PatternExecutionResult result = PatternLifecycle.evaluate(id, execution);
        if (result.status() != PatternExecutionResult.Status.RUNNING) {
            finishActivePattern();
        }
    }

    /**
     * The pattern's budget reservation is released by name before the blackboard is cleared,
     * because the name is read from the blackboard.
     */
    private void finishActivePattern() {
        if (!"NONE".equals(blackboard.activePattern())) {
            budget.releasePattern(blackboard.activePattern());
        }
        blackboard.finishPattern();
        activePatternStartTick = Long.MIN_VALUE;
        activePatternAnchor = null;
        patternArrivalTicks.clear();
    }

    /**
     * Persistence compares this replan's movement direction with the previous one and scales the
     * result by speed. At speed 0.05 the factor is 0.5: the same direction gives (1 + 1) × 0.5 ×
     * 0.5 = 0.5, and a reversal gives 0.
     */
    private void updateEscapePrediction(class_3222 target, List<class_1308> living) {
        class_243 velocity3d = target.method_18798();
        class_243 look3d = target.method_5828(1.0F);
        Vec2 velocity = new Vec2(velocity3d.field_1352, velocity3d.field_1350);
        Vec2 facing = new Vec2(look3d.field_1352, look3d.field_1350);
        // Falls back from velocity to facing, and then to Vec2.NORTH, when a vector cannot be
        // normalized.
        Vec2 currentDirection = velocity.normalizedOr(facing.normalizedOr(Vec2.NORTH));
        double speedFactor = Math.min(1.0D, horizontalSpeed(velocity3d) / 0.10D);
        movementPersistence = previousMovementDirection == null
                ? speedFactor
                : clamp01((previousMovementDirection.dot(currentDirection) + 1.0D) * 0.5D) * speedFactor;
        previousMovementDirection = currentDirection;
        Vec2 away = awayFromThreats(target, living);
        // Governor level 3 and above samples 4 escape directions instead of 8.
        int directionCount = performanceLevel >= 3 ? 4 : 8;
        escapePrediction = escapeRoutePredictor.predict(velocity, facing, away, directionCount,
                (direction, distance) -> sampleEscapeDirection(target, living, velocity, direction, distance));
        Vec2 primary = escapePrediction.primary();
        // The blackboard's predicted escape point lies 12 units along the primary direction at the
        // target's height.
        blackboard.updatePredictedEscape(target.method_19538().method_1031(primary.x() * 12.0D, 0.0D, primary.z() * 12.0D));
    }

    /**
     * A direction with no standable spot near the probe point scores all zeros. Otherwise it
     * scores 1.0 for reachability, the share of clear sides, the distance to the nearest mob
     * scaled by 16 and capped at 1, and its agreement with the target's recent motion.
     */
    private com.cymerel.threatdirector.tactical.EscapeDirectionProbe.EscapeSample sampleEscapeDirection(
            class_3222 target, List<class_1308> living, Vec2 velocity, Vec2 direction, int distance) {
        class_2338 base = target.method_24515().method_10069(
                (int) Math.round(direction.x() * distance),
                0,
                (int) Math.round(direction.z() * distance));
        class_2338 standable = findStandableNear(base);
        if (standable == null) {
            return new com.cymerel.threatdirector.tactical.EscapeDirectionProbe.EscapeSample(
                    0.0D, 0.0D, 0.0D, 0.0D);
        }
        int clearSides = 0;
        // A side counts as clear when both the adjacent block and the block above it have empty
        // shapes; the count is divided by 4 below.
        for (class_2350 side : class_2350.class_2353.field_11062) {
            class_2338 adjacent = standable.method_10093(side);
            if (world.method_8320(adjacent).method_26220(world, adjacent).method_1110()
                    && world.method_8320(adjacent.method_10084()).method_26220(world, adjacent.method_10084()).method_1110()) {
                clearSides++;
            }
        }
        // Without living mobs, the default squared distance of 16 × 16 makes distanceFromThreats
        // 1.0; a nearest mob 8 away gives 0.5.
        double nearest = living.stream()
                .mapToDouble(mob -> mob.method_19538().method_1025(class_243.method_24953(standable)))
                .min()
                .orElse(16.0D * 16.0D);
        double distanceFromThreats = clamp01(Math.sqrt(nearest) / 16.0D);
        Vec2 recentDirection = velocity.normalizedOr(direction);
        // Directions pointing against the recent motion clamp to 0 instead of going negative.
        double recentlyUsed = clamp01(recentDirection.dot(direction));
        return new com.cymerel.threatdirector.tactical.EscapeDirectionProbe.EscapeSample(
                1.0D, clearSides / 4.0D, distanceFromThreats, recentlyUsed);
    }

    /**
     * Tries the base position first, then two positions at offset 1, then two at offset 2. A
     * position is accepted when it passes the two world checks, its block and the block above have
     * empty shapes and empty fluid, and the block below passes method_26206 for
     * class_2350.field_11036; null means nothing qualified.
     */
    private class_2338 findStandableNear(class_2338 base) {
        for (int offset = 0; offset <= 2; offset++) {
            class_2338[] candidates = offset == 0
                    ? new class_2338[]{base}
                    : new class_2338[]{base.method_10086(offset), base.method_10087(offset)};
            for (class_2338 candidate : candidates) {
                if (world.method_22340(candidate) && world.method_8621().method_11952(candidate)) {
                    boolean volumeClear = world.method_8320(candidate).method_26220(world, candidate).method_1110()
                            && world.method_8320(candidate.method_10084()).method_26220(world, candidate.method_10084()).method_1110()
                            && world.method_8316(candidate).method_15769()
                            && world.method_8316(candidate.method_10084()).method_15769();
                    if (volumeClear) {
                        class_2338 support = candidate.method_10074();
                        if (world.method_8320(support).method_26206(world, support, class_2350.field_11036)) {
                            return candidate;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the unnormalized vector from the mobs' centroid to the target, or a zero vector when
     * no mob is living.
     */
    private Vec2 awayFromThreats(class_3222 target, List<class_1308> living) {
        if (living.isEmpty()) return new Vec2(0.0D, 0.0D);
        double x = 0.0D;
        double z = 0.0D;
        for (class_1308 mob : living) {
            x += mob.method_23317();
            z += mob.method_23321();
        }
        return new Vec2(target.method_23317() - x / living.size(), target.method_23321() - z / living.size());
    }

    /**
     * Returns the smallest dot product over all pairs of mobile-role members' directions from the
     * target. With fewer than two such members the result is 1.0, and members exactly opposite
     * each other give -1.0.
     */
    private double flankerOpposition(class_3222 target) {
        List<Vec2> directions = blackboard.roles().entrySet().stream()
                .filter(entry -> entry.getValue() == TacticalRole.FLANKER || entry.getValue() == TacticalRole.INTERCEPTOR)
                .map(entry -> blackboard.position(entry.getKey()).orElse(null))
                .filter(java.util.Objects::nonNull)
                .map(position -> new Vec2(
                        position.field_1352 - target.method_23317(),
                        position.field_1350 - target.method_23321()).normalizedOr(Vec2.NORTH))
                .toList();
        double minimum = 1.0D;
        for (int left = 0; left < directions.size(); left++) {
            for (int right = left + 1; right < directions.size(); right++) {
                minimum = Math.min(minimum, directions.get(left).dot(directions.get(right)));
            }
        }
        return minimum;
    }

    /**
     * Uses the same 9.0 threshold as the positioned count in the snapshot; a mob with no
     * reservation is never at its position.
     */
    private boolean atReservedPosition(class_1308 mob) {
        return blackboard.position(mob.method_5667())
                .map(position -> mob.method_5707(position) <= 9.0D)
                .orElse(false);
    }

    /**
     * Returns the angle in degrees between the target's horizontal movement and the primary escape
     * direction, or 0 when there is no target, no prediction, or speed below 0.02. The dot product
     * is clamped so that acos never gets a value outside [-1, 1].
     */
    private double routeDeviationDegrees(class_3222 target) {
        if (target == null || escapePrediction == null || horizontalSpeed(target.method_18798()) < 0.02D) {
            return 0.0D;
        }
        Vec2 movement = new Vec2(
                target.method_18798().field_1352,
                target.method_18798().field_1350).normalizedOr(Vec2.NORTH);
        double dot = Math.max(-1.0D, Math.min(1.0D, movement.dot(escapePrediction.primary())));
        return StrictMath.toDegrees(StrictMath.acos(dot));
    }

    private boolean planningPhase() {
        return runtime.state() == EncounterState.STALKING || runtime.state() == EncounterState.POSITIONING || runtime.state() == EncounterState.ENGAGING;
    }

    /**
     * remainingThreat sums the costs of the current roster, so retirements lower it while
     * initialThreat stays fixed. A lastContactTick of 0 means no contact yet, which is reported as
     * a contact age of Long.MAX_VALUE.
     */
    private EncounterSnapshot snapshot(class_3222 target, List<class_1308> living, PlayerDirectorState playerState, long tick, boolean startRequested) {
        int remainingThreat = memberCosts.values().stream().mapToInt(Integer::intValue).sum();
        int positioned = (int) living.stream().filter(mob -> blackboard.position(mob.method_5667()).map(position -> mob.method_5707(position) <= 9.0D).orElse(false)).count();
        long contactAge = blackboard.lastContactTick() == 0L ? Long.MAX_VALUE : Math.max(0L, tick - blackboard.lastContactTick());
        double distress = playerState.breakdown() == null ? 0.0D : playerState.breakdown().distress();
        if (target != null) {
            double liveHealthRatio = target.method_6032() / Math.max(1.0F, target.method_6063());
            // A live health ratio below the configured minimum forces distress to at least 1.0,
            // whatever the player state reports.
            if (liveHealthRatio < config.intensity().minimumHealthRatio()) {
                distress = Math.max(distress, 1.0D);
            }
        }
        boolean valid = target != null && combatTargetEligibility.test(target);
        boolean sameDimension = target != null && target.method_51469() == world;
        // Once the grace period for an entirely unloaded roster has run out, pursuit is reported
        // as not viable, even if the target is still within the pursuit distance.
        boolean fullyUnloadedGraceExpired = !memberCosts.isEmpty()
                && living.isEmpty()
                && fullyUnloadedSinceTick != Long.MIN_VALUE
                && tick - fullyUnloadedSinceTick >= FULLY_UNLOADED_ROSTER_GRACE_TICKS;
        boolean pursuitViable = !fullyUnloadedGraceExpired
                && (target == null
                || target.method_19538().method_1025(encounterOrigin)
                <= square(config.encounter().maxPursuitDistance()));
        // Disengaged is true with no target, with an empty living list, or when every living mob
        // is beyond 18, compared as a square; the same value fills both of the following snapshot
        // fields.
        boolean disengaged = target == null || living.stream()
                .allMatch(mob -> mob.method_5858(target) > 18.0D * 18.0D);
        return new EncounterSnapshot(
                encounterId,
                targetPlayerId,
                tick,
                currentPressure == null ? playerState.intensity() : currentPressure.effectiveIntensity(),
                remainingThreat,
                initialThreat,
                memberCosts.size(),
                positioned,
                contactAge,
                startRequested,
                valid,
                sameDimension,
                performanceLevel,
                pursuitViable,
                target != null && inSpawnProtection(target),
                distress,
                disengaged,
                disengaged,
                cleanupComplete,
                false);
    }

    /**
     * The target counts as perceived if any living mob is within 48, compared as a square, and
     * passes the method_6369 check on its method_5985() result.
     */
    private void updatePerception(class_3222 target, List<class_1308> living, long tick) {
        if (target == null) {
            targetPerceivedThisTick = false;
            return;
        }
        boolean perceived = living.stream().anyMatch(mob -> mob.method_5858(target) <= 48.0D * 48.0D && mob.method_5985().method_6369(target));
        targetPerceivedThisTick = perceived;
        // During STALKING before any contact, the target position is still written each tick, so
        // stalkers track the player they have not yet seen.
        if (perceived || (runtime.state() == EncounterState.STALKING && blackboard.lastContactTick() == 0L)) {
            blackboard.updateTarget(target.method_19538(), predictedEscape(target), tick);
        }
    }

    /**
     * Replans on the first plan, once the replan interval has passed, or when the target has moved
     * the configured distance from the last plan anchor, compared as squares.
     */
    private boolean shouldReplan(class_3222 target, long tick) {
        if (blackboard.lastPlanTick() == Long.MIN_VALUE) return true;
        int replanInterval = currentPressure == null
                ? config.tactical().replanIntervalTicks()
                : currentPressure.replanIntervalTicks();
        if (tick - blackboard.lastPlanTick() >= replanInterval) return true;
        return lastPlanAnchor == null || lastPlanAnchor.method_1025(target.method_19538()) >= square(config.tactical().targetMoveReplanDistance());
    }

    /**
     * Every result replaces the runtime; only actual transitions reach the sink.
     */
    private void applyTransition(TransitionResult result) {
        runtime = result.runtime();
        result.transition().ifPresent(transitionSink);
    }

    public boolean forceState(EncounterState state, long tick, double intensity) {
        return applyForcedState(state, tick, intensity, false);
    }

    public boolean forceSceneState(EncounterState state, long tick, double intensity) {
        // Unlike forceState, re-entering the current state is allowed here, and relief states
        // immediately have their targets cleared and retreat orders issued.
        boolean changed = applyForcedState(state, tick, intensity, true);
        if (changed && (state == EncounterState.RELIEF || state == EncounterState.RETREATING)) {
            List<class_1308> living = livingMobs();
            for (class_1308 mob : living) {
                mob.method_5980(null);
            }
            executeRelief(target(), living, tick);
        }
        return changed;
    }

    /**
     * Refuses finished encounters, null, and the DORMANT, COOLDOWN and ABORTED states. Otherwise
     * it bypasses the state machine, resets the runtime to the new state at this tick and reports
     * an ADMIN_FORCED transition.
     */
    private boolean applyForcedState(EncounterState state, long tick, double intensity, boolean allowRestart) {
        if (finished || state == null || (!allowRestart && state == runtime.state())
                || state == EncounterState.DORMANT
                || state == EncounterState.COOLDOWN
                || state == EncounterState.ABORTED) {
            return false;
        }
        EncounterTransition transition = new EncounterTransition(
                runtime.state(),
                state,
                TransitionCause.ADMIN_FORCED,
                targetPlayerId,
                encounterId,
                tick,
                intensity,
                budget.remaining());
        runtime = new EncounterRuntime(state, tick);
        transitionSink.accept(transition);
        return true;
    }

    /**
     * Relief orders go out even when forceState refuses, for example because the encounter is
     * already in RELIEF.
     */
    public void cancel(long tick, double intensity) {
        forceState(EncounterState.RELIEF, tick, intensity);
        List<class_1308> living = livingMobs();
        for (class_1308 mob : living) {
            mob.method_5980(null);
        }
        executeRelief(target(), living, tick);
    }

    public void close() {
        cleanup(true);
        finished = true;
    }

    /**
     * Clears the encounter's orders, then untags each loaded member and releases every roster id
     * from the budget and the blackboard, whether or not the mob resolves. Every pattern name is
     * released too, not only the active one.
     */
    private void cleanup(boolean discardDirectorSpawned) {
        orderStore.clearEncounter(encounterId);
        for (UUID mobId : memberCosts.keySet()) {
            resolveMob(mobId).ifPresent(mob -> {
                mob.method_5980(null);
                mob.method_5738(MANAGED_TAG);
                if (discardDirectorSpawned && directorSpawnedMobIds.contains(mobId)) {
                    mob.method_31472();
                }
            });
            budget.releaseMob(mobId);
            blackboard.remove(mobId);
        }
        for (PatternId pattern : PatternId.values()) {
            budget.releasePattern(pattern.name());
        }
    }

    /**
     * Only members that resolve to a mob that is no longer alive are retired; unloaded members
     * stay on the roster.
     */
    private void retireResolvedDeadMembers() {
        List<UUID> confirmedDead = memberCosts.keySet().stream()
                .filter(mobId -> world.method_14190(mobId) instanceof class_1308 mob
                        && !mob.method_5805())
                .toList();
        confirmedDead.forEach(this::confirmMobDeath);
    }

    public boolean confirmMobDeath(UUID mobId) {
        return retireMember(mobId);
    }

    /**
     * Returns false for null or non-members, so repeated death reports are harmless. The member is
     * removed from the roster, the profiles, the spawned set, the budget, the blackboard and the
     * order store.
     */
    private boolean retireMember(UUID mobId) {
        if (mobId == null || !memberCosts.containsKey(mobId)) {
            return false;
        }
        resolveMob(mobId).ifPresent(mob -> {
            mob.method_5980(null);
            mob.method_5738(MANAGED_TAG);
        });
        memberCosts.remove(mobId);
        memberProfiles.remove(mobId);
        directorSpawnedMobIds.remove(mobId);
        budget.retireMob(mobId);
        blackboard.remove(mobId);
        orderStore.clearMobs(List.of(mobId));
        return true;
    }

    /**
     * Waiting out an unloaded roster is allowed only while the target is valid, in this world,
     * within pursuit distance of the origin, outside spawn protection, and the encounter is in an
     * active state.
     */
    private boolean canAwaitFullyUnloadedRoster(class_3222 target) {
        if (target == null
                || !combatTargetEligibility.test(target)
                || target.method_51469() != world
                || target.method_19538().method_1025(encounterOrigin)
                > square(config.encounter().maxPursuitDistance())
                || inSpawnProtection(target)) {
            return false;
        }
        return switch (runtime.state()) {
            case STALKING,
                    POSITIONING,
                    ENGAGING,
                    CLIMAX,
                    SEARCHING -> true;
            default -> false;
        };
    }

    private void reassignRolesIfMembershipChanged(List<class_1308> living) {
        Set<UUID> currentMembers = living.stream()
                .map(class_1297::method_5667)
                .collect(java.util.stream.Collectors.toUnmodifiableSet());
        // Set equality ignores order, so roles are recomputed only when the set of living members
        // actually changes.
        if (currentMembers.equals(lastRoleMemberIds)) {
            return;
        }
        // Only living members with a known profile take part; unloaded members keep whatever role
        // the blackboard already holds.
        List<MobProfile> profiles = living.stream()
                .map(mob -> memberProfiles.get(mob.method_5667()))
                .filter(java.util.Objects::nonNull)
                .toList();
        Map<UUID, TacticalRole> reassigned =
                new VanillaRoleAssignment().assign(profiles);
        for (class_1308 mob : living) {
            blackboard.assignRole(
                    mob.method_5667(),
                    reassigned.getOrDefault(mob.method_5667(), TacticalRole.VANGUARD));
        }
        lastRoleMemberIds = currentMembers;
    }

    /**
     * A mob whose method_6065() result is a player outside the encounter's group is released: its
     * orders and tag are cleared and it leaves the roster.
     */
    private List<class_1308> releaseMembersAttackedByOtherPlayers(
            class_3222 target, List<class_1308> living) {
        java.util.ArrayList<class_1308> retained = new java.util.ArrayList<>(living.size());
        for (class_1308 mob : living) {
            if (mob.method_6065() instanceof class_1657 attacker
                    && !isEncounterGroupMember(attacker, target)) {
                orderStore.clear(mob);
                mob.method_5738(MANAGED_TAG);
                retireMember(mob.method_5667());
                continue;
            }
            retained.add(mob);
        }
        return retained;
    }

    private boolean isEncounterGroupMember(class_1657 attacker, class_3222 primary) {
        // With no resolved target, no attacker counts as a group member, so any player attacker
        // causes the mob to be released.
        if (primary == null
                || attacker.method_37908() != world
                || attacker.method_5858(primary)
                > square(config.multiplayer().groupRadius())) {
            return false;
        }
        return attacker.method_5805()
                && !attacker.method_7325()
                && !attacker.method_7337();
    }

    /**
     * Group targets are eligible players in this world within the group radius of the primary
     * target, perceived by at least one living mob, and at or above the minimum health ratio,
     * sorted by UUID string.
     */
    private List<class_3222> combatTargets(class_3222 primary, List<class_1308> living) {
        return world.method_8503().method_3760().method_14571().stream()
                .filter(player -> player.method_51469() == world)
                .filter(combatTargetEligibility)
                .filter(player -> player.method_5858(primary) <= square(config.multiplayer().groupRadius()))
                .filter(player -> living.stream().anyMatch(mob -> mob.method_5858(player) <= 48.0D * 48.0D && mob.method_5985().method_6369(player)))
                .filter(player -> player.method_6032() / Math.max(1.0F, player.method_6063()) >= config.intensity().minimumHealthRatio())
                .sorted(Comparator.comparing(player -> player.method_5667().toString()))
                .toList();
    }

    /**
     * Resolved again on every call; null when the id does not resolve to a class_3222 in this
     * world.
     */
    private class_3222 target() {
        return world.method_14190(targetPlayerId) instanceof class_3222 player ? player : null;
    }

    /**
     * Returns the roster members that resolve and pass method_5805, in enrollment order.
     */
    private List<class_1308> livingMobs() {
        java.util.ArrayList<class_1308> result = new java.util.ArrayList<>();
        for (UUID mobId : memberCosts.keySet()) {
            resolveMob(mobId).filter(class_1297::method_5805).ifPresent(result::add);
        }
        return result;
    }

    private Optional<class_1308> resolveMob(UUID mobId) {
        return world.method_14190(mobId) instanceof class_1308 mob ? Optional.of(mob) : Optional.empty();
    }

    /**
     * Applies only when this world is the one method_30002() returns. It checks a square of the
     * given radius on the two horizontal block axes around the world's spawn point: a radius of 16
     * covers 33 by 33 columns.
     */
    private boolean inSpawnProtection(class_3222 target) {
        if (world != world.method_8503().method_30002()) return false;
        class_2338 spawn = world.method_43126();
        int radius = config.breachSimulation().spawnProtectionRadius();
        return Math.abs(target.method_31477() - spawn.method_10263()) <= radius && Math.abs(target.method_31479() - spawn.method_10260()) <= radius;
    }

    /**
     * A mob holds a melee slot when its distance after the rotation point, wrapping around, is
     * below the limit; a mob missing from the list never does.
     */
    private static boolean selectedMelee(class_1308 mob, List<class_1308> ordered, int rotation, int limit) {
        int index = ordered.indexOf(mob);
        if (index < 0 || ordered.isEmpty()) return false;
        int relative = Math.floorMod(index - rotation, ordered.size());
        return relative < limit;
    }

    /**
     * Under PINCER, every role is split left and right by the parity of its sorted index.
     * Otherwise the role decides the sector, with flankers and harassers alternating sides in the
     * same way.
     */
    private static com.cymerel.threatdirector.tactical.TacticalSector sectorFor(TacticalRole role, int index, String pattern) {
        if (PatternId.PINCER.name().equals(pattern)) {
            return index % 2 == 0
                    ? com.cymerel.threatdirector.tactical.TacticalSector.LEFT
                    : com.cymerel.threatdirector.tactical.TacticalSector.RIGHT;
        }
        if (PatternId.EXIT_CLOSURE.name().equals(pattern) && role == TacticalRole.INTERCEPTOR) {
            return com.cymerel.threatdirector.tactical.TacticalSector.ESCAPE_PRIMARY;
        }
        return switch (role) {
            case VANGUARD -> com.cymerel.threatdirector.tactical.TacticalSector.FRONT;
            case FLANKER -> index % 2 == 0
                    ? com.cymerel.threatdirector.tactical.TacticalSector.LEFT
                    : com.cymerel.threatdirector.tactical.TacticalSector.RIGHT;
            case HARASSER -> index % 2 == 0
                    ? com.cymerel.threatdirector.tactical.TacticalSector.LEFT
                    : com.cymerel.threatdirector.tactical.TacticalSector.RIGHT;
            case INTERCEPTOR -> com.cymerel.threatdirector.tactical.TacticalSector.ESCAPE_PRIMARY;
            case RESERVE, SCOUT -> com.cymerel.threatdirector.tactical.TacticalSector.RESERVE;
            default -> com.cymerel.threatdirector.tactical.TacticalSector.REAR;
        };
    }

    /**
     * Projects the horizontal velocity times 20 from the target's position, capped at length 6.
     * For example, a speed of 0.5 gives 10, which is cut down to 6.
     */
    private static class_243 predictedEscape(class_3222 target) {
        class_243 velocity = target.method_18798().method_1021(20.0D);
        if (velocity.method_37268() > 36.0D) {
            velocity = velocity.method_1029().method_1021(6.0D);
        }
        return target.method_19538().method_1031(velocity.field_1352, 0.0D, velocity.field_1350);
    }

    /**
     * Returns a point 12 units horizontally away from the target. If mob and target overlap, the
     * +x direction is used so that normalizing does not fail.
     */
    private static class_243 retreatPoint(class_1308 mob, class_3222 target) {
        class_243 away = mob.method_19538().method_1020(target.method_19538());
        if (away.method_37268() < 0.01D) away = new class_243(1.0D, 0.0D, 0.0D);
        class_243 horizontal = new class_243(away.field_1352, 0.0D, away.field_1350).method_1029();
        return mob.method_19538().method_1019(horizontal.method_1021(12.0D));
    }

    /**
     * Places the mob on a ring around the target along its current bearing. If it overlaps the
     * target, it is spread by its index: index 1 of 4 gets a quarter turn.
     */
    private class_243 fallbackRallyPoint(class_3222 target, class_1308 mob, int index, int groupSize) {
        class_243 radial = mob.method_19538().method_1020(target.method_19538());
        class_243 horizontal;
        if (radial.method_37268() < 0.01D) {
            double angle = (Math.PI * 2.0D * index) / Math.max(1, groupSize);
            horizontal = new class_243(Math.cos(angle), 0.0D, Math.sin(angle));
        } else {
            horizontal = new class_243(radial.field_1352, 0.0D, radial.field_1350).method_1029();
        }
        // The ring radius is the minimum radius plus 2, capped at the maximum: a minimum of 6 and
        // a maximum of 7 give 7.
        double radius = Math.min(
                config.tactical().positionMaxRadius(),
                config.tactical().positionMinRadius() + 2.0D);
        return target.method_19538().method_1019(horizontal.method_1021(radius));
    }

    private static int performanceCandidateLimit(int level) {
        // Levels outside 0 to 6 are clamped first, so negative levels give 32 and levels above 6
        // give 1.
        return switch (Math.max(0, Math.min(6, level))) {
            case 0 -> 32;
            case 1 -> 28;
            case 2 -> 20;
            case 3 -> 14;
            case 4 -> 8;
            case 5 -> 4;
            default -> 1;
        };
    }

    private static EncounterDurations durations(ThreatDirectorConfig config) {
        // Mixes configured values with fixed tick counts; the positions must match the
        // EncounterDurations constructor's parameter order.
        return new EncounterDurations(
                config.encounter().stalkingMinTicks(), config.encounter().stalkingMaxTicks(), 100L,
                config.encounter().positioningMaxTicks(), 400L, config.encounter().engagingMaxTicks(),
                config.encounter().contactLossTicks(), config.encounter().contactLossTicks(), 600L,
                config.encounter().reliefTicks(), config.encounter().reliefTicks() + 200L,
                300L, config.director().cooldownMinTicks());
    }

    private static BlockPoint point(class_2338 position) {
        return new BlockPoint(position.method_10263(), position.method_10264(), position.method_10260());
    }

    private static class_243 center(BlockPoint position) {
        return new class_243(position.x() + 0.5D, position.y(), position.z() + 0.5D);
    }

    private static double horizontalSpeed(class_243 velocity) {
        return Math.sqrt(velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350);
    }

    private static double square(double value) {
        return value * value;
    }

    private int orderDuration(int requestedTicks) {
        // Never shorter than the lifetime set in tick(), so a requested 40 becomes 80 when the
        // lifetime is 80.
        return Math.max(requestedTicks, orderLifetimeTicks);
    }

    private static double clamp01(double value) {
        return Math.max(0.0D, Math.min(1.0D, value));
    }

    public UUID encounterId() { return encounterId; }
    public UUID targetPlayerId() { return targetPlayerId; }

    /**
     * Returns whether the player belongs to this encounter: the target itself, or an
     * eligible player in the same dimension within the group radius of the target.
     */
    public boolean includesPlayer(class_3222 player) {
        if (player == null || player.method_51469() != world) {
            return false;
        }
        if (player.method_5667().equals(targetPlayerId)) {
            return true;
        }
        // When the target cannot be resolved, only the target's own id matches.
        class_3222 primary = target();
        return primary != null
                && player.method_5858(primary)
                <= square(config.multiplayer().groupRadius())
                && combatTargetEligibility.test(player);
    }
    public EncounterState state() { return runtime.state(); }
    public GroupBlackboard blackboard() { return blackboard; }
    public ThreatBudget budget() { return budget; }
    public Set<UUID> memberIds() { return Set.copyOf(memberCosts.keySet()); }

    /**
     * Reinforcement needs a free wave, the interval elapsed since the last wave or deferral, a
     * perceived target in ENGAGING or CLIMAX, at least two living mobs (a minimum of 1 still needs
     * 2), every roster member loaded and alive, and room under the budget's mob cap.
     */
    public boolean canReinforce(long tick, int intervalTicks, int maximumWaves, int minimumLivingMobs) {
        if (finished || reinforcementWaves >= Math.max(0, maximumWaves)
                || tick - lastReinforcementTick < Math.max(1, intervalTicks)
                || !targetPerceivedThisTick
                || !(runtime.state() == EncounterState.ENGAGING || runtime.state() == EncounterState.CLIMAX)) {
            return false;
        }
        int living = livingCount();
        return living >= Math.max(2, minimumLivingMobs)
                && living == memberCosts.size()
                && budget.mobCount() < budget.mobCountCap();
    }

    public int addPopulation(EncounterPopulation population, long tick) {
        if (finished || population == null || population.members().isEmpty()) {
            return 0;
        }
        // Every new member must be unknown to this encounter and currently loaded.
        for (EncounterPopulation.Member member : population.members()) {
            UUID mobId = member.profile().id();
            if (memberCosts.containsKey(mobId) || resolveMob(mobId).isEmpty()) {
                return 0;
            }
        }
        for (EncounterPopulation.Member member : population.members()) {
            UUID mobId = member.profile().id();
            memberCosts.put(mobId, member.threatCost());
            memberProfiles.put(mobId, member.profile());
            if (member.origin() == EncounterPopulation.Origin.DIRECTOR_SPAWNED) {
                directorSpawnedMobIds.add(mobId);
            }
            resolveMob(mobId).ifPresent(mob -> {
                mob.method_5980(null);
                mob.method_5780(MANAGED_TAG);
                aiInstaller.install(mob);
            });
        }
        // Clearing the membership set forces roles to be recomputed for the whole living group,
        // including the newcomers.
        lastRoleMemberIds = Set.of();
        reassignRolesIfMembershipChanged(livingMobs());
        reinforcementWaves++;
        lastReinforcementTick = tick;
        // Orders for the current state are issued at once, so new members act before the next
        // tick.
        executePhase(target(), livingMobs(), tick);
        return population.members().size();
    }

    /**
     * Restarts the reinforcement interval without counting a wave.
     */
    public void deferReinforcement(long tick) {
        lastReinforcementTick = tick;
    }

    public int reinforcementWaves() {
        return reinforcementWaves;
    }

    public int livingCount() {
        return livingMobs().size();
    }
    public boolean finished() { return finished; }
    public int lastPlannerOperationsUsed() { return lastPlannerOperationsUsed; }

    static final long FULLY_UNLOADED_ROSTER_GRACE_TICKS = 200L;

    /**
     * living is clamped to the roster size. Example: a roster of 3 with none living, first seen at
     * tick 1000, gives a since-tick of 1000; withinGrace holds through tick 1199 and ends at tick
     * 1200, when 200 ticks have elapsed. Any living member resets the since-tick to
     * Long.MIN_VALUE.
     */
    static RosterAvailability rosterAvailability(
            int rosterCount,
            int livingCount,
            long previousFullyUnloadedTick,
            long tick) {
        int roster = Math.max(0, rosterCount);
        int living = Math.max(0, Math.min(roster, livingCount));
        boolean hasUnresolvedMembers = living < roster;
        boolean fullyUnloaded = roster > 0 && living == 0;
        long since = fullyUnloaded
                ? (previousFullyUnloadedTick == Long.MIN_VALUE
                ? tick
                : previousFullyUnloadedTick)
                : Long.MIN_VALUE;
        long elapsed = since == Long.MIN_VALUE
                ? Long.MAX_VALUE
                : Math.max(0L, tick - since);
        return new RosterAvailability(
                hasUnresolvedMembers,
                fullyUnloaded,
                fullyUnloaded && elapsed < FULLY_UNLOADED_ROSTER_GRACE_TICKS,
                since);
    }

    /**
     * fullyUnloadedSinceTick is carried back by the caller so the grace period spans consecutive
     * ticks.
     */
    record RosterAvailability(boolean hasUnresolvedMembers, boolean fullyUnloaded,
            boolean withinGrace, long fullyUnloadedSinceTick) { }
}
