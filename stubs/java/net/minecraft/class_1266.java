// Stand-in for Minecraft's LocalDifficulty.
package net.minecraft;

public class class_1266 {
    private final class_1267 global;
    private final float local;

    public class_1266(class_1267 difficulty, long timeOfDay) {
        this.global = difficulty;
        this.local = difficulty == class_1267.field_5801 ? 0.0F : 0.75F + difficulty.method_5461() * 0.5F;
    }

}
