// Stand-in for Minecraft's AbstractSkeletonEntity: a bow-shooting monster.
package net.minecraft;

public abstract class class_1547 extends class_1588 implements class_1603 {
    protected class_1547(class_1299<? extends class_1547> type, class_1937 world) {
        super(type, world);
        method_5673(class_1304.field_6173, new class_1799(class_1802.field_8102));
    }

    @Override
    protected void method_5959() {
        field_6201.method_6277(4, new class_1380<>(this, 1.0, 20, 15.0F));
        field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
    }

    @Override
    public void method_7105(class_1309 target, float pullProgress) {
        class_1799 arrowStack = method_18808(method_5998(class_1675.method_18812(this, class_1802.field_8102)));
        class_1665 arrow = method_6996(arrowStack, pullProgress);
        double dx = target.method_23317() - method_23317();
        double dy = target.method_23323(0.3333333333333333) - arrow.method_23318();
        double dz = target.method_23321() - method_23321();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // No spread here; Minecraft uses 14 minus four times the difficulty id.
        arrow.method_7485(dx, dy + horizontal * 0.2, dz, 1.6F, 0.0F);
        method_37908().method_8649(arrow);
    }

    /**
     * Ignores both arguments, unlike Minecraft, which applies the stack and damage modifier.
     */
    protected class_1665 method_6996(class_1799 arrow, float damageModifier) {
        class_1667 projectile = new class_1667(class_1299.field_6122, method_37908());
        projectile.setOwner(this);
        projectile.method_5814(method_23317(), method_23320() - 0.1, method_23321());
        return projectile;
    }
}
