// Stand-in for Minecraft's FlyingEntity.
package net.minecraft;

public abstract class class_1307 extends class_1308 {
    protected class_1307(class_1299<? extends class_1307> type, class_1937 world) { super(type, world); }

    @Override
    protected boolean hasNoGravity() { return true; }
}
