// Stand-in for Minecraft's PersistentProjectileEntity: flies with its velocity, hits the first living entity or boat in its path and stops in solid blocks.
package net.minecraft;

public abstract class class_1665 extends class_1676 {
    private boolean inGround;
    private double damage = 2.0;

    protected class_1665(class_1299<? extends class_1665> type, class_1937 world) { super(type, world); }

    @Override
    public void method_5773() {
        field_6012++;
        if (inGround || method_31481()) {
            // Counts ticks since spawn, where Minecraft counts only ticks in the ground.
            if (field_6012 > 1200) method_31472();
            return;
        }
        class_243 start = method_19538();
        class_243 velocity = method_18798();
        class_243 end = start.method_1019(velocity);
        // Tests sample points along the move rather than ray casting as Minecraft does.
        int steps = Math.max(1, (int) Math.ceil(velocity.method_1033() * 4));
        for (int i = 1; i <= steps; i++) {
            class_243 point = start.method_35590(end, (double) i / steps);
            for (class_1297 hit : method_37908().method_8390(class_1297.class, new class_238(point.field_1352, point.field_1351,
                    point.field_1350, point.field_1352, point.field_1351, point.field_1350).method_1014(0.3),
                    e -> e != method_24921() && (e instanceof class_1309 || e instanceof class_1690))) {
                if (hit.method_5829().method_1014(0.3).method_1006(point) && hit.method_5805()) {
                    method_5814(point.field_1352, point.field_1351, point.field_1350);
                    method_7454(new class_3966(hit));
                    return;
                }
            }
            if (method_37908().method_8320(class_2338.method_49638(point)).blocksMovement()) {
                method_5814(point.field_1352, point.field_1351, point.field_1350);
                method_18799(class_243.field_1353);
                inGround = true;
                return;
            }
        }
        method_5814(end.field_1352, end.field_1351, end.field_1350);
        method_18800(velocity.field_1352 * 0.99, velocity.field_1351 * 0.99 - 0.05, velocity.field_1350 * 0.99);
    }

    protected void method_7454(class_3966 hit) {
        class_1297 target = hit.method_17782();
        // No random critical bonus, which Minecraft adds for critical arrows.
        float amount = (float) Math.ceil(method_18798().method_1033() * damage);
        if (target.method_5643(method_37908().method_48963().method_48811(this, method_24921()), amount) && target instanceof class_1309 living) {
            onHit(living);
        }
        method_31472();
    }

    protected void onHit(class_1309 target) {}
}
