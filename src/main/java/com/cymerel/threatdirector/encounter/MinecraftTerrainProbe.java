/*
 * Answers the tactical planner's TerrainProbe questions for one mob against one player target in
 * one world. findStandable searches vertically for a spot whose feet and head blocks have empty
 * collision and fluid checks and whose floor passes a face test. pathQuality asks the mob's
 * navigation for a path and charges each call against a budget set at construction. The other two
 * scores check a hit type between target and destination and count blocked neighbours. The path
 * counter only grows over the instance's life.
 */
package com.cymerel.threatdirector.encounter;

import com.cymerel.threatdirector.tactical.BlockPoint;
import com.cymerel.threatdirector.tactical.TerrainProbe;

import java.util.Optional;

import net.minecraft.class_11;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3959;

/**
 * Budgeted implementation that converts Minecraft path, line-of-sight and
 * block-collision answers into the tactical planner vocabulary.
 */
public final class MinecraftTerrainProbe implements TerrainProbe {
    private final class_3218 world;
    private final class_1308 mob;
    private final class_1657 target;
    private final int maxPathAttempts;
    private int pathAttempts;

    public MinecraftTerrainProbe(
            class_3218 world,
            class_1308 mob,
            class_1657 target,
            int maxPathAttempts) {
        this.world = world;
        this.mob = mob;
        this.target = target;
        // A negative budget becomes 0, which makes every pathQuality call return -1.
        this.maxPathAttempts = Math.max(0, maxPathAttempts);
    }

    @Override
    public Optional<BlockPoint> findStandable(BlockPoint approximate, int verticalRange) {
        // Tries offset 0, then one above and one below at each distance, so nearer spots win and
        // above wins ties; range 2 tries y, y+1, y−1, y+2, y−2. A negative range is treated as 0.
        for (int offset = 0; offset <= Math.max(0, verticalRange); offset++) {
            if (offset == 0) {
                Optional<BlockPoint> exact = standable(approximate.x(), approximate.y(),
                        approximate.z());
                if (exact.isPresent()) {
                    return exact;
                }
                continue;
            }

            Optional<BlockPoint> above = standable(approximate.x(), approximate.y() + offset,
                    approximate.z());
            if (above.isPresent()) {
                return above;
            }
            Optional<BlockPoint> below = standable(approximate.x(), approximate.y() - offset,
                    approximate.z());
            if (below.isPresent()) {
                return below;
            }
        }
        return Optional.empty();
    }

    @Override
    public double pathQuality(BlockPoint mobStart, BlockPoint destination) {
        // Once the budget is used up, -1 is returned without pathing. An attempt that finds no
        // path still counts against the budget.
        if (pathAttempts >= maxPathAttempts) {
            return -1.0D;
        }
        pathAttempts++;
        class_11 path = mob.method_5942().method_6348(toBlockPos(destination), 0);
        if (path == null) {
            return -1.0D;
        }
        if (path.method_21655()) {
            return 1.0D;
        }
        // A path whose method_21655 is false still scores 0.6 when its method_45 node has a
        // method_10262 value of at most 9.0 to the destination; otherwise it scores -1.
        return path.method_45() != null
                && path.method_45().method_22879().method_10262(toBlockPos(destination)) <= 9.0D
                ? 0.6D
                : -1.0D;
    }

    @Override
    public double lineOfSightQuality(BlockPoint destination) {
        // Starts at the target's method_33571 point and ends half a block above the destination's
        // method_24953 point; a field_1333 hit type scores 1, any other 0.
        class_243 start = target.method_33571();
        class_243 end = class_243.method_24953(toBlockPos(destination)).method_1031(0.0D, 0.5D, 0.0D);
        class_239 hit = world.method_17742(new class_3959(
                start,
                end,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                target));
        return hit.method_17783() == class_239.class_240.field_1333 ? 1.0D : 0.0D;
    }

    @Override
    public double coverQuality(BlockPoint destination) {
        class_2338 position = toBlockPos(destination);
        int cover = 0;
        // Counts neighbours from field_11062 with non-empty collision and divides by 4, so 3
        // blocked gives 0.75.
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2338 adjacent = position.method_10093(direction);
            if (!world.method_8320(adjacent).method_26220(world, adjacent).method_1110()) {
                cover++;
            }
        }
        return cover / 4.0D;
    }

    /**
     * Number of path requests charged so far, including ones that found no path.
     */
    public int pathAttempts() {
        return pathAttempts;
    }

    /**
     * Returns empty before reading any block state when method_22340 or the method_8621 check
     * fails. Feet and head need empty collision shapes and method_15769 fluid states, and the
     * floor must pass method_26206 toward field_11036.
     */
    private Optional<BlockPoint> standable(int x, int y, int z) {
        class_2338 feet = new class_2338(x, y, z);
        if (!world.method_22340(feet) || !world.method_8621().method_11952(feet)) {
            return Optional.empty();
        }

        class_2338 head = feet.method_10084();
        class_2338 floor = feet.method_10074();
        class_2680 feetState = world.method_8320(feet);
        class_2680 headState = world.method_8320(head);
        class_2680 floorState = world.method_8320(floor);
        boolean volumeClear = feetState.method_26220(world, feet).method_1110()
                && headState.method_26220(world, head).method_1110()
                && feetState.method_26227().method_15769()
                && headState.method_26227().method_15769();
        boolean solidFloor = floorState.method_26206(world, floor, class_2350.field_11036);
        return volumeClear && solidFloor ? Optional.of(new BlockPoint(x, y, z)) : Optional.empty();
    }

    private static class_2338 toBlockPos(BlockPoint point) {
        return new class_2338(point.x(), point.y(), point.z());
    }
}
