// Stand-in for Minecraft's EndermanEntity: teleporting.
package net.minecraft;

import java.util.UUID;

public class class_1560 extends class_1588 {
    public class_1560(class_1299<? extends class_1560> type, class_1937 world) { super(type, world); }

    @Override
    protected void initAttributes() {
        super.initAttributes();
        setBase(class_5134.field_23716, 40.0);
        setBase(class_5134.field_23721, 7.0);
        setBase(class_5134.field_23719, 0.3);
    }

    @Override
    protected void method_5959() {
        field_6201.method_6277(2, new class_1366(this, 1.0, false));
    }

    public void method_22331() {}

    public void method_29509() {}

    public void method_29513(UUID angryAt) {}

    @Override
    public void method_6007() { super.method_6007(); }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) { return 2.55F; }

    /**
     * Fails unless the block below is solid, where Minecraft first drops through air to the
     * ground, and plays no sound.
     */
    protected boolean method_7024(double x, double y, double z) {
        class_2338 feet = class_2338.method_49637(x, y, z);
        class_1937 world = method_37908();
        if (world.method_8320(feet).blocksMovement() || world.method_8320(feet.method_10084()).blocksMovement()
                || !world.method_8320(feet.method_10074()).blocksMovement()) {
            return false;
        }
        method_24203(x, feet.method_10264(), z);
        return true;
    }
}
