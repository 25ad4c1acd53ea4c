// Stand-in for Minecraft's ZombieEntity.
package net.minecraft;

public class class_1642 extends class_1588 {
    public class_1642(class_1299<? extends class_1642> type, class_1937 world) { super(type, world); }

    @Override
    public boolean method_5643(class_1282 source, float amount) { return super.method_5643(source, amount); }

    @Override
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, class_1315 entityData, class_2487 nbt) {
        return super.method_5943(world, difficulty, spawnReason, entityData, nbt);
    }

    /**
     * Does not burn in daylight, unlike Minecraft's zombie.
     */
    @Override
    public void method_6007() { super.method_6007(); }
}
