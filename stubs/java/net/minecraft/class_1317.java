// Stand-in for Minecraft's SpawnRestriction: a monster spawns on a solid floor with room above.
package net.minecraft;

public final class class_1317 {
    private class_1317() {}

    public static boolean method_20638(class_1299<?> type, class_5425 world, class_3730 reason, class_2338 pos, class_5819 random) {
        if (!(world instanceof class_1937 level)) return false;
        if (level.method_8407() == class_1267.field_5801) return false;
        return level.method_8320(pos.method_10074()).blocksMovement() && !level.method_8320(pos).blocksMovement()
                && !level.method_8320(pos.method_10084()).blocksMovement();
    }
}
