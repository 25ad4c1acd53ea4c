package com.cymerel.threatdirector.creeper;

import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.config.ThreatDirectorConfig;
import com.cymerel.threatdirector.server.MobGriefingGuard;
import com.cymerel.threatdirector.server.ThreatScaling;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1548;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Coordinated breaching: for each player in a world, one creeper at a time is chosen to walk to a
 * wall of the player's shelter and blow it open; every other creeper hunting that player is told
 * it is not the one.
 */
public final class CreeperBreachCoordinator {
    /** How far from the player, in blocks, the walls and roof of a shelter are looked for. */
    private static final int SHELTER_SCAN_DISTANCE = 6;

    /**
     * Shared answer for every refusal; a non-designated directive never carries a wall.
     */
    private static final Directive NOT_DESIGNATED = new Directive(false, null);

    /**
     * One assignment per player, kept per world. The weak keys let the assignments of a world
     * that is gone drop out with it.
     */
    private static final Map<class_3218, Map<UUID, Assignment>> ASSIGNMENTS = new WeakHashMap<>();

    private CreeperBreachCoordinator() {
    }

    /** What one creeper is told: whether it is the breacher and, if so, the wall block to open. */
    public record Directive(boolean designated, class_2338 wallPosition) {
    }

    /**
     * expiresAtTick is in world time; the owner loses the assignment at that tick, since ownership
     * needs now < expiresAtTick.
     */
    private record Assignment(UUID creeperId, class_2338 wallPosition, long expiresAtTick) {
    }

    /**
     * Answers designated only to the creeper that owns the player's assignment. The asking creeper
     * takes the assignment over when there is none, or when its owner is gone, no longer targets
     * the player, or its time ran out.
     */
    public static Directive directive(class_3218 world, class_1548 creeper, class_3222 player) {
        if (!ThreatDirectorMod.isModdedEnabled()) {
            return NOT_DESIGNATED;
        }
        ThreatDirectorConfig.CreeperSection config = ThreatDirectorMod.config().modded().creeper();
        if (!config.enabled() || !config.coordinatedBreaching()) {
            return NOT_DESIGNATED;
        }
        // A player counts as sheltered only when the shelter has a wall block the creeper may open.
        class_2338 wall = breakableShelterWall(world, creeper, player, config.maximumBreakableHardness());
        if (!ApocalypticCreeperPolicy.shouldCoordinateBreach(
                true,
                world.method_8407().method_5461(),
                ThreatScaling.playerThreat(player),
                ThreatScaling.activationThreat(),
                MobGriefingGuard.permits(world, creeper.method_24515()),
                player.method_5805(),
                creeper.method_5985().method_6369(player),
                wall != null,
                creeper.method_5858(player))) {
            return NOT_DESIGNATED;
        }

        // Neither WeakHashMap nor HashMap is synchronized, so calls must come from one thread at a
        // time.
        Map<UUID, Assignment> assignments = ASSIGNMENTS.computeIfAbsent(world, key -> new HashMap<>());
        long now = world.method_8510();
        Assignment assignment = assignments.get(player.method_5667());
        // A kept assignment keeps the wall chosen when it was taken, even if another wall is now
        // nearer.
        if (assignment == null || !ownerStillBreaching(world, assignment, player, now)) {
            // Seconds become ticks at 20 a second.
            assignment = new Assignment(creeper.method_5667(), wall, now + config.breachAssignmentSeconds() * 20L);
            // For example, 15 seconds taken at tick 1000 expire at tick 1300.
            assignments.put(player.method_5667(), assignment);
        }
        // A creeper that passed every check still gets NOT_DESIGNATED while another creeper owns
        // the player's assignment.
        return assignment.creeperId().equals(creeper.method_5667())
                ? new Directive(true, assignment.wallPosition())
                : NOT_DESIGNATED;
    }

    /** True when a designated creeper is within the configured fuse distance of the wall's centre. */
    public static boolean isAtBreachPoint(class_1548 creeper, Directive directive) {
        if (!directive.designated()) {
            return false;
        }
        double distance = ThreatDirectorMod.config().modded().creeper().breachFuseDistance();
        // Squared distances are compared, so a fuse distance of 2.5 blocks is tested against 6.25.
        return creeper.method_5707(class_243.method_24953(directive.wallPosition())) <= distance * distance;
    }

    private static boolean ownerStillBreaching(class_3218 world, Assignment assignment, class_3222 player, long now) {
        // Expiry is checked first, so a stale assignment is replaced without looking the owner up;
        // the owner must still target this same player object.
        return now < assignment.expiresAtTick()
                && world.method_14190(assignment.creeperId()) instanceof class_1548 owner
                && owner.method_5805()
                && owner.method_5968() == player;
    }

    /**
     * The player is sheltered when a solid block is above the head and on every horizontal side at
     * both feet and head height, each within the scan distance. Returns, among those side blocks,
     * the breakable one nearest the creeper; null when the player is not sheltered or no side block
     * may be broken.
     */
    private static class_2338 breakableShelterWall(
            class_3218 world, class_1548 creeper, class_3222 player, double maximumHardness) {
        class_2338 feet = player.method_24515();
        class_2338 head = feet.method_10084();
        // Without a roof no side is scanned.
        if (firstSolid(world, head, class_2350.field_11036) == null) {
            return null;
        }
        class_2338 nearest = null;
        double nearestDistance = Double.POSITIVE_INFINITY;
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2338 low = firstSolid(world, feet, direction);
            class_2338 high = firstSolid(world, head, direction);
            // One open side at either height means not sheltered; the method returns null even
            // when a breakable block was already found.
            if (low == null || high == null) {
                return null;
            }
            for (class_2338 candidate : new class_2338[]{low, high}) {
                double distance = creeper.method_5707(class_243.method_24953(candidate));
                // The strict < keeps the earlier candidate on a tie, so the direction order and
                // the feet block win ties.
                if (distance < nearestDistance && breakable(world, candidate, maximumHardness)) {
                    nearest = candidate;
                    nearestDistance = distance;
                }
            }
        }
        return nearest;
    }

    private static class_2338 firstSolid(class_3218 world, class_2338 from, class_2350 direction) {
        class_2338 position = from;
        // The block at from itself is never checked: only steps 1 through SHELTER_SCAN_DISTANCE
        // along direction.
        for (int step = 0; step < SHELTER_SCAN_DISTANCE; step++) {
            position = position.method_10093(direction);
            if (world.method_8320(position).method_26212(world, position)) {
                return position;
            }
        }
        return null;
    }

    /** Unbreakable blocks (negative hardness), blocks with a block entity and guarded spots are never chosen. */
    private static boolean breakable(class_3218 world, class_2338 position, double maximumHardness) {
        float hardness = world.method_8320(position).method_26214(world, position);
        return hardness >= 0.0F
                && hardness <= maximumHardness
                && world.method_8321(position) == null
                && MobGriefingGuard.permits(world, position);
    }
}
