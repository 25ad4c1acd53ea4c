// Stand-in for Minecraft's TridentEntity: a thrown trident that hits entities in its path.
package net.minecraft;

public class class_1685 extends class_1665 {
    public class_1685(class_1299<? extends class_1685> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_7454(class_3966 hit) {
        class_1297 target = hit.method_17782();
        target.method_5643(method_37908().method_48963().method_48799(this, method_24921()), 8.0F);
        // Removed on hit here; the game's trident bounces back and stays.
        method_18799(class_243.field_1353);
        method_31472();
    }
}
