// Stand-in for Minecraft's DrownedEntity.
package net.minecraft;

public class class_1551 extends class_1642 {
    public class_1551(class_1299<? extends class_1551> type, class_1937 world) { super(type, world); }

    @Override
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, class_1315 entityData, class_2487 nbt) {
        return super.method_5943(world, difficulty, spawnReason, entityData, nbt);
    }

    @Override
    public void method_6091(class_243 movementInput) { super.method_6091(movementInput); }
}
