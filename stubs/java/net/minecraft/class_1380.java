// Stand-in for Minecraft's BowAttackGoal: approaches into range, draws the bow and shoots.
package net.minecraft;

import java.util.EnumSet;

public class class_1380<T extends class_1588 & class_1603> extends class_1352 {
    private final T actor;
    private final double speed;
    private int attackInterval;
    private final float squaredRange;
    private int cooldown = -1;
    private int drawTicks;

    public class_1380(T actor, double speed, int attackInterval, float range) {
        this.actor = actor;
        this.speed = speed;
        this.attackInterval = attackInterval;
        this.squaredRange = range * range;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        // Only a bow in the main hand counts here; Minecraft's goal accepts a bow in either hand.
        return actor.method_5968() != null && actor.method_6047().method_7909() instanceof class_1753;
    }

    @Override
    public boolean method_6266() {
        return (method_6264() || !actor.method_5942().method_6357()) && actor.method_6047().method_7909() instanceof class_1753;
    }

    @Override
    public void method_6269() { drawTicks = 0; }

    @Override
    public void method_6270() {
        cooldown = -1;
        drawTicks = 0;
        actor.method_6075();
    }

    @Override
    public boolean method_38846() { return true; }

    @Override
    public void method_6268() {
        class_1309 target = actor.method_5968();
        if (target == null) return;
        double distance = actor.method_5858(target);
        boolean visible = actor.method_5985().method_6369(target);
        // There is no strafing here, and in range and in sight the mob just stops; Minecraft's
        // goal also circles the target and backs away when too close.
        if (distance <= squaredRange && visible) actor.method_5942().method_6340();
        else if (actor.field_6012 % 10 == 0) actor.method_5942().method_6335(target, speed);
        actor.method_5988().method_6226(target, 30.0F, 30.0F);
        if (actor.method_6115()) {
            if (!visible && drawTicks < -60) {
                actor.method_6075();
            } else if (visible && ++drawTicks >= 20) {
                actor.method_6075();
                actor.method_7105(target, 1.0F);
                cooldown = attackInterval;
                drawTicks = 0;
            }
        } else if (--cooldown <= 0 && visible) {
            actor.method_6019(class_1268.field_5808);
        }
    }
}
