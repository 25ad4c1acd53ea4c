// Stand-in for Minecraft's SpiderEntity.
package net.minecraft;

public class class_1628 extends class_1588 {
    public class_1628(class_1299<? extends class_1628> type, class_1937 world) { super(type, world); }

    @Override
    protected void initAttributes() {
        super.initAttributes();
        setBase(class_5134.field_23716, 16.0);
        setBase(class_5134.field_23721, 2.0);
        setBase(class_5134.field_23719, 0.3);
    }

    /**
     * Adds no jockey or hard-difficulty effect, unlike Minecraft's spawn setup.
     */
    @Override
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, class_1315 entityData, class_2487 nbt) {
        return super.method_5943(world, difficulty, spawnReason, entityData, nbt);
    }

    @Override
    public void method_5773() { super.method_5773(); }
}
