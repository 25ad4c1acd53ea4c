// Stand-in for Minecraft's ProjectileEntity: an owned entity with a launch velocity.
package net.minecraft;

public abstract class class_1676 extends class_1297 implements class_8046 {
    private class_1297 owner;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) { super(type, world); }

    public void setOwner(class_1297 owner) { this.owner = owner; }

    public class_1297 method_24921() { return owner; }

    /**
     * Ignores divergence, which in Minecraft adds random spread, and sets no pitch.
     */
    public void method_7485(double x, double y, double z, float speed, float divergence) {
        class_243 direction = new class_243(x, y, z).method_1029().method_1021(speed);
        method_18799(direction);
        method_36456((float) Math.toDegrees(Math.atan2(-direction.field_1352, direction.field_1350)));
    }

    @Override
    protected boolean hasNoGravity() { return true; }
}
