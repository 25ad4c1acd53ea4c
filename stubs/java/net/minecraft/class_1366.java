// Stand-in for Minecraft's MeleeAttackGoal: walks to the target and hits it when in reach.
package net.minecraft;

import java.util.EnumSet;

public class class_1366 extends class_1352 {
    protected final class_1314 field_6503;
    private final double speed;
    private final boolean pauseWhenIdle;
    private int cooldown;
    private int lastStartAge = Integer.MIN_VALUE / 2;

    public class_1366(class_1314 mob, double speed, boolean pauseWhenIdle) {
        this.field_6503 = mob;
        this.speed = speed;
        this.pauseWhenIdle = pauseWhenIdle;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    /** Starts on a living target, at most once a second, so other goals get the mob between its runs. */
    @Override
    public boolean method_6264() {
        class_1309 target = field_6503.method_5968();
        // No path check here, unlike Minecraft's MeleeAttackGoal, which starts only when a path to
        // the target or reach exists.
        if (target == null || !target.method_5805() || field_6503.field_6012 - lastStartAge < 20) return false;
        lastStartAge = field_6503.field_6012;
        return true;
    }

    /** Goes on while the target lives and, unless it pauses when idle, while the mob still walks its path. */
    @Override
    public boolean method_6266() {
        class_1309 target = field_6503.method_5968();
        return target != null && target.method_5805() && (pauseWhenIdle || !field_6503.method_5942().method_6357());
    }

    @Override
    public void method_6269() { cooldown = 0; }

    @Override
    public void method_6270() { field_6503.method_5942().method_6340(); }

    @Override
    public boolean method_38846() { return true; }

    @Override
    public void method_6268() {
        class_1309 target = field_6503.method_5968();
        if (target == null) return;
        field_6503.method_5988().method_6226(target, 30.0F, 30.0F);
        if (field_6503.field_6012 % 10 == 0 || field_6503.method_5942().method_6357()) field_6503.method_5942().method_6335(target, speed);
        cooldown = Math.max(cooldown - 1, 0);
        double reach = field_6503.method_17681() * 2.0F * field_6503.method_17681() * 2.0F + target.method_17681();
        if (cooldown <= 0 && field_6503.method_5858(target) <= Math.max(reach, 2.5)) {
            cooldown = 20;
            field_6503.method_6121(target);
        }
    }
}
