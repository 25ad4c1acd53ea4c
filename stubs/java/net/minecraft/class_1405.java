// Stand-in for Minecraft's TrackTargetGoal: keeps a chosen target while it stays valid.
package net.minecraft;

public abstract class class_1405 extends class_1352 {
    protected final class_1308 field_6660;
    protected final boolean field_6658;
    private int maxTimeWithoutVisibility = 60;
    private int unseenTicks;
    protected class_1309 field_6664;

    public class_1405(class_1308 mob, boolean checkVisibility) {
        this.field_6660 = mob;
        this.field_6658 = checkVisibility;
    }

    protected double method_6326() { return field_6660.method_26825(class_5134.field_23717); }

    public class_1405 method_6330(int ticks) {
        this.maxTimeWithoutVisibility = ticks;
        return this;
    }

    @Override
    public boolean method_6266() {
        class_1309 target = field_6660.method_5968();
        if (target == null) target = field_6664;
        // There is no team check here; Minecraft's goal also drops a target that is on the mob's
        // own team.
        if (target == null || !target.method_5805() || target.method_7325()) return false;
        if (target instanceof class_1657 player && player.method_7337()) return false;
        double range = method_6326();
        if (field_6660.method_5858(target) > range * range) return false;
        if (field_6658) {
            if (field_6660.method_5985().method_6369(target)) unseenTicks = 0;
            else if (++unseenTicks > maxTimeWithoutVisibility) return false;
        }
        field_6660.method_5980(target);
        return true;
    }

    @Override
    public void method_6269() { unseenTicks = 0; }

    @Override
    public void method_6270() {
        field_6660.method_5980(null);
        field_6664 = null;
    }
}
