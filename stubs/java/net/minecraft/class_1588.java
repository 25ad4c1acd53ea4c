// Stand-in for Minecraft's HostileEntity: a monster that targets players and attacks in melee.
package net.minecraft;

public abstract class class_1588 extends class_1314 implements class_1569 {
    protected class_1588(class_1299<? extends class_1588> type, class_1937 world) { super(type, world); }

    @Override
    protected void initAttributes() {
        setBase(class_5134.field_23721, 3.0);
        setBase(class_5134.field_23719, 0.25);
        setBase(class_5134.field_23717, 35.0);
    }

    /**
     * Every subclass inherits these here; the game's HostileEntity adds no goals.
     */
    @Override
    protected void method_5959() {
        field_6201.method_6277(2, new class_1366(this, 1.0, false));
        field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
    }
}
