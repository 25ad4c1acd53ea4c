// Stand-in for Minecraft's EntityNavigation: straight-line paths over standable blocks, walked at the mob's speed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1408 {
    private final class_1308 mob;
    private class_11 path;
    private double speed;
    private double walked;

    public class_1408(class_1308 mob) { this.mob = mob; }

    /**
     * Steps straight toward the target, one block per axis at a time, and stops at the first
     * column with no standable height, where Minecraft's pathfinder searches around obstacles.
     */
    public class_11 method_6348(class_2338 target, int distance) {
        class_1937 world = mob.method_37908();
        double range = mob.method_26825(class_5134.field_23717);
        List<class_9> nodes = new ArrayList<>();
        class_2338 start = mob.method_24515();
        int x = start.method_10263(), y = start.method_10264(), z = start.method_10260();
        int steps = 0;
        while (steps++ < range * 2 && (Math.abs(target.method_10263() - x) > distance || Math.abs(target.method_10260() - z) > distance
                || Math.abs(target.method_10264() - y) > Math.max(distance, 1))) {
            int nx = x + Integer.signum(target.method_10263() - x);
            int nz = z + Integer.signum(target.method_10260() - z);
            if (nx == x && nz == z) break;
            Integer ny = standableY(world, nx, y, nz);
            if (ny == null) break;
            x = nx;
            y = ny;
            z = nz;
            nodes.add(new class_9(x, y, z));
            if (Math.hypot(x - start.method_10263(), z - start.method_10260()) > range) break;
        }
        boolean reaches = Math.abs(target.method_10263() - x) <= distance && Math.abs(target.method_10260() - z) <= distance
                && Math.abs(target.method_10264() - y) <= Math.max(distance, 1);
        if (nodes.isEmpty()) nodes.add(new class_9(x, y, z));
        return new class_11(nodes, reaches);
    }

    private static Integer standableY(class_1937 world, int x, int y, int z) {
        for (int dy : new int[] {0, 1, -1, -2, -3}) {
            class_2338 feet = new class_2338(x, y + dy, z);
            if (!world.method_8320(feet).blocksMovement() && !world.method_8320(feet.method_10084()).blocksMovement()
                    && (world.method_8320(feet.method_10074()).blocksMovement() || world.isWater(feet))) {
                return y + dy;
            }
        }
        return null;
    }

    public boolean method_6334(class_11 path, double speed) {
        this.path = path;
        this.speed = speed;
        return path != null;
    }

    public boolean method_6337(double x, double y, double z, double speed) {
        return method_6334(method_6348(class_2338.method_49637(x, y, z), 1), speed);
    }

    public boolean method_6335(class_1297 entity, double speed) {
        return method_6337(entity.method_23317(), entity.method_23318(), entity.method_23321(), speed);
    }

    public boolean method_6357() { return path == null || path.method_46(); }

    public void method_6340() { path = null; }

    /** Walks one tick along the path at the mob's movement speed. */
    public void method_6360() {
        if (method_6357()) return;
        class_9 node = path.method_29301();
        // The game's steady ground speed: a tick's push of (speed x attribute) squared, kept against friction 0.546.
        double push = mob.method_26825(class_5134.field_23719) * speed;
        double step = push * push / (1.0 - 0.546);
        double tx = node.field_40 + 0.5, tz = node.field_38 + 0.5;
        double dx = tx - mob.method_23317(), dz = tz - mob.method_23321();
        double distance = Math.hypot(dx, dz);
        // Sets the position outright instead of steering the mob's move control as Minecraft does,
        // so walls and collisions play no part in the walk.
        if (distance <= step) {
            mob.method_5814(tx, node.field_39, tz);
            path.method_44();
        } else {
            mob.method_5814(mob.method_23317() + dx / distance * step, node.field_39, mob.method_23321() + dz / distance * step);
        }
        // A step sound for each block walked, as the game's movement plays one.
        walked += Math.min(step, distance);
        if (walked >= 1.0) {
            walked = 0;
            class_2338 below = mob.method_24515().method_10074();
            mob.method_5712(below, mob.method_37908().method_8320(below));
        }
        mob.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
    }
}
