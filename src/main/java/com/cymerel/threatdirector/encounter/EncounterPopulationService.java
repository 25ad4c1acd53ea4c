/*
 * Builds an encounter around a target player. It first recruits suitable mobs already near the
 * target, then spawns new mobs outside the target's front cone to make up any shortfall, and
 * charges each member's threat cost to a ThreatBudget. Every populate overload fills its missing
 * arguments from the config and calls the nine-argument version. Recruitment and spawning add to
 * the same member and diagnostics lists, and spawning only gets the planning operations that
 * recruitment's path checks left unused. If a required participant is missing or the minimum
 * population is not reached, the call releases its allocations and discards the mobs it spawned;
 * rollbackPopulation does the same for a population that was returned earlier.
 */
package com.cymerel.threatdirector.encounter;

import com.cymerel.threatdirector.budget.ThreatBudget;
import com.cymerel.threatdirector.budget.ThreatCostRegistry;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;
import com.cymerel.threatdirector.trait.MobProfile;
import com.cymerel.threatdirector.trait.MobTraitRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.class_11;
import net.minecraft.class_1267;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1317;
import net.minecraft.class_1548;
import net.minecraft.class_1588;
import net.minecraft.class_1928;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_5819;

public final class EncounterPopulationService {
    /**
     * The cosine of the front cone's half angle: acos(0.5) is 60 degrees, so the cone is 120
     * degrees wide. A direction whose normalised dot product with the look vector is above 0.5
     * counts as in front.
     */
    private static final double FRONT_CONE_COSINE = 0.5D;
    /**
     * Squared-length threshold, equal to a length of 1.0E-4, below which a horizontal vector is
     * treated as zero.
     */
    private static final double VECTOR_EPSILON_SQUARED = 1.0E-8D;

    private final ThreatDirectorConfig config;
    private final ThreatDirectorConfig.EncounterSection encounter;
    private final ThreatDirectorConfig.TacticalSection tactical;
    private final ThreatCostRegistry costRegistry;
    private final VanillaMobAdapter mobAdapter;

    public EncounterPopulationService(
            ThreatDirectorConfig config,
            ThreatCostRegistry costRegistry,
            MobTraitRegistry traitRegistry
    ) {
        this.config = Objects.requireNonNull(config, "config");
        this.encounter = Objects.requireNonNull(config.encounter(), "config.encounter");
        this.tactical = Objects.requireNonNull(config.tactical(), "config.tactical");
        this.costRegistry = Objects.requireNonNull(costRegistry, "costRegistry");
        // The adapter is built here from the trait registry and belongs to this service alone. It
        // decides which mobs are supported, turns them into MobProfiles and lists the types that
        // can be spawned.
        this.mobAdapter = new VanillaMobAdapter(Objects.requireNonNull(traitRegistry, "traitRegistry"));
    }

    /**
     * Uses no exclusions and the configured maxMobs as the cap.
     */
    public EncounterPopulation populate(class_3218 world, class_3222 target, ThreatBudget budget) {
        return populate(world, target, budget, Set.of(), encounter.maxMobs());
    }

    public EncounterPopulation populate(
            class_3218 world,
            class_3222 target,
            ThreatBudget budget,
            Set<UUID> excludedMobIds
    ) {
        return populate(world, target, budget, excludedMobIds, encounter.maxMobs());
    }

    /**
     * Fills in the configured minMobs and the per-tick planner operation limit. Long.MAX_VALUE
     * means no deadline, because deadlineReached always returns false for that value.
     */
    public EncounterPopulation populate(
            class_3218 world,
            class_3222 target,
            ThreatBudget budget,
            Set<UUID> excludedMobIds,
            int effectiveMobCap
    ) {
        return populate(
                world,
                target,
                budget,
                excludedMobIds,
                effectiveMobCap,
                encounter.minMobs(),
                config.performance().maxPlannerOperationsPerTick(),
                Long.MAX_VALUE);
    }

    public EncounterPopulation populate(
            class_3218 world,
            class_3222 target,
            ThreatBudget budget,
            Set<UUID> excludedMobIds,
            int effectiveMobCap,
            int planningOperationBudget
    ) {
        return populate(
                world,
                target,
                budget,
                excludedMobIds,
                effectiveMobCap,
                encounter.minMobs(),
                planningOperationBudget,
                Long.MAX_VALUE);
    }

    public EncounterPopulation populate(
            class_3218 world,
            class_3222 target,
            ThreatBudget budget,
            Set<UUID> excludedMobIds,
            int effectiveMobCap,
            int effectiveMinimumPopulation,
            int planningOperationBudget
    ) {
        return populate(
                world,
                target,
                budget,
                excludedMobIds,
                effectiveMobCap,
                effectiveMinimumPopulation,
                planningOperationBudget,
                Long.MAX_VALUE);
    }

    /**
     * Uses an empty set of required participants.
     */
    public EncounterPopulation populate(
            class_3218 world,
            class_3222 target,
            ThreatBudget budget,
            Set<UUID> excludedMobIds,
            int effectiveMobCap,
            int effectiveMinimumPopulation,
            int planningOperationBudget,
            long deadlineNanos
    ) {
        return populate(
                world,
                target,
                budget,
                excludedMobIds,
                effectiveMobCap,
                effectiveMinimumPopulation,
                planningOperationBudget,
                deadlineNanos,
                Set.of());
    }

    public EncounterPopulation populate(
            class_3218 world,
            class_3222 target,
            ThreatBudget budget,
            Set<UUID> excludedMobIds,
            int effectiveMobCap,
            int effectiveMinimumPopulation,
            int planningOperationBudget,
            long deadlineNanos,
            Set<UUID> requiredParticipantIds
    ) {
        Objects.requireNonNull(world, "world");
        Objects.requireNonNull(target, "target");
        Objects.requireNonNull(budget, "budget");
        // Both sets are copied so later changes by the caller cannot affect planning. A null
        // exclusion set throws, while a null required set is treated as empty.
        Set<UUID> exclusions = Set.copyOf(Objects.requireNonNull(excludedMobIds, "excludedMobIds"));
        Set<UUID> required = Set.copyOf(requiredParticipantIds == null ? Set.of() : requiredParticipantIds);
        List<EncounterPopulation.Member> members = new ArrayList<>();
        List<String> diagnostics = new ArrayList<>();
        List<class_1308> spawnedEntities = new ArrayList<>();
        // Taken before any allocation so the minimum check can add this call's members to the
        // count the budget already held.
        int initialBudgetCount = budget.mobCount();
        // The cap is the smallest of the caller's cap (floored at 0), hardMaxMobs and the budget's
        // own cap. For example, a caller cap of 8, hardMaxMobs 6 and a budget cap of 10 give 6.
        int desiredTotal = Math.min(Math.min(Math.max(0, effectiveMobCap),
                encounter.hardMaxMobs()), budget.mobCountCap());
        // A caller cannot lower the minimum below the configured minMobs, only raise it.
        int minimumTotal = Math.max(encounter.minMobs(), effectiveMinimumPopulation);
        if (!config.enabled()) {
            diagnostics.add("Threat Director is disabled");
            return new EncounterPopulation(List.of(), 0, diagnostics, 0);
        }
        if (target.method_37908() != world || !target.method_5805() || target.method_31481()) {
            diagnostics.add("Target is not a live member of the supplied world");
            return new EncounterPopulation(List.of(), 0, diagnostics, 0);
        }
        // Returns before any allocation. For example, a desired total of 2 and a minimum of 3 can
        // never succeed.
        if (desiredTotal < minimumTotal) {
            diagnostics.add("Threat budget mob cap is below the configured encounter minimum");
            return new EncounterPopulation(List.of(), 0, diagnostics, 0);
        }

        int boundedPlanningBudget = Math.max(0, planningOperationBudget);
        // Ordinary recruitment gets a third of the planning budget, but a budget of 0 or 1 is used
        // whole so that one path check is still possible.
        int ordinaryRecruitmentBudget = boundedPlanningBudget <= 1
                ? boundedPlanningBudget
                : boundedPlanningBudget / 3;
        // The required set can raise the share above a third, but it never goes above desiredTotal
        // or the whole budget. For example, budget 30, desiredTotal 6 and 12 required ids give
        // min(6, 30, max(12, 10)) = 6.
        int recruitmentBudget = Math.min(Math.min(desiredTotal, boundedPlanningBudget),
                Math.max(required.size(), ordinaryRecruitmentBudget));
        int initialPathChecks = 0;
        if (encounter.recruitNaturalMobs()) {
            initialPathChecks = recruitNaturalMobs(world, target, budget, desiredTotal, exclusions,
                    members, diagnostics, recruitmentBudget, deadlineNanos, required);
        }
        Set<UUID> recruitedIds = members.stream()
                .map(member -> member.profile().id())
                .collect(Collectors.toSet());
        // Checked before any spawning, so only recruited allocations exist at this point and the
        // rollback has no entities to discard.
        if (!recruitedIds.containsAll(required)) {
            diagnostics.add("One or more required API participants could not be recruited safely");
            // Each missing id gets a line explaining the rejection. The route is tested again
            // here, which does more pathfinding after the planner limit has been applied.
            required.stream().filter(id -> !recruitedIds.contains(id)).forEach(id -> {
                class_1297 entity = world.method_14190(id);
                if (entity instanceof class_1308 mob) {
                    diagnostics.add("Required participant " + id
                            + " rejected: type=" + VanillaMobAdapter.exactTypeId(mob.method_5864())
                            + ", distance=" + String.format(Locale.ROOT,
                                    "%.1f", mob.method_5739(target))
                            + ", persistent=" + mob.method_5947()
                            + ", customName=" + mob.method_16914()
                            + ", route=" + hasInitialRoute(mob, target));
                } else {
                    diagnostics.add("Required participant " + id + " is not a loaded mob");
                }
            });
            rollback(budget, members, List.of());
            return new EncounterPopulation(List.of(), 0, diagnostics, initialPathChecks);
        }

        // Once the deadline has passed, the entity scan is skipped and the count is set to the
        // cap, which sends control to the nearby-hostile branch so that no spawning happens.
        int nearbyHostiles = deadlineReached(deadlineNanos)
                ? encounter.maxNearbyHostiles() : countNearbyHostiles(world, target);
        int spawnAttempts = 0;
        // budget.mobCount() includes both earlier allocations and this call's recruits, so
        // spawning only makes up the remaining deficit.
        if (budget.mobCount() < desiredTotal) {
            if (!encounter.directedSpawning()) {
                diagnostics.add("Directed spawning is disabled by config");
            } else if (!canUseDirectedSpawning(world)) {
                diagnostics.add("Directed spawning is disabled by world difficulty or gamerule");
            } else if (nearbyHostiles >= encounter.maxNearbyHostiles()) {
                diagnostics.add("Nearby hostile cap prevents directed spawning");
            } else {
                SpawnResult result = spawnDeficit(world, target, budget, desiredTotal,
                        nearbyHostiles, exclusions, members, diagnostics,
                        Math.max(0, boundedPlanningBudget - initialPathChecks), deadlineNanos);
                spawnAttempts = result.attempts();
                spawnedEntities.addAll(result.entities());
            }
        }
        int planningOperations = initialPathChecks + spawnAttempts;
        if (deadlineReached(deadlineNanos)) {
            diagnostics.add("Planner work deadline was reached; remaining candidates were skipped");
        }

        // Counts the budget's mobs from before the call plus this call's members. On failure,
        // recruits and spawned mobs are both undone, and the attempts and operations used are
        // still reported.
        if (initialBudgetCount + members.size() < minimumTotal) {
            diagnostics.add("Minimum encounter population was not reached: actual="
                    + (initialBudgetCount + members.size())
                    + ", minimum=" + minimumTotal + "; allocations rolled back");
            rollback(budget, members, spawnedEntities);
            return new EncounterPopulation(List.of(), spawnAttempts, diagnostics, planningOperations);
        }
        return new EncounterPopulation(members, spawnAttempts, diagnostics, planningOperations);
    }

    /**
     * Allocates budget for nearby existing mobs in priority order and returns how many path checks
     * it used. That number is charged against the spawning share afterwards.
     */
    private int recruitNaturalMobs(
            class_3218 world,
            class_3222 target,
            ThreatBudget budget,
            int desiredTotal,
            Set<UUID> excludedMobIds,
            List<EncounterPopulation.Member> members,
            List<String> diagnostics,
            int maximumPathChecks,
            long deadlineNanos,
            Set<UUID> requiredParticipantIds
    ) {
        if (deadlineReached(deadlineNanos)) {
            return 0;
        }
        double radius = encounter.recruitRadius();
        // A mob is recruitable from the smaller of the spawn minimum distance and the tactical
        // minimum radius out to recruitRadius.
        double minimumDistance = Math.min(encounter.spawnMinDistance(),
                tactical.positionMinRadius());
        Set<String> allowedTypes = new HashSet<>(encounter.allowedMobIds());
        // The bounding box is only a coarse query; isRecruitable applies the exact horizontal
        // distance band and the vertical limit.
        class_238 searchArea = target.method_5829().method_1014(radius);
        List<class_1308> candidates = world.method_8390(class_1308.class, searchArea,
                mob -> isRecruitable(mob, target, allowedTypes, excludedMobIds, radius, minimumDistance, requiredParticipantIds));
        // Required ids come first, then mobs outside the target's front cone, then the nearest
        // horizontally. The UUID string breaks ties so the order is repeatable.
        candidates.sort(Comparator
                .comparingInt((class_1308 mob) -> requiredParticipantIds.contains(mob.method_5667()) ? 0 : 1)
                .thenComparingInt(mob -> isOutsideFrontCone(target, mob.method_19538()) ? 0 : 1)
                .thenComparingDouble(mob -> horizontalDistanceSquared(target.method_19538(),
                        mob.method_19538()))
                .thenComparing(mob -> mob.method_5667().toString()));
        int pathChecks = 0;

        for (class_1308 candidate : candidates) {
            // Stops when the desired total is reached, the deadline passes or the path-check share
            // is used up, even if candidates remain.
            if (budget.mobCount() >= desiredTotal || deadlineReached(deadlineNanos)
                    || pathChecks >= maximumPathChecks) {
                break;
            }
            // Required participants skip the route check; other mobs need a route to the target.
            pathChecks++;
            if (!requiredParticipantIds.contains(candidate.method_5667()) && !hasInitialRoute(candidate, target)) {
                continue;
            }

            // The adapter may reject a mob; the path check it used is still counted.
            Optional<VanillaMobAdapter.AdaptedMob> adapted = mobAdapter.adapt(candidate);
            if (adapted.isEmpty()) {
                continue;
            }
            appendWarnings(candidate.method_5667().toString(), adapted.get().warnings(), diagnostics);
            MobProfile profile = adapted.get().profile();
            int cost = costRegistry.cost(profile);
            if (cost <= 0) {
                diagnostics.add("Skipped natural mob with non-positive threat cost: " + profile.typeId());
                continue;
            }
            // allocateMob can refuse, for example when the cost does not fit; such a mob is
            // skipped without a diagnostic.
            if (budget.allocateMob(profile.id(), cost)) {
                members.add(new EncounterPopulation.Member(profile, EncounterPopulation.Origin.RECRUITED, cost));
            }
        }
        return pathChecks;
    }

    /**
     * Spawns mobs one attempt at a time until the budget reaches desiredTotal, the hostile cap is
     * hit, attempts run out or the deadline passes. Every mob added to the world becomes a
     * DIRECTOR_SPAWNED member.
     */
    private SpawnResult spawnDeficit(
            class_3218 world,
            class_3222 target,
            ThreatBudget budget,
            int desiredTotal,
            int nearbyHostiles,
            Set<UUID> excludedMobIds,
            List<EncounterPopulation.Member> members,
            List<String> diagnostics,
            int pathAttemptBudget,
            long deadlineNanos
    ) {
        List<class_1299<? extends class_1308>> spawnTypes = mobAdapter.spawnTypes(
                encounter.allowedMobIds(), encounter.allowDirectorSpawnedCreepers());
        if (spawnTypes.isEmpty()) {
            diagnostics.add("No configured vanilla entity type is eligible for directed spawning");
            return new SpawnResult(0, List.of());
        }

        class_5819 random = world.method_8409();
        int attempts = 0;
        // Attempts are limited by both the per-snapshot candidate limit and the remaining planning
        // budget.
        int maximumAttempts = Math.min(tactical.maxCandidatesPerSnapshot(),
                Math.max(0, pathAttemptBudget));
        // Types are cycled round-robin from a random start. For example, with 3 types and an
        // offset of 2, attempts 0, 1 and 2 use indices 2, 0 and 1.
        int typeOffset = random.method_43048(spawnTypes.size());
        List<class_1308> spawned = new ArrayList<>();
        // Mobs spawned here count toward the nearby-hostile cap together with the count taken
        // before spawning.
        while (budget.mobCount() < desiredTotal
                && nearbyHostiles + spawned.size() < encounter.maxNearbyHostiles()
                && attempts < maximumAttempts && !deadlineReached(deadlineNanos)) {
            class_1299<? extends class_1308> type = spawnTypes.get(
                    (typeOffset + attempts) % spawnTypes.size());
            attempts++;
            Optional<class_1308> candidate = createSafeSpawnCandidate(world, target, type, random, deadlineNanos);
            if (candidate.isEmpty()) {
                continue;
            }

            class_1308 mob = candidate.get();
            Optional<VanillaMobAdapter.AdaptedMob> adapted = mobAdapter.adapt(mob);
            if (adapted.isEmpty()) {
                // The candidate has not been added to the world yet, so discarding it only drops
                // the created instance.
                mob.method_31472();
                continue;
            }
            appendWarnings("spawn candidate", adapted.get().warnings(), diagnostics);
            MobProfile profile = adapted.get().profile();
            int cost = costRegistry.cost(profile);
            // Allocation happens before the mob is added to the world, so a failed add must
            // release it, as the next branch does.
            if (excludedMobIds.contains(profile.id()) || cost <= 0
                    || !budget.allocateMob(profile.id(), cost)) {
                mob.method_31472();
                continue;
            }

            if (!world.method_8649(mob)) {
                budget.releaseMob(profile.id());
                mob.method_31472();
                diagnostics.add("Server rejected a validated spawn candidate: " + profile.typeId());
                continue;
            }
            spawned.add(mob);
            members.add(new EncounterPopulation.Member(profile,
                    EncounterPopulation.Origin.DIRECTOR_SPAWNED, cost));
        }
        return new SpawnResult(attempts, spawned);
    }

    /**
     * Picks a cell outside the target's front cone within the configured spawn
     * distance band and returns a not yet spawned mob that fits there, lies inside
     * the world border and has an initial route to the target.
     */
    private Optional<class_1308> createSafeSpawnCandidate(
            class_3218 world,
            class_3222 target,
            class_1299<? extends class_1308> type,
            class_5819 random,
            long deadlineNanos
    ) {
        if (deadlineReached(deadlineNanos)) {
            return Optional.empty();
        }
        // Only the horizontal (x, z) part of the look vector is used to place the cone.
        class_243 look = target.method_5828(1.0F);
        double horizontalLookLengthSquared = look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350;
        double angle;
        // With no usable horizontal look direction, every angle is outside the cone, so any
        // direction is sampled.
        if (horizontalLookLengthSquared <= VECTOR_EPSILON_SQUARED) {
            angle = random.method_43058() * Math.PI * 2.0D;
        } else {
            double lookAngle = Math.atan2(look.field_1350, look.field_1352);
            // The excluded half angle is pi/3. Sampling begins at the cone's edge and covers the
            // 4*pi/3 arc round the back to the other edge.
            double excludedHalfAngle = Math.acos(FRONT_CONE_COSINE);
            double allowedArc = Math.PI * 2.0D - excludedHalfAngle * 2.0D;
            angle = lookAngle + excludedHalfAngle + random.method_43058() * allowedArc;
        }
        double minimum = encounter.spawnMinDistance();
        double maximum = encounter.spawnMaxDistance();
        // Taking the square root of a uniform mix of squared radii spreads cells evenly by area
        // across the ring. For example, with min 8 and max 16, u = 0.5 gives sqrt(64 + 96), about
        // 12.6.
        double distance = Math.sqrt(minimum * minimum + random.method_43058()
                * (maximum * maximum - minimum * minimum));

        // The angle is converted to a block cell, and the mob is later placed at the cell centre.
        int x = (int) Math.floor(target.method_23317() + Math.cos(angle) * distance);
        int z = (int) Math.floor(target.method_23321() + Math.sin(angle) * distance);
        double centeredX = x + 0.5D;
        double centeredZ = z + 0.5D;
        class_243 horizontalCandidate = new class_243(centeredX, target.method_23318(), centeredZ);
        double actualDistanceSquared = horizontalDistanceSquared(target.method_19538(),
                horizontalCandidate);
        // Rounding to the cell centre can move the point outside the distance band or into the
        // cone, so both are checked again on the centre. x >> 4 and z >> 4 give the chunk
        // coordinates, rounding down for negative values too.
        if (actualDistanceSquared < minimum * minimum || actualDistanceSquared > maximum * maximum
                || !isOutsideFrontCone(target, horizontalCandidate)
                || !world.method_14178().method_12123(x >> 4, z >> 4)) {
            return Optional.empty();
        }

        // The vertical scan covers at least four blocks above and below the target and is kept
        // within the world's height limits.
        int verticalRadius = Math.max(4, (int) Math.ceil(tactical.positionMinRadius()));
        int highestY = Math.min(world.method_31600() - 2,
                target.method_31478() + verticalRadius);
        int lowestY = Math.max(world.method_31607() + 1, target.method_31478() - verticalRadius);
        // Scans from top to bottom and returns the first cell where every check passes, so higher
        // cells are preferred.
        for (int y = highestY; y >= lowestY; y--) {
            if (deadlineReached(deadlineNanos)) {
                return Optional.empty();
            }
            class_2338 position = new class_2338(x, y, z);
            if (!world.method_8621().method_11952(position)
                    || !class_1317.method_20638(type, world, class_3730.field_16467, position, random)
                    || !class_1308.method_20636(type, world, class_3730.field_16467, position, random)) {
                continue;
            }

            // A null result ends the search instead of trying the next height, since another y
            // does not change how this type is created.
            class_1308 mob = type.method_5883(world);
            if (mob == null) {
                return Optional.empty();
            }
            // The yaw is random and the pitch is level.
            mob.method_5808(centeredX, y, centeredZ,
                    random.method_43057() * 360.0F, 0.0F);
            if (!world.method_8621().method_11966(mob.method_5829())
                    || !world.method_17892(mob) || !mob.method_5979(world, class_3730.field_16467)) {
                mob.method_31472();
                continue;
            }

            // Initialization receives the value world.method_8404 returns for the chosen position.
            mob.method_5943(world, world.method_8404(position), class_3730.field_16467,
                    null, null);
            // Initialization can add a mount or passengers; both are detached so only the single
            // mob is spawned and counted, and a mount that initialization already added to the
            // world (it has not ticked yet) is discarded.
            if (mob.method_5765()) {
                class_1297 mount = mob.method_5854();
                mob.method_5848();
                if (mount.field_6012 == 0) {
                    mount.method_31472();
                }
            }
            if (mob.method_5782()) {
                mob.method_5772();
            }
            // Initialization may move the mob; put it back on the chosen cell
            // before the final border, space and route checks.
            mob.method_5808(centeredX, y, centeredZ, mob.method_36454(), mob.method_36455());
            if (!world.method_8621().method_11966(mob.method_5829()) || !world.method_17892(mob)) {
                mob.method_31472();
                continue;
            }
            if (deadlineReached(deadlineNanos)) {
                mob.method_31472();
                return Optional.empty();
            }
            // The route is checked last because it is the most costly test. A mob that has no
            // route is discarded, and the scan continues downwards.
            if (hasInitialRoute(mob, target)) {
                return Optional.of(mob);
            }
            mob.method_31472();
        }
        return Optional.empty();
    }

    /**
     * Filter for the entity query. It rejects unsupported, dead or removed mobs, excluded ids,
     * mobs with a mount or passengers, and mobs whose method_5968 result is neither null nor the
     * target. Required ids skip only the allowed-type, persistence and custom-name checks.
     */
    private boolean isRecruitable(
            class_1308 mob,
            class_3222 target,
            Set<String> allowedTypes,
            Set<UUID> excludedMobIds,
            double maximumDistance,
            double minimumDistance,
            Set<UUID> requiredParticipantIds
    ) {
        boolean explicitlyRequired = requiredParticipantIds.contains(mob.method_5667());
        if (!mobAdapter.supports(mob) || (!explicitlyRequired
                && !allowedTypes.contains(VanillaMobAdapter.exactTypeId(mob.method_5864()))) || excludedMobIds.contains(mob.method_5667()) || !mob.method_5805()
                || mob.method_31481() || (!explicitlyRequired && mob.method_5947()) || (!explicitlyRequired && mob.method_16914())
                || mob.method_5987() || mob.method_5934()
                || mob.method_5765() || mob.method_5782()
                || (mob instanceof class_1548 && mob.method_37908().method_8450()
                .method_8355(class_1928.field_19388)
                && !encounter.allowDirectorSpawnedCreepers())
                || (mob.method_5968() != null && mob.method_5968() != target)
        ) {
            return false;
        }
        // The vertical limit uses the tactical maximum radius, while the horizontal band uses the
        // recruitment radius.
        if (Math.abs(mob.method_23318() - target.method_23318()) > tactical.positionMaxRadius()) {
            return false;
        }
        double distanceSquared = horizontalDistanceSquared(target.method_19538(), mob.method_19538());
        return distanceSquared >= minimumDistance * minimumDistance
                && distanceSquared <= maximumDistance * maximumDistance;
    }

    /**
     * Counts every live, not removed class_1588 in the target's box expanded by recruitRadius,
     * including mobs just recruited. It uses the box, not the circle.
     */
    private int countNearbyHostiles(class_3218 world, class_3222 target) {
        double radius = encounter.recruitRadius();
        return world.method_8390(class_1588.class,
                target.method_5829().method_1014(radius), mob -> mob.method_5805() && !mob.method_31481()).size();
    }

    private static boolean hasInitialRoute(class_1308 mob, class_3222 target) {
        // Asks for a path to the target's block position with a reach distance of 0. A null path
        // or a missing end node fails the check.
        class_11 path = mob.method_5942().method_6348(target.method_24515(), 0);
        return path != null && path.method_45() != null
                // Accept a path that reaches the target or ends within four blocks of it.
                && (path.method_21655() || path.method_45().method_22879().method_10262(
                target.method_24515()) <= 16.0D);
    }

    private static boolean canUseDirectedSpawning(class_3218 world) {
        // Spawning needs a difficulty other than Peaceful and the doMobSpawning gamerule to be on.
        return world.method_8407() != class_1267.field_5801
                && world.method_8450().method_8355(class_1928.field_19390);
    }

    /**
     * Measures the offset from the target's feet to the position in the horizontal plane only.
     */
    private static boolean isOutsideFrontCone(class_3222 target, class_243 position) {
        class_243 look = target.method_5828(1.0F);
        return isOutsideFrontCone(look.field_1352, look.field_1350,
                position.field_1352 - target.method_23317(), position.field_1350 - target.method_23321());
    }

    /**
     * A zero look vector puts every position outside the cone, and a zero offset (the target's own
     * column) puts it inside. For example, look (1, 0) with offset (1, 1) gives a dot of about
     * 0.707, which is inside, while offset (0, 1) gives 0, which is outside; a dot of exactly 0.5
     * counts as outside.
     */
    static boolean isOutsideFrontCone(double lookX, double lookZ, double offsetX, double offsetZ) {
        double lookLengthSquared = lookX * lookX + lookZ * lookZ;
        double offsetLengthSquared = offsetX * offsetX + offsetZ * offsetZ;
        if (lookLengthSquared <= VECTOR_EPSILON_SQUARED) {
            return true;
        }
        if (offsetLengthSquared <= VECTOR_EPSILON_SQUARED) {
            return false;
        }
        double dot = (lookX * offsetX + lookZ * offsetZ)
                / Math.sqrt(lookLengthSquared * offsetLengthSquared);
        return dot <= FRONT_CONE_COSINE;
    }

    /**
     * Ignores y, so distance bands are measured horizontally.
     */
    private static double horizontalDistanceSquared(class_243 first, class_243 second) {
        double x = first.field_1352 - second.field_1352;
        double z = first.field_1350 - second.field_1350;
        return x * x + z * z;
    }

    /**
     * Long.MAX_VALUE means there is no deadline. Comparing the difference with zero, rather than
     * comparing the two values, stays correct if nanoTime wraps around.
     */
    private static boolean deadlineReached(long deadlineNanos) {
        return deadlineNanos != Long.MAX_VALUE && System.nanoTime() - deadlineNanos >= 0L;
    }

    /**
     * Adds each adapter warning to the diagnostics, prefixed with its source.
     */
    private static void appendWarnings(
            String source,
            List<String> warnings,
            List<String> diagnostics
    ) {
        for (String warning : warnings) {
            diagnostics.add(source + ": " + warning);
        }
    }

    /**
     * Discards spawned entities that are still present, then releases every member's allocation,
     * both recruited and spawned. Recruited mobs stay in the world.
     */
    private static void rollback(
            ThreatBudget budget,
            List<EncounterPopulation.Member> members,
            List<class_1308> spawnedEntities
    ) {
        for (class_1308 spawned : spawnedEntities) {
            if (!spawned.method_31481()) {
                spawned.method_31472();
            }
        }
        for (EncounterPopulation.Member member : members) {
            budget.releaseMob(member.profile().id());
        }
    }

    /**
     * Undoes a population returned earlier. Spawned members are found again by UUID in the world
     * and discarded if still present, and every member's allocation is released; recruited mobs
     * are only released.
     */
    void rollbackPopulation(
            class_3218 world,
            ThreatBudget budget,
            EncounterPopulation population
    ) {
        Objects.requireNonNull(world, "world");
        Objects.requireNonNull(budget, "budget");
        Objects.requireNonNull(population, "population");
        for (EncounterPopulation.Member member : population.members()) {
            if (member.origin() == EncounterPopulation.Origin.DIRECTOR_SPAWNED) {
                class_1297 entity = world.method_14190(member.profile().id());
                if (entity != null && !entity.method_31481()) {
                    entity.method_31472();
                }
            }
            budget.releaseMob(member.profile().id());
        }
    }

    /**
     * The constructor copies the list, so later changes to the caller's spawned list do not change
     * the result.
     */
    private record SpawnResult(int attempts, List<class_1308> entities) {
        private SpawnResult {
            entities = List.copyOf(entities);
        }
    }
}
