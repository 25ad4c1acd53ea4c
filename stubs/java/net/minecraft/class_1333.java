// Stand-in for Minecraft's LookControl: turns the mob to face a point.
package net.minecraft;

public class class_1333 {
    private final class_1308 mob;

    public class_1333(class_1308 mob) { this.mob = mob; }

    /**
     * Both limits are ignored and the turn is instant; Minecraft turns by limited steps each tick.
     */
    public void method_6226(class_1297 entity, float maxYawChange, float maxPitchChange) {
        method_20248(entity.method_23317(), entity.method_23320(), entity.method_23321());
    }

    public void method_20248(double x, double y, double z) {
        double dx = x - mob.method_23317(), dz = z - mob.method_23321(), dy = y - mob.method_23320();
        mob.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        mob.method_36457((float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz))));
    }
}
