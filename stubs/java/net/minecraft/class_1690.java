// Stand-in for Minecraft's BoatEntity: a rideable entity that breaks when damaged enough.
package net.minecraft;

public class class_1690 extends class_1297 {
    private float damageWobble;

    public class_1690(class_1299<? extends class_1690> type, class_1937 world) { super(type, world); }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_31481()) return false;
        // Never wears off here; the game lowers it by 1 each tick.
        damageWobble += amount * 10.0F;
        if (damageWobble > 40.0F) method_31472();
        return true;
    }
}
